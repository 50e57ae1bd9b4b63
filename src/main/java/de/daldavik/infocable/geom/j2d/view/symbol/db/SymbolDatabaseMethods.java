/*
 * Builds the scene group for a catalog object's symbol from the database. Structures of type
 * TRASSEN become a J2DLineSymbol drawn with a line style read from the database; all others become
 * a J2DDXFDocument made from the object's stored DXF document. getInstance shares one instance per
 * database, and checkGroup makes sure every result is a J2DGroup.
 */
package de.daldavik.infocable.geom.j2d.view.symbol.db;

import de.daldavik.cafm.geom.j2d.model.J2DGroup;
import de.daldavik.cafm.geom.j2d.model.J2DNode;
import de.daldavik.cafm.geom.scene.properties.LineStyle;
import de.daldavik.dxf.core.DXFDocument;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.database.IfcaDatabaseMethods;
import de.daldavik.infocable.database.methods.geom.DXFCellsDatabaseMethods;
import de.daldavik.infocable.database.methods.geom.GeometryAttributeMethods;
import de.daldavik.infocable.database.methods.geom.LineStyleMethods;
import de.daldavik.infocable.geom.j2d.view.symbol.j2d.model.J2DLineSymbol;
import de.daldavik.infocable.model.catalog.CatalogObject;
import de.daldavik.infocable.model.catalog.Structure;
import de.daldavik.infocable.model.records.PointOfView;
import de.daldavik.j2d.J2DDXFDocument;

import java.awt.geom.Point2D;
import java.io.IOException;
import java.sql.SQLException;

public class SymbolDatabaseMethods extends IfcaDatabaseMethods {

    public static SymbolDatabaseMethods getInstance(IfcaDatabase database) {
        // Looks up the instance registered on this database and creates and registers one only
        // when none is found.
        SymbolDatabaseMethods m = database.getDatabaseMethods(SymbolDatabaseMethods.class);
        if (m == null) {
            database.addDatabaseMethods(m = new SymbolDatabaseMethods(database));
        }
        return m;
    }

    private SymbolDatabaseMethods(IfcaDatabase database) {
        super(database);
    }

    /**
     * Returns a group node unchanged; any other node is wrapped in a new group that takes its
     * place at the same index in its parent, and null yields an empty group.
     */
    private J2DGroup checkGroup(J2DNode node) {
        J2DGroup group;
        if (node instanceof J2DGroup) {
            group = (J2DGroup) node;
        } else {
            group = new J2DGroup();
            if (node != null) {
                J2DGroup parent = node.getSceneGraphParent();
                if (parent != null) {
                    // The wrapper replaces the node in the parent before the node is added to the
                    // wrapper, while indexOfChild can still find the node there.
                    parent.setChild(group, parent.indexOfChild(node));
                }
                group.addChild(node);
            }
        }
        return group;
    }

    public J2DGroup getSymbolGroup(CatalogObject catalogObject, PointOfView pointOfView)
            throws SQLException, IOException {
        J2DNode node;
        Structure structure = catalogObject.getStructure();

        DXFCellsDatabaseMethods cellsMethods = DXFCellsDatabaseMethods.getInstance(getDatabase());

        if (structure.isType("TRASSEN")) {
            GeometryAttributeMethods attributeMethods = GeometryAttributeMethods.getInstance(getDatabase());
            LineStyleMethods lineStyleMethods = LineStyleMethods.getInstance(getDatabase());
            LineStyle lineStyle;
            // The style is found by style id when that configuration is set, otherwise by the
            // symbol name for the requested view.
            if (lineStyleMethods.isStyIdLinesCfg()) {
                long styId = cellsMethods.getStyleId(catalogObject);
                lineStyle = attributeMethods.getLineStyle(styId);
            } else {
                String symbolName = cellsMethods.getSymbolName(catalogObject, pointOfView);
                lineStyle = attributeMethods.getLineStyleNoStyId(symbolName);
            }
            // A fixed stepped line: from (0, 250) to (500, 250), then to (500, 0), then to (1000,
            // 0).
            node = new J2DLineSymbol(lineStyle,
                    new Point2D.Double(0.0, 250.0),
                    new Point2D.Double(500.0, 250.0),
                    new Point2D.Double(500.0, 0.0),
                    new Point2D.Double(1000.0, 0.0));
        } else {
            DXFDocument document = cellsMethods.getCatalogObjectDXFDocument(catalogObject, pointOfView);
            node = new J2DDXFDocument(document, 100000.0);
        }
        return checkGroup(node);
    }
}
