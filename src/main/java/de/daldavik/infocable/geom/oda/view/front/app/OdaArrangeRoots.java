/*
 * Removes a set of root instances from a front view and then tidies the view over several
 * repaints, using the device-update callbacks as a sequence of steps. close() registers this
 * object as a display listener and requests a repaint. Each beforeUpdateOdGsDevice call runs one
 * step. afterUpdateOdGsDevice then requests the next repaint while the panel still holds
 * instances, or closes the view's internal frame once it is empty. The steps run in order: erase
 * the instances' graphics, close the gaps between the remaining racks, then zoom to extents and
 * unregister, with rootInstances and closeRackGaps carrying the state between passes.
 */
package de.daldavik.infocable.geom.oda.view.front.app;

import de.daldavik.cafm.geom.oda.model.object.core.OdDbObjectEreaser;
import de.daldavik.cafm.geom.oda.model.object.core.OdaSceneCategory;
import de.daldavik.cafm.geom.oda.model.object.core.OdaSceneCategoryHandles;
import de.daldavik.cafm.geom.oda.model.object.core.OdaSceneSymbol;
import de.daldavik.cafm.geom.oda.opengGL.OpenGLPainted;
import de.daldavik.cafm.geom.oda.opengGL.event.OdGsDeviceUpdateListener;
import de.daldavik.cafm.geom.oda.opengGL.event.OpenGLEventHandler;
import de.daldavik.cafm.geom.oda.opengGL.lock.OdaLock;
import de.daldavik.cafm.geom.oda.view.JOdaSceneViewPanel;
import de.daldavik.cafm.geom.oda.view.JOdaSceneViewPanelWrapper;
import de.daldavik.infocable.geom.app.db.front.FrontCategory;
import de.daldavik.infocable.geom.oda.model.front.OdaFrontRoot;
import de.daldavik.infocable.geom.oda.model.front.loader.tasks.OdaRootInstanceOrder;
import de.daldavik.infocable.geom.oda.model.object.instance.OdaFrontInstance;
import de.daldavik.infocable.geom.oda.view.front.AbstractOdaFrontView;
import de.daldavik.infocable.geom.util.SceneViewUtil;
import de.daldavik.infocable.model.instance.Instance;
import de.daldavik.oda.core.exception.OdErrorLogger;
import de.daldavik.oda.memory.OdaMemoryTransaction;

import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.swing.SwingUtilities;

public class OdaArrangeRoots implements OdGsDeviceUpdateListener, JOdaSceneViewPanelWrapper, OdaRootInstanceOrder {

	private final AbstractOdaFrontView<?> odaFrontView;
	/**
	 * Instances still to be erased; emptying it after the erase step is what moves the sequence on
	 * to the next step.
	 */
	private Instance[] rootInstances;
	/**
	 * Set by the erase step when instances remain in the scene, so that the next pass packs them;
	 * cleared again after packing.
	 */
	private boolean closeRackGaps;

	public OdaArrangeRoots(AbstractOdaFrontView<?> odaFrontView, Instance... rootInstances) {
		this.odaFrontView = odaFrontView;
		this.rootInstances = rootInstances;
	}

	/**
	 * With no instances nothing is registered and no repaint is requested, so the view is left as
	 * it is.
	 */
	public void close() {
		if (rootInstances.length > 0) {
			getJOdaSceneViewPanel().getOpenGLEventHandler().addOdaDisplayListener(this);
			display();
		}
	}

	@Override
	public void beforeUpdateOdGsDevice(JOdaSceneViewPanel<?, ?> jOdaSceneViewPanel,
			OpenGLEventHandler openGLEventHandler) {
		try {
			// One step per pass, e.g. removing two of five racks: pass one erases the two, pass
			// two packs the three remaining, and pass three zooms and unregisters.
			if (rootInstances.length > 0) {
				eraseOdaRackInstances();
			} else {
				if (closeRackGaps) {
					closeRackGaps();
				} else {
					try (AutoCloseable l = OdaLock.writeLock(getOdDbDatabase());
							OdaMemoryTransaction tr = new OdaMemoryTransaction();) {
						zoomExtents();
					} finally {
						// Unregistering in finally ends the sequence even if the zoom fails, so
						// later repaints no longer run these steps.
						openGLEventHandler.removeOdaDisplayListener(this);
					}
				}
			}
		} catch (Exception ex) {
			OdErrorLogger.logThrowable(ex);
		}
	}

	@Override
	public void afterUpdateOdGsDevice(JOdaSceneViewPanel<?, ?> jOdaSceneViewPanel,
			OpenGLEventHandler openGLEventHandler) {
		if (!getJOdaSceneViewPanel().getInstance().isEmpty()) {
			display();
		} else {
			// Deferred to the event thread; the frame lookup may yield null, in which case nothing
			// is closed.
			SwingUtilities.invokeLater(() -> Optional.ofNullable(SceneViewUtil.getViewJInternalFrame(getJOdaSceneViewPanel())).ifPresent(SceneViewUtil::closeJInternalFrame));
		}
	}

	private void eraseOdaRackInstances() throws Exception {
		OdaSceneCategoryHandles odaSceneCategoryHandles = getRackInstanceHandles();
		if (!odaSceneCategoryHandles.isEmpty()) {
			try (AutoCloseable l = OdaLock.writeLock(getOdDbDatabase());
					OdaMemoryTransaction tr = new OdaMemoryTransaction();) {
				OdDbObjectEreaser.eraseOdDbHandlesWithOdGsModelNotification(tr, getOdDbDatabase(), true,
						odaSceneCategoryHandles.getOdDbHandles());
				Arrays.stream(rootInstances).forEach(getOdaSceneRoot()::removeInstance);
				// Packing is only needed when racks are left; otherwise the next pass goes
				// straight to zooming.
				closeRackGaps = !getOdaSceneRoot().getInstance().isEmpty();
			} finally {
				// Cleared in finally so that a failed erase is not retried on every repaint and
				// the sequence moves on instead.
				rootInstances = Instance.EMPTY_INSTANCE_ARRAY;
			}
		} else {
			rootInstances = Instance.EMPTY_INSTANCE_ARRAY;
		}
	}

	private OdaSceneCategoryHandles getRackInstanceHandles() {
		OdaSceneCategory rackOdaSceneCategory = getRackOdaSceneCategory();
		// Each instance is looked up in the root-instance category; the symbols found are handed
		// to the category, and the handles it returns are the ones erased.
		OdaSceneSymbol<?>[] odaSceneSymbols = Arrays.stream(rootInstances).map(rackOdaSceneCategory::getOdaSceneSymbol)
				.toArray(OdaSceneSymbol<?>[]::new);
		return getRackOdaSceneCategory().removeOdaSceneSymbolsFromOdaSceneCategory(true, odaSceneSymbols);
	}

	private void closeRackGaps() throws Exception {
		try (AutoCloseable l = OdaLock.writeLock(getOdDbDatabase());
				OdaMemoryTransaction tr = new OdaMemoryTransaction();) {
			OdaSceneCategory rackOdaSceneCategory = getRackOdaSceneCategory();
			List<OdaFrontInstance> odaFrontInstances = getJOdaSceneViewPanel().getInstance().stream()
					.map(rackOdaSceneCategory::getOdaSceneSymbol).map(OdaFrontInstance.class::cast)
					.collect(Collectors.toList());
			// The first rack is moved with a null target and each later one is ordered against its
			// predecessor, so the order of the panel's instances decides the final arrangement.
			for (int i = 0; i < odaFrontInstances.size(); i++) {
				if (i == 0) {
					odaFrontInstances.get(i).moveTo(null);
				} else {
					order(odaFrontInstances.get(i - 1), odaFrontInstances.get(i));
				}
			}
		} finally {
			// Reset even on failure so that the next pass zooms rather than packing again.
			closeRackGaps = false;
		}
	}

	private OdaSceneCategory getRackOdaSceneCategory() {
		return getJOdaSceneViewPanel().getSceneRoot()
				.getOdaSceneCategory(FrontCategory.RootInstanceCategory);
	}

	private void display() {
		// The repaint is requested on the event thread, and that repaint drives the next
		// before/after callback pair.
		SwingUtilities.invokeLater(() -> OpenGLPainted.display(getOdDbDatabase()));
	}

	// implements JOdaSceneViewPanelWrapper ************************************
	@Override
	public OdaFrontRoot getOdaSceneRoot() {
		return (OdaFrontRoot) JOdaSceneViewPanelWrapper.super.getOdaSceneRoot();
	}

	@Override
	public AbstractOdaFrontView<?> getJOdaSceneViewPanel() {
		return odaFrontView;
	}

}
