/*
 * Turns catalog objects, port types and pin types into J2DDXFDocument symbols, loaded through
 * DXFCellsDatabaseMethods and wrapped at scale 100000. When a lookup finds no DXF document, the
 * key is logged (only with the debug option) and recorded in a missing list for its kind, and a
 * J2DMissingSymbol placeholder is returned. Later calls with a recorded key skip the database.
 * Placeholder outlines come from the MissingSymbol interface defaults, are built once at scale 1.0
 * and are reused. clear() drops these caches along with the shared line attributes.
 */
package de.daldavik.infocable.geom.j2d.db;

import de.daldavik.cafm.geom.j2d.model.J2DAttributes;
import de.daldavik.cafm.geom.j2d.model.J2DLineAttributes;
import de.daldavik.cafm.geom.scene.properties.LineStyle;
import de.daldavik.cafm.math.Convert2D3d;
import de.daldavik.core.app.CommandLine;
import de.daldavik.dxf.core.DXFDocument;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.database.methods.geom.DXFCellsDatabaseMethods;
import de.daldavik.infocable.geom.app.model.symbol.MissingSymbol;
import de.daldavik.infocable.geom.app.model.symbol.MissingSymbolSize;
import de.daldavik.infocable.model.catalog.CatalogObject;
import de.daldavik.infocable.model.catalog.PinType;
import de.daldavik.infocable.model.catalog.PortType;
import de.daldavik.infocable.model.factory.IfcaFactory;
import de.daldavik.infocable.model.records.PointOfView;
import de.daldavik.j2d.J2DDXFDocument;

import java.awt.Shape;
import java.awt.geom.GeneralPath;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.vecmath.Point3d;

public class J2DSymbolFactory extends IfcaFactory implements MissingSymbol<J2DDXFDocument>
{
    /**
     * Read once per instance; without the debug option, logUnknownSymbol writes nothing.
     */
    private final boolean debug      = CommandLine.getInstance().hasOption("debug");
    /**
     * Keys whose lookup found no DXF document. Each list is created lazily by its getter and reset
     * to null by clear().
     */
    private List<CatalogObject>  missingNetSymbols;
    private List<CatalogObject>  missingRackSymbols;
    private List<PortType>       missingPortSymbols;
    private List<PinType>        missingPinSymbols;
    /**
     * Shared by every placeholder; built from the first LineStyle handed to getAttributes and kept
     * until clear().
     */
    private J2DAttributes        attributes;
    /**
     * Prototypes built at scale 1.0. Only their shapes are reused: each call wraps the shape in a
     * new J2DMissingSymbol at the requested scale.
     */
    private J2DDXFDocument       missingNetSymbol;
    private J2DDXFDocument       missingRackSymbol;
    private J2DDXFDocument       missingPortTypeSymbol;
    private J2DDXFDocument       missingPinTypeSymbol;

    public J2DSymbolFactory(IfcaDatabase database)
    {
        super(database);
    }

    /**
     * Resets every cache to null. The getters rebuild them on next use, so keys recorded as
     * missing before are queried again.
     */
    @Override
    protected void clear() {
        missingNetSymbols     =  null;
        missingRackSymbols    =  null;
        missingPortSymbols    =  null;
        missingPinSymbols     =  null;
        attributes            =  null;
        missingNetSymbol      =  null;
        missingRackSymbol     =  null;
        missingPortTypeSymbol =  null;
        missingPinTypeSymbol  =  null;
    }

    /**
     * Looks up the TOP view symbol for a catalog object. The missing-list check uses
     * List.contains, so it relies on CatalogObject.equals and scans every recorded entry.
     */
    public J2DDXFDocument getNetViewSymbol(CatalogObject catalogObject) throws SQLException, IOException
    {
        J2DDXFDocument j2DDXFDocument;
        // Return a 'missing symbol', if a large number of log messages (logfile) are to be prevented.
        if(getMissingNetSymbols().contains(catalogObject))
        {
            // Already recorded as missing: returns a placeholder without querying the database or
            // logging again.
            j2DDXFDocument = createMissingNetSymbol(100_000.0);
        }
        else
        {
            DXFCellsDatabaseMethods dxfCellsDatabaseMethods = DXFCellsDatabaseMethods.getInstance(getDatabase());
            PointOfView pointOfView = PointOfView.TOP;
            String symbolName = dxfCellsDatabaseMethods.getSymbolName(catalogObject, pointOfView);
            // A null result means there is no DXF document for this name and view, and the else
            // branch handles that case.
            DXFDocument dXFDocument = dxfCellsDatabaseMethods.getDXFDocument(symbolName, pointOfView);
            if (Objects.nonNull(dXFDocument))
            {
                j2DDXFDocument = new J2DDXFDocument(dXFDocument, 100_000.0);
            }
            else
            {
                logUnknownSymbol(catalogObject.getName(), pointOfView, symbolName);
                // Recording the object sends every later call for it into the early branch above.
                getMissingNetSymbols().add(catalogObject);
                j2DDXFDocument = createMissingNetSymbol(100_000.0);
            }
        }
        return j2DDXFDocument;
    }

    /**
     * Returns the live cache rather than a copy, so entries that callers add or remove change
     * which objects are looked up.
     */
    public List<CatalogObject> getMissingNetSymbols() {
        if (Objects.isNull(missingNetSymbols))
        {
            missingNetSymbols = new ArrayList<>(2);
        }
        return missingNetSymbols;
    }

    /**
     * Follows the same flow as getNetViewSymbol, but the view comes from getPointOfView and misses
     * go to the rack list and rack placeholder.
     */
    public J2DDXFDocument getRackViewSymbol(CatalogObject catalogObject) throws SQLException, IOException
    {
        J2DDXFDocument j2DDXFDocument;
        // Return a 'missing symbol', if a large number of log messages (logfile) are to be prevented.
        if(getMissingRackSymbols().contains(catalogObject))
        {
            j2DDXFDocument = createMissingRackSymbol(100_000.0);
        }
        else
        {
            DXFCellsDatabaseMethods dxfCellsDatabaseMethods = DXFCellsDatabaseMethods.getInstance(getDatabase());
            PointOfView pointOfView = getPointOfView(catalogObject);
            String symbolName = dxfCellsDatabaseMethods.getSymbolName(catalogObject, pointOfView);
            DXFDocument dXFDocument = dxfCellsDatabaseMethods.getDXFDocument(symbolName, pointOfView);
            if (Objects.nonNull(dXFDocument))
            {
                j2DDXFDocument = new J2DDXFDocument(dXFDocument, 100_000.0);
            }
            else
            {
                logUnknownSymbol(catalogObject.getName(), pointOfView, symbolName);
                getMissingRackSymbols().add(catalogObject);
                j2DDXFDocument = createMissingRackSymbol(100_000.0);
            }
        }
        return j2DDXFDocument;
    }

    public List<CatalogObject> getMissingRackSymbols() {
        if (Objects.isNull(missingRackSymbols))
        {
            missingRackSymbols = new ArrayList<>(2);
        }
        return missingRackSymbols;
    }

    /**
     * Returns FRONT for every catalog object without reading the argument.
     */
    private PointOfView getPointOfView(CatalogObject catalogObject)
    {
        return PointOfView.FRONT;
    }

    /**
     * Uses the port type's own symbol name directly in TOP view, with no getSymbolName step, and
     * the log line reports that same name.
     */
    public J2DDXFDocument getPortTypeSymbol(PortType portType) throws SQLException, IOException
    {
        J2DDXFDocument j2DDXFDocument;
        // Return a 'missing symbol', if a large number of log messages (logfile) are to be prevented.
        if(getMissingPortSymbols().contains(portType))
        {
            j2DDXFDocument = createMissingPortSymbol(100_000.0);
        }
        else
        {
            DXFCellsDatabaseMethods dxfCellsDatabaseMethods = DXFCellsDatabaseMethods.getInstance(getDatabase());
            DXFDocument dXFDocument = dxfCellsDatabaseMethods.getDXFDocument(portType.getSymbol(), PointOfView.TOP);
            if (Objects.nonNull(dXFDocument))
            {
                j2DDXFDocument = new J2DDXFDocument(dXFDocument, 100_000.0);
            }
            else
            {
                logUnknownSymbol(portType.getName(), PointOfView.TOP, portType.getSymbol());
                getMissingPortSymbols().add(portType);
                j2DDXFDocument = createMissingPortSymbol(100_000.0);
            }
        }
        return j2DDXFDocument;
    }

    public List<PortType> getMissingPortSymbols() {
        if (Objects.isNull(missingPortSymbols))
        {
            missingPortSymbols = new ArrayList<>(2);
        }
        return missingPortSymbols;
    }

    /**
     * Mirrors getPortTypeSymbol for pin types, using the pin list and the pin prototype.
     */
    public J2DDXFDocument getPinTypeSymbol(PinType pinType) throws SQLException, IOException
    {
        J2DDXFDocument j2DDXFDocument;
        // Return a 'missing symbol', if a large number of log messages (logfile) are to be prevented.
        if(getMissingPinSymbols().contains(pinType))
        {
            j2DDXFDocument = createMissingPinSymbol(100_000.0);
        }
        else
        {
            DXFCellsDatabaseMethods dxfCellsDatabaseMethods = DXFCellsDatabaseMethods.getInstance(getDatabase());
            DXFDocument dXFDocument = dxfCellsDatabaseMethods.getDXFDocument(pinType.getSymbol(), PointOfView.TOP);
            if (Objects.nonNull(dXFDocument))
            {
                j2DDXFDocument = new J2DDXFDocument(dXFDocument, 100_000.0);
            }
            else
            {
                logUnknownSymbol(pinType.getName(), PointOfView.TOP, pinType.getSymbol());
                getMissingPinSymbols().add(pinType);
                j2DDXFDocument = createMissingPinSymbol(100_000.0);
            }
        }
        return j2DDXFDocument;
    }

    public List<PinType> getMissingPinSymbols()
    {
        if (Objects.isNull(missingPinSymbols))
        {
            missingPinSymbols = new ArrayList<>(2);
        }
        return missingPinSymbols;
    }

    /**
     * The prototype is always built at 1.0, and only the returned wrapper gets the requested
     * scale. Scale 100000 thus draws the prototype's outline 100000 times larger.
     */
    @Override
    public J2DDXFDocument createMissingNetSymbol(double scale)
    {
        if (Objects.isNull(missingNetSymbol))
        {
            missingNetSymbol = MissingSymbol.super.createMissingNetSymbol(1.0);
        }
        // getLineStyle() takes effect only while no attributes are cached; after that, every
        // placeholder reuses the first style's attributes.
        return new J2DMissingSymbol(missingNetSymbol.getShape(), getAttributes(getLineStyle()), scale);
    }

    @Override
    public J2DDXFDocument createMissingRackSymbol(double scale)
    {
        if (Objects.isNull(missingRackSymbol))
        {
            missingRackSymbol = MissingSymbol.super.createMissingRackSymbol(1.0);
        }
        return new J2DMissingSymbol(missingRackSymbol.getShape(), getAttributes(getLineStyle()), scale);
    }

    @Override
    public J2DDXFDocument createMissingPortSymbol(double scale)
    {
        if (Objects.isNull(missingPortTypeSymbol))
        {
            missingPortTypeSymbol = MissingSymbol.super.createMissingPortSymbol(1.0);
        }
        return new J2DMissingSymbol(missingPortTypeSymbol.getShape(), getAttributes(getLineStyle()), scale);
    }

    @Override
    public J2DDXFDocument createMissingPinSymbol(double scale)
    {
        if (Objects.isNull(missingPinTypeSymbol))
        {
            missingPinTypeSymbol = MissingSymbol.super.createMissingPinSymbol(1.0);
        }
        return  new J2DMissingSymbol(missingPinTypeSymbol.getShape(), getAttributes(getLineStyle()), scale);
    }

    /**
     * Builds a two-segment outline from the path points for the given size. The lineStyle takes
     * effect only if no attributes are cached yet.
     */
    @Override
    public J2DDXFDocument createMissingSymbol(MissingSymbolSize missingSymbolSize, double scale, LineStyle lineStyle)
    {
        Shape shape = createShape(getSymbolPathPointsInMeter(missingSymbolSize));
        J2DAttributes attributes = getAttributes(lineStyle);
        return new J2DMissingSymbol(shape, attributes, scale);
    }

    /**
     * Reads only rows 0 and 1 and the first two points of each, so the array needs at least that
     * many. Row 1 is appended with connect=false, which gives two separate strokes instead of one
     * joined polyline.
     */
    private Shape createShape(Point3d[][] symbolPathPoints)
    {
        GeneralPath generalPath = new GeneralPath(Convert2D3d.createLine2D(symbolPathPoints[0][0], symbolPathPoints[0][1]));
        generalPath.append(Convert2D3d.createLine2D(symbolPathPoints[1][0], symbolPathPoints[1][1]), false);
        return generalPath;
    }

    private J2DAttributes getAttributes(LineStyle lineStyle) {
        if(Objects.isNull(attributes))
        {
            // Line width comes from the style, and the style's colour is applied through
            // J2DAttributes.
            J2DLineAttributes lineAttributes = new J2DLineAttributes(lineStyle.getLineWidth(), 0);
            attributes = new J2DAttributes(lineStyle.getColor(), lineAttributes);
        }
        return attributes;
    }

    /**
     * java.util.logging fills placeholders {0} to {2} from the array in order, giving type name,
     * view and symbol name, and logs them at SEVERE.
     */
    private void logUnknownSymbol(String typeName, PointOfView pointOfView, String symbolName)
    {
        if(debug)
        {
            Logger logger = Logger.getLogger(J2DSymbolFactory.class.getName());
            logger.log(Level.SEVERE, "{0} unknown symbol({1}): {2}", new Object[]{typeName, pointOfView, symbolName});
        }
    }
}
