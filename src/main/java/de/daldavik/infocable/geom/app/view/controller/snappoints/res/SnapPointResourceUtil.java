/*
 * Loads the localized strings and the snap mode icons used by the snap point option panels. The
 * resource bundle and all five icons are built once, when the class is first initialized. A
 * missing bundle makes ResourceBundle.getBundle throw, and that exception fails the class
 * initialization.
 */
package de.daldavik.infocable.geom.app.view.controller.snappoints.res;

import de.daldavik.cafm.geom.app.view.monitor.tools.snappoint.ui.SnapPointTitledPane;
import de.daldavik.core.util.FileUtil;
import de.daldavik.core.util.ImgUtil;

import java.util.ResourceBundle;

import javax.swing.Icon;

public class SnapPointResourceUtil {

	/**
	 * Base name for the bundle: the package path that FileUtil derives from this class's name,
	 * with /snappoints appended.
	 */
	private static final String BASE_NAME = FileUtil
			.getPackagePath(SnapPointResourceUtil.class.getName()) + "/snappoints";

	private static final ResourceBundle RESOURCE = ResourceBundle.getBundle(BASE_NAME);

	/**
	 * Each icon is loaded from an SVG resource found relative to this class and is sized to the
	 * titled pane's icon size.
	 */
	public static final Icon ICON_KNSNAP = ImgUtil.createIcon(
			SnapPointResourceUtil.class.getResource("knsnap.svg"), 
			SnapPointTitledPane.ICONSIZE);

	public static final Icon ICON_GRIDSNAP = ImgUtil.createIcon(
			SnapPointResourceUtil.class.getResource("gridsnap.svg"),
			SnapPointTitledPane.ICONSIZE);

	public static final Icon ICON_KEYSNAP = ImgUtil.createIcon(
			SnapPointResourceUtil.class.getResource("keysnap.svg"),
			SnapPointTitledPane.ICONSIZE);

	public static final Icon ICON_RAWSNAP = ImgUtil.createIcon(
			SnapPointResourceUtil.class.getResource("rawsnap.svg"),
			SnapPointTitledPane.ICONSIZE);

	public static final Icon ICON_SNAPOFF = ImgUtil.createIcon(
			SnapPointResourceUtil.class.getResource("snapoff.svg"),
			SnapPointTitledPane.ICONSIZE);

	private SnapPointResourceUtil() {
	}

	/**
	 * Translates a String to a localized String.
	 * 
	 * @param resourceKey Key of the message.
	 * @return localized String.
	 */
	public static String getString(String resourceKey) {
		// ResourceBundle throws MissingResourceException for a key that is not in the bundle and
		// NullPointerException for a null key; there is no fallback text.
		return RESOURCE.getString(resourceKey);
	}

}
