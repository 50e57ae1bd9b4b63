/*
 * Scene-related properties for a record: mounting point, rotation angle, scene type, scene object
 * and its parent, and text offset and angle. Most accessors return the Optional from getProperty,
 * while getSceneType and the typed getSceneObject resolve a value instead. Scene-object access
 * also reaches the drawing-side block reference and the pickable flag, through type checks on the
 * stored object.
 */
package de.daldavik.infocable.app.data.properties;

import com.opendesign.td.OdDbBlockReference;
import com.opendesign.td.OpenMode;

import de.daldavik.cafm.geom.j2d.model.properties.Graphics2DPaintable;
import de.daldavik.cafm.geom.oda.model.object.core.OdaSceneSymbol;
import de.daldavik.cafm.geom.scene.entity.SceneObject;
import de.daldavik.cafm.geom.scene.entity.SceneType;
import de.daldavik.cafm.geom.scene.properties.Pickable;
import de.daldavik.core.app.data.properties.DataProperties;
import de.daldavik.core.app.data.properties.DataPropertyKey;

import java.util.Objects;
import java.util.Optional;

import javax.vecmath.Point3d;

public interface ScenePropertyKeys extends DataProperties {

    DataPropertyKey<Point3d> MOUNTING_POINT3D = () -> ScenePropertyKeys.class+"#MOUNTING_POINT3D";

    default boolean hasMountingPoint(){
        return getMountingPoint().isPresent();
    }

    default Optional<Point3d> getMountingPoint(){
        return getProperty(MOUNTING_POINT3D);
    }

    default void setMountingPoint(Point3d mountingPoint3d){
        setProperty(MOUNTING_POINT3D, mountingPoint3d);
    }

    DataPropertyKey<Double> ANGLE_IN_DEGREE = () -> ScenePropertyKeys.class+"#ANGLE_IN_DEGREE";

    default Optional<Double> getAngleInDegree(){
        return getProperty(ANGLE_IN_DEGREE);
    }

    /**
     * The primitive value is boxed to Double when stored, so this setter cannot store null.
     */
    default void setAngleInDegree(double andeg){
        setProperty(ANGLE_IN_DEGREE, andeg);
    }

    public static DataPropertyKey<SceneType> SCENE_TYPE = () -> ScenePropertyKeys.class+"#SCENE_TYPE";

    default public void setSceneType(SceneType sceneType){
        setProperty(SCENE_TYPE, sceneType);
    }

    default public SceneType getSceneType(){
        // Resolution order: the explicit SCENE_TYPE, else the scene object's type, else the parent
        // object's type, else SceneType.Default. Each fallback is evaluated lazily through
        // orElseGet. For example, a record with no SCENE_TYPE but with a scene object reports that
        // object's type without reading the parent.
        return getProperty(SCENE_TYPE).orElseGet(()-> getSceneObject().map(SceneObject::getSceneType)
                .orElseGet(()-> getSceneObjectParent().map(SceneObject::getSceneType)
                        .orElse(SceneType.Default)));
    }

    public static DataPropertyKey<SceneObject> SCENE_OBJECT = () -> ScenePropertyKeys.class+"#SCENE_OBJECT";
    default public boolean hasSceneObject(){
        return getSceneObject().isPresent();
    }
    default public Optional<OdDbBlockReference> getOdDbBlockReference(OpenMode openMode){
        SceneObject sceneObject = getSceneObject().orElse(null);
        // Only an OdaSceneSymbol has a block reference. Any other scene object, or none at all,
        // yields empty, and openMode is passed through unchanged.
        if(Objects.nonNull(sceneObject) && sceneObject instanceof OdaSceneSymbol){
            return ((OdaSceneSymbol)sceneObject).getOdDbBlockReference(openMode);
        }
        return Optional.empty();
    }

    default public void setPickable(boolean pickable){
        // Does nothing when no scene object is stored or when it is not Pickable. Calls
        // setPickable only when the flag actually changes.
        getSceneObject().filter(Pickable.class::isInstance)
                   .map(Pickable.class::cast)
                   .filter(sceneObject->sceneObject.isPickable()!=pickable)
                   .ifPresent(sceneObject->sceneObject.setPickable(pickable));
    }

    default public <T extends SceneObject> T getSceneObject(Class<T> classT){
        // Returns null, not an empty Optional, when no scene object is stored or when it is not an
        // instance of classT.
        return getSceneObject().filter(classT::isInstance)
                .map(classT::cast)
                .orElse(null);
    }

    default public Optional<SceneObject> getSceneObject(){
        return getProperty(SCENE_OBJECT);
    }

    default public void setSceneObject(SceneObject sceneObject){
        setProperty(SCENE_OBJECT, sceneObject);
    }

    /**
     * Consulted by getSceneType when neither SCENE_TYPE nor SCENE_OBJECT is set.
     */
    public static DataPropertyKey<SceneObject> SCENE_OBJECT_PARENT = () -> ScenePropertyKeys.class+"#SCENE_OBJECT_PARENT";
    default public Optional<SceneObject> getSceneObjectParent(){
        return getProperty(SCENE_OBJECT_PARENT);
    }
    default public void setSceneObjectParent(SceneObject sceneObject){
        setProperty(SCENE_OBJECT_PARENT, sceneObject);
    }

    /**
     * Key only; no accessor for it is defined here.
     */
    public static DataPropertyKey<Graphics2DPaintable> GRAPHICS_2D_PAINTABLE = () -> ScenePropertyKeys.class+"#GRAPHICS_2D_PAINTABLE";

    DataPropertyKey<Point3d> TEXT_TRANSLATION = () -> ScenePropertyKeys.class+"#TEXT_TRANSLATION";

    default Optional<Point3d> getTextTranslation(){
        return getProperty(TEXT_TRANSLATION);
    }

    default void setTextTranslation(Point3d mountingPoint3d){
        setProperty(TEXT_TRANSLATION, mountingPoint3d);
    }

    DataPropertyKey<Double> TEXT_ANGLE_IN_DEGREE = () -> ScenePropertyKeys.class+"#TEXT_ANGLE_IN_DEGREE";

    default Optional<Double> getTextAngleInDegree(){
        return getProperty(TEXT_ANGLE_IN_DEGREE);
    }

    default void setTextAngleInDegree(double andeg){
        setProperty(TEXT_ANGLE_IN_DEGREE, andeg);
    }
}
