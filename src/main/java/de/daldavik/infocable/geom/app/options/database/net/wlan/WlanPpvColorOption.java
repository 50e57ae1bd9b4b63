/*
 * Gives every implementing class one shared ColorOption, persisted under "WPC".
 */
package de.daldavik.infocable.geom.app.options.database.net.wlan;

public interface WlanPpvColorOption {

    ColorOption WLAN_PPV_COLOR = new ColorOption("WPC");
}
