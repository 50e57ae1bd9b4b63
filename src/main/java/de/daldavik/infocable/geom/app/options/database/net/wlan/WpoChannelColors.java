/*
 * Nine ColorOption constants with short persistence keys from "C1-3" to "C5_150", all loaded and
 * saved by WLANOptions. Interface fields are implicitly static and final, so every implementing
 * class shares the same objects.
 */
package de.daldavik.infocable.geom.app.options.database.net.wlan;

import java.awt.Color;

public interface WpoChannelColors {

    ColorOption WPO_KANAL2_4GHZ_COLOR_1_2_3 = new ColorOption("C1-3");

    ColorOption WPO_KANAL2_4GHZ_COLOR_4_5_6 = new ColorOption("C4-6");

    ColorOption WPO_KANAL2_4GHZ_COLOR_7_8_9 = new ColorOption("C7-9");

    ColorOption WPO_KANAL2_4GHZ_COLOR_10_11_12 = new ColorOption("C10-12");

    ColorOption WPO_KANAL2_4GHZ_COLOR_13 = new ColorOption("C13");

    ColorOption WPO_KANAL5_0GHZ_COLOR_20 = new ColorOption("C5_20");

    ColorOption WPO_KANAL5_0GHZ_COLOR_40 = new ColorOption("C5_40");

    ColorOption WPO_KANAL5_0GHZ_COLOR_80 = new ColorOption("C5_80");

    ColorOption WPO_KANAL5_0GHZ_COLOR_150 = new ColorOption("C5_150");

    /**
     * getColor is overridden to always return white with alpha 0, which is fully transparent,
     * whatever value the option holds.
     */
    ColorOption NO_COLOR = new ColorOption("No_Color") {
        @Override
        public Color getColor() {
            return new Color(255, 255, 255, 0);
        }
    };
}
