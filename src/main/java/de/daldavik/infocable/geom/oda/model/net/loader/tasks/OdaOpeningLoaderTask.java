/*
 * Supplies the opening-specific parts to the line-symbol loader base class: which net objects to
 * load, the layer they are drawn on, and the scene category they belong to. The objects are
 * openings selected from the database, the layer is the opening layer, and the category is the
 * openings category.
 */
package de.daldavik.infocable.geom.oda.model.net.loader.tasks;

import com.opendesign.td.OdDbDatabase;
import com.opendesign.td.OdDbObjectId;

import de.daldavik.cafm.geom.oda.core.constants.OdaLayer;
import de.daldavik.cafm.geom.oda.model.object.core.OdaSceneCategory;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.geom.app.db.net.NetCategory;
import de.daldavik.infocable.geom.app.db.net.SelectOpeningMethods;
import de.daldavik.infocable.geom.app.db.net.vis.TmpTknKtiTable;
import de.daldavik.infocable.geom.oda.model.factories.category.OdaSceneCategoryFactory;
import de.daldavik.infocable.geom.oda.model.net.OdaNetViewRoot;
import de.daldavik.infocable.geom.oda.model.object.OdaIfcaSceneRootObject;
import de.daldavik.infocable.model.core.NetObject;
import de.daldavik.oda.core.db.util.OdaLayerUtil;

import java.util.ArrayList;
import java.util.Collection;

public class OdaOpeningLoaderTask extends AbstractOdaLineSymboLoaderTask {

    static final String IDENTIFIER = OdaOpeningLoaderTask.class.getSimpleName();

    public OdaOpeningLoaderTask(IfcaDatabase database, OdaNetViewRoot odaNetViewRoot) {
        super(IDENTIFIER, database, odaNetViewRoot);
    }

    @Override
    Collection<NetObject> getNetObjects() throws Throwable {
        // Stays empty when the selection yields no openings; the list is returned as it is, not as
        // null.
        Collection<NetObject> loaded = new ArrayList<>(2);

        SelectOpeningMethods db = SelectOpeningMethods.getInstance(getDatabase());
        // The visibility flag passed to the callback is ignored, so every selected opening is
        // returned.
        db.selectOpenings((opening, isVisible) -> loaded.add(opening), TmpTknKtiTable.TMP_TKN_KTI_3D, getInstance(), true);

        return loaded;
    }

    @Override
    protected OdDbObjectId getLayerId(OdDbDatabase odaNetDatabase) {
        // The layer is looked up by the enum constant's name and is created if it is not yet in
        // the given drawing database.
        return OdaLayerUtil.createLayerIdIfNeeded(odaNetDatabase, OdaLayer.OpeningLayer.name());
    }

    @Override
    OdaSceneCategory getNetObjectCategory(OdaIfcaSceneRootObject<?> odaIfcaRootObject) {
        // The openings category is requested with the flag set to true, the same way the other
        // loader tasks request their categories.
        return OdaSceneCategoryFactory.getOdaSceneCategory(odaIfcaRootObject, NetCategory.OPENINGS, true);
    }
}
