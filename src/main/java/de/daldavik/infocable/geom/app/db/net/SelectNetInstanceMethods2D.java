/*
 * Loads 2D display data for one net instance from the INFOCABLE schema in a single joined query
 * and copies it onto an in-memory Instance. getInstance returns one object per IfcaDatabase,
 * registered on first use. setInstanceData2D binds the instance, cpf and etg IDs and reads the
 * first result row. It builds a Tkn through TknMethods when the instance has none, then sets the
 * top-view symbol name and the angle.
 */
package de.daldavik.infocable.geom.app.db.net;

import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.database.IfcaDatabaseMethods;
import de.daldavik.infocable.database.methods.instance.tkn.TknMethods;
import de.daldavik.infocable.model.instance.Instance;
import de.daldavik.infocable.model.instance.tkn.Tkn;
import de.daldavik.infocable.model.instance.tkn.TknLocation;
import de.daldavik.infocable.model.records.PointOfView;
import de.daldavik.infocable.model.records.TknArt;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Objects;

import javax.vecmath.Point3d;

public class SelectNetInstanceMethods2D extends IfcaDatabaseMethods {

    protected SelectNetInstanceMethods2D(IfcaDatabase database) {
        super(database);
    }

    /**
     * Returns the methods object already registered with db, or creates one and registers it so
     * later calls on the same database find it.
     */
    public static SelectNetInstanceMethods2D getInstance(IfcaDatabase db) {
        SelectNetInstanceMethods2D selectNetInstanceMethods2D = db.getDatabaseMethods(SelectNetInstanceMethods2D.class);
        if(Objects.isNull(selectNetInstanceMethods2D)) {
            selectNetInstanceMethods2D = new SelectNetInstanceMethods2D(db);
            db.addDatabaseMethods(selectNetInstanceMethods2D);
        }
        return selectNetInstanceMethods2D;
    }

    /**
     * Fills the tkn (if not yet set), the top symbol and the angle of {@code instance}
     *
     * @param instance the instance to be filled
     * @param cpfId    the ID of the cpf the tkn location belongs to
     * @param etgId    the ID of the etg the tkn location belongs to
     * @throws SQLException if the database query fails
     */
    public void setInstanceData2D(Instance instance, long cpfId, long etgId) throws SQLException {
        // The (+) marks are outer joins. An instance without a KT_SYMBOLS row of TYP 0 still
        // returns, with a null SYMBOL, and a tkn without a MULTI_TKN row yields 0 from nvl and a
        // null name. Coordinates are divided by the cpf's UOR value.
        String sql = "select t.TKN_ID, t.TKN_NAME, t.TKN_ART," +
                "       tc.TKN_CPF_X/cu.UOR, tc.TKN_CPF_Y/cu.UOR, tc.TKN_CPF_Z/cu.UOR," +
                "       s.SYMBOL, n.NKN_WINKEL, nvl(m.TKN_ID,0), m.TKN_NAME" +
                " from INFOCABLE.MULTI_TKN~ m," +
                "      INFOCABLE.CPF_UOR cu," +
                "     INFOCABLE.KT_SYMBOLS s," +
                "     INFOCABLE.TRASSENKN~ t," +
                "     INFOCABLE.TKN_CPF~ tc," +
                "     INFOCABLE.NETZKN~ n," +
                "     INFOCABLE.KTI~ i" +
                " where ?=i.KTI_ID and i.KTI_ID=n.KTI_ID and n.TKN_ID=tc.TKN_ID and ?=tc.CPF_ID and ?=tc.ETG_ID and tc.TKN_ID=t.TKN_ID and i.KT_ID=s.ID(+) and s.TYP(+)=0 and ?=cu.CPF_ID and t.TKN_ID=m.TKN_ID(+)";
        IfcaDatabase db = getDatabase();
        // The statement key ends with etgId, so statements for different etg values are kept under
        // different keys.
        PreparedStatement ps = db.getPreparedStatement(SelectNetInstanceMethods2D.class + ".setInstanceData." + etgId,
                db.prepareSql(sql));
        // Locking on the statement keeps binding and execution together when other threads use the
        // statement obtained under the same key.
        synchronized (ps) {
            ps.setLong(1, instance.getId());
            ps.setLong(2, cpfId);
            ps.setLong(3, etgId);
            // The fourth parameter binds cpfId again, this time to CPF_UOR.
            ps.setLong(4, cpfId);
            try (ResultSet rs = ps.executeQuery()) {
                // Only the first row is read; with no row the instance is left unchanged.
                if (rs.next()) {
                    // An existing tkn is kept, but the symbol and angle below are overwritten
                    // whenever a row is found.
                    if (Objects.isNull(instance.getTkn())) {
                        TknMethods tknMethods = TknMethods.getInstance(db);
                        TknLocation location = new TknLocation(new Point3d(rs.getDouble(4), rs.getDouble(5), rs.getDouble(6)),
                                cpfId, etgId);
                        // Column 10 is the MULTI_TKN name, null when no such row joined; column 3
                        // is mapped through TknArt.get.
                        Tkn tkn = tknMethods.createTkn(rs.getLong(1), rs.getString(2), rs.getString(10), TknArt.get(rs.getString(3)), location);
                        instance.setTkn(tkn);
                    }
                    instance.getCatalogObject().setSymbolName(PointOfView.TOP, rs.getString(7));
                    instance.setAngle(rs.getDouble(8));
                }
            }
        }
    }

}
