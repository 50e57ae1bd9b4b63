/*
 * Builds the Java2D scene for a signal-path selection layout. loadLayout asks the protected
 * loadModel for a group of head painters, wraps their combined bounds in a dark gray surrounding
 * box and installs the group as the view's scene root. loadModel first lets the layout arrange its
 * coordinates, then hands off to a vertical or horizontal placement routine chosen by the layout
 * parameter. Each routine walks the layout's graphs in order, shifts each shown graph and wraps it
 * in one painter per head. The icon handler, color scheme and edge label factory held in the
 * fields go to every painter, so set them before loading.
 */
package de.daldavik.infocable.modules.signalpath.schema.single.j2d.view;

import de.daldavik.cafm.geom.j2d.model.J2DGroup;
import de.daldavik.cafm.geom.j2d.model.J2DNode;
import de.daldavik.cafm.geom.j2d.model.schema.J2DBoxNode;
import de.daldavik.cafm.math.graph.LGraph;
import de.daldavik.core.util.ThreadUtil;
import de.daldavik.infocable.geom.j2d.view.J2DIfcaView;
import de.daldavik.infocable.geom.j2d.view.schema.ILayoutLoader;
import de.daldavik.infocable.geom.j2d.view.schema.SvgIconHandler;
import de.daldavik.infocable.modules.schema.j2d.ColorSchemes;
import de.daldavik.infocable.modules.schema.j2d.ColorSchemes.ColorScheme;
import de.daldavik.infocable.modules.schema.j2d.ColorSchemes.LightScheme;
import de.daldavik.infocable.modules.signalpath.model.SwgEdge;
import de.daldavik.infocable.modules.signalpath.schema.single.gui.LayoutOptionsPanel;
import de.daldavik.infocable.modules.signalpath.schema.single.j2d.model.SwgHeadPainter;
import de.daldavik.infocable.modules.signalpath.schema.single.j2d.model.factories.J2DCompoundNodeFactory;
import de.daldavik.infocable.modules.signalpath.schema.single.j2d.view.LayoutView.LayoutOptionsParameter;
import de.daldavik.infocable.modules.signalpath.schema.single.model.SwgHead;
import de.daldavik.infocable.modules.signalpath.schema.single.model.SwgLayout.SwgSelectionLayout;
import de.daldavik.infocable.modules.signalpath.schema.single.options.LayoutOptions;
import de.daldavik.oda.core.exception.OdErrorLogger;

import java.awt.Color;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class SwgLayoutLoader 
                   implements ILayoutLoader<SwgSelectionLayout>
{
    private SvgIconHandler iconHandler;
    /**
     * Default scheme used when setColorScheme is never called; loadLayout and the two-argument
     * loadModel always take the scheme from this field.
     */
    private ColorScheme colorScheme=new LightScheme(true);
    /**
     * Handed unchanged to every SwgHeadPainter the two layout routines create.
     */
    private final J2DCompoundNodeFactory.PreLabelFactory<SwgEdge> swgEdgeLabelFactory;

    public SwgLayoutLoader(final J2DCompoundNodeFactory.PreLabelFactory<SwgEdge> swgEdgeLabelFactory)
    {
        this.swgEdgeLabelFactory=swgEdgeLabelFactory;
    } // end of constructor


    public SvgIconHandler getIconHandler()
    {
        return iconHandler;
    } // end of getIconHandler()
    
    
    public void setIconHandler(final SvgIconHandler iconHandler)
    {
        this.iconHandler = iconHandler;
    } // end of setIconHandler()


    public ColorScheme getColorScheme() {
        return colorScheme;
    }


    public void setColorScheme(final ColorSchemes.ColorScheme colorScheme) {
        this.colorScheme = colorScheme;
    }


    @Override
 public J2DNode loadLayout(final J2DIfcaView view, final SwgSelectionLayout rootNode) throws InterruptedException {
        // Clearing first means a null rootNode leaves the view without a scene; the return value
        // is then whatever the scene model reports after this reset.
        view.getSceneModel().setSceneRoot(null);
        if(rootNode != null) {
            final List<SwgHeadPainter> painter = new ArrayList<>(2);
            // loadModel fills the painter list; it is not read again here.
            final J2DGroup root = this.loadModel(rootNode, colorScheme,
                    LayoutViewOptions.getInstance(), painter);
        // node-spacing:
        final double nodeSpacing = LayoutOptionsPanel.getInstance().getOption().getNodeOptions().getSpacing();
        // place surrounding box by 0.312 * node-spacing aside:
        double puffer = Math.max(nodeSpacing, 50) * 0.312;
        // get bounds of saved drawings and place a surrounding-node:
        Rectangle2D bounds = root.getBounds2D(false);
        // Worked example: spacing 30 gives a margin of max(30,50)*0.312 = 15.6. The group bounds
        // are divided by 100 into the box's units and the margin is added on each side, so the
        // width grows by 31.2. Null bounds add no box.
        if(bounds != null) {
            ThreadUtil.checkCurrentThreadIsntInterrupted();
            // puffer inside, cm2java2d also:
            bounds = new Rectangle2D.Double(bounds.getX() / 100.
                    - puffer, bounds.getY() / 100. - puffer, bounds
                    .getWidth() / 100. + 2 * puffer, bounds
                    .getHeight() / 100. + 2 * puffer);
            final J2DBoxNode surNode = new J2DBoxNode(bounds,
                    Color.DARK_GRAY, 100.0F, 100.0D);
            // The box is added after the painters, so it is the last child of the group.
            root.addChild(surNode);
        }

        final Object rootObject = view.getRootObject();
        if(rootObject != null) {
            root.setName(rootObject.toString());
        }
        // User data is set even when the root object is null, while the name is set only for a
        // non-null object.
        root.setUserData(rootObject);
        view.getSceneModel().setSceneRoot(root);
        view.fitView();
        }
        return view.getSceneModel().getSceneRoot();
    } // end of loadLayout()
	
	
	/**
	 * Entry point for callers without a painter list: it uses the current color scheme and logs
	 * any interruption or runtime failure, then returns null, so callers must check for null.
	 */
	public J2DNode loadModel(final SwgSelectionLayout rootNode,
			final LayoutViewOptions options)
	{
		try
		{ return this.loadModel(rootNode, colorScheme, options, new ArrayList<>(2)); }
		catch(InterruptedException | RuntimeException ex)
		{ OdErrorLogger.logThrowable(ex); return null; }
	} // end of loadModel()
	
	
	/**
	 * Works on a copy of the panel's layout options, so edits to them during the run have no
	 * effect. Example with spacing 40: nodeDist 50, distGraphs 100, inspace 50, shift 15.6.
	 */
	protected J2DGroup loadModel(final SwgSelectionLayout rootNode, final ColorScheme colorScheme,
			                   final LayoutViewOptions options, final List<SwgHeadPainter> painter) throws InterruptedException
	{
		final LayoutOptions opts=LayoutOptionsPanel.getInstance().getOption().getCopy();
		final double nodeSpacing = opts.getNodeOptions().getSpacing();
		final boolean horizontal=rootNode.getParameter().isLeftRight();
		final J2DGroup root = new J2DGroup();
		final double nodeDist=Math.max(nodeSpacing, 50d), distGraphs=Math.max(nodeDist, 100),
					 inspace=nodeDist;
		final double shift=inspace*(0.312d);
		// A LayoutOptionsParameter on the layout overrides the global align-by-selected option.
		final boolean alignBySelected = rootNode.getParameter() instanceof LayoutOptionsParameter ?
				((LayoutOptionsParameter)rootNode.getParameter()).isAlignBySelected() : opts.isAlignBySelected();
        // Must run before getBounds, because the bounds below and the per-graph shifts rely on the
        // arranged coordinates.
        rootNode.arrangeCoordinates(alignBySelected, nodeSpacing);
        
        // place head-nodes:
        Rectangle2D bounds=rootNode.getBounds();
        if(horizontal)
           painter.addAll(this.createHorizontalLayout(rootNode, colorScheme, options, bounds, nodeDist, distGraphs, inspace, shift));
        else
           painter.addAll(this.createVerticalLayout(rootNode, colorScheme, options, bounds, distGraphs, inspace, shift));
        
        ThreadUtil.checkCurrentThreadIsntInterrupted();
        // Painters become children in the order of the layout's graphs.
        painter.stream().forEach(h -> root.addChild(h));
        return root;
    } //end of loadModel()


	/**
	 * Places heads left to right, with x as the running left edge in layout units. Every box
	 * shares minY and height, which come from the whole layout's bounds before the loop reuses
	 * bounds for each graph.
	 */
	private List<SwgHeadPainter> createVerticalLayout(final SwgSelectionLayout rootNode, final ColorScheme colorScheme,
			final LayoutViewOptions options, Rectangle2D bounds,
			final double distGraphs, final double inspace, final double shift) throws InterruptedException
	{
		final List<SwgHeadPainter> painer = new ArrayList<>(2);
		final double minY = bounds == null ? inspace : bounds.getMinY() - inspace;
		// Without layout bounds, a fixed height of 1000 plus twice shift is used.
		final double height = bounds == null ? 1000d + 2 * shift : bounds.getHeight() + 2 * inspace;
		double x = 0;
		// Width given to a hidden head; distGraphs 100 gives max(110,120) = 120.
		final double emptyEmpty = Math.max(1.1d * distGraphs, 120);
		for(LGraph g : rootNode.getGraphs())
		{
		   ThreadUtil.checkCurrentThreadIsntInterrupted();
		   // Graphs whose object is not an SwgHead get no painter and do not advance x.
		   if(g.getObject() instanceof SwgHead)
		   {
			  SwgHeadPainter headPainter = null;
			  final boolean show=((SwgHead)g.getObject()).isShow();
			  if(show)
			  {
			      x += inspace;

			      g.shiftCoordinates(x, 0);
			      bounds = g.getBounds(false);
			      // A shown graph without bounds gets no painter, but x has already grown by
			      // inspace.
			      if(Objects.nonNull(bounds))
			      {
				     // The box starts inspace left of the shifted graph and is wider by inspace on
				     // both sides plus 1.5*distGraphs; for example, a width of 200 with inspace 50
				     // and distGraphs 100 gives 450.
				     headPainter = new SwgHeadPainter(new Rectangle2D.Double(x - inspace, minY, bounds.getWidth() +
							 2 * inspace+ 1.5d * distGraphs, height), false, g, false, iconHandler, colorScheme, options, swgEdgeLabelFactory);
				     headPainter.createLabel(shift + distGraphs * 0.5, -inspace+shift, true, 0.0F,
						            true, colorScheme.getShowTitleColor());
		          }
		      }
              else
			  {
		         headPainter = new SwgHeadPainter(new Rectangle2D.Double(x, minY, emptyEmpty, height),
					        		false, g, false, iconHandler, colorScheme, options, swgEdgeLabelFactory);
		         headPainter.createLabel(100, 0, false, 1.0F,
								true, colorScheme.getHideTitleColor());
		      }
	
			  if(Objects.nonNull(headPainter))
			  {
			     // The next head starts at this box's right edge; painter bounds are divided by
			     // 100, the same scaling loadLayout applies.
			     x = headPainter.getBounds2D(false).getMaxX()/100;
			     painer.add(headPainter);
			  }
		   } // end if(g.getObject() instanceof SwgHead)
		} // end for(LGraph g : rootNode.getGraphs())
    return painer;
	} // end of createVerticalLayout()


	/**
	 * Stacks heads toward decreasing y, starting at 0, with y holding the upper edge used so far.
	 * All boxes share minX and width from the layout bounds taken before the loop.
	 */
	private List<SwgHeadPainter> createHorizontalLayout(final SwgSelectionLayout rootNode, final ColorScheme colorScheme,
			final LayoutViewOptions options, Rectangle2D bounds, 
			final double nodeDist, final double distGraphs, final double inspace, final double shift) throws InterruptedException
	{
		final List<SwgHeadPainter> painer = new ArrayList<>(2);
    	// Height of a hidden head's band; nodeDist 50 gives 35.
    	final double emptyEmpty=nodeDist*0.7d;
    	final double minX = bounds == null ? inspace : bounds.getMinX() - inspace;
    	final double width =  bounds == null ? 1000d + 2 * shift : bounds.getWidth() + 2 * inspace;
    	double y = 0;
        for(LGraph g : rootNode.getGraphs())
	    {
           ThreadUtil.checkCurrentThreadIsntInterrupted();
           if(g.getObject() instanceof SwgHead)
		   {
              bounds = g.getBounds(false);
              SwgHeadPainter headPainter = null;
              final boolean show=((SwgHead)g.getObject()).isShow();
	          if(show)
	          {
                 if(Objects.nonNull(bounds))
                 {
                	// This is a relative shift by y minus the graph's height plus inspace, so the
                	// resulting position depends on where the graph was before.
                	g.shiftCoordinates(0, y - (bounds.getHeight() + inspace));
                	bounds = g.getBounds(false);
                    if(Objects.nonNull(bounds))
                    {
                	   final double cHeight=bounds.getHeight() + 2 * inspace;
                       headPainter = new SwgHeadPainter(new Rectangle2D.Double(minX, y - cHeight, width, cHeight),
        		           							   false, g, true, iconHandler, colorScheme, options, swgEdgeLabelFactory);
                       headPainter.createLabel(shift, -shift, true, 0.0F,
		            			                            true, colorScheme.getShowTitleColor());
				       // The gap to the next head is at least 80: distGraphs 100 gives
				       // max(68.1,80) = 80, and distGraphs 200 gives 136.2.
				       y = headPainter.getBounds2D(false).getMinY() / 100 - Math.max(0.681*distGraphs, 80);
                    }
			     }
	          } // end if(show)
              else
              {                	  
		         headPainter = new SwgHeadPainter(new Rectangle2D.Double(minX, y - emptyEmpty, width, emptyEmpty),
				       		                  false, g, true, iconHandler, colorScheme, options, swgEdgeLabelFactory);
			     headPainter.createLabel(shift, -shift, true, 0.0F,
							                true, colorScheme.getHideTitleColor());
			     // After a hidden head the gap is plain distGraphs.
			     y = headPainter.getBounds2D(false).getMinY() / 100 - distGraphs;
              }
	          // A shown graph with null bounds is not painted and does not move y.
	          if(Objects.nonNull(headPainter)) 
	        	 painer.add(headPainter);
			} // end if(g.getObject() instanceof SwgHead)
        } // end for(LGraph g : rootNode.getGraphs())
	return painer;
	} // end of createHorizontalLayout()

} // end of class SwgLayoutLoader
