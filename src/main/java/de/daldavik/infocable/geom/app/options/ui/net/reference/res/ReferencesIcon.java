/*
 * Maps on and off to SVG file names and builds a sized Swing icon from one through ImgUtil, after
 * handing ImgUtil this package's URL once at class load.
 */
package de.daldavik.infocable.geom.app.options.ui.net.reference.res;

import de.daldavik.core.util.ImgUtil;

import java.awt.Dimension;

import javax.swing.Icon;

public enum ReferencesIcon {

    On("on.svg"),
    Off("off.svg");

    static {
        ImgUtil.addURL(ReferencesIcon.class.getResource(""));
    }

    private final String svgName;

    private ReferencesIcon(String name) {
        this.svgName = name;
    }

    public static Icon getIcon(ReferencesIcon referencesIcon, Dimension iconDimension) {
        return ImgUtil.createIcon(referencesIcon.svgName, iconDimension);
    }

}
