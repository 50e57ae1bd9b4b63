/*
 * Inside a memory transaction that closes with the try, builds a net view model over an empty
 * drawing database with no further arguments. An instance text symbol for instance 7 is hung under
 * the scene root's instance-text category. The point is shifted by the text's virtual null and
 * then checked. With no locality the point must stay (1, 2, 0), and the scale factors must be the
 * shared default object itself.
 */
package de.daldavik.infocable.geom.oda.model.object.core.text.location.text;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import de.daldavik.cafm.geom.oda.model.object.properties.OdaTransformable;
import de.daldavik.cafm.geom.scene.entity.SceneType;
import de.daldavik.infocable.geom.app.db.net.NetCategory;
import de.daldavik.infocable.geom.app.model.text.instance.InstanceTextDbObject;
import de.daldavik.infocable.geom.oda.model.factories.net.category.OdaNetCategoryObject;
import de.daldavik.infocable.geom.oda.model.net.OdaNetViewModel;
import de.daldavik.infocable.geom.oda.model.object.core.text.OdaTextSymbol;
import de.daldavik.infocable.geom.oda.model.object.text.OdaInstanceTextSymbol;
import de.daldavik.infocable.model.instance.Instance;
import de.daldavik.oda.core.db.OdaSystemServices;
import de.daldavik.oda.memory.OdaMemoryTransaction;

import javax.vecmath.Point3d;

import org.junit.jupiter.api.Test;

/**
 * Placing the text of a net scene, whose root names the locality the text is placed in.
 */
class OdaNetTextLocationAdapterTest {

    @Test
    void aNetTextOfASceneWithoutLocalityTakesTheDefaultScaleAndKeepsItsPoint() throws Exception {
        try (OdaMemoryTransaction transaction = new OdaMemoryTransaction()) {
            // The two null arguments leave the model without the data that would name a locality
            // for its scene root.
            OdaNetViewModel model = new OdaNetViewModel(OdaSystemServices.createEmptyOdDbDatabase(), null, null);
            // The text symbol hangs under the instance-text category object of the scene root and
            // describes instance 7 in a net scene.
            OdaTextSymbol text = new OdaInstanceTextSymbol(new OdaNetCategoryObject(model.getSceneRoot(), NetCategory.ODA_INSTANCE_TEXT),
                    null, new InstanceTextDbObject(new Instance(7, "Schrank 1", null), SceneType.Net));
            Point3d point = new Point3d(1, 2, 0);

            // The point is changed in place, so the assertion below reads the same object that was
            // passed in.
            text.subOdaVirtualNull(point);

            assertEquals(new Point3d(1, 2, 0), point);
            // assertSame demands the shared DEFAULT_SCALE constant itself; an equal copy would
            // fail.
            assertSame(OdaTransformable.DEFAULT_SCALE, text.getBlockReferenceScaleFactors());
        }
    }
}
