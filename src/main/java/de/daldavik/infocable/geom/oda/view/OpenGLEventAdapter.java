/*
 * Handles OpenGL display callbacks for the scene panel. While the ODA database is write-locked, it
 * skips drawing entirely. Otherwise it renders the frame and then refreshes the tooltip at the
 * current mouse position. The tooltip handler is found lazily among the panel's AWT listeners and
 * cached once found.
 */
package de.daldavik.infocable.geom.oda.view;

import com.jogamp.opengl.GLAutoDrawable;

import de.daldavik.cafm.geom.oda.opengGL.event.OpenGLEventHandler;
import de.daldavik.cafm.geom.oda.opengGL.lock.OdaLock;
import de.daldavik.cafm.geom.oda.view.JOdaSceneViewPanel;
import de.daldavik.core.tooltip.TooltipOption;
import de.daldavik.infocable.geom.oda.view.tooltip.OdaTooltipMouseEventHandler;

import java.util.Arrays;
import java.util.Objects;
import java.util.Optional;

public class OpenGLEventAdapter extends OpenGLEventHandler {

	private OdaTooltipMouseEventHandler tooltipMouseEventHandler;

	public OpenGLEventAdapter(JOdaSceneViewPanel<?, ?> jOdaSceneViewPanel) {
		super(jOdaSceneViewPanel);
	}

	@Override
	public void display(GLAutoDrawable gLDrawable) {
		// The fit methods hold this write lock while they zoom, so frames requested during a fit
		// are skipped rather than drawn mid-change.
		if (!OdaLock.isWriteLocked(getOdDbDatabase())) {
			super.display(gLDrawable);
			showToolTip();
		}
	}

	private void showToolTip() {
		// getMousePosition returns null when the pointer is outside the canvas, and then no
		// tooltip is shown. The lock is checked again because display may have taken time to
		// render.
		if (TooltipOption.getInstance().isShowTooltip() && !OdaLock.isWriteLocked(getOdDbDatabase()))
			Optional.ofNullable(getJOdaSceneViewPanel().getCanvas().getMousePosition())
					.ifPresent(point -> Optional.ofNullable(getTooltipMouseEventHandler())
							.ifPresent(handler -> handler.showToolTipAtPoint(point)));
	}

	private OdaTooltipMouseEventHandler getTooltipMouseEventHandler() {
		if (Objects.isNull(tooltipMouseEventHandler)) {
			// Only a found handler is cached. If none is registered, the result stays null and the
			// search is repeated on the next call.
			tooltipMouseEventHandler = Arrays.stream(getJOdaSceneViewPanel().getAwtEventListeners())
					.filter(OdaTooltipMouseEventHandler.class::isInstance).findFirst()
					.map(OdaTooltipMouseEventHandler.class::cast).orElse(null);
		}
		return tooltipMouseEventHandler;
	}

	/**
	 * Intentionally empty: display mode changes need no handling.
	 */
	public void displayChanged(GLAutoDrawable gLDrawable, boolean modeChanged, boolean deviceChanged) {
	}
}
