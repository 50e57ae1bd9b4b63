/*
 * Holds one shared set of display options for the layout scene, made up of six sub-option objects
 * (cable, header, node instance, ports, root instance and root location) that are created once and
 * handed out through getters. One inner listener is registered on every sub-object and re-fires
 * each of their changes from this object under a property name that says which sub-object changed,
 * so observers only need to listen here. loadOptions and saveOptions pass the database and
 * application on to each sub-object, deriving its storage key from the caller's key. Changes made
 * through setters reach the database only when saveOptions is called.
 */
package de.daldavik.infocable.modules.signalpath.schema.single.j2d.view;

import de.daldavik.cafm.geom.oda.view.options.AbstractSceneDatabaseOptions;
import de.daldavik.cafm.geom.scene.entity.SceneType;
import de.daldavik.core.app.Version;
import de.daldavik.core.database.Database;
import de.daldavik.infocable.modules.signalpath.schema.options.CableOptions;
import de.daldavik.infocable.modules.signalpath.schema.options.InstanceOptions;
import de.daldavik.infocable.modules.signalpath.schema.options.LocationOptions;
import de.daldavik.infocable.modules.signalpath.schema.options.SwgHeaderOptions;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * Optionen der LayoutView.<br>
 * Es handelt sich um ein Option-Objekt, welches mit einer Datenbank verbunden
 * und in dieser gespeichert werden kann.<br>
 * Falls diese Optionen geändert werden by setter, und die Änderungen in die DB
 * geschrieben werden sollen, so muss dies ausdrücklich durch den Aufruf der
 * Methode {@code saveOptions} vorgenommen werden.<br>
 *
 */
public class LayoutViewOptions extends AbstractSceneDatabaseOptions {

	/**
	 * Each name joins this class name with a suffix, which keeps it apart from names fired by
	 * other classes. The inner listener re-fires sub-object changes under these names, and
	 * LayoutViewPortsOption.setShowPorts fires PROPERTY_NODEPORTS itself.
	 */
	public static final String PROPERTY_CABLEINSTANCE = LayoutViewOptions.class.getName() + "#CABLEINST";
	public static final String PROPERTY_SWGHEADER = LayoutViewOptions.class.getName() + "#SWGHEADER";
	public static final String PROPERTY_NODEINSTANCE = LayoutViewOptions.class.getName() + "#NODEINST";
	public static final String PROPERTY_NODEPORTS = LayoutViewOptions.class.getName() + "#NODEPORTS";
	public static final String PRPOPERTY_ROOTINSTANCE = LayoutViewOptions.class.getName() + "#ROOTINST";
	public static final String PROPERTY_ROOTLOCATION = LayoutViewOptions.class.getName() + "#ROOTLOC";

	private final CableOptions cableOptions;
	private final SwgHeaderOptions swgHeaderOptions;
	private final InstanceOptions instanceOptions;
	private final LayoutViewPortsOption layoutViewPortsOption;
	private final InstanceOptions rootInstanceOptions;
	private final LocationOptions rootLocationOptions;

	/**
	 * Only the holder class calls this constructor. The single listener is shared by all
	 * sub-objects and tells them apart by comparing the event source against the fields. The root
	 * location uses CompoundLocOptions rather than a plain LocationOptions.
	 */
	private LayoutViewOptions() {
		super(Version.getCurrentVersion().getAppName(), SceneType.Layout);
		final LayoutViewOptionsPropertyChangeListener changeListener = new LayoutViewOptionsPropertyChangeListener();
		this.cableOptions = new CableOptions();
		this.cableOptions.addPropertyChangeListener(changeListener);
		this.swgHeaderOptions = new SwgHeaderOptions();
		this.swgHeaderOptions.addPropertyChangeListener(changeListener);
		this.instanceOptions = new InstanceOptions();
		this.instanceOptions.addPropertyChangeListener(changeListener);
		this.rootInstanceOptions = new InstanceOptions();
		this.rootInstanceOptions.addPropertyChangeListener(changeListener);
		this.rootLocationOptions = new CompoundLocOptions();
		this.rootLocationOptions.addPropertyChangeListener(changeListener);
		// The ports option gets the same application name and Layout scene type as this object.
		this.layoutViewPortsOption = new LayoutViewPortsOption(Version.getCurrentVersion().getAppName(), SceneType.Layout);
		this.layoutViewPortsOption.addPropertyChangeListener(changeListener);
	}

	/**
	 * The JVM initialises the holder class on the first call only, so the instance is created
	 * lazily and exactly once.
	 */
	public static LayoutViewOptions getInstance() {
		return LayoutViewOptionsHolder.INSTANCE;
	}

	private static class LayoutViewOptionsHolder {

		private final static LayoutViewOptions INSTANCE = new LayoutViewOptions();
	}

	public CableOptions getCableOptions() {
		return cableOptions;
	}

	public SwgHeaderOptions getSwgHeaderOptions() {
		return swgHeaderOptions;
	}

	public InstanceOptions getInstanceOptions() {
		return instanceOptions;
	}

	public LayoutViewPortsOption getLayoutViewPortsOption() {
		return layoutViewPortsOption;
	}

	public InstanceOptions getRootInstanceOptions() {
		return rootInstanceOptions;
	}

	public LocationOptions getRootLocationOptions() {
		return rootLocationOptions;
	}

	/**
	 * Each sub-object reads under the key plus its own suffix. For example, key "layout" gives
	 * "layout.cab", "layout.swghead" and "layout.node". The ports option gets the bare "layout"
	 * and appends its own entry name, and both root objects share "layout.root".
	 */
	public void loadOptions(Database database, String application, String key) {
		cableOptions.loadOptions(database, application, key + ".cab");
		swgHeaderOptions.loadOptions(database, application, key + ".swghead");
		instanceOptions.loadOptions(database, application, key + ".node");
		layoutViewPortsOption.loadOptions(database, application, key);
		rootLocationOptions.loadOptions(database, application, key + ".root");
		rootInstanceOptions.loadOptions(database, application, key + ".root");
	}

	/**
	 * Uses the same keys and suffixes as loadOptions, so values saved here are read back by
	 * loadOptions with the same key. Changing a suffix in only one of the two methods would leave
	 * stored values unread.
	 */
	public void saveOptions(Database database, String application, String key) {
		cableOptions.saveOptions(database, application, key + ".cab");
		swgHeaderOptions.saveOptions(database, application, key + ".swghead");
		instanceOptions.saveOptions(database, application, key + ".node");
		layoutViewPortsOption.saveOptions(database, application, key);
		rootLocationOptions.saveOptions(database, application, key + ".root");
		rootInstanceOptions.saveOptions(database, application, key + ".root");
	}

	/**
	 * Matches the event source by reference against each field and re-fires the old and new values
	 * under the matching property name. The sub-object's own property name is dropped, and events
	 * from any other source are ignored.
	 */
	private class LayoutViewOptionsPropertyChangeListener implements PropertyChangeListener {

		@Override
		public void propertyChange(PropertyChangeEvent evt) {
			if (evt.getSource() == cableOptions) {
				firePropertyChange(PROPERTY_CABLEINSTANCE, evt.getOldValue(), evt.getNewValue());
			} else if (evt.getSource() == swgHeaderOptions) {
				firePropertyChange(PROPERTY_SWGHEADER, evt.getOldValue(), evt.getNewValue());
			} else if (evt.getSource() == instanceOptions) {
				firePropertyChange(PROPERTY_NODEINSTANCE, evt.getOldValue(), evt.getNewValue());
			} else if (evt.getSource() == rootInstanceOptions) {
				firePropertyChange(PRPOPERTY_ROOTINSTANCE, evt.getOldValue(), evt.getNewValue());
			} else if (evt.getSource() == rootLocationOptions) {
				firePropertyChange(PROPERTY_ROOTLOCATION, evt.getOldValue(), evt.getNewValue());
			} else if (evt.getSource() == layoutViewPortsOption) {
				firePropertyChange(PROPERTY_NODEPORTS, evt.getOldValue(), evt.getNewValue());
			}
		}

	}

	/**
	 * A LocationOptions whose isZone answer is the floor setting, so for the root location, zone
	 * display follows the floor flag.
	 */
	private static class CompoundLocOptions extends LocationOptions {

		@Override
		public boolean isZone() {
			return super.isFloor();
		}

	}

}
