/*
 * Lists small overlay images that IfcaImg draws on top of a base icon, or loads on their own
 * through the IconType overloads of getIcon. Each constant carries the image path relative to the
 * image folders, including its extension. It also carries an alignment code, which
 * IfcaImg.createLayeredIcon hands to LayeredIcon next to code 1 for the base icon. The third value
 * is the overlay's size as a percentage of the base icon: 62.5 on a 16×16 base gives a 10×10
 * overlay.
 */
package de.daldavik.infocable.ui.util.icon;

public enum IfcaIconType implements IconType {
    LICENSE("application-certificate.svg", 12, 62.5),
    PREFERENCES("preferences-system.svg", 12, 62.5),
    NEW("edit-new.svg", 10, 62.5),
    DELETE("delete.svg", 12, 62.5),
    DELETE_COMPLEX("delete_complex.svg", 12, 62.5),
    REMOVE("not.svg", 12, 62.5),
    ADD("add.svg", 12, 62.5),
    LOCATED("located.svg", 12, 62.5),
    CROSSHAIRS("crosshairs.svg", 12, 62.5),
    SUB("minus.svg", 12, 62.5),
    EQUAL("equal.svg", 12, 62.5),
    EDIT("pen.svg", 12, 75.0),
    ORTHOGONAL("orthogonal.svg", 12, 75.0),
    TWODIM("twodim.svg", 12, 75.0),
    THREEDIM("threedim.svg", 12, 75.0),
    SAVE("gnome-media-floppy.svg", 12, 62.5),
    START("go-start.svg", 12, 62.5),
    REFRESH("view-refresh.svg", 12, 62.5),
    ZOOM_IN("view-zoom-in.svg", 12, 62.5),
    ZOOM_OUT("view-zoom-out.svg", 12, 62.5),
    GO_NEXT("go-next.svg", 12, 62.5),
    GO_PREVIOUS("go-previous.svg", 12, 62.5),
    GO_FIRST("go-first.svg", 12, 62.5),
    GO_LAST("go-last.svg", 12, 62.5),
    HOME("go-home.svg", 12, 62.5),
    EXPAND("expand.svg", 12, 62.5),
    COLLAPSE("collapse.svg", 12, 62.5),
    HELP("emblem-question.svg", 12, 62.5),
    INFO("emblem-notices.svg", 12, 62.5),
    SYNCH_LR("synch-left_right.svg", 12, 62.5),
    SYNCH_TD("synch-top_down.svg", 12, 62.5),
    PIN_ON("pin_on.svg", 12, 62.5),
    PIN_OFF("pin_off.svg", 12, 62.5),
    MOUSE("mouse-pointer-2.svg", 12, 62.5),
    ALL("all.svg", 12, 62.5),
    HIGHLIGHT("show.svg", 12, 62.5),
    FITTO("fit_to.svg", 12, 62.5),
    BLINK_START("blink-on.svg", 12, 62.5),
    BLINK_STOP("blink-off.svg", 12, 62.5),
    EYE_OPEN("eyeopen.svg", 10, 62.5),
    EYE_CLOSED("eyeclosed.svg", 10, 62.5),
    MAGIC("magic.svg", 20, 62.5),
    LAYER("layer.svg", 20, 62.5),
    PlAYER("player.svg", 10, 62.5),
    SIGNALPATH("connect/signalpath.svg", 12, 78.0),
    PPV("connect/ppv.svg", 12, 78.0),
    SCHEMA("modules/signalpath/layout.svg", 12, 75.0),
    INSTALLATION("catalog/installation.svg", 12, 62.5),
    ZUBEHOER("catalog/zubehoer.svg", 12, 62.5),
    INSTANCE("kti.svg", 12, 62.5),
    /**
     * With 100 percent and alignment 1, this overlay is scaled to the full base size and uses the
     * same alignment code as the base.
     */
    SYMBOLS("symbols.svg", 1, 100.0),
    ROUTE("modules/routing/ribbon-route.svg", 12, 62.5),
    FILTER("filter.svg", 12, 62.5),
    STATUS("al_status.svg", 12, 62.5),
    MOVE("label/move.svg", 12, 62.5),
    KABEL("catalog/kabel.svg", 12, 62.5),
    ODA("organisation/oda.svg", 12, 62.5),
    MITARBEITER("organisation/mitarbeiter.svg", 12, 62.5);
    /**
     * Used as given by ImgUtil.createIcon, so it must include the extension; no extension probing
     * is done for these names.
     */
    private final String iconFileName;
    /**
     * Passed unchanged to LayeredIcon as the overlay's position code; the base icon always uses 1.
     */
    private final int iconAlignment;
    /**
     * Percent, not a fraction. The overlay size is (int)(percent × base size / 100), truncated, so
     * 75.0 on a 22-pixel base gives 16.
     */
    private final double scalingRatioPercent;

    IfcaIconType(final String file, final int alignment, final double percent) {
        iconFileName = file;
        iconAlignment = alignment;
        scalingRatioPercent = percent;
    }

    @Override
    public String getIconFileName() {
        return iconFileName;
    }

    @Override
    public int getAlignment() {
        return iconAlignment;
    }

    @Override
    public double getScalingRatioPercent() {
        return scalingRatioPercent;
    }
}
