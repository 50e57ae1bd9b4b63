/*
 * Lets the user mark a rectangle on a scene canvas with two left clicks, draws it as a translucent
 * overlay while the mouse moves, and hands both corners, in canvas pixel coordinates, to a
 * callback. Building an instance starts the selection: it turns off the panel's standard fence
 * zoom, registers itself as mouse, motion and paint listener on the canvas, and shows a start hint
 * in the status bar. The first left click fixes the start corner, and a later left click passes
 * the pair on; a right click cancels. Both outcomes end in endSelection, which unregisters, clears
 * the status bar and restores the fence zoom.
 */
package de.daldavik.infocable.geom.oda.export.selection;

import static de.daldavik.infocable.geom.oda.export.res.OdaExportResourceUtil.getString;

import de.daldavik.cafm.geom.app.view.JSceneViewPanel;
import de.daldavik.cafm.geom.app.view.monitor.SelectionSymbolConstants;
import de.daldavik.cafm.geom.oda.opengGL.ui.OdaCanvasType;
import de.daldavik.cafm.geom.oda.view.JOdaSceneViewPanel;
import de.daldavik.cafm.geom.oda.view.event.zoom.OdaFenceZoom;
import de.daldavik.cafm.geom.scene.view.painter.CanvasPaintListener;
import de.daldavik.core.app.Application;
import de.daldavik.core.util.ImgSize;
import de.daldavik.infocable.ui.util.icon.IfcaIconType;
import de.daldavik.infocable.ui.util.icon.IfcaImg;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;
import java.util.Arrays;
import java.util.Collection;
import java.util.Objects;
import java.util.Optional;
import java.util.function.BiConsumer;

import javax.swing.Icon;
import javax.swing.SwingUtilities;

public class OdaPDFFenceSelection extends MouseAdapter implements CanvasPaintListener<OdaCanvasType>, SelectionSymbolConstants {

	private static final String START = getString("012be946-1224-4538-b88c-877d4f73f0ea"); //$NON-NLS-1$

	private static final String ENDE = getString("9e2cc583-4419-4ee1-b940-bcfd895ce35f"); //$NON-NLS-1$

	private static final Icon ICON = IfcaImg.getLayeredIcon(IfcaImg.getIcon("modules/routing/rahmen.svg", ImgSize.SMALL), //$NON-NLS-1$
			IfcaIconType.MOUSE);

	/**
	 * Null until the first left click; endPoint holds the latest mouse-move position and stays
	 * null until the mouse moves.
	 */
	private Point startPoint;

	private Point endPoint;

	private final JOdaSceneViewPanel<?, ?> jOdaSceneViewPanel;

	private final BiConsumer<Point, Point> biConsumer;
	
	/**
	 * The panel's own fence zoom, kept so it can be reinstalled after the selection; null when the
	 * panel has none.
	 */
	private OdaFenceZoom fenceZoomHolder = null;

	public OdaPDFFenceSelection(final JOdaSceneViewPanel<?, ?> jOdaSceneViewPanel, final BiConsumer<Point, Point> biConsumer) {
		this.jOdaSceneViewPanel = jOdaSceneViewPanel;
		this.biConsumer = biConsumer;
		Application.getInstance().getStatusBar()
		.ifPresent(statusBar -> statusBar.setStatusTextAndIcon(START, ICON));
		removeStandardFenceZoom();
		jOdaSceneViewPanel.getCanvas().addMouseListener(this);
		jOdaSceneViewPanel.getCanvas().addMouseMotionListener(this);
		jOdaSceneViewPanel.getCanvas().addPaintListener(this);
	}
	
	private void removeStandardFenceZoom() {
		fenceZoomHolder = Arrays.stream(jOdaSceneViewPanel.getAwtEventListeners())
			.filter(OdaFenceZoom.class::isInstance)
			.findFirst()
			.map(OdaFenceZoom.class::cast)
			.orElse(null);
		Optional.ofNullable(fenceZoomHolder)
			.ifPresent(OdaFenceZoom::deInstallListeners);
	}

	@Override
	public Collection<OdaCanvasType> getCanvasTypes() {
		// The overlay is painted only on the GLJPanel canvas type.
		return Arrays.asList(OdaCanvasType.GLJPanel);
	}

	@Override
	public void mouseClicked(final MouseEvent evt) {
		if (SwingUtilities.isLeftMouseButton(evt)) {
			// The first left click sets the start corner, and later left clicks are checked
			// against the last moved position.
			if (startPoint == null) {
				startPoint = evt.getPoint();
				Application.getInstance().getStatusBar()
				.ifPresent(statusBar -> statusBar.setStatusTextAndIcon(ENDE, ICON));
			} else if (endPoint != null
					&& (startPoint.getX() - endPoint.getX() != 0 || startPoint.getY() - endPoint.getY() != 0)) {
				// The end corner is the last mouseMoved position, not the click position; for
				// example, with start (10,20) and a last move to (10,20) the click is ignored, but
				// after a move to (50,20) the callback receives (10,20) and (50,20).
				biConsumer.accept(startPoint, endPoint);
				endSelection();
			}
		} else if (SwingUtilities.isRightMouseButton(evt)) {
			// A right click cancels at any stage without calling the callback.
			endSelection();
		}
	}

	private void endSelection() {
		jOdaSceneViewPanel.getCanvas().removeMouseListener(this);
		jOdaSceneViewPanel.getCanvas().removeMouseMotionListener(this);
		jOdaSceneViewPanel.getCanvas().removePaintListener(this);
		jOdaSceneViewPanel.getCanvas().removePaintListener(this);
		// One more redraw removes the overlay, since this listener no longer paints it.
		if (!jOdaSceneViewPanel.getCanvas().isAnimating()) {
			jOdaSceneViewPanel.getCanvas().display();
		}
		Application.getInstance().getStatusBar()
		.ifPresent(statusBar -> statusBar.setStatusTextAndIcon("", null)); //$NON-NLS-1$
		// The fence zoom is reinstalled only if one was taken out at the start.
		Optional.ofNullable(fenceZoomHolder)
		.ifPresent(OdaFenceZoom::installListeners);
	}

	@Override
	public void mouseMoved(final MouseEvent evt) {
		endPoint = evt.getPoint();
		// Repaints so the overlay rectangle follows the mouse. A canvas that is animating redraws
		// on its own.
		if (startPoint != null && !jOdaSceneViewPanel.getCanvas().isAnimating()) {
			jOdaSceneViewPanel.getCanvas().display();
		}
	}

	@Override
	public void paint2D(final JSceneViewPanel<?, ?> jSceneViewPanel, final OdaCanvasType canvasType, final Graphics2D graphics2D) {
		// A distance above zero means the corners differ; setFrameFromDiagonal orders the corners,
		// so a rectangle dragged up and to the left is drawn correctly too.
		if (Objects.nonNull(startPoint) && Objects.nonNull(endPoint) && startPoint.distance(endPoint) > 0) {
			final Rectangle2D rectangle2D = new Rectangle2D.Double();
			final Color selectionColor = getSelectionColor();
			rectangle2D.setFrameFromDiagonal(startPoint, endPoint);
			// Uses the selection color's RGB with alpha 100 out of 255 so the scene stays visible
			// under both the fill and the outline.
			graphics2D.setColor(
					new Color(selectionColor.getRed(), selectionColor.getGreen(), selectionColor.getBlue(), 100));
			graphics2D.fill(rectangle2D);
			graphics2D.draw(rectangle2D);
		}
	}

}
