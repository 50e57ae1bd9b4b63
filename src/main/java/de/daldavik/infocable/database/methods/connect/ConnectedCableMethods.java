/*
 * Finds the cables and patch cables attached to devices or ports, and the ppv records belonging to
 * given cables, by querying INFOCABLE tables. From a device, control runs: load its hierarchy,
 * gather its port instances (optionally from child installations), add transit ports, keep
 * occupied ones, look up ppv type and id per port in batches, then pass Cable-type ppv ids to
 * PpvPatchCableMethods and Wire-type ids to PpvWireMethods. The reverse direction maps cable ids
 * to ppv ids, either directly through PPV_KTI or through AEI, LTI_AEI and PPV_LTI, loads those
 * ppvs and attaches the matching cable instance to each. Callers obtain the object through
 * getInstance, which reuses the one registered on the Database or registers a new one.
 */
package de.daldavik.infocable.database.methods.connect;

import de.daldavik.core.database.Database;
import de.daldavik.core.database.IdIterator;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.database.IfcaDatabaseMethods;
import de.daldavik.infocable.database.methods.instance.InstanceHierarchyMethods;
import de.daldavik.infocable.database.methods.instance.InstanceMethods;
import de.daldavik.infocable.database.methods.instance.port.TransitPortMethods;
import de.daldavik.infocable.model.catalog.CatalogObject;
import de.daldavik.infocable.model.catalog.Structure;
import de.daldavik.infocable.model.connect.Ppv;
import de.daldavik.infocable.model.core.NetObject;
import de.daldavik.infocable.model.instance.Instance;
import de.daldavik.infocable.model.instance.pathway.PathWay;
import de.daldavik.infocable.model.instance.port.PortInstance;
import de.daldavik.infocable.model.records.PortOccupy;
import de.daldavik.infocable.model.records.PpvType;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public final class ConnectedCableMethods extends IfcaDatabaseMethods {
    /**
     * Turns the requested ppv types into their symbols; a null or empty array stands for every
     * PpvType, so a call without types restricts the query to all known types rather than
     * producing an empty "in ()".
     */
    private static final Function<PpvType[], Collection<Character>>
            PPV_TYPE_SYMBOLS = (ppvTypes) -> {
                if (Objects.isNull(ppvTypes) || ppvTypes.length == 0)
                    ppvTypes = PpvType.values();
                return Arrays.stream(ppvTypes)
                        .map(PpvType::getSymbol)
                        .collect(Collectors.toList());
    };
    /**
     * Only CONN_CONN and CONN_FREE count as occupied; every other PortOccupy value is treated as
     * free.
     */
    public static final Predicate<PortOccupy>
        OCCUPIED = occupy -> (occupy == PortOccupy.CONN_CONN ||
                       occupy == PortOccupy.CONN_FREE);
    public static final Predicate<PortInstance>
            OCCUPIED_POI = poi -> OCCUPIED.test(poi.getPortOccupy());


    private ConnectedCableMethods(Database db) {
        super(db);
    }

    /**
     * Returns the methods object already registered on the Database, or creates and registers one;
     * the private constructor forces callers through here.
     */
    public static ConnectedCableMethods getInstance(Database db) {
        return Optional.ofNullable(
            db.getDatabaseMethods(
                    ConnectedCableMethods.class))
                .orElseGet(() ->
                           db.addDatabaseMethods(
                                   new ConnectedCableMethods(db)));
    }

    /**
     * Chooses the check by catalog structure: KKABEL is tested for being patched, KABEL for being
     * mounted, and any other structure throws IllegalArgumentException carrying the structure
     * name.
     */
    public boolean isConnected(Instance cable) throws SQLException {
        IfcaDatabase db = getDatabase();
        CatalogObject catalogObject = cable.getCatalogObject();
        Structure structure = catalogObject.getStructure();
        if (structure.isType("KKABEL")) {
            return PpvPatchCableMethods.getInstance(db)
                    .isPatched(cable);
        } else if (structure.isType("KABEL")) {
            return PpvWireMethods.getInstance(db)
                    .isMounted(cable);
        } else {
            throw new IllegalArgumentException(
                    structure.getName());
        }
    }

    /**
     * Collects the device's ports, with those of child installations when requested, and returns
     * the cables and patch cables attached to any of them.
     */
    public Collection<Instance> getConnectedCablesFromDevice(
            Instance device, boolean addChildInstances) throws SQLException {
        IfcaDatabase db = getDatabase();
        InstanceHierarchyMethods hierarchyMethods = InstanceHierarchyMethods.getInstance(db);
        // loads the hierarchy of the device before its ports are collected
        hierarchyMethods.getNetworkHierarchy(device, addChildInstances);
        Collection<PortInstance> portInstances = getPortInstances(device, addChildInstances);
        return getConnectedCablesAndPatchCables(portInstances);
    }

    /**
     * Starts from a copy of the instance's own ports so adding child ports never alters the
     * instance's collection; with addChildPorts it recurses into each child's installation and
     * skips children that have none, and duplicates are left for getConnectedPorts to remove.
     */
    private Collection<PortInstance> getPortInstances(
            Instance instance, boolean addChildPorts) {
        Collection<PortInstance> portInstances = new ArrayList<>(instance.getPortInstances());
        if (addChildPorts) {
            instance.getAllChildren()
                    .forEach(childInstance -> {
                        if (Objects.nonNull(childInstance.getInstallation()))
                            portInstances.addAll(
                                    getPortInstances(childInstance.getInstallation(), addChildPorts));
                    });
        }
        return portInstances;
    }

    /**
     * Queries only Wire and Cable ppv types; ids of type Cable resolve to patch cables and ids of
     * type Wire to cables, and patch cables come first in the result with no deduplication between
     * the two lists.
     */
    public Collection<Instance> getConnectedCablesAndPatchCables(
            Collection<PortInstance> portInstances) throws SQLException {
        IfcaDatabase db = getDatabase();
        Collection<Instance> cables = new ArrayList<>(2);
        Collection<PortInstance> connectedPorts = getConnectedPorts(portInstances);
        Map<PpvType, List<Long>> ppvTypeAndIds = getPpvTypeAndIdsFromPortInstances(connectedPorts,
                PpvType.Wire, PpvType.Cable);

        // A type with no matching rows is absent from the grouped map, so get returns null here
        // and the null checks below skip that lookup.
        Collection<Long> patchPpvIds = ppvTypeAndIds.get(PpvType.Cable);
        Collection<Long> cablePpvIds = ppvTypeAndIds.get(PpvType.Wire);
        if (Objects.nonNull(patchPpvIds))
            cables.addAll(PpvPatchCableMethods
                    .getInstance(db).getPatchCablesFromPpvIds(patchPpvIds));
        if (Objects.nonNull(cablePpvIds))
            cables.addAll(PpvWireMethods
                    .getInstance(db).getCablesFromPpvIds(cablePpvIds));
        return cables;
    }

    /**
     * Adds the transit ports of the given ports, keeps only those whose occupancy passes OCCUPIED,
     * and removes duplicates by equals while keeping first-seen order.
     */
    public Collection<PortInstance> getConnectedPorts(
            Collection<PortInstance> portInstances) throws SQLException {
        Collection<PortInstance> transitPorts = getTransitPorts(portInstances);
        return Stream.concat(portInstances.stream(), transitPorts.stream())
                .filter(OCCUPIED_POI)
                .distinct()
                .collect(Collectors.toList());
    }

    private Collection<PortInstance> getTransitPorts(
            Collection<PortInstance> portInstances) throws SQLException {
        IfcaDatabase db = getDatabase();
        TransitPortMethods transitPortMethods = TransitPortMethods.getInstance(db);
        return transitPortMethods.getTransitPortsFromPortInstances(portInstances);
    }

    public Map<PpvType, List<Long>> getPpvTypeAndIdsFromPortInstances(
            Collection <PortInstance> portInstances,
            PpvType... ppvTypes) throws SQLException {
        return getPpvTypeAndIdsFromPortInstanceIDs(
                portInstances.stream()
                .map(PortInstance::getId)
                .collect(Collectors.toList()), ppvTypes);
    }

    /**
     * Runs one query per id batch from IdIterator and groups the rows by ppv type. A ppv matches
     * when either end, POI_ID_1 or POI_ID_2, is among the batch ids, so if ports 5 and 7 are both
     * ends of ppv 30 and fall in one batch, 30 appears twice in its list. Types with no rows are
     * missing from the result map.
     */
    public Map<PpvType, List<Long>> getPpvTypeAndIdsFromPortInstanceIDs(
            Collection<Long> portInstanceIDs,
            PpvType... ppvTypes) throws SQLException {
        Collection<Map.Entry<PpvType, Long>> ppvTypeAndIds = new ArrayList<>(2);
        IfcaDatabase db = getDatabase();
        IdIterator<Long> idIterator = new IdIterator<>(portInstanceIDs.stream());
        String sqlFormat = "select PPV_TYP, PPV_ID from INFOCABLE.PPV~, INFOCABLE.POI~ " +
                "where POI_ID in (%s) and POI_ID in (POI_ID_1, POI_ID_2) and " + getSQLPpvTypeRestriction(ppvTypes);

        while (idIterator.hasNext()) {
            // The batch ids fill the in (%s) placeholder and the text is passed through
            // db.prepareSql before execution, since the table names carry the "~" marker.
            String sql = String.format(sqlFormat, idIterator.nextIds());
            sql = db.prepareSql(sql);

            try (Statement s = db.createStatement();
                 ResultSet rs = s.executeQuery(sql)) {

                while (rs.next()) {
                    ppvTypeAndIds.add(createPpvTypeAndIdEntry(rs.getString(1),
                            rs.getLong(2)));
                }
            }
        }

        return ppvTypeAndIds.stream()
            .collect(Collectors.groupingBy(Map.Entry::getKey,
                    Collectors.mapping(Map.Entry::getValue, Collectors.toList())));
    }

    /**
     * Quotes each symbol and strips the brackets from List.toString, so symbols a and b give "
     * PPV_TYP in ('a', 'b')".
     */
    private String getSQLPpvTypeRestriction(PpvType... ppvTypes) {
        return " PPV_TYP in (" +
                PPV_TYPE_SYMBOLS.apply(ppvTypes)
                        .stream().map(symbol -> "'" + symbol + "'")
                        .collect(Collectors.toList()).toString()
                        .replaceAll("\\[|\\]", "") + ")"
                ;
    }

    private Map.Entry<PpvType, Long> createPpvTypeAndIdEntry(String ppvTypeSymbol, long ppvId) {
        // Only the first character of the PPV_TYP column is used to find the type.
        PpvType ppvType = PpvType.getPpvType(ppvTypeSymbol.charAt(0));
        return new AbstractMap.SimpleEntry<>(ppvType, ppvId);
    }

    public Collection<Ppv> getPpvsFromCables(NetObject... cables)
            throws SQLException {
        return selectPpvFromCables("KABEL", cables);
    }

    public Collection<Ppv> getPpvsFromPatchCables(NetObject... patchCables)
            throws SQLException {
        return selectPpvFromCables("KKABEL", patchCables);
    }

    /**
     * Keeps only instances of the requested structure, maps their ppv ids to cable ids, loads
     * those ppvs and links each to the passed instance with the mapped id. The map is keyed by ppv
     * id, so when one ppv links several cables the last row read wins. With no mapping at all, an
     * empty list is returned instead of null.
     */
    private Collection<Ppv> selectPpvFromCables(String cableStructureType, NetObject... cables)
            throws SQLException {
        Collection<Ppv> ppvs = null;
        Map<Long, Long> mapPpvCableIds;
        if (Objects.equals(cableStructureType, "KKABEL")) {
            mapPpvCableIds = mapPpvPatchCableIds(getInstanceStream(cableStructureType, cables));
        } else if (Objects.equals(cableStructureType, "KABEL")) {
            mapPpvCableIds = mapPpvCableIds(getInstanceStream(cableStructureType, cables));
        } else {
            throw new IllegalArgumentException(cableStructureType);
        }

        if (mapPpvCableIds.size() > 0) {
            IfcaDatabase db = getDatabase();
            // The search for the cable runs over all passed objects, but only Instance objects can
            // be attached to a ppv.
            Collection<NetObject> netObjects = Arrays.asList(cables);
            ppvs = PpvMethods.getInstance(db)
                    .getPpvFromPpvIds(mapPpvCableIds.keySet());
            ppvs.forEach(ppv -> {
                long ktiId = mapPpvCableIds.get(ppv.getId());
                netObjects.stream()
                        .filter(n -> n.getId() == ktiId)
                        .filter(Instance.class::isInstance)
                        .map(Instance.class::cast)
                        .findFirst()
                        .ifPresent(ppv::setCableInstance);
            });
        }

        return Optional.ofNullable(ppvs).orElse(new ArrayList<>(2));
    }

    /**
     * Drops objects that are not Instance and those whose catalog structure is not of the given
     * type.
     */
    private Stream<NetObject> getInstanceStream(String structureType, NetObject... netObjects) {
        return Arrays.stream(netObjects)
                .filter(i -> i instanceof Instance)
                .map(Instance.class::cast)
                .filter(instance -> {
                    CatalogObject catalogObject = instance.getCatalogObject();
                    Structure structure = catalogObject.getStructure();
                    return structure.isType(structureType);
                }).map(Instance.class::cast);
    }

    /**
     * Reads the direct link between ppv and patch cable from PPV_KTI, one batched query per id
     * group, with ppv id as key and cable id as value.
     */
    private Map<Long, Long> mapPpvPatchCableIds(Stream<NetObject> patchCables) throws SQLException {
        Map<Long, Long> ppvPatchCableIds = new HashMap<>();
        IfcaDatabase db = getDatabase();
        IdIterator<Long> idIterator = new IdIterator<>(patchCables.map(NetObject::getId));
        String format =
                "select PPV_ID, KTI_ID from INFOCABLE.PPV_KTI~ where KTI_ID in (%s)";

        while (idIterator.hasNext()) {
            String sql = String.format(format, idIterator.nextIds());
            try (Statement s = db.createStatement();
                 ResultSet rs = s.executeQuery(db.prepareSql(sql))) {
                while (rs.next())
                    ppvPatchCableIds.put(rs.getLong(1), rs.getLong(2));
            }
        }
        return ppvPatchCableIds;
    }

    /**
     * Reaches the ppvs of a cable through its AEI rows, then LTI_AEI, then PPV_LTI; distinct
     * collapses repeated pairs from several AEI rows, and a ppv reached from two cables keeps the
     * later cable id.
     */
    private Map<Long, Long> mapPpvCableIds(Stream<NetObject> cables) throws SQLException {
        Map<Long, Long> ppvCableIds = new HashMap<>();
        IfcaDatabase db = getDatabase();
        IdIterator<Long> idIterator = new IdIterator<>(cables.map(NetObject::getId));
        String format =
                "select distinct PPV_ID, KTI_ID from PPV_LTI~ pl, LTI_AEI~ la, " +
                        "AEI~ a where a.KTI_ID in(%s) and a.AEI_ID=la.AEI_ID " +
                        "and la.LTI_ID=pl.LTI_ID";

        while (idIterator.hasNext()) {
            String sql = String.format(format, idIterator.nextIds());
            try (Statement s = db.createStatement();
                 ResultSet rs = s.executeQuery(db.prepareSql(sql))) {
                while (rs.next())
                    ppvCableIds.put(rs.getLong(1), rs.getLong(2));
            }
        }
        return ppvCableIds;
    }

    /**
     * Returns the instances under the pathway root in HTR_KTI that either have a PPV_KTI row or
     * reach a PPV_LTI row through AEI and LTI_AEI, each loaded by id through InstanceMethods.
     */
    public List<Instance> getConnectedCables(PathWay pathWayRoot) throws SQLException {
        List<Instance> cableInstances = new ArrayList<>(2);
        IfcaDatabase db = getDatabase();
        String sql =
        "select KTI_ID from INFOCABLE.HTR_KTI~ hk, INFOCABLE.HTR~ h where ?=KTI_ID_ROOT and " +
                "h.KTI_ID_HTR=hk.KTI_ID_HTR and exists " +
                " (select KTI_ID from INFOCABLE.PPV_KTI~ pk " +
                "  where hk.KTI_ID=pk.KTI_ID " +
                "  union all " +
                "  select pl.LTI_ID " +
                "   from INFOCABLE.PPV_LTI~ pl," +
                "INFOCABLE.LTI_AEI~ la, INFOCABLE.AEI~ a " +
                "  where hk.KTI_ID=a.KTI_ID and a.AEI_ID=la.AEI_ID " +
                "  and la.LTI_ID=pl.LTI_ID and rownum < 2)";
        PreparedStatement ps = db.getPreparedStatement(
                ConnectedCableMethods.class +
                "#getConnectedCables", db.prepareSql(sql));

        // The prepared statement is cached and shared under its key, so setting the parameter and
        // executing must happen under one lock to keep other threads from changing the parameter
        // in between.
        synchronized (ps) {
            ps.setLong(1, pathWayRoot.getId());

            try (ResultSet rs = ps.executeQuery()) {
                InstanceMethods instanceMethods = InstanceMethods.getInstance(db);
                while (rs.next()) {
                    cableInstances.add(instanceMethods.getInstanceById(rs.getLong(1)));
                }
            }
        }

        return cableInstances;
    }
}
