/*
 * Decides which zone texts are shown and in what order. ZoneTextAll is a master switch and
 * MinusZoneText is a switch for minus zones. The three property constants (name, description and
 * area) supply the text itself. A property text is shown for a zone only when its own flag and the
 * master are on, the minus-zone switch is also on for a minus zone, and its trimmed text is not
 * empty. getTextOrder places a text by counting the shown texts declared before it.
 */
package de.daldavik.infocable.geom.app.options.model;

import de.daldavik.infocable.geom.app.options.res.ZoneOptionsResourceUtil;
import de.daldavik.infocable.model.infrastructure.zone.Zone;
import de.daldavik.infocable.ui.util.text.ZoneTextUtil;

import java.util.Arrays;
import java.util.Objects;
import java.util.Optional;

public enum ZoneTextType {

    ZoneTextAll(false, false, "5c29b65c-d694-401c-abdf-c6014f35468f"),
    ZoneName(true, true, "e929a5af-627d-4f1e-a8c0-36267a8bdba5"),
    ZoneDesc(false, true, "6bb48386-0c54-4cdc-b01e-03135424ad59"),
    ZoneArea(false, true, "d480c012-38e9-474c-bf46-19d4f242651b"),
    MinusZoneText(false, false, "e8cf1b25-47a7-4e7c-9bab-ae300ce3bacc");

    private boolean visible;

    private final boolean property;

    private final String resourceKey;

    /**
     * At the start only ZoneName is switched on, and because ZoneTextAll starts off, no text is
     * visible until the master switch is set.
     */
    private ZoneTextType(boolean vis, boolean prop, String key) {
        setVisible(vis);
        property = prop;
        resourceKey = key;
    }

    public boolean isProperty() {
        return property;
    }

    public void setVisible(boolean b) {
        visible = b;
    }

    /**
     * The result for every constant other than ZoneTextAll also depends on ZoneTextAll, while
     * getVisible returns the raw flag.
     */
    public boolean isVisible() {
        if (this == ZoneTextAll) {
            return getVisible();
        } else {
            return getVisible() && ZoneTextAll.isVisible();
        }
    }

    public boolean getVisible() {
        return visible;
    }

    /**
     * Example: with ZoneTextAll, ZoneDesc and ZoneArea on and an empty zone name, ZoneDesc gets
     * order 0 and ZoneArea gets 1. A non-property constant is never met in the loop, so it gets
     * the count of all shown property texts.
     */
    public int getTextOrder(Zone zone) {
        int order = 0;
        for (ZoneTextType textType : getZoneTextTypes()) {
            if (Objects.equals(textType, this)) {
                break;
            }

            if (textType.isTextVisible(zone)) {
                order++;
            }
        }

        return order;
    }

    public static ZoneTextType[] getZoneTextTypes() {
        return Arrays.stream(ZoneTextType.values()).filter(ZoneTextType::isProperty).toArray(ZoneTextType[]::new);
    }

    public boolean isTextVisible(Zone zone) {
        boolean vis = isVisible();
        if (vis && zone.isMinusZone()) {
            vis = MinusZoneText.isVisible();
        }
        return vis && Objects.nonNull(getText(zone));
    }

    public String getText(Zone zone) {
        // Trimmed text that is empty becomes null, so isTextVisible treats whitespace-only text as
        // absent.
        return Optional.ofNullable(getZoneText(zone)).map(String::trim).filter(txt -> txt.length() > 0).orElse(null);
    }

    private String getZoneText(Zone zone) {
        if (this == ZoneName) {
            return zone.getName();
        } else if (this == ZoneDesc) {
            return zone.getDescription();
        } else if (this == ZoneArea) {
            return ZoneTextUtil.getFormatedZoneArea(zone);
        } else {
            return null;
        }
    }

    @Override
    public String toString() {
        return ZoneOptionsResourceUtil.getString(resourceKey);
    }

}
