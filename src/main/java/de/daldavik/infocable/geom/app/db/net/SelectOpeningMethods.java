/*
 * Streams the openings of a floor, building or area out of the database and hands each one to a
 * consumer as a built Opening. selectOpenings gets a prepared statement through
 * getSelectOpeningsStatement, which dispatches on the Locality subtype to one of three builders.
 * The three builders differ only in how they filter the given temporary table. Each result row
 * joins an instance with its LOCHKN row and two endpoint rows of that table. The loop turns the
 * endpoints into two tkns, reads the catalog object and extended attributes, and creates the
 * Opening through InstanceFactory. Openings are found only for endpoints present in the temporary
 * table.
 */
package de.daldavik.infocable.geom.app.db.net;

import de.daldavik.cafm.math.model.Dimension2DImpl;
import de.daldavik.core.util.function.InterruptibleConsumer;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.database.IfcaDatabaseMethods;
import de.daldavik.infocable.database.methods.catalog.CatalogObjectMethods;
import de.daldavik.infocable.geom.app.db.net.vis.TmpTknKtiTable;
import de.daldavik.infocable.model.catalog.CatalogObject;
import de.daldavik.infocable.model.factory.InstanceFactory;
import de.daldavik.infocable.model.factory.TknFactory;
import de.daldavik.infocable.model.infrastructure.Area;
import de.daldavik.infocable.model.infrastructure.Building;
import de.daldavik.infocable.model.infrastructure.Floor;
import de.daldavik.infocable.model.infrastructure.Locality;
import de.daldavik.infocable.model.instance.InstanceExtendedAttributes;
import de.daldavik.infocable.model.instance.opening.Opening;
import de.daldavik.infocable.model.instance.tkn.Tkn;
import de.daldavik.infocable.model.records.LknGeoTyp;
import de.daldavik.infocable.model.records.TknArt;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Objects;

import javax.vecmath.Point3d;

public class SelectOpeningMethods extends IfcaDatabaseMethods {

    private SelectOpeningMethods(IfcaDatabase database) {
        super(database);
    }

    /**
     * Returns the methods object already registered with db, or creates and registers one on first
     * use.
     */
    public static SelectOpeningMethods getInstance(IfcaDatabase db) {
        SelectOpeningMethods selectOpeningMethods = db.getDatabaseMethods(SelectOpeningMethods.class);
        if(Objects.isNull(selectOpeningMethods)) {
            selectOpeningMethods = new SelectOpeningMethods(db);
            db.addDatabaseMethods(selectOpeningMethods);
        }
        return selectOpeningMethods;
    }

    /**
     * Synchronized so that binding the statement's parameters in the builder and executing it
     * happen as one step for this object; concurrent calls run one after another. isVisible is
     * passed unchanged with every opening. An InterruptedException from the consumer stops the
     * loop and still closes the result set.
     */
    public synchronized void selectOpenings(InterruptibleConsumer<Opening, Boolean> consumer, TmpTknKtiTable tmpTknKtiTable,
                                            Locality locality, boolean isVisible) throws SQLException, InterruptedException {
        IfcaDatabase db = getDatabase();
        PreparedStatement ps = getSelectOpeningsStatement(tmpTknKtiTable, locality);
        try (ResultSet rs = ps.executeQuery()) {
            // Factories and the catalog lookup are fetched once per call, outside the row loop.
            TknFactory tknFactory = TknFactory.getFactory(db, TknFactory.class);
            InstanceFactory instanceFactory = InstanceFactory.getFactory(db, InstanceFactory.class);
            CatalogObjectMethods catalogMethods = CatalogObjectMethods.getInstance(db);
            while (rs.next()) {
                // Dates default to 0 and stay 0 when the column is SQL NULL.
                long dateOfPurchase = 0;
                long installationDate = 0;
                long lastMaintenance = 0;
                // Column 1 is KT_ID, the catalog key for this instance.
                CatalogObject catalogObject = catalogMethods.getCatalogObject(rs.getLong(1));
                // Columns 8 to 11 are the first endpoint (tmp1) and columns 12 to 15 the second
                // (tmp2). Both tkns get no name, type LOCHKN and the locality's cpf and etg IDs,
                // even when the row's TKN_ART is ZONE.
                Tkn tkn1 = tknFactory.createTkn(rs.getLong(8),
                                                null,
                                            TknArt.LOCHKN,
                                            new Point3d(rs.getDouble(9),rs.getDouble(10), rs.getDouble(11)),
                                            locality.getCpfId(), locality.getEtgId() );
                Tkn tkn2 = tknFactory.createTkn(rs.getLong(12),
                                null,
                                            TknArt.LOCHKN,
                                            new Point3d(rs.getDouble(13),rs.getDouble(14), rs.getDouble(15)),
                                                locality.getCpfId(), locality.getEtgId() );


                // getTimestamp returns null for SQL NULL, so wasNull is checked before getTime is
                // called on the result.
                Timestamp ts = rs.getTimestamp("KTI_KDATUM");
                if(!rs.wasNull()) dateOfPurchase = ts.getTime();
                ts = rs.getTimestamp("KTI_INSTALLDATUM");
                if(!rs.wasNull()) installationDate = ts.getTime();
                ts = rs.getTimestamp("KTI_LETZTE_WART");
                if(!rs.wasNull()) lastMaintenance = ts.getTime();

                InstanceExtendedAttributes extended = new InstanceExtendedAttributes(
                        rs.getString("KTI_ALIAS"),
                        rs.getString("KTI_INVENTAR"),
                        rs.getString("KTI_SERNO"),
                        rs.getString("KTI_KST"),
                        dateOfPurchase,
                        rs.getString("KTI_GARANT"),
                        installationDate,
                        rs.getString("KTI_WARTZYKL"),
                        lastMaintenance);

                // Column 6 (LKN_BREITE) is passed before column 5 (LKN_HOEHE), column 7 is
                // LKN_WINKEL, and column 4 (LKN_GEO_TYP) selects the geometry type. If the factory
                // returns any other instance type for this catalog object, the cast fails with
                // ClassCastException.
                Opening opening = (Opening) instanceFactory.createInstance(rs.getLong(2), rs.getString(3),
                        null, extended, catalogObject,
                        new Dimension2DImpl(rs.getDouble(6), rs.getDouble(5)),
                        rs.getDouble(7), tkn1, tkn2, LknGeoTyp.getLknGeoTyp(rs.getString(4)));

                consumer.accept(opening, isVisible);
            }
        }
    }

    /**
     * Chooses the statement by the concrete locality type. A null locality fails with
     * NullPointerException, and any other subtype fails with IllegalArgumentException naming its
     * class.
     */
    private PreparedStatement getSelectOpeningsStatement(TmpTknKtiTable tmpTknKtiTable, Locality locality) throws SQLException {
        Objects.requireNonNull(locality);
        if(locality instanceof Floor) {
            return getFloorSelectOpeningsStatement(tmpTknKtiTable, (Floor) locality);
        } else if(locality instanceof Building) {
            return getBuildingSelectOpeningsStatement(tmpTknKtiTable, (Building) locality);
        } else if(locality instanceof Area) {
            return getAreaSelectOpeningsStatement(tmpTknKtiTable, (Area) locality);
        } else {
            throw new IllegalArgumentException(locality.getClass().getName());
        }
    }

    /**
     * Restricts both copies of the temporary table to rows with the floor's ETG_ID and a GEB_ID of
     * 0. The table name is spliced into the SQL text, so the key holds both the table name and the
     * floor ID, giving each pair its own statement.
     */
    private PreparedStatement getFloorSelectOpeningsStatement(TmpTknKtiTable tmpTknKtiTable, Floor floor) throws SQLException {
        IfcaDatabase db = getDatabase();
        String key = SelectOpeningMethods.class + "#" + tmpTknKtiTable.name() + "#getFloorSelectOpeningsStatement." + floor.getId();
        // The temporary table is read twice, as tmp1 and tmp2, one copy per LOCHKN endpoint. tmp1
        // must also carry the opening's KTI_ID, while tmp2 only has to match TKN_ID_2. Only
        // endpoints whose TKN_ART is ZONE or LOCHKN join, so an opening with an endpoint missing
        // from the table is left out.
        String sql = "select i.KT_ID, i.KTI_ID, KTI_NAME," +
                "        LKN_GEO_TYP, LKN_HOEHE, LKN_BREITE, LKN_WINKEL," +
                "        tmp1.TKN_ID, tmp1.X, tmp1.Y, tmp1.Z," +
                "        tmp2.TKN_ID, tmp2.X, tmp2.Y, tmp2.Z," +
                "        i.KTI_ALIAS, i.KTI_INVENTAR, i.KTI_SERNO, i.KTI_KST, i.KTI_KDATUM, i.KTI_GARANT," +
                "       i.KTI_INSTALLDATUM, i.KTI_WARTZYKL, i.KTI_LETZTE_WART from " +
                " INFOCABLE.KTI~ i," +
                "      INFOCABLE.LOCHKN~ loch," +
                "      (select * from " + tmpTknKtiTable.name() +
                "       where ?=ETG_ID and 0=GEB_ID" +
                "       and TKN_ART in ('ZONE', 'LOCHKN')) tmp2," +
                "      (select * from " + tmpTknKtiTable.name() +
                "       where ?=ETG_ID and 0=GEB_ID" +
                "       and TKN_ART in ('ZONE', 'LOCHKN')) tmp1" +
                " where tmp1.KTI_ID=loch.KTI_ID and tmp1.TKN_ID=loch.TKN_ID_1 and tmp2.TKN_ID=loch.TKN_ID_2 and loch.KTI_ID=i.KTI_ID";
        PreparedStatement ps = db.getPreparedStatement(key, db.prepareSql(sql));
        // There are two placeholders, one in each subquery, so the same ID is bound twice.
        ps.setLong(1, floor.getId());
        ps.setLong(2, floor.getId());
        return ps;
    }

    /**
     * Same query as for a floor, but both copies filter only by GEB_ID, so rows of every etg in
     * the building are included.
     */
    private PreparedStatement getBuildingSelectOpeningsStatement(TmpTknKtiTable tmpTknKtiTable, Building building) throws SQLException {
        IfcaDatabase db = getDatabase();
        String key = SelectOpeningMethods.class + "#" + tmpTknKtiTable.name() + "#getBuildingSelectOpeningsStatement." + building.getId();
        String sql = "select i.KT_ID, i.KTI_ID, KTI_NAME," +
                "        LKN_GEO_TYP, LKN_HOEHE, LKN_BREITE, LKN_WINKEL," +
                "        tmp1.TKN_ID, tmp1.X, tmp1.Y, tmp1.Z," +
                "        tmp2.TKN_ID, tmp2.X, tmp2.Y, tmp2.Z," +
                "        i.KTI_ALIAS, i.KTI_INVENTAR, i.KTI_SERNO, i.KTI_KST, i.KTI_KDATUM, i.KTI_GARANT," +
                "       i.KTI_INSTALLDATUM, i.KTI_WARTZYKL, i.KTI_LETZTE_WART from " +
                " INFOCABLE.KTI~ i," +
                "      INFOCABLE.LOCHKN~ loch," +
                "      (select * from " + tmpTknKtiTable.name() +
                "       where ?=GEB_ID" +
                "       and TKN_ART in ('ZONE', 'LOCHKN')) tmp2," +
                "      (select * from " + tmpTknKtiTable.name() +
                "       where ?=GEB_ID" +
                "       and TKN_ART in ('ZONE', 'LOCHKN')) tmp1" +
                " where tmp1.KTI_ID=loch.KTI_ID and tmp1.TKN_ID=loch.TKN_ID_1 and tmp2.TKN_ID=loch.TKN_ID_2 and loch.KTI_ID=i.KTI_ID";
        PreparedStatement ps = db.getPreparedStatement(key, db.prepareSql(sql));
        ps.setLong(1, building.getId());
        ps.setLong(2, building.getId());
        return ps;
    }

    /**
     * Same query filtered by CPF_ID; the area's getId is bound as that CPF_ID.
     */
    private PreparedStatement getAreaSelectOpeningsStatement(TmpTknKtiTable tmpTknKtiTable, Area area) throws SQLException {
        IfcaDatabase db = getDatabase();
        String key = SelectOpeningMethods.class + "#" + tmpTknKtiTable.name() + "#getAreaSelectOpeningsStatement." + area.getId();
        String sql = "select i.KT_ID, i.KTI_ID, KTI_NAME," +
                "        LKN_GEO_TYP, LKN_HOEHE, LKN_BREITE, LKN_WINKEL," +
                "        tmp1.TKN_ID, tmp1.X, tmp1.Y, tmp1.Z," +
                "        tmp2.TKN_ID, tmp2.X, tmp2.Y, tmp2.Z," +
                "        i.KTI_ALIAS, i.KTI_INVENTAR, i.KTI_SERNO, i.KTI_KST, i.KTI_KDATUM, i.KTI_GARANT," +
                "       i.KTI_INSTALLDATUM, i.KTI_WARTZYKL, i.KTI_LETZTE_WART from " +
                " INFOCABLE.KTI~ i," +
                "      INFOCABLE.LOCHKN~ loch," +
                "      (select * from " + tmpTknKtiTable.name() +
                "       where ?=CPF_ID" +
                "       and TKN_ART in ('ZONE', 'LOCHKN')) tmp2," +
                "      (select * from " + tmpTknKtiTable.name() +
                "       where ?=CPF_ID" +
                "       and TKN_ART in ('ZONE', 'LOCHKN')) tmp1" +
                " where tmp1.KTI_ID=loch.KTI_ID and tmp1.TKN_ID=loch.TKN_ID_1 and tmp2.TKN_ID=loch.TKN_ID_2 and loch.KTI_ID=i.KTI_ID";
        PreparedStatement ps = db.getPreparedStatement(key, db.prepareSql(sql));
        // Both subquery placeholders take the area ID, which is also part of the statement key.
        ps.setLong(1, area.getId());
        ps.setLong(2, area.getId());
        return ps;
    }
}
