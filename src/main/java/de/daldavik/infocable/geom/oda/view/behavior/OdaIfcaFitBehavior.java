/*
 * Zooms the main view so that chosen scene objects or net objects fill the window. It gets their
 * combined 3D extents from OdaCollectorUtil and widens them by a margin that depends on the scene
 * type. The two corners are then converted to view coordinates and passed to zoomWindow. Each fit
 * runs under a database write lock and a memory transaction, logs any exception, and redisplays
 * the canvas in finally.
 */
package de.daldavik.infocable.geom.oda.view.behavior;

import com.opendesign.core.OdGeExtents3d;
import com.opendesign.core.OdGePoint2d;
import com.opendesign.core.OdGePoint3d;
import com.opendesign.core.OdGsViewImpl;

import de.daldavik.cafm.geom.oda.opengGL.lock.OdaLock;
import de.daldavik.cafm.geom.oda.view.JOdaSceneViewPanel;
import de.daldavik.cafm.geom.oda.view.behavior.OdaFitBehavior;
import de.daldavik.cafm.geom.scene.entity.SceneObject;
import de.daldavik.cafm.geom.scene.entity.SceneType;
import de.daldavik.infocable.geom.oda.model.object.OdaIfcaSceneRootObject;
import de.daldavik.infocable.geom.util.OdaCollectorUtil;
import de.daldavik.infocable.model.core.NetObject;
import de.daldavik.oda.core.db.util.OdaGeomUtil;
import de.daldavik.oda.core.exception.OdErrorLogger;
import de.daldavik.oda.memory.OdaMemoryTransaction;

import java.awt.geom.Point2D;
import java.util.Objects;

public class OdaIfcaFitBehavior<T extends JOdaSceneViewPanel<?, ?>> extends OdaFitBehavior<T> {

	/**
	 * Margins in world units, added on every side of the extents. Net scenes get 0.75 and all
	 * other scene types get 0.2.
	 */
	public static final double NET_INSETS = 0.75;
	public static final double FRONT_INSETS = 0.2;

	public OdaIfcaFitBehavior(T jOdaSceneViewPanel) {
		super(jOdaSceneViewPanel);
	}

	public void fitSceneObjects(SceneObject[] sceneObjects) {
		// Resources close in reverse order, transaction first and then the lock. The redisplay in
		// finally therefore runs after the write lock is released, when OpenGLEventAdapter.display
		// will draw again.
		try (AutoCloseable acLock = OdaLock.writeLock(getOdDbDatabase());
				OdaMemoryTransaction tr = new OdaMemoryTransaction()) {
			OdGeExtents3d extents3d = OdaCollectorUtil.getSceneObjectsExtents3d(
					(OdaIfcaSceneRootObject<?>) getOdaSceneRoot(), sceneObjects);
			// When no extents are found, the view is left unchanged but is still redisplayed.
			if (Objects.nonNull(extents3d))
				fitOdGeExtents3d(extents3d);
		} catch (Exception e) {
			OdErrorLogger.logThrowable(e);
		} finally {
			getJOdaSceneViewPanel().getCanvas().display();
		}
	}

	public void fitNetObjects(NetObject... netObjects) {
		try (AutoCloseable acLock = OdaLock.writeLock(getOdDbDatabase());
				OdaMemoryTransaction tr = new OdaMemoryTransaction()) {
			// This is the same sequence as fitSceneObjects, except the extents are gathered from
			// net objects instead of scene objects.
			OdGeExtents3d extents3d = OdaCollectorUtil.getNetObjectExtents3d(
					(OdaIfcaSceneRootObject<?>) getOdaSceneRoot(), netObjects);
			if (Objects.nonNull(extents3d))
				fitOdGeExtents3d(extents3d);
		} catch (Exception e) {
			OdErrorLogger.logThrowable(e);
		} finally {
			getJOdaSceneViewPanel().getCanvas().display();
		}
	}

	private void fitOdGeExtents3d(OdGeExtents3d extents3d) {
		OdGsViewImpl viewImpl = OdGsViewImpl.cast(getMainOdGsView());
		// The zoom window expects view-space corners, which is why getLowerLeft and getUpperRight
		// convert from world coordinates.
		viewImpl.zoomWindow(getLowerLeft(extents3d), getUpperRight(extents3d));
	}

	private OdGePoint2d getLowerLeft(OdGeExtents3d extents3d) {
		OdGePoint3d lowerLeft = extents3d.minPoint();
		// Only X and Y are widened; Z stays as it is. For example, in a Net scene a minimum point
		// of (10, 20) becomes (9.25, 19.25).
		lowerLeft.setX(lowerLeft.getX() - getInsets());
		lowerLeft.setY(lowerLeft.getY() - getInsets());

		Point2D point2DLL = getJOdaSceneViewPanel().cnvWorldToView(OdaGeomUtil.cnvToPoint3d(lowerLeft));
		return new OdGePoint2d(point2DLL.getX(), point2DLL.getY());
	}

	private OdGePoint2d getUpperRight(OdGeExtents3d extents3d) {
		OdGePoint3d upperRight = extents3d.maxPoint();
		// For example, in a non-Net scene a maximum point of (30, 40) becomes (30.2, 40.2).
		upperRight.setX(upperRight.getX() + getInsets());
		upperRight.setY(upperRight.getY() + getInsets());
		Point2D point2DUR = getJOdaSceneViewPanel().cnvWorldToView(OdaGeomUtil.cnvToPoint3d(upperRight));
		return new OdGePoint2d(point2DUR.getX(), point2DUR.getY());
	}

	private double getInsets() {
		// Every scene type other than Net falls through to FRONT_INSETS.
		if (getJOdaSceneViewPanel().getSceneType() == SceneType.Net)
			return NET_INSETS;
		else
			return FRONT_INSETS;
	}
}
