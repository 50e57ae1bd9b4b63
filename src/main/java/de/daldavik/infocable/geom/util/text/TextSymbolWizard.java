/*
 * Routes text-symbol operations to the ODA or 2D implementation by checking the runtime class of
 * the symbol or parent. Refreshing a text object goes through every Invalidatable it reports, and
 * each is repainted by the matching backend. Objects of an unrecognised class are ignored, and
 * addTextSymbol returns null for them.
 */
package de.daldavik.infocable.geom.util.text;

import de.daldavik.cafm.geom.scene.entity.SceneObject;
import de.daldavik.cafm.geom.scene.graph.SceneGraphNode;
import de.daldavik.core.util.function.Invalidatable;
import de.daldavik.infocable.geom.app.model.text.TextDbObject;
import de.daldavik.infocable.geom.app.view.text.TextSymbol;
import de.daldavik.infocable.geom.app.view.text.TextSymbolParent;
import de.daldavik.infocable.geom.j2d.model.node.text.J2DAbstractTextSceneSymbol;
import de.daldavik.infocable.geom.j2d.model.node.text.J2DTextSceneParent;
import de.daldavik.infocable.geom.j2d.model.rack.J2DRackTransformGroup;
import de.daldavik.infocable.geom.oda.model.factories.text.OdaTextSymbolFactory;
import de.daldavik.infocable.geom.oda.model.object.core.text.OdaTextSymbol;
import de.daldavik.infocable.geom.oda.model.object.core.text.OdaTextSymbolParent;
import de.daldavik.infocable.geom.util.SceneObjectWizard;

import java.util.Arrays;
import java.util.Optional;

public class TextSymbolWizard {
    private TextSymbolWizard() {
    }

    /**
     * Refreshes every view object registered with the text object, one repaint per entry.
     */
    public static void invalidate(TextDbObject textDbObject) {
        for (Invalidatable invalidatable : textDbObject.getInvalidatables()) {
            invalidateAndDisplay(invalidatable);
        }
    }

    /**
     * The two checks are independent, not else-if, so an object of both types is refreshed by both
     * backends. An object of neither type is left untouched.
     */
    public static void invalidateAndDisplay(Invalidatable invalidatable) {
        if (invalidatable instanceof OdaTextSymbol) {
            OdaTextSymbolWizard.invalidateAndDisplay((OdaTextSymbol) invalidatable);
        }
        if (invalidatable instanceof J2DAbstractTextSceneSymbol) {
            TextSymbolWizard2D.invalidateAndDisplay((J2DAbstractTextSceneSymbol) invalidatable);
        }
    }

    /**
     * Returns the first J2DRackTransformGroup in the array from getPathToUserModelRoot, or an
     * empty Optional if the path has none.
     */
    public static Optional<J2DRackTransformGroup> getJ2DRackTransformGroup(SceneGraphNode rackSceneGraphNode) {
        return Arrays.stream(rackSceneGraphNode.getPathToUserModelRoot()).filter(J2DRackTransformGroup.class::isInstance).findFirst().map(J2DRackTransformGroup.class::cast);
    }

    public static TextDbObject getTextDbObject(SceneObject sceneObject) {
        return SceneObjectWizard.getInstanceObject(sceneObject, TextDbObject.class);
    }

    /**
     * Returns the created symbol, or null when the parent is neither a 2D nor an ODA text parent.
     */
    public static TextSymbol addTextSymbol(TextSymbolParent<?> textSymbolParent, TextDbObject textDbObject) {
        if (textSymbolParent instanceof J2DTextSceneParent) {
            return TextSymbolWizard2D.addTextSymbol((J2DTextSceneParent) textSymbolParent, textDbObject);
        } else if (textSymbolParent instanceof OdaTextSymbolParent) {
            return OdaTextSymbolFactory.addTextSymbol((OdaTextSymbolParent) textSymbolParent, textDbObject);
        }
        return null;
    }

    /**
     * ODA symbols are erased from their scene category and 2D symbols are detached from their
     * graph parent. Other symbol types are ignored.
     */
    public static void removeTextSymbol(TextSymbol textSymbol) {
        if (textSymbol instanceof OdaTextSymbol) {
            OdaTextSymbolWizard.removeOdaTextSymbolFromOdaSceneCategory((OdaTextSymbol) textSymbol);
        } else if (textSymbol instanceof J2DAbstractTextSceneSymbol) {
            TextSymbolWizard2D.removeTextSymbol((J2DAbstractTextSceneSymbol) textSymbol);
        }
    }
}
