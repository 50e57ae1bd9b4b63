/*
 * Public entry point for HtrTr objects. It opens model space for write, uses the inherited
 * createOdDbHandle to insert a reference to the line block, and on success wraps the handle in an
 * OdaHtrTr registered with the HtrTr's scene category. Unlike the front symbol factory, it
 * attaches no parent and returns null when no handle was produced.
 */
package de.daldavik.infocable.geom.oda.model.factories.front.htr;

import com.opendesign.core.OdDbHandle;
import com.opendesign.td.OdDbBlockTableRecord;
import com.opendesign.td.OpenMode;

import de.daldavik.cafm.geom.oda.model.object.core.OdaSceneCategory;
import de.daldavik.infocable.geom.oda.model.factories.category.OdaSceneCategoryFactory;
import de.daldavik.infocable.geom.oda.model.object.OdaIfcaSceneRootObject;
import de.daldavik.infocable.geom.oda.model.object.htr.OdaHtrTr;
import de.daldavik.infocable.model.instance.pathway.HtrTr;
import de.daldavik.oda.core.db.util.OdDbBlockReferenceUtil;

import java.sql.SQLException;
import java.util.Objects;

public class OdaHtrTrFactory extends OdaHtrTrHandleFactory {

    public OdaHtrTrFactory(OdaIfcaSceneRootObject<?> odaIfcaSceneRootObject) {
        super(odaIfcaSceneRootObject);
    }

    public OdaHtrTr createOdaHtrTr(HtrTr htrTr) throws SQLException {
        OdDbBlockTableRecord modelSpaceRecord = OdDbBlockReferenceUtil.getModelSpaceBlockTableRecord(getOdDbDatabase(), OpenMode.kForWrite);
        OdDbHandle odDbHandle = createOdDbHandle(modelSpaceRecord, htrTr);
        if (Objects.nonNull(odDbHandle)) {
            // The category is resolved only after a handle exists, so a failed insertion leaves
            // the scene untouched.
            OdaSceneCategory odaSceneCategory = OdaSceneCategoryFactory.getIfcaDatabaseObjectCategory(getOdaIfcaSceneRootObject(), htrTr, true);
            OdaHtrTr odaHtrTr = new OdaHtrTr(odaSceneCategory, odDbHandle, htrTr);
            odaSceneCategory.addOdaSceneSymbol(odaHtrTr);
            return odaHtrTr;
        }
        return null;
    }

}
