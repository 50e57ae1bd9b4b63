/*
 * Builds a front symbol for a network object by inserting a block reference into the model space
 * of the scene's drawing database and wrapping the handle of that reference. createOdaFrontSymbol
 * calls createOdDbHandle, which reads position and angle from overridable hooks and shifts both by
 * the parent symbol's transform and angle when a parent is given. The subclass then supplies the
 * reference through addSymbolReference, and this class appends it to model space, sets its layer
 * and places it. Only when a handle comes back does the subclass build the symbol, which is added
 * to its scene category and then to the parent. The IFCA database and the symbol block record
 * helper are created lazily and cached per factory instance.
 */
package de.daldavik.infocable.geom.oda.model.factories.front;

import com.opendesign.core.OdDbHandle;
import com.opendesign.core.OdGePoint3d;
import com.opendesign.core.OdGeScale3d;
import com.opendesign.td.OdDbBlockReference;
import com.opendesign.td.OdDbBlockTableRecord;
import com.opendesign.td.OdDbDatabase;
import com.opendesign.td.OdDbObjectId;
import com.opendesign.td.OpenMode;

import de.daldavik.cafm.geom.oda.core.constants.OdaLayer;
import de.daldavik.cafm.geom.oda.model.object.core.OdaSceneCategory;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.database.IfcaDatabaseCompound;
import de.daldavik.infocable.geom.oda.model.factories.app.OdaSymbolBlockTableRecords;
import de.daldavik.infocable.geom.oda.model.factories.category.OdaSceneCategoryFactory;
import de.daldavik.infocable.geom.oda.model.object.OdaIfcaSceneRootObject;
import de.daldavik.infocable.geom.oda.model.object.core.front.OdaFrontSymbol;
import de.daldavik.infocable.model.core.NetObject;
import de.daldavik.oda.core.db.util.OdDbBlockReferenceUtil;
import de.daldavik.oda.core.db.util.OdaConverter;
import de.daldavik.oda.memory.OdaMemoryTransaction;

import java.io.IOException;
import java.sql.SQLException;
import java.util.Objects;
import java.util.Optional;

import javax.vecmath.Point3d;

/**
 * T is the network object type a subclass handles, and S is the front symbol type it produces from
 * a handle.
 */
public abstract class AbstractOdaFrontSymbolFactory<T extends NetObject, S extends OdaFrontSymbol<?>>
        implements IfcaDatabaseCompound, OdaConverter {

    private final OdaMemoryTransaction odaMemoryTransaction;
    private final OdaIfcaSceneRootObject<?> odaIfcaSceneRootObject;
    /**
     * Filled on the first getDatabase call and reused afterwards.
     */
    private IfcaDatabase ifcaDatabase;
    /**
     * Filled on the first getOdaSymbolBlockTableRecords call and reused afterwards.
     */
    private OdaSymbolBlockTableRecords<T> odaSymbolBlockTableRecords;

    public AbstractOdaFrontSymbolFactory(OdaMemoryTransaction odaMemoryTransaction, OdaIfcaSceneRootObject<?> odaIfcaSceneRootObject) {
        this.odaMemoryTransaction = Objects.requireNonNull(odaMemoryTransaction);
        this.odaIfcaSceneRootObject = Objects.requireNonNull(odaIfcaSceneRootObject);
    }

    /**
     * Create the specific front symbol.
     * @param parentFrontSymbol The parent front symbol, or null.
     * @param netObject The NetObject.
     * @param additional Additional information.
     * @return The front symbol, or null if no handle was created.
     * @throws SQLException Error in database.
     * @throws IOException Error in block.
     */
    public S createOdaFrontSymbol(OdaFrontSymbol<?> parentFrontSymbol, T netObject, Object... additional) throws SQLException, IOException {
        // A null handle means addSymbolReference produced no reference; in that case nothing is
        // created or registered and the method returns null.
        OdDbHandle odDbHandle = createOdDbHandle(parentFrontSymbol, netObject, additional);
        if (Objects.nonNull(odDbHandle)) {
            OdaSceneCategory odaSceneCategory = getOdaSceneCategory(odaIfcaSceneRootObject, netObject);
            S odaFrontSymbol = create(odaSceneCategory, odDbHandle, netObject);
            // The symbol is registered with its category before it is linked to the parent, so a
            // parent only ever gets children that are already in a category.
            odaSceneCategory.addOdaSceneSymbol(odaFrontSymbol);
            if (Objects.nonNull(parentFrontSymbol)) {
                parentFrontSymbol.addChild(odaFrontSymbol);
            }
            return odaFrontSymbol;
        }
        return null;
    }

    /**
     * Called only after a non-null handle exists, so subclasses may rely on odDbHandle being set.
     */
    protected abstract S create(OdaSceneCategory odaSceneCategory, OdDbHandle odDbHandle, T netObject);
    /**
     * Create the OdDbHandle for BlockReference, depending on NetObject.
     * @param parentFrontSymbol The parent front symbol, or null.
     * @param netObject NetObject.
     * @param additional Additional information.
     * @return The OdDbHandle, or null if no reference was created.
     * @throws SQLException Error by Database.
     * @throws IOException Error by BlockReference.
     */
    public OdDbHandle createOdDbHandle(OdaFrontSymbol<?> parentFrontSymbol, T netObject, Object... additional) throws SQLException, IOException {
        // Without overrides the position is the origin and the angle is 0.
        Point3d positionM = getPositionM(netObject);
        double anrad = getAnrad(netObject);
        if (Objects.nonNull(parentFrontSymbol)) {
            OdGePoint3d odGePoint3d = cnvToOdGePoint3d(positionM);
            // The hook position is relative to the parent's block, and the parent's block
            // transform maps it into drawing coordinates. For example, a parent placed at (10, 5)
            // with no rotation moves a local (1, 0) to (11, 5). The angles are added, so 0.5 on
            // the child plus 1.0 on the parent gives 1.5.
            odGePoint3d = odGePoint3d.transformBy(parentFrontSymbol.blocktransform());
            positionM = cnvToPoint3d(odGePoint3d);
            anrad += parentFrontSymbol.getAngle();
        }
        // The scale passed here is (0, 0, 0), which transform treats as "keep the reference's
        // scale", so references from this path keep their default scale.
        return createSymboReferencelHandle(netObject, positionM, anrad, new Point3d(), additional);
    }

    /**
     * To query MountigPointM, depending on the NetObject.
     * @param netObject The NetObject.
     * @return The Point3d in Meters.
     */
    protected Point3d getPositionM(T netObject) {
        return new Point3d();
    }

    /**
     * To query Anrad, dependingon of the NetObject.
     * @param netObject The NetObject.
     * @return The Double.
     */
    protected double getAnrad(T netObject) {
        return 0d;
    }

    protected OdaSceneCategory getOdaSceneCategory(OdaIfcaSceneRootObject<?> odaIfcaSceneRootObject, T netObject) {
       return OdaSceneCategoryFactory.getIfcaDatabaseObjectCategory(odaIfcaSceneRootObject, netObject, true);
    }

    private OdDbHandle createSymboReferencelHandle(T netObject, Point3d mountingPointM, double anrad, Point3d scale, Object... additional) throws SQLException, IOException {
        OdDbBlockReference symbolReference = addSymbolReference(netObject, additional);
        if (Objects.nonNull(symbolReference)) {
            // Model space is opened for write because the new reference is appended to it.
            OdDbBlockTableRecord modelSpaceBlockTableRecord = OdDbBlockReferenceUtil.getModelSpaceBlockTableRecord(getOdDbDatabase(), OpenMode.kForWrite);
            // The reference is appended before its layer and placement are set; the returned
            // handle is taken from the id that the append assigns.
            OdDbObjectId referenceObjectId = modelSpaceBlockTableRecord.appendOdDbEntity(symbolReference);
            // The layer comes from the helper built in getOdaSymbolBlockTableRecords, which asks
            // this factory's getOdaLayer. A null id leaves the reference on its default layer.
            Optional.ofNullable(getOdaSymbolBlockTableRecords().getObjectLayerId(getOdDbDatabase(), netObject))
                    .ifPresent(symbolReference::setLayer);
            transform(symbolReference, mountingPointM, anrad, scale.getX(), scale.getY());
            return referenceObjectId.getHandle();
        }
        return null;
    }

    /**
     * May return null, which makes the whole creation chain return null.
     */
    protected abstract OdDbBlockReference addSymbolReference(T netObject, Object... additional) throws SQLException, IOException;

    /**
     * Create the BlockReference.
     * @param symbolBlockTableRecord The block table record the reference points to.
     * @return The new BlockReference.
     */
    protected OdDbBlockReference createSymbolBlockReference(OdDbBlockTableRecord symbolBlockTableRecord) {
        // The reference is only created and pointed at the record here;
        // createSymboReferencelHandle appends it to model space later.
        OdDbBlockReference symbolBlockReference = OdDbBlockReferenceUtil.createEmptyBlockReference(getOdDbDatabase());
        symbolBlockReference.setBlockTableRecord(symbolBlockTableRecord.objectId());
        return symbolBlockReference;
    }

    private void transform(OdDbBlockReference odDbBlockReference, Point3d mountingPointM, double anrad, double xScale, double yScale) {
        // Scale factors are set only when at least one factor is neither 0 nor 1. For example, (0,
        // 0) or (1, 1) leaves the scale untouched, while (2, 1) sets (2, 1, 1).
        if ((xScale != 0d && xScale != 1d) || (yScale != 0d && yScale != 1d)) {
            odDbBlockReference.setScaleFactors(new OdGeScale3d(xScale,yScale,1.0));
        }
        // Position and rotation are applied after any scaling.
        OdDbBlockReferenceUtil.transform(odDbBlockReference, mountingPointM, anrad);
    }

    protected OdDbDatabase getOdDbDatabase() {
        // The drawing database is read from the scene root on every call and is not cached.
        return getOdaIfcaSceneRootObject().getOdDbDatabase();
    }

    @Override
    public IfcaDatabase getDatabase() {
        if (Objects.isNull(ifcaDatabase)) {
            // The default lookup from IfcaDatabaseCompound runs at most once per instance while it
            // returns non-null.
            ifcaDatabase = IfcaDatabaseCompound.super.getDatabase();
        }
        return ifcaDatabase;
    }

    protected OdaIfcaSceneRootObject<?> getOdaIfcaSceneRootObject() {
        return odaIfcaSceneRootObject;
    }

    protected OdaSymbolBlockTableRecords<T> getOdaSymbolBlockTableRecords() {
        if (Objects.isNull(odaSymbolBlockTableRecords)) {
            odaSymbolBlockTableRecords = new OdaSymbolBlockTableRecords<T>() {
                @Override
                public OdaLayer getOdaLayer(T netObject) {
                    return AbstractOdaFrontSymbolFactory.this.getOdaLayer(netObject);
                }

                @Override
                public OdaMemoryTransaction getOdaMemoryTransaction() {
                    return AbstractOdaFrontSymbolFactory.this.getOdaMemoryTransaction();
                }
            };
        }
        return odaSymbolBlockTableRecords;
    }

    protected OdaMemoryTransaction getOdaMemoryTransaction() {
        return odaMemoryTransaction;
    }

    /**
     * To query the layer, depending on the NetObject.
     * @param netObject The NetObject.
     * @return The OdaLayer.
     */
    public abstract OdaLayer getOdaLayer(T netObject);

}
