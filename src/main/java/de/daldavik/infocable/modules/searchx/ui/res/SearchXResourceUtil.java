/*
 * Loads a single ResourceBundle named "searchx" from this class's package path and looks up
 * strings by key. It also exposes a shared "all" text and icon for the search UI.
 */
package de.daldavik.infocable.modules.searchx.ui.res;

import de.daldavik.core.util.FileUtil;
import de.daldavik.core.util.ImgSize;
import de.daldavik.infocable.ui.util.icon.IfcaIconType;
import de.daldavik.infocable.ui.util.icon.IfcaImg;

import java.util.ResourceBundle;

import javax.swing.Icon;

/**
 * @see IfcaImg
 * @see Icon
 */
public class SearchXResourceUtil {

    // PRIVATES STATIC FINAL MEMBERS
    private static final String BASE_NAME = FileUtil.getPackagePath(SearchXResourceUtil.class.getName()) + "/searchx";

    /**
     * The bundle is loaded during class initialization and must come before TXT_ALL, because
     * static fields are initialized in textual order.
     */
    private static final ResourceBundle RESOURCE = ResourceBundle.getBundle(BASE_NAME);

    // PUBLIC STATIC FINAL MEMBERS
    public static final String TXT_ALL = SearchXResourceUtil.getString("5f978019-0af5-46bf-a585-368ad82677c5");

    public static final Icon ICON_ALL = IfcaImg.getIcon(IfcaIconType.ALL, ImgSize.SMALL);


    // CONSTRUCTOR (PRIVATE = UTILITY CLASS)
    private SearchXResourceUtil() {
    }

    // PUBLIC STATIC METHODS
    public static String getString(String resourceKey) {
        // An unknown key makes ResourceBundle.getString throw MissingResourceException.
        return RESOURCE.getString(resourceKey);
    }

}
