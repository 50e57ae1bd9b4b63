package de.daldavik.infocable.modules.signalpath.schema.single.j2d.view;

import de.daldavik.cafm.geom.oda.view.options.AbstractSceneDatabaseOptions;
import de.daldavik.cafm.geom.scene.entity.SceneType;
import de.daldavik.core.database.Database;
import de.daldavik.infocable.database.methods.profile.ProfileMethods;
import de.daldavik.oda.core.exception.OdErrorLogger;

import java.sql.SQLException;

/**
 * Zusätzliche Optionen, die für die Anzeige von Ports verwendet werden.<br>
 * Falls diese Optionen geändert werden by setter, und die Änderungen in die DB
 * geschrieben werden sollen, so muss dies ausdrücklich durch den Aufruf der Methode
 * {@code saveOptions} vorgenommen werden.<br>
 *
 */
public class LayoutViewPortsOption extends AbstractSceneDatabaseOptions {

    /**
     * setShowPorts does not fire this constant. It fires LayoutViewOptions.PROPERTY_NODEPORTS,
     * which the parent listener then re-fires under the same name.
     */
    public static final String PROPERTY_PORTS = LayoutViewPortsOption.class.getName() + "#PORTS";

    private boolean nodePortsOpt;

    /**
     * Ports are shown by default until loadOptions reads a stored value.
     */
    LayoutViewPortsOption(String appName, SceneType sceneType) {
	super(appName, sceneType);
	nodePortsOpt = true;
    }

    public boolean isShowPorts() {
	return nodePortsOpt;
    }

    public void setShowPorts(boolean nodePortsOpt) {
	final boolean old = this.nodePortsOpt;
	this.nodePortsOpt = nodePortsOpt;
	firePropertyChange(LayoutViewOptions.PROPERTY_NODEPORTS, old, nodePortsOpt);
    }

    /**
     * A failed load is only logged, and the current value is kept. Callers get no exception.
     */
    public void loadOptions(Database database, String application, String key) {
	try {
	    final ProfileMethods profileMethods = ProfileMethods.getInstance(database);
	    // If no option is stored, the default is true, which matches the constructor default.
	    nodePortsOpt = profileMethods.loadBooleanOption(key + "->NportOpt", application, true);
	} catch (SQLException | RuntimeException ex) {
	    OdErrorLogger.logThrowable(ex);
	}
    }

    /**
     * A failed save is only logged, and the caller is not told.
     */
    public void saveOptions(Database database, String application, String key) {
	try {
	    final ProfileMethods pm = ProfileMethods.getInstance(database);
	    pm.saveBooleanOption(key + "->NportOpt", application, nodePortsOpt);
	} catch (SQLException | RuntimeException ex) {
	    OdErrorLogger.logThrowable(ex);
	}
    }

}
