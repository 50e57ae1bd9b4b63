/*
 * A singleton boolean option whose setter also drives the net Filling option. Turning it on
 * selects Filling. Turning it off reloads Filling's state from the database for the current
 * application name. Its value also maps to an ODA Visibility.
 */
package de.daldavik.infocable.geom.app.options.database.net.wlan;

import com.opendesign.td.Visibility;

import de.daldavik.cafm.geom.oda.view.options.BooleanOption;
import de.daldavik.core.app.Version;
import de.daldavik.infocable.database.IfcaDatabaseCompound;
import de.daldavik.infocable.geom.app.options.database.net.VisualizeNetOptions;

public class DiagramHatchOption extends BooleanOption implements IfcaDatabaseCompound {

    private static final String NAME = "FILLD";

    private DiagramHatchOption() {
    }

    public static DiagramHatchOption getInstance() {
        return DiagramHatchOptionHolder.INSTANCE;
    }

    private static class DiagramHatchOptionHolder {

        private static final DiagramHatchOption INSTANCE = new DiagramHatchOption();
    }

    @Override
    public void setValue(Boolean newValue) {
        // The option's own value is stored first, so it is already in effect when Filling is
        // changed.
        super.setValue(newValue);

        if (newValue) {
            VisualizeNetOptions.Filling.setSelected(true);
        } else {
            // Off does not just deselect Filling; it restores whatever Filling state the database
            // holds for this application.
            VisualizeNetOptions.Filling.loadOption(getDatabase(), Version.getCurrentVersion().getAppName(), "");
        }
    }

    @Override
    public String getName() {
        return NAME;
    }

    public Visibility getVisibility() {
        if (getValue()) {
            return Visibility.kVisible;
        }

        return Visibility.kInvisible;
    }
}
