/*
 * Reads and writes the geometry of openings: the two placement points, shape type, width, height
 * and angle, plus the zones and door/window installations attached to them. Each method fetches a
 * named prepared statement from the shared database object and locks it while binding parameters
 * and reading results. Several lookups are lazy: a null second point or dimension, or zero
 * children, on an Opening triggers a load. getDoWis and getDoWiOpening rely on
 * getOpeningAttributes and the hierarchy loader to complete an opening before its installations
 * are read.
 */
package de.daldavik.infocable.database.methods.instance;

import de.daldavik.cafm.math.model.Dimension2DImpl;
import de.daldavik.core.database.Database;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.database.IfcaDatabaseMethods;
import de.daldavik.infocable.database.methods.infrastructure.ZoneMethods;
import de.daldavik.infocable.model.factory.TknFactory;
import de.daldavik.infocable.model.infrastructure.zone.Zone;
import de.daldavik.infocable.model.instance.DoWi;
import de.daldavik.infocable.model.instance.Instance;
import de.daldavik.infocable.model.instance.InstanceChildInstance;
import de.daldavik.infocable.model.instance.opening.Opening;
import de.daldavik.infocable.model.instance.tkn.Tkn;
import de.daldavik.infocable.model.records.LknGeoTyp;
import de.daldavik.infocable.model.records.TknArt;

import java.awt.geom.Dimension2D;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import javax.vecmath.Point3d;

public class OpeningMethods extends IfcaDatabaseMethods {

    private OpeningMethods(Database database) {
        super(database);
    }

    /**
     * Returns the one instance registered with this database, creating and registering it on first
     * request so later calls reuse it.
     */
    public static OpeningMethods getInstance(final IfcaDatabase database) {
        OpeningMethods openingMethods = database.getDatabaseMethods(OpeningMethods.class);
        if (openingMethods == null) {
            openingMethods = new OpeningMethods(database);
            database.addDatabaseMethods(openingMethods);
        }
        return openingMethods;
    }

    /**
     * Schreibt das gegebene {@link Opening} in die Datenbank.
     *
     * @param opening
     * @throws SQLException
     */
    public void insertOpening(Opening opening) throws SQLException {
        IfcaDatabase db = getDatabase();
        String sql = "insert into INFOCABLE.LOCHKN~ (KTI_ID, TKN_ID_1, TKN_ID_2, LKN_GEO_TYP, LKN_BREITE, LKN_HOEHE, LKN_WINKEL) "
                + "values (?, ?, ?, ?, ?, ?, ?)";
        // The statement is looked up by a name key, so the same object can reach other callers;
        // locking it keeps the binding of parameters and the execution together.
        PreparedStatement ps = db.getPreparedStatement(OpeningMethods.class + "#insertOpening", db.prepareSql(sql));
        synchronized (ps) {
            ps.setLong(1, opening.getId());
            ps.setLong(2, opening.getTkn1().getId());
            ps.setLong(3, opening.getTkn2().getId());
            // The shape type is stored by its symbol; getOpeningAttributes turns it back with
            // LknGeoTyp.getLknGeoTyp.
            ps.setString(4, opening.getLknGeoType().getSymbol());
            ps.setDouble(5, opening.getDimensionMM().getWidth());
            ps.setDouble(6, opening.getDimensionMM().getHeight());
            ps.setDouble(7, opening.getAngle());
            ps.execute();
        }
    }

    /**
     * Liest die Daten des gegebenen {@link Opening} aus der Datenbank.
     *
     * @param opening
     */
    public void getOpeningAttributes(Opening opening) {
        IfcaDatabase db = getDatabase();
        // Point coordinates are divided by the UOR of the first point's CPF, so stored units
        // become model units; for example, TKN_CPF_X 5000 with UOR 1000 yields 5.0. Both points
        // are scaled by that same factor.
        String sql = "select LKN_GEO_TYP, LKN_HOEHE, LKN_BREITE, LKN_WINKEL, " +
                " tc1.TKN_ID, tc1.TKN_CPF_X/cu.UOR, tc1.TKN_CPF_Y/cu.UOR, tc1.TKN_CPF_Z/cu.UOR, " +
                " tc2.TKN_ID, tc2.TKN_CPF_X/cu.UOR, tc2.TKN_CPF_Y/cu.UOR, tc2.TKN_CPF_Z/cu.UOR, " +
                " tc1.CPF_ID, tc1.ETG_ID, tc2.CPF_ID, tc2.ETG_ID " +
                "from " +
                " CPF_UOR cu, INFOCABLE.TKN_CPF~ tc2, INFOCABLE.LOCHKN~ l, " +
                "INFOCABLE.TKN_CPF~ tc1 where tc1.TKN_ID=l.TKN_ID_1 and l.TKN_ID_2=tc2.TKN_ID and l.KTI_ID=?" +
                " and tc1.CPF_ID=cu.CPF_ID";
        try {
            PreparedStatement ps = db.getPreparedStatement(OpeningMethods.class + "#addOpeningAttributes", db.prepareSql(sql));
            synchronized (ps) {
                ps.setLong(1, opening.getId());

                final ResultSet rs = ps.executeQuery();
                // Only the first row is used; if no LOCHKN row matches the id, the opening is left
                // unchanged.
                if (rs.next()) {
                    final TknFactory tknFactory = TknFactory.getFactory(db, TknFactory.class);
                    final Tkn tkn1 = tknFactory.createTkn(rs.getLong(5), null,
                            TknArt.LOCHKN, new Point3d(rs.getDouble(6),
                                    rs.getDouble(7), rs.getDouble(8)), rs.getLong(13),
                            rs.getLong(14));
                    final Tkn tkn2 = tknFactory.createTkn(rs.getLong(9), null,
                            TknArt.LOCHKN, new Point3d(rs.getDouble(10),
                                    rs.getDouble(11), rs.getDouble(12)), rs.getLong(15),
                            rs.getLong(16));
                    // Column 3 is LKN_BREITE and column 2 is LKN_HOEHE, so width comes first and
                    // height second, matching the order written by insertOpening.
                    opening.setDimensionMM(new Dimension2DImpl(rs.getDouble(3), rs.getDouble(2)));
                    opening.setAngle(rs.getDouble(4));
                    opening.setTkn1(tkn1);
                    opening.setTkn2(tkn2);
                    opening.setLknGeoType(LknGeoTyp.getLknGeoTyp(rs.getString(1)));
                }
            }
        } catch (SQLException ex) {
            // SQL errors are logged and swallowed, so callers cannot tell a failed read from a
            // missing row.
            java.util.logging.Logger.getLogger(OpeningMethods.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Prüft, ob das gegebene {@link Instance} uneingeschränkt varibel (siehe GEOMETRIE) ist - also ohne Einschränkung
     * verwendet werden kann.
     *
     * @param instance der Installation
     * @return
     */
    public boolean isUnconstrained(Instance instance) {
        // Starts true, so an instance with no installed children counts as unconstrained.
        boolean isUnconstrained = true;
        try {
            IfcaDatabase db = getDatabase();
            String sql = "select wert from wertattributlabel where kt_id=? and name ='GEOMETRIE' " +
                    "and wert='GEOMETRY_VARIABEL'";
            PreparedStatement ps = db.getPreparedStatement(OpeningMethods.class + "#isUnconstrained", sql);
            // Children are loaded first if needed, because the loop below walks getAllChildren.
            if (!instance.isChildrenAdded()) {
                InstanceHierarchyMethods.getInstance(db).getInstanceHierarchy(instance, false);
            }
            synchronized (ps) {
                for (InstanceChildInstance child : instance.getAllChildren()) {
                    Instance builtInInstance = child.getInstallation();
                    if (builtInInstance != null) {
                        ps.setObject(1, builtInInstance.getCatalogObject().getId());
                        ResultSet rs = ps.executeQuery();
                        // Each child installation must have a GEOMETRY_VARIABEL label on its
                        // catalog object; one child without it turns the result false. Later
                        // children do not turn it back to true.
                        isUnconstrained &= rs.first();
                    }
                }
            }
        } catch (SQLException ex) {
            // On an SQL error the value built up so far is returned.
            java.util.logging.Logger.getLogger(OpeningMethods.class.getName()).log(Level.SEVERE, null, ex);
        }
        return isUnconstrained;
    }

    public List<Zone> getOpeningZones(final long openingInstanceId) throws SQLException {
        final List<Zone> zones = new ArrayList<>(2);
        IfcaDatabase db = getDatabase();

        // Selects zones linked to either of the opening's two points. A zone linked to both points
        // yields two rows and is added twice.
        String sql = "select ZON_ID from INFOCABLE.ZON_TKN~, INFOCABLE.LOCHKN~ where KTI_ID=?" +
                " and TKN_ID in (TKN_ID_1, TKN_ID_2)";

        PreparedStatement ps = db.getPreparedStatement(OpeningMethods.class + "#getZones", db.prepareSql(sql));
        synchronized (ps) {
            ps.setLong(1, openingInstanceId);
            try (ResultSet rs = ps.executeQuery()) {
                final ZoneMethods zoneMethods = ZoneMethods.getInstance(db);
                while (rs.next()) {
                    zones.add(zoneMethods.getZoneById(rs.getLong(1)));
                }
            }
        }
        return zones;
    }

    public Dimension2D getOpeningDimension(Opening opening) throws SQLException {
        // Dimension is loaded only when not yet set, and is then kept on the opening. If no row
        // matches, it stays null and null is returned.
        if (Objects.isNull(opening.getDimensionMM())) {
            IfcaDatabase db = getDatabase();

            String sql = "select LKN_BREITE, LKN_HOEHE from INFOCABLE.LOCHKN~ where ?=KTI_ID";

            PreparedStatement ps = db.getPreparedStatement(OpeningMethods.class + "#getOpeningDimension", db.prepareSql(sql));
            synchronized (ps) {
                ps.setLong(1, opening.getId());
                try (ResultSet rs = ps.executeQuery()) {
                    if (rs.next()) {
                        opening.setDimensionMM(new Dimension2DImpl(rs.getDouble(1), rs.getDouble(2)));
                    }
                }
            }
        }
        return opening.getDimensionMM();
    }

    public Collection<DoWi> getDoWis(Opening opening) throws SQLException {
        final InstanceHierarchyMethods instanceHierarchyMethods = InstanceHierarchyMethods.getInstance(getDatabase());

        // A missing second point marks an opening whose attributes are not loaded yet.
        if (Objects.isNull(opening.getTkn2())) {
            OpeningMethods openingMethods = OpeningMethods.getInstance(getDatabase());
            openingMethods.getOpeningAttributes(opening);
        }
        // Installations are loaded only when the opening has no children, so an opening that
        // already has children is not reloaded.
        if (opening.numChildren() == 0) {
            instanceHierarchyMethods.addInstallations(opening);
        }
        // Keeps only children whose installation is a DoWi and returns those installations.
        return opening.getChildren(childInstance -> childInstance.getInstallation() instanceof DoWi)
                .stream().map(childInstance -> ((DoWi) childInstance.getInstallation()))
                .collect(Collectors.toList());
    }

    public Opening getDoWiOpening(DoWi doWi) throws SQLException {
        if (Objects.isNull(doWi.getOpening())) {
            IfcaDatabase db = getDatabase();

            // The KTI_KTI row with the door or window as child gives its parent instance id, which
            // is cast to Opening.
            String sql = "select KTI_ID from INFOCABLE.KTI_KTI~ where KTI_ID_CH=?";
            PreparedStatement ps = db.getPreparedStatement(OpeningMethods.class + "#getDoWiOpening", db.prepareSql(sql));
            synchronized (ps) {
                ps.setLong(1, doWi.getId());
                try (ResultSet rs = ps.executeQuery()) {
                    if (rs.next()) {
                        final InstanceMethods instanceMethods = InstanceMethods.getInstance(db);
                        // The parent is then completed the same way as in getDoWis. The result is
                        // whatever doWi.getOpening() holds after these loads.
                        final Opening opening = (Opening) instanceMethods.getInstanceById(rs.getLong(1));

                        if (Objects.isNull(opening.getTkn2())) {
                            OpeningMethods openingMethods = OpeningMethods.getInstance(getDatabase());
                            openingMethods.getOpeningAttributes(opening);
                        }
                        if (opening.numChildren() == 0) {
                            final InstanceHierarchyMethods instanceHierarchyMethods = InstanceHierarchyMethods.getInstance(db);
                            instanceHierarchyMethods.addInstallations(opening);
                        }
                    }
                }
            }
        }
        return doWi.getOpening();
    }
}
