/*
 * Builds the 2D scene node for the header of one signal graph. The constructor sets up a
 * compound-node factory and an edge factory that share the same icon handler and color scheme.
 * When the head's show flag is set, it fills the box with one child per compound-node graph node,
 * a background label under each end node, and one child per graph edge. The border is drawn as an
 * unfilled outline. The header label is built later by a createLabel call, which replaces any
 * earlier label and attaches a length label when the edge factory yields one.
 */
package de.daldavik.infocable.modules.signalpath.schema.single.j2d.model;

import de.daldavik.cafm.geom.j2d.model.FillShape;
import de.daldavik.cafm.geom.j2d.model.J2DNode;
import de.daldavik.cafm.geom.j2d.model.J2DPickable;
import de.daldavik.cafm.geom.j2d.model.schema.J2DBoxNode;
import de.daldavik.cafm.math.graph.LGraph;
import de.daldavik.cafm.math.graph.LNode;
import de.daldavik.infocable.geom.j2d.model.node.schema.J2DInstanceNodeLabel;
import de.daldavik.infocable.geom.j2d.view.schema.SvgIconHandler;
import de.daldavik.infocable.model.connect.SignalPath;
import de.daldavik.infocable.modules.schema.j2d.ColorSchemes;
import de.daldavik.infocable.modules.schema.j2d.J2DLayoutUtil;
import de.daldavik.infocable.modules.signalpath.model.CompoundNode;
import de.daldavik.infocable.modules.signalpath.model.SwgEdge;
import de.daldavik.infocable.modules.signalpath.schema.single.j2d.model.factories.J2DCompoundNodeFactory;
import de.daldavik.infocable.modules.signalpath.schema.single.j2d.model.factories.J2DSwgEdgeFactory;
import de.daldavik.infocable.modules.signalpath.schema.single.j2d.model.factories.J2DVerticalCNFactory;
import de.daldavik.infocable.modules.signalpath.schema.single.j2d.view.LayoutViewOptions;
import de.daldavik.infocable.modules.signalpath.schema.single.model.SwgHead;

import java.awt.Color;
import java.awt.Font;
import java.awt.Shape;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.StreamSupport;

import javax.vecmath.Point3d;

/**
 * Box node for the header of a signal graph. It holds the {@link J2DCompoundNode}s,
 * their edges and the header label.
 */
public class SwgHeadPainter extends J2DBoxNode {

    public final static double height = 80;

    private static final Color TXT_COLOR = Color.BLUE.darker();
    private static final Color BACKGROUND_COLOR = new Color(255, 255, 204);

    /**
     * Taken from the graph's object; its show flag decides whether content is built and which
     * default label colors are used.
     */
    private final SwgHead shead;
    /**
     * Null until createLabel runs; each later call removes and replaces it.
     */
    private J2DPickable label;
    private final boolean closed;
    private final J2DCompoundNodeFactory factory;
    private final boolean horizontal;
    private final J2DSwgEdgeFactory edgeFact;
    /**
     * Kept so getSwgEdges can collect edges when the label is created, after construction.
     */
    private final LGraph graph;


    /**
     * An instance represents a signal graph
     * @param rect
     * @param closed
     * @param      graph
     * @param horizontal  {@code true} means horizontal layout
     */
    public SwgHeadPainter(final Rectangle2D rect, final boolean closed, final LGraph graph,
                          boolean horizontal, SvgIconHandler iconHandler, ColorSchemes.ColorScheme colorScheme,
                          final LayoutViewOptions options, final J2DCompoundNodeFactory.PreLabelFactory<SwgEdge>
                                  swgEdgeLabelFactory) {
        super(rect, null, 0f, 100);
        // The box's own line style is cleared; the border comes from the shape added at the end of
        // the constructor instead.
        rectBox.setLineStyle(null);

        this.horizontal = horizontal;
        // Gray for horizontal and light gray for vertical layouts; a hidden head is always forced
        // to light gray below.
        Color lineColor = horizontal ? Color.GRAY : Color.LIGHT_GRAY;
        // Both factories must be configured before create runs, since create uses them for every
        // child.
        factory = J2DCompoundNodeFactory.createFactory(options, swgEdgeLabelFactory, horizontal);
        factory.setColorScheme(colorScheme);
        factory.setIconHandler(iconHandler);
        edgeFact = new J2DSwgEdgeFactory(swgEdgeLabelFactory);
        edgeFact.setIconHandler(iconHandler);
        edgeFact.setColorScheme(colorScheme);
        this.closed = closed;
        // The graph's object must be a SwgHead, or this cast throws ClassCastException.
        shead = (SwgHead) graph.getObject();
        this.graph = graph;

        // A hidden head gets no children at all, only the empty border.
        if (shead.isShow()) {
            create(graph);
        } else {
            lineColor = Color.LIGHT_GRAY;
        }

        // now we build the header
        FillShape box = new FillShape(lineColor, 100f, new float[0]);
        // Outline only, so the box does not paint over its children.
        box.setFill(false);
        addShape(box, getBorderShape(rect));
    }


    public SwgHead getSwgHead() {
        return shead;
    }


    public J2DPickable getLabel() {
        return label;
    }


    public boolean isHorizontal() {
        return horizontal;
    }


    /**
     * Closed heads get the full rectangle, open ones only the left and bottom edge.
     */
    protected Shape getBorderShape(Rectangle2D rect) {
        if (closed) {
            return rect;
        }

        // Open path for a rect at (0,0) of size 10x4: (0,0) to (0,4) to (10,4), with no closing
        // segment.
        GeneralPath gp = new GeneralPath();
        gp.moveTo(rect.getX(), rect.getY());
        gp.lineTo(rect.getX(), rect.getY() + rect.getHeight());
        gp.lineTo(rect.getX() + rect.getWidth(), rect.getY() + rect.getHeight());

        return gp;
    }


    @Override
    public Rectangle2D getBounds2D(boolean addTextBounds) {
        // Starts from the box's own bounds and unions each child's bounds into it in place,
        // skipping children with null bounds; the flag is not passed on, so everything is measured
        // without text bounds.
        Rectangle2D bounds = super.getBounds2D(false);

        for (int i = 0; i < countChildren(); i++) {
            Rectangle2D childBound = getChild(i).getBounds2D(false);

            if (childBound != null) {
                Rectangle2D.union(bounds, childBound, bounds);
            }
        }

        return bounds;
    }



    @Override
    public Shape[] getShapes() {
        Shape[] s = super.getShapes();

        // The label is a child node, but its shapes are also appended here after the box shapes so
        // callers of getShapes see them together.
        if (label != null) {
            List<Shape> headerShapes = new LinkedList<>();
            headerShapes.addAll(Arrays.asList(s));
            headerShapes.addAll(Arrays.asList(label.getShapes()));
            s = headerShapes.toArray(new Shape[headerShapes.size()]);
        }

        return s;
    }

    /**
     * Build the Scenegraph
     * @param graph
     */
    private void create(LGraph graph) {
        // The vertical factory must be initialized with the graph before any compound node is
        // created.
        if (factory instanceof J2DVerticalCNFactory) {
            ((J2DVerticalCNFactory) factory).initalize(graph);
        }

        // Only nodes carrying a CompoundNode become children; the factory must also be a
        // CompoundLNodeFactory, or the cast throws ClassCastException.
        graph.getNodes().stream()
                .filter(n -> n.getData() instanceof CompoundNode)
                .forEach(n -> addChild(((J2DCompoundNodeFactory.CompoundLNodeFactory)
                        factory).createJ2DCompoundNode(n)));

        // region >> create boxLabel
        List<J2DNode> children = new ArrayList<>(2);
        // Converts box coordinates to scene translation units, the same factor of 100 used in
        // createLabel.
        double scale = 100.0;
        // Labels are gathered in a list and added only after the stream ends, so the children
        // being streamed are not changed during the stream.
        StreamSupport.stream(spliterator(), false)
                .filter(child -> child instanceof J2DCompoundNode && ((J2DCompoundNode) child)
                        .getCompoundNode().isEnd())
                .map(child -> (J2DCompoundNode) child)
                .forEach(child -> {
                    Rectangle2D boxRect = child.getBoxRectangle();
                    // Throws NoSuchElementException if an end node carries no signal path.
                    SignalPath swg = child.getCompoundNode().streamSignalpaths().findFirst().get();

                    boolean addPhoneLabel = isAddPhoneLabel(swg);

                    Font font = new Font("Dialog", Font.BOLD, J2DLayoutUtil.FONTSIZE_MEDIUM);
                    J2DPickable swgLabel = BackgroundLabel.createBackgroundNodeLabel(
                            swg, boxRect.getWidth(), factory.getIconHandler(), TXT_COLOR,
                            BACKGROUND_COLOR, font, addPhoneLabel);
                    // Places the label one unit below the box: for a box with minX 2 and maxY 5
                    // the translation is (200, 600).
                    swgLabel.setTranslation(new Point3d(boxRect.getMinX() * scale,
                            boxRect.getMaxY() * scale + scale, 0f));
                    children.add(swgLabel);

                });
        children.forEach(c -> addChild(c));
        // Edges are added last, after the nodes and the end-node labels.
        graph.getEdges().forEach(edge -> addChild(edgeFact.createJ2DSwgEdge(edge, horizontal)));
    }


    /**
     *
     * @param labelShiftX
     * @param labelShiftY
     * @param horizontal
     * @param alignment     0 (left), 1 (right), anything else centers
     * @param top
     * @param fillColor
     */
    public void createLabel(double labelShiftX, double labelShiftY, boolean horizontal,
                             float alignment, boolean top, Color fillColor) {
        // Only the line color is derived from the show flag here; the caller's fill color is kept.
        Color lineColor = shead.isShow() ? Color.black : Color.DARK_GRAY;
        createLabel(labelShiftX, labelShiftY, horizontal, alignment, top, lineColor, fillColor);
    }


    /**
     *
     * @param labelShiftX
     * @param labelShiftY
     * @param horizontal
     * @param alignment     0 (left), 1 (right), anything else centers
     * @param top
     */
    public void createLabel(double labelShiftX, double labelShiftY, boolean horizontal,
                             float alignment, boolean top) {
        Color lineColor = shead.isShow() ? Color.black : Color.DARK_GRAY;
        // Default fill colors when the caller gives none, chosen by the same show flag.
        Color fillColor = shead.isShow() ? new Color(238, 255, 170) : new Color(240, 240, 240);
        createLabel(labelShiftX, labelShiftY, horizontal, alignment, top, lineColor, fillColor);
    }


    public void createLabel(double labelShiftX, double labelShiftY, boolean horizontal,
                             float alignment, boolean top, Color lineColor, Color fillColor) {
        // Removing the old label first keeps repeated calls from stacking several labels.
        if (label != null) {
            label.removeFromSceneGraphParent();
            label = null;
        }

        // Label width is the rect's extent along the layout direction, capped at 1200: a
        // horizontal rect 1500 wide yields 1200.
        double w = Math.min(horizontal ? rect.getWidth() : rect.getHeight(), 3000 / 2.5);
        boolean addPhoneLabel = isAddPhoneLabel(shead.getSwg());
        label = BackgroundLabel.createBackgroundNodeLabel(
                shead.getSwg(), w, factory.getIconHandler(),
                lineColor, fillColor, new Font("Dialog", Font.BOLD, J2DLayoutUtil.FONTSIZE_BIG),
                addPhoneLabel);

        if (!horizontal) {
            // A vertical label is turned a quarter turn.
            label.setAngle(Math.PI / 2d);
        }

        // Label bounds are in scene units, 100 times rect units, so width/100 is the full width
        // and width/200 half of it: with centerX 50 and label width 2000, a centered label gets x
        // = 50 - 10 = 40.
        Rectangle2D b = label.getBounds2D(false);
        double x, y;

        // Alignment is compared by exact float equality, so only exactly 0 or 1 avoid centering.
        if (horizontal) {
            // horizontal
            if (alignment == 1f) {
                // labels on right edge
                x = rect.getMaxX() - b.getWidth() / 100 - labelShiftX;
            } else if (alignment == 0f) {
                // labels on left edge
                x = rect.getMinX() + labelShiftX;
            } else {
                x = rect.getCenterX() - b.getWidth() / 200;
            }

            if (top) {
                y = rect.getMaxY() + labelShiftY;
            } else {
                y = rect.getMinY() + labelShiftY;
            }
        } else {
            // vertical
            if (alignment == 1f) {
                // In vertical layout the shift is added for right alignment and subtracted for
                // left, the reverse of the horizontal case.
                y = rect.getMaxY() - b.getHeight() / 100 + labelShiftY;
            } else if (alignment == 0f) {
                y = rect.getMinY() - labelShiftY;
            } else {
                y = rect.getCenterY() - b.getHeight() / 200;
            }

            if (top) {
                x = rect.getMinX() + labelShiftX;
            } else {
                x = rect.getMaxX() + labelShiftX;
            }
        }

        // Rect coordinates are scaled by 100 into scene translation units.
        label.setTranslation(new Point3d(x * 100, y * 100, 0));
        addChild(label);

        // The length label is attached to the header label as a child, placed at its right end and
        // half its height, so it moves with it.
        Optional<J2DInstanceNodeLabel<?>> lengthLabelOptional = edgeFact.getSwgLengthNodeLabel(getSwgEdges(),
                addPhoneLabel);
        if(lengthLabelOptional.isPresent()){
            J2DInstanceNodeLabel<?> lengthLabel = lengthLabelOptional.get();
            Rectangle2D bounds = label.getBounds2D(false);
            lengthLabel.setTranslation(new Point3d(bounds.getWidth(), bounds.getHeight() / 2d, 0f));
            label.addChild(lengthLabel);
        }
    }

    /**
     * True only when the global header option shows phones and the path has at least one phone
     * instance.
     */
    private boolean isAddPhoneLabel(SignalPath signalPath){
        boolean isShowPhones = LayoutViewOptions.getInstance().getSwgHeaderOptions().isShowPhones();
        if(isShowPhones) {
            return signalPath.getPhoneInstances().stream().findAny().isPresent();
        }
        return false;
    }

    private Collection<SwgEdge> getSwgEdges(){
        // Collects top-level edges whose data is a SwgEdge.
        Collection<SwgEdge> edges = (Collection) graph.getEdges().stream()
                .map(edge -> edge.getData())
                .filter(SwgEdge.class::isInstance)
                .map(SwgEdge.class::cast)
                .collect(Collectors.toList());
        // Then adds SwgEdges from each node's inner graph; the contains check drops edges already
        // collected, so each edge appears once.
        graph.getNodes().stream().filter(LNode.class::isInstance)
                .map(LNode.class::cast)
                .map(node -> node.getInnerGraph())
                .filter(LNode.InnerLGraph.class::isInstance)
                .map(LNode.InnerLGraph.class::cast)
                .flatMap(innerGraph -> innerGraph.getEdges().stream())
                .map(edge -> edge.getData())
                .filter(SwgEdge.class::isInstance)
                .map(SwgEdge.class::cast)
                .filter(swgEdge -> !edges.contains(swgEdge))
                .forEach(edge -> edges.add(edge));
        return edges;
    }
}
