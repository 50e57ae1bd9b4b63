/*
 * Sizes and builds the label nodes for PPV root groups in the grid layout. getFactory picks a
 * horizontal or vertical subclass. Each subclass reports the label size with one side rounded
 * through unifySize against the port width. createJ2DRoodNode turns the root's pre-labels into
 * grey text lines with icons and adds a dashed boundary around the group's path. Sizing and
 * building both use createRootPreLabel, so the reported size matches what is drawn.
 */
package de.daldavik.infocable.modules.signalpath.schema.ppv.j2d.model;

import de.daldavik.cafm.geom.j2d.model.FillShape;
import de.daldavik.cafm.geom.j2d.model.schema.PreLabel;
import de.daldavik.cafm.math.Convert2D3d;
import de.daldavik.core.util.ImgUtil;
import de.daldavik.infocable.geom.j2d.model.node.schema.J2DInstanceNodeLabel;
import de.daldavik.infocable.geom.j2d.view.schema.SvgIconHandler;
import de.daldavik.infocable.modules.schema.j2d.J2DLayoutUtil;
import de.daldavik.infocable.modules.schema.layout.gridlayout.columnlayout.DoubleColumnLayoutPreparator;
import de.daldavik.infocable.modules.schema.layout.gridlayout.columnlayout.GridGroups;
import de.daldavik.infocable.modules.signalpath.schema.ppv.j2d.view.PPVLayoutViewOptions;

import java.awt.Color;
import java.awt.Image;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.List;

/**
 * Factory which creates J2DRootNodes for the layout of PPV nodes.
 */
public abstract class J2DRootNodeFactory implements GridGroups.RootLabelFactory
{

	protected SvgIconHandler iconHandler;

	private final double portWidth;

	/**
	 * Gets the appropriate PPV-root-node-factory.
	 * 
	 * @param iconHandler Icon-handler to get the correct symbols.
	 * @param horizontal  If <code>true</code> a horizontal factory is created, otherwise a vertical one.
	 * @param portWidth   Side length of ports.
	 * 
	 * @return Factory
	 */
	public static J2DRootNodeFactory getFactory(SvgIconHandler iconHandler, boolean horizontal, double portWidth)
	{
		// The flag only chooses which axis getRootLabelDimension rounds to the port width.
		return horizontal ? new HorizontalRootNodeFactory(iconHandler, portWidth)
				: new VerticalRootNodeFactory(iconHandler, portWidth);
	}

	/**
	 * @param iconHandler Icon-handler to get the correct symbols.
	 * @param portWidth   Side length of ports.
	 */
	public J2DRootNodeFactory(SvgIconHandler iconHandler, double portWidth)
	{
		this.portWidth = portWidth;
		this.iconHandler = iconHandler;
	}

	public double getPortWidth()
	{
		return portWidth;
	}

	/**
	 * Calculates the dimension of the root node.
	 * 
	 * @param root  Marks the root nodes from PPV.
	 * @param scale Scale to paint.
	 * 
	 * @return Dimension, first value is width and second the height
	 */
	@Override
	public abstract double[] getRootLabelDimension(GridGroups.Root root, double scale);

	/**
	 * Builds the node at the label bounds computed by the layout, then adds one child label per
	 * pre-label and the boundary.
	 */
	public J2DRootNode createJ2DRoodNode(GridGroups.RootNode rootNode)
	{
		J2DRootNode j2dNode = new J2DRootNode(rootNode.getRoot(), rootNode.getLabelBounds());

		// Fixed paint scale of 100, matching the 100.0 the node boxes are built with.
		double scale = 100.0;
		List<PreLabel<?>> preLabels = createRootPreLabel(rootNode.getRoot(), scale);
		// Index 1 of the dimension is the total text height, used to place the base point inside
		// the bounds.
		double height = J2DLayoutUtil.getDimension(preLabels, false)[1];
		double deltaX = J2DLayoutUtil.getDeltaX(scale);

		Point2D basePoint = J2DLayoutUtil.getBasePoint(rootNode.getLabelBounds(), height, scale);
		int line = 0;
		for( PreLabel<?> l : preLabels )
		{
			l.setColor(new Color(127, 127, 127));
			// The line counter moves each label one line down from the base point, in the order
			// the pre-labels were made.
			Point2D origin = J2DLayoutUtil.getTextLocation(l.getTextShape(), basePoint, line++);
			// The icon is looked up from the object behind each label.
			Image image = ImgUtil.getImage(iconHandler.getIfcaIcon(l.getObject(), J2DLayoutUtil.NORMAL_ICON));
			J2DInstanceNodeLabel<Object> nb = 
					new J2DInstanceNodeLabel<>(Convert2D3d.getPoint3d(origin), l, deltaX, image, scale);
			j2dNode.addChild(nb);
		}
		// Dark grey outline with 10-on, 10-off dashes and no fill, so the group area stays visible
		// through it.
		FillShape box = new FillShape(new Color(50,50,50), 1f, new float[] {10.0f, 10.0f});
		box.setFill(false);
		j2dNode.setBoundaryShape(box, rootNode.getBoundaryPath());
		return j2dNode;
	}
	
	protected double[] getRootDimension(GridGroups.Root root, double scale)
	{
		return J2DLayoutUtil.getDimension(createRootPreLabel(root, scale), false);
	}

	/**
	 * Instance labels come before location labels; a root with neither gives an empty list and so
	 * a zero-sized label.
	 */
	protected List<PreLabel<?>> createRootPreLabel(GridGroups.Root root, double scale)
	{
		List<PreLabel<?>> labels = new ArrayList<>(2);
		if( root.getInst() != null )
			J2DLayoutUtil.getInstancePreLabels(root.getInst(), PPVLayoutViewOptions.getInstance().getRootInstOption(), scale, labels);
		if( root.getLoc() != null )
			J2DLayoutUtil.getLocationPreLabel(root.getLoc(), PPVLayoutViewOptions.getInstance().getRootLocOption(), scale, labels);
		return labels;
	}

	public static class HorizontalRootNodeFactory extends J2DRootNodeFactory
	{

		public HorizontalRootNodeFactory(SvgIconHandler iconHandler, double portWidth)
		{
			super(iconHandler, portWidth);
		}

		@Override
		public double[] getRootLabelDimension(GridGroups.Root root, double scale)
		{
			double[] dim = getRootDimension(root, scale);
			// The height (index 1) is unified with the port width.
			dim[1] = DoubleColumnLayoutPreparator.NodeFactory.unifySize(dim[1], getPortWidth());
			// Swapped so the result is {unified height, width}; for a dimension {w, h} this
			// returns {unifySize(h, portWidth), w}.
			return new double[] { dim[1], dim[0] };
		}

	}

	public static class VerticalRootNodeFactory extends J2DRootNodeFactory
	{

		public VerticalRootNodeFactory(SvgIconHandler iconHandler, double portWidth)
		{
			super(iconHandler, portWidth);
		}

		@Override
		public double[] getRootLabelDimension(GridGroups.Root root, double scale)
		{
			double[] dim = getRootDimension(root, scale);
			// The width (index 0) is unified with the port width, and the order {width, height} is
			// kept.
			dim[0] = DoubleColumnLayoutPreparator.NodeFactory.unifySize(dim[0], getPortWidth());
			return dim;
		}

	}

}
