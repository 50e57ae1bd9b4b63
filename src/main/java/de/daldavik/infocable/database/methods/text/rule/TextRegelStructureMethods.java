/*
 * Reads and rewrites a text rule's structure assignments in TEXT_REGEL_KT, each one a structure
 * paired with the KT_ID values stored for it. getStructures groups the rows by the Structure that
 * StructureMethods looks up. setStructures compares that grouping with a new one; only when they
 * differ does it delete every row of the rule and insert the new map row by row. getInstance
 * caches one instance per Database, and each SQL statement is a prepared statement shared under a
 * fixed key and locked while its parameters are set and run.
 */
package de.daldavik.infocable.database.methods.text.rule;

import de.daldavik.core.database.Database;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.database.IfcaDatabaseMethods;
import de.daldavik.infocable.database.methods.catalog.StructureMethods;
import de.daldavik.infocable.model.catalog.Structure;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Objects;
import java.util.function.Predicate;
import java.util.stream.Stream;

public class TextRegelStructureMethods extends IfcaDatabaseMethods {

    // true for structure types that are not in the excluded list
    private static final Predicate<String> EXCEPTED_STRUCTURES = s -> Stream.of("SONDERSYMB", "ZKS", "BAUELEMENT", "TUEFEN", "TRASSEN", "KABEL", "KKABEL").noneMatch(stType -> Objects.equals(stType, s));

    private TextRegelStructureMethods(Database database) {
        super(database);
    }

    /**
     * Returns the instance already registered on the database, or creates and registers one, so
     * later calls with the same database share it.
     */
    public static TextRegelStructureMethods getInstance(Database db) {
        TextRegelStructureMethods textRegelStructureMethods = db.getDatabaseMethods(TextRegelStructureMethods.class);
        if (Objects.isNull(textRegelStructureMethods)) {
            textRegelStructureMethods = new TextRegelStructureMethods(db);
            db.addDatabaseMethods(textRegelStructureMethods);
        }
        return textRegelStructureMethods;
    }

    /**
     * Builds a map from each structure to its distinct KT_ID values for rule regId; an unknown
     * regId yields an empty map. For example, rows (ST_ID 5, KT_ID 10), (5, 11) and (5, 10) whose
     * structure's parent name matches KT_TYP give one entry with [10, 11].
     */
    public HashMap<Structure, Collection<Long>> getStructures(final long regId) throws SQLException {
        final HashMap<Structure, Collection<Long>> objectGroups = new HashMap<>();
        final StructureMethods structureMethods = StructureMethods.getInstance(getDatabase());
        String sql = "select ST_ID, KT_ID, KT_TYP from STRUKTUR s, TEXT_REGEL_KT where REG_ID=? and KT_SUBTYP=CHILD";
        IfcaDatabase db = getDatabase();
        PreparedStatement ps = db.getPreparedStatement(TextRegelStructureMethods.class + ".getStructures", db.prepareSql(sql));
        // The statement object is shared by every caller using the same key, so setting parameters
        // and executing are guarded by its monitor to keep concurrent calls from overwriting each
        // other's parameter.
        synchronized (ps) {
            ps.setObject(1, regId);
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    long ktId = rs.getLong("KT_ID");
                    Structure structure = structureMethods.getStructure(rs.getLong(1));
                    // KT_TYP holds the parent structure's name; rows stored for a same-named
                    // structure under another parent are skipped.
                    if (structure != null && (structure.getParent() == null || !Objects.equals(structure.getParent().getName(), rs.getString("KT_TYP")))) {
                        continue;
                    }
                    // A row whose structure StructureMethods did not find passes the check above
                    // and is grouped under a null key.
                    if (!objectGroups.keySet().contains(structure)) {
                        objectGroups.put(structure, new ArrayList<>(2));
                    }
                    Collection<Long> ktIds = objectGroups.get(structure);
                    if (ktIds != null && !ktIds.contains(ktId)) {
                        ktIds.add(ktId);
                    }
                }
            }
        }
        return objectGroups;
    }

    /**
     * Replaces the stored assignments wholesale rather than diffing them: if the new map equals
     * what is in the database nothing is written, otherwise all rows for regId are deleted and
     * every pair of the new map is inserted. Equality follows HashMap.equals, so each key's
     * collection must compare equal to the ArrayList read back, which for lists also depends on
     * element order.
     */
    protected void setStructures(long regId, HashMap<Structure, Collection<Long>> newObjectGroups) throws SQLException {
        final HashMap<Structure, Collection<Long>> originalObjectGroups = getStructures(regId);
        if (!Objects.equals(newObjectGroups, originalObjectGroups)) {
            removeAllStructures(regId);
            addNewStructures(regId, newObjectGroups);
        }
    }

    /**
     * Adds structures with their ids to the text-rule.
     *
     * @param regId            id of text-rule
     * @param objectGroupsToAdd structures with parent-classes with ids
     * @throws SQLException SQLException
     */
    protected void addNewStructures(long regId, HashMap<Structure, Collection<Long>> objectGroupsToAdd) throws SQLException {
        for (Structure structure : objectGroupsToAdd.keySet()) {
            // Iterates over an array copy of the id collection; each id becomes one inserted row.
            for (Long ktId : objectGroupsToAdd.get(structure).toArray(new Long[objectGroupsToAdd.get(structure).size()])) {
                // Writes the parent name to KT_TYP and the structure name to KT_SUBTYP, the same
                // columns getStructures compares on read; every structure passed in must have a
                // parent because getParent().getName() is called.
                addStructure(regId, structure.getParent().getName(), structure.getName(), ktId);
            }
        }
    }

    /**
     * Inserts a single row linking rule regId to one structure id; duplicates are not checked
     * here.
     */
    private void addStructure(long regId, String ktTyp, String ktSubtyp, long ktId) throws SQLException {
        final String sql = "insert into INFOCABLE.TEXT_REGEL_KT(REG_ID, KT_TYP, KT_SUBTYP, KT_ID) values (?, ?, ?, ?)";
        IfcaDatabase ifcadb = getDatabase();
        PreparedStatement ps = ifcadb.getPreparedStatement(TextRegelStructureMethods.class + ".addStructure", sql);
        synchronized (ps) {
            ps.setLong(1, regId);
            ps.setString(2, ktTyp);
            ps.setString(3, ktSubtyp);
            ps.setLong(4, ktId);
            ps.execute();
        }
    }

    //remove all structures for given REG_ID
    public void removeAllStructures(long regId) throws SQLException {
        final String sql = "delete from INFOCABLE.TEXT_REGEL_KT where REG_ID = ?";
        IfcaDatabase db = getDatabase();
        PreparedStatement ps = db.getPreparedStatement(TextRegelStructureMethods.class + ".removeAllRuleStructures", db.prepareSql(sql));
        synchronized (ps) {
            ps.setObject(1, regId);
            ps.execute();
        }
    }
}
