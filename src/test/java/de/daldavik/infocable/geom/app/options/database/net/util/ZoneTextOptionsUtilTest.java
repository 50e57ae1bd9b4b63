package de.daldavik.infocable.geom.app.options.database.net.util;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.daldavik.infocable.geom.app.options.model.ZoneTextType;

import org.junit.jupiter.api.Test;

/**
 * Showing the zone texts on demand and hiding them again: what the show switched on is switched
 * off by the hide, and what the user had on stays on.
 */
class ZoneTextOptionsUtilTest {

    @Test
    void aSecondShowBeforeTheHideStillHidesWhatTheFirstSwitchedOn() {
        ZoneTextType.ZoneTextAll.setVisible(false);
        ZoneTextType.MinusZoneText.setVisible(false);
        ZoneTextType.ZoneName.setVisible(true);

        ZoneOptionsUtil.visualizeZoneTextOptions(true);
        ZoneOptionsUtil.visualizeZoneTextOptions(true);
        assertTrue(ZoneTextType.ZoneName.isVisible());
        ZoneOptionsUtil.visualizeZoneTextOptions(false);

        assertFalse(ZoneTextType.ZoneTextAll.getVisible());
        assertFalse(ZoneTextType.MinusZoneText.getVisible());
        assertTrue(ZoneTextType.ZoneName.getVisible());
    }
}
