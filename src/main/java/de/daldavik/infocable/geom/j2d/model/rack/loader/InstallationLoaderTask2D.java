package de.daldavik.infocable.geom.j2d.model.rack.loader;

import de.daldavik.cafm.geom.scene.model.loader.AbstractLoader;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.geom.app.options.database.rack.RackViewOptions;
import de.daldavik.infocable.geom.j2d.db.rack.RackViewDatabaseMethods;
import de.daldavik.infocable.geom.j2d.model.node.instance.J2DInstance;
import de.daldavik.infocable.model.core.NetObject;

import java.util.Map;
import java.util.Objects;

/**
 * Loads the installations of one rack into its drawable, then the ports and pins of these
 * installations, with the current rack view options.
 */
class InstallationLoaderTask2D extends AbstractLoader {

    /**
     * The simple class name is the name handed to the loader base, so every task of this class
     * shares it.
     */
    public static final String INSTALLATION_LOADER_TASK = InstallationLoaderTask2D.class.getSimpleName();
    private final IfcaDatabase ifcaDatabase;
    private final J2DInstance j2DRackInstance;

    InstallationLoaderTask2D(IfcaDatabase db, J2DInstance rackInstance) {
        super(INSTALLATION_LOADER_TASK);
        this.ifcaDatabase = db;
        // A null rack fails here, at construction, not later when the task runs.
        this.j2DRackInstance = Objects.requireNonNull(rackInstance);
    }

    @Override
    public void perform() throws Throwable {
        final RackViewDatabaseMethods rackViewDatabaseMethods = RackViewDatabaseMethods.getInstance(ifcaDatabase);
        // The options are read when the task runs, not when it is built, so changes made in
        // between apply.
        final RackViewOptions options = RackViewOptions.getInstance();
        // Ports and pins are loaded into the installations returned here, so installations come
        // first.
        final Map<NetObject, J2DInstance> installations = rackViewDatabaseMethods.loadInstallations(j2DRackInstance, options);
        rackViewDatabaseMethods.loadPorts(installations, options);
        rackViewDatabaseMethods.loadPins(installations, options);
    }
}
