/*
 * Boolean option persisted under "ONLY" and kept as one lazily created instance. WLANOptions reads
 * and writes it through showWTestOnly and setWTestOnlyShow, and loadOptions defaults it to false.
 */
package de.daldavik.infocable.geom.app.options.database.net.wlan;

import de.daldavik.cafm.geom.oda.view.options.BooleanOption;

public class WTestOnlyShowOption extends BooleanOption {
    private static final String NAME = "ONLY";

    private WTestOnlyShowOption() {

    }

    public static WTestOnlyShowOption getInstance() {
        return WTestOnlyShowOptionHolder.INSTANCE;
    }

    private static class WTestOnlyShowOptionHolder {

        private static final WTestOnlyShowOption INSTANCE = new WTestOnlyShowOption();
    }

    public String getName() {
        return WTestOnlyShowOption.NAME;
    }

}
