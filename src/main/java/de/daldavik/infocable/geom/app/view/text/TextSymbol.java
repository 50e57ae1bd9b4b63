package de.daldavik.infocable.geom.app.view.text;

import de.daldavik.cafm.geom.scene.entity.SceneObject;
import de.daldavik.cafm.geom.scene.entity.SceneType;
import de.daldavik.cafm.geom.scene.properties.Build;
import de.daldavik.cafm.geom.scene.properties.InstanceSupplier;
import de.daldavik.cafm.geom.scene.properties.Rotatable;
import de.daldavik.cafm.math.Math2D;
import de.daldavik.core.util.function.Invalidatable;
import de.daldavik.infocable.database.methods.connect.PatchDistanceMethods;
import de.daldavik.infocable.geom.app.model.node.TextNetObjectSupplier;
import de.daldavik.infocable.geom.app.model.text.TextDbObject;
import de.daldavik.infocable.geom.app.model.text.free.InstanceFreeTextDbObject;
import de.daldavik.infocable.geom.app.model.text.rule.RuleTextDbObject;
import de.daldavik.infocable.geom.util.LocalityUtil;
import de.daldavik.infocable.model.infrastructure.Locality;
import de.daldavik.infocable.model.instance.opening.Opening;
import de.daldavik.infocable.model.instance.pathway.PathWay;
import de.daldavik.infocable.model.instance.pathway.PathWaySectionUtil;
import de.daldavik.infocable.model.instance.port.PortInstance;
import de.daldavik.infocable.model.instance.text.TextNetObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

import javax.vecmath.Point3d;

public interface TextSymbol extends SceneObject, InstanceSupplier<TextDbObject>, TextNetObjectSupplier, Invalidatable, Build {

    /**
     * Shared immutable empty list; adding to it throws.
     */
    List<TextSymbol> EMPTY_TEXT_SYMBOL_LIST = Collections.unmodifiableList(new ArrayList<>(2));
    TextSymbol[] EMPTY_TEXT_SYMBOL_ARRAY = new TextSymbol[0];
    
    
    ////////////
    // Parent //
    ////////////
    
    <T extends TextSymbol> TextSymbolParent<T> getTextSymbolParent();
    
    SceneObject[] getAncestors();


    ///////////////////
    // TextNetObject //
    ///////////////////
    
    /**
     * Returns the text net object, expected to be connected with this text symbol instance.
     */
    @Override
    default TextNetObject getTextNetObject() {
        return Optional.ofNullable(getInstance())
                       .map(TextNetObjectSupplier::getTextNetObject)
                   .orElse(null);
    }
    
    
    ////////////////
    // SceneModel //
    ////////////////

    /**
     * Returns the root model of the scene graph model.
     */
    default SceneObject getSceneRoot() {
        return Optional.ofNullable(getSceneModel())
                            .map(sceneModel -> sceneModel.getSceneRoot())
                       .orElse(null);
    }
    
    
    ////////////
    // Angle! //
    ////////////
    
    /**
     * Returns the relative user model angle in radians from text element instance angle and user model angle sum.
     */
    default double getRelativeAngle() {
        // Stored instance angles are degrees, while the ancestor sum is already in radians.
        return Math.toRadians(getInstance().getAngle()) - sumUserModelAngles();
    }

    /**
     * Returns the relative user model translation in millimeters for text element from calculated new scene graph model.
     * <ul>
     *  <li>Unrotate the user model translation point</li>
     *  <li>Add pin group center to user model translation, if text element belongs to a pin group tkn instance in a rack scene</li>
     *  <li>Add opening center to user model translation, if text element belongs to an opening instance in a net scene</li>
     * </ul>
     */
    default Point3d getRelativeTranslation() {
        Point3d textElementTranslation = getTextDbObjectTranslation();
        double anrad = sumUserModelAngles();
        // Skips the rotation when no ancestor is rotated.
        if (anrad != 0) {
            // Rotating by the negative sum undoes the ancestors' rotation, so the text keeps its
            // stored orientation.
            textElementTranslation = Math2D.rotate(textElementTranslation, -anrad);
        }
        if (getSceneType() == SceneType.Rack) {
            addPinGroupCenter(textElementTranslation);
        } else if (getSceneType() == SceneType.Net) {
            addOpeningCenter(textElementTranslation);
        }
        return textElementTranslation;
    }

    default Point3d getTextDbObjectTranslation() {
        // Copies the stored translation so later scaling and offsets never modify the instance.
        Point3d point3d = new Point3d(getInstance().getTranslation());
        if (getInstance() instanceof RuleTextDbObject || getInstance() instanceof InstanceFreeTextDbObject) {
            double localityScale = LocalityUtil.getComponentScale(this);
            // Only scales above 1 shrink the offset; for a scale of 4, a stored offset of 100
            // becomes 25.
            if (localityScale > 1.) {
                point3d.scale(1. / localityScale);
            }
        }
        return point3d;
    }
    
    default void addPinGroupCenter(Point3d textElementTranslation) {
        TextNetObject textNetObject = getInstance().getTextNetObject();
        if (textNetObject instanceof PortInstance) {
            // Only pin groups are offset to the centroid of their pins' mounting points.
            if (((PortInstance) textNetObject).isPinGroup()) {
                List<Point3d> cloud = PatchDistanceMethods.getMountingPointsFromPins(((PortInstance) textNetObject).getPins());
                Point3d center = Math2D.getCentroid(cloud);
                textElementTranslation.add(center);
            }
        }
    }

    default void addOpeningCenter(Point3d textElementTranslation) {
        TextNetObject textNetObject = getInstance().getTextNetObject();
        if (textNetObject instanceof Opening) {
            Point3d center = getOpeningCenterMM((Opening)textNetObject);
            textElementTranslation.add(center);
        }
    }
    
    default Point3d getOpeningCenterMM(Opening opening) {
        // Midpoint of the two location endpoints; for x values 0 and 200 the center x is 100.
        return Math2D.getCentroid(Arrays.asList(opening.getTknLocation1().getLocation(), opening.getTknLocation2().getLocation()));
    }

    default Point3d getPathWayMidPoint3dMM(PathWay pathWay) {
        Locality locality = LocalityUtil.getSceneModelLocality(getSceneModel());
        return PathWaySectionUtil.getPathWayMidPoint3dMM(locality, pathWay);
    }
    
    /**
     * Sums all user model angles but without root model of a scene graph model.
     */
    default double sumUserModelAngles() {
        SceneObject[] ancestors = getAncestors();
        // The last ancestor is taken as the scene root and excluded; an empty ancestor array makes
        // the range end at -1 and throws.
        return Arrays.stream(ancestors, 0, ancestors.length - 1)
                         .filter(Rotatable.class::isInstance)
                         .mapToDouble(sceneGraphNode -> ((Rotatable)sceneGraphNode).getAngle())
                         .sum();
    }
    
    
    //////////////
    // Visible! //
    //////////////
    
    default void updateVisibility() {
        getInstance().updateVisibility(this);
    }
    
    
    ///////////
    // Build //
    ///////////
    
    /**
     * Does nothing by default.
     */
    default void build() {
    }
    
}
