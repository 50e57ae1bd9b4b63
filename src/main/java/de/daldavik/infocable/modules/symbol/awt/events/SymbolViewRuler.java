/*
 * Draws a scale bar in the lower left corner of the symbol view's GL panel and lets the user
 * toggle it with the r key. On each paint it measures how many millimetres a 150-pixel span at the
 * panel's bottom edge covers in the first view. It then picks the largest unit, from nano up to
 * kilo, in which that length is still at least one, rounds the length and resizes the bar so its
 * pixel length matches the label. Visibility is kept in a flag, and the panel's paint listener
 * registration follows it.
 */
package de.daldavik.infocable.modules.symbol.awt.events;

import de.daldavik.cafm.geom.scene.view.SceneViewConstants;
import de.daldavik.cafm.math.Math3D;
import de.daldavik.cafm.math.Maths;
import de.daldavik.cafm.physics.units.Metric;
import de.daldavik.infocable.modules.symbol.JOdaSymbolView;
import de.daldavik.infocable.modules.symbol.awt.SymbolViewAwtEvent;
import de.daldavik.infocable.modules.symbol.awt.SymbolViewAwtEventListener;
import de.daldavik.infocable.modules.symbol.geom.openGL.GLJPanelPaintListener;
import de.daldavik.oda.core.db.util.OdGsViewMetrics;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.text.DecimalFormat;
import java.text.NumberFormat;

import javax.swing.KeyStroke;
import javax.vecmath.Point3d;
import javax.vecmath.Tuple3d;

public class SymbolViewRuler extends SymbolViewAwtEventListener implements GLJPanelPaintListener, OdGsViewMetrics {

	/**
	 * Units run from smallest to largest; the unit loop in paintComponent depends on this order
	 * and stops at the last entry.
	 */
	private static final Metric[] METRICS = {Metric.NANO, Metric.MIKRO, Metric.MILLI, Metric.ZENTI, Metric.BASE, Metric.KILO};
	
	private static final DecimalFormat DECIMAL_FORMAT = (DecimalFormat) NumberFormat.getInstance();
	
	private boolean visible = true;
	
	public SymbolViewRuler(JOdaSymbolView jOdaSceneView) {
		super(jOdaSceneView, SymbolViewAwtEvent.MouseAndKeyControl);
	}
	
	@Override
	public void installListeners() {
		// Only a visible ruler registers for painting; setVisible adds or removes the registration
		// later.
		if (isVisible()) {
			getJComponent().getGLJPanel().addGLJPanelPaintListener(this);
		}
		super.installListeners();
	}
	
	@Override
	public void mouseEntered(MouseEvent evt) {
		getJComponent().getGLJPanel().requestFocus();
	}
	
	@Override
	public void mouseExited(MouseEvent evt) {
		getJComponent().getGLJPanel().transferFocusBackward();
	}
	
	@Override
	public void deInstallListeners() {
		if (isVisible()) {
			getJComponent().getGLJPanel().removeGLJPanelPaintListener(this);
		}
		super.deInstallListeners();
	}
	
	public KeyStroke getKeyStroke() {
		return KeyStroke.getKeyStroke(KeyEvent.VK_R, 0);
	}
	
	@Override
	public void keyTyped(KeyEvent evt) {
		// Typed characters are compared, so only lower-case r toggles, and only while the listener
		// is enabled.
		if (isEnabled() && evt.getKeyChar() == 'r') {
			setVisible(! isVisible());
		}
	}
	
	private boolean isVisible() {
		return visible;
	}
	
	private void setVisible(boolean visible) {
		if (this.visible != visible) {
			this.visible = visible;
			if (visible) {
				getJComponent().getGLJPanel().addGLJPanelPaintListener(this);
			}
			else {
				getJComponent().getGLJPanel().removeGLJPanelPaintListener(this);
			}
			getJComponent().repaint();
		}
	}
	
	@Override
	public void paintComponent(Graphics graphics) {
		// The bar starts 10 pixels from the left at the panel's bottom edge with a trial width of
		// 150 pixels.
		int index = 0;
		int x0 = 10;
		int y0 = getJComponent().getGLJPanel().getSize().height;
		int width = 150;
		
		Point3d startPointMM = cnvViewToMillimeter(new Point(x0, y0));
		Point3d endPointMM = cnvViewToMillimeter(new Point(x0 + width, y0));
		
		double distance = Metric.MILLI.convertTo(Math3D.distance(startPointMM, endPointMM), METRICS[index]);
		
		/** switch to the next larger metric as long as the distance there is still at least 1,
		*	e.g. 1321,6 micron => millimeter
		*/
		while (index < (METRICS.length - 1) && METRICS[index].convertTo(distance, METRICS[index + 1]) >= 1) {
			distance = METRICS[index].convertTo(distance, METRICS[index + 1]);
			// Worked case: a span of 2.5 mm is 2,500,000 nm. It becomes 2500 µm and then 2.5 mm,
			// and stops there because 0.25 cm is below one. Each step also passes the value
			// through Maths.round with the negated integer part of its log10.
			distance = Maths.round(distance, - (int) Math.log10(distance));
			index ++;
		}
		
		// The rounded length is turned back into millimetres, and the end point is recomputed from
		// the start and end points with that length, so the bar's pixel width matches the label.
		double r2 = METRICS[index].convertTo(distance, Metric.MILLI);
		Point3d newEndPointMM = new Point3d((Tuple3d) Math3D.scaleAndRotate(startPointMM, endPointMM, r2, 0));
		Point2D newEndScreen2D = cnvMillimeterToView(newEndPointMM);
		width = (int) newEndScreen2D.getX() - x0;
		width *= 100;
		width /= 100;
		
		drawRuler((Graphics2D) graphics.create(), x0, y0, width, distance, index);
	}
	
	private Point3d cnvViewToMillimeter(Point viewPoint) {
		Point3d point3dMM = cnvViewToWorldZ(getJComponent().getOdGsDevice().viewAt(0), viewPoint, getJComponent().getZHeight());
		point3dMM.scale(SceneViewConstants.SCALE_METER_TO_MILLI);
		return point3dMM;
	}
	
	private Point2D cnvMillimeterToView(Point3d point3dMM) {
		// Scales the given point in place back to metres before projecting, so the caller's point
		// is changed.
		point3dMM.scale(SceneViewConstants.SCALE_MILLI_TO_METER);
		return cnvWorldToView(getJComponent().getOdGsDevice().viewAt(0), cnvToOdGePoint3d(point3dMM));
	}
	
	private void drawRuler(Graphics2D graphics2D, int x0, int y0, int width, double distance, int index) {
		String text = DECIMAL_FORMAT.format(distance) + METRICS[index].getPrefix() + "m";
		
		Font font = graphics2D.getFont();
		// The label, bar line and end ticks sit above the bottom edge at fractions of the font
		// size, so they scale with the font.
		int yText = y0 - 2 * font.getSize() / 3;
		int yl0 = y0 - font.getSize() / 2;
		int yl1 = y0 - font.getSize();
		float lineWidth = font.getSize() / 12;
		graphics2D.setColor(Color.LIGHT_GRAY);
		graphics2D.setStroke(new BasicStroke(lineWidth));
		
		try {
			graphics2D.drawLine(x0, yl0, x0 + width, yl0);
			graphics2D.drawLine(x0, yl0, x0, yl1);
			graphics2D.drawLine(x0 + width, yl0, x0 + width, yl1);
			graphics2D.drawString(text, x0 + width / 2 - graphics2D.getFontMetrics().stringWidth(text) / 2, yText);
		}
		catch(RuntimeException ex) {}
	}
}
