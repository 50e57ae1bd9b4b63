/*
 * Base for loader tasks that turn path ways, zones and openings into block definitions and block
 * references in the scene root's drawing database, registering a scene symbol for each in a
 * category. Subclasses supply the objects through getNetObjects and the target category through
 * getNetObjectCategory. perform does nothing when the collection is empty. All objects of one call
 * are written inside a single memory transaction with the block table open for write, and the
 * resulting symbols are added to the category together after the loop.
 */
package de.daldavik.infocable.geom.oda.model.net.loader.tasks;

import com.opendesign.core.OdDbHandle;
import com.opendesign.td.OdDbBlockTable;
import com.opendesign.td.OdDbBlockTableRecord;
import com.opendesign.td.OdDbDatabase;
import com.opendesign.td.OdDbObjectId;
import com.opendesign.td.OpenMode;

import de.daldavik.cafm.geom.oda.model.object.core.OdaSceneCategory;
import de.daldavik.cafm.geom.oda.model.object.core.OdaSceneSymbol;
import de.daldavik.cafm.geom.scene.properties.LineStyle;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.geom.oda.model.factories.app.OdDbLineSymbolFactory;
import de.daldavik.infocable.geom.oda.model.net.OdaNetViewRoot;
import de.daldavik.infocable.geom.oda.model.object.OdaIfcaSceneRootObject;
import de.daldavik.infocable.geom.oda.model.object.core.AbstractOdaLineSymbol;
import de.daldavik.infocable.geom.oda.model.object.opening.OdaOpening;
import de.daldavik.infocable.geom.oda.model.object.pathway.OdaPathWay;
import de.daldavik.infocable.geom.oda.model.object.zone.OdaZone;
import de.daldavik.infocable.geom.util.OdaWizard;
import de.daldavik.infocable.model.core.NetObject;
import de.daldavik.infocable.model.infrastructure.zone.Zone;
import de.daldavik.infocable.model.instance.opening.Opening;
import de.daldavik.infocable.model.instance.pathway.PathWay;
import de.daldavik.oda.core.db.util.OdDbBlockReferenceUtil;
import de.daldavik.oda.core.db.util.OdDbBlockTableRecordUtil;
import de.daldavik.oda.core.exception.OdErrorLogger;
import de.daldavik.oda.memory.OdaMemoryTransaction;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Objects;

import javax.vecmath.Point3d;

abstract class AbstractOdaLineSymboLoaderTask extends AbstractOdaLocalityLoaderTask
{
    /**
     * Bound to this task's database and used for path way and zone line styles.
     */
    private final OdaWizard odaWizard;
    /**
     * Created lazily from the database passed on first use; later calls reuse it even if given
     * another database.
     */
    private OdDbLineSymbolFactory odDbLineSymbolFactory;

    AbstractOdaLineSymboLoaderTask(String taskDescription,
                                   IfcaDatabase database,
                                   OdaNetViewRoot netRootObject)
    {
        super(taskDescription, database, netRootObject);
        this.odaWizard = OdaWizard.getInstance(getDatabase());
    }

    @Override
    public void perform() throws Throwable
    {
        Collection<NetObject> netObjectCollection = getNetObjects();
        if (netObjectCollection.isEmpty() == false)
        {
            // The cast happens outside the try block of addNetObjectsToOdaDatabase, so a root of
            // another type makes perform throw instead of logging.
            addNetObjectsToOdaDatabase((OdaIfcaSceneRootObject<?>) getSceneRootObject(), netObjectCollection);
        }
    }

    abstract Collection<NetObject> getNetObjects() throws Throwable;

    void addNetObjectsToOdaDatabase(final OdaIfcaSceneRootObject<?> odaIfcaRootObject,
                                    final Collection<NetObject> lineSymbolCollection)
    {
        OdDbDatabase odaNetDatabase = odaIfcaRootObject.getOdDbDatabase();

        try (OdaMemoryTransaction memTrans = new OdaMemoryTransaction())
        {
            OdDbBlockTable blockTable = OdDbBlockTableRecordUtil
                    .getOdDbBlockTable(odaNetDatabase, OpenMode.kForWrite);

            OdDbObjectId layerOdDbObjectId = getLayerId(odaNetDatabase);

            OdaSceneCategory odaSceneCategory = getNetObjectCategory(odaIfcaRootObject);
            // The initial capacity only sizes the list; it grows as needed.
            Collection<OdaSceneSymbol<?>> outObjects = new ArrayList<>(2);

            for (NetObject netObject : lineSymbolCollection)
            {
                addNetObjectToOdaDatabase(memTrans, odaNetDatabase, layerOdDbObjectId, blockTable, odaSceneCategory, netObject, outObjects);
            }

            // Symbols reach the category only after every object was written. If one object
            // throws, the loop stops, the error is logged and none of this call's symbols are
            // added, although earlier block references may already be in the database.
            odaSceneCategory.addAll(outObjects);

        } catch (Throwable ex)
        {
            OdErrorLogger.logThrowable(ex);
        }
    }

    /**
     * For each object: pick the line style, have the factory build a block table record from the
     * object, token location support and style, insert a block reference on the layer with the
     * object's own visibility and the fixed point (1, 1, 1), then wrap the reference handle in a
     * scene symbol.
     */
    protected void addNetObjectToOdaDatabase(OdaMemoryTransaction memTrans,
                                             OdDbDatabase odaNetDatabase,
                                             OdDbObjectId layerOdDbObjectId,
                                             OdDbBlockTable blockTable,
                                             OdaSceneCategory odaSceneCategory,
                                             NetObject netObject,
                                             Collection<OdaSceneSymbol<?>> outObjects)
    {
        LineStyle lineStyle = getLineStyle(netObject);
        OdDbBlockTableRecord odDbBlockTableRecord = getOdDbLineSymbolFactory(odaNetDatabase)
                .createOdDbBlockTableRecord(blockTable, netObject, getTknLocationSupport(), lineStyle);

        OdDbHandle odDbHandle = OdDbBlockReferenceUtil
                .addOdDbBlockReference(odaNetDatabase, odDbBlockTableRecord, layerOdDbObjectId, netObject.isVisible(), new Point3d(1d, 1d, 1d));

        outObjects.add(createOdaLineSymbol(odaSceneCategory, odDbHandle, netObject, lineStyle));
    }

    abstract OdaSceneCategory getNetObjectCategory(OdaIfcaSceneRootObject<?> odaIfcaRootObject);

    LineStyle getLineStyle(NetObject netObject)
    {
        if (netObject instanceof PathWay)
        {
            return odaWizard.getPathWayLineStyle((PathWay)netObject);
        } else if (netObject instanceof Zone)
        {
            return odaWizard.getZoneLineStyle((Zone)netObject);
        } else if (netObject instanceof Opening)
        {
            return Opening.DEFAULT_LINE_STYLE;
        }
        // Fallback for other NetObject types: pink, width 1, no dash pattern. createOdaLineSymbol
        // then rejects such objects, after their block reference was already added.
        return new LineStyle(Color.PINK, 1f, new float[0]);
    }

    private AbstractOdaLineSymbol<?> createOdaLineSymbol(final OdaSceneCategory category,
                                                         final OdDbHandle odDbHandle,
                                                         final NetObject netObject,
                                                         final LineStyle lineStyle)
    {
        AbstractOdaLineSymbol<?> odaLineSymbol;
        if (netObject instanceof PathWay)
        {
            odaLineSymbol =  new OdaPathWay(category, odDbHandle, (PathWay)netObject);
        } else if (netObject instanceof Zone)
        {
            odaLineSymbol =  new OdaZone(category, odDbHandle, (Zone)netObject);
        } else if (netObject instanceof Opening)
        {
            odaLineSymbol =  new OdaOpening(category, odDbHandle, (Opening) netObject);
        } else
        {
            // The message is the object's class name; the exception is logged by
            // addNetObjectsToOdaDatabase and ends that loop.
            throw new IllegalArgumentException(netObject.getClass().getName());
        }
        // The symbol gets the same style that was used to build the block table record.
        odaLineSymbol.setLineStyle(lineStyle);
        return odaLineSymbol;
    }

    private OdDbLineSymbolFactory getOdDbLineSymbolFactory(final OdDbDatabase odaNetDatabase)
    {
        if (Objects.isNull(this.odDbLineSymbolFactory))
        {
            odDbLineSymbolFactory = new OdDbLineSymbolFactory(odaNetDatabase);
        }
        return odDbLineSymbolFactory;
    }
}
