/*
 * Renders one laid-out cable edge. The LEdge constructor takes the edge's data and point chain,
 * init reduces the chain to corner points kept in layout units, and the shape getters build and
 * cache a polyline and corner circles scaled by 100. paint draws these with the edge's LineStyle,
 * and the tooltip lists the signal paths that run over the cable.
 */
package de.daldavik.infocable.modules.schema.j2d;

import de.daldavik.cafm.geom.j2d.model.LineStyleWrapper;
import de.daldavik.cafm.geom.scene.properties.LineStyle;
import de.daldavik.cafm.math.Convert2D3d;
import de.daldavik.cafm.math.Math2D;
import de.daldavik.cafm.math.graph.LGraph;
import de.daldavik.infocable.modules.signalpath.model.CableEdge;
import de.daldavik.infocable.modules.signalpath.model.NodeInstance;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.IntStream;
import java.util.stream.Stream;

// cable edge drawn as a polyline with filled circles at its corner points
public class J2DCableEdge<T extends NodeInstance, E extends CableEdge<T>> extends AbstractJ2DCableEdge<T,E> {
    /**
     * Because this constant is false, isBackwards always returns false, so edges built from an
     * LGraph are drawn solid and their chains are never reversed.
     */
    public static final boolean BACKWARD_EDGES = false;

    /**
     * Corner points in layout units, set by init; the list is empty when the LEdge has no chain.
     */
    private List<Point2D> chain;
    /**
     * Built on first use from chain and never rebuilt afterwards, so later changes to chain are
     * not reflected.
     */
    private Shape edgeShape;
    private List<Shape> cornerShapes;

    public J2DCableEdge(final E swgEdge, Color lineColor, boolean backwards){
        super(swgEdge);
        // Backward edges get a dash of 10 on and 2 off; other edges are solid. Both are 1.0 wide.
        float[] dash = backwards ? new float[] {10f, 2f} : null;
        lineStyle=new LineStyle(lineColor, 1.0f, dash);

    }

    public J2DCableEdge(final LGraph.LEdge e, Color lineColor) {
        this((E)e.getData(), lineColor, isBackwards(e));
        init(e);
    }

    private void init(LGraph.LEdge e) {
        if (e.getChain()!=null) {
            // Math2D.eleminateNonCorners thins the chain first. The second pass copies the points
            // into a new ArrayList of Point2D.Double, which the in-place reverse below needs.
            chain = Math2D.eleminateNonCorners(e.getChain().stream().
                    map(Convert2D3d::getPoint3d).collect(Collectors.toList()), 2, false).stream().
                    map(Convert2D3d::getPoint2D).collect(Collectors.toList());
            chain = streamPoints().map(p -> new Point2D.Double(p.getX(), p.getY())).
                    collect(Collectors.toCollection(() -> new ArrayList<>()));

            if (isBackwards(e))
                Collections.reverse(chain);
        } else
            chain = Collections.emptyList();

    }



    public Stream<Point2D> streamPoints(){
        return chain.stream();
    }


    private Shape getEdgeLine(){
        if (edgeShape == null) {
            GeneralPath gp = null;
            for(Point2D point : chain){
                if (gp == null) {
                    gp = new GeneralPath();
                    gp.moveTo(point.getX(), point.getY());
                }else
                    gp.lineTo(point.getX(), point.getY());
            }
            if (gp==null)
                gp =new GeneralPath();

            // The path is built in layout units and scaled by 100 into drawing units, the same
            // factor used for the corner circles and for the free-cable-end markers.
            AffineTransform at = new AffineTransform();
            at.scale(100.0, 100.0);
            edgeShape= at.createTransformedShape(gp);


        }
        return edgeShape;
    }

    private List<Shape> getCornerShapes(){
        if (cornerShapes == null) {
            double w = 600;
            double h = 600;
            // Only interior points get circles: a 4-point chain yields circles at indexes 1 and 2,
            // and a 2-point chain yields none. Each circle is 600 wide in scaled units, which is 6
            // layout units, centred on the point.
            final IntStream intStream = IntStream.range(1, chain.size() - 1);
            cornerShapes = intStream.mapToObj(i -> {
                Shape corner = new Ellipse2D.Double(chain.get(i).getX() * 100.0 - w*0.5, chain.get(i).getY() * 100.0 - h*0.5, w, h);
                return corner;
            }).collect(Collectors.toList());
        }
        return cornerShapes;

    }

    //whether the edge should be drawn dashed to indicate its orientation
    public static boolean isBackwards(final LGraph.LEdge e){
        return BACKWARD_EDGES;
    }



    @Override
    public Shape[] getShapes(){
        List<Shape> shapes = new ArrayList<Shape>(2);
        shapes.add(getEdgeLine());
        shapes.addAll(getCornerShapes());
        return shapes.toArray(new Shape[shapes.size()]);
    }

    private LineStyle lineStyle = null;

    public LineStyle getLineStyle(){
        return lineStyle;
    }

    public void setLineStyle(LineStyle lineStyle){
        this.lineStyle = lineStyle;
    }

    public void build(){}//no action by default


    @Override
    public void paint(Graphics2D graphics2D) {
        if (isVisible()) {
            // Drawing happens on a copy of the graphics context, so the stroke and colour set by
            // LineStyleWrapper do not carry over to later painting. super.paint runs even when the
            // edge is hidden.
            Graphics2D clonedGraphics2D = (Graphics2D) graphics2D.create();
            new LineStyleWrapper(lineStyle, true).assignAttributes(clonedGraphics2D);
            clonedGraphics2D.draw(getEdgeLine());
            getCornerShapes().forEach(shape -> clonedGraphics2D.fill(shape));
        }
        super.paint(graphics2D);
    }

    @Override
    protected String createToolTipContent() {
        String toolTip = super.createToolTipContent();
        // streamSignalPaths is called twice, once to count and once to list the names. A plural or
        // singular header follows the divider; with paths A and B the result is tooltip + divider
        // + header + "<b>A</b><br><b>B</b><br>".
        long spCount = getInstance().streamSignalPaths().count();
        if (spCount>0){
            toolTip = toolTip + getToolTipDivider();
            String spHeader = spCount>1 ?
            RESOURCE.getString("f383711a-8321-4b08-827b-afb483e90d38") :
            RESOURCE.getString("0cc61800-a499-4030-8147-56bccf6c4295");
            toolTip = getInstance().streamSignalPaths().map(swg -> swg.getName()).
                    reduce(toolTip + spHeader, (text1, text2) -> text1+ "<b>"+text2+"</b><br>");
        }
        return toolTip;
    }





}
