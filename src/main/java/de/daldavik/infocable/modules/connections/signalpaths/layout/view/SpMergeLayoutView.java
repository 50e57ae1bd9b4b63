/*
 * Shows a merged signal-path layout as a 2D view that users can pan, zoom, zoom to a rectangle and
 * fit with the mouse, and it can shade a vertical "focus strip" behind the drawing. The edge
 * factory and layout options passed to the constructor are shared by the loader listener and by
 * the layouter, so both build nodes and edges the same way. The layouter is created on first use,
 * and layouts are handled by a TimedLayoutHandler. The strip bounds are set through setFocusStrip
 * and are read each time the background is painted.
 */
package de.daldavik.infocable.modules.connections.signalpaths.layout.view;

import de.daldavik.cafm.geom.app.view.JSceneViewPanel;
import de.daldavik.cafm.geom.j2d.model.loader.UserModelLoaderListener2D;
import de.daldavik.cafm.geom.j2d.view.event.MouseViewControlFit;
import de.daldavik.cafm.geom.j2d.view.event.MouseViewControlScale;
import de.daldavik.cafm.geom.j2d.view.event.MouseViewControlScaleRect;
import de.daldavik.cafm.geom.j2d.view.event.MouseViewControlTranslate;
import de.daldavik.cafm.geom.j2d.view.painter.J2DCanvasType;
import de.daldavik.cafm.geom.scene.view.painter.AbstractCanvasPaintListener;
import de.daldavik.infocable.geom.j2d.view.schema.AbstractLayoutLoader;
import de.daldavik.infocable.geom.j2d.view.schema.AbstractLayoutView;
import de.daldavik.infocable.model.schema.LayoutHandler;
import de.daldavik.infocable.model.schema.Layouter;
import de.daldavik.infocable.model.schema.TimedLayoutHandler;
import de.daldavik.infocable.modules.connections.signalpaths.layout.SignalpathMergeLayouter;
import de.daldavik.infocable.modules.connections.signalpaths.layout.model.SpInstanceNode;
import de.daldavik.infocable.modules.connections.signalpaths.layout.model.SpMergeLayout;
import de.daldavik.infocable.modules.connections.signalpaths.layout.model.SpPpvEdge;
import de.daldavik.infocable.modules.connections.signalpaths.model.SignalpathPatchData;
import de.daldavik.infocable.modules.signalpath.schema.options.PPVLayoutOptions;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.geom.Rectangle2D;

import javax.vecmath.Point3d;

public abstract class SpMergeLayoutView extends AbstractLayoutView<SignalpathPatchData, SpMergeLayout> {

	private static final long serialVersionUID = -6529582009872205888L;

	/**
	 * Stays null until getLayouter first needs it.
	 */
	private Layouter<SpMergeLayout> layouter;
	private final CenterPainter centerPainter;
	
	private final J2DSpEdgeFactory<SpInstanceNode, SpPpvEdge> edgeFactory;
	private final PPVLayoutOptions layoutOptions;
	
	public SpMergeLayoutView(J2DSpEdgeFactory<SpInstanceNode, SpPpvEdge> edgeFactory, PPVLayoutOptions options) {
		super();
		this.layoutOptions = options;
		this.centerPainter = new CenterPainter();
		this.edgeFactory = edgeFactory;
		
		// Registered once here, so every later setFocusStrip call changes what this same painter
		// draws.
		addPaintListener(centerPainter);
		setBackground(Color.WHITE);
		
		// If the loader already exists here, it was made before edgeFactory was assigned, and
		// createLayoutLoader then passes a null listener; this step supplies the real listener.
		if (this.layoutLoader != null) {
			AbstractLayoutLoader<SpMergeLayout> sigLayoutLoader = (AbstractLayoutLoader<SpMergeLayout>) this.layoutLoader;
			sigLayoutLoader.setLayoutLoader(new SpMergeLayoutLoader(edgeFactory, options));
		}
	}
	
	@Override
	protected void addAddDefaultAwtEventListeners() {
		addAwtEventListener(new MouseViewControlTranslate(this));
		addAwtEventListener(new MouseViewControlScale(this));
		addAwtEventListener(new MouseViewControlScaleRect(this));
		addAwtEventListener(new MouseViewControlFit(this));
	}
	
	/**
	 * Bounds are world x coordinates; the next repaint of the background uses them, and passing
	 * minX >= maxX hides the strip.
	 */
	public void setFocusStrip(double minX, double maxX) {
		centerPainter.setMinMaxX(minX, maxX);
	}

	@Override
	protected Layouter<SpMergeLayout> getLayouter() {
		// Built lazily and then reused, so later calls return the same layouter.
		if (this.layouter == null) this.layouter = new SignalpathMergeLayouter(edgeFactory, layoutOptions);

		return this.layouter;
	}
	
	@Override
	protected UserModelLoaderListener2D createLayoutLoader() {
		// With no edge factory the loader gets no listener.
		SpMergeLayoutLoader loaderListener = edgeFactory != null ? new SpMergeLayoutLoader(edgeFactory, layoutOptions) : null;
		return new AbstractLayoutLoader<>(this, loaderListener); 
	}

	@Override
	protected LayoutHandler<SignalpathPatchData, SpMergeLayout> createLayoutHandler() {
		return new TimedLayoutHandler<SignalpathPatchData, SpMergeLayout>();
	}

	@Override
	public void layoutSelection(SignalpathPatchData selection) {
	}

	@Override
	public void interruptLayouting() {
	
	}
	
	/**
	 * Fills a band across the whole view height between two world x values, drawn on the
	 * background canvas so it sits behind the scene.
	 */
	private class CenterPainter extends AbstractCanvasPaintListener<J2DCanvasType> {

		private double minX;
		private double maxX;
		private final Paint paint = new Color(0xee, 0xff, 0xaa);  
		
		private CenterPainter() {
			super(J2DCanvasType.VIEW_BACKGROUND);
		}

		public void setMinMaxX(double minX, double maxX) {
			this.minX = minX;
			this.maxX = maxX;
		}
		
		@Override
		public void paint2D(JSceneViewPanel<?, ?> jSceneGraphViewPanel, J2DCanvasType j2DCanvasType, Graphics2D graphics2D) {
			super.paint2D(jSceneGraphViewPanel, j2DCanvasType, graphics2D);
			
			// Both bounds start at 0, so nothing is drawn until a strip with minX < maxX is set.
			if (minX < maxX) {
				double viewMinX = cnvWorldToView(new Point3d(minX, 0, 0)).getX();
				double viewMaxX = cnvWorldToView(new Point3d(maxX, 0, 0)).getX();
				double height = getHeight();
				double width = getWidth();
				
				// Skips the fill when the strip lies fully left of the view (its right edge at or
				// before 0) or fully right (its left edge at or past the width); e.g. view x
				// 100..300 with width 800 fills a 200-wide band starting at x 100.
				if (viewMaxX > 0 && viewMinX < width) {
					// Draws on a copy so that setting the paint does not change the Graphics2D
					// used by later painters.
					Graphics2D clonedGraphics2D = (Graphics2D) graphics2D.create();
					clonedGraphics2D.setPaint(paint);
					clonedGraphics2D.fill(new Rectangle2D.Double(viewMinX, 0, viewMaxX - viewMinX, height));
				}
			}
		}
	}
}
