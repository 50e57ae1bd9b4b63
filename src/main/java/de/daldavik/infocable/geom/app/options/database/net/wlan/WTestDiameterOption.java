/*
 * Holds the test-point diameter in metres as a shared Double option stored under "MSGR", starting
 * at the 0.4 minimum. getRadiusM halves the stored value, so the default gives a radius of 0.2.
 */
package de.daldavik.infocable.geom.app.options.database.net.wlan;

import de.daldavik.cafm.geom.oda.view.options.AbstractOption;

public class WTestDiameterOption extends AbstractOption<Double> {

    public static final double MIN_DIAMETER_M = 0.4;
    public static final double MAX_DIAMETER_M = 1.0;
    private static final String NAME = "MSGR";

    public WTestDiameterOption() {
        super(MIN_DIAMETER_M);
    }

    public final static WTestDiameterOption getInstance() {
        return WTestDiameterOptionHolder.INSTANCE;
    }

    private static class WTestDiameterOptionHolder {

        private static final WTestDiameterOption INSTANCE = new WTestDiameterOption();
    }

    public double getRadiusM() {
        return getValue() / 2;
    }

    public String getName() {
        return WTestDiameterOption.NAME;
    }
}
