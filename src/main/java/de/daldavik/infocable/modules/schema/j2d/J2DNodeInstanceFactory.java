/*
 * Builds the drawable nodes of a schema diagram for node instances and sizes their layout nodes
 * beforehand. Each node is a box with a header of instance labels, each with an icon, plus port
 * labels bundled into groups of connected ports. The groups come from PortNodeLayout over a graph
 * whose edges follow the layout node's inner graph, and they are ordered with PortComparator.
 * initalize measures the header, sets the layout node's width and height and gives every layout
 * port its position. createJ2DMultiSwgNode then builds the box from the layout node's bounds and
 * adds the header and the port groups. Two subclasses share this flow and differ in orientation:
 * the horizontal one keeps ports in left and right columns, and the vertical one turns port labels
 * by a quarter turn into top and bottom rows.
 */
package de.daldavik.infocable.modules.schema.j2d;

import de.daldavik.cafm.geom.j2d.model.FillShape;
import de.daldavik.cafm.geom.j2d.model.J2DNode;
import de.daldavik.cafm.geom.j2d.model.J2DTransformGroup;
import de.daldavik.cafm.geom.j2d.model.schema.J2DBoxNode;
import de.daldavik.cafm.geom.j2d.model.schema.PreLabel;
import de.daldavik.cafm.geom.j2d.shape.J2DTextShape;
import de.daldavik.cafm.geom.j2d.util.J2DNesting;
import de.daldavik.cafm.geom.j2d.util.J2DStacking;
import de.daldavik.cafm.geom.j2d.util.J2DUtil;
import de.daldavik.cafm.math.Convert2D3d;
import de.daldavik.cafm.math.graph.Graph;
import de.daldavik.core.tooltip.Tooltip;
import de.daldavik.core.util.ImgSize;
import de.daldavik.core.util.ImgUtil;
import de.daldavik.infocable.geom.app.model.node.PortInstanceSupplier;
import de.daldavik.infocable.geom.j2d.model.node.schema.J2DInstanceNodeLabel;
import de.daldavik.infocable.geom.j2d.view.schema.SvgIconHandler;
import de.daldavik.infocable.model.catalog.CatalogObject;
import de.daldavik.infocable.model.catalog.Structure;
import de.daldavik.infocable.model.instance.Instance;
import de.daldavik.infocable.model.instance.port.PortInstance;
import de.daldavik.infocable.modules.schema.layout.PortNodeLayout;
import de.daldavik.infocable.modules.schema.layout.gridlayout.BigLPort;
import de.daldavik.infocable.modules.schema.layout.gridlayout.columnlayout.DoubleColumnLayoutPreparator;
import de.daldavik.infocable.modules.schema.layout.gridlayout.columnlayout.model.Side;
import de.daldavik.infocable.modules.schema.layout.gridlayout.columnlayout.model.SidePortLNode;
import de.daldavik.infocable.modules.signalpath.model.NodeInstance;
import de.daldavik.infocable.modules.signalpath.schema.options.InstanceOptions;
import de.daldavik.infocable.modules.signalpath.schema.ppv.j2d.model.J2DPPVNode;
import de.daldavik.infocable.modules.signalpath.util.PortComparator;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Subclasses supply placePorts and addPortGroups for one orientation. T is the node instance type
 * that the layout node's data is cast to.
 */
public abstract class J2DNodeInstanceFactory<T extends NodeInstance> implements DoubleColumnLayoutPreparator.NodeFactory {

  /**
   * Lower bound factor for node height: initalizeGroups never lets the height drop below scale
   * times this value, so scale 100 gives at least 1000.
   */
  protected static final double PUFFER = 10.0d;

  protected SvgIconHandler iconHandler;
  /**
   * Shared by every call on this factory: it forms the ordered port groups and builds the stacked
   * port nodes.
   */
  protected PortNodeLayout portLayout = new PortNodeLayout();
  private final InstanceOptions instanceOptions;
  private final boolean horizontal;
  private final double nodeWidth;
  /**
   * Not final: setPortWidth changes it for all later calls. It sets every port label's height, the
   * rounding of the header size, and the steps in getLowerPortPosition.
   */
  private double portWidth;

  /**
   * The flag alone picks the subclass, and each subclass passes its own fixed orientation back to
   * this constructor.
   */
  public static <T extends NodeInstance> J2DNodeInstanceFactory<T> getFactory(
      InstanceOptions instanceOptions, SvgIconHandler iconHandler, boolean horizontal,
      double portWidth, double nodeWidth,

      Class<T> clazz) {

    return horizontal
        ? new HorizontalNodeFactory<T>(
            instanceOptions, iconHandler, portWidth, nodeWidth)
        : new VerticalNodeFactory<T>(
            instanceOptions, iconHandler, portWidth, nodeWidth);
  }

  public J2DNodeInstanceFactory(
      InstanceOptions instanceOptions,
      SvgIconHandler iconHandler,
      boolean horizontal,
      double portWidth,
      double nodeWidth) {

    this.iconHandler = iconHandler;
    this.instanceOptions = instanceOptions;
    this.horizontal = horizontal;
    this.portWidth = portWidth;
    this.nodeWidth = nodeWidth;
  }

  @Override
  public double getPortWidth() {
    return portWidth;
  }

  public void setPortWidth(double portWidth) {
    this.portWidth = portWidth;
  }

  public double getNodeWidth() {
    return nodeWidth;
  }

  /**
   * Gives each layout port in pl its width and an x position. Positions start at headerSize, are
   * shifted back by half of nodeSize, and run along the list so that each port is centred on its
   * own slot.
   */
  protected abstract void placePorts(
      SidePortLNode node, List<PortPreLabel> pl, double nodeSize, double headerSize);

  /**
   * Builds the drawable port nodes for all groups of the layout node and adds them as children of
   * the drawable box.
   */
  protected abstract void addPortGroups(
      J2DPPVNode<T> j2dNode, SidePortLNode node, ColorSchemes.PPVColorScheme cS);

  /**
   * The order matters: the header group is added as the first child before the port groups, and
   * the tooltip is built with an empty prefix from the wrapped instance. The unchecked cast
   * depends on the layout node carrying a T as its data.
   */
  public J2DPPVNode<T> createJ2DMultiSwgNode(
      SidePortLNode node, ColorSchemes.PPVColorScheme colorScheme, boolean clicked) {

    @SuppressWarnings("unchecked")
    T swgNode = (T) node.getData();
    Rectangle2D bounds = node.getBounds(false);
    J2DPPVHeaderNode<T> j2DNode =
        new J2DPPVHeaderNode<T>(swgNode, bounds, colorScheme, horizontal, clicked);
    J2DTransformGroup header =
        createHeaderLabel(j2DNode, colorScheme, clicked, iconHandler);
    j2DNode.addChild(header);
    j2DNode.setTooltip(
        J2DLayoutUtil.getInstanceToolTip("", swgNode.getInstance()));

    addPortGroups(j2DNode, node, colorScheme);
    return j2DNode;
  }

  protected J2DTransformGroup createHeaderLabel(
      J2DPPVNode<T> parent, ColorSchemes.PPVColorScheme colorScheme,
      boolean clicked, SvgIconHandler iconHandler) {

    J2DTransformGroup headerGroup = new J2DTransformGroup();

    // Header labels are always built at scale 100, whatever scale initalize was given.
    // createPortNode in both subclasses uses the same 100.
    double scale = 100.0d;

    List<PreLabel<?>> preLabels = createHeaderPreLabel(parent.getInstance().getInstance(), scale);
    // Index 1 of the dimension pair is the height. Together with the box rectangle it fixes the
    // base point from which the label rows are laid out.
    double height = J2DLayoutUtil.getDimension(preLabels, false)[1];

    double deltaX = J2DLayoutUtil.getDeltaX(scale);

    Point2D basePoint = J2DLayoutUtil.getBasePoint(parent.getBoxRectangle(), height, scale);

    // The type picks the background paint. Only an untyped node that is clicked switches to the
    // clicked colour; typed nodes keep their type colour.
    NodeInstanceType type = getType(parent.getInstance().getInstance());

    Paint paint = colorScheme.getTypeColor(type);

    if(type.equals(NodeInstanceType.NO_TYPE) && clicked) {
      paint = colorScheme.getClickedColor();
    }

    int line = 0;
    // The line counter gives each label its own row below basePoint, so the order of preLabels is
    // the order of the rows.
    for(PreLabel<?> preLabel : preLabels) {

      Point2D origin = J2DLayoutUtil.getTextLocation(preLabel.getTextShape(), basePoint, line++);
      Image image = ImgUtil.getImage(iconHandler.getIfcaIcon(preLabel.getObject(), J2DLayoutUtil.NORMAL_ICON));

      J2DInstanceNodeLabel<Object> instanceNodeLabel =
          createJ2DInstanceNodeLabel(origin, preLabel, deltaX, image);

      // Only a plain Color becomes the background. Any other Paint leaves the label's default
      // background.
      if(paint instanceof Color color) {
        instanceNodeLabel.setBackgroundColor(color);
      }

      headerGroup.addChild(instanceNodeLabel);
    }
    return headerGroup;
  }


  /**
   * Builds a label at scale 100 whose background bounds, set by the override below, are the union
   * of its shapes. Header labels and port labels in both orientations are made here.
   */
  private static J2DInstanceNodeLabel<Object> createJ2DInstanceNodeLabel(
      Point2D origin, PreLabel<?> preLabel, double deltaX, Image image) {

    return new J2DInstanceNodeLabel<Object>(
        Convert2D3d.getPoint3d(origin), preLabel,
        deltaX, image, 100.0) {

      // background covers the union of all untransformed shapes
      protected Rectangle2D getBackgroundLabelBounds() {

        // The first shape seeds the rectangle, and later ones are merged into it in place because
        // it is also the destination of union. A label with no shapes yields null.
        Rectangle2D backgroundBounds = null;
        for(Shape shape : getUntransformedShapes(false)) {
          if(backgroundBounds == null) {
            backgroundBounds = shape.getBounds2D();
          } else {
            Rectangle2D.union(backgroundBounds, shape.getBounds2D(), backgroundBounds);
          }
        }
        return backgroundBounds;
      }
    };
  }

  /**
   * Builds the header labels again only to measure them. Callers read index 0 as the width and
   * index 1 as the height.
   */
  protected double[] getHeaderDimension(Instance node, double scale) {
    List<PreLabel<?>> preLabel = createHeaderPreLabel(node, scale);
    return J2DLayoutUtil.getDimension(preLabel, false);
  }

  /**
   * The label text is the port name in the small font. The label's height is the port width, or
   * for a BigLPort the larger of the port width and its own width: port width 2 and big port width
   * 5 give 5. The label's width is measured from the label itself.
   */
  private PortPreLabel createPortPreLabel(SidePortLNode.SideLPort port, double scale) {

    PortInstance portInst = (PortInstance)port.getData();

    J2DTextShape textShape =
        J2DLayoutUtil.createTextShape(portInst.getName(), J2DLayoutUtil.FONTSIZE_SMALL, scale);
    PortPreLabel preLabel =
        new PortPreLabel(portInst, port.getSide(), textShape, J2DLayoutUtil.getPortInstanceToolTip(portInst));

    // Casting to Object first lets the pattern test compile whatever the static relation between
    // SideLPort and BigLPort is.
    if(((Object) port) instanceof BigLPort bigPort) {
      preLabel.setHeight(Math.max(getPortWidth(), bigPort.getWidth()));
    } else {
      preLabel.setHeight(getPortWidth());
    }

    preLabel.setWidth(J2DLayoutUtil.getWidth(Arrays.asList(preLabel), false));
    return preLabel;
  }

  /**
   * Truncates both values to int before dividing and then steps back one port width: size 7.5 and
   * port width 2 give 7/2 = 3, so (3 - 1) * 2 = 4. A size smaller than the port width gives minus
   * one port width. A port width below 1 truncates to 0, and the division then throws
   * ArithmeticException.
   */
  protected double getLowerPortPosition(double size) {
    int div = (int)size / (int)getPortWidth();
    return (div - 1) * getPortWidth();

  }

  /**
   * Adapts a layout port to PortNodeLayout. Only Side.RIGHT maps to the right side; every other
   * side, LEFT_RIGHT included, maps to the left.
   */
  private static class SideLPortObject
      implements PortNodeLayout.PortObject {

    private final SidePortLNode.SideLPort graphPort;

    public SideLPortObject(SidePortLNode.SideLPort graphPort) {
      this.graphPort = graphPort;
    }

    @Override
    public PortNodeLayout.PortSide getPortSide() {
      return graphPort.getSide().equals(Side.RIGHT) ? PortNodeLayout.PortSide.RIGHT : PortNodeLayout.PortSide.LEFT;
    }

    public PortInstance getPortInstance() {
      return (PortInstance)graphPort.getData();
    }

    public SidePortLNode.SideLPort getGraphPort() {
      return graphPort;
    }
  }

  /**
   * The graph's nodes are the wrappers in portMap. Neighbours follow the inner graph's edges from
   * a port, and each edge's end port is turned back into its wrapper through portMap.
   */
  private Graph<SideLPortObject> getTransitGraph(
      SidePortLNode ppvNode, Map<SidePortLNode.SideLPort, SideLPortObject> portMap) {

    return new Graph<>() {
      @Override
      public Collection<SideLPortObject> getNodes() {
        return portMap.values();
      }

      @Override
      public Collection<SideLPortObject> getAdjacentNodes(SideLPortObject node) {

        return ppvNode.getInnerGraph().getEdges(node.getGraphPort())
            .stream()
            .map(e -> e.getEndPort())
            .map(p -> portMap.get(p))
            .collect(Collectors.toList());
      }
    };
  }

  /**
   * Two groups compare by their smallest port, taken across both sides with the port comparator. A
   * group with no ports makes get() throw NoSuchElementException.
   */
  private Comparator<PortNodeLayout.PortGroup<SideLPortObject>> getPortGroupComparator() {

    Comparator<SideLPortObject> comp = getSideLPortObjectComparator();

    return (g1, g2) ->

        comp.compare(
            Stream.concat(g1.getLeftPorts().stream(), g1.getRightPorts().stream()).min(comp).get(),
            Stream.concat(g2.getLeftPorts().stream(), g2.getRightPorts().stream()).min(comp).get());

  }

  /**
   * Applies PortComparator to the PortInstances behind two wrappers.
   */
  private Comparator<SideLPortObject> getSideLPortObjectComparator() {
    PortComparator comp = new PortComparator();
    return (p1, p2) ->
        comp.compare(p1.getPortInstance(), p2.getPortInstance());
  }

  /**
   * The LinkedHashMap keeps the order of streamLPorts for the graph's node list. Each ordered
   * group becomes a pair of left and right columns of equal height. After that, all left columns
   * of every group share one width, and all right columns share another, so labels line up across
   * groups.
   */
  protected PortNodeLayout.VerticalBoxNode<
      PortNodeLayout.HorizontalPair<PortNodeLayout.VerticalBoxNode<PortPreLabel>>> createGroups(
      SidePortLNode node, double scale) {

    Map<SidePortLNode.SideLPort, SideLPortObject> portMap = new LinkedHashMap<>();

    node.streamLPorts()
        .map(p -> new SideLPortObject(p))
        .forEach(p -> portMap.put(p.getGraphPort(), p));

    List<PortNodeLayout.PortGroup<SideLPortObject>> transitGroups =
        portLayout.createOrderedPortGroups(getTransitGraph(node, portMap),
            getSideLPortObjectComparator(), getPortGroupComparator());

    // peek runs equalizeHeight on each pair as the collect pulls it through.
    List<PortNodeLayout.HorizontalPair<PortNodeLayout.VerticalBoxNode<PortPreLabel>>> lablePairs =
        transitGroups.stream()
            .map(g -> createGroupBoxNode(g, scale))
            .peek(g -> g.equalizeHeight())
            .collect(Collectors.toList());

    // These column boxes are temporary and are not returned. Their equalizeWidth calls matter only
    // through the labels they hold, which the pairs share.
    PortNodeLayout.VerticalBoxNode<PortPreLabel> leftLabels =
        new PortNodeLayout.VerticalBoxNode<>(
            lablePairs.stream()
                .flatMap(p -> p.getLeftNode().streamBoxNodes())
                .collect(Collectors.toList()));
    PortNodeLayout.VerticalBoxNode<PortPreLabel> rightLabels =
        new PortNodeLayout.VerticalBoxNode<>(
            lablePairs.stream()
                .flatMap(p -> p.getRightNode().streamBoxNodes())
                .collect(Collectors.toList()));
    leftLabels.equalizeWidth();
    rightLabels.equalizeWidth();

    return new PortNodeLayout.VerticalBoxNode<>(lablePairs);
  }

  /**
   * Both sides get the group's even flag, which createPortNode later hands to decoratePortNode to
   * decorate groups alternately.
   */
  private PortNodeLayout.HorizontalPair<PortNodeLayout.VerticalBoxNode<PortPreLabel>>
      createGroupBoxNode(PortNodeLayout.PortGroup<SideLPortObject> group, double scale) {

    List<PortPreLabel> leftPorts =
        group.getLeftPorts().stream()
            .map(p -> p.getGraphPort())
            .map(p -> createPortPreLabel(p, scale))
            .collect(Collectors.toList());
    List<PortPreLabel> rightPorts =
        group.getRightPorts().stream()
            .map(p -> p.getGraphPort())
            .map(p -> createPortPreLabel(p, scale))
            .collect(Collectors.toList());

    leftPorts.forEach(p -> p.setEven(group.isEven()));
    rightPorts.forEach(p -> p.setEven(group.isEven()));

    return new PortNodeLayout.HorizontalPair<>(
        new PortNodeLayout.VerticalBoxNode<>(leftPorts),
        new PortNodeLayout.VerticalBoxNode<>(rightPorts));
  }

  /**
   * Axes are swapped here: ports run along the node's width. The node's width is the rounded
   * header width plus the total height of the stacked groups. Its height is the largest of the
   * header height, the group width and scale * PUFFER. With scale 1, header width 4 and group
   * heights 3 and 2, the groups start at 4 and 7 and the width is 9.
   */
  public void initalizeGroups(
      SidePortLNode node, double scale, double headerW, double headerH) {

    double h = headerH;
    double w = DoubleColumnLayoutPreparator.NodeFactory.unifySize(headerW, getPortWidth());

    double headerWidth = w;

    PortNodeLayout.VerticalBoxNode<PortNodeLayout.HorizontalPair<PortNodeLayout.VerticalBoxNode<PortPreLabel>>>
        groups = createGroups(node, scale);

    double portH = groups.getWidth();
    h = Math.max(h, portH);
    double portW = groups.getHeight();

    w = portW + headerWidth;

    double portShift = headerWidth;


    for(PortNodeLayout.HorizontalPair<PortNodeLayout.VerticalBoxNode<PortPreLabel>> g :
        groups.streamBoxNodes().collect(Collectors.toList())) {

      portShift = placeGroup(g, node, w, portShift, scale);
    }

    node.setWidth(w);
    node.setHeight(Math.max(h, scale * PUFFER));
  }


  /**
   * Both columns of a group start at the same portShift. The returned shift moves past the group
   * by its height times scale.
   */
  protected double placeGroup(
      PortNodeLayout.HorizontalPair<PortNodeLayout.VerticalBoxNode<PortPreLabel>> group,
      SidePortLNode node, double nodeWidth, double portShift, double scale) {

    placePorts(node, group.getLeftNode().streamBoxNodes().collect(Collectors.toList()), nodeWidth, portShift);
    placePorts(node, group.getRightNode().streamBoxNodes().collect(Collectors.toList()), nodeWidth, portShift);

    double width = group.getHeight() * scale;

    return portShift + width;
  }

/**
 * The type comes from the name of the parent of the catalog object's structure, compared without
 * regard to case. Two names select ACTIVE or PASSIVE, and anything else stays NO_TYPE.
 */
protected NodeInstanceType getType(Instance instance) {

  NodeInstanceType type = NodeInstanceType.NO_TYPE;

  CatalogObject co = instance.getCatalogObject();
  Structure strut = co.getStructure().getParent();

  if(strut.getName().equalsIgnoreCase("AKKOMP")) {
    type = NodeInstanceType.ACTIVE;
  } else if(strut.getName().equalsIgnoreCase("ENDGERAET")) {
    type = NodeInstanceType.PASSIVE;
  }

  return type;
}


/**
 * Port label that is also a box for PortNodeLayout. Width and height are mutable and both are
 * scalable, so the equalize calls can stretch them. The side is fixed at construction.
 */
public static class PortPreLabel extends PreLabel<PortInstance>
    implements PortNodeLayout.BoxNode {

  private double width;
  private double height;
  private boolean even;

  private final Side side;

  public PortPreLabel(
      PortInstance object, Side side,
      J2DTextShape textShape, String toolTip) {

    super(object, textShape, toolTip);
    this.side = side;
  }

  public double getWidth() {
    return width;
  }

  public void setWidth(double width) {
    this.width = width;
  }

  public double getHeight() {
    return height;
  }

  public void setHeight(double height) {
    this.height = height;
  }

  public Side getSide() {
    return side;
  }

  /**
   * Narrows the return type to PortInstance so that callers need no cast.
   */
  public PortInstance getObject() {
    return super.getObject();
  }

  public boolean isEven() {
    return even;
  }

  public void setEven(boolean even) {
    this.even = even;
  }

  @Override
  public boolean isWidthScalable() {
    return true;
  }

  @Override
  public boolean isHeightScalable() {
    return true;
  }
}
  /**
   * Fills a fresh list through J2DLayoutUtil using this factory's instance options. The capacity
   * of 2 is only a sizing hint.
   */
  protected List<PreLabel<?>> createHeaderPreLabel(Instance node, double scale) {
    List<PreLabel<?>> labels = new ArrayList<>(2);
    J2DLayoutUtil.getInstancePreLabels(node, instanceOptions, scale, labels);
    return labels;
  }

  /**
   * Lays ports along the top and bottom of the box: left ports go to the top row and right ports
   * to the bottom row, with labels turned a quarter turn.
   */
  public static class VerticalNodeFactory<T extends NodeInstance>
      extends J2DNodeInstanceFactory<T> {

    public VerticalNodeFactory(
        InstanceOptions instanceOptions,
        SvgIconHandler iconHandler,
        double portWidth,
        double nodeWidth) {

      super(instanceOptions, iconHandler, false, portWidth, nodeWidth);

    }

    /**
     * Turns a column into a row and swaps each label's width and height in place on the shared
     * label objects: a 30 by 2 label becomes 2 by 30.
     */
    private PortNodeLayout.HorizontalBoxNode<PortPreLabel> spin(
        PortNodeLayout.VerticalBoxNode<PortPreLabel> toSpin) {

      PortNodeLayout.HorizontalBoxNode<PortPreLabel> horizontal =
              new PortNodeLayout.HorizontalBoxNode<>(toSpin.streamBoxNodes().collect(Collectors.toList()));

      horizontal.streamBoxNodes().forEach(n -> {
        double width = n.getWidth();
        double height = n.getHeight();
        n.setHeight(width);
        n.setWidth(height);
      });

      return horizontal;
    }

    private PortNodeLayout.VerticalPair<PortNodeLayout.HorizontalBoxNode<PortPreLabel>> spin(
        PortNodeLayout.HorizontalPair<PortNodeLayout.VerticalBoxNode<PortPreLabel>> toSpin) {

      return new PortNodeLayout.VerticalPair<>(spin(toSpin.getLeftNode()), spin(toSpin.getRightNode()));
    }

    @Override
    protected void addPortGroups(J2DPPVNode<T> j2dNode, SidePortLNode node,
                                 ColorSchemes.PPVColorScheme cS) {

      // Groups are measured at scale 1 and each pair is spun, so left ports form the top row and
      // right ports the bottom row.
      List<PortNodeLayout.VerticalPair<PortNodeLayout.HorizontalBoxNode<PortPreLabel>>> gList =
          createGroups(node, 1).streamBoxNodes().map(n -> spin(n)).collect(Collectors.toList());

      PortNodeLayout.HorizontalBoxNode<
          PortNodeLayout.VerticalPair<PortNodeLayout.HorizontalBoxNode<PortPreLabel>>> groups =
          new PortNodeLayout.HorizontalBoxNode<>(gList);

      Rectangle2D rect = j2dNode.getBoxRectangle();
      PortNodeLayout.DefaultBoxNode boxNode =
          new PortNodeLayout.DefaultBoxNode(rect.getWidth(), rect.getHeight());
      // Pairing the box size with the row of groups and equalizing the height makes the header box
      // and the ports share one height.
      PortNodeLayout.HorizontalPair<PortNodeLayout.BoxNode> pair =
          new PortNodeLayout.HorizontalPair<>(boxNode, groups);
      pair.equalizeHeight();

      // Typed nodes get a filled stripe in their type colour, STR_WIDTH wide, down the full height
      // of the box's left edge.
      if(!getType(j2dNode.getInstance().getInstance()).equals(NodeInstanceType.NO_TYPE)) {
        FillShape strBox = new FillShape(cS.getLightLineColor(), 1.0f, new float[0]);
        strBox.setFill(true);
        strBox.setPaint(cS.getTypeColor(getType(j2dNode.getInstance().getInstance())));

        double w = J2DLayoutUtil.STR_WIDTH;

        Rectangle2D strRect = new Rectangle2D.Double(rect.getX(), rect.getY(), w, rect.getHeight());
        j2dNode.addShape(strBox, strRect);
      }
      
      J2DTransformGroup transformGroup = new J2DTransformGroup();

      J2DStacking.Stacker horizontalStacker =
          new J2DStacking.Stacker(
              J2DStacking.StackDirection.HORIZONTAL,
              J2DStacking.StackOrder.FOOT,
              J2DStacking.StackOrientation.CENTER);

      J2DStacking.Stacker verticalStacker =
          new J2DStacking.Stacker(
              J2DStacking.StackDirection.VERTICAL,
              J2DStacking.StackOrder.FOOT,
              J2DStacking.StackOrientation.CENTER);

      // Holds the group built just before, so that each new group is stacked horizontally after
      // it.
      J2DTransformGroup transitGroup = null;

      double scale = 100.0d;

      for(PortNodeLayout.VerticalPair<PortNodeLayout.HorizontalBoxNode<PortPreLabel>> group : groups.streamBoxNodes().collect(Collectors.toList())) {

        // Starts above the origin by the bottom row's height and spans the whole group height
        // times 100. It only feeds the top row's port colour scheme.
        rect =
            new Rectangle2D.Double(0, -group.getBottomNode().getHeight() * scale, 0, group.getHeight() * scale);

        J2DPortBoxDecorator topFactory =
                new J2DPortBoxDecorator(ColorSchemes.createPortColorScheme(cS, false, rect));
        J2DTransformGroup topGroup = new J2DTransformGroup();

        portLayout.createStackedNodes(
                group.getTopNode(), n -> createPortNode(n, topFactory), J2DStacking.StackOrientation.NONE, 0).forEach(n -> topGroup.addChild(n));

        rect =
            new Rectangle2D.Double(0, 0, 0, group.getHeight() * scale);

        J2DPortBoxDecorator bottomFactory =
            new J2DPortBoxDecorator(ColorSchemes.createPortColorScheme(cS, false, rect));

        J2DTransformGroup bottomGroup = new J2DTransformGroup();

        portLayout.createStackedNodes(
            group.getBottomNode(), n -> createPortNode(n, bottomFactory), J2DStacking.StackOrientation.NONE, 0).forEach(n -> bottomGroup.addChild(n));

        // Places the bottom row against the top row before both are wrapped in one group.
        verticalStacker.stack(topGroup, bottomGroup);

        J2DTransformGroup newGroup = new J2DTransformGroup();
        newGroup.addChild(topGroup);
        newGroup.addChild(bottomGroup);

        if(transitGroup != null){
          horizontalStacker.stack(transitGroup, newGroup);
        }

        transitGroup = newGroup;
        transformGroup.addChild(newGroup);

      }

      // Nests the whole block of port groups at the right of the box, centred vertically.
      J2DNesting.Nester nester =
          new J2DNesting.Nester(
              J2DNesting.HorizontalDirection.RIGHT,
              J2DNesting.VerticalDirection.CENTER);

      nester.nest(j2dNode, transformGroup);
      j2dNode.addChild(transformGroup);
    }

    /**
     * Builds a port node whose label is drawn turned by a quarter turn. portRect is rect turned
     * back: with rect (0, -width, height, width), it becomes (width - width, 0, width, height) =
     * (0, 0, width, height).
     */
    protected J2DNodeInstanceFactory.J2DPortNode createPortNode(PortPreLabel pl, 
        J2DPortBoxDecorator factory) {
      
      double width = pl.getWidth();
      double height = pl.getHeight();
      double puffer = 1000.0d;
      double scale = 100;

      pl.getTextShape().setScale(scale);
      
      PortInstance port = pl.getObject();
      
      AffineTransform at = new AffineTransform();
      at.rotate(-Math.PI / 2.0);
      
      Rectangle2D rect =
          new Rectangle2D.Double(0.0, - width, height, width);

      double deltaX = J2DLayoutUtil.getDeltaX(scale);

      // Pushes the label origin down by the port position and a fixed 1000. With width 10 and port
      // width 2: getLowerPortPosition(5) = 2, so y = -(2 + 3) * 100 - 1000 = -1500.
      Point2D origin = new Point2D.Double(0.0,
              -(getLowerPortPosition(0.5 * width) + 1.5 * getPortWidth()) * scale - puffer);

      // Left-side ports move the origin across by the label height, less the icon width and 5, and
      // reset deltaX so the text offset is measured from that moved origin.
      if(pl.getSide().equals(Side.LEFT)) {
        origin.setLocation(
            (height - J2DLayoutUtil.NORMAL_ICON.getWidth() - 5.0) * scale,
            origin.getY());

        deltaX = - origin.getX() + 16.0d * scale;
      }

      // Port labels here use the large icon size, while the header uses NORMAL_ICON.
      Image image = ImgUtil.getImage(iconHandler.getIfcaIcon(port, ImgSize.LARGE.getSize()));

      J2DInstanceNodeLabel<Object> instanceNodeLabel =
          createJ2DInstanceNodeLabel(origin, pl,
              deltaX, image);

      Paint paint = factory.getAttributes().getPortLocationColor(port.getLocation());

      if(paint instanceof Color color) {
        instanceNodeLabel.setBackgroundColor(color);
      }
      
      instanceNodeLabel.setAngle(Math.PI / 2.0d);

      Rectangle2D portRect =
          new Rectangle2D.Double(-rect.getY() - rect.getHeight(), rect.getX(),
              rect.getHeight(), rect.getWidth());

      J2DNodeInstanceFactory.J2DPortNode portNode =
          createPortNode(factory, pl, portRect, false);
      portNode.addChild(instanceNodeLabel);
      
      return portNode;
    }
    
    /**
     * The header height is raised to at least nodeWidth times scale, so nodeWidth 5 at scale 100
     * gives at least 500. Width and height then go on in their usual order.
     */
    @Override
    public void initalize(SidePortLNode node, double scale) {
      double[] d = getHeaderDimension(((NodeInstance)node.getData()).getInstance(), scale);
      d[1] = Math.max(d[1], getNodeWidth() * scale);
      initalizeGroups(node, scale, d[0], d[1]);
    }

    /**
     * Walks the labels forward, centring each one at start + h/2. With headerSize 4, nodeSize 10
     * and heights 2 and 3: corr is -5, so x is 0 and then 2.5, with widths 2 and 3. Every label's
     * port must be in portMap, or p is null.
     */
    @Override
    protected void placePorts(
        SidePortLNode node, List<PortPreLabel> pl, double nodeSize, double headerSize) {

      Map<PortInstance, SidePortLNode.SideLPort> portMap = new HashMap<>();
      node.streamLPorts().forEach(p -> portMap.put((PortInstance)p.getData(), p));

      double corr = - 0.5d * nodeSize;

      double start = 0.0d;
      for(PortPreLabel l : pl) {
        double h = l.getHeight();
        double pos = start + h * 0.5d;
        SidePortLNode.SideLPort p = portMap.get(l.getObject());
        p.setX(headerSize + corr + pos);
        p.setWidth(h);
        start += h;
      }
    }
  }

  /**
   * Keeps ports in left and right columns, with the groups stacked one under another.
   */
  public static class HorizontalNodeFactory<T extends NodeInstance>
      extends J2DNodeInstanceFactory<T> {

    public HorizontalNodeFactory(
        InstanceOptions instanceOptions,
        SvgIconHandler iconHandler,
        double portWidth,
        double nodeWidth) {

      super(instanceOptions, iconHandler, true, portWidth, nodeWidth);

    }

    @Override
    protected void addPortGroups(
        J2DPPVNode<T> j2dNode, SidePortLNode node,
        ColorSchemes.PPVColorScheme cS) {

      PortNodeLayout.VerticalBoxNode<
        PortNodeLayout.HorizontalPair<PortNodeLayout.VerticalBoxNode<PortPreLabel>>>
          groups = createGroups(node, 1);

      Rectangle2D rect = j2dNode.getBoxRectangle();
      PortNodeLayout.DefaultBoxNode boxNode =
          new PortNodeLayout.DefaultBoxNode(rect.getWidth(), rect.getHeight());
      // Equalizing the width makes the header box and the block of port groups share one width.
      PortNodeLayout.VerticalPair<PortNodeLayout.BoxNode> pair =
          new PortNodeLayout.VerticalPair<>(boxNode, groups);
      pair.equalizeWidth();

      // The header height is measured at scale 1 and rounded to the port width. It sets the
      // stripe's height, which ends at the box's max y on its left edge.
      double h = DoubleColumnLayoutPreparator.NodeFactory.unifySize(
          getHeaderDimension(((NodeInstance)node.getData()).getInstance(), 1)[1], getPortWidth());

      if(!getType(j2dNode.getInstance().getInstance()).equals(NodeInstanceType.NO_TYPE)) {
        FillShape strBox = new FillShape(cS.getLightLineColor(), 1.0f, new float[0]);
        strBox.setFill(true);
        strBox.setPaint(cS.getTypeColor(getType(j2dNode.getInstance().getInstance())));

        double w = J2DLayoutUtil.STR_WIDTH;

        Rectangle2D strRect = new Rectangle2D.Double(rect.getX(), rect.getMaxY() - h, w, h);
        j2dNode.addShape(strBox, strRect);
      }

      J2DTransformGroup transformGroup = new J2DTransformGroup();

      J2DStacking.Stacker horizontalStacker =
          new J2DStacking.Stacker(
              J2DStacking.StackDirection.HORIZONTAL,
              J2DStacking.StackOrder.FOOT,
              J2DStacking.StackOrientation.CENTER);

      J2DStacking.Stacker verticalStacker =
          new J2DStacking.Stacker(
              J2DStacking.StackDirection.VERTICAL,
              J2DStacking.StackOrder.FOOT,
              J2DStacking.StackOrientation.CENTER);

      double scale = 100.0d;

      J2DTransformGroup transitGroup = null;

      for(PortNodeLayout.HorizontalPair<PortNodeLayout.VerticalBoxNode<PortPreLabel>> group : groups.streamBoxNodes().collect(Collectors.toList())) {

        // These rectangles span the group width times 100; the right one is shifted back by the
        // left column's width. They only feed the port colour schemes.
        rect =
            new Rectangle2D.Double(0, 0, group.getWidth() * scale, 0);

        J2DPortBoxDecorator leftFactory =
            new J2DPortBoxDecorator(ColorSchemes.createPortColorScheme(cS, true, rect));
        J2DTransformGroup leftGroup = new J2DTransformGroup();

        portLayout.createStackedNodes(
            group.getLeftNode(), n -> createPortNode(n, leftFactory), J2DStacking.StackOrientation.NONE, 0).forEach(n -> leftGroup.addChild(n));

        rect =
            new Rectangle2D.Double(- group.getLeftNode().getWidth() * scale, 0, group.getWidth() * scale, 0);

        J2DPortBoxDecorator rightFactory =
            new J2DPortBoxDecorator(ColorSchemes.createPortColorScheme(cS, true, rect));
        J2DTransformGroup rightGroup = new J2DTransformGroup();

        portLayout.createStackedNodes(
                group.getRightNode(), n -> createPortNode(n, rightFactory), J2DStacking.StackOrientation.NONE, 0).forEach(n -> rightGroup.addChild(n));

        // Puts the right column beside the left one. Each new pair is then stacked vertically
        // after the previous one.
        horizontalStacker.stack(leftGroup, rightGroup);

        J2DTransformGroup newGroup = new J2DTransformGroup();
        newGroup.addChild(leftGroup);
        newGroup.addChild(rightGroup);

        if(transitGroup != null) {
          verticalStacker.stack(transitGroup, newGroup);
        }

        transitGroup = newGroup;
        transformGroup.addChild(newGroup);
      }

      // Nests the port block centred horizontally at the bottom of the box.
      J2DNesting.Nester nester =
          new J2DNesting.Nester(
              J2DNesting.HorizontalDirection.CENTER,
              J2DNesting.VerticalDirection.BOTTOM);

      nester.nest(j2dNode, transformGroup);

      j2dNode.addChild(transformGroup);
    }

    /**
     * The port rectangle keeps the label's own width and height. A right-side label gets a deltaX
     * pulled back by its width, less the icon width and 5, plus 16, all at scale 100. The label is
     * then nested 100 inside the port node's matching side.
     */
    protected J2DNodeInstanceFactory.J2DPortNode createPortNode(
        PortPreLabel pl,
        J2DPortBoxDecorator factory) {

      double width = pl.getWidth();
      double height = pl.getHeight();

      PortInstance port = pl.getObject();

      double scale = 100.0d;
      
      pl.getTextShape().setScale(scale);

      Rectangle2D rect =
          new Rectangle2D.Double(0, 0, width, height);

      double deltaX = J2DLayoutUtil.getDeltaX(scale);

      if(pl.getSide().equals(Side.RIGHT)) {
        deltaX = -((width - J2DLayoutUtil.NORMAL_ICON.getWidth() - 5.0d) * scale) + 16.0d * scale;
      }

      Image image =
          ImgUtil.getImage(iconHandler.getIfcaIcon(port, J2DLayoutUtil.NORMAL_ICON));

      J2DInstanceNodeLabel<Object> instanceNodeLabel =
          createJ2DInstanceNodeLabel(new Point2D.Double(0.0,  - width),
              pl, deltaX, image);

      J2DNodeInstanceFactory.J2DPortNode portNode =
          createPortNode(factory, pl, rect, true);

      Paint paint = factory.getAttributes().getPortLocationColor(port.getLocation());

      if(paint instanceof Color color) {
        instanceNodeLabel.setBackgroundColor(color);
      }

      J2DNesting.Nester nester =
          new J2DNesting.Nester(
              pl.getSide().equals(Side.RIGHT) ? J2DNesting.HorizontalDirection.RIGHT : J2DNesting.HorizontalDirection.LEFT,
              J2DNesting.VerticalDirection.CENTER);

      nester.setHorizontalDist(100.0d);

      nester.nest(portNode, instanceNodeLabel);

      portNode.addChild(instanceNodeLabel);

      return portNode;
    }

    /**
     * The width is raised to at least nodeWidth times scale, and then the dimensions are passed
     * swapped, height as headerW and width as headerH, because initalizeGroups measures along the
     * axis the ports run on. A 300 by 80 header with nodeWidth 5 at scale 100 passes 80 and 500.
     */
    @Override
    public void initalize(SidePortLNode node, double scale) {

      double[] d = getHeaderDimension(((NodeInstance)node.getData()).getInstance(), scale);
      d[0] = Math.max(d[0], getNodeWidth() * scale);
      initalizeGroups(node, scale, d[1], d[0]);
    }

    /**
     * Walks start downward and negates pos, so x = headerSize + corr + (sum of earlier heights) +
     * h/2. That is the same result as the vertical variant: headerSize 4, nodeSize 10 and heights
     * 2 and 3 again give 0 and 2.5.
     */
    @Override
    protected void placePorts(
        SidePortLNode node, List<PortPreLabel> pl, double nodeSize, double headerSize) {

      Map<PortInstance, SidePortLNode.SideLPort> portMap = new HashMap<>();
      node.streamLPorts().forEach(p -> portMap.put((PortInstance)p.getData(), p));

      double corr = - 0.5d * nodeSize;

      double start = 0.0d;
      for(PortPreLabel l : pl) {
        double h = l.getHeight();
        double pos = start - h * 0.5d;
        SidePortLNode.SideLPort p = portMap.get(l.getObject());
        p.setWidth(h);
        p.setX(headerSize + corr - pos);
        start -= h;
      }
    }
  }

  /**
   * Box node that keeps its tooltip text and, after the inherited painting, draws the box outline
   * again on a copy of the graphics. When attributes are in use, that outline takes the line
   * style's colour.
   */
  public static class J2DPPVHeaderNode<T> extends J2DPPVNode<T>
      implements Tooltip<J2DNode> {

    private String tooltip;

    public J2DPPVHeaderNode(T node, Rectangle2D rect, ColorSchemes.PPVColorScheme colorScheme, boolean horizontal, boolean clicked) {
      super(node, rect, colorScheme, horizontal, clicked);
    }

    @Override
    public String getTooltipText(J2DNode node) {
      return tooltip;
    }

    public void setTooltip(String tooltip) {
      this.tooltip = tooltip;
    }

    @Override
    public void paint(Graphics2D g) {
      super.paint(g);
      Graphics2D gl = (Graphics2D)g.create();

      if(J2DUtil.isUseAttributes(g)) {
        gl.setPaint(rectBox.getLineStyle() != null ? rectBox.getLineStyle().getColor() : null);
      }

      gl.draw(rectBox.getShape());
    }
  }

  /**
   * The strip flags depend on orientation. Horizontal ports mark RIGHT and LEFT, and vertical
   * ports mark TOP for the left side and BOTTOM for the right. LEFT_RIGHT counts as both, so a
   * vertical LEFT_RIGHT port gets TOP | BOTTOM.
   */
  protected J2DNodeInstanceFactory.J2DPortNode createPortNode(
      J2DPortBoxDecorator factory, PortPreLabel pl, Rectangle2D rect, 
      boolean horizontal) {
    
    J2DNodeInstanceFactory.J2DPortNode node =
        new J2DNodeInstanceFactory.J2DPortNode(pl.getObject(), rect);

    boolean right = pl.getSide().equals(Side.RIGHT) || pl.getSide().equals(Side.LEFT_RIGHT);
    boolean left = pl.getSide().equals(Side.LEFT) || pl.getSide().equals(Side.LEFT_RIGHT);

    int stripLoc = 0;

    if(horizontal && right) {
      stripLoc |= J2DPortBoxDecorator.RIGHT;
    }

    if(horizontal && left) {
      stripLoc |= J2DPortBoxDecorator.LEFT;
    }

    if(!horizontal && left) {
      stripLoc |= J2DPortBoxDecorator.TOP;
    }

    if(!horizontal && right) {
      stripLoc |= J2DPortBoxDecorator.BOTTOM;
    }

    factory.decoratePortNode(node, pl.isEven(), pl.getObject().getLocation(), stripLoc);

    return node;
  }

  /**
   * Box node at scale 100 that exposes its port. It builds the tooltip from the port on each
   * request.
   */
  public static class J2DPortNode extends J2DBoxNode
      implements Tooltip<J2DNode>, PortInstanceSupplier {

    private final PortInstance port;

    public J2DPortNode(PortInstance port, Rectangle2D rect) {
      super(rect, 100.0d);
      this.port = port;
    }

    @Override
    public PortInstance getInstance() {
      return port;
    }

    @Override
    public String getTooltipText(J2DNode node) {
      return J2DLayoutUtil.getPortInstanceToolTip(port);
    }
  }
}
