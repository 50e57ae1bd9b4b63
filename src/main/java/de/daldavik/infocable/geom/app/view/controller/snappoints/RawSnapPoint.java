/*
 * Snaps the cursor to the first scene object picked near it. It reports the snap through the lock
 * flag, the snapped model coordinate and a paintable built from all picked objects. Name, icon,
 * option pane and pick tolerances per scene type are read from the RawSnapOptions singleton.
 */
package de.daldavik.infocable.geom.app.view.controller.snappoints;

import de.daldavik.cafm.geom.app.view.JSceneViewPanel;
import de.daldavik.cafm.geom.app.view.monitor.tools.snappoint.SnapPointType;
import de.daldavik.cafm.geom.app.view.picking.PickedSceneObject;
import de.daldavik.cafm.geom.scene.entity.SceneType;
import de.daldavik.infocable.geom.app.view.controller.snappoints.options.RawSnapOptions;

import java.util.List;
import java.util.Objects;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.vecmath.Point3d;

/**
 * RawSnapPoint is an implementation of {@link AbstractSnapPoint} to handle the
 * Raw snap point.
 * 
 * {@inheritDoc}
 * 
 *
 */
public class RawSnapPoint extends AbstractSnapPoint {

	private JComponent optionPanel;

	public RawSnapPoint() {
	}

	/**
	 * The pane is fetched from the singleton on the first call and cached, so later calls return
	 * that same component without asking again.
	 */
	public JComponent getOptionPanel() {
		if (Objects.isNull(optionPanel)) {
			optionPanel = RawSnapOptions.getInstance().getPane();
		}
		return optionPanel;
	}

	public String getName() {
		return RawSnapOptions.getInstance().getName();
	}

	public Icon getIcon() {
		return RawSnapOptions.getInstance().getIcon();
	}

	@Override
	public SnapPointType getSnapPointType() {
		return SnapPointType.Raw;
	}

	/**
	 * Lock is set exactly when at least one object was picked. With nothing picked, the snapped
	 * model coordinate is left as it was, and the result is still read back from the inherited
	 * snapped world coordinate.
	 */
	public Point3d snapKeyPoint(JSceneViewPanel<?, ?> view, Point3d modelCoordinate) {
		/*
		 * TODO: Create SnapPointCircle for simple Raw SnapPoint?
		 */
		List<PickedSceneObject> pickedSceneObjects = snapSceneObjects(view, modelCoordinate);
		/*
		 * Indicate snap by setting lock.
		 */
		setLocked(!pickedSceneObjects.isEmpty());
		/*
		 * If snapped use modelCoordinate of first picked scene object.
		 */
		if (isLocked()) {
			setSnappedModelCoordinate(getModelCoordinate(view, pickedSceneObjects.get(0)));
		}
		/*
		 * Prepare visual feedback.
		 */
		setSnapPointPaintable(createSnapPointPaintable(view, pickedSceneObjects, getSnappedWorldCoordinate()));
		return getSnappedWorldCoordinate();
	}

	/**
	 * Net, Rack and Schacht views take their tolerance from the options, narrowed to int by the
	 * cast; any other scene type falls back to the inherited tolerance.
	 */
	@Override
	public int getPickTolerancePx(JSceneViewPanel<?, ?> view) {
		if (view.getSceneType() == SceneType.Net) {
			return (int) RawSnapOptions.getInstance().getNetTolerance();
		} else if (view.getSceneType() == SceneType.Rack) {
			return (int) RawSnapOptions.getInstance().getRackTolerance();
		} else if (view.getSceneType() == SceneType.Schacht) {
			return (int) RawSnapOptions.getInstance().getSchachtTolerance();
		} else {
			return super.getPickTolerancePx(view);
		}
	}

}
