/*
 * Builds the drawing line that joins two port instances as a PPV symbol in the model space of the
 * scene root's database. The constructor resolves the scene category, makes sure the PPV layer
 * exists with its on/off state matching the current rack view options, and keeps that layer's
 * handle. It also fixes the line visibility from the hover option. createOdaPpv converts both port
 * centres to points and appends a line through the overridden createOdDbLine, so each line gets
 * that visibility and layer. It then wraps the line handle in an OdaPpv and registers it with the
 * category.
 */
package de.daldavik.infocable.geom.oda.model.factories.front.ppv;

import com.opendesign.core.OdDbHandle;
import com.opendesign.td.OdDbBlockTableRecord;
import com.opendesign.td.OdDbDatabase;
import com.opendesign.td.OdDbLayerTableRecord;
import com.opendesign.td.OdDbLine;
import com.opendesign.td.OdDbObject;
import com.opendesign.td.OdDbObjectId;
import com.opendesign.td.OpenMode;
import com.opendesign.td.Visibility;

import de.daldavik.cafm.geom.oda.core.constants.OdaLayer;
import de.daldavik.cafm.geom.oda.model.object.core.OdaSceneCategory;
import de.daldavik.cafm.geom.scene.entity.SceneType;
import de.daldavik.cafm.geom.scene.properties.LineStyle;
import de.daldavik.cafm.geom.scene.view.SceneViewConstants;
import de.daldavik.infocable.geom.app.db.front.FrontCategory;
import de.daldavik.infocable.geom.app.options.database.rack.RackViewOptions;
import de.daldavik.infocable.geom.oda.model.factories.app.OdDbLineFactory;
import de.daldavik.infocable.geom.oda.model.factories.category.OdaSceneCategoryFactory;
import de.daldavik.infocable.geom.oda.model.object.OdaIfcaSceneRootObject;
import de.daldavik.infocable.geom.oda.model.object.port.OdaPortInstance;
import de.daldavik.infocable.geom.oda.model.object.ppv.OdaPpv;
import de.daldavik.infocable.model.connect.Ppv;
import de.daldavik.oda.core.OdDbDatabaseCompound;
import de.daldavik.oda.core.db.util.OdDbBlockTableRecordUtil;
import de.daldavik.oda.core.db.util.OdaLayerUtil;
import de.daldavik.oda.memory.OdaMemoryTransaction;

import java.util.Objects;

import javax.vecmath.Point3d;

public class OdaPpvFactory extends OdDbLineFactory implements OdDbDatabaseCompound {

    private static final long serialVersionUID = -3016430359735125418L;

    private static final LineStyle PPV_LINE_STYLE = new LineStyle(SceneViewConstants.PPV_COLOR, 1f, new float[]{});
    private final transient OdaIfcaSceneRootObject<?> odaIfcaSceneRootObject;
    private final transient OdaSceneCategory odaSceneCategory;
    /**
     * Only the handle is stored; the object id is resolved again from the database each time a
     * line is created.
     */
    private final transient OdDbHandle layerOdDbHandle;
    /**
     * Fixed once per factory: invisible when patches are shown on hover, visible otherwise, so
     * later option changes do not reach lines made by this instance.
     */
    private final Visibility visibility;

    public OdaPpvFactory(OdaMemoryTransaction odaMemoryTransaction, OdaIfcaSceneRootObject<?> odaIfcaSceneRootObject) {
        super(odaIfcaSceneRootObject.getOdDbDatabase());
        // The transaction is only null-checked here and is not kept.
        Objects.requireNonNull(odaMemoryTransaction, "OdaMemoryTransaction is null!!");
        this.odaIfcaSceneRootObject = odaIfcaSceneRootObject;
        this.odaSceneCategory = getOdaSceneCategory(odaIfcaSceneRootObject);
        // Must run after the field assignment above, because getLayerObjectId reads the database
        // through odaIfcaSceneRootObject.
        this.layerOdDbHandle = getLayerObjectId().getHandle();
        if (RackViewOptions.getInstance().showPatchesHover())
            visibility = Visibility.kInvisible;
        else
            visibility = Visibility.kVisible;
    }

    /**
     * Rack and Schacht scenes both get PpvCategory with the flag true; any other scene type throws
     * IllegalArgumentException carrying the type name.
     */
    private OdaSceneCategory getOdaSceneCategory(OdaIfcaSceneRootObject<?> odaIfcaSceneRootObject) {
        if (odaIfcaSceneRootObject.getSceneType() == SceneType.Rack)
            return OdaSceneCategoryFactory.getOdaSceneCategory(odaIfcaSceneRootObject, FrontCategory.PpvCategory, true);
        else if (odaIfcaSceneRootObject.getSceneType() == SceneType.Schacht)
            return OdaSceneCategoryFactory.getOdaSceneCategory(odaIfcaSceneRootObject, FrontCategory.PpvCategory, true);
        else
            throw new IllegalArgumentException(odaIfcaSceneRootObject.getSceneType().toString());
    }

    /**
     * Port order sets the line direction: it starts at the first port's centre and ends at the
     * second's.
     */
    public OdaPpv createOdaPpv(Ppv ppv, OdaPortInstance odaPortInstance1, OdaPortInstance odaPortInstance2) {
        OdDbBlockTableRecord modelSpaceRecord = OdDbBlockTableRecordUtil.getModelSpaceBlockTableRecord(getOdDbDatabase(),
                OpenMode.kForWrite);
        Point3d startPoint3d = cnvToPoint3d(odaPortInstance1.center());
        Point3d endPoint3d = cnvToPoint3d(odaPortInstance2.center());
        // Goes through the overridden createOdDbLine, so visibility and layer are already set when
        // the line is appended to model space.
        OdDbLine odDbLine = appendNewOdDbLine(modelSpaceRecord, PPV_LINE_STYLE, startPoint3d, endPoint3d);
        OdaPpv odaPpv = new OdaPpv(odaSceneCategory, odDbLine.getDbHandle(), ppv, odaPortInstance1, odaPortInstance2);

        odaSceneCategory.addOdaSceneSymbol(odaPpv);
        return odaPpv;
    }

    private OdDbLine appendNewOdDbLine(OdDbBlockTableRecord modelSpaceRecord, LineStyle lineStyle, Point3d startPoint3d, Point3d endPoint3d) {
        OdDbLine odDbLine = createOdDbLine(modelSpaceRecord.database(), lineStyle, startPoint3d, endPoint3d);
        modelSpaceRecord.appendOdDbEntity(odDbLine);
        return odDbLine;
    }

    @Override
    public OdDbLine createOdDbLine(OdDbDatabase odDbdatabase, LineStyle lineStyle, Point3d startPoint3d, Point3d endPoint3d) {
        // The base line is created first, then this factory's visibility and PPV layer are applied
        // on top of it.
        OdDbLine odDbLine = super.createOdDbLine(odDbdatabase, lineStyle, startPoint3d, endPoint3d);
        odDbLine.setVisibility(visibility);
        odDbLine.setLayer(getOdDbDatabase().getOdDbObjectId(layerOdDbHandle));
        return odDbLine;
    }

    private OdDbObjectId getLayerObjectId() {
        OdDbObjectId layerObjectId = OdaLayerUtil.createLayerIdIfNeeded(getOdDbDatabase(), OdaLayer.PpvLayer.name());
        OdDbObject odDbObject = layerObjectId.safeOpenObject(OpenMode.kForWrite);
        OdDbLayerTableRecord odDbLayerTableRecord = OdDbLayerTableRecord.cast(odDbObject);
        // The layer is off whenever showPatches is false. setIsOff is called only when the current
        // state differs, so an already matching layer is left untouched.
        boolean isOff = !RackViewOptions.getInstance().showPatches();
        if (odDbLayerTableRecord.isOff() != isOff)
            OdaLayerUtil.setIsOff(getOdDbDatabase(), odDbLayerTableRecord.getName(), isOff);
        return layerObjectId;
    }

    @Override
    public OdDbDatabase getOdDbDatabase() {
        return odaIfcaSceneRootObject.getOdDbDatabase();
    }

    @Override
    public Object clone() {
        // Any clone attempt fails with UnsupportedOperationException.
        throw new UnsupportedOperationException("clone not supported!");
    }
}
