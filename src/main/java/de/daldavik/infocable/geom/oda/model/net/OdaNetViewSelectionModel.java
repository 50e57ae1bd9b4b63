/*
 * Selection model for net views. Its one net-specific part is that it builds an
 * OdaNetSelectionFactory, so removing objects from the scene also erases their references;
 * highlight removal is passed on to the base class.
 */
package de.daldavik.infocable.geom.oda.model.net;

import de.daldavik.cafm.geom.oda.selection.OdaSelectionFactory;
import de.daldavik.cafm.geom.oda.selection.OdaSelectionModel;
import de.daldavik.cafm.geom.scene.entity.SceneObject;
import de.daldavik.oda.core.OdDbDatabaseCompound;

public class OdaNetViewSelectionModel extends OdaSelectionModel {

    public OdaNetViewSelectionModel(OdDbDatabaseCompound odDbDatabaseCompound) {
        super(odDbDatabaseCompound);
    }

    @Override
    protected OdaSelectionFactory createOdaSelectionFactory() {
        return new OdaNetSelectionFactory();
    }

    @Override
    public void removeFromHighlightedObjects(SceneObject[] sceneObjects, boolean ctrlDownMask) {
        super.removeFromHighlightedObjects(sceneObjects, ctrlDownMask);
    }
}
