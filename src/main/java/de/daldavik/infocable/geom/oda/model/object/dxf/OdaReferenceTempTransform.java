package de.daldavik.infocable.geom.oda.model.object.dxf;

import de.daldavik.infocable.model.core.scene.SceneObjectSupportImpl;

import javax.vecmath.Point3d;

/**
 * Holds a temporary rotation, translation and scale about a pivot; the initializer makes it an
 * identity transform, with angle 0, translation at the origin and scale 1.
 */
public class OdaReferenceTempTransform extends SceneObjectSupportImpl {

    private Point3d pivot;

    private double tempAngle;

    private Point3d tempTranslation;

    private double tempScale;

    {
        pivot = new Point3d();
        tempAngle = 0;
        tempTranslation = new Point3d();
        tempScale = 1d;
    }

    /**
     * Gets pivot.
     *
     * @return the pivot
     */
    public Point3d getPivot() {
        return pivot;
    }

    /**
     * Sets pivot.
     *
     * @param pivot the pivot
     */
    public void setPivot(Point3d pivot) {
        // Stores the given reference without copying, so later changes to the caller's point move
        // the pivot too; null is accepted as is.
        this.pivot = pivot;
    }

    /**
     * Sets temp translation.
     *
     * @param tempTranslation the temp translation
     */
    public void setTempTranslation(Point3d tempTranslation) {
        this.tempTranslation = tempTranslation;
    }

    /**
     * Gets temp translation.
     *
     * @return the temp translation
     */
    public Point3d getTempTranslation() {
        return tempTranslation;
    }

    /**
     * Sets temp angle.
     *
     * @param tempAngle the temp angle
     */
    public void setTempAngle(double tempAngle) {
        this.tempAngle = tempAngle;
    }

    /**
     * Gets temp angle.
     *
     * @return the temp angle
     */
    public double getTempAngle() {
        return tempAngle;
    }

    /**
     * Sets temp scale.
     *
     * @param tempScale the temp scale
     */
    public void setTempScale(double tempScale) {
        this.tempScale = tempScale;
    }

    /**
     * Gets temp scale.
     *
     * @return the temp scale
     */
    public double getTempScale() {
        return tempScale;
    }
}
