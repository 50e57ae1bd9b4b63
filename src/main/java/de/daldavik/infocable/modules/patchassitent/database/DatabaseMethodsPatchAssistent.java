/*
 * Static helpers that load rack data for the patch assistant. getRackOfPort climbs the instance
 * hierarchy with one parent lookup per step until it reaches an instance whose catalog object is a
 * Rack. createRack then loads that rack's symbol and fills it, first with installations and then
 * with ports and pins found through the installations map it returned.
 */
package de.daldavik.infocable.modules.patchassitent.database;

import de.daldavik.core.database.Database;
import de.daldavik.infocable.database.methods.instance.InstanceHierarchyMethods;
import de.daldavik.infocable.geom.app.options.database.rack.RackViewOptions;
import de.daldavik.infocable.geom.j2d.db.rack.RackViewDatabaseMethods;
import de.daldavik.infocable.geom.j2d.model.node.instance.J2DInstance;
import de.daldavik.infocable.model.catalog.Rack;
import de.daldavik.infocable.model.core.NetObject;
import de.daldavik.infocable.model.instance.Instance;

import java.io.IOException;
import java.sql.SQLException;
import java.util.Map;

public class DatabaseMethodsPatchAssistent {

    /**
     * Diese Methode frägt die Datenbank an und sucht sich anschließend den Parent des gegebenen Ports.
     * Dieser wird so lange weiter rekursiv gesucht, bis man eine Instance gefunden hat,
     * deren Katalogobjekt ein Rack ist.
     *
     * @param parent
     * @param database
     * @return
     */
    public static Instance getRackOfPort(Instance parent, Database database) {
        // Base case of the recursion: an instance whose catalog object is a Rack ends the climb,
        // so passing a rack returns it unchanged.
        if (parent.getCatalogObject() instanceof Rack) {
            return parent;
        }

        InstanceHierarchyMethods instanceHierarchyMethods = InstanceHierarchyMethods.getInstance(database);

        Instance evenHigherParent = null;
        try {
            evenHigherParent = instanceHierarchyMethods.getParentInstance(parent);
        } catch (SQLException e) {
            e.printStackTrace();
        }


        // Recurses with the parent; there is no depth limit, so the call ends only once the
        // hierarchy reaches a rack.
        return DatabaseMethodsPatchAssistent.getRackOfPort(evenHigherParent, database);
    }

    public static J2DInstance createRack(Instance instanceRackInstance, Database database) {
        RackViewDatabaseMethods databaseMethodsRack = new RackViewDatabaseMethods(database);

        J2DInstance rackSymbol = null;

        try {
            rackSymbol = databaseMethodsRack.loadRackSymbol(instanceRackInstance);
        } catch (SQLException | IOException | CloneNotSupportedException | InterruptedException e) {
            e.printStackTrace();
        }

        /**
         * Lädt die Installationen, Ports und Pins des Racks.
         */
        try {
            // Ports and pins are loaded with the map returned here, so installations must come
            // first; all three calls use the same RackViewOptions singleton.
            Map<NetObject, J2DInstance> loadedInstallations = databaseMethodsRack.loadInstallations(rackSymbol, RackViewOptions.getInstance());
            databaseMethodsRack.loadPorts(loadedInstallations, RackViewOptions.getInstance());
            databaseMethodsRack.loadPins(loadedInstallations, RackViewOptions.getInstance());
        } catch (SQLException | IOException | CloneNotSupportedException | InterruptedException e) {
            // Restores the interrupt flag before wrapping, so callers further up can still see the
            // interruption; any failure in this block is rethrown as an unchecked exception.
            if (e instanceof InterruptedException) {
                Thread.currentThread().interrupt();
            }
            throw new IllegalStateException("Rack could not be loaded completely", e);
        }

        rackSymbol.setScale(rackSymbol.getScale());

        return rackSymbol;
    }
}
