package de.daldavik.infocable.model.verticalaccess;

import de.daldavik.infocable.model.records.AttributeRecord;
import de.daldavik.infocable.ui.util.icon.IconName;

import java.util.Arrays;

/**
 * Kind of a stair (attribute TREPPE_UNTERART, column TREPPE.UNTERART) with the icon its landings
 * are drawn with.
 */
public enum StairType implements AttributeRecord {

    /**
     * Each kind carries the icon its landings are drawn with.
     */
    STAIR("UNTERART_TREPPE", IconName.STAIR),
    RAMP("UNTERART_RAMPE", IconName.RAMP),
    MOVING_STAIRS("UNTERART_ROLLTREPPE", IconName.MOVING_STAIRS),
    MOVING_RAMP("UNTERART_LAUFBAND", IconName.MOVING_RAMP);

    private final String type;
    private final IconName iconName;

    StairType(String type, IconName iconName) {
        this.type = type;
        this.iconName = iconName;
    }

    /**
     * Case-insensitive lookup of the attribute value; null for a null or unknown value.
     */
    public static StairType get(String type) {
        // Matches the stored value, not the constant name: "unterart_rampe" gives RAMP, "RAMP"
        // gives null.
        return Arrays.stream(values()).filter(t -> t.type.equalsIgnoreCase(type)).findFirst().orElse(null);
    }

    public IconName getIconName() {
        return iconName;
    }

    @Override
    public String getAttributName() {
        // All kinds share one attribute name; only the value differs.
        return "TREPPE_UNTERART";
    }

    @Override
    public String getAttributValue() {
        return type;
    }
}
