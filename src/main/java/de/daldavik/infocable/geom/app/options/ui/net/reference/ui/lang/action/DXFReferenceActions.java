package de.daldavik.infocable.geom.app.options.ui.net.reference.ui.lang.action;

import de.daldavik.core.ui.ribbon.RibbonAbstractButton;
import de.daldavik.core.ui.ribbon.RibbonAction;
import de.daldavik.core.ui.ribbon.RibbonBand;
import de.daldavik.core.ui.ribbon.RibbonButton;
import de.daldavik.core.ui.ribbon.RibbonTask;
import de.daldavik.core.ui.ribbon.RibbonToggleButton;
import de.daldavik.core.util.ImgSize;
import de.daldavik.infocable.geom.app.options.ui.net.reference.res.DxfReferencesResourceUtil;
import de.daldavik.infocable.ui.util.icon.IfcaIconType;
import de.daldavik.infocable.ui.util.icon.IfcaImg;

import java.util.Arrays;
import java.util.Objects;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import javax.vecmath.Point3d;

/**
 * The <code>DXFReferenceActions</code> class provides a set of ribbon actions
 * for managing DXF references in a scene view panel. It also includes methods for creating a
 * ribbon task that organizes these actions in a ribbon interface and for handling transformations
 * like moving, rotating, and scaling DXF references.
 * 
 */
public class DXFReferenceActions {

    private RibbonAction add;

    private RibbonAction remove;

    private MoveReference move;
    private RotateReference rotate;
    private ScaleReference scale;

    private RibbonAction edit;

    private RibbonAction layer;

	private RibbonTask ribbonTask;

   
	/**
	 * Creates a ribbon task containing actions for managing DXF references.
	 * 
	 * @param moveConsumer   A consumer that accepts a {@link Point3d} for moving DXF references.
	 * @param rotateConsumer A consumer that accepts a point and a double value for rotating DXF
	 *                       references.
	 * @param scaleConsumer  A consumer that accepts a point and a double value for scaling DXF
	 *                       references.
	 * @return The created {@link RibbonTask} containing all necessary actions and bands for
	 *         managing DXF references.
	 */
	public RibbonTask createRibbonTask(Consumer<Point3d> moveConsumer, BiConsumer<Point3d, Double> rotateConsumer,
			BiConsumer<Point3d, Double> scaleConsumer) {
		// The task is replaced on every call, but the lazily created actions are not, so rotate
		// and scale keep the task that existed when they were first built.
		ribbonTask = new RibbonTask("ReferenceActionPanel.Task");
		RibbonBand ribbonBand = ribbonTask
				.getBand(DxfReferencesResourceUtil.getString("b70a4b2d-5653-4951-a16d-0232dad866de"), true);

		// Order of these calls fixes the button order in the band; the move, rotate and scale
		// actions must exist before stopTransformActions or enableActions is called, or those
		// methods throw a NullPointerException.
		RibbonAction ribbonAction = getAddAction();
		addRibbonButton(ribbonBand, new RibbonButton(ribbonAction));
		ribbonAction = getRemoveAction();
		addRibbonButton(ribbonBand, new RibbonButton(ribbonAction));
		ribbonBand.addSeparator();

		ribbonAction = getMoveAction(moveConsumer);
		// Transform actions use toggle buttons because they stay selected while a mouse listener
		// is waiting for clicks.
		addRibbonButton(ribbonBand, new RibbonToggleButton(ribbonAction));

		ribbonAction = getRotateAction(rotateConsumer);
		addRibbonButton(ribbonBand, new RibbonToggleButton(ribbonAction));

		ribbonAction = getScaleAction(scaleConsumer);
		addRibbonButton(ribbonBand, new RibbonToggleButton(ribbonAction));

		ribbonBand.addSeparator();

		ribbonAction = getEditAction();
		addRibbonButton(ribbonBand, new RibbonButton(ribbonAction));
		
		ribbonAction = getLayerAction();
		addRibbonButton(ribbonBand, new RibbonButton(ribbonAction));
		
		return ribbonTask;
	}

	
	private void addRibbonButton(RibbonBand ribbonBand, RibbonAbstractButton btn) {
		// All buttons show only their icon, so the tooltip text from the resource string is the
		// only label.
		btn.setTextPosition(RibbonAbstractButton.TextPosition.NONE);
		ribbonBand.add(btn);
	}

	/**
	 * Returns the action for adding a DXF reference.
	 * 
	 * @return The {@link RibbonAction} for adding a DXF reference.
	 */
	public RibbonAction getAddAction() {
		// Created once and reused, so later calls return the same instance and its enabled state
		// is kept.
		if (Objects.isNull(add)) {
			add = new RibbonAction("add", IfcaImg.getIcon(IfcaIconType.ADD, ImgSize.SMALL),
					IfcaImg.getIcon(IfcaIconType.ADD, ImgSize.SMALL),
					DxfReferencesResourceUtil.getString("1922092c-90d2-4dac-9781-4afcd9558560"));
		}
		return add;
	}

	/**
	 * Returns the action for removing a DXF reference.
	 * 
	 * @return The {@link RibbonAction} for removing a DXF reference.
	 */
	public RibbonAction getRemoveAction() {
		if (Objects.isNull(remove)) {
			remove = new RibbonAction("remove", IfcaImg.getIcon(IfcaIconType.SUB, ImgSize.SMALL),
					IfcaImg.getIcon(IfcaIconType.SUB, ImgSize.SMALL),
					DxfReferencesResourceUtil.getString("2d81ec91-d1c1-435d-a2e2-08148eb7e67d"));
		}
		return remove;
	}


	public RibbonTask getRibbonTask() {
		return ribbonTask;
	}

	
	/**
	 * Returns the action for moving a DXF reference.
	 * 
	 * @param consumer A consumer that accepts a {@link Point3d} for moving the DXF
	 *                 reference.
	 * @return The {@link RibbonAction} for moving a DXF reference.
	 */
	private RibbonAction getMoveAction(Consumer<Point3d> consumer) {
		// The consumer is used only on first creation; a consumer passed on a later call is
		// ignored.
		if (Objects.isNull(move)) {
			move = new MoveReference(consumer);
		}
		return move;
	}

	/**
	 * Returns the action for rotating a DXF reference.
	 * 
	 * @param consumer A consumer that accepts a point and a double value for
	 *                 rotating the DXF reference.
	 * @return The {@link RibbonAction} for rotating a DXF reference.
	 */
	private RibbonAction getRotateAction(BiConsumer<Point3d, Double> consumer) {
		if (Objects.isNull(rotate)) {
			// Needs ribbonTask to be set, so createRibbonTask must assign the task before calling
			// this.
			rotate = new RotateReference(ribbonTask, consumer);
		}
		return rotate;
	}

	/**
	 * Returns the action for scaling a DXF reference.
	 * 
	 * @param consumer A consumer that accepts a point and a double value for scaling
	 *                 the DXF reference.
	 * @return The {@link RibbonAction} for scaling a DXF reference.
	 */
	private RibbonAction getScaleAction(BiConsumer<Point3d, Double> consumer) {
		if (Objects.isNull(scale)) {
			scale = new ScaleReference(ribbonTask, consumer);
		}
		return scale;
	}

	/**
	 * Returns the action for editing a DXF reference.
	 * 
	 * @return The {@link RibbonAction} for editing a DXF reference.
	 */
	public RibbonAction getEditAction() {
		if (Objects.isNull(edit)) {
			edit = new RibbonAction("edit", IfcaImg.getIcon(IfcaIconType.EDIT, ImgSize.SMALL),
					IfcaImg.getIcon(IfcaIconType.EDIT, ImgSize.SMALL),
					DxfReferencesResourceUtil.getString("4d38acbc-0fa4-4889-8599-b5ede0de9044"));
		}
		return edit;
	}

	public RibbonAction getLayerAction() {
		if (Objects.isNull(layer)) {
			layer = new RibbonAction("layer", IfcaImg.getIcon(IfcaIconType.LAYER, ImgSize.SMALL),
					IfcaImg.getIcon(IfcaIconType.LAYER, ImgSize.SMALL),
					DxfReferencesResourceUtil.getString("2477053d-d1dc-4e24-8789-ac6f041e0298"));
		}
		return layer;
	}

	/**
	 * Stops the transformation actions (move, rotate, scale) if any are active.
	 */
	public void stopTransformActions() {
		// At most one transform is stopped; the checks go move, rotate, scale and stop at the
		// first selected one.
		if (move.isSelected()) {
			move.stopMouseMonitorListener();
		} else if (rotate.isSelected()) {
			rotate.stopMouseMonitorListener();
		} else if (scale.isSelected()) {
			scale.stopMouseMonitorListener();
		}
	}

	/**
	 * Controls the enablement of actions based on various conditions.
	 * 
	 * @param enable      Whether most actions should be enabled.
	 * @param enableAdd   Whether the add action should be enabled.
	 * @param layerEnable Whether the layer action should be enabled.
	 */
	public void enableActions(boolean enable, boolean enableAdd, boolean layerEnable) {
		// Every action must have been created before this call; any null entry throws a
		// NullPointerException.
		Arrays.asList(remove, move, rotate, scale, edit).forEach(a -> a.setEnabled(enable));
		add.setEnabled(enableAdd);
		layer.setEnabled(layerEnable);
	}

}
