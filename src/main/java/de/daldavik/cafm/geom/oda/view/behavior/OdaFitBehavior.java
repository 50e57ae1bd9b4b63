package de.daldavik.cafm.geom.oda.view.behavior;

import com.opendesign.core.OdGeExtents3d;
import com.opendesign.core.OdGePoint2d;
import com.opendesign.core.OdGePoint3d;
import com.opendesign.core.OdGsView;
import com.opendesign.core.OdGsViewImpl;
import com.opendesign.td.OdDbBlockReference;
import com.opendesign.td.OdDbDatabase;
import com.opendesign.td.OpenMode;

import de.daldavik.cafm.geom.oda.model.object.core.OdaSceneRoot;
import de.daldavik.cafm.geom.oda.model.object.core.OdaSceneSymbol;
import de.daldavik.cafm.geom.oda.opengGL.lock.OdaLock;
import de.daldavik.cafm.geom.oda.view.JOdaSceneViewPanel;
import de.daldavik.cafm.geom.scene.entity.SceneObject;
import de.daldavik.cafm.geom.scene.view.SceneViewConstants;
import de.daldavik.oda.core.exception.OdErrorLogger;
import de.daldavik.oda.memory.OdaMemoryTransaction;

import java.awt.geom.Point2D;
import java.util.Objects;

import javax.vecmath.Point3d;

/**
 * Zooms the main view of an ODA view so that given symbols fill it.
 *
 * @param <T> the type of the view
 */
public class OdaFitBehavior<T extends JOdaSceneViewPanel<?, ?>> {

    /** Margin around the fitted objects, relative to their size. */
    private static final double INFLATE = 0.1;

    private final T jOdaSceneViewPanel;

    public OdaFitBehavior(T jOdaSceneViewPanel) {
        this.jOdaSceneViewPanel = Objects.requireNonNull(jOdaSceneViewPanel);
    }

    public T getJOdaSceneViewPanel() {
        return jOdaSceneViewPanel;
    }

    public OdGsView getMainOdGsView() {
        return jOdaSceneViewPanel.getMainOdGsView();
    }

    public OdDbDatabase getOdDbDatabase() {
        return jOdaSceneViewPanel.getOdDbDatabase();
    }

    public OdaSceneRoot getOdaSceneRoot() {
        return jOdaSceneViewPanel.getOdaSceneRoot();
    }

    /**
     * Zooms to the extents of the block references of the symbols; other objects are left out.
     *
     * @param inflateBounds true for a margin around the symbols
     */
    public void fitSceneObjects(SceneObject[] sceneObjects, boolean inflateBounds) {
        // The write lock covers reading the references and zooming. The resources close in reverse
        // order, the transaction before the lock, and both close before the catch and finally run.
        try (AutoCloseable lock = OdaLock.writeLock(getOdDbDatabase());
                OdaMemoryTransaction odaMemoryTransaction = new OdaMemoryTransaction()) {
            OdGeExtents3d extents = new OdGeExtents3d();
            for (SceneObject sceneObject : sceneObjects) {
                // Objects that are not symbols, and symbols without a block reference, add nothing
                // to the extents.
                if (sceneObject instanceof OdaSceneSymbol) {
                    ((OdaSceneSymbol<?>) sceneObject).getOdDbBlockReference(OpenMode.kForRead)
                            .ifPresent(reference -> extents.addExt(getExtents(reference)));
                }
            }
            // With no usable symbol the extents stay invalid: the zoom is left as it was, but the
            // canvas is still repainted.
            if (extents.isValidExtents()) {
                fitExtents(extents, inflateBounds ? INFLATE : 0.0);
            }
        } catch (Exception ex) {
            // Errors are logged, not passed on to the caller.
            OdErrorLogger.logThrowable(ex);
        } finally {
            // This runs after the lock is released, and also after a failure.
            jOdaSceneViewPanel.getCanvas().display();
        }
    }

    private static OdGeExtents3d getExtents(OdDbBlockReference reference) {
        OdGeExtents3d extents = new OdGeExtents3d();
        // Each reference gets fresh extents, so addExt only ever merges finished boxes.
        reference.getGeomExtents(extents);
        return extents;
    }

    /**
     * Zooms the main view to the extents, with a margin relative to their size.
     */
    protected void fitExtents(OdGeExtents3d extents, double inflate) {
        OdGePoint3d min = extents.minPoint();
        OdGePoint3d max = extents.maxPoint();
        // A single point is shown with the smallest model size around it.
        double dx = Math.max((max.getX() - min.getX()) * inflate,
                (SceneViewConstants.MIN_ODA_MODEL_DIAGONAL_LENGTH - (max.getX() - min.getX())) / 2);
        // Example: a box 10 wide with inflate 0.1 gets 1 on each side, 12 in all, if the smallest
        // model size is at most 10. With inflate 0 it fits exactly; with width 0 it gets half the
        // smallest size on each side.
        double dy = Math.max((max.getY() - min.getY()) * inflate,
                (SceneViewConstants.MIN_ODA_MODEL_DIAGONAL_LENGTH - (max.getY() - min.getY())) / 2);
        // zoomWindow is given the widened corners as view points, so they are converted here.
        Point2D lowerLeft = jOdaSceneViewPanel.cnvWorldToView(new Point3d(min.getX() - dx, min.getY() - dy, min.getZ()));
        Point2D upperRight = jOdaSceneViewPanel.cnvWorldToView(new Point3d(max.getX() + dx, max.getY() + dy, max.getZ()));
        OdGsViewImpl.cast(getMainOdGsView()).zoomWindow(new OdGePoint2d(lowerLeft.getX(), lowerLeft.getY()),
                new OdGePoint2d(upperRight.getX(), upperRight.getY()));
    }
}
