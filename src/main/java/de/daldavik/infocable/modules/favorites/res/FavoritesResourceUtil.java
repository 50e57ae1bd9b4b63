/*
 * Loads the module's resource bundle from a base name built from this class's package path plus
 * "favorites" and hands out its strings. It also holds shared icons; the favorites icon layers the
 * small favorites icon onto the large preferences icon.
 */
package de.daldavik.infocable.modules.favorites.res;

import de.daldavik.core.ui.image.LayeredIcon;
import de.daldavik.core.util.FileUtil;
import de.daldavik.core.util.ImgSize;
import de.daldavik.infocable.ui.util.icon.IfcaImg;

import java.util.ResourceBundle;

import javax.swing.Icon;

public class FavoritesResourceUtil {

    private static final String BASE_NAME = FileUtil.getPackagePath(FavoritesResourceUtil.class.getName()) + '/' + "favorites";

    /**
     * Relies on BASE_NAME being initialized first, which holds because static fields initialize in
     * declaration order; a missing bundle fails class initialization.
     */
    private static final ResourceBundle RESOURCE = ResourceBundle.getBundle(BASE_NAME);

    public static final Icon PREFERENCES_SMALL_ICON = IfcaImg.getIcon("standard/preferences.svg", ImgSize.SMALL);
    public static final Icon PREFERENCES_LARGE_ICON = IfcaImg.getIcon("standard/preferences.svg", ImgSize.LARGE);
    public static final Icon FAVORITES_SMALL_ICON = IfcaImg.getIcon("favorites.svg", ImgSize.SMALL);
    public static final LayeredIcon FAVORITES_ICON =
            new LayeredIcon(new Icon[]{PREFERENCES_LARGE_ICON, FAVORITES_SMALL_ICON}, new int[]{1, 12});

    private FavoritesResourceUtil() {
    }

    /**
     * ResourceBundle.getString throws MissingResourceException for an unknown key rather than
     * returning a fallback.
     */
    public static String getString(String resourceKey) {
        return RESOURCE.getString(resourceKey);
    }

}
