/*
 * Reads symbol geometry for catalog objects from the cuboid (QUADER) and cylinder (ZYLINDER)
 * tables and stores the results on the CatalogObject itself, so repeated calls skip the database.
 * getGeometryObject sets the geometry type and dimensions once. getDatabaseSymbolBounds builds and
 * caches a rectangle for each point of view, falling back to DXF drawing bounds through
 * getDXFDocumentBounds. getJ2DDatabaseBounds maps that rectangle through a placed instance's
 * transform. For variable geometry, getMaxGeometrieObject and getMaxChildGeometry call each other
 * to pick the widest visible child. Each query synchronizes on its prepared statement while
 * setting parameters and reading rows, so calls on the same statement object do not interleave.
 */
package de.daldavik.infocable.database.methods.geom;

import de.daldavik.cafm.geom.scene.view.SceneViewConstants;
import de.daldavik.core.database.Database;
import de.daldavik.dxf.core.DXFDocument;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.database.IfcaDatabaseMethods;
import de.daldavik.infocable.database.methods.catalog.CatalogObjectMethods;
import de.daldavik.infocable.geom.j2d.model.node.instance.J2DInstance;
import de.daldavik.infocable.model.catalog.CatalogObject;
import de.daldavik.infocable.model.catalog.ChildCatalogObject;
import de.daldavik.infocable.model.geom.GeometryObject;
import de.daldavik.infocable.model.geom.GeometryProperty;
import de.daldavik.infocable.model.geom.GeometryType;
import de.daldavik.infocable.model.instance.Instance;
import de.daldavik.infocable.model.records.PointOfView;
import de.daldavik.j2d.J2DDXFDocument;

import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

/**
 * Datenbank Methoden für die Geometrie eines Symbols.
 */
public class GeometryDatabaseMethods extends IfcaDatabaseMethods {

    /**
     * Private, so callers obtain the object through getInstance, which registers it on the
     * database.
     */
    private GeometryDatabaseMethods(Database database) {
        super(database);
    }

    /**
     * Returns the instance already registered on the database for this class, or creates one and
     * registers it, so later calls with the same database get the same object.
     */
    public static GeometryDatabaseMethods getInstance(IfcaDatabase database) {
        GeometryDatabaseMethods geometryDatabaseMethods =
                database.getDatabaseMethods(GeometryDatabaseMethods.class);
        if (geometryDatabaseMethods == null) {
            geometryDatabaseMethods = new GeometryDatabaseMethods(database);
            database.addDatabaseMethods(geometryDatabaseMethods);
        }
        return geometryDatabaseMethods;
    }

    /**
     * Returns the catalog object itself, filled in. It queries only while the geometry type is
     * null, and the no-row case also sets a type, so each object is read at most once.
     */
    public GeometryObject<Double> getGeometryObject(CatalogObject catalogObject) throws SQLException {
        if (Objects.isNull(catalogObject.getGeometryType())) {
            IfcaDatabase db = getDatabase();
            // The union reads both shapes through one column layout, with a cylinder's diameter
            // repeated as width and depth. The attribute join keeps only rows whose attribute is
            // named by parameter 2.
            String sql = "select geo.HOE_MM, geo.BREI_MM, geo.TIEF_MM, WERT from INFOCABLE.ATTRIBUT a, INFOCABLE.ATTWERT aw, " +
                    "     (select KT_ID, WERT_ID, HOE_MM, BREI_MM, TIEF_MM from INFOCABLE.QUADER " +
                    "      union all " +
                    "      select KT_ID, WERT_ID, HOE_MM, DURCHM_MM BREI_MM, DURCHM_MM TIEF_MM " +
                    "      from INFOCABLE.ZYLINDER) geo, " +
                    "     INFOCABLE.KTWERT kw where ?=kw.KT_ID and kw.KT_ID=geo.KT_ID and geo.WERT_ID=kw.WERT_ID " +
                    "and kw.WERT_ID=aw.WERT_ID and aw.AT_ID=a.AT_ID and a.NAME=?";
            // The key is built from the class's toString, which includes the "class " prefix.
            PreparedStatement ps = db.getPreparedStatement(GeometryDatabaseMethods.class + "#getGeometrieObject", sql);
            synchronized (ps) {
                ps.setLong(1, catalogObject.getId());
                ps.setString(2, "GEOMETRIE");
                try (ResultSet rs = ps.executeQuery()) {
                    // Only the first matching row is used. GeometryType.valueOf throws
                    // IllegalArgumentException if WERT is not exactly an enum constant name.
                    if (rs.next()) {
                        catalogObject.setGeometryType(GeometryType.valueOf(rs.getString(4)));
                        catalogObject.setHeight(rs.getDouble(1));
                        // For a cylinder, column 2 holds DURCHM_MM, so it is stored as the
                        // diameter rather than the width.
                        if (catalogObject.getGeometryType() == GeometryType.GEOMETRY_ZYLINDER) {
                            catalogObject.setDiameter(rs.getDouble(2));
                        } else {
                            catalogObject.setWidth(rs.getDouble(2));
                            catalogObject.setDepth(rs.getDouble(3));
                        }
                    } else {
                        // No geometry row means the size is not fixed, which getMaxGeometrieObject
                        // resolves from the child parts.
                        catalogObject.setGeometryType(GeometryType.GEOMETRY_VARIABEL);
                    }
                }
            }
        }
        return catalogObject;
    }

    /**
     * Liefert die Größe eines Symbols als W x H.
     *
     * @param catalogObject das Katalog Objekt.
     * @param pointOfView die Sichtposition.
     * @param scale der Abbildungsmasstab.
     * @return die zu ermittelnden Größen.
     * @throws SQLException
     */
    public Rectangle2D getDatabaseSymbolBounds(CatalogObject catalogObject,
                                               PointOfView pointOfView,
                                               double scale) throws SQLException, IOException {
        // Bounds are cached per point of view on the catalog object. Once a view is added, this
        // returns the stored rectangle, even if it was built with a different scale.
        if (!catalogObject.isBoundsAdded(pointOfView)) {
            Rectangle2D bounds = null;
            IfcaDatabase db = getDatabase();
            // The %s fills the second selected column: HOE_MM for the front view, TIEF_MM for any
            // other view. For example, a 600 mm wide, 2000 mm high and 400 mm deep cuboid at scale
            // 0.1 gives 60 x 200 from the front and 60 x 40 otherwise.
            String format = "select geo.BREI_MM, geo.%s, geo.HOE_MM from WERTATTRIBUTLABEL v, " +
                    "     (select KT_ID, WERT_ID, HOE_MM, BREI_MM, TIEF_MM from QUADER " +
                    "      union all " +
                    "      select KT_ID, WERT_ID, HOE_MM, DURCHM_MM BREI_MM, DURCHM_MM TIEF_MM from ZYLINDER) geo " +
                    "where ?=geo.KT_ID and geo.KT_ID=v.KT_ID and geo.WERT_ID=v.WERT_ID and v.NAME='GEOMETRIE' ";
            // The view name is part of the key because the SQL text differs between the front view
            // and the other views.
            String key = String.format(GeometryDatabaseMethods.class + ".getBounds.%s", pointOfView.name());
            PreparedStatement ps;
            if (pointOfView == PointOfView.FRONT) {
                ps = db.getPreparedStatement(key, String.format(format, "HOE_MM"));
            } else {
                ps = db.getPreparedStatement(key, String.format(format, "TIEF_MM"));
            }
            synchronized (ps) {
                ps.setObject(1, catalogObject.getId());
                try (ResultSet rs = ps.executeQuery()) {
                    if (rs.next()) {
                        // The rectangle starts at the origin and holds only the scaled size, in
                        // the form width by height.
                        bounds = new Rectangle2D.Double(
                                0,
                                0,
                                rs.getDouble(1) * scale,
                                rs.getDouble(2) * scale
                        );
                        // The unscaled millimetre values are also written back. For a cylinder,
                        // column 1 is the diameter, which lands in the width.
                        catalogObject.setWidth(rs.getDouble(1));
                        catalogObject.setHeight(rs.getDouble(3));
                    }
                }
            }
            // Without a geometry row, the size comes from the symbol's DXF drawing for this view.
            if (Objects.isNull(bounds)) {
                bounds = getDXFDocumentBounds(catalogObject, pointOfView, scale);
            }
            // Whatever rectangle was found is cached, including the empty one the DXF fallback
            // returns when no drawing exists.
            catalogObject.addBounds(pointOfView, bounds);
        }
        return catalogObject.getBounds(pointOfView);
    }

    /**
     * Liefert die Größe eines Symbols als W x H. Unterschied zu der Methode getDatabaseSymbolBounds liegt an den
     * nicht vorhandenen Geometriedaten für das Symbol in der Datenbank.
     *
     * @param catalogObject das Katalog Objekt.
     * @param pointOfView die Sichtposition.
     * @param scale der Abbildungsmasstab.
     * @return die zu ermittelnden Größen.
     * @throws SQLException
     */
    public Rectangle2D getDXFDocumentBounds(CatalogObject catalogObject,
                                            PointOfView pointOfView,
                                            double scale) throws SQLException, IOException {
        // Unlike getDatabaseSymbolBounds, this does not cache its result. The scale is multiplied
        // by the scene's metre-to-millimetre factor before the drawing is measured.
        IfcaDatabase db = getDatabase();
        DXFCellsDatabaseMethods dxfCellsDatabaseMethods = DXFCellsDatabaseMethods.
                getInstance(db);
        DXFDocument dxfDocument = dxfCellsDatabaseMethods.getCatalogObjectDXFDocument(catalogObject,
                pointOfView);
        if (dxfDocument != null) {
            J2DDXFDocument j2ddxfDocument = new J2DDXFDocument(dxfDocument,
                    SceneViewConstants.SCALE_METER_TO_MILLI * scale);
            return j2ddxfDocument.getBounds2D(false);
        }
        // With no DXF document, an empty rectangle at the origin with zero size is returned.
        return new Rectangle2D.Double();
    }

    /**
     * Uses a scale of 100 when the view's bounds are not cached yet, and the cached rectangle as
     * stored otherwise.
     */
    public Rectangle2D getJ2DDatabaseBounds(J2DInstance j2dInstance,
                                            PointOfView pointOfView) throws Exception {
        Instance instance = j2dInstance.getInstance();
        CatalogObject catalogObject = instance.getCatalogObject();
        Rectangle2D bounds;
        if (catalogObject.isBoundsAdded(pointOfView)) {
            bounds = (Rectangle2D) catalogObject.getBounds(pointOfView).clone();
        } else {
            bounds = getDatabaseSymbolBounds(catalogObject, pointOfView, 100);
        }
        // The instance's affine transform moves the local rectangle to its placed position.
        // getBounds2D returns the axis-aligned box around the result, so a 90-degree rotation of a
        // 60 x 200 rectangle yields 200 x 60.
        return j2dInstance.getAffineTransform().createTransformedShape(bounds).getBounds2D();
    }

    /**
     * Fixed cuboid or cylinder geometry is returned as read. For variable geometry, the widest
     * visible child's geometry is used, or the catalog object's default when there is no such
     * child. A child that is itself variable is resolved the same way, recursively.
     */
    public GeometryObject<Double> getMaxGeometrieObject(CatalogObject catalogObject) throws SQLException {
        GeometryObject<Double> geometryTypeObject = getGeometryObject(catalogObject);
        if (geometryTypeObject.getGeometryType() == GeometryType.GEOMETRY_VARIABEL) {
            geometryTypeObject = Optional.
                    ofNullable(getMaxChildGeometry(catalogObject)).orElseGet(() -> GeometryProperty.getDefault(catalogObject));
        }
        return geometryTypeObject;
    }

    public Map<GeometryProperty, Number> getCylinder(CatalogObject catalogObject,
                                                     GeometryType geometryType) throws SQLException {
        // Keys come from the selected column names through GeometryProperty.getGeometryProperty.
        // If no row matches, the map is returned empty.
        Map<GeometryProperty, Number> cylinder = new HashMap<>(2);
        IfcaDatabase db = getDatabase();
        String sql = "select HOE_MM, DURCHM_MM from INFOCABLE.ATTWERT a, INFOCABLE.ZYLINDER z " +
                "where z.KT_ID=? and z.WERT_ID=a.WERT_ID and a.WERT=?";
        PreparedStatement ps = db.getPreparedStatement(this.getClass().getSimpleName() + ".getCylinder", sql);
        synchronized (ps) {
            ps.setObject(1, catalogObject.getId());
            // Only the row whose attribute value equals the type's symbol is read, and only the
            // first such row is used.
            ps.setObject(2, geometryType.getSymbol());
            try (ResultSet rs = ps.executeQuery()) {
                if (rs.next()) {
                    ResultSetMetaData rm = rs.getMetaData();
                    for (int columnIndex = 1; columnIndex <= rm.getColumnCount(); columnIndex++) {
                        GeometryProperty geometryProperty = GeometryProperty.getGeometryProperty(rm.getColumnName(columnIndex));
                        cylinder.put(geometryProperty,rs.getDouble(columnIndex));
                    }
                }
            }
        }
        return cylinder;
    }

    public Map<GeometryProperty, Number> getCuboid(CatalogObject catalogObject,
                                                   GeometryType geometryType) throws SQLException {
        // Same lookup as getCylinder but with three columns: height, width and depth.
        Map<GeometryProperty, Number> cuboid = new HashMap<>(2);
        IfcaDatabase db = getDatabase();
        String sql = "select HOE_MM, BREI_MM, TIEF_MM from INFOCABLE.ATTWERT a, INFOCABLE.QUADER q " +
                "where q.KT_ID=? and q.WERT_ID=a.WERT_ID and a.WERT=?";
        PreparedStatement ps = db.getPreparedStatement(GeometryDatabaseMethods.class + "#getCuboid", sql);
        synchronized (ps) {
            ps.setObject(1, catalogObject.getId());
            ps.setObject(2, geometryType.getSymbol());
            try (ResultSet rs = ps.executeQuery()) {
                if (rs.next()) {
                    ResultSetMetaData rm = rs.getMetaData();
                    for (int columnIndex = 1; columnIndex <= rm.getColumnCount(); columnIndex++) {
                        GeometryProperty geometryProperty = GeometryProperty.getGeometryProperty(rm.getColumnName(columnIndex));
                        cuboid.put(geometryProperty,rs.getDouble(columnIndex));
                    }
                }
            }
        }
        return cuboid;
    }

    /**
     * Liefert das nach der Breite größte sichtbare Kind Bauteil.
     *
     * @param catalogObject das Bauteil.
     * @return den zu ermittelnden Größen.
     */
    private GeometryObject<Double> getMaxChildGeometry(CatalogObject catalogObject) throws SQLException {
        // Stays null when there are no visible children, which getMaxGeometrieObject replaces with
        // the default geometry.
        GeometryObject<Double> maxGeometryObject = null;
        IfcaDatabase db = getDatabase();
        CatalogObjectMethods catalogObjectMethods = CatalogObjectMethods.getInstance(db);
        Collection<ChildCatalogObject> childCatalogObjects = catalogObjectMethods.getChildCatalogObjects(catalogObject).
                stream().
                filter(ChildCatalogObject::isVisible).
                collect(Collectors.toList());
        for (ChildCatalogObject childCatalogObject : childCatalogObjects) {
            if (maxGeometryObject == null) {
                maxGeometryObject = getMaxGeometrieObject(childCatalogObject.getCatalogObject());
            } else {
                GeometryObject<Double> nextGeometrieObject = getMaxGeometrieObject(childCatalogObject.getCatalogObject());
                // A child replaces the current maximum only if it is strictly wider, so ties keep
                // the earlier child. For widths 300, 500, 500 the first 500 wins.
                if (Double.compare(nextGeometrieObject.getWidth(), maxGeometryObject.getWidth()) > 0) {
                    maxGeometryObject = nextGeometrieObject;
                }
            }
        }
        return maxGeometryObject;
    }

    /**
     * Adds HRZ multiples of HRM_MM, the extra HK_DIFFHOE_MM and 1. For example, 42, 44.45 and 10
     * give 1866.9 + 10 + 1 = 1877.9. If no row exists it returns 0, and only the first row counts.
     */
    public double getMaxBuildInHight(CatalogObject catalogObject) throws SQLException {
        IfcaDatabase db = getDatabase();
        String sql = "select HRZ, HRM_MM, HK_DIFFHOE_MM from INFOCABLE.HOEHENKN hk, INFOCABLE.SCHRANK s where ?=s.KT_ID and s.KT_ID=hk.KT_ID";
        PreparedStatement ps = db.getPreparedStatement(GeometryDatabaseMethods.class + "#getMaxBuildInHight", sql);
        synchronized (ps) {
            ps.setObject(1, catalogObject.getId());
            try (ResultSet rs = ps.executeQuery()) {
                if (rs.next()) {
                    return (rs.getInt(1) * rs.getDouble(2)) + rs.getDouble(3) + 1;
                } else {
                    return 0;
                }
            }
        }
    }
}
