/*
 * Creates Oracle global temporary tables for signal path routing, one for each SPRouteTmpTable
 * constant, and keeps one instance per database. getTmpTableNames reports the constants' names,
 * and createTmpTable maps a name back to its constant, runs the matching CREATE statement, and
 * then creates indices for that table. Each table is created with ON COMMIT PRESERVE ROWS, so its
 * rows stay for the session across commits.
 */
package de.daldavik.infocable.database.methods.graph;

import de.daldavik.core.database.Database;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.database.methods.table.TmpTableMethods;
import de.daldavik.infocable.model.route.signalpath.SPRouteTmpTable;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Temp Tabellen für Signalpfad-Assistent Route
 */
public class TmpSignalPathRouteTableMethods extends TmpTableMethods {

    public TmpSignalPathRouteTableMethods(Database database) {
        super(database);
    }

    /**
     * Singleton Pattern
     *
     * @param db
     * @return TmpSignalPathRouteTableMethods
     */
    public static TmpSignalPathRouteTableMethods getInstance(Database db) {
        // Returns the instance registered on the database, creating and registering it on the
        // first call.
        TmpSignalPathRouteTableMethods tmpSignalPathRouteTableMethods =
                db.getDatabaseMethods(TmpSignalPathRouteTableMethods.class);
        if (Objects.isNull(tmpSignalPathRouteTableMethods)) {
            tmpSignalPathRouteTableMethods =
                    new TmpSignalPathRouteTableMethods(db);
            db.addDatabaseMethods(tmpSignalPathRouteTableMethods);
        }
        return tmpSignalPathRouteTableMethods;
    }

    @Override
    public Iterable<String> getTmpTableNames() {
        // Table names are exactly the enum constant names, which lets createTmpTable turn a name
        // back into its constant.
        return Stream.of(SPRouteTmpTable.values()).
                map(Enum::name).
                collect(Collectors.toList());
    }

    @Override
    protected void createTmpTable(String tmpTableName) throws SQLException {
        // valueOf throws IllegalArgumentException for a name that is not a constant. A constant
        // without a case below falls through the switch and creates nothing.
        SPRouteTmpTable routeTmpTable = SPRouteTmpTable.valueOf(tmpTableName);
        switch (routeTmpTable) {
            case TMP_OPR_ROUTING_TMP_ID:
                createTmpOprTmpId();
                break;
            case TMP_OPR_ROUTING:
                createTmpOprRouting();
                break;
            case TMP_OPR_ROUTING_EDGE:
                createTmpOprRoutingEdge();
                break;
        }
    }

    /**
     * Temp Tabellen für einfachen ID
     * Liste
     *
     * @throws SQLException
     */
    private void createTmpOprTmpId() throws SQLException {
        IfcaDatabase db = getDatabase();
        // The DDL runs through EXECUTE IMMEDIATE inside an autonomous transaction. Its implicit
        // commit therefore stays separate from the caller's transaction. The table holds a single
        // id column.
        String sql =
                "declare  " +
                        "PRAGMA AUTONOMOUS_TRANSACTION;" +
                        "begin  " +
                        "execute immediate    " +
                        "'create global temporary table %s ' ||    " +
                        "'(TMP_ID       NUMBER(38))'   ||    " +
                        "' on commit preserve rows';" +
                        "end;";
        sql = String.format(sql, SPRouteTmpTable.TMP_OPR_ROUTING_TMP_ID.name());
        try (Statement s = db.createStatement()) {
            s.execute(sql);
        }
        // Indices are created only after the table exists.
        createIndicesForTmpTable(SPRouteTmpTable.TMP_OPR_ROUTING_TMP_ID.name());
    }

    /**
     * Temp Tabellen für Einses routes(routing)
     *
     * @throws SQLException
     */
    private void createTmpOprRouting() throws SQLException {
        IfcaDatabase db = getDatabase();
        // The table stores one routing per row as KTI, POI and SWG ids.
        String sql =
                "declare  " +
                        "PRAGMA AUTONOMOUS_TRANSACTION;" +
                        "begin  " +
                        "execute immediate    " +
                        "'create global temporary table %s ' ||    " +
                        "'(KTI_ID       NUMBER(38),'   ||    " +
                        "' POI_ID       NUMBER(38),'   ||    " +
                        "' SWG_ID       NUMBER(38))'   ||    " +
                        "' on commit preserve rows';" +
                        "end;";
        sql = String.format(sql, SPRouteTmpTable.TMP_OPR_ROUTING.name());
        try (Statement s = db.createStatement()) {
            s.execute(sql);
        }
        createIndicesForTmpTable(SPRouteTmpTable.TMP_OPR_ROUTING.name());
    }

    /**
     * Temp Tabellen für Mehrzahl routes(Segment) für signalpfad
     *
     * @throws SQLException
     */
    private void createTmpOprRoutingEdge() throws SQLException {
        IfcaDatabase db = getDatabase();
        // The table stores segments, each linking an incoming KTI/POI pair through an SWG to an
        // outgoing KTI/POI pair.
        String sql =
                "declare  " +
                        "PRAGMA AUTONOMOUS_TRANSACTION;" +
                        "begin  " +
                        "execute immediate    " +
                        "'create global temporary table %s ' ||    " +
                        "'(KTI_ID_IN    NUMBER(38),'   ||    " +
                        "' POI_ID_IN    NUMBER(38),'   ||    " +
                        "' SWG_ID       NUMBER(38),'   ||    " +
                        "' KTI_ID_OUT   NUMBER(38),'   ||    " +
                        "' POI_ID_OUT   NUMBER(38))'   ||    " +
                        "' on commit preserve rows';" +
                        "end;";
        sql = String.format(sql, SPRouteTmpTable.TMP_OPR_ROUTING_EDGE.name());
        try (Statement s = db.createStatement()) {
            s.execute(sql);
        }
        createIndicesForTmpTable(SPRouteTmpTable.TMP_OPR_ROUTING_EDGE.name());
    }
}
