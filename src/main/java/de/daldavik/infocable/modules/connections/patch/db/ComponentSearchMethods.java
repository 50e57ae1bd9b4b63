/*
 * Runs case-insensitive regular-expression name searches over component instances, optionally
 * narrowed by a location object (floor, building or area) and by a structure relation (child or
 * parent side). Both search methods build the SQL from fixed fragments, get a prepared statement
 * keyed by the chosen fragment combination, bind parameters in the same order the fragments
 * appear, and turn each distinct KTI_ID into an Instance through InstanceMethods. searchInstances
 * returns one window of results plus a flag telling whether more rows follow. searchAllInstances
 * returns every match.
 */
package de.daldavik.infocable.modules.connections.patch.db;

import de.daldavik.core.database.Database;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.database.IfcaDatabaseMethods;
import de.daldavik.infocable.database.methods.instance.InstanceMethods;
import de.daldavik.infocable.model.infrastructure.Area;
import de.daldavik.infocable.model.infrastructure.Building;
import de.daldavik.infocable.model.infrastructure.Floor;
import de.daldavik.infocable.model.instance.Instance;
import de.daldavik.infocable.modules.connections.patch.model.ClassType;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collection;

public class ComponentSearchMethods extends IfcaDatabaseMethods {

    /**
     * Looks up the instance already registered with the database and registers a new one only when
     * none is found, so callers sharing a database share one object.
     */
    public static ComponentSearchMethods getInstance(IfcaDatabase database) {
        ComponentSearchMethods m = database.getDatabaseMethods(ComponentSearchMethods.class);
        if (m == null) {
            database.addDatabaseMethods(m = new ComponentSearchMethods(database));
        }
        return m;
    }

    public ComponentSearchMethods(Database database) {
        super(database);
    }

    /**
     * Appends at most rownum instances, in KTI_NAME order and starting at 1-based rank offset, to
     * data. Returns true when at least one further match exists beyond the window, so a caller can
     * page by advancing offset.
     */
    public boolean searchInstances(String regex, Object isConstraint, ClassType typeConstraint, int offset, int rownum, Collection<Instance> data) throws SQLException {
        boolean next = false;
        IfcaDatabase ifcadb = getDatabase();
        long isId = 0;
        String keyIs = "";
        String keyType = "";
        String sqlIs = "";
        String sqlType = "";
        // Only Floor, Building and Area add a location clause; any other object leaves sqlIs empty
        // and isId at 0, so no extra placeholder is bound.
        if (isConstraint != null) {
            if (isConstraint instanceof Floor) {
                isId = ((Floor) isConstraint).getId();
                keyIs = "#floor";
                sqlIs = "and exists (select null from ETAGE e, COMPFILE c, TABLE(infocable.p_kti.getCAD(KTI_ID, PLV_ID)) cad where cad.CPF_ID=c.CPF_ID(+) and cad.ETG_ID=e.ETG_ID(+) and e.ETG_ID=?) ";
            } else if (isConstraint instanceof Building) {
                isId = ((Building) isConstraint).getId();
                keyIs = "#buildung";
                sqlIs = "and exists (select null from ETAGE e, COMPFILE c, TABLE(infocable.p_kti.getCAD(KTI_ID, PLV_ID)) cad where cad.CPF_ID=c.CPF_ID(+) and cad.ETG_ID=e.ETG_ID(+) and e.GEB_ID=?) ";
            } else if (isConstraint instanceof Area) {
                isId = ((Area) isConstraint).getId();
                keyIs = "#area";
                sqlIs = "and exists (select null from COMPFILE c, TABLE(infocable.p_kti.getCAD(KTI_ID, PLV_ID)) cad where cad.CPF_ID=c.CPF_ID and c.CPF_ID=?) ";
            }
        }
        // ADAPTER matches the type name against STRUKTUR.CHILD, every other type against
        // STRUKTUR.PARENT; the value bound is typeConstraint.toString().
        if (typeConstraint != null) {
            if (ClassType.ADAPTER.equals(typeConstraint)) {
                keyType = "#child";
                sqlType = " and KT_ID in (select KT_ID from KT_ST ks, STRUKTUR s where s.CHILD=? and s.ST_ID=ks.ST_ID)";
            } else {
                keyType = "#parent";
                sqlType = " and KT_ID in (select KT_ID from KT_ST ks, STRUKTUR s where s.PARENT=? and s.ST_ID=ks.ST_ID)";
            }
        }

        // The inner query ranks all matches by name with ROW_NUMBER; the outer query keeps ranks
        // from offset upward and caps the count with ROWNUM. sqlType is placed before sqlIs, and
        // the binding below follows that order.
        String sql = "select KTI_ID, PLV_ID, ROWNUM-1 from (select KTI_ID, PLV_ID, ROW_NUMBER() over (order by KTI_NAME) rn "
                + "from INFOCABLE.KTI~ "
                + "where REGEXP_LIKE(KTI_NAME, ?, 'i') %s %s "
                + "order by KTI_NAME) "
                + "where rn>=? and rownum<=?";

        sql = String.format(sql, sqlType, sqlIs);
        sql = ifcadb.prepareSql(sql);

        // The key carries both suffixes, so each of the possible SQL variants gets its own
        // statement rather than reusing one with a different placeholder count.
        PreparedStatement ps = ifcadb.getPreparedStatement(this.getClass().getName() + "#searchInstances" + keyType + keyIs,
                sql,
                ResultSet.TYPE_SCROLL_INSENSITIVE,
                ResultSet.CONCUR_READ_ONLY);
        // Binding and execution happen under the statement's lock, so another thread using the
        // same statement object cannot rebind parameters between setObject and executeQuery.
        synchronized (ps) {
            int index = 1;
            ps.setObject(index++, regex);
            if (typeConstraint != null) {
                ps.setObject(index++, typeConstraint.toString());
            }
            if (isId > 0) {
                ps.setObject(index++, isId);
            }
            ps.setObject(index++, offset);
            // One row more than requested is fetched; its presence is what makes the method return
            // true.
            ps.setObject(index++, rownum + 1);

            try (ResultSet rs = ps.executeQuery()) {
                if (next = rs.next()) {
                    InstanceMethods im = InstanceMethods.getInstance(ifcadb);
                    int cc = 0;
                    long ktiId = 0;
                    // With rownum 3 and four rows with ids 7, 8, 9, 12: ids 7, 8 and 9 are added
                    // (cc becomes 3), then id 12 hits cc == rownum, the loop breaks with next
                    // still true, and the method reports more data. Consecutive rows with the same
                    // id are counted once.
                    while (next) {
                        if (ktiId != rs.getLong(1)) {
                            if (cc++ != rownum) {
                                ktiId = rs.getLong(1);
                                data.add(im.getInstanceById(ktiId));
                            } else {
                                break;
                            }
                        }
                        next = rs.next();
                    }
                }
            }
        }
        return next;
    }

    /**
     * Same filters as searchInstances but without a window: every match is appended to data in
     * KTI_NAME order and nothing is returned.
     */
    public void searchAllInstances(String regex, Object isConstraint, ClassType typeConstraint, Collection<Instance> data) throws SQLException {
        boolean next = false;
        IfcaDatabase ifcadb = getDatabase();
        long isId = 0;
        String keyIs = "";
        String keyType = "";
        String sqlIs = "";
        String sqlType = "";
        if (isConstraint != null) {
            if (isConstraint instanceof Floor) {
                isId = ((Floor) isConstraint).getId();
                keyIs = "#floor";
                sqlIs = "and exists (select null from ETAGE e, COMPFILE c, TABLE(infocable.p_kti.getCAD(KTI_ID, PLV_ID)) cad where cad.CPF_ID=c.CPF_ID(+) and cad.ETG_ID=e.ETG_ID(+) and e.ETG_ID=?) ";
            } else if (isConstraint instanceof Building) {
                isId = ((Building) isConstraint).getId();
                keyIs = "#buildung";
                sqlIs = "and exists (select null from ETAGE e, COMPFILE c, TABLE(infocable.p_kti.getCAD(KTI_ID, PLV_ID)) cad where cad.CPF_ID=c.CPF_ID(+) and cad.ETG_ID=e.ETG_ID(+) and e.GEB_ID=?) ";
            } else if (isConstraint instanceof Area) {
                isId = ((Area) isConstraint).getId();
                keyIs = "#area";
                // Unlike searchInstances, the area clause here also outer-joins ETAGE, but still
                // filters only on c.CPF_ID.
                sqlIs = "and exists (select null from ETAGE e, COMPFILE c, TABLE(infocable.p_kti.getCAD(KTI_ID, PLV_ID)) cad "
                        + "where cad.CPF_ID=c.CPF_ID(+) and cad.ETG_ID=e.ETG_ID(+) and c.CPF_ID=?) ";
            }
        }

        if (typeConstraint != null) {
            if (ClassType.ADAPTER.equals(typeConstraint)) {
                keyType = "#child";
                sqlType = " and KT_ID in (select KT_ID from KT_ST ks, STRUKTUR s where s.CHILD=? and s.ST_ID=ks.ST_ID)";
            } else {
                keyType = "#parent";
                sqlType = " and KT_ID in (select KT_ID from KT_ST ks, STRUKTUR s where s.PARENT=? and s.ST_ID=ks.ST_ID)";
            }
        }

        String sql = "select KTI_ID, PLV_ID from INFOCABLE.KTI~ "
                + "where REGEXP_LIKE(KTI_NAME, ?, 'i') %s %s "
                + "order by KTI_NAME";
        sql = String.format(sql, sqlType, sqlIs);
        sql = ifcadb.prepareSql(sql);
        PreparedStatement ps = ifcadb.getPreparedStatement(this.getClass().getName() + "#searchAllInstances" + keyType + keyIs,
                sql,
                ResultSet.TYPE_SCROLL_INSENSITIVE,
                ResultSet.CONCUR_READ_ONLY);
        synchronized (ps) {
            int index = 1;
            ps.setObject(index++, regex);
            if (typeConstraint != null) {
                ps.setObject(index++, typeConstraint.toString());
            }
            if (isId > 0) {
                ps.setObject(index++, isId);
            }
            try (ResultSet rs = ps.executeQuery()) {
                if (next = rs.next()) {
                    InstanceMethods im = InstanceMethods.getInstance(ifcadb);
                    long ktiId = 0;
                    // ktiId holds the previous row's id, so only adjacent duplicate ids are
                    // skipped; id 0 on the first row would also be skipped because ktiId starts at
                    // 0.
                    while (next) {
                        if (ktiId != rs.getLong(1)) {
                            ktiId = rs.getLong(1);
                            data.add(im.getInstanceById(ktiId));
                        }
                        next = rs.next();
                    }
                }
            }
        }
    }
}
