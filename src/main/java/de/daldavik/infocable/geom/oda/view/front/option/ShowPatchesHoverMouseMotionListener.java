/*
 * Shows a single patch symbol while the mouse is over it. Each mouse move is handed to the event
 * thread. There the cursor position is converted to world coordinates and matched against the
 * symbols of the patch category within the view's pick tolerance. The handle found becomes visible
 * and the previously shown one is hidden again. The listener is attached to and detached from the
 * canvas through enable, and ppvOdDbHandle tracks one handle at a time.
 */
package de.daldavik.infocable.geom.oda.view.front.option;

import com.opendesign.core.OdDbHandle;
import com.opendesign.core.OdGeTol;
import com.opendesign.td.Visibility;

import de.daldavik.cafm.geom.oda.model.object.core.OdaSceneCategory;
import de.daldavik.cafm.geom.oda.model.object.properties.OdaPickable;
import de.daldavik.cafm.geom.oda.view.JOdaSceneViewPanelWrapper;
import de.daldavik.cafm.geom.scene.entity.SceneType;
import de.daldavik.cafm.geom.scene.model.mediator.SceneCategory;
import de.daldavik.cafm.geom.scene.view.SceneViewConstants;
import de.daldavik.infocable.geom.app.db.front.FrontCategory;
import de.daldavik.infocable.geom.oda.view.front.AbstractOdaFrontView;
import de.daldavik.oda.core.db.util.OdDbHandles;
import de.daldavik.oda.memory.OdaMemoryTransaction;

import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.util.Objects;
import java.util.Optional;

import javax.swing.SwingUtilities;

class ShowPatchesHoverMouseMotionListener extends MouseMotionAdapter implements JOdaSceneViewPanelWrapper, OdDbHandles {

	private final AbstractOdaFrontView<?> odaFrontView;
	/**
	 * Handle of the patch currently made visible by hovering, or null when none is.
	 */
	private OdDbHandle ppvOdDbHandle;

	ShowPatchesHoverMouseMotionListener(AbstractOdaFrontView<?> odaFrontView) {
		this.odaFrontView = odaFrontView;
	}

	void enable(boolean enabled) {
		if (enabled) {
			getCanvas().addMouseMotionListener(this);
		} else {
			getCanvas().removeMouseMotionListener(this);
			// Passing null hides the last hovered patch, so none stays visible after hover mode is
			// switched off.
			setPpvOdDbHandle(null);
		}
	}

	@Override
	public void mouseMoved(MouseEvent evt) {
		SwingUtilities.invokeLater(() -> setPpvOdDbHandle(bullseye(evt)));
	}

	private void setPpvOdDbHandle(OdDbHandle ppvOdDbHandle) {
		// Nothing changes while the cursor stays over the same patch or over empty space, which
		// avoids a visibility write on every mouse move.
		if (compare(this.ppvOdDbHandle, ppvOdDbHandle) != 0) {
			try (OdaMemoryTransaction tr = new OdaMemoryTransaction()) {
				Optional.ofNullable(this.ppvOdDbHandle)
						.ifPresent(_ppvOdDbHandle -> setVisibility(getOdDbDatabase(), _ppvOdDbHandle,
								Visibility.kInvisible));
				this.ppvOdDbHandle = ppvOdDbHandle;
				Optional.ofNullable(this.ppvOdDbHandle).ifPresent(
						_ppvOdDbHandle -> setVisibility(getOdDbDatabase(), _ppvOdDbHandle, Visibility.kVisible));
			}
		}
	}

	private OdDbHandle bullseye(MouseEvent evt) {
		OdaSceneCategory odaPpvCategory = getOdaPpvSceneCategory();
		// If there is no patch category, the cursor cannot be mapped to world coordinates, or no
		// symbol contains the point, the result is null, which hides any patch currently shown.
		if (Objects.nonNull(odaPpvCategory)) {
			return Optional.ofNullable(cnvMouseEventToWorld(getMainOdGsView(), evt))
					.map(odGePoint3d -> {
						OdGeTol odGeTol = getWorldPickTolerance();
						return getOdaPpvSceneCategory().getOdaSceneSymbol(
								odaSceneSymbol -> odaSceneSymbol.contains(odGePoint3d, odGeTol));
					}).filter(Objects::nonNull).map(OdaPickable::getOdDbHandle).orElse(null);
		}
		return null;
	}

	private OdGeTol getWorldPickTolerance() {
		double toleranceM = SceneViewConstants.getWorldPickTolerance(getJOdaSceneViewPanel());
		return new OdGeTol(toleranceM);
	}

	private OdaSceneCategory getOdaPpvSceneCategory() {
		return getOdaSceneRoot().getOdaSceneCategory(getPpvSceneCategory());
	}

	/**
	 * Rack and Schacht scenes use the same category; any other scene type throws.
	 */
	private SceneCategory getPpvSceneCategory() {
		if (getSceneType() == SceneType.Rack) {
			return FrontCategory.PpvCategory;
		} else if (getSceneType() == SceneType.Schacht) {
			return FrontCategory.PpvCategory;
		} else {
			throw new UnsupportedOperationException(Objects.toString(getSceneType()));
		}
	}

	// implements JOdaSceneViewPanelWrapper ************************************
	@Override
	public AbstractOdaFrontView<?> getJOdaSceneViewPanel() {
		return odaFrontView;
	}

}
