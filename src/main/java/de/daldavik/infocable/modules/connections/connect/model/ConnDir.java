package de.daldavik.infocable.modules.connections.connect.model;

import de.daldavik.core.util.FileUtil;

import java.awt.Dimension;
import java.util.ResourceBundle;

/** Richtung einer Verbindung
 */
public enum ConnDir {

    LEFT("ConnDir.LEFT", "f4d8e5e5-67cc-4788-a7b1-a5cf6072d5a6", 0),
    RIGHT("ConnDir.RIGHT", "b596f2be-05bf-41b6-96d0-abffe05840ad", 1),
    HAND("ConnDir.HAND", "3c9bc43f-303b-42ac-b814-98b5837ef966", -1);

    /**
     * Tooltip fields hold bundle keys, not text; getTooltip looks them up on each call.
     */
    protected static final ResourceBundle RESOURCE = ResourceBundle.getBundle(FileUtil.getPackagePath(ConnDir.class.getName()) + "/res/data");
    private final String name;
    private final String tooltip;
    /**
     * Side index: 0 for LEFT, 1 for RIGHT, -1 for HAND, which has no fixed side.
     */
    private final int side;

    /** Creates a new instance of ConnDir
     */
    ConnDir(String name, String tooltip, int side) {
        this.name = name;
        this.tooltip = tooltip;
        this.side = side;
    }

    /** Getter for property name.
     * @return Value of property name.
     */
    public String getName() {
        return this.name;
    }

    /** Getter for tooltip text.
     * @return tooltip string.
     */
    public String getTooltip() {
        return RESOURCE.getString(tooltip);
    }

    /** Getter for icon dimension.
     * @return icon's dimension.
     */
    public Dimension getIconDimension() {
        // Every direction reports the same fixed icon size of 79 by 17.
        return new Dimension(79, 17);
    }

    public int getSide() {
        return side;
    }
}
