/*
 * Applies the rack-view patch options to one front view. install registers this object with the
 * shared RackViewOptions and enables hover tracking when both showPatches and showPatchesHover are
 * set; deInstall undoes both. A change of the show-patches option switches the patch layer on or
 * off. A change of the hover option sets every patch symbol either visible or invisible, leaving
 * hover mode to reveal one at a time through the lazily created mouse listener. Option changes are
 * applied on the Swing event thread and repaint the database afterwards.
 */
package de.daldavik.infocable.geom.oda.view.front.option;

import com.opendesign.core.OdDbHandle;
import com.opendesign.td.Visibility;

import de.daldavik.cafm.geom.oda.core.constants.OdaLayer;
import de.daldavik.cafm.geom.oda.model.object.core.OdaSceneCategory;
import de.daldavik.cafm.geom.oda.model.object.properties.OdaPickable;
import de.daldavik.cafm.geom.oda.opengGL.OpenGLPainted;
import de.daldavik.cafm.geom.oda.opengGL.lock.OdaLock;
import de.daldavik.cafm.geom.oda.view.JOdaSceneViewPanelWrapper;
import de.daldavik.cafm.geom.scene.entity.SceneType;
import de.daldavik.cafm.geom.scene.model.mediator.SceneCategory;
import de.daldavik.infocable.geom.app.db.front.FrontCategory;
import de.daldavik.infocable.geom.app.options.database.rack.RackViewOptions;
import de.daldavik.infocable.geom.oda.view.front.AbstractOdaFrontView;
import de.daldavik.oda.core.db.util.OdDbHandles;
import de.daldavik.oda.core.exception.OdErrorLogger;
import de.daldavik.oda.memory.OdaMemoryTransaction;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Collection;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.swing.SwingUtilities;

public class ShowPatchesPropertyChangeListener
		implements JOdaSceneViewPanelWrapper, PropertyChangeListener, OdDbHandles {

	private final AbstractOdaFrontView<?> odaFrontView;
	/**
	 * Created on first use and reused, so enabling and disabling act on the same listener attached
	 * to the canvas.
	 */
	private ShowPatchesHoverMouseMotionListener showPatchesHoverMouseMotionListener;

	public ShowPatchesPropertyChangeListener(AbstractOdaFrontView<?> odaFrontView) {
		this.odaFrontView = odaFrontView;
	}

	public void install() {
		RackViewOptions.getInstance().addPropertyChangeListener(this);
		getShowPatchesHoverMouseMotionListener().enable(RackViewOptions.getInstance().showPatches()
				&& RackViewOptions.getInstance().showPatchesHover());
	}

	public void deInstall() {
		RackViewOptions.getInstance().removePropertyChangeListener(this);
		getShowPatchesHoverMouseMotionListener().enable(false);
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		// Property names other than the two patch options are ignored.
		if (Objects.equals(evt.getPropertyName(), RackViewOptions.PROPERTY_SHOWPATCHES)) {
			SwingUtilities.invokeLater(() -> showPatches((Boolean) evt.getNewValue()));
		} else if (Objects.equals(evt.getPropertyName(), RackViewOptions.PROPERTY_SHOWPATCHES_HOVER)) {
			SwingUtilities.invokeLater(this::setOdaPpvVisibility);
		}
	}

	private void showPatches(boolean showPatches) {
		try (AutoCloseable l = OdaLock.writeLock(getOdDbDatabase());
				OdaMemoryTransaction tr = new OdaMemoryTransaction();) {
			// The layer is switched off when patches are hidden and on when they are shown.
			getJOdaSceneViewPanel().setIsOff(OdaLayer.PpvLayer, !showPatches);
		} catch (Exception ex) {
			OdErrorLogger.logThrowable(ex);
			// On failure the view is not repainted and hover tracking is left unchanged.
			return;
		}
		OpenGLPainted.display(getOdDbDatabase());
		// Hover tracking runs only while the layer is shown and hover mode is on.
		getShowPatchesHoverMouseMotionListener().enable(showPatches
				&& RackViewOptions.getInstance().showPatchesHover());
	}

	private void setOdaPpvVisibility() {
		Collection<OdDbHandle> odDbHandles = getOdaPpvHandles();
		// With no patch symbols in the scene nothing changes, not even hover tracking.
		if (odDbHandles.size() > 0) {
			getShowPatchesHoverMouseMotionListener().enable(RackViewOptions.getInstance().showPatches()
					&& RackViewOptions.getInstance().showPatchesHover());
			try (AutoCloseable l = OdaLock.writeLock(getOdDbDatabase());
					OdaMemoryTransaction tr = new OdaMemoryTransaction();) {
				Visibility visibility = getOdaPpvVisibility();
				odDbHandles
						.forEach(odDbHandle -> setVisibility(getOdDbDatabase(), odDbHandle, visibility));
			} catch (Exception ex) {
				OdErrorLogger.logThrowable(ex);
				return;
			}
			// The new visibility is stored either way, but the repaint is done only while patches
			// are shown.
			if (RackViewOptions.getInstance().showPatches()) {
				OpenGLPainted.display(getOdDbDatabase());
			}
		}
	}

	private Collection<OdDbHandle> getOdaPpvHandles() {
		// A missing category yields an empty list rather than an error.
		return Stream.of(getOdaPpvSceneCategory())
				.filter(Objects::nonNull).flatMap(odaSceneCategory -> odaSceneCategory.getOdaSceneSymbols().stream())
				.map(OdaPickable::getOdDbHandle).collect(Collectors.toList());
	}

	private OdaSceneCategory getOdaPpvSceneCategory() {
		return getOdaSceneRoot().getOdaSceneCategory(getPpvSceneCategory());
	}

	/**
	 * Rack and Schacht scenes share the patch category; any other scene type throws.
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

	/**
	 * In hover mode every patch starts hidden and the mouse listener reveals the one under the
	 * cursor; otherwise every patch is shown.
	 */
	private Visibility getOdaPpvVisibility() {
		if (RackViewOptions.getInstance().showPatchesHover()) {
			return Visibility.kInvisible;
		} else {
			return Visibility.kVisible;
		}
	}

	// getters and setters *****************************************************
	private ShowPatchesHoverMouseMotionListener getShowPatchesHoverMouseMotionListener() {
		if (Objects.isNull(showPatchesHoverMouseMotionListener)) {
			showPatchesHoverMouseMotionListener = new ShowPatchesHoverMouseMotionListener(getJOdaSceneViewPanel());
		}
		return showPatchesHoverMouseMotionListener;
	}

	// implements JOdaSceneViewPanelWrapper ************************************
	@Override
	public AbstractOdaFrontView<?> getJOdaSceneViewPanel() {
		return odaFrontView;
	}

}
