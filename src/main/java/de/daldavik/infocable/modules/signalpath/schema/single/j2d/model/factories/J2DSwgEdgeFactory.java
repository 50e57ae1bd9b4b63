/*
 * Builds drawable edges for a signal-path graph and sizes their labels. createJ2DSwgEdge turns a
 * routed layout edge into a J2DLEdge: a polyline scaled by 100, plus labels from the
 * PreLabelFactory placed relative to the layout edge label, plus a highlight background around the
 * labels when the edge is clicked. getEdgeLabelDimension gives the layout the label size in
 * advance, using the same host-width allowances that createNodeLabels later applies as offsets.
 * getSwgLengthNodeLabel builds a single summed-length label for a bundle of edges. The icon
 * handler and colour scheme are read at creation time, so they should be set before edges are
 * created.
 */
package de.daldavik.infocable.modules.signalpath.schema.single.j2d.model.factories;

import de.daldavik.cafm.geom.j2d.model.J2DNode;
import de.daldavik.cafm.geom.j2d.model.schema.PreLabel;
import de.daldavik.cafm.geom.j2d.model.schema.SchemaTooltip;
import de.daldavik.cafm.geom.j2d.util.J2DUtil;
import de.daldavik.cafm.math.graph.LGraph;
import de.daldavik.infocable.geom.j2d.model.node.schema.J2DInstanceNodeLabel;
import de.daldavik.infocable.geom.j2d.view.schema.SvgIconHandler;
import de.daldavik.infocable.modules.schema.j2d.ColorSchemes;
import de.daldavik.infocable.modules.schema.j2d.J2DLayoutUtil;
import de.daldavik.infocable.modules.signalpath.model.SwgEdge;
import de.daldavik.infocable.modules.signalpath.schema.single.j2d.model.J2DSwgEdge;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Optional;

public class J2DSwgEdgeFactory {

  public static final double EDGE_DIST = 3.0;
  public static final double LINE_SPACE = 6.0;

  private final J2DCompoundNodeFactory.PreLabelFactory<SwgEdge> labelFactory;
  private SvgIconHandler iconHandler;
  /**
   * The light scheme is used until setColorScheme replaces it.
   */
  private ColorSchemes.ColorScheme colorScheme=new ColorSchemes.LightScheme(true);

  public J2DSwgEdgeFactory(J2DCompoundNodeFactory.PreLabelFactory<SwgEdge> labelFactory) {
    this.labelFactory = labelFactory;
  }

  public void setIconHandler(SvgIconHandler iconHandler) {
    this.iconHandler = iconHandler;
  }

  public void setColorScheme(ColorSchemes.ColorScheme colorScheme) {
    this.colorScheme = colorScheme;
  }

    public J2DSwgEdge createJ2DSwgEdge(LGraph.LEdge edge, boolean leftRight) {
      // Labels must be attached before getTextBounds is called below, since with no labels the
      // bounds are null.
      J2DLEdge j2dEdge = new J2DLEdge(edge, colorScheme.getLineColor(), colorScheme.getClickedColor());
      createNodeLabels(edge, leftRight).forEach(nl -> j2dEdge.addLabel(nl));
      if(j2dEdge.getInstance().isClicked()) {
        j2dEdge.bgShape=j2dEdge.getTextBounds();
      }
      return j2dEdge;
  }

  /**
   * Gets the dimension of this edge, including direction icon and label (textlines).
   * @param edge the swg edge.
   * @param scale scale instance.
   * @return the dimensions of this edge.
   */
  public double[] getEdgeLabelDimension(SwgEdge edge, double scale, boolean leftRight) {
    List<PreLabel<?>> preLabel=labelFactory.createPreLabels(edge, scale);
    double w=J2DLayoutUtil.getWidth(preLabel, false);
    // With n pre-labels the height is n times (FONTSIZE_SMALL + LINE_SPACE), times scale, and 15
    // times scale is added for the direction icon only when n is above zero.
    double h=getHeight(preLabel) * scale;
    if(h > 0) {
        h += 15 * scale; //space for the direction icon
    }
    // Host edges reserve HOST_WIDTH of extra height in left-right layouts, and otherwise half of
    // HOST_WIDTH of extra width.
    if(edge.isHostSwg()) {
        if (leftRight) {
            h += J2DSwgEdge.HOST_WIDTH * scale;
        } else {
            w += J2DSwgEdge.HOST_WIDTH * 0.5 * scale;
        }
    }
    return new double[]{w, h};
  }

  private List<J2DInstanceNodeLabel<?>> createNodeLabels(LGraph.LEdge edge, boolean leftRight) {
    List<J2DInstanceNodeLabel<?>> nl = new ArrayList<>(2);
    // An edge without a layout label gets no labels.
    if (edge.getEdgeLabel() != null) {
      SwgEdge swgEdge = (SwgEdge) edge.getData();
      // The anchor is the label box's left and bottom edge in unscaled layout units; the base
      // point below moves it 16 to the right and up by the stacked label height, then scales by
      // 100.
      double x = edge.getEdgeLabel().getBounds(false).getMinX();
      double y = edge.getEdgeLabel().getBounds(false).getMaxY();
      double scale = 100.0; //XXX: when is used other scale instances?
      int line = 0;
      List<PreLabel<?>> preLabels = labelFactory.createPreLabels(swgEdge, scale);
      double height = getHeight(preLabels);
      double deltaX = J2DLayoutUtil.getDeltaX(scale);
      if(leftRight) {
          // In left-right layouts the anchor is raised by 5 units before scaling.
          y -= 5;
      }
      Point2D basePoint = new Point2D.Double((x + 16) * scale, (y - height) * scale);
      // Only host edges whose placed label is not on the left are shifted, by the same HOST_WIDTH
      // amounts reserved in getEdgeLabelDimension.
      if (swgEdge.isHostSwg() && edge.getEdgeLabel() instanceof LGraph.PlacedLabel &&
              !((LGraph.PlacedLabel)edge.getEdgeLabel()).isLeft()) {
          if(leftRight) {
              basePoint.setLocation(basePoint.getX(), basePoint.getY() - J2DSwgEdge.HOST_WIDTH * scale);
          } else {
              basePoint.setLocation(basePoint.getX() + J2DSwgEdge.HOST_WIDTH * 0.5 * scale, basePoint.getY());
          }
      }
      // The line index grows per pre-label, so each label lands on its own row under the common
      // base point.
      for (PreLabel<?> pl : preLabels) {
        nl.add(J2DLayoutUtil.createEdgeLabel(iconHandler, J2DLayoutUtil.NORMAL_ICON,
                swgEdge.getCable().getCableInstance(), pl, basePoint, deltaX, line++, scale));
      }
      nl.forEach(n -> {
        // Labels of external edges get toggle colouring, and labels of internal edges get the
        // scheme's inside colour as background.
        if (!swgEdge.isInternal()) {
          n.setToggleColor(true);
        } else {
          n.setBackgroundColor(colorScheme.getInsideColor());
        }
      });
    }
    return nl;
  }

  /**
   * Calculates the label for edge bundles in am swg. The boolean flag tells, if an extra label for the mobile phone
   * is necessary.
   * @param edges the edges in the bundle.
   * @param addPhoneLabel flag, if an extra line is needed for the mobile phone.
   * @return the label shown for an edge bundle in a horizontal swg.
   */
  public Optional<J2DInstanceNodeLabel<?>> getSwgLengthNodeLabel(Collection<SwgEdge> edges, boolean addPhoneLabel) {
    // Lengths of all edges in the bundle are summed, so an empty collection gives 0.
    double length = edges.stream().mapToDouble(swgEdge -> swgEdge.getLength()).sum();
    double scale = 100.0;//XXX: when is used other scale instances?
    Optional<PreLabel<?>> lengthPreLabel = labelFactory.createLengthPreLabel(length, scale);
    if (lengthPreLabel.isPresent()) {
      double deltaX = J2DLayoutUtil.getDeltaX(scale);
      // When a phone line follows, the base point is lifted by half of FONTSIZE_BIG before
      // scaling.
      double height=addPhoneLabel ? -J2DLayoutUtil.FONTSIZE_BIG/2 : 0.0;
      Point2D basePoint = new Point2D.Double(0.0, height* scale);
      return Optional.of(J2DLayoutUtil.createLengthLabel(iconHandler, J2DLayoutUtil.NORMAL_ICON,
              null, lengthPreLabel.get(), basePoint, deltaX, 0.0, scale));
    }
    return Optional.empty();
  }

  /**
   * The result is unscaled, so callers multiply by scale when they need drawing units.
   */
  protected double getHeight(List<PreLabel<?>> preLabels) {
    return preLabels.size() * (J2DLayoutUtil.FONTSIZE_SMALL + LINE_SPACE);
  }

  public static class J2DLEdge extends J2DSwgEdge implements SchemaTooltip<J2DNode> {

    private final Color colorClicked;
    /**
     * The list is created lazily by addLabel, and null means the edge has no labels.
     */
    private transient Collection<J2DInstanceNodeLabel<?>> labels = null;
    private transient Shape bgShape = null;

    public J2DLEdge(LGraph.LEdge edge, Color lineColor, Color colorClicked) {
      super((SwgEdge) edge.getData(), buildShape(edge.getChain()), lineColor);
      setName(getInstance().getCable().getName());
      this.colorClicked = colorClicked;
    }

    protected void addLabel(J2DInstanceNodeLabel<?> label) {
      if (labels == null) {
        labels = new ArrayList<>(2);
      }
      labels.add(label);
      addChild(label);
    }

    /**
     * The first chain point starts the path and each later point adds a straight segment; scaling
     * by 100 matches the label coordinates.
     */
    private static Shape buildShape(java.util.List<Point2D> chain) {
      GeneralPath gp = null;
      for (Point2D point : chain) {
        if (gp == null) {
          gp = new GeneralPath();
          gp.moveTo(point.getX(), point.getY());
        } else {
          gp.lineTo(point.getX(), point.getY());
        }
      }
      AffineTransform at = new AffineTransform();
      double scale = 100.0; //XXX: when is used other scale instances?
      at.scale(scale, scale);
      return at.createTransformedShape(gp);
    }

    @Override
    protected List<Shape> getShapeList() {
      java.util.List<Shape> shapes = super.getShapeList();
      if (bgShape != null) {
        // Inserting at index 0 puts the background ahead of the line and label shapes in the list.
        shapes.add(0, bgShape); //e.g highlight
      }
      if (labels != null) {
        labels.forEach(nb -> shapes.addAll(Arrays.asList(nb.getShapes())));
      }
      return shapes;
    }

    /**
     * Returns the union of all label bounds, padded by 300 on the left and right and 200 on the
     * top and bottom, so a 1000 by 400 union becomes 1600 by 800; without labels it returns null.
     */
    public Rectangle2D getTextBounds() {
      Rectangle2D bounds = null;
      if (labels != null) {
        for (J2DInstanceNodeLabel<?> nl : labels) {
          if (bounds == null) {
            bounds = nl.getBounds2D(false);
          } else {
            Rectangle2D.union(nl.getBounds2D(false), bounds, bounds);
          }
        }
        if (bounds != null) {
          double w = 3 * 100;
          double h = 2 * 100;
          Rectangle2D rect = bounds;
          bounds = new Rectangle2D.Double(rect.getMinX() - w, rect.getMinY() - h,
              rect.getWidth() + 2 * w, rect.getHeight() + 2 * h);
        }
      }
      return bounds;
    }

    @Override
    public void paint(Graphics2D g) {
      if(isVisible()) {
        // Stroke and colour are changed on a copy of the graphics context, so the context passed
        // to super.paint keeps its settings.
        Graphics2D bg = (Graphics2D) g.create();
        // The highlight is filled and outlined only when the edge has a background and
        // J2DUtil.isUseAttributes allows it for this context.
        if (bgShape != null && J2DUtil.isUseAttributes(g)) {
          bg.setStroke(new BasicStroke(0f));
          bg.setColor(colorClicked);
          bg.fill(bgShape);
          bg.setStroke(new BasicStroke(200f));
          bg.setColor(Color.orange);
          bg.draw(bgShape);
        }
        super.paint(g);
      }
    }
  }
}
