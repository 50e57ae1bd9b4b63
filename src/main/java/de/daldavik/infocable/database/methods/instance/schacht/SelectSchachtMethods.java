package de.daldavik.infocable.database.methods.instance.schacht;

import de.daldavik.core.database.Database;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.database.IfcaDatabaseMethods;
import de.daldavik.infocable.database.methods.connect.ConnectedDeviceMethods;
import de.daldavik.infocable.database.methods.connect.MountedWireMethods;
import de.daldavik.infocable.database.methods.instance.InstanceMethods;
import de.daldavik.infocable.database.methods.instance.port.PortInstanceMethods;
import de.daldavik.infocable.model.catalog.Structure;
import de.daldavik.infocable.model.constants.StructureConstants;
import de.daldavik.infocable.model.core.NetObject;
import de.daldavik.infocable.model.instance.Instance;
import de.daldavik.infocable.model.instance.SlotInstance;
import de.daldavik.infocable.model.instance.Wire;
import de.daldavik.infocable.model.instance.port.PortInstance;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

/**
 * Finds the shaft ("SCHACHT") instances related to a net object by walking cables, wires, ports
 * and networks to the devices and their roots.
 */
public class SelectSchachtMethods extends IfcaDatabaseMethods {

    private SelectSchachtMethods(final Database database) {
        super(database);
    }

    /**
     * One instance per database: the first call creates and registers it, and later calls return
     * the registered one.
     */
    public static SelectSchachtMethods getInstance(final IfcaDatabase ifcadb) {

        SelectSchachtMethods selectSchachtMethods = ifcadb
            .getDatabaseMethods(SelectSchachtMethods.class);
        if (Objects.isNull(selectSchachtMethods)) {
            selectSchachtMethods = new SelectSchachtMethods(ifcadb);
            ifcadb.addDatabaseMethods(selectSchachtMethods);
        }

        return selectSchachtMethods;
    }

    /**
     * Ermittelt die "Schachtobjekte" des übergebenen Objektes.
     *
     * @param netobject
     *            Ein Objekt.
     * @return Eine nach Namen sortierte Sammlung ohne Duplikate mit den Schachtobjekten. Falls keine Schachtobjekte
     *         ermittelt werden können, wird eine leere Sammlung zurückgegeben. Ist das übergebene Objekt selbst ein
     *         Schacht, ist es in der Sammlung enthalten.
     */
    public Collection<Instance> selectSchachtInstances(final NetObject netobject)
        throws SQLException {

        Collection<Instance> schachtInstances = null;

        // Slot instances recurse through their parent, and any other type leaves the result null,
        // which becomes an empty list below.
        if (netobject instanceof Instance) {
            schachtInstances = getInstanceSchachtInstances((Instance) netobject);
        } else if (netobject instanceof SlotInstance) {
            schachtInstances = selectSchachtInstances(((SlotInstance) netobject).getParent());
        } else if (netobject instanceof PortInstance) {
            schachtInstances = getPortInstanceSchachtInstances((PortInstance) netobject);
        } else if (netobject instanceof Wire) {
            schachtInstances = getWireSchachtInstances((Wire) netobject);
        }

        if (schachtInstances == null) {
            return Collections.emptyList();
        } else {
            // Several branches can reach the same shaft, for example both ends of a cable in one
            // shaft, so duplicates are removed before sorting by name, ignoring case.
            return schachtInstances
                .stream()
                .distinct()
                .sorted((s1, s2) -> String.CASE_INSENSITIVE_ORDER.compare(s1.getName(), s2.getName()))
                .collect(Collectors.toList());
        }
    }

    /**
     * @param instance
     *            Ein Instanzobjekt.
     * @return Eine Collection von Schacht-Instanzobjekten.
     */
    public Collection<Instance> getInstanceSchachtInstances(final Instance instance)
        throws SQLException {

        // The order of the tests matters: a shaft returns itself, cables look at their connected
        // devices, and shaft walls and networks look up their roots.
        if (StructureConstants.testInstance(instance, "SCHACHT")) {
            return Arrays.asList(instance);

        } else if (StructureConstants.testInstance(instance, "KABEL", "KKABEL")) {
            return getCableSchachtInstances(instance);

        } else if (StructureConstants.testInstance(instance, "SCHACHTWAND", "NETZWERK")) {
            return selectNetSchachtInstances(instance);

        } else {
            return Collections.emptyList();
        }
    }

    /**
     * Ermittelt die Verbindungen des Kabels und für die verbundenen Geräte die
     * {@link #selectSchachtInstances(NetObject) Schächte}.
     *
     * @return Die Schächte der verbundenen Objekte. Die Anzahl der Elemente kann größer als 1 sein.
     */
    public Collection<Instance> getCableSchachtInstances(final Instance cableInstance)
        throws SQLException {

        IfcaDatabase db = getDatabase();
        ConnectedDeviceMethods connectedDeviceMethods = ConnectedDeviceMethods.getInstance(db);
        Collection<Instance> schachtInstances = new ArrayList<>(2);
        // Each connected device goes back through selectSchachtInstances, so a device that is
        // itself a cable, port or network is resolved recursively.
        for (NetObject deviceObject : connectedDeviceMethods.getConnectedDevicesFromCable(cableInstance, false)) {
            Optional.ofNullable(selectSchachtInstances(deviceObject)).ifPresent(schachtInstances::addAll);
        }

        return schachtInstances;
    }

    /**
     * Ermittelt die Schächte unter den Wurzelobjekten des Netzwerks der übergebenen Instanz.
     *
     * @return Eine Menge von Schächten.
     */
    public Collection<Instance> selectNetSchachtInstances(final Instance instance)
        throws SQLException {

        // --- Initialisierungen
        IfcaDatabase db = getDatabase();
        Collection<Instance> schachtInstances = new ArrayList<>(2);

        // --- SQL-String
        String sql =
            "select i.KTI_ID from STRUKTUR s, KT_ST ks, INFOCABLE.KTI~ i, INFOCABLE.NETZKN~ n "
            + "where n.KTI_ID in (select KTI_ID from TABLE(INFOCABLE.P_KTI.getRoots(?, ?))) and n.KTI_ID=i.KTI_ID and i.KT_ID=ks.KT_ID and ks.ST_ID=s.ST_ID and CHILD=?";
        // The statement is cached under this key, so a different SQL text under the same key would
        // reuse the first prepared statement.
        PreparedStatement ps = db.getPreparedStatement(SelectSchachtMethods.class + ".getNetworkRackInstances",
                                                       db.prepareSql(sql));
        // --- Statement-Abfrage ausführen
        synchronized (ps) {
            ps.setLong(1, instance.getId());
            // Roots are resolved within the current planning version.
            ps.setLong(2, db.getPlanning().getPlvId());
            ps.setString(3, "SCHACHT");
            try (ResultSet rs = ps.executeQuery()) {
                InstanceMethods instanceMethods = InstanceMethods.getInstance(db);
                while (rs.next()) {
                    schachtInstances.add(instanceMethods.getInstanceById(rs.getLong(1)));
                }

            }
        }

        return schachtInstances;
    }

    /**
     * Ermittelt die "Schachtobjekte" der Geräte, die mit der übergebenen Ader verbunden sind.
     *
     * @return Eine Menge mit Schachtobjekten (kann leer sein).
     */
    public Collection<Instance> getWireSchachtInstances(final Wire wire)
        throws SQLException {

        // --- Initialisierungen
        Collection<Instance> schachtInstances = new ArrayList<>(2);

        // --- alle angeschlossenen Geräteanschlüsse der Ader
        for (PortInstance portInstance : MountedWireMethods.getInstance(getDatabase())
                                                           .getConnectedDevicePortInstances(wire)) {
            // A null result from the port lookup is skipped rather than causing an exception in
            // addAll.
            Optional.ofNullable(getPortInstanceSchachtInstances(portInstance)).ifPresent(schachtInstances::addAll);
        }

        return schachtInstances;
    }

    /**
     * Ermittelt für einen Anschluss die Schächte. Gehört der Anschluss zu einem Verlegekabel ("KKABEL"), werden die
     * Schächte der Geräte an den zugehörigen Geräteanschlüssen ermittelt.
     *
     * @param portInstance
     *            Ein Anschluss.
     */
    public Collection<Instance> getPortInstanceSchachtInstances(final PortInstance portInstance)
        throws SQLException {

        // --- Initialisierungen
        Instance instance = portInstance.getParentInstance();  // Das Objekt
        Structure structure = instance.getCatalogObject().getStructure();

        // --- kein Verlegekabel
        if (!structure.isType("KKABEL"))
            return selectSchachtInstances(instance);

        // --- die Geräteanschlüsse des Verlegekabels
        PortInstanceMethods portInstanceMethods = PortInstanceMethods.getInstance(getDatabase());
        // Only the laying cable type "KKABEL" gets here; a null result falls back to the instance
        // lookup, but an empty collection gives an empty result.
        Collection<PortInstance> devicePorts = portInstanceMethods.getDevicePorts(portInstance);
        // --- no device ports found, use the standard procedure
        if (Objects.isNull(devicePorts))
            return getInstanceSchachtInstances(instance);

        // --- collect the shafts of all device ports
        Collection<Instance> schachtInstances = new ArrayList<>(2);
        for (PortInstance devicePortInstance : devicePorts)
            // check for null while executing internal method
            Optional.ofNullable(getInstanceSchachtInstances(devicePortInstance.getParentInstance()))
                    .ifPresent(schachtInstances::addAll);

        return schachtInstances;
    }

}
