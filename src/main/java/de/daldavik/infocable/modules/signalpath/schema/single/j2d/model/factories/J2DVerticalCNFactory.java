/*
 * Sizes and places compound nodes whose swgNode boxes sit to the right of a header. The layout
 * uses the dimension methods first; the two createJ2DCompoundNode methods then turn laid-out graph
 * nodes into header nodes, with child boxes from createRectangles. Calling initalize first gives
 * every header the same width, the widest one measured. Until then headerWidth is -1 and half of
 * each box width is used instead.
 */
package de.daldavik.infocable.modules.signalpath.schema.single.j2d.model.factories;

import de.daldavik.cafm.math.graph.LGraph;
import de.daldavik.cafm.math.graph.LNode;
import de.daldavik.infocable.modules.schema.j2d.J2DLayoutUtil;
import de.daldavik.infocable.modules.signalpath.model.CompoundNode;
import de.daldavik.infocable.modules.signalpath.model.SwgEdge;
import de.daldavik.infocable.modules.signalpath.schema.single.j2d.model.J2DCompoundNode;
import de.daldavik.infocable.modules.signalpath.schema.single.j2d.view.LayoutViewPortsOption;

import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * Factory for {@link J2DCompoundNode} with vertical swgNode alignment.
 */
public class J2DVerticalCNFactory extends J2DCompoundNodeFactory implements J2DCompoundNodeFactory.CompoundLNodeFactory
{

    public J2DVerticalCNFactory(
            PreLabelFactory<CompoundNode> labelFactory, PreLabelFactory<RepSwgNode> swgNodeLabelFact,
            PreLabelFactory<SwgEdge> swgEdgeLabelFact, LayoutViewPortsOption portsOpt)
    {
        super(labelFactory, swgNodeLabelFact, swgEdgeLabelFact, portsOpt);
    }

    public void initalize(LGraph graph)
    {
        // Try to set headerWidth the same for all CompoundNode objects
        headerWidth = -1;
        // headerWidth must be -1 before measuring, because getHeaderDimension returns the stored
        // width once it is zero or more; otherwise a second call would just measure the old value.
        // Scale 1.0 keeps the stored width unscaled.
        Optional<Double> max = graph.getNodes().stream()
                .filter(n -> n.getData() instanceof CompoundNode)
                .map(n -> getHeaderDimension((CompoundNode) n.getData(), 1.0)[0])
                .max(Double::compare);
        // With no CompoundNode in the graph, -1 stays and the half-width fallback applies.
        headerWidth = max.orElse(-1.0);
    }

    private double headerWidth = -1;

    /**
     *  Flag, whether the compound node header should be located on the left side.
     *  Else the position of the header is on the top of the box.
     */
    private boolean headerLeft = false;

    @Override
    public J2DCompoundNode createJ2DCompoundNode(LNode n)
    {
        J2DCompoundNode node = createJ2DCompoundNode((CompoundNode) n.getData(), n.getBounds(false));
        initChildren((J2DCompoundHeaderNode) node, n.getInnerGraph(), false);
        return node;
    }

    public J2DCompoundNode createJ2DCompoundNode(CompoundNode compoundNode, Rectangle2D rect)
    {
        Rectangle2D headerRect = null;
        if (compoundNode.isEnd())
        {
            // End nodes are drawn 80 units shorter: the top edge stays and the bottom edge moves
            // up.
            double shift = 80.0;
            rect = new Rectangle2D.Double(rect.getX(), rect.getY(), rect.getWidth(), rect.getHeight() - shift);
        }
        if (compoundNode.isExpand())
        {
            double headerHeight = getHeaderHeight(compoundNode, 1.0);
            // Because headerLeft is false, an expanded node gets its header as a full-width strip
            // of header height along the bottom edge. A collapsed node gets it on the left, at
            // full height.
            if (headerLeft)
            {
                headerRect = new Rectangle2D.Double(rect.getX(), rect.getMinY(), headerWidth > 0 ? headerWidth :
                                                                                 rect.getWidth() * 0.5,
                                                   rect.getHeight());
            } else
                headerRect = new Rectangle2D.Double(rect.getX(), rect.getMaxY() - headerHeight, rect.getWidth(),
                        headerHeight);
        } else
            headerRect = new Rectangle2D.Double(rect.getX(), rect.getY(), headerWidth > 0 ? headerWidth :
                                                                          rect.getWidth() * 0.5, rect.getHeight());
        // Children are created when the node is expanded or does not hide its nodes.
        return createJ2DCompoundNode(compoundNode, rect, headerRect,
                compoundNode.isExpand() || !isHidingNodes(compoundNode));
    }

    /**
     * Child boxes fill the space right of the header. Example: box x=0, y=0, w=200, h=100 with
     * headerWidth -1 gives hWidth=100 and nodeWidth=100. One rep gives (100,0,100,100). Any other
     * count gives two halves, lower (100,50,100,50) first, then upper (100,0,100,50).
     */
    @Override
    protected List<Rectangle2D> createRectangles(J2DCompoundHeaderNode node, List<RepSwgNode> rep)
    {
        List<Rectangle2D> rects = new ArrayList<>(2);
        Rectangle2D rect = node.getBoxRectangle();

        double nodeWidth = rect.getWidth() - (headerWidth > 0 ? headerWidth : rect.getWidth() * 0.5);
        double hWidth = headerWidth > 0 ? headerWidth : rect.getWidth() * 0.5;

        if (rep.size() == 1)
        {
            rects.add(new Rectangle2D.Double(rect.getMinX() + hWidth, rect.getY(), nodeWidth, rect.getHeight()));
        } else
        {
            rects.add(new Rectangle2D.Double(rect.getMinX() + hWidth, rect.getCenterY(), nodeWidth,
                    rect.getHeight() * 0.5));
            rects.add(new Rectangle2D.Double(rect.getMinX() + hWidth, rect.getY(), nodeWidth, rect.getHeight() * 0.5));
        }
        return rects;
    }

    /**
     * A shared headerWidth overrides the measured width. Both sides are then raised to at least
     * STR_WIDTH and STR_WIDTH*0.618, times scale.
     */
    @Override
    public double[] getHeaderDimension(CompoundNode compNode, double scale)
    {
        double[] dim = super.getHeaderDimension(compNode, scale);
        if (headerWidth >= 0)
            dim[0] = headerWidth * scale;
        dim[0] = Math.max(dim[0], J2DLayoutUtil.STR_WIDTH * scale);
        dim[1] = Math.max(dim[1], J2DLayoutUtil.STR_WIDTH * 0.618 * scale);
        return dim;
    }

    /**
     * Width is the widest child plus the header width. Height is the tallest child times the child
     * count, but no less than the header height. Example: children (40,10) and (30,12) with header
     * (20,15) give width 60 and height max(15, 2*12)=24, then widened to getMinWidth if needed.
     */
    @Override
    public double[] getNodeDimension(CompoundNode compNode, double scale)
    {
        double[] headerDim = getHeaderDimension(compNode, scale);
        double width = 0.0;
        double headerHeight = headerDim[1];
        double nodeHeight = 0;
        List<double[]> dimensions = getChildDimensions(compNode, scale);

        for (double[] d : dimensions)
        {
            width = Math.max(width, d[0]);
            nodeHeight = Math.max(nodeHeight, d[1]);
        }
        int fact = dimensions.size();
        nodeHeight = Math.max(headerHeight, fact * nodeHeight);

        width += headerDim[0];

        width = Math.max(width, getMinWidth(compNode, scale));
        return new double[]{width, nodeHeight};
    }
}
