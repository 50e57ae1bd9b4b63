/*
 * Changes the visibility of reference-drawing layers away from the event thread. A request shows a
 * progress, disables the window around the table and hands the work to a lazily created
 * TimerWrapper. The task toggles each layer and redraws the OpenGL canvases of the database. It
 * then saves the changed references that are not write-protected in one transaction and re-enables
 * the window on the event thread. While the timer is alive, isEnabled is false and new requests
 * are dropped.
 */
package de.daldavik.infocable.geom.app.options.ui.net.reference.ui.oda.layer.table;

import com.opendesign.td.OdDbDatabase;

import de.daldavik.cafm.geom.oda.opengGL.OpenGLPainted;
import de.daldavik.core.ui.progress.Progress;
import de.daldavik.core.ui.progress.ProgressObserver;
import de.daldavik.core.util.WindowUtil;
import de.daldavik.core.util.function.TimerWrapper;
import de.daldavik.infocable.database.methods.geom.oda.OdaReferenceDatabaseMethods;
import de.daldavik.infocable.geom.app.options.ui.net.reference.ui.oda.layer.model.DxfRefLayernameWrapper;
import de.daldavik.infocable.geom.oda.model.net.referenceLoader.OdaReferenceLoaderUtil;
import de.daldavik.infocable.geom.oda.model.object.dxf.DxfReference;
import de.daldavik.infocable.geom.util.LocalityUtil;
import de.daldavik.oda.core.exception.OdErrorLogger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.stream.IntStream;

import javax.swing.SwingUtilities;

/**
 * A class to set the layer visibility.
 */
class OdaLayerVisibilitySupport {

	private final OdaLayerTable odaLayerTable;

	private final OdDbDatabase odDbDatabase;

	/**
	 * Null until the first toggle; isEnabled treats null as idle.
	 */
	private TimerWrapper timerWrapper;

	/**
	 * Constructor.
	 *
	 * @param odaLayerTable The {@link OdaLayerTable}.
	 * @param odDbDatabase The {@link OdDbDatabase}.
	 */
	OdaLayerVisibilitySupport(final OdaLayerTable odaLayerTable, final OdDbDatabase odDbDatabase) {
		this.odaLayerTable = odaLayerTable;
		this.odDbDatabase = odDbDatabase;
	}

	/**
	 * @return <strong>true</strong> if no layer should be updated in the moment.
	 */
	boolean isEnabled() {
		return Objects.isNull(timerWrapper) || !timerWrapper.isAlive();
	}

	/**
	 * Set the visibility of a {@link DxfRefLayernameWrapper}.
	 *
	 * @param visible <strong>true</strong> if the {@link DxfRefLayernameWrapper}s should
	 *        be visible.
	 * @param dxfRefLayernameWrappers The array with the {@link DxfRefLayernameWrapper}s.
	 */
	void setLayerVisibility(final boolean visible,
			final DxfRefLayernameWrapper... dxfRefLayernameWrappers) {
		// Only layers whose state differs from the target are toggled, so setting visible on a mix
		// of shown and hidden layers flips only the hidden ones; an all-matching input still
		// starts a run with an empty array.
		toggleLayerVisibility(Arrays.stream(dxfRefLayernameWrappers) //
				.filter(odalayerData -> odalayerData.isVisible() != visible) //
				.toArray(DxfRefLayernameWrapper[]::new));
	}

	/**
	 * Toggles the visibility of a {@link DxfRefLayernameWrapper}.
	 *
	 * @param dxfRefLayernameWrappers The array with the {@link DxfRefLayernameWrapper}s.
	 */
	void toggleLayerVisibility(final DxfRefLayernameWrapper... dxfRefLayernameWrappers) {
		// A request made while a previous run is still alive is ignored, not queued.
		if (isEnabled()) {
			final var progress = ProgressObserver.getInstance().createProgress(createProgressText(dxfRefLayernameWrappers), true);
			// Blocks user input on the whole window until the task re-enables it.
			WindowUtil.disableWindowAncestor(odaLayerTable);
			getTimerWrapper().startTimer(params -> {
				toggleLayers(progress, dxfRefLayernameWrappers);
				// Posted to the event thread because the task runs on the timer's thread; it is
				// reached after a failed toggle too, since toggleLayers catches Exception.
				SwingUtilities.invokeLater(() -> WindowUtil.enableWindowAncestor(odaLayerTable));
			});
		}
	}

	private TimerWrapper getTimerWrapper() {
		if (Objects.isNull(timerWrapper)) {
			// Class.toString gives the name the form "class <qualified name>#TimerWrapper".
			timerWrapper = new TimerWrapper(OdaLayerVisibilitySupport.class + "#TimerWrapper", 5);
		}
		return timerWrapper;
	}

	private String createProgressText(final DxfRefLayernameWrapper... odaLayerDataArray) {
		final int size = odaLayerDataArray.length;
		// Only the first three layers in array order are named, then sorted case-insensitively;
		// e.g. layers b, A, c, d, e give "A, b, c, ...", and an empty array gives "".
		String text = IntStream.range(0, Math.min(3, size)) //
				.mapToObj(index -> odaLayerDataArray[index].getDrnName()) //
				.sorted((s1, s2) -> Objects.compare(s1, s2, String.CASE_INSENSITIVE_ORDER)) //
				.reduce((s1, s2) -> s1 + ", " + s2) //
				.orElse("");
		if (size > 3) {
			text = text + ", ...";
		}
		return text;
	}

	private void toggleLayers(final Progress progress,
			final DxfRefLayernameWrapper... dxfRefLayernameWrappers) {
		try {
			// Collects each distinct writable reference once; contains uses equals, so several
			// layers of one reference add it a single time.
			final List<DxfReference> dxfReferences = new ArrayList<>(2);
			for (final DxfRefLayernameWrapper dxfRefLayernameWrapper : dxfRefLayernameWrappers) {
				// The layer is toggled even when its file is write-protected; only storing the
				// change is skipped for it.
				dxfRefLayernameWrapper.toggleLayer(odDbDatabase);
				if (!LocalityUtil.getCompFile(dxfRefLayernameWrapper.getDxfReference().getLocality()) //
						.isWriteProtected()) {
					if (!dxfReferences.contains(dxfRefLayernameWrapper.getDxfReference())) {
						dxfReferences.add(dxfRefLayernameWrapper.getDxfReference());
					}
				}
			}
			OpenGLPainted.getOpenGLPainted(odDbDatabase).forEach(openGLPainted -> openGLPainted.getCanvas().display());
			updateDxfRefLogical(dxfReferences);
		} catch (final Exception ex) {
			OdErrorLogger.logThrowable(ex);
		} finally {
			// In finally so the progress ends after success and after a logged failure.
			progress.cancel();
		}
	}

	private void updateDxfRefLogical(final List<DxfReference> dxfReferences) {
		// No transaction is opened when no writable reference changed.
		if (dxfReferences.size() > 0) {
			final var db = OdaReferenceLoaderUtil.getDatabase();
			final var odaReferenceDatabaseMethods = OdaReferenceDatabaseMethods.getInstance(db);
			// All reference updates are committed together in one transaction.
			db.startTransaction();
			dxfReferences //
					.forEach(dxfReference -> odaReferenceDatabaseMethods.updateDxfReferenceLayerVisibility(dxfReference));
			db.commitTransaction();
		}
	}

}
