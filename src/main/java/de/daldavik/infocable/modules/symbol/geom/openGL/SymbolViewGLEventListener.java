/*
 * Drives ODA rendering from the JOGL event cycle. reshape records the new surface size. On each
 * display, while the view is showing and has a database, it first resizes the graphics device if
 * its size differs from the recorded one. It then updates the device while holding a weak lock on
 * the database.
 */
package de.daldavik.infocable.modules.symbol.geom.openGL;

import com.jogamp.opengl.GLAutoDrawable;
import com.jogamp.opengl.GLEventListener;
import com.opendesign.core.OdGsDCRect;

import de.daldavik.cafm.geom.oda.opengGL.lock.OdaLock;
import de.daldavik.infocable.modules.symbol.JOdaSymbolView;
import de.daldavik.oda.core.exception.OdErrorLogger;
import de.daldavik.oda.core.exception.OdaException;
import de.daldavik.oda.memory.OdaMemoryTransaction;

import java.util.Objects;

class SymbolViewGLEventListener implements GLEventListener {
	private final JOdaSymbolView jOdaSymbolView;
	/**
	 * Starts as an empty rect and is replaced on each reshape; onSize pushes it to the device.
	 */
	private OdGsDCRect outputOdGsDCRect = new OdGsDCRect();

	SymbolViewGLEventListener(JOdaSymbolView jOdaSymbolView) {
		this.jOdaSymbolView = Objects.requireNonNull(jOdaSymbolView);
	}

	@Override
	public void init(GLAutoDrawable drawable) {
	}

	@Override
	public void reshape(GLAutoDrawable gLDrawable, int x, int y, int width, int height) {
		// For example, an 800 by 600 surface gives the rect (0, 800, 600, 0).
		outputOdGsDCRect = new OdGsDCRect(0, width, height, 0);
	}

	@Override
	public void display(GLAutoDrawable glAutoDrawable) {
		if (jOdaSymbolView.isShowing() && Objects.nonNull(jOdaSymbolView.getOdDbDatabase())) {
			// Resizing must come before update so that the frame renders at the current surface
			// size.
			onSize();

			try (AutoCloseable autoCloseable = OdaLock.weakLock(jOdaSymbolView.getOdDbDatabase())) {
				jOdaSymbolView.getOdGsDevice().update();

			} catch (OdaException oDaException) {
				// ignored, the view is not updated in this cycle
			}catch (Exception ex) {
				OdErrorLogger.logThrowable(ex);
			}
		}
	}

	/**
	 * Compares the device's current size with the recorded rect and calls the device's onSize only
	 * on a difference. Any Throwable, including errors, is logged so that painting continues.
	 */
	private void onSize() {

		if (Objects.nonNull(jOdaSymbolView.getOdGsDevice())) {

			try (OdaMemoryTransaction odaMemoryTransaction = new OdaMemoryTransaction()) {
				OdGsDCRect oldSize = new OdGsDCRect();
				jOdaSymbolView.getOdGsDevice().getSize(oldSize);
				// resize the device only if the size changed
				if (oldSize.isNotEqual(outputOdGsDCRect)) {
					jOdaSymbolView.getOdGsDevice().onSize(outputOdGsDCRect);
				}
			} catch (Throwable ex) {
				OdErrorLogger.logThrowable(ex);
			}
		}
	}

	@Override
	public void dispose(GLAutoDrawable drawable) {
	}
}
