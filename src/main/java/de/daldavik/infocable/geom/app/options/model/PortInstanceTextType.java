/*
 * Lists the kinds of text that can be shown for port instances and keeps at most one of them
 * selected. Selecting a constant clears the flag on every other constant. getSelected falls back
 * to NONE when nothing is selected. toString shows the display string that is looked up by each
 * constant's resource key.
 */
package de.daldavik.infocable.geom.app.options.model;

import de.daldavik.infocable.geom.app.options.res.FrontOptionsResourceUtil;

import java.util.Arrays;

public enum PortInstanceTextType {

    NONE("a706b0a2-1cd0-4553-a299-83603cd52ecc"),
    NAME("fdaa1dee-8d13-4615-8683-0a1ed1a3b419"),
    PORT_OCCUPY_FRONT("bbf6ede1-f599-4298-ba6d-8b896e671030"),
    PORT_OCCUPY_BACK("1b83cb78-61ea-4ff8-8383-850fd649b0a8"),
    SIGNALPATH_FRONT("b4a797bf-5a28-4413-b789-46eec2841d8d"),
    SIGNALPATH_BACK("ab387b19-85be-4b01-8b6e-029233aacf94"),
    CABLE_FRONT("9796c412-7ad3-44d3-90d6-19b6342e53b0"),
    CABLE_BACK("40952600-18b2-4949-9d7c-0ac8ea14d39e");

    /**
     * This flag is changeable state on an enum constant, so it is shared by every user of the
     * constant in the process.
     */
    private boolean selected;

    private final String resourceKey;

    private PortInstanceTextType(String key) {
        resourceKey = key;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean b) {
        selected = b;

        // Clearing only runs when the new value is true, so the setSelected(false) calls made by
        // deSelect do not start a further round of clearing.
        if (isSelected()) {
            deSelect();
        }
    }

    private void deSelect() {
        Arrays.stream(values()).filter(value -> value != this && value.isSelected()).forEach(value -> value.setSelected(false));
    }

    public static PortInstanceTextType getSelected() {
        return Arrays.stream(PortInstanceTextType.values()).filter(PortInstanceTextType::isSelected).findFirst().orElse(NONE);
    }

    @Override
    public String toString() {
        return FrontOptionsResourceUtil.getString(resourceKey);
    }

}
