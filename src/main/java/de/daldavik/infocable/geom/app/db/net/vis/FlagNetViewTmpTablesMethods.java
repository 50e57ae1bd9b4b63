/*
 * Removes node rows from the node temp table once the KTI temp table has been reduced, and joins
 * chunked ID lists for OR-ed IN conditions. deleteTknTmpTable dispatches on the locality type to a
 * floor, building or area variant. Each variant runs a PL/SQL block that deletes the locality's
 * non-zone nodes that no remaining KTI of the same locality references through NETZKN, TRASSENABS
 * or LOCHKN. Each variant gets its statement from db.getPreparedStatement under a key made of the
 * method name and locality ID, and binds and executes it while holding the statement's lock.
 * CraftNetViewTmpTablesMethods calls joinIdChunks before its own delete and deleteTknTmpTable
 * after it.
 */
package de.daldavik.infocable.geom.app.db.net.vis;

import de.daldavik.core.database.Database;
import de.daldavik.core.database.IdIterator;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.database.IfcaDatabaseMethods;
import de.daldavik.infocable.model.infrastructure.Area;
import de.daldavik.infocable.model.infrastructure.Building;
import de.daldavik.infocable.model.infrastructure.Floor;
import de.daldavik.infocable.model.infrastructure.Locality;
import de.daldavik.infocable.model.records.TknArt;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Objects;

class FlagNetViewTmpTablesMethods extends IfcaDatabaseMethods {

    FlagNetViewTmpTablesMethods(Database database) {
        super(database);
    }

    /**
     * Joins the id chunks of the iterator as "1, 2) or GW_ID in (3, 4", to fill the IN list of a
     * condition that the SQL puts in brackets, so no single list grows past a chunk. Null when
     * there are no ids.
     */
    static String joinIdChunks(IdIterator<Long> idIterator, String column) {
        // Starting from null lets the first chunk be taken as it is, without a leading separator.
        String ids = null;
        while(idIterator.hasNext()) {
            String chunk = idIterator.nextIds();
            // Every later chunk closes the previous list and opens a new one on the given column:
            // a third chunk "5" extends "1, 2) or GW_ID in (3, 4" to "1, 2) or GW_ID in (3, 4) or
            // GW_ID in (5", which the caller's surrounding "(GW_ID in (" and "))" close.
            ids = Objects.isNull(ids) ? chunk : ids + ") or " + column + " in (" + chunk;
        }
        return ids;
    }

    /**
     * Löscht die Knoten (außer Zonen), die keinem verbliebenen KTI der Lokalität mehr zugeordnet sind.
     */
    void deleteTknTmpTable(TmpTknCpfTable tknTmpTable, TmpTknKtiTable tknKtiTmpTable, Locality locality) throws SQLException {
        // A null locality fails here with NullPointerException, and a type other than Floor,
        // Building or Area is rejected with its class name.
        Objects.requireNonNull(locality);
        if(locality instanceof Floor) {
            deleteFloorTknTmpTable(tknTmpTable, tknKtiTmpTable, (Floor) locality);
        }
        else if(locality instanceof Building) {
            deleteBuildingTknTmpTable(tknTmpTable, tknKtiTmpTable, (Building) locality);
        }
        else if(locality instanceof Area) {
            deleteAreaTknTmpTable(tknTmpTable, tknKtiTmpTable, (Area) locality);
        }
        else {
            throw new IllegalArgumentException(locality.getClass().getName());
        }
    }

    private void deleteFloorTknTmpTable(TmpTknCpfTable tknTmpTable, TmpTknKtiTable tknKtiTmpTable, Floor floor) throws SQLException {
        IfcaDatabase db = getDatabase();
        // Zone nodes are never deleted because of the TKN_ART check. Any other node of the floor
        // (matching ETG_ID, GEB_ID 0) stays only while some KTI of the same floor in the KTI temp
        // table references it: through NETZKN by TKN_ID, or through TRASSENABS or LOCHKN at either
        // end, TKN_ID_1 or TKN_ID_2. The bound zone symbol must fit VARCHAR2(10), or the
        // assignment in the block fails at run time.
        String sql = "declare"
                + "  etgId NUMBER := ?;"
                + "  tknArtZone VARCHAR2(10) := ?;"
                + "begin"
                + "  delete " + tknTmpTable.name() + " tmp"
                + "  where etgId=ETG_ID and 0=GEB_ID"
                + "  and tknArtZone!=TKN_ART"
                + " and not exists"
                + "    (select n.KTI_ID from INFOCABLE.NETZKN~ n"
                + "     where tmp.TKN_ID=n.TKN_ID and n.KTI_ID in"
                + "       (select KTI_ID from " + tknKtiTmpTable.name() + " where etgId=ETG_ID and 0=GEB_ID)"
                + "     union all"
                + "     select t.KTI_ID from INFOCABLE.TRASSENABS~ t"
                + "     where tmp.TKN_ID in (t.TKN_ID_1, t.TKN_ID_2) and t.KTI_ID in"
                + "       (select KTI_ID from " + tknKtiTmpTable.name() + " where etgId=ETG_ID and 0=GEB_ID)"
                + "     union all"
                + "     select l.KTI_ID from INFOCABLE.LOCHKN~ l"
                + "     where tmp.TKN_ID in (l.TKN_ID_1, l.TKN_ID_2) and l.KTI_ID in"
                + "       (select KTI_ID from " + tknKtiTmpTable.name() + " where etgId=ETG_ID and 0=GEB_ID)"
                + ");"
                + "end;";
        String key = FlagNetViewTmpTablesMethods.class + "#deleteFloorTknTmpTable." + floor.getId();
        PreparedStatement ps = db.getPreparedStatement(key, db.prepareSql(sql));
        // The lock on the statement keeps binding and executing together, so two callers handed
        // the same statement object cannot overwrite each other's parameters between setLong and
        // execute.
        synchronized(ps) {
            // Positions follow the ? markers in the block: 1 is the floor ID for etgId, 2 the zone
            // symbol for tknArtZone.
            ps.setLong(1, floor.getId());
            ps.setString(2, TknArt.ZONE.getDbSymbol());
            ps.execute();
        }
    }

    private void deleteBuildingTknTmpTable(TmpTknCpfTable tknTmpTable, TmpTknKtiTable tknKtiTmpTable, Building building) throws SQLException {
        IfcaDatabase db = getDatabase();
        // Same pruning as for a floor, with both the node rows and the KTI subqueries matched only
        // by GEB_ID equal to the building ID.
        String sql = "declare"
                + "  gebId NUMBER := ?;"
                + "  tknArtZone VARCHAR2(10) := ?;"
                + "begin"
                + "  delete " + tknTmpTable.name() + " tmp"
                + "  where gebId=GEB_ID and tknArtZone!=TKN_ART"
                + "  and not exists"
                + "    (select n.KTI_ID from INFOCABLE.NETZKN~ n"
                + "     where tmp.TKN_ID=n.TKN_ID and n.KTI_ID in"
                + "       (select KTI_ID from " + tknKtiTmpTable.name() + " where gebId=GEB_ID)"
                + "     union all"
                + "     select t.KTI_ID from INFOCABLE.TRASSENABS~ t"
                + "     where tmp.TKN_ID in (t.TKN_ID_1, t.TKN_ID_2) and t.KTI_ID in"
                + "       (select KTI_ID from " + tknKtiTmpTable.name() + " where gebId=GEB_ID)"
                + "     union all"
                + "     select l.KTI_ID from INFOCABLE.LOCHKN~ l"
                + "     where tmp.TKN_ID in (l.TKN_ID_1, l.TKN_ID_2) and l.KTI_ID in"
                + "       (select KTI_ID from " + tknKtiTmpTable.name() + " where gebId=GEB_ID)"
                + ");"
                + "end;";
        // This key uses the building method's own prefix, so a building and an area with an equal ID
        // never share a cached statement.
        String key = FlagNetViewTmpTablesMethods.class + "#deleteBuildingTknTmpTable." + building.getId();
        PreparedStatement ps = db.getPreparedStatement(key, db.prepareSql(sql));
        synchronized(ps) {
            // Parameter 1 feeds gebId, parameter 2 the zone symbol.
            ps.setLong(1, building.getId());
            ps.setString(2, TknArt.ZONE.getDbSymbol());
            ps.execute();
        }
    }

    private void deleteAreaTknTmpTable(TmpTknCpfTable tknTmpTable, TmpTknKtiTable tknKtiTmpTable, Area area) throws SQLException {
        IfcaDatabase db = getDatabase();
        // Same pruning again, with node rows and KTI subqueries matched by CPF_ID equal to the
        // area ID.
        String sql = "declare"
                + "  cpfId NUMBER := ?;"
                + "  tknArtZone VARCHAR2(10) := ?;"
                + "begin"
                + "  delete " + tknTmpTable.name() + " tmp"
                + "  where cpfId=CPF_ID and tknArtZone!=TKN_ART"
                + "  and not exists"
                + "    (select n.KTI_ID from INFOCABLE.NETZKN~ n"
                + "     where tmp.TKN_ID=n.TKN_ID and n.KTI_ID in"
                + "       (select KTI_ID from " + tknKtiTmpTable.name() + " where cpfId=CPF_ID)"
                + "     union all"
                + "     select t.KTI_ID from INFOCABLE.TRASSENABS~ t"
                + "     where tmp.TKN_ID in (t.TKN_ID_1, t.TKN_ID_2) and t.KTI_ID in"
                + "       (select KTI_ID from " + tknKtiTmpTable.name() + " where cpfId=CPF_ID)"
                + "     union all"
                + "     select l.KTI_ID from INFOCABLE.LOCHKN~ l"
                + "     where tmp.TKN_ID in (l.TKN_ID_1, l.TKN_ID_2) and l.KTI_ID in"
                + "       (select KTI_ID from " + tknKtiTmpTable.name() + " where cpfId=CPF_ID)"
                + ");"
                + "end;";
        String key = FlagNetViewTmpTablesMethods.class + "#deleteAreaTknTmpTable." + area.getId();
        PreparedStatement ps = db.getPreparedStatement(key, db.prepareSql(sql));
        synchronized(ps) {
            // Parameter 1 feeds cpfId and parameter 2 the zone symbol; the lock serves the same
            // purpose as in the floor variant.
            ps.setLong(1, area.getId());
            ps.setString(2, TknArt.ZONE.getDbSymbol());
            ps.execute();
        }
    }

}
