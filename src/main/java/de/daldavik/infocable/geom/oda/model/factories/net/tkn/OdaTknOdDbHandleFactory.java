/*
 * Creates drawing handles for Tkn nodes. The end- or intermediate-node cross definition is picked
 * from isEndNode. The layer comes from the Tkn type, and the scale and position come from the
 * location support of the scene root's locality. The reference is inserted without rotation.
 * setOdDbBlockTableRecord repoints an existing reference at the definition matching the node's
 * current end-node flag.
 */
package de.daldavik.infocable.geom.oda.model.factories.net.tkn;

import com.opendesign.core.OdDbHandle;
import com.opendesign.td.OdDbBlockReference;
import com.opendesign.td.OdDbBlockTableRecord;
import com.opendesign.td.OdDbDatabase;
import com.opendesign.td.OdDbObject;
import com.opendesign.td.OdDbObjectId;
import com.opendesign.td.OpenMode;

import de.daldavik.cafm.geom.oda.core.constants.OdaLayer;
import de.daldavik.cafm.geom.oda.model.object.core.OdaSceneRoot;
import de.daldavik.infocable.geom.oda.model.factories.app.AbstractOdDbHandleFactory;
import de.daldavik.infocable.geom.oda.model.object.OdaIfcaSceneRootObject;
import de.daldavik.infocable.geom.oda.model.object.tkn.OdaTkn;
import de.daldavik.infocable.geom.util.LocalityUtil;
import de.daldavik.infocable.model.infrastructure.Locality;
import de.daldavik.infocable.model.instance.tkn.Tkn;
import de.daldavik.infocable.model.instance.tkn.TknLocationSupport;
import de.daldavik.oda.core.db.util.OdDbBlockReferenceUtil;
import de.daldavik.oda.core.db.util.OdaLayerUtil;
import de.daldavik.oda.memory.OdaMemoryTransaction;

import java.util.Objects;

import javax.vecmath.Point3d;

public class OdaTknOdDbHandleFactory extends AbstractOdDbHandleFactory<Tkn, Boolean> {

    public OdaTknOdDbHandleFactory(OdaMemoryTransaction odaMemoryTransaction) {
        super(odaMemoryTransaction);
    }

    @Override
    public OdDbHandle createLocalityOdDbHandle(OdaIfcaSceneRootObject<?> odaIfcaRootObject, Tkn tkn) {
        // The end-node flag is taken from the Tkn itself.
        return createTknLocationOdDbHandle(odaIfcaRootObject, tkn, tkn.isEndNode());
    }

    @Override
    public OdDbHandle createTknLocationOdDbHandle(OdaIfcaSceneRootObject<?> odaIfcaRootObject, Tkn tkn, Boolean isEndNode) {
        OdDbDatabase odaNetDatabase = odaIfcaRootObject.getOdDbDatabase();
        OdDbBlockTableRecord odDbBlockTableRecord = getOdDbBlockTableRecord(odaNetDatabase, isEndNode);
        // No reference is inserted and null is returned if no definition record is obtained.
        if (Objects.nonNull(odDbBlockTableRecord)) {
            // One locality lookup serves both the scale and the position.
            TknLocationSupport tknLocationSupport = LocalityUtil.getTknLocationSupport(getLocality(odaIfcaRootObject));
            return addOdDbReferenceToDatabase(
                    odaNetDatabase,
                    odDbBlockTableRecord,
                    getLayerOdDbObjectId(odaNetDatabase, tkn),
                    tkn.isTknNetObjectVisible(),
                    getScale(tknLocationSupport),
                    tknLocationSupport.getLocationInMeter(tkn, false)
            );
        }
        return null;
    }

    private Point3d getScale(TknLocationSupport tknLocationSupport) {
        double scale = tknLocationSupport.getTknScale2D();
        // Only x and y scale; for example, a 2D scale of 2.5 gives (2.5, 2.5, 1.0) for the flat
        // cross.
        return new Point3d(scale, scale, 1.0);
    }

    public static OdDbHandle addOdDbReferenceToDatabase(OdDbDatabase odDbDatabase, OdDbBlockTableRecord tknBlockTableRecord,
                                                        OdDbObjectId layerDbObjectId, boolean isVisible, Point3d scale, Point3d position) {
        return OdDbBlockReferenceUtil.addBlockTableRecordAndTransform(
                odDbDatabase,
                tknBlockTableRecord,
                layerDbObjectId,
                isVisible,
                scale,
                position,
                0.0D
        );
    }

    public void setOdDbBlockTableRecord(OdaTkn odaTkn) {
        OdaIfcaSceneRootObject<?> odaIfcaSceneRootObject = (OdaIfcaSceneRootObject<?>) odaTkn.getOdaSceneRoot();
        OdDbDatabase odDbDatabase = odaIfcaSceneRootObject.getOdDbDatabase();
        // Chooses the definition from the instance's current flag, so calling this after the flag
        // changes swaps the cross.
        OdDbBlockTableRecord odDbBlockTableRecord = getOdDbBlockTableRecord(odDbDatabase, odaTkn.getInstance().isEndNode());
        OdDbObjectId odDbObjectId = odDbDatabase.getOdDbObjectId(odaTkn.getOdDbHandle());
        OdDbObject odDbObject = odDbObjectId.safeOpenObject(OpenMode.kForWrite);
        // Assumes the stored handle refers to a block reference, as created by
        // createTknLocationOdDbHandle.
        OdDbBlockReference odDbBlockReference = OdDbBlockReference.cast(odDbObject);
        odDbBlockReference.setBlockTableRecord(odDbBlockTableRecord.objectId());
    }

    public static OdDbBlockTableRecord getOdDbBlockTableRecord(OdDbDatabase odaNetDatabase, boolean isEndNode) {
        if (isEndNode) {
            return OdaTknOdDbHandle.END_NODE.getOdDbBlockTableRecord(odaNetDatabase);
        }
        else {
            return OdaTknOdDbHandle.INTERMEDIATE_NODE.getOdDbBlockTableRecord(odaNetDatabase);
        }
    }

    public static OdDbObjectId getLayerOdDbObjectId(OdDbDatabase odaNetDatabase, Tkn tkn) {
        OdaLayer odaLayer = tkn.getTknArt().getOdaLayer();
        // The layer name is the enum constant's name, and the layer is created in the database if
        // it is missing.
        return OdaLayerUtil.createLayerIdIfNeeded(odaNetDatabase, odaLayer.name());
    }

    public static Locality getLocality(OdaSceneRoot odaSceneRoot) {
        return LocalityUtil.getSceneRootLocality(odaSceneRoot);
    }

}
