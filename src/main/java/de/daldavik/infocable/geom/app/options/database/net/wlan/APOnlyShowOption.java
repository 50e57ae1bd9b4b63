/*
 * A lazily created singleton boolean option under a fixed key. It adds no listener or behaviour
 * beyond BooleanOption, and its holder class builds the one instance on the first getInstance
 * call.
 */
package de.daldavik.infocable.geom.app.options.database.net.wlan;

import de.daldavik.cafm.geom.oda.view.options.BooleanOption;

public class APOnlyShowOption extends BooleanOption {

    private static final String NAME = "ONLYAP";

    private APOnlyShowOption() {
    }

    public static APOnlyShowOption getInstance() {
        return APOnlyShowOptionHolder.INSTANCE;
    }

    private static class APOnlyShowOptionHolder {

        private static final APOnlyShowOption INSTANCE = new APOnlyShowOption();
    }

    @Override
    public String getName() {
        return NAME;
    }
}
