/*
 * A singleton option holding a diagram scale as a factor, 1.0 by default, with converters to and
 * from whole percent.
 */
package de.daldavik.infocable.geom.app.options.database.net.wlan;

import de.daldavik.cafm.geom.oda.view.options.AbstractOption;

public class DiagramScaleOption extends AbstractOption<Double> {

    private static final String NAME = "SCALEC";

    private DiagramScaleOption() {
        super(1.0);
    }

    public static DiagramScaleOption getInstance() {
        return DiagramScaleOptionHolder.INSTANCE;
    }

    private static class DiagramScaleOptionHolder {

        private static final DiagramScaleOption INSTANCE = new DiagramScaleOption();
    }

    @Override
    public String getName() {
        return NAME;
    }

    public Integer getScaleInPercent() {
        // Rounds to the nearest whole percent: 1.254 gives 125.
        return Long.valueOf(Math.round(getValue() * 100.0)).intValue();
    }

    public void setScaleInPercent(int percent) {
        // Percent becomes a factor by dividing by 100.0, so 150 stores 1.5. No range check is
        // made.
        setValue(percent / 100.0);
    }
}
