/*
 * Finds where a text object sits, choosing the method by object kind. Openings use the centre of
 * their two location points. Pathways that are not end symbols use the pathway midpoint in the
 * view's locality. Every other object, including end-symbol pathways, falls back to its scene
 * node: a rack node's affine translation or a text parent's location, converted from world units
 * to mm by the view panel. The fallback yields null when the view holds no scene object for the
 * object or the node is of neither kind.
 */
package de.daldavik.infocable.model.instance.text;

import de.daldavik.cafm.geom.app.view.JSceneViewPanel;
import de.daldavik.cafm.geom.j2d.model.J2DNode;
import de.daldavik.cafm.geom.scene.entity.SceneObject;
import de.daldavik.cafm.geom.scene.entity.SceneType;
import de.daldavik.cafm.math.Math2D;
import de.daldavik.infocable.geom.oda.model.object.core.text.OdaTextSymbolParent;
import de.daldavik.infocable.geom.util.LocalityUtil;
import de.daldavik.infocable.geom.util.SceneViewUtil;
import de.daldavik.infocable.model.infrastructure.Locality;
import de.daldavik.infocable.model.instance.opening.Opening;
import de.daldavik.infocable.model.instance.pathway.PathWay;
import de.daldavik.infocable.model.instance.pathway.PathWaySectionUtil;
import de.daldavik.infocable.model.instance.tkn.TknLocationSupport;

import java.awt.geom.AffineTransform;
import java.util.Arrays;
import java.util.Objects;

import javax.vecmath.Point3d;

public interface TextNetObjectTranslation {

    default Point3d getAbsolutTranslationMM(JSceneViewPanel<?, ?> viewPanel, TextNetObject textNetObject) {
        if (textNetObject instanceof Opening)
            return getOpeningCenter(viewPanel, (Opening) textNetObject);
        // End-symbol pathways skip the midpoint and are placed like any other scene object.
        if ((textNetObject instanceof PathWay) && (!((PathWay) textNetObject).isTrassenEndsymbol()))
            return getPathWayMidPoint(viewPanel, (PathWay) textNetObject);
        // The view panel only does the unit conversion here; a null location empties the Optional,
        // so the method returns null.
        return SceneViewUtil.getSceneObject(viewPanel, textNetObject)
                .map(this::getAbsolutSceneObjectTranslation)
                .filter(Objects::nonNull)
                .map(viewPanel::cnvWorldToMillimeter)
                .orElse(null);
    }

    default Point3d getAbsolutSceneObjectTranslation(SceneObject sceneObject) {
        // Only rack nodes that are J2DNode instances are read from their affine transform; z is
        // set to 0 because the transform is two-dimensional.
        if (sceneObject.getSceneType() == SceneType.Rack && sceneObject instanceof J2DNode) {
            AffineTransform tx = ((J2DNode) sceneObject).getAffineTransform();
            return new Point3d(tx.getTranslateX(), tx.getTranslateY(), 0.0d);
        }
        return (sceneObject instanceof OdaTextSymbolParent)
                ? ((OdaTextSymbolParent) sceneObject).getTextParentLocationInMeter()
                : null;
    }

    /**
     * Es wird die Öffnungs-Mitte ermittelt. Dabei wird PunktA und PunktB
     * zusammengerechnet und als Mitten-Zentrum gebildet.
     */
    default Point3d getOpeningCenter(JSceneViewPanel<?, ?> viewPanel, Opening opening) {
        // The view panel is not used; the centre of two points is their midpoint, so (0,0) and
        // (100,50) give (50,25).
        return Math2D.getCentroid(Arrays.asList(opening.getTknLocation1().getLocation(),
                opening.getTknLocation2().getLocation()));
    }

    /**
     * Es wird der Mittelpunkt der PathWay in mm ermittelt.
     */
    default Point3d getPathWayMidPoint(JSceneViewPanel<?, ?> viewPanel, PathWay pathWay) {
        Locality locality = LocalityUtil.getViewLocality(viewPanel);
        return PathWaySectionUtil.getPathWayMidPoint3dMM(locality, pathWay);
    }

    /**
     * The locality is looked up from the view each time the returned support is asked, not when it
     * is created.
     */
    default TknLocationSupport getTknLocationSupport(JSceneViewPanel<?, ?> viewPanel) {
        return () -> LocalityUtil.getViewLocality(viewPanel);
    }

}
