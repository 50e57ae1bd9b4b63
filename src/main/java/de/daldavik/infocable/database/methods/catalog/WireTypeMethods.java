/*
 * Loads wire types from LEITUNGSTYP together with their materials and protocols and attaches them
 * to catalog objects, reusing objects the CatalogFactory already holds. Single lookups bind an id
 * to a named prepared statement. Batch lookups hand ids to IdIterator and format each batch into
 * an in-list for a plain Statement. Wire types built by this class pass through createWireType,
 * which creates them through the factory and then fills in materials and protocols; each of those
 * steps is skipped when the wire type reports it as done.
 */
package de.daldavik.infocable.database.methods.catalog;

import de.daldavik.core.database.Database;
import de.daldavik.core.database.IdIterator;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.database.IfcaDatabaseMethods;
import de.daldavik.infocable.model.catalog.CatalogObject;
import de.daldavik.infocable.model.catalog.Material;
import de.daldavik.infocable.model.catalog.Protocol;
import de.daldavik.infocable.model.catalog.WireType;
import de.daldavik.infocable.model.factory.CatalogFactory;
import de.daldavik.infocable.model.records.MaType;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.function.BiFunction;

public final class WireTypeMethods extends IfcaDatabaseMethods {

    private WireTypeMethods(Database database) {
        super(database);
    }

    public static WireTypeMethods getInstance(Database database) {
        WireTypeMethods wireTypeMethods = database.getDatabaseMethods(WireTypeMethods.class);
        if (Objects.isNull(wireTypeMethods)) {
            wireTypeMethods = new WireTypeMethods(database);
            database.addDatabaseMethods(wireTypeMethods);
        }
        return wireTypeMethods;
    }

    /**
     * Returns the factory's wire type when cached; otherwise reads the LEITUNGSTYP row and builds
     * it through createWireType, or returns null when the id has no row.
     */
    public WireType getWireType(long ltId) throws SQLException {
        IfcaDatabase ifcadb = this.getDatabase();
        CatalogFactory factory = CatalogFactory.getFactory(ifcadb, CatalogFactory.class);
        WireType wireType = factory.getWireType(ltId);
        if (Objects.isNull(wireType)) {
            final String sql = "select LT_ID, LT_BESCHR from INFOCABLE.LEITUNGSTYP where ?=LT_ID";
            PreparedStatement ps = ifcadb.getPreparedStatement(this.getClass().getSimpleName() + ".getWireType", sql);
            synchronized (ps) {
                ps.setLong(1, ltId);
                try (ResultSet rs = ps.executeQuery()) {
                    if (rs.next()) {
                        wireType = createWireType(factory::createWireType, rs.getLong(1), rs.getString(2));
                    }
                }
            }
        }
        return wireType;
    }

    /**
     * Does nothing for a catalog object already marked as having its wire types; otherwise reads
     * its LT_IDs from KT_LT and adds each resolved wire type.
     */
    public void addWireTypesToCatalogObject(CatalogObject cableCatalogObject) throws SQLException {
        if (!cableCatalogObject.isWireTypesAdded()) {
            Collection<Long> ltIds = selectWireTypeIdsFromCatalogObject(cableCatalogObject);
            getWireTypes(ltIds)
                    .forEach(cableCatalogObject::addWireType);
        }
    }

    private Collection<Long> selectWireTypeIdsFromCatalogObject(CatalogObject cableCatalogObject) throws SQLException {
        IfcaDatabase db = this.getDatabase();
        Collection<Long> ltIds = new ArrayList<>(2);
        final String sql = "select LT_ID from INFOCABLE.KT_LT where KT_ID=?";
        PreparedStatement ps = db.getPreparedStatement(this.getClass().getSimpleName() + ".selectWireTypeIdsFromCatalogObject", sql);
        synchronized (ps) {
            ps.setLong(1, cableCatalogObject.getId());
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    ltIds.add(rs.getLong(1));
                }
            }
        }
        return ltIds;
    }

    /**
     * The result is the value view of a map keyed by LT_ID, so duplicate ids give one wire type;
     * an id without a LEITUNGSTYP row keeps a null value and shows up as null in the result.
     */
    private Collection<WireType> getWireTypes(Collection<Long> ltIds) throws SQLException {
        IfcaDatabase db = this.getDatabase();
        CatalogFactory factory = CatalogFactory.getFactory(db, CatalogFactory.class);
        // A plain HashMap collector is used because factory misses put null values, which
        // Collectors.toMap would reject with a NullPointerException.
        Map<Long, WireType> wireTypes = ltIds.stream()
                .collect(HashMap::new,
                        (m, id) -> m.put(id, factory.getWireType(id)),
                        HashMap::putAll);
        // Only ids still mapped to null are queried. Rows carry only ids from the in-list, which
        // are already keys, so the later put replaces values without changing the key set this
        // stream reads.
        IdIterator<Long> idIterator = new IdIterator(wireTypes.keySet().stream()
                .filter(ltId -> Objects.isNull(wireTypes.get(ltId))));
        final String format = "select LT_ID, LT_BESCHR from INFOCABLE.LEITUNGSTYP where LT_ID in (%s)";
        while (idIterator.hasNext()) {
            String sql = String.format(format, idIterator.nextIds());
            try (Statement s = db.createStatement();
                    ResultSet rs = s.executeQuery(sql);) {
                while (rs.next()) {
                    WireType wireType = createWireType(factory::createWireType, rs.getLong(1), rs.getString(2));
                    wireTypes.put(rs.getLong(1), wireType);
                }
            }
        }
        return wireTypes.values();
    }
    
    /**
     * Serves many catalog objects with one joined query per batch of KT_IDs, skipping objects
     * already marked as having wire types; each row adds a newly built wire type to its catalog
     * object.
     */
    public void addWireTypesToCatalogObjects(Collection<CatalogObject> cableCatalogObjects) throws SQLException {
        IfcaDatabase db = this.getDatabase();
        final String format = "select KT_ID, lt.LT_ID, LT_BESCHR from INFOCABLE.LEITUNGSTYP lt, INFOCABLE.KT_LT kl where KT_ID in (%s) and kl.LT_ID=lt.LT_ID";
        IdIterator< Long> ktIds = new IdIterator(cableCatalogObjects.stream()
                .filter(kt -> !kt.isWireTypesAdded())
                .map(CatalogObject::getId));
        while (ktIds.hasNext()) {
            String sql = String.format(format, ktIds.nextIds());
            try (Statement s = db.createStatement();
                    ResultSet rs = s.executeQuery(sql)) {
                CatalogFactory factory = CatalogFactory.getFactory(db, CatalogFactory.class);
                while (rs.next()) {
                    long ktId = rs.getLong(1);
                    // The owning object is found by linear search on its id; with duplicate ids in
                    // the collection only the first match receives wire types. The id always comes
                    // from the collection, so get() finds a match.
                    CatalogObject cableCatalogObject = cableCatalogObjects.stream()
                            .filter(kt -> kt.getId() == ktId)
                            .findFirst()
                            .get();
                    WireType wireType = createWireType(factory::createWireType, rs.getLong(2), rs.getString(3));
                    cableCatalogObject.addWireType(wireType);
                }
            }
        }
    }

    /**
     * The creator supplies the instance, and materials and protocols are then loaded for it.
     */
    private WireType createWireType(BiFunction<Long, String, WireType> creator, long ltId, String ltBeschr) throws SQLException {
        WireType wireType = creator.apply(ltId, ltBeschr);
        addMaterials(wireType);
        addProtocols(wireType);
        return wireType;
    }

    private void addMaterials(WireType wireType) throws SQLException {
        if (!wireType.isMaterialAdded()) {
            IfcaDatabase db = this.getDatabase();
            final String sql = "select MA_TYP, LT_MA_ANZ from INFOCABLE.LT_MA where LT_ID=?";
            PreparedStatement ps = db.getPreparedStatement(this.getClass().getSimpleName() + ".addMaterials", sql);
            synchronized (ps) {
                ps.setLong(1, wireType.getId());
                try (ResultSet rs = ps.executeQuery()) {
                    while (rs.next()) {
                        // MA_TYP is converted to an MaType by name, so a value with no matching
                        // constant throws IllegalArgumentException.
                        wireType.addMaterial(new Material(MaType.valueOf(rs.getString(1)), rs.getInt(2)));
                    }
                }
            }
        }
    }

    private void addProtocols(WireType wireType) throws SQLException {
        if (!wireType.isProtocolAdded()) {
            IfcaDatabase db = this.getDatabase();
            CatalogFactory factory = CatalogFactory.getFactory(db, CatalogFactory.class);
            // Cached protocols come from the factory, and ids still mapped to null are read in
            // batches from PROTOKOLL and built by the factory, the same pattern as getWireTypes.
            Map<Long, Protocol> protocols = selectProtocolIdsFromWireType(wireType)
                    .stream()
                    .collect(HashMap::new,
                            (m, prId) -> m.put(prId, factory.getProtocol(prId)),
                            HashMap::putAll);
            IdIterator<Long> idIterator = new IdIterator(protocols.keySet().stream()
                    .filter(prId -> Objects.isNull(protocols.get(prId))));
            final String format = "select PR_ID, PR_NAME, PR_BESCHR from INFOCABLE.PROTOKOLL where PR_ID in (%s)";
            while (idIterator.hasNext()) {
                String sql = String.format(format, idIterator.nextIds());
                try (Statement s = db.createStatement();
                        ResultSet rs = s.executeQuery(sql);) {
                    while (rs.next()) {
                        protocols.put(rs.getLong(1), factory.createProtocol(rs.getLong(1), rs.getString(2), rs.getString(3)));
                    }
                }
            }
            // Ids without a PROTOKOLL row still map to null, and that null is passed to
            // addProtocol too.
            protocols.values().forEach(wireType::addProtocol);
        }
    }

    /**
     * Returns the PR_IDs linked to the wire type in LT_PR, duplicates included.
     */
    private Collection<Long> selectProtocolIdsFromWireType(WireType wireType) throws SQLException {
        Collection<Long> prIds = new ArrayList<>(2);
        IfcaDatabase db = this.getDatabase();
        final String sql = "select PR_ID from INFOCABLE.LT_PR where LT_ID=?";
        PreparedStatement ps = db.getPreparedStatement(this.getClass().getSimpleName() + ".selectProtocolIdsFromWireType", sql);
        synchronized (ps) {
            ps.setLong(1, wireType.getId());
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                	prIds.add(rs.getLong(1));
                }
            }
        }
        return prIds;
    }
}
