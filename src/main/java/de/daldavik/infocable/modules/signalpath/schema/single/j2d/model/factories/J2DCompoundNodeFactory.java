/*
 * Builds the Java2D drawing of one compound signal-path node: a header box with a marker strip,
 * stacked label lines and a tooltip, and then its children. With no laid-out graph, the children
 * are one or two representative nodes chosen by weighting the compound's start and end nodes. With
 * a graph, every SwgNode becomes a drawn node and every edge that has a chain becomes a drawn
 * edge. The icon handler and color scheme must be set before createJ2DCompoundNode or
 * initChildren, because shapes, labels and child factories read them. Header sizes come from the
 * same label factory that draws the labels, so layout and drawing agree.
 */
package de.daldavik.infocable.modules.signalpath.schema.single.j2d.model.factories;

import de.daldavik.cafm.geom.j2d.model.J2DNode;
import de.daldavik.cafm.geom.j2d.model.schema.PreLabel;
import de.daldavik.cafm.math.graph.LGraph;
import de.daldavik.cafm.math.graph.LNode;
import de.daldavik.core.tooltip.Tooltip;
import de.daldavik.core.util.FileUtil;
import de.daldavik.core.util.ImgUtil;
import de.daldavik.infocable.geom.j2d.model.node.schema.J2DInstanceNodeLabel;
import de.daldavik.infocable.geom.j2d.view.schema.SvgIconHandler;
import de.daldavik.infocable.modules.schema.j2d.ColorSchemes;
import de.daldavik.infocable.modules.schema.j2d.J2DLayoutUtil;
import de.daldavik.infocable.modules.signalpath.model.CompoundNode;
import de.daldavik.infocable.modules.signalpath.model.SwgEdge;
import de.daldavik.infocable.modules.signalpath.model.SwgNode;
import de.daldavik.infocable.modules.signalpath.schema.single.SignalPathModule;
import de.daldavik.infocable.modules.signalpath.schema.single.j2d.model.BackgroundLabel;
import de.daldavik.infocable.modules.signalpath.schema.single.j2d.model.J2DCompoundNode;
import de.daldavik.infocable.modules.signalpath.schema.single.j2d.view.LayoutViewOptions;
import de.daldavik.infocable.modules.signalpath.schema.single.j2d.view.LayoutViewPortsOption;

import java.awt.Color;
import java.awt.Image;
import java.awt.Paint;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.ResourceBundle;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.swing.Icon;

public class J2DCompoundNodeFactory {

    /**
     * Loaded once per class from the signalpath bundle in SignalPathModule's package; only the
     * tooltip title is read from it.
     */
    protected static final ResourceBundle RESOURCE = ResourceBundle.getBundle(FileUtil.getPackagePath(SignalPathModule.class.getName()) + "/signalpath");

    protected SvgIconHandler iconHandler;

    protected ColorSchemes.ColorScheme colorScheme;

    /**
     * Produces the header's text lines, both for drawing in buildLabel and for sizing in
     * getHeaderDimension.
     */
    protected PreLabelFactory<CompoundNode> labelFactory;

    /**
     * Draws the representative nodes when initChildren gets no graph; nodeFactoryExpanded draws
     * every graph node otherwise, and both share the same node and port-number label factories.
     */
    protected J2DCompoundSwgNodeFactory nodeFactoryCollapsed;

    protected J2DSingleSwgNodeFactory nodeFactoryExpanded;

    protected J2DSwgEdgeFactory edgeFact;

    public static final Color TXT_COLOR = Color.BLUE.darker();

    public static final Color BGCOLOR = new Color(255, 255, 204);

    /**
     * Compound headers use the root instance and location options, inner nodes use the instance
     * options, and the flag picks the horizontal or vertical subclass.
     */
    public static J2DCompoundNodeFactory createFactory(LayoutViewOptions options, PreLabelFactory<SwgEdge> edgeFactory, boolean horizontal) {
        PreLabelFactory<CompoundNode> compoundNodeFact = new CompoundPrelabelFactory(options.getRootInstanceOptions(), options.getRootLocationOptions());
        PreLabelFactory<RepSwgNode> swgNodeFact = new SwgNodePrelabelFactory(options.getInstanceOptions());
        return horizontal ? new J2DHorizontalCNFactory(compoundNodeFact, swgNodeFact, edgeFactory, options.getLayoutViewPortsOption()):
                new J2DVerticalCNFactory(compoundNodeFact, swgNodeFact, edgeFactory, options.getLayoutViewPortsOption());
    }

    /**
     * Three or more inner nodes always count as hiding; one or none never do. With exactly two, it
     * counts only if some inner node has more than one edge on a side where the compound has
     * edges, and not all of them are compound edges. Example: the compound's out edges are {e1}
     * and node A has out edges {e1, e2}, so size 2 > 1 and e2 is not a compound edge, giving true.
     */
    public static boolean isHidingNodes(CompoundNode comp) {
        boolean interesting = comp.getNodes().size() > 2;
        if (!interesting && comp.getNodes().size() == 2) {
            if (comp.streamEdgesOut().count() > 0) {
                interesting = comp.getNodes().stream()
                        .map(n -> n.streamEdgesOut().collect(Collectors.toSet()))
                        .anyMatch(outEdges -> {
                            // The compound's out edges are collected again for each inner node;
                            // the incoming check below mirrors this and runs only if the outgoing
                            // one found nothing.
                            return outEdges.size() > 1 && !comp.streamEdgesOut().collect(Collectors.toSet()).containsAll(outEdges);
                        });
            }
            if (!interesting && comp.streamEdgesIn().count() > 0) {
                interesting = comp.getNodes().stream()
                        .map(n -> n.streamEdgesIn().collect(Collectors.toSet()))
                        .anyMatch(inEdges -> {
                            return inEdges.size() > 1 && !comp.streamEdgesIn().collect(Collectors.toSet()).containsAll(inEdges);
                        });

            }

        }
        return interesting;
    }

    /**
     * The icon handler and color scheme stay null here and must be set through the setters before
     * any drawing call.
     */
    public J2DCompoundNodeFactory(PreLabelFactory<CompoundNode> labelFactory, PreLabelFactory<RepSwgNode> swgNodeLabelFact, PreLabelFactory<SwgEdge> swgEdgeLabelFact, LayoutViewPortsOption portsOpt) {
        this.labelFactory = labelFactory;
        edgeFact = new J2DSwgEdgeFactory(swgEdgeLabelFact);
        nodeFactoryCollapsed = new J2DCompoundSwgNodeFactory(new SwgNodePrelabelFactory.PortLineNumbersPrelabelFactory(),swgNodeLabelFact, portsOpt);
        nodeFactoryExpanded = new J2DSingleSwgNodeFactory(new SwgNodePrelabelFactory.PortLineNumbersPrelabelFactory(), swgNodeLabelFact, portsOpt);
    }

    public SvgIconHandler getIconHandler() {
        return iconHandler;
    }

    public void setIconHandler(SvgIconHandler iconHandler) {
        this.iconHandler = iconHandler;
    }

    public ColorSchemes.ColorScheme getColorScheme() {
        return colorScheme;
    }

    public void setColorScheme(ColorSchemes.ColorScheme colorScheme) {
        this.colorScheme = colorScheme;
    }

    /**
     * The label is shifted when the marker strip sits on the left (strRight false), so text starts
     * past the strip; the shift happens whether or not the strip is drawn.
     */
    public J2DCompoundNode createJ2DCompoundNode(CompoundNode compoundNode,Rectangle2D rect,Rectangle2D headerRect,boolean strRight) {
        J2DCompoundHeaderNode node = new J2DCompoundHeaderNode(compoundNode,rect);
        node.setToolTip(getNodeToolTip(compoundNode));
        node.buildShapes(colorScheme, headerRect, strRight);
        buildLabel(node, !strRight);
        return node;
    }

    /**
     * A null graph means collapsed mode, which draws representatives in the right half of the box.
     * Otherwise each graph node is drawn at its laid-out bounds.
     */
    public void initChildren(J2DCompoundHeaderNode node, LGraph graph, boolean isLeftRight) {
        if (graph == null) {
            nodeFactoryCollapsed.setColorScheme(colorScheme);
            nodeFactoryCollapsed.setIconHandler(iconHandler);
            // Representatives and rectangles are paired by index, so createRectangles must return
            // one rectangle per representative in the same order.
            List<RepSwgNode> rep = getRepresenatives(node.getCompoundNode());
            List<Rectangle2D> rect = createRectangles(node, rep);
            for (int i=0; i< rep.size(); i++) {
                addRepresentativeNode(node, rep.get(i), rect.get(i));
            }
        } else {
            boolean paintClicked = true;
            nodeFactoryExpanded.setColorScheme(colorScheme);
            nodeFactoryExpanded.setIconHandler(iconHandler);
            // Graph nodes whose data is not a SwgNode are skipped, and the child factory is
            // configured first so it sees the current scheme.
            graph.getNodes().stream()
                    .filter(in -> in.getData() instanceof SwgNode)
                    .forEach(in -> {
                        SwgNode swgNode = (SwgNode) in.getData();
                        Color color = (colorScheme.getBoxColor(paintClicked && swgNode.isClicked()));
                        Paint bg = color;
                        Rectangle2D bounds = in.getBounds(false);
                        if (!colorScheme.isFlat()) {
                            Color bg1 = colorScheme.getMixColor();
                            // A clicked node's gradient spans only its own bounds, while other
                            // nodes span the whole compound box so their shading lines up across
                            // the box.
                            double x0 = (paintClicked && swgNode.isClicked()) ? bounds.getMinX() : node.getBoxRectangle().getMinX();
                            double x1 = (paintClicked && swgNode.isClicked()) ? bounds.getMaxX() : node.getBoxRectangle().getMaxX();
                            Paint paint = ColorSchemes.getLinearGradient((Color) bg, bg1, x0, x1, 100);
                            bg = paint;
                        }
                        node.addChild(nodeFactoryExpanded.createJ2DSwgNode(new RepSwgNode(swgNode), bounds, bg));
                    });

            edgeFact.setIconHandler(iconHandler);
            edgeFact.setColorScheme(colorScheme);
            // Edges without a chain are not drawn.
            graph.getEdges().stream()
                    .filter(e->e.getChain()!=null )
                    .forEach(edge -> node.addChild(edgeFact.createJ2DSwgEdge(edge, isLeftRight)));
        }
    }

    /**
     * The color follows the clicked state of the first node in the representative's list; in a
     * non-flat scheme the gradient spans the full compound box width.
     */
    protected void addRepresentativeNode(J2DCompoundHeaderNode node,RepSwgNode rep,Rectangle2D rect) {
        Color color = (colorScheme.getBoxColor(rep.getRepresentative().isClicked()));
        Paint bg = color;
        if (!colorScheme.isFlat()) {
            Color bg1 = colorScheme.getMixColor();
            Paint paint = ColorSchemes.getLinearGradient((Color) bg, bg1, node.getBoxRectangle().getMinX(), node.getBoxRectangle().getMaxX(), 100);
            bg = paint;
        }
        node.addChild(nodeFactoryCollapsed.createJ2DSwgNode(rep, rect, bg));
    }

    /**
     * Every rectangle lies in the right half of the box. One representative takes that half at
     * full height. With two, the first (start) takes the quarter starting at the vertical centre
     * and the second (end) takes the quarter starting at the box's y. Example: box (0,0,100,40)
     * gives (50,0,50,40) for one, or (50,20,50,20) and (50,0,50,20) for two.
     */
    protected List<Rectangle2D> createRectangles(J2DCompoundHeaderNode node, List<RepSwgNode> reps) {
        List<Rectangle2D> rects = new ArrayList<Rectangle2D>(2);
        Rectangle2D rect = node.getBoxRectangle();
        if (reps.size() == 1) {
            rects.add(new Rectangle2D.Double(rect.getCenterX(), rect.getY(), rect.getWidth() * .5d, rect.getHeight()));
        } else {
            rects.add(new Rectangle2D.Double(rect.getCenterX(), rect.getCenterY(), rect.getWidth() * .5d, rect.getHeight() * .5d));
            rects.add(new Rectangle2D.Double(rect.getCenterX(), rect.getY(), rect.getWidth() * .5d, rect.getHeight() * .5d));
        }
        return rects;
    }

    /**
     * Labels are laid out at a fixed scale of 100 and stacked by line index from one base point.
     * Each line gets the icon for its label object. The background color is copied only when the
     * header paint is a plain Color, which holds for flat schemes; gradients are not passed on.
     */
    protected void buildLabel(J2DCompoundHeaderNode node, boolean shiftStr) {
        double scale = 100;
        Rectangle2D rect = node.getBoxRectangle();
        // The header height is taken at scale 1; scale 100 is passed separately to the layout
        // helpers.
        double headerHeight = getHeaderHeight(node.getCompoundNode(),1);
        double deltaX = J2DLayoutUtil.getDeltaX(scale);
        Point2D basePoint = J2DLayoutUtil.getBasePoint(rect, headerHeight, scale);
        if (shiftStr) {
            basePoint.setLocation(basePoint.getX() + J2DLayoutUtil.STR_WIDTH * scale, basePoint.getY());
        }
        List<PreLabel<?>> preLabels = labelFactory.createPreLabels(node.getCompoundNode(), scale);
        int line = 0;
        Paint headPaint = node.getPaint(colorScheme,colorScheme.getDefaultColor());
        for (PreLabel<?> l : preLabels) {
            Point2D origin = J2DLayoutUtil.getTextLocation(l.getTextShape(), basePoint, line++);
            Icon icon = iconHandler.getIfcaIcon(l.getObject(), J2DLayoutUtil.NORMAL_ICON);
            Image image = ImgUtil.getImage(icon);
            J2DInstanceNodeLabel<Object> nb = new J2DInstanceNodeLabel<Object>(de.daldavik.cafm.math.Convert2D3d.getPoint3d(origin), l, deltaX, image, scale);
            if (headPaint instanceof Color) {
                nb.setBackgroundColor((Color)headPaint);
            }
            node.addChild(nb);
       }
    }

    /**
     * Combines the localized title with the instance tooltip built by J2DLayoutUtil.
     */
    protected String getNodeToolTip(CompoundNode compoundNode) {
        String label = RESOURCE.getString("50ee919f-8929-44c0-9b0c-01a2d08bc6ac");
        return J2DLayoutUtil.getInstanceToolTip(label, compoundNode.getInstance());
    }

    /**
     * Only end compounds get a nonzero minimum width, taken from their first signal path; an end
     * compound with no signal path makes get() throw NoSuchElementException.
     */
    public double getMinWidth(CompoundNode compNode,double scale) {
        double width=0;
        if (compNode.isEnd()) {
            width = BackgroundLabel.getMinWidth(compNode.streamSignalpaths().findFirst().get(), scale);
        }
        return width;
    }

    /**
     * Labels are measured at scale 1 and the returned array is scaled in place. Example: {3, 1.2}
     * at scale 100 becomes {300, 120}. The hiding flag is passed so the size can allow for the
     * marker strip.
     */
    public double[] getHeaderDimension(CompoundNode compNode,double scale) {
        double[] dim = J2DLayoutUtil.getDimension(labelFactory.createPreLabels(compNode,1), isHidingNodes(compNode));
        dim[0]*=scale;
        dim[1]*=scale;
        return dim;
    }

    public double getHeaderHeight(CompoundNode compNode, double scale) {
        return getHeaderDimension(compNode,scale)[1];
    }

    /**
     * Returns one width/height pair per representative, in the same order createRectangles places
     * them.
     */
    protected List<double[]> getChildDimensions(CompoundNode compNode,double scale) {
        return getRepDimensions(getRepresenatives(compNode),scale);
    }

    protected List<double[]> getRepDimensions(List<RepSwgNode> rep, double scale) {
        List<double[]> dimensions = new ArrayList<double[]>(2);
        rep.forEach(r -> {
            dimensions.add(nodeFactoryCollapsed.getNodeDimension(r, scale));
        });
        return dimensions;
    }

    /**
     * The tooltip text is set by the factory after construction and returned as-is for any hovered
     * node.
     */
    public static class J2DCompoundHeaderNode extends J2DCompoundNode implements Tooltip<J2DNode> {

        private String toolTip;

        public J2DCompoundHeaderNode(CompoundNode compoundNode,Rectangle2D rect) {
            super(compoundNode,rect);
        }

        public void setToolTip(String toolTip) {
            this.toolTip = toolTip;
        }

        @Override
        public String getTooltipText(J2DNode _this) {
            return toolTip;
        }

        /**
         * build() runs first; then the whole box is filled with the inside paint, and the header
         * is drawn over it. Last comes a black strip of STR_WIDTH at the header's right or left
         * end, only for a collapsed compound that hides nodes. Example: header minX 10, maxX 90
         * with right true puts the strip at 90 minus STR_WIDTH.
         */
        protected void buildShapes(ColorSchemes.ColorScheme colorScheme, Rectangle2D headerRect, boolean right) {
            build();
            Paint insidePaint = getPaint(colorScheme, colorScheme.getInsideColor());
            addShape(rect, insidePaint, colorScheme.getLineColor(), 100);
            Paint headPaint = getPaint(colorScheme, colorScheme.getDefaultColor());
            addShape(headerRect, headPaint, colorScheme.getLineColor(), 100);
            if (!getCompoundNode().isExpand() && J2DCompoundNodeFactory.isHidingNodes(getCompoundNode())) {
                double start = right ? headerRect.getMaxX() - J2DLayoutUtil.STR_WIDTH : headerRect.getMinX();
                Rectangle2D markRect = new Rectangle2D.Double(start, headerRect.getMinY(), J2DLayoutUtil.STR_WIDTH, headerRect.getHeight());
                addShape(markRect, Color.black, colorScheme.getLineColor(), 100);
            }
        }

        /**
         * An expanded compound uses the given default color, and a collapsed one uses the box
         * color for its clicked state. The cast is sound because bg is always a Color before the
         * gradient is applied, and the gradient runs across the node rectangle's x span.
         */
        protected Paint getPaint(ColorSchemes.ColorScheme colorScheme,Color defColor) {
            Paint bg = getCompoundNode().isExpand() ? defColor : colorScheme.getBoxColor(getCompoundNode().isClicked());
            if (!colorScheme.isFlat()) {
                bg = ColorSchemes.getLinearGradient((Color) bg, colorScheme.getMixColor(), rect.getMinX(),rect.getMaxX(), 100);
            }
            return bg;
        }
    }

    /**
     * Start candidates are sorted by ascending weight and the first one becomes the chosen start.
     * End candidates are then weighted with that start, which adds 10 to the same node so another
     * end is preferred. A single candidate on each side that is the same node gives one IN_OUT
     * representative. Otherwise there are two, IN then OUT, each holding its full sorted list with
     * the lightest node first. This needs at least one start candidate.
     */
    private List<RepSwgNode> getRepresenatives(CompoundNode compNode) {
        List<SwgNode> startNodes = getRepresentatives(compNode,true);
        List<SwgNode> endNodes = getRepresentatives(compNode,false);
        startNodes.sort((n1,n2)-> Double.compare(getWeight(n1,true,endNodes,null),getWeight(n2,true,endNodes,null)));
        SwgNode start = startNodes.get(0);
        endNodes.sort((n1,n2)-> Double.compare(getWeight(n1,false,startNodes,start),getWeight(n2,false,startNodes, start)));
        RepSwgNode endNode=null;
        RepSwgNode startNode;
        if (startNodes.size()==1 && endNodes.size()==1 && startNodes.get(0).equals(endNodes.get(0))) {
            startNode= new RepSwgNode(startNodes, PortLineNumbers.PortType.IN_OUT);
        } else {
            startNode= new RepSwgNode(startNodes, PortLineNumbers.PortType.IN);
            endNode= new RepSwgNode(endNodes, PortLineNumbers.PortType.OUT);
        }
        List<RepSwgNode> reps = new ArrayList<>(2);
        reps.add(startNode);
        if (endNode!=null) {
            reps.add(endNode);
        }
        return reps;
    }

    /**
     * For the start side, it takes the getNodeOut of each of the compound's incoming edges; for
     * the end side, the getNodeIn of each outgoing edge. Duplicates are dropped in first-seen
     * order. With no edges on that side, it falls back to inner nodes that have no ports on that
     * side. The list is a mutable ArrayList because callers sort it.
     */
    private List<SwgNode> getRepresentatives(CompoundNode compNode,boolean start) {
        List<SwgEdge> edgeList = start ? compNode.streamEdgesIn().collect(Collectors.toList()) :
                compNode.streamEdgesOut().collect(Collectors.toList());
        List<SwgNode> representatives;
        if (edgeList.isEmpty()) {
            representatives = compNode.getNodes().stream().filter(n-> start ? n.streamInPorts().count()==0 : n.streamOutPorts().count()==0).collect(Collectors.toCollection(ArrayList::new));
        } else {
            representatives = edgeList.stream()
                    .map(e -> start ? e.getNodeOut():e.getNodeIn())
                    .distinct().collect(Collectors.toCollection(ArrayList::new));
        }
        return representatives;
    }

    /**
     * A node gets infinite weight, so it sorts last, if it has an edge on that side that is not
     * one of its parent's edges on that side. Otherwise a clicked node starts at -5 instead of 0.
     * An ACTIVE start subtracts 2; on the end side, PASSIVE subtracts 2 and END subtracts 1, and
     * matching the chosen start adds 10. Example: a clicked PASSIVE end gives -7; an unclicked END
     * end that equals the start gives 9.
     */
    private double getWeight(SwgNode swgNode, boolean start,List<SwgNode> otherSide, SwgNode other) {
        double weight=0;
        if (start) {
            weight = swgNode.streamEdgesIn().anyMatch(e->!swgNode.getParent().streamEdgesIn().anyMatch(eo->eo.equals(e))) ? Double.POSITIVE_INFINITY:weight;
        } else {
            weight = swgNode.streamEdgesOut().anyMatch(e->!swgNode.getParent().streamEdgesOut().anyMatch(eo->eo.equals(e))) ? Double.POSITIVE_INFINITY:weight;
        }
        if (Double.isFinite(weight)) {
            if (swgNode.isClicked()) {
                weight = -5;
            }
            SwgNode.SwgNodeType typ =  swgNode.getType();
            if (start && typ.equals(SwgNode.SwgNodeType.ACTIVE) ) {
                weight-=2;
            }
            if (!start && typ.equals(SwgNode.SwgNodeType.PASSIVE) ) {
                weight-=2;
            } else if (!start && typ.equals(SwgNode.SwgNodeType.END)) {
                weight-=1;
            }
            if (!start && other!=null && other.equals(swgNode)) {
                weight+=10;
            }
        }
        return weight;
    }

    /**
     * Holds candidate nodes with the first one as the representative. The single-node constructor,
     * used for expanded graph nodes, leaves the port type null and makes a fixed-size list.
     */
    public static class RepSwgNode {

        private final List<SwgNode> swgNodes;
        private final PortLineNumbers.PortType swgNodeType;

        public RepSwgNode(List<SwgNode> swgNodes,PortLineNumbers.PortType swgNodeType) {
            this.swgNodes=swgNodes;
            this.swgNodeType=swgNodeType;
        }

        public RepSwgNode(SwgNode node) {
            swgNodes = Arrays.asList(node);
            swgNodeType = null;
        }

        public SwgNode getRepresentative() {
            return swgNodes.get(0);
        }

        public PortLineNumbers.PortType getSwgNodeType() {
            return swgNodeType;
        }

        public Stream<SwgNode> streamSwgNodes() {
            return swgNodes.stream();
        }

        public int getNumberOfNodes() {
            return swgNodes.size();
        }


    }

    public interface NodeFactory<T> {

        double[] getNodeDimension(T node, double scale);

    }

    public interface CompoundLNodeFactory extends NodeFactory<CompoundNode> {

        J2DCompoundNode createJ2DCompoundNode(LNode node);

    }

    public interface PreLabelFactory<T> {

        List<PreLabel<?>> createPreLabels(T t, double cm);

        /**
         * By default no length label is produced; implementations may override this.
         */
        default Optional<PreLabel<?>> createLengthPreLabel(double length, double cm) {
            return Optional.empty();
        }
    }
}
