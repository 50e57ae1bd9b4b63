/*
 * Builds drawable compound nodes for a horizontal layout and works out their sizes for the layout
 * step. A layout node's data and bounds become a J2DCompoundNode whose header strip sits along the
 * bottom of the node box, and the node is then filled from the layout node's inner graph. The size
 * methods keep the header at least a fixed fraction of STR_WIDTH in both directions. They also
 * make the node as wide as its children placed side by side.
 */
package de.daldavik.infocable.modules.signalpath.schema.single.j2d.model.factories;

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
 * Factory for CompoundNodes.
 */
public class J2DHorizontalCNFactory extends J2DCompoundNodeFactory
    implements J2DCompoundNodeFactory.CompoundLNodeFactory {

  public J2DHorizontalCNFactory(PreLabelFactory<CompoundNode> labelFactory,
                                PreLabelFactory<RepSwgNode> swgNodeLabelFact,
                                PreLabelFactory<SwgEdge> swgEdgeLabelFact,
                                LayoutViewPortsOption portsOpt) {
    super(labelFactory, swgNodeLabelFact, swgEdgeLabelFact, portsOpt);
  }

  @Override
  public J2DCompoundNode createJ2DCompoundNode(LNode n) {
    // The casts here and on the next line assume the layout node carries a CompoundNode as data
    // and that the overload below returns a J2DCompoundHeaderNode.
    J2DCompoundNode node = this.createJ2DCompoundNode((CompoundNode) n.getData(), n.getBounds(false));
    initChildren((J2DCompoundHeaderNode) node, n.getInnerGraph(),true);
    return node;
  }

  public J2DCompoundNode createJ2DCompoundNode(CompoundNode compoundNode, Rectangle2D rect) {
    Rectangle2D headerRect = null;
    // End nodes lose 80 units of height, split evenly top and bottom, so a box with y=0 and height
    // 300 becomes y=40 and height 220.
    if (compoundNode.isEnd()) {
      double shift = 80.0;
      rect = new Rectangle2D.Double(rect.getX(), rect.getY() + shift / 2, rect.getWidth(),
          rect.getHeight() - shift);
    }
    double headerHeight = getHeaderHeight(compoundNode, 1);
    // The header is anchored to the bottom edge: its top is maxY minus the header height, and it
    // spans the full node width.
    headerRect = new Rectangle2D.Double(rect.getX(), rect.getMaxY() - headerHeight, rect.getWidth(), headerHeight);
    return createJ2DCompoundNode(compoundNode, rect, headerRect, true);
  }

  @Override
  protected List<Rectangle2D> createRectangles(J2DCompoundHeaderNode node, List<RepSwgNode> rep) {
      List<Rectangle2D> rects = new ArrayList<>(2);
      // Every representative rectangle gets the tallest height from getRepDimensions; if that
      // yields nothing, an empty list is returned.
      Optional<Double> h = getRepDimensions(rep, 1).stream()
          .map(d -> d[1])
          .max(Double::compare);
      if(h.isPresent()) {
          double height=h.get();
          Rectangle2D rect = node.getBoxRectangle();
          // One representative fills the whole box width; any other count gets exactly two
          // half-width rectangles, left half and right half starting at the centre.
          if(rep.size() == 1) {
              rects.add(new Rectangle2D.Double(rect.getX(), rect.getY(), rect.getWidth(), height));
          } else {
              rects.add(new Rectangle2D.Double(rect.getX(), rect.getY(), rect.getWidth() * 0.5, height));
              rects.add(new Rectangle2D.Double(rect.getCenterX(), rect.getY(), rect.getWidth() * 0.5, height));
          }
      }
      return rects;
  }

    @Override
    public double[] getHeaderDimension(CompoundNode compNode, double scale) {
        double[] dim = super.getHeaderDimension(compNode, scale);
        dim[0] = Math.max(dim[0], J2DLayoutUtil.STR_WIDTH * 0.618 * scale);
        dim[1] = Math.max(dim[1], J2DLayoutUtil.STR_WIDTH * 0.618 * scale);
        return dim;
    }

    @Override
    public double[] getNodeDimension(CompoundNode compNode, double scale) {
        double width = 0;
        double[] headerDim = getHeaderDimension(compNode, scale);
        double headerHeight = headerDim[1];
        double nodeHeight = 0;

        List<double[]> dimensions = getChildDimensions(compNode, scale);
        for(double[] d: dimensions) {
            width = Math.max(width, d[0]);
            nodeHeight = Math.max(nodeHeight, d[1]);
        }
        // Width is the widest child times the number of children, so children of width 40 and 60
        // give 120, then raised to the minimum and header width; height is header plus tallest
        // child.
        int fact = dimensions.size();
        width = fact * width;
        width = Math.max(width, getMinWidth(compNode, scale));
        return new double[]{Math.max(headerDim[0], width), headerHeight+nodeHeight};
    }
}
