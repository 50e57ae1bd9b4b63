/*
 * Gives text-bearing network objects a default rotation of zero and two lookups against a scene
 * view. The absolute location in mm is delegated to the translation mixin, with the object itself
 * as target. The text symbol parent is the scene object found for this object, or null when none
 * is found or it is of another type.
 */
package de.daldavik.infocable.model.instance.text;

import de.daldavik.cafm.geom.app.view.JSceneViewPanel;
import de.daldavik.infocable.geom.app.view.text.TextSymbolParent;
import de.daldavik.infocable.geom.util.SceneViewUtil;
import de.daldavik.infocable.model.core.NetObject;

import javax.vecmath.Point3d;

public interface TextNetObject extends NetObject, TextNetObjectTranslation {

    /**
     * Implementers that do not override this get unrotated text.
     */
    default double getAngle() {
        return 0.0d;
    }

    /**
     * Es wird der aktuelle Standort im Weltkoordinatensystem in mm ermittelt.
     */
    default Point3d getAbsolutTranslationMM(JSceneViewPanel<?, ?> viewPanel) {
        return getAbsolutTranslationMM(viewPanel, this);
    }

    default TextSymbolParent<?> getTextSymbolParent(JSceneViewPanel<?, ?> viewPanel) {
        return SceneViewUtil.getSceneObject(viewPanel, this)
                .filter(sceneObject -> sceneObject instanceof TextSymbolParent)
                .map(sceneObject -> (TextSymbolParent<?>) sceneObject)
                .orElse(null);
    }

}
