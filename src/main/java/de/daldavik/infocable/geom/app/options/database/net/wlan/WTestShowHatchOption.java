/*
 * Boolean option persisted under "FILLR" that, besides storing its value, drives the shared
 * VisualizeNetOptions.Filling option and maps its value to an ODA visibility flag.
 */
package de.daldavik.infocable.geom.app.options.database.net.wlan;

import com.opendesign.td.Visibility;

import de.daldavik.cafm.geom.oda.view.options.BooleanOption;
import de.daldavik.core.app.Version;
import de.daldavik.infocable.database.IfcaDatabaseCompound;
import de.daldavik.infocable.geom.app.options.database.net.VisualizeNetOptions;

public class WTestShowHatchOption extends BooleanOption implements IfcaDatabaseCompound {

    private static final String NAME = "FILLR";

    private WTestShowHatchOption() {

    }

    public static WTestShowHatchOption getInstance() {
        return WTestShowHatchOptionHolder.INSTANCE;
    }

    private static class WTestShowHatchOptionHolder {
        private static final WTestShowHatchOption INSTANCE = new WTestShowHatchOption();
    }

    /**
     * Setting true forces Filling on. Setting false reloads Filling from the database with the
     * current application name and an empty key, which restores its stored setting instead of
     * forcing it off. A null value throws a NullPointerException at the if, after super.setValue
     * has already run.
     */
    @Override
    public void setValue(Boolean newValue) {
        super.setValue(newValue);
        if (newValue){
            VisualizeNetOptions.Filling.setSelected(true);
        }else {
            VisualizeNetOptions.Filling.loadOption(getDatabase(), Version.getCurrentVersion().getAppName(), "");
        }
    }

    public String getName() {
        return WTestShowHatchOption.NAME;
    }

    /**
     * Returns kVisible when the flag is true and kInvisible otherwise.
     */
    public Visibility getVisibility() {
        if (getValue()) {
            return Visibility.kVisible;
        } else {
            return Visibility.kInvisible;
        }
    }
}
