/*
 * Creates and deletes the database rows for a cable's core instances and wires, and keeps the
 * cached model objects in step with those rows. createCoreInstances picks the catalog cores not
 * yet on a wire, names them through the naming algorithm and stores each one through
 * createCoreInstance. createWires names a number of wires and passes the names to
 * createWiresByName, which stores each wire and links it to the next cores taken from the caller's
 * list. Linking and unlinking cores changes their occupancy flag through
 * updateCoreInstanceCoreOccupy. Each statement is cached by name on the database and is locked for
 * as long as its parameters are set and it runs.
 */
package de.daldavik.infocable.database.methods.instance.cable;

import de.daldavik.core.database.Database;
import de.daldavik.core.database.IdIterator;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.database.IfcaDatabaseMethods;
import de.daldavik.infocable.model.catalog.CatalogObject;
import de.daldavik.infocable.model.catalog.Core;
import de.daldavik.infocable.model.catalog.Material;
import de.daldavik.infocable.model.catalog.WireType;
import de.daldavik.infocable.model.factory.InstanceFactory;
import de.daldavik.infocable.model.instance.CoreInstance;
import de.daldavik.infocable.model.instance.Instance;
import de.daldavik.infocable.model.instance.Wire;
import de.daldavik.infocable.model.naming.AlgoCounter;
import de.daldavik.infocable.model.naming.Algorithm;
import de.daldavik.infocable.model.naming.node.NamingTreeTableNode;
import de.daldavik.infocable.model.naming.node.NamingTreeTableNodeFactory;
import de.daldavik.infocable.model.records.CoreOccupy;
import de.daldavik.infocable.modules.algorithm.AlgorithmHandler;

import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Predicate;
import java.util.stream.Collectors;

public class CableSetUpMethods extends IfcaDatabaseMethods {

    private CableSetUpMethods(Database database) {
        super(database);
    }

    /**
     * Returns the instance already registered on the database, creating and registering one on the
     * first call so later calls share it.
     */
    public static CableSetUpMethods getInstance(Database database) {
        CableSetUpMethods cableSetUpMethods = database.getDatabaseMethods(CableSetUpMethods.class);
        if(Objects.isNull(cableSetUpMethods)) {
            cableSetUpMethods = new CableSetUpMethods(database);
            database.addDatabaseMethods(cableSetUpMethods);
        }
        return cableSetUpMethods;
    }

    public CoreInstance createCoreInstance(Instance cableInstance,
                                           String aeiName,
                                           CoreOccupy coreOccupy,
                                           Core core) throws SQLException {
        IfcaDatabase db = getDatabase();
        // The block takes a new sequence value for the row and returns it through the fifth
        // parameter, so the Java side learns the generated id in the same round trip.
        String sql = "begin "
                + " insert into INFOCABLE.AEI~ (AEI_ID, AEI_NAME, AEI_BELEGT, KTI_ID, AE_ID) "
                + " select S_AEI.NEXTVAL, ?, ?, ?, ? from dual; "
                + " ? := S_AEI.CURRVAL;"
                + "end;";
        sql = db.prepareSql(sql);
        CallableStatement cs = db.prepareCall(this.getClass().getSimpleName()+".createCoreInstance", sql);
        InstanceFactory factory = InstanceFactory.getFactory(db, InstanceFactory.class);
        CoreInstance coreInstance;
        // The statement is cached and shared under its name, so the lock keeps another thread from
        // changing parameters between execute and reading the out parameter.
        synchronized(cs) {
            cs.setString(1, aeiName);
            cs.setString(2, String.valueOf(coreOccupy.getSymbol()));
            cs.setLong(3, cableInstance.getId());
            cs.setLong(4, core.getId());
            cs.registerOutParameter(5, Types.INTEGER);
            cs.execute();
            // The id read from the out parameter becomes the id of the cached model object, which
            // is then tagged with the active state if there is one and attached to the cable.
            coreInstance = factory.createCoreInstance(cs.getLong(5), aeiName, core, coreOccupy, cableInstance);
            Optional.ofNullable(db.getActiveState()).ifPresent(coreInstance::addStatus);
            cableInstance.addCoreInstance(coreInstance);
        }
        return coreInstance;
    }

    public Wire createWire(String wireName, WireType wireType) throws SQLException {
        WireInstanceMethods wireInstanceMethods = WireInstanceMethods.getInstance(getDatabase());
        return wireInstanceMethods.createWire(wireName, wireType);
    }

    public void insertWireCoreInstances(Wire wire, Collection<CoreInstance> coreInstances) throws SQLException {
        IfcaDatabase db = getDatabase();
        // The row is inserted only when the wire/core pair is not already linked, so repeating a
        // call adds no duplicate; parameters 3 and 4 repeat 1 and 2 for that check.
        String sql = "insert into INFOCABLE.LTI_AEI~ (LTI_ID, AEI_ID) select ?, ? from dual "
                + "where not exists (select LTI_ID from INFOCABLE.LTI_AEI~ "
                + "where LTI_ID=? and AEI_ID=?)";
        sql = db.prepareSql(sql);
        PreparedStatement ps = db.getPreparedStatement(this.getClass().getSimpleName()+".insertWireCoreInstances",
                                                   sql);
        synchronized(ps) {
            for(CoreInstance coreInstance : coreInstances) {
                ps.setLong(1, wire.getId());
                ps.setLong(2, coreInstance.getId());
                ps.setLong(3, wire.getId());
                ps.setLong(4, coreInstance.getId());
                ps.execute();
                updateCoreInstanceCoreOccupy(coreInstance, CoreOccupy.WIRED);
            }
            // Cores are added to the in-memory wire only after every row has run, so an
            // SQLException midway leaves the wire object unchanged even though earlier rows have
            // already been executed.
            coreInstances.forEach(wire::addCoreInstance);
        }
    }

    public void deleteWireCoreInstances(Wire wire, Collection<CoreInstance> coreInstances) throws SQLException {
        IfcaDatabase db = getDatabase();
        String sql = "delete INFOCABLE.LTI_AEI~ where LTI_ID=? and AEI_ID=?";
        sql = db.prepareSql(sql);
        PreparedStatement ps = db.getPreparedStatement(this.getClass().getSimpleName()+".deleteWireCoreInstances",
                                                   sql);
        synchronized(ps) {
            for(CoreInstance coreInstance : coreInstances) {
                ps.setLong(1, wire.getId());
                ps.setLong(2, coreInstance.getId());
                ps.execute();
                // Unlinking frees the core; the update is skipped for a core already marked FREE.
                updateCoreInstanceCoreOccupy(coreInstance, CoreOccupy.FREE);
            }
            coreInstances.forEach(wire::removeCoreInstance);
        }
    }

    public void deleteWires(Instance cableInstance) throws SQLException {
        IfcaDatabase db = getDatabase();
        // The block gathers every wire linked to any core of the cable, locking those rows as
        // forUpdateNowait() specifies, then deletes the link rows before the wire rows so no link
        // row is left for a deleted wire. Core occupancy is not reset here; the Java loop below
        // does that.
        String sql = "declare "
                + " ids P_TYPE.typNumList;"
                + "begin "
                + " select LTI_ID "
                + "   BULK COLLECT into ids "
                + " from INFOCABLE.LTI~ l "
                + " where LTI_ID "
                + " in "
                + "   (select LTI_ID from INFOCABLE.LTI_AEI~ la, INFOCABLE.AEI~ a "
                + "    where ?=a.KTI_ID and a.AEI_ID=la.AEI_ID)"+forUpdateNowait()+"; "
                + " if ids.COUNT > 0 then "
                + "   forall i in ids.first..ids.last "
                + "     delete INFOCABLE.LTI_AEI~ where ids(i)=LTI_ID; "
                + " end if; "
                + " if ids.COUNT > 0 then "
                + "   forall i in ids.first..ids.last "
                + "     delete INFOCABLE.LTI~ where ids(i)=LTI_ID; "
                + " end if;"
                + "end;";
        sql = db.prepareSql(sql);
        PreparedStatement ps = db.getPreparedStatement(this.getClass().getSimpleName()+".deleteWires", sql);
        synchronized(ps) {
            // Its return value is not used; the call runs before the delete, while the link rows
            // still exist, and the loop below reads the wires from cableInstance.
            WireInstanceMethods.getInstance(db).getWires(cableInstance);
            ps.setObject(1, cableInstance.getId());
            ps.execute();
            InstanceFactory factory = InstanceFactory.getFactory(getDatabase(), InstanceFactory.class);
            for(Wire wire : cableInstance.getWires()) {
                for(CoreInstance coreInstance : wire.getCoreInstances()) {
                    updateCoreInstanceCoreOccupy(coreInstance, CoreOccupy.FREE);
                }
                factory.removeWire(wire.getId());
            }
        }
    }

    /**
     * Wire ids are sent in batches: each batch from IdIterator is pasted into the %s of the
     * collection constructor. The block resets AEI_BELEGT for the linked cores before deleting the
     * link rows, because those rows are what lead to the cores.
     */
    public void deleteWires(Collection<Wire> wires) throws SQLException {
        IfcaDatabase db = getDatabase();
        IdIterator<Long> wireIds = new IdIterator<>(wires.stream().map(Wire::getId));
        String format = "declare "
                + " ids P_TYPE.typNumList := P_TYPE.typNumList(%s); "
                + "begin "
                + " if ids.COUNT > 0 then "
                + "   forall i in ids.first..ids.last "
                + "     update INFOCABLE.AEI~ set AEI_BELEGT='n' "
                + "      where AEI_ID in(select AEI_ID from INFOCABLE.LTI_AEI~ where ids(i)=LTI_ID); "
                + "   forall i in ids.first..ids.last "
                + "     delete INFOCABLE.LTI_AEI~ where ids(i)=LTI_ID; "
                + " end if; "
                + " if ids.COUNT > 0 then "
                + "   forall i in ids.first..ids.last "
                + "     delete INFOCABLE.LTI~ where ids(i)=LTI_ID; "
                + " end if;"
                + "end;";
        while(wireIds.hasNext()) {
            String sql = String.format(format, wireIds.nextIds());
            try(Statement st = db.createStatement()) {
                st.execute(db.prepareSql(sql));

                InstanceFactory factory = InstanceFactory.getFactory(getDatabase(), InstanceFactory.class);
                // This loop covers the whole collection after each batch, not just the batch; the
                // SQL has not changed the in-memory flags, so the first pass writes FREE once more
                // per core, and later passes find the cores already FREE and write nothing.
                for(Wire wire : wires) {
                    for(CoreInstance coreInstance : wire.getCoreInstances()) {
                        updateCoreInstanceCoreOccupy(coreInstance, CoreOccupy.FREE);
                    }
                    factory.removeWire(wire.getId());
                }
            }
        }
    }

    public void updateCoreInstanceCoreOccupy(CoreInstance coreInstance, CoreOccupy occupy) throws SQLException {
        // Nothing is written, and no status is added, when the core already has this occupancy.
        if(!Objects.equals(coreInstance.getOccupied(), occupy)) {
            IfcaDatabase db = getDatabase();
            String sql = "update INFOCABLE.AEI~ set AEI_BELEGT=? where AEI_ID=?";
            sql = db.prepareSql(sql);
            PreparedStatement ps = db.getPreparedStatement(this.getClass().getSimpleName()+".updateCoreInstanceCoreOccupy",
                                                       sql);
            synchronized(ps) {
                ps.setString(1, String.valueOf(occupy.getSymbol()));
                ps.setLong(2, coreInstance.getId());
                ps.execute();
                coreInstance.setOccupied(occupy);
                Optional.ofNullable(db.getActiveState()).ifPresent(coreInstance::addStatus);
            }
        }
    }

    /**
     * Only catalog cores not used by any existing wire of the cable are taken, in the order given
     * by getCoreComparator. Placeholder core instances with id 0 exist only to build naming nodes
     * under the cable's node. If no algorithm with a positive id is given, or naming fails,
     * nothing is stored and an empty list is returned.
     */
    public List<CoreInstance> createCoreInstances(Instance cableInstance,
                                                  Algorithm algCore,
                                                  AlgoCounter algoCounter) throws SQLException {
        CatalogObject catalogObject = cableInstance.getCatalogObject();
        List<CoreInstance> coreInstances = new ArrayList<>(2);
        List<NamingTreeTableNode> coreInstanceTreeTableNodes = new ArrayList<>(2);
        Comparator<Core> coreComparator = getCoreComparator(cableInstance);
        final NamingTreeTableNode cableInstanceTreeTableNode
                = NamingTreeTableNodeFactory.getInstance().getNamingTreeTableNode(cableInstance);
        catalogObject.getCores(isOccupiedCore(cableInstance).negate()).stream().sorted(coreComparator)
                .forEachOrdered(c -> {
                    CoreInstance coreInstance =
                            new CoreInstance(0L, c.getName(), c, CoreOccupy.FREE, cableInstance);
                    NamingTreeTableNode coreInstanceTreeTableNode
                            = NamingTreeTableNodeFactory.getInstance().getNamingTreeTableNode(coreInstance);
                    coreInstanceTreeTableNode.setParent(cableInstanceTreeTableNode);
                    coreInstanceTreeTableNodes.add(coreInstanceTreeTableNode);
                });
        if(Objects.nonNull(algCore) && algCore.getAlgId()>0) {
            boolean ok = AlgorithmHandler.getInstance(getDatabase())
                    .nameByAlgorithm(coreInstanceTreeTableNodes, algCore, AlgoCounter.RESET);
            if(ok) {
                for(int i=0; i<coreInstanceTreeTableNodes.size(); i++) {
                    NamingTreeTableNode namingNode = coreInstanceTreeTableNodes.get(i);
                    // The placeholder is read back only for its catalog core; the stored core
                    // instance is a new object carrying the database id and the name previewed by
                    // the algorithm, and it starts FREE.
                    CoreInstance coreInstance = (CoreInstance) namingNode.getNetObject();
                    coreInstance = createCoreInstance(cableInstance,
                            namingNode.getPreview(),
                            CoreOccupy.FREE,
                            coreInstance.getCore());
                    coreInstances.add(coreInstance);
                }

            }
        }
        return coreInstances;
    }

    /**
     * With no catalog core on a wire yet, cores are sorted by name, otherwise by id; for cores A
     * with id 7 and B with id 2, the first gives A, B and the second B, A.
     */
    private Comparator<Core> getCoreComparator(Instance cable) {
        CatalogObject catalogObject = cable.getCatalogObject();
        Comparator<Core> coreComparator;
        if(catalogObject.getCores(isOccupiedCore(cable)).isEmpty()) {
            coreComparator = (c1, c2) -> c1.getName().compareTo(c2.getName());
        } else {
            coreComparator = (c1, c2) -> Long.compare(c1.getId(), c2.getId());
        }
        return coreComparator;
    }

    /**
     * Builds wireCount placeholder wires with id 0 and an empty name under the cable's node so the
     * algorithm can name them with the caller's counter. Nothing is stored unless the algorithm
     * has a positive id and naming succeeds.
     */
    public void createWires(Instance cableInstance,
                            List<CoreInstance> coreInstances,
                            Algorithm algWire,
                            WireType wireType,
                            AlgoCounter algoCounter,
                            int wireCount) throws SQLException {
        List<NamingTreeTableNode> namingTreeTableNodes = new ArrayList<>(2);
        NamingTreeTableNode cableInstanceTreeTableNode
                = NamingTreeTableNodeFactory.getInstance().getNamingTreeTableNode(cableInstance);
        for(int i=0; i<wireCount; i++) {
            Wire wire = new Wire(0L, "", wireType);
            NamingTreeTableNode wireNamingTreeTableNode
                    = NamingTreeTableNodeFactory.getInstance().getNamingTreeTableNode(wire);
            wireNamingTreeTableNode.setParent(cableInstanceTreeTableNode);
            namingTreeTableNodes.add(wireNamingTreeTableNode);
        }
        if(Objects.nonNull(algWire) && algWire.getAlgId()>0) {
            boolean ok = AlgorithmHandler.getInstance(getDatabase())
                    .nameByAlgorithm(namingTreeTableNodes, algWire, algoCounter);
            if(ok) {
                List<String> nameList = namingTreeTableNodes.stream()
                        .map(n -> n.getPreview()).collect(Collectors.toList());
                createWiresByName(cableInstance,
                                  coreInstances,
                                  nameList,
                                  wireType);
            }
        }
    }

    /**
     * The number of cores per wire comes from the first material of the wire type, or 0 if it has
     * none. Every name gets a stored wire, but a wire is added to the cable only when it receives
     * that many cores: with five free cores, two per wire and three names, wires one and two take
     * cores 1–2 and 3–4, while wire three finds one core left, stays unlinked and is not added to
     * the cable.
     */
    public void createWiresByName(Instance cable,
                                  List<CoreInstance> coreInstances,
                                  List<String> wireNames,
                                  WireType wireType) throws SQLException {
        WireInstanceMethods wireInstanceMethods = WireInstanceMethods.getInstance(getDatabase());
        int coreCount = wireType.getMaterials().stream()
                .mapToInt(Material::getCoreCount).findFirst().orElse(0);
        for(String wireName : wireNames) {
            Wire wire = wireInstanceMethods.createWire(wireName, wireType);
            if(createWireCoreInstances(wire, coreCount, coreInstances))
                cable.addWire(wire);
        }
    }

    /**
     * Takes the first coreCount entries of the caller's list and removes them from it, so
     * successive wires consume the list in order. With coreCount 0 no rows are inserted and true
     * is returned, so the wire is added with no cores.
     */
    private boolean createWireCoreInstances(Wire wire, int coreCount, List<CoreInstance> coreInstances)
            throws SQLException {
        if(coreInstances.size() >= coreCount) {
            List<CoreInstance> wireCoreInstances = new ArrayList<>(2);
            for(int i=0; i<coreCount; i++) {
                wireCoreInstances.add(coreInstances.get(i));
            }
            wireCoreInstances.forEach(coreInstance -> coreInstances.remove(coreInstance));
            if(wireCoreInstances.size()==coreCount) {
                insertWireCoreInstances(wire, wireCoreInstances);
            }
            return wireCoreInstances.size()==coreCount;
        }
        return false;
    }

    /**
     * A catalog core counts as occupied when any wire of the cable holds a core instance whose
     * core equals it.
     */
    private Predicate<Core> isOccupiedCore(Instance cable) {
        return core -> {
            return cable.getWires().stream().anyMatch(wire ->
                    !wire.getCoreInstances(i -> Objects.equals(i.getCore(), core)).isEmpty());
        };
    }
}
