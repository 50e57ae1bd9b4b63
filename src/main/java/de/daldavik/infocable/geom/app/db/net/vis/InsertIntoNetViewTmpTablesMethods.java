/*
 * Fills and clears the per-view temporary tables that feed a net display for one Locality: a
 * floor, a building or an area. For a given SceneViewDimension, a TmpTknCpfTable receives node
 * rows, and a TmpTknKtiTable receives node rows joined with their NETZKN or LOCHKN data plus
 * section rows from TRASSENABS. insertIntoNetViewTmpTables prepares both tables and runs one
 * PL/SQL block for the nodes and a second for the sections. For a 2D floor view it then trims rows
 * that reach other floors, and the status and craft helpers thin the rows when their options are
 * on. Each block has the table names spliced into its text, is fetched from the database by a
 * string key and gets its ids bound just before execution. deleteTmpTables removes a locality's
 * rows using the same GEB_ID, ETG_ID and CPF_ID conventions the insert blocks write.
 */
package de.daldavik.infocable.geom.app.db.net.vis;

import de.daldavik.cafm.geom.scene.view.SceneViewDimension;
import de.daldavik.core.database.Database;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.database.IfcaDatabaseMethods;
import de.daldavik.infocable.geom.app.options.database.net.VisualizeNetOptions;
import de.daldavik.infocable.geom.app.options.database.status.CraftVisOptions;
import de.daldavik.infocable.geom.app.options.database.status.StatusVisOptions;
import de.daldavik.infocable.model.constants.PredefinedGeopins;
import de.daldavik.infocable.model.infrastructure.Area;
import de.daldavik.infocable.model.infrastructure.Building;
import de.daldavik.infocable.model.infrastructure.Floor;
import de.daldavik.infocable.model.infrastructure.Locality;
import de.daldavik.infocable.model.records.TknArt;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Objects;

/**
 * All statements run against the IfcaDatabase returned by the inherited getDatabase().
 */
public class InsertIntoNetViewTmpTablesMethods extends IfcaDatabaseMethods {

    /**
     * Null until the matching getter builds it with this object's database; the three fields below
     * follow the same lazy pattern, so code should go through the getters rather than read the
     * fields.
     */
    private TmpTknCpfTablesMethods tknTmpTablesMethods;
    private TmpTknKtiTablesMethods tknKtiTmpTablesMethods;
    private StatusNetViewTmpTablesMethods statusNetViewTmpTablesMethods;
    private CraftNetViewTmpTablesMethods craftNetViewTmpTablesMethods;

    /**
     * getInstance calls this and registers the result; a direct call gives an unregistered
     * instance with its own set of lazily built helpers.
     */
    public InsertIntoNetViewTmpTablesMethods(Database database) {
        super(database);
    }

    /**
     * Returns the instance already registered on db, or creates and registers one on first
     * request, so later callers for the same database share it and its helpers.
     */
    public static InsertIntoNetViewTmpTablesMethods getInstance(IfcaDatabase db) {
        InsertIntoNetViewTmpTablesMethods insertIntoNetViewTmpTablesMethods =
                db.getDatabaseMethods(InsertIntoNetViewTmpTablesMethods.class);
        if (Objects.isNull(insertIntoNetViewTmpTablesMethods)) {
            insertIntoNetViewTmpTablesMethods = new InsertIntoNetViewTmpTablesMethods(db);
            db.addDatabaseMethods(insertIntoNetViewTmpTablesMethods);
        }
        return insertIntoNetViewTmpTablesMethods;
    }

    /**
     * Removes one locality's rows from both tables of the view, matching the keys the insert
     * blocks write: floor rows carry GEB_ID 0, building rows carry the building's GEB_ID, area
     * rows are found by CPF_ID. A Locality of any other type deletes nothing and raises nothing.
     */
    public void deleteTmpTables(SceneViewDimension viewDimension, Locality locality)
            throws SQLException
    {
        // Einträge des Ereignisortes aus beiden temporären Tabellen der Darstellung löschen.
        TmpTknCpfTable tknTmpTable = TmpTknCpfTable.getNetViewTmpTable(viewDimension);
        TmpTknKtiTable tknKtiTmpTable = TmpTknKtiTable.getNetViewTmpTable(viewDimension);
        String[] tmpTableNames = new String[] {
                tknTmpTable.name(),
                tknKtiTmpTable.name()
        };
        // Each table gets its own Statement, closed by try-with-resources even when execute
        // throws; an exception on the first table means the second is not touched.
        for(String tmpTableName: tmpTableNames) {
            try (Statement s = getDatabase().createStatement()) {
                // GEB_ID=0 limits this to rows written for a floor view, so building-view rows
                // that carry the same ETG_ID but a nonzero GEB_ID stay in place.
                if (locality instanceof Floor) {
                    s.execute(String.format("delete %s where ETG_ID=%d and GEB_ID=0",
                            tmpTableName, locality.getEtgId()));
                } else if (locality instanceof Area) {
                    // Area rows are inserted with GEB_ID and ETG_ID both 0, which leaves CPF_ID as
                    // the only usable key.
                    s.execute(String.format("delete %s where CPF_ID=%d",
                            tmpTableName, locality.getCpfId()));
                } else if (locality instanceof Building) {
                    s.execute(String.format("delete %s where GEB_ID=%d",
                            tmpTableName, locality.getGebId()));
                }
            }
        }
    }

    /**
     * Synchronized on the instance, so two fills on the shared object don't interleave. The order
     * matters: the tables are prepared first, then filled, and only then filtered by status and
     * craft, since the filters act on rows the fill has just written.
     */
    public synchronized void insertIntoNetViewTmpTables(SceneViewDimension viewDimension, Locality locality)
            throws SQLException
    {
        TmpTknCpfTable tknTmpTable = TmpTknCpfTable.getNetViewTmpTable(viewDimension);
        TmpTknKtiTable tknKtiTmpTable = TmpTknKtiTable.getNetViewTmpTable(viewDimension);
        prepareTmpTableTmpTables(tknTmpTable, tknKtiTmpTable, locality);
        insertIntoTmpTables(tknTmpTable, tknKtiTmpTable, locality);
        deleteNetViewTmpTableByFlags(tknTmpTable, tknKtiTmpTable, locality);
    }

    private void prepareTmpTableTmpTables(TmpTknCpfTable tknTmpTable,
            TmpTknKtiTable tknKtiTmpTable, Locality locality)
            throws SQLException
    {
        // Both tables are prepared for the locality before any insert touches them.
        getTknTmpTablesMethods().prepareTmpTable(tknTmpTable.name(), locality);
        getTknKtiTmpTablesMethods().prepareTmpTable(tknKtiTmpTable.name(), locality);
    }

    /**
     * Built on first use with this object's database and reused on later calls.
     */
    private TmpTknCpfTablesMethods getTknTmpTablesMethods() {
        if (Objects.isNull(tknTmpTablesMethods)) {
            tknTmpTablesMethods = new TmpTknCpfTablesMethods(getDatabase());
        }
        return tknTmpTablesMethods;
    }

    private TmpTknKtiTablesMethods getTknKtiTmpTablesMethods() {
        if (Objects.isNull(tknKtiTmpTablesMethods)) {
            tknKtiTmpTablesMethods = new TmpTknKtiTablesMethods(getDatabase());
        }
        return tknKtiTmpTablesMethods;
    }

    private void insertIntoTmpTables(TmpTknCpfTable tknTmpTable,
            TmpTknKtiTable tknKtiTmpTable, Locality locality)
            throws SQLException
    {
        // The node block runs first because the section blocks select sections by the nodes
        // already present in tknTmpTable; run the other way round, they would find no nodes and
        // insert no sections.
        PreparedStatement preparedStatement = getInsertIntoTmpTablesStatement(tknTmpTable, tknKtiTmpTable, locality);
        preparedStatement.execute();
        insertPathWaySections(tknTmpTable, tknKtiTmpTable, locality);
        // Only a floor shown through TMP_TKN_KTI_2D is trimmed; the identity comparison works
        // because that table is an enum constant. Building views, area views and other floor views
        // keep sections that leave the floor.
        if (locality instanceof Floor && tknKtiTmpTable == TmpTknKtiTable.TMP_TKN_KTI_2D) {
            deleteAllRisers2D(locality);
        }
    }

    private PreparedStatement getInsertIntoTmpTablesStatement(TmpTknCpfTable tknTmpTable,
            TmpTknKtiTable tknKtiTmpTable, Locality locality)
            throws SQLException
    {
        // A null locality fails here with NullPointerException before any cast. Floor is tested
        // first, then Building, then Area; any other type is rejected with its class name as the
        // message.
        Objects.requireNonNull(locality);
        if (locality instanceof Floor) {
            return getInsertFloorTmpTablesStatement(tknTmpTable, tknKtiTmpTable, (Floor) locality);
        } else if (locality instanceof Building) {
            return getInsertBuildingTmpTablesStatement(tknTmpTable, tknKtiTmpTable, (Building) locality);
        } else if (locality instanceof Area) {
            return getInsertAreaTmpTablesStatement(tknTmpTable, tknKtiTmpTable, (Area) locality);
        } else {
            throw new IllegalArgumentException(locality.getClass().getName());
        }
    }

    /**
     * Builds the floor fill. The floor's nodes go into tknTmpTable with GEB_ID 0 and the floor's
     * ETG_ID. Those rows are then copied into tknKtiTmpTable once per matching NETZKN row
     * (ordinary nodes, with NKN_WINKEL) and per matching LOCHKN row (ZONE and LOCHKN nodes,
     * NKN_WINKEL null). TRA_ID is written as NULL for all of these node rows, which is how the
     * later KT_ID update tells node rows from section rows.
     */
    private PreparedStatement getInsertFloorTmpTablesStatement(TmpTknCpfTable tknTmpTable,
            TmpTknKtiTable tknKtiTmpTable, Floor floor)
            throws SQLException
    {
        IfcaDatabase db = getDatabase();
        // The key is the class's toString (which begins with "class "), then the CPF table name,
        // the method name and the floor id; for floor 42 it ends in
        // "#getInsertFloorTmpTablesStatement42". The table name has to be part of it because it is
        // spliced into the SQL text, and the id keeps the keys of different floors apart.
        String key = InsertIntoNetViewTmpTablesMethods.class + "#" + tknTmpTable.name()
                + "#getInsertFloorTmpTablesStatement" + floor.getId();
        // Stored coordinates are divided by the CPF's UOR value, so a raw TKN_CPF_X of 250000 with
        // UOR 1000 is written as X 250. If CPF_UOR has no row for cpfId, the select into raises
        // NO_DATA_FOUND and the call fails with an SQLException. SQL%ROWCOUNT refers to the node
        // insert just before it, so a floor without nodes skips the ENDE update and both KTI
        // inserts.
        String sql = "declare"
                + "  etgId NUMBER := ?;"
                + "  cpfId NUMBER := ?;"
                + "  uor FLOAT;"
                + "begin"
                + "  select UOR into uor from INFOCABLE.CPF_UOR where CPF_ID=cpfId;"

                + "  insert into " + tknTmpTable.name() + " (TKN_ID, TKN_NAME, TKN_ART, CPF_ID, GEB_ID, ETG_ID, X, Y, Z)"
                + "   select tc.TKN_ID, tk.TKN_NAME, tk.TKN_ART, tc.CPF_ID, 0, tc.ETG_ID,"
                + "         TKN_CPF_X/uor, TKN_CPF_Y/uor, TKN_CPF_Z/uor"
                + "   from INFOCABLE.TRASSENKN~ tk, INFOCABLE.TKN_CPF~ tc"
                + "   where etgId=tc.ETG_ID and tc.TKN_ID=tk.TKN_ID;"

                + "  if SQL%ROWCOUNT > 0 then"
                // ENDE=0 für Knoten mit Trassenabschnitt, die zu keiner HTR gehören
                + "    update " + tknTmpTable.name() + " set ENDE=0"
                + "    where etgId=ETG_ID and 0=GEB_ID"
                + "     and exists (select TRA_ID from INFOCABLE.TRASSENABS~ where TKN_ID in (TKN_ID_1, TKN_ID_2))"
                + "    and not exists (select KTI_ID_HTR from INFOCABLE.HTR_TKN~ where TKN_ID in (TKN_ID_1, TKN_ID_2));"

                // Netzknoten
                + "    insert into " + tknKtiTmpTable.name()
                + "      (TKN_ID, TKN_NAME, TKN_ART, KTI_ID, TRA_ID, NKN_WINKEL, CPF_ID, GEB_ID, ETG_ID, X, Y, Z, ENDE)"
                + "    select tmp.TKN_ID, tmp.TKN_NAME, tmp.TKN_ART, nkn.KTI_ID,"
                + "            NULL TRA_ID, nkn.NKN_WINKEL, tmp.CPF_ID, tmp.GEB_ID, tmp.ETG_ID,"
                + "           tmp.X, tmp.Y, tmp.Z, tmp.ENDE"
                + "    from INFOCABLE.NETZKN~ nkn, " + tknTmpTable.name() + " tmp"
                + "    where etgId=tmp.ETG_ID and 0=tmp.GEB_ID"
                + "     and tmp.TKN_ART not in ('ZONE', 'LOCHKN') and tmp.TKN_ID=nkn.TKN_ID;"

                // Zonen- und Lochknoten
                + "    insert into " + tknKtiTmpTable.name()
                + "      (TKN_ID, TKN_NAME, TKN_ART, KTI_ID, TRA_ID, NKN_WINKEL, CPF_ID, GEB_ID, ETG_ID, X, Y, Z, ENDE)"
                + "    select tmp.TKN_ID, tmp.TKN_NAME, tmp.TKN_ART, loch.KTI_ID,"
                + "           NULL TRA_ID, NULL NKN_WINKEL, tmp.CPF_ID, tmp.GEB_ID, tmp.ETG_ID,"
                + "           tmp.X, tmp.Y, tmp.Z, tmp.ENDE"
                + "    from INFOCABLE.LOCHKN~ loch, " + tknTmpTable.name() + " tmp"
                + "    where etgId=tmp.ETG_ID and 0=tmp.GEB_ID"
                + "    and tmp.TKN_ART in ('ZONE', 'LOCHKN') and tmp.TKN_ID in (TKN_ID_1, TKN_ID_2);"
                + "  end if;"
                + "end;";
        // prepareSql is applied to the text before the statement is fetched by key. Both
        // parameters are set on every call, so whichever statement the key yields runs with this
        // floor's values.
        PreparedStatement ps = db.getPreparedStatement(key, db.prepareSql(sql));
        // Parameter 1 is etgId, so the floor's own id serves as ETG_ID; parameter 2 is the CPF
        // whose UOR scales the coordinates.
        ps.setLong(1, floor.getId());
        ps.setLong(2, floor.getCpfId());
        return ps;
    }

    private PreparedStatement getInsertBuildingTmpTablesStatement(TmpTknCpfTable tknTmpTable,
            TmpTknKtiTable tknKtiTmpTable, Building building)
            throws SQLException
    {
        // The option is read on every call, and the two branches build different keys, so
        // switching it between calls picks the other block instead of the one used last time.
        if (VisualizeNetOptions.EntireBuilding.isSelected()) {
            return getInsertEntireBuildingTmpTablesStatement(tknTmpTable, tknKtiTmpTable, building);
        } else {
            return getInsertRisersBuildingTmpTablesStatement(tknTmpTable, tknKtiTmpTable, building);
        }
    }

    /**
     * Fills every floor of the building. Floor ids are bulk collected from ETAGE, and a FORALL
     * inserts each floor's nodes with GEB_ID set to the building, which keeps them apart from
     * floor-view rows that use GEB_ID 0. After a FORALL, SQL%ROWCOUNT is the sum over all
     * iterations, so the follow-up steps run if any floor had a node. The ENDE update and the
     * NETZKN and LOCHKN copies mirror the floor block but select by GEB_ID.
     */
    private PreparedStatement getInsertEntireBuildingTmpTablesStatement(TmpTknCpfTable tknTmpTable,
            TmpTknKtiTable tknKtiTmpTable, Building building)
            throws SQLException
    {
        IfcaDatabase db = getDatabase();
        String key = InsertIntoNetViewTmpTablesMethods.class + "#" + tknTmpTable.name()
                + "#getInsertEntireBuildingTmpTablesStatement" + building.getId();
        String sql = "declare"
                + "  gebId NUMBER := ?;"
                + "  cpfId NUMBER := ?;"
                + "  etgIds p_type.typNumList;"
                + "  uor FLOAT;"
                + "begin"
                + "  select ETG_ID BULK COLLECT into etgIds from INFOCABLE.ETAGE where gebId=GEB_ID;"
                + "  select UOR into uor from INFOCABLE.CPF_UOR where CPF_ID=cpfId;"
                + "  forall i in 1..etgIds.COUNT"
                + "    insert into " + tknTmpTable.name()
                + " (TKN_ID, TKN_NAME, TKN_ART, CPF_ID, GEB_ID, ETG_ID, X, Y, Z)"
                + "     select tc.TKN_ID, tk.TKN_NAME, tk.TKN_ART, tc.CPF_ID, gebId, tc.ETG_ID,"
                + "         TKN_CPF_X/uor, TKN_CPF_Y/uor, TKN_CPF_Z/uor"
                + "     from INFOCABLE.TRASSENKN~ tk, INFOCABLE.TKN_CPF~ tc"
                + "     where etgIds(i)=tc.ETG_ID and tc.TKN_ID=tk.TKN_ID;"
                + "  if SQL%ROWCOUNT > 0 then"
                + "    update " + tknTmpTable.name() + " set ENDE=0"
                + "    where gebId=GEB_ID"
                + "    and exists"
                + "       (select TRA_ID from INFOCABLE.TRASSENABS~ where TKN_ID in (TKN_ID_1, TKN_ID_2))"
                + "    and not exists"
                + "      (select KTI_ID_HTR from INFOCABLE.HTR_TKN~ where TKN_ID in (TKN_ID_1, TKN_ID_2));"

                + "    insert into " + tknKtiTmpTable.name()
                + "      (TKN_ID, TKN_NAME, TKN_ART, KTI_ID, TRA_ID, NKN_WINKEL, CPF_ID, GEB_ID, ETG_ID, X, Y, Z, ENDE)"
                + "    select tmp.TKN_ID, tmp.TKN_NAME, tmp.TKN_ART, nkn.KTI_ID,"
                + "            NULL TRA_ID, nkn.NKN_WINKEL, tmp.CPF_ID, gebId, tmp.ETG_ID,"
                + "           tmp.X, tmp.Y, tmp.Z, tmp.ENDE"
                + "    from INFOCABLE.NETZKN~ nkn, " + tknTmpTable.name() + " tmp"
                + "    where gebId=tmp.GEB_ID"
                + "    and tmp.TKN_ART not in ('ZONE', 'LOCHKN') and tmp.TKN_ID=nkn.TKN_ID;"

                + "    insert into " + tknKtiTmpTable.name()
                + "      (TKN_ID, TKN_NAME, TKN_ART, KTI_ID, TRA_ID, NKN_WINKEL, CPF_ID, GEB_ID, ETG_ID, X, Y, Z, ENDE)"
                + "    select tmp.TKN_ID, tmp.TKN_NAME, tmp.TKN_ART, loch.KTI_ID,"
                + "           NULL TRA_ID, NULL NKN_WINKEL, tmp.CPF_ID, gebId, tmp.ETG_ID,"
                + "           tmp.X, tmp.Y, tmp.Z, tmp.ENDE"
                + "    from INFOCABLE.LOCHKN~ loch, " + tknTmpTable.name() + " tmp"
                + "    where gebId=tmp.GEB_ID"
                + "    and tmp.TKN_ART in ('ZONE', 'LOCHKN') and tmp.TKN_ID in (TKN_ID_1, TKN_ID_2);"
                + "  end if;"
                + "end;";
        // Parameter 1 is the building id used as gebId; parameter 2 is the CPF whose UOR scales
        // the coordinates.
        PreparedStatement ps = db.getPreparedStatement(key, db.prepareSql(sql));
        ps.setLong(1, building.getId());
        ps.setLong(2, building.getCpfId());
        return ps;
    }

    /*
      Steigen eines Gebäudes (Anlagen O, U, OU, HT) samt zugehöriger HTR-Knoten
      und der Zonen-Knoten der Etagen des Gebäudes.
     */
    private PreparedStatement getInsertRisersBuildingTmpTablesStatement(TmpTknCpfTable tknTmpTable,
            TmpTknKtiTable tknKtiTmpTable, Building building)
            throws SQLException
    {
        // Runs in the opposite direction to the other fills. Riser nodes are first inserted
        // straight into tknKtiTmpTable by joining NETZKN to KTI rows whose KT_ID is one of the
        // four bound ids. Their TKN_NAME and TKN_ART are then looked up from TRASSENKN, and only
        // after that are they copied into tknTmpTable. This insert writes neither ENDE nor
        // TKN_ID_2 for them.
        IfcaDatabase db = getDatabase();
        String key = InsertIntoNetViewTmpTablesMethods.class + "#" + tknTmpTable.name()
                + "#getInsertRisersBuildingTmpTablesStatement" + building.getId();
        // After the risers, every HTR with a node already among the building's rows is collected.
        // The missing end nodes of its sections within this CPF are then added to tknTmpTable with
        // the building's GEB_ID, and the ENDE update runs only if that FORALL added rows. The
        // final zone-node insert sits outside both ifs, so a building without risers still gets
        // the zone nodes of all its floors, written to tknTmpTable only.
        String sql = "declare"
                + "  gebId NUMBER := ?;"
                + "  cpfId NUMBER := ?;"
                + "  zonTknArt VARCHAR2(10) := ?;"
                + "  ktiIdHtrs p_type.typNumList;"
                + "  uor FLOAT;"
                + "begin"
                + "  select UOR into uor from INFOCABLE.CPF_UOR where cpfId=CPF_ID;"

                + "  insert into " + tknKtiTmpTable.name()
                + "    (TKN_ID, KTI_ID, NKN_WINKEL, CPF_ID, GEB_ID, ETG_ID, X, Y, Z)"
                + "  select tc.TKN_ID, n.KTI_ID, n.NKN_WINKEL, tc.CPF_ID, e.GEB_ID, tc.ETG_ID,"
                + "         tc.TKN_CPF_X/uor, tc.TKN_CPF_Y/uor, tc.TKN_CPF_Z/uor"
                + "  from INFOCABLE.KTI~ i, INFOCABLE.NETZKN~ n, INFOCABLE.TKN_CPF~ tc,"
                + "       INFOCABLE.ETAGE e"
                + "  where gebId=e.GEB_ID and e.ETG_ID=tc.ETG_ID"
                + "   and tc.TKN_ID=n.TKN_ID and n.KTI_ID=i.KTI_ID"
                // Steigen-Anlagen: O, U, OU, HT
                + "  and i.KT_ID in (?, ?, ?, ?);"

                + "  if SQL%ROWCOUNT > 0 then"
                + "    update " + tknKtiTmpTable.name() + " tmp set (TKN_NAME, TKN_ART)="
                + "      (select TKN_NAME, TKN_ART from INFOCABLE.TRASSENKN~ where tmp.TKN_ID=TKN_ID)"
                + "    where gebId=tmp.GEB_ID;"

                + "    insert into " + tknTmpTable.name()
                + " (TKN_ID, TKN_NAME, TKN_ART, CPF_ID, GEB_ID, ETG_ID, X, Y, Z)"
                + "    select  TKN_ID, TKN_NAME, TKN_ART, CPF_ID, GEB_ID, ETG_ID, X, Y, Z"
                + "    from " + tknKtiTmpTable.name()
                + " where gebId=GEB_ID;"

                // HTR, deren Trassenknoten bereits eingetragen sind
                + "    select distinct KTI_ID_HTR BULK COLLECT into ktiIdHtrs"
                + "    from INFOCABLE.HTR_TKN~"
                + "    where exists"
                + "      (select TKN_ID from " + tknTmpTable.name() + " where gebId=GEB_ID"
                + " and TKN_ID in (TKN_ID_1, TKN_ID_2));"
                // noch fehlende Trassenknoten der Trassenabschnitte dieser HTR
                + "    forall i in 1..ktiIdHtrs.COUNT"
                + "      insert into " + tknTmpTable.name()
                + " (TKN_ID, TKN_NAME, TKN_ART, CPF_ID, GEB_ID, ETG_ID, X, Y, Z)"
                + "      select tc.TKN_ID, t.TKN_NAME, t.TKN_ART, tc.CPF_ID, gebId, tc.ETG_ID,"
                + "             TKN_CPF_X/uor, TKN_CPF_Y/uor, TKN_CPF_Z/uor"
                + "      from INFOCABLE.TRASSENKN~ t, INFOCABLE.TKN_CPF~ tc, INFOCABLE.TRASSENABS~ tra"
                + "      where ktiIdHtrs(i)=tra.KTI_ID and tc.TKN_ID in (tra.TKN_ID_1, tra.TKN_ID_2)"
                + "      and cpfId=tc.CPF_ID and tc.TKN_ID not in"
                + "        (select TKN_ID from " + tknTmpTable.name() + " where gebId=GEB_ID)"
                + "      and tc.TKN_ID=t.TKN_ID;"

                + "    if SQL%ROWCOUNT > 0 then"
                + "      update " + tknTmpTable.name() + " set ENDE=0"
                + "      where gebId=GEB_ID"
                + "      and exists"
                + "         (select TRA_ID from INFOCABLE.TRASSENABS~ where TKN_ID in (TKN_ID_1, TKN_ID_2))"
                + "      and not exists"
                + "        (select KTI_ID_HTR from INFOCABLE.HTR_TKN~ where TKN_ID in (TKN_ID_1, TKN_ID_2));"
            + "    end if;"
            + "  end if;"

            // Zonen-Knoten der Etagen des Gebäudes
            + "  insert into " + tknTmpTable.name()
            + " (TKN_ID, TKN_NAME, TKN_ART, CPF_ID, GEB_ID, ETG_ID, X, Y, Z)"
            + "  select tc.TKN_ID, t.TKN_NAME, t.TKN_ART, tc.CPF_ID, e.GEB_ID, tc.ETG_ID,"
            + "         TKN_CPF_X/uor, TKN_CPF_Y/uor, TKN_CPF_Z/uor"
            + "  from INFOCABLE.TRASSENKN~ t, INFOCABLE.TKN_CPF~ tc, INFOCABLE.ETAGE e"
            + "  where gebId=e.GEB_ID and e.ETG_ID=tc.ETG_ID"
            + "  and tc.TKN_ID=t.TKN_ID and t.TKN_ART=zonTknArt;"
        + "end;";
        // Placeholders are numbered by their position in the text: 1 gebId, 2 cpfId, 3 the zone
        // TKN_ART symbol, 4 to 7 the KT_ID list. The setters below follow that order.
        PreparedStatement ps = db.getPreparedStatement(key,
                db.prepareSql(sql));
        ps.setLong(1, building.getId());
        ps.setLong(2, building.getCpfId());
        ps.setString(3, TknArt.ZONE.getDbSymbol());
        // The four KT_IDs from the TKN_O, TKN_U, TKN_OU and TKN_HT geopins fill the in list of the
        // riser join.
        ps.setLong(4, PredefinedGeopins.TKN_O.getKtId());
        ps.setLong(5, PredefinedGeopins.TKN_U.getKtId());
        ps.setLong(6, PredefinedGeopins.TKN_OU.getKtId());
        ps.setLong(7, PredefinedGeopins.TKN_HT.getKtId());
        return ps;
    }

    /*
      Netz der gesamten CPF, eingetragen ohne Gebäude- und Etagenbezug (GEB_ID=0, ETG_ID=0).
     */
    private PreparedStatement getInsertAreaTmpTablesStatement(TmpTknCpfTable tknTmpTable,
            TmpTknKtiTable tknKtiTmpTable, Area area)
            throws SQLException
    {
        IfcaDatabase db = getDatabase();
        String key = InsertIntoNetViewTmpTablesMethods.class + "#" + tknTmpTable.name()
                + "#getInsertAreaTmpTablesStatement" + area.getId();
        // Same three steps as the floor block, with the CPF as the only filter: nodes get GEB_ID 0
        // and ETG_ID 0, the ENDE update is limited to the CPF's GEB_ID 0 rows, and the NETZKN and
        // LOCHKN copies select by CPF_ID.
        String sql = "declare"
                + "  cpfId NUMBER := ?;"
                + "  uor FLOAT;"
                + "begin"
                + "  select UOR into uor from INFOCABLE.CPF_UOR where CPF_ID=cpfId;"

                + "  insert into " + tknTmpTable.name() + " (TKN_ID, TKN_NAME, TKN_ART, CPF_ID, GEB_ID, ETG_ID, X, Y, Z)"
                + "   select tc.TKN_ID, tk.TKN_NAME, tk.TKN_ART, tc.CPF_ID, 0, 0,"
                + "         TKN_CPF_X/uor, TKN_CPF_Y/uor, TKN_CPF_Z/uor"
                + "   from INFOCABLE.TRASSENKN~ tk, INFOCABLE.TKN_CPF~ tc"
                + "   where cpfId=tc.CPF_ID and tc.TKN_ID=tk.TKN_ID;"

                + "  if SQL%ROWCOUNT > 0 then"
                + "    update " + tknTmpTable.name() + " set ENDE=0"
                + "    where cpfId=CPF_ID and 0=GEB_ID"
                + "     and exists (select TRA_ID from INFOCABLE.TRASSENABS~ where TKN_ID in (TKN_ID_1, TKN_ID_2))"
                + "    and not exists (select KTI_ID_HTR from INFOCABLE.HTR_TKN~ where TKN_ID in (TKN_ID_1, TKN_ID_2));"

                + "    insert into " + tknKtiTmpTable.name()
                + "      (TKN_ID, TKN_NAME, TKN_ART, KTI_ID, TRA_ID, NKN_WINKEL, CPF_ID, GEB_ID, ETG_ID, X, Y, Z, ENDE)"
                + "    select tmp.TKN_ID, tmp.TKN_NAME, tmp.TKN_ART, nkn.KTI_ID,"
                + "            NULL TRA_ID, nkn.NKN_WINKEL, tmp.CPF_ID, tmp.GEB_ID, tmp.ETG_ID,"
                + "           tmp.X, tmp.Y, tmp.Z, tmp.ENDE"
                + "    from INFOCABLE.NETZKN~ nkn, " + tknTmpTable.name() + " tmp"
                + "    where cpfId=tmp.CPF_ID"
                + "    and tmp.TKN_ART not in ('ZONE', 'LOCHKN') and tmp.TKN_ID=nkn.TKN_ID;"

                + "    insert into " + tknKtiTmpTable.name()
                + "      (TKN_ID, TKN_NAME, TKN_ART, KTI_ID, TRA_ID, NKN_WINKEL, CPF_ID, GEB_ID, ETG_ID, X, Y, Z, ENDE)"
                + "    select tmp.TKN_ID, tmp.TKN_NAME, tmp.TKN_ART, loch.KTI_ID,"
                + "           NULL TRA_ID, NULL NKN_WINKEL, tmp.CPF_ID, tmp.GEB_ID, tmp.ETG_ID,"
                + "           tmp.X, tmp.Y, tmp.Z, tmp.ENDE"
                + "    from INFOCABLE.LOCHKN~ loch, " + tknTmpTable.name() + " tmp"
                + "    where cpfId=tmp.CPF_ID"
                + "    and tmp.TKN_ART in ('ZONE', 'LOCHKN') and tmp.TKN_ID in (TKN_ID_1, TKN_ID_2);"
                + "  end if;"
                + "end;";
        PreparedStatement ps =
                db.getPreparedStatement(key, db.prepareSql(sql));
        // The only parameter: the area's id is bound as cpfId and serves both as the CPF_UOR key
        // and as the CPF_ID filter.
        ps.setLong(1, area.getId());
        return ps;
    }

    /*
      TRASSENABS nur eintragen, wenn Endpunkte OK.
     */
    private void insertPathWaySections(TmpTknCpfTable tknTmpTable,
            TmpTknKtiTable tknKtiTmpTable, Locality locality)
            throws SQLException
    {
        // The statement is executed once its parameters are bound; executing does not reset them.
        PreparedStatement preparedStatement = getInsertPathWaySectionsStatement(tknTmpTable, tknKtiTmpTable, locality);
        preparedStatement.execute();
    }

    private PreparedStatement getInsertPathWaySectionsStatement(TmpTknCpfTable tknTmpTable,
            TmpTknKtiTable tknKtiTmpTable, Locality locality)
            throws SQLException
    {
        // Dispatch order and the handling of null and unknown types are the same as in
        // getInsertIntoTmpTablesStatement, so the node fill and the section fill take the same
        // branch for a given locality.
        Objects.requireNonNull(locality);
        if (locality instanceof Floor) {
            return getInsertFloorPathWaySectionsStatement(tknTmpTable, tknKtiTmpTable, (Floor) locality);
        } else if (locality instanceof Building) {
            return getInsertBuildingPathWaySectionsStatement(tknTmpTable, tknKtiTmpTable, (Building) locality);
        } else if (locality instanceof Area) {
            return getInsertAreaPathWaySectionsStatement(tknTmpTable, tknKtiTmpTable, (Area) locality);
        } else {
            throw new IllegalArgumentException(locality.getClass().getName());
        }
    }

    private PreparedStatement getInsertFloorPathWaySectionsStatement(TmpTknCpfTable tknTmpTable,
            TmpTknKtiTable tknKtiTmpTable, Floor floor)
            throws SQLException
    {
        IfcaDatabase db = getDatabase();
        String key = InsertIntoNetViewTmpTablesMethods.class + "#" + tknTmpTable.name()
                + "#getInsertFloorPathWaySectionsStatement" + floor.getId();
        // Sections are picked by joining TRASSENABS to the floor's node rows in tknTmpTable on
        // either end, leaving out ZONE, LOCHKN and INV nodes, so a section matches once per node
        // row of its ends found on the floor. TKN_ID_1 is stored in the TKN_ID column with
        // TKN_ID_2 beside it; deleteAllRisers2D later checks both against the floor.
        String sql = "declare"
                + "  etgId NUMBER := ?;"
                + "begin"

        + "  insert into " + tknKtiTmpTable.name()
        + " (TKN_ID, TKN_ID_2, KTI_ID, TRA_ID, CPF_ID, GEB_ID, ETG_ID)"
        + "  select TKN_ID_1, TKN_ID_2, KTI_ID, TRA_ID, CPF_ID, GEB_ID, ETG_ID"
        + "  from INFOCABLE.TRASSENABS~, " + tknTmpTable.name()
        + "  where etgId=ETG_ID and 0=GEB_ID"
        + "  and TKN_ART not in (?, ?, ?) and TKN_ID in (TKN_ID_1, TKN_ID_2);"

        + "  if SQL%ROWCOUNT > 0 then"
        // KT_ID der Leitung ergänzen
        + "    update " + tknKtiTmpTable.name() + " tmp set KT_ID="
        + "      (select i.KT_ID from INFOCABLE.KTI~ i where i.KTI_ID=tmp.KTI_ID)"
        + "    where etgId=tmp.ETG_ID and 0=tmp.GEB_ID"
        + "    and tmp.TRA_ID is not null;"

        + "  end if;"

        + "end;";
        // The KT_ID update touches only rows with TRA_ID set, which are the section rows just
        // inserted; the node rows from the fill have TRA_ID NULL and keep their values.
        PreparedStatement ps =
                db.getPreparedStatement(key, db.prepareSql(sql));
        // Parameter 1 is etgId; parameters 2 to 4 fill the exclusion list in the order ZONE,
        // LOCHKN, INV.
        ps.setLong(1, floor.getId());
        ps.setString(2, TknArt.ZONE.getDbSymbol());
        ps.setString(3, TknArt.LOCHKN.getDbSymbol());
        ps.setString(4, TknArt.INV.getDbSymbol());
        return ps;
    }

    /*
      Trassenabschnitte, deren beide Endknoten im Gebäude eingetragen sind.
     */
    private PreparedStatement getInsertBuildingPathWaySectionsStatement(TmpTknCpfTable tknTmpTable,
            TmpTknKtiTable tknKtiTmpTable, Building building)
            throws SQLException
    {
        IfcaDatabase db = getDatabase();
        String key = InsertIntoNetViewTmpTablesMethods.class + "#" + tknTmpTable.name()
                + "#getInsertBuildingPathWaySectionsStatement" + building.getId();
        // A section is taken only if both of its ends are among the building's nodes, with ZONE,
        // LOCHKN and INV excluded, so each TRASSENABS row yields at most one row here. It is
        // written with the bound cpfId and gebId and without ETG_ID. The exclusion symbols are
        // declared as PL/SQL variables, so each is bound once although the list appears in two
        // subqueries.
        String sql = "declare"
                + "  gebId NUMBER := ?;"
                + "  cpfId NUMBER := ?;"
                + "  tknArtZone VARCHAR2(10) := ?;"
                + "  tknArtLochkn VARCHAR2(10) := ?;"
                + "  tknArtInv VARCHAR2(10) := ?;"
                + "begin"

                + "  insert into " + tknKtiTmpTable.name()
                + " (TKN_ID, TKN_ID_2, KTI_ID, TRA_ID, CPF_ID, GEB_ID)"
                + "  select TKN_ID_1, TKN_ID_2, KTI_ID, TRA_ID, cpfId, gebId"
                + "  from INFOCABLE.TRASSENABS~"
                + "  where TKN_ID_1 in"
                + "    (select TKN_ID from " + tknTmpTable.name()
                + "     where gebId=GEB_ID and TKN_ART not in (tknArtZone, tknArtLochkn, tknArtInv))"
                + "  and TKN_ID_2 in"
                + "    (select TKN_ID from " + tknTmpTable.name()
                + "     where gebId=GEB_ID and TKN_ART not in (tknArtZone, tknArtLochkn, tknArtInv));"

                + "  if SQL%ROWCOUNT > 0 then"
                + "    update " + tknKtiTmpTable.name() + " tmp set KT_ID="
                + "      (select i.KT_ID from INFOCABLE.KTI~ i where i.KTI_ID=tmp.KTI_ID)"
                + "    where gebId=tmp.GEB_ID and tmp.TRA_ID is not null;"
                + "  end if;"

                + "end;";
        PreparedStatement ps =
                db.getPreparedStatement(key, db.prepareSql(sql));
        // Binding follows the declare section: gebId, cpfId, then the ZONE, LOCHKN and INV
        // symbols.
        ps.setLong(1, building.getId());
        ps.setLong(2, building.getCpfId());
        ps.setString(3, TknArt.ZONE.getDbSymbol());
        ps.setString(4, TknArt.LOCHKN.getDbSymbol());
        ps.setString(5, TknArt.INV.getDbSymbol());
        return ps;
    }

    /*
      Trassenabschnitte der gesamten CPF.
     */
    private PreparedStatement getInsertAreaPathWaySectionsStatement(TmpTknCpfTable tknTmpTable,
            TmpTknKtiTable tknKtiTmpTable, Area area)
            throws SQLException
    {
        IfcaDatabase db = getDatabase();
        String key = InsertIntoNetViewTmpTablesMethods.class + "#" + tknTmpTable.name()
                + "#getInsertAreaPathWaySectionsStatement" + area.getId();
        // Same shape as the floor block with the CPF as filter: sections are matched on either end
        // against the CPF's nodes in tknTmpTable, excluding ZONE, LOCHKN and INV, and KT_ID is
        // then filled in for the rows that have TRA_ID set.
        String sql = "declare"
                + "  cpfId NUMBER := ?;"
                + "begin"

                + "  insert into " + tknKtiTmpTable.name()
                + " (TKN_ID, TKN_ID_2, KTI_ID, TRA_ID, CPF_ID, GEB_ID, ETG_ID)"
                + "  select TKN_ID_1, TKN_ID_2, KTI_ID, TRA_ID, CPF_ID, GEB_ID, ETG_ID"
                + "  from INFOCABLE.TRASSENABS~, " + tknTmpTable.name()
                + "  where cpfId=CPF_ID"
                + "  and TKN_ART not in (?, ?, ?) and TKN_ID in (TKN_ID_1, TKN_ID_2);"

                + "  if SQL%ROWCOUNT > 0 then"
                + "    update " + tknKtiTmpTable.name() + " tmp set KT_ID="
                + "      (select i.KT_ID from INFOCABLE.KTI~ i where i.KTI_ID=tmp.KTI_ID)"
                + "    where cpfId=tmp.CPF_ID  and tmp.TRA_ID is not null;"
                + "  end if;"

                + "end;";
        PreparedStatement ps =
                db.getPreparedStatement(key, db.prepareSql(sql));
        // As in the area node fill, the area's id is bound as cpfId; parameters 2 to 4 are the
        // exclusion symbols.
        ps.setLong(1, area.getId());
        ps.setString(2, TknArt.ZONE.getDbSymbol());
        ps.setString(3, TknArt.LOCHKN.getDbSymbol());
        ps.setString(4, TknArt.INV.getDbSymbol());
        return ps;
    }

    /*
      Einträge entfernen, deren Trassenknoten (bzw. zweiter Trassenknoten) nicht auf der Etage liegen.
     */
    private void deleteAllRisers2D(Locality locality)
            throws SQLException
    {
        IfcaDatabase db = getDatabase();
        // Two deletes on the fixed 2D table, both limited to this floor's GEB_ID 0 rows. The first
        // drops rows whose TKN_ID has no TKN_CPF entry on the floor. The second drops rows whose
        // TKN_ID_2 lies elsewhere, and skips rows where TKN_ID_2 is null. Example: a section from
        // a node on floor 5 to one on floor 6 survives the first delete on floor 5 and is removed
        // by the second; with its ends swapped, the first delete removes it.
        String sql = "declare"
                + "  etgId NUMBER :=?;"
                + "begin"
                + "  delete " + TmpTknKtiTable.TMP_TKN_KTI_2D.name() + " tmp"
                + "  where etgId=tmp.ETG_ID and 0=tmp.GEB_ID and not exists"
                + "    (select tc.TKN_ID from INFOCABLE.TKN_CPF~ tc"
                + "      where tmp.TKN_ID=tc.TKN_ID and etgId=ETG_ID);"
                + "  delete " + TmpTknKtiTable.TMP_TKN_KTI_2D.name() + " tmp"
                + "  where etgId=tmp.ETG_ID and 0=tmp.GEB_ID and TKN_ID_2 is not null and not exists"
                + "    (select tc.TKN_ID from INFOCABLE.TKN_CPF~ tc"
                + "      where tmp.TKN_ID_2=tc.TKN_ID and etgId=ETG_ID);"
                + "end;";
        // The key holds only the floor id because the table name is fixed; locality.getEtgId()
        // supplies both the key and the bound etgId.
        String key = InsertIntoNetViewTmpTablesMethods.class + "#deleteAllRisers2D." + locality.getEtgId();
        PreparedStatement ps = db.getPreparedStatement(key, db.prepareSql(sql));
        // Binding and executing happen under the statement's monitor, so other code that locks the
        // same statement cannot rebind etgId between the two calls.
        synchronized (ps) {
            ps.setLong(1, locality.getEtgId());
            ps.execute();
        }
    }

    private void deleteNetViewTmpTableByFlags(TmpTknCpfTable tknTmpTable,
            TmpTknKtiTable tknKtiTmpTable, Locality locality)
            throws SQLException
    {
        // Each option is read at call time and checked on its own. With both on, status filtering
        // runs first and craft filtering second; with neither on, the tables keep every inserted
        // row. Both helpers take the KTI table before the CPF table.
        if (StatusVisOptions.getInstance().isVisByFlag()) {
            getStatusNetViewTmpTablesMethods().deleteTknKtiTmpTableByStatus(tknKtiTmpTable, tknTmpTable, locality);
        }

        if (CraftVisOptions.getInstance().isVisByFlag()) {
            getCraftNetViewTmpTablesMethods().deleteTknKtiTmpTableByCraft(tknKtiTmpTable, tknTmpTable, locality);
        }
    }

    /**
     * Built on first use with this object's database, like the other helper getters.
     */
    private StatusNetViewTmpTablesMethods getStatusNetViewTmpTablesMethods() {
        if (Objects.isNull(statusNetViewTmpTablesMethods)) {
            statusNetViewTmpTablesMethods = new StatusNetViewTmpTablesMethods(getDatabase());
        }
        return statusNetViewTmpTablesMethods;
    }

    /**
     * Public, unlike the other helper getters, but built lazily in the same way; outside callers
     * get the same instance this object uses for craft filtering.
     */
    public CraftNetViewTmpTablesMethods getCraftNetViewTmpTablesMethods() {
        if (Objects.isNull(craftNetViewTmpTablesMethods)) {
            craftNetViewTmpTablesMethods = new CraftNetViewTmpTablesMethods(getDatabase());
        }
        return craftNetViewTmpTablesMethods;
    }
}
