/*
 * Converts a tree of J2D scene nodes into SVG elements inside the document held by the Svg base
 * class. addElements derives a padded frame from the root's bounds, creates a scaled viewport
 * group, then walks the tree depth-first and appends every node the filter accepts directly to
 * that viewport. Each node gets a transform that shifts it into the frame and flips the y axis.
 * Nodes are painted through Batik's SVGGraphics2D, either inline or once into the defs section and
 * referenced by a use element. Markers use a frame set by prepareForAddingMarkers, then addMarker,
 * addTransparency and removeMarker.
 */
package de.daldavik.infocable.modules.patchassitent.toSVG;

import de.daldavik.cafm.geom.j2d.model.J2DGroup;
import de.daldavik.cafm.geom.j2d.model.J2DNode;
import de.daldavik.cafm.geom.j2d.model.J2DTransformGroup;
import de.daldavik.cafm.geom.j2d.util.J2DUtil;
import de.daldavik.infocable.geom.j2d.model.core.J2DIfca;
import de.daldavik.infocable.geom.j2d.model.node.J2DPortInstance;
import de.daldavik.infocable.geom.j2d.model.node.J2DSlotInstance;
import de.daldavik.infocable.geom.j2d.model.node.instance.J2DInstance;
import de.daldavik.infocable.geom.j2d.view.symbol.j2d.model.J2DLineSymbol;
import de.daldavik.infocable.model.core.NetObject;
import de.daldavik.infocable.modules.patchassitent.GraphicsUtil;
import de.daldavik.infocable.modules.patchassitent.unsystematicscheme.labelgroupsboundscalculator.J2DLabelGroup;
import de.daldavik.infocable.modules.schema.nodes.J2DRectangle;
import de.daldavik.infocable.modules.schema.serverschema.linecalculator.J2DPath;
import de.daldavik.infocable.modules.schema.serverschema.nodes.J2DTextAreaNode;

import java.awt.Color;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;
import java.util.function.Predicate;

import org.apache.batik.svggen.SVGGraphics2D;
import org.w3c.dom.CDATASection;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class SvgConverter extends Svg {
    /**
     * Stroke width forced onto whole marker subtrees and onto path definitions; 120 unless a
     * constructor passes another value.
     */
    private int markerWidth = 120;
    /**
     * Upper bound of the viewport scale, so even a drawing much smaller than the output is shown
     * at no more than 0.05 per model unit.
     */
    private final static double MAXIMAL_SCALING = 0.05d;
    /**
     * Padding added to both frame dimensions; half of it ends up on each side because transX and
     * transY are shifted back by half.
     */
    private final static double PRETEND_BIGGER = 1000d;
    private boolean allBlack = false;
    /**
     * Names of definitions already written to defs, so a shared symbol is painted there only once
     * and removeMarker can tell whether a definition exists.
     */
    private final Set<String> defsSymbolnames = new HashSet<>();
    /**
     * Counter for ids of non-Ifca elements and for unshared definition names; incremented on every
     * createElement call.
     */
    private int runningNumber = 0;
    /**
     * Frame of the current drawing, set by addElements or prepareForAddingMarkers; every element
     * transform reads transX, transY and rootHeight, so the frame must be set before elements are
     * created.
     */
    private double rootHeight, rootWidth, scaling, transX, transY;
    /**
     * Group that receives all converted elements; null until createViewport has run.
     */
    private Element viewport;

    public SvgConverter() {
        super();
        // createStyle runs after super because it writes into the document and defs that the base
        // class sets up.
        createStyle();
    }

    public SvgConverter(String backgroundcolor) {
        super(backgroundcolor);
        createStyle();
    }

    public SvgConverter(float width, float height) {
        super(width, height);
        createStyle();
    }

    public SvgConverter(float width, float height, String backgroundcolor) {
        super(width, height, backgroundcolor);
        createStyle();
    }

    public SvgConverter(float width, float height, String backgroundcolor, int markerWidth) {
        super(width, height, backgroundcolor);
        this.markerWidth = markerWidth;
        createStyle();
    }

    public SvgConverter(float width, float height, String backgroundcolor, boolean allBlack) {
        super(width, height, backgroundcolor);
        this.allBlack = allBlack;
        createStyle();
    }

    public SvgConverter(float width, float height, String backgroundcolor, int markerWidth, boolean allBlack) {
        // The delegated constructor already calls createStyle, so only one style element is
        // inserted.
        this(width, height, backgroundcolor, markerWidth);
        this.allBlack = allBlack;
    }

    /**
     * Creates a viewport that will hold all the Elements.
     */
    private void createViewport() {
        viewport = getDoc().createElementNS("http://www.w3.org/2000/svg", "g");
        viewport.setAttributeNS(null, "id", "viewport");
        // Fits the frame into the output size, capped at MAXIMAL_SCALING; e.g. output 800x600 and
        // frame 20000x10000 give min(0.06, 0.04) = 0.04, which is below the cap. A zero frame
        // dimension makes its ratio infinite, leaving the other ratio or the cap.
        scaling = Math.min(Math.min((getHeight()) / rootHeight, (getWidth()) / rootWidth), MAXIMAL_SCALING);
        viewport.setAttributeNS(null, "transform", "matrix(" + scaling + ",0,0," + scaling + ",0.0,0.0)");
        getSvgRoot().appendChild(viewport);

        // The background is resized to the frame and placed first in the viewport, so it is drawn
        // beneath every element added later.
        Element background = getBackground();
        if (background != null) {
            background.setAttributeNS(null, "width", "" + rootWidth);
            background.setAttributeNS(null, "height", "" + rootHeight);
            this.viewport.appendChild(background);
        }
    }

    Element getViewport() {
        return viewport;
    }

    public Element addElements(J2DTransformGroup root, Predicate<J2DNode> filter, boolean withUse) {
        Element added = null;
        // Without bounds there is nothing to frame, so no viewport is created and null is
        // returned.
        Rectangle2D bounds = root.getBounds2D(false);

        if (bounds != null) {
            /* PRETEND_BIGGER is added to show more than just the bounds */
            rootHeight = bounds.getHeight() + PRETEND_BIGGER;
            rootWidth = bounds.getWidth() + PRETEND_BIGGER;

            // Example: bounds x=2000, y=3000, w=10000, h=5000 give rootWidth 11000, rootHeight
            // 6000, transX 1500 and transY 2500, leaving 500 units of margin on each side.
            transX = bounds.getX() - (PRETEND_BIGGER / 2);
            transY = bounds.getY() - (PRETEND_BIGGER / 2);

            createViewport();

            // Starts at level 0 with no parent; the root is filtered like any other node, so the
            // result is the root's element or null if the filter rejects it.
            added = addElements(null, root, filter, withUse, 0);
        }
        return added;
    }

    /**
     * Sets the frame directly instead of from bounds, so markers can share the coordinates of an
     * earlier drawing whose values come from the getters below. Each call creates and appends a
     * new viewport and replaces the field.
     */
    public void prepareForAddingMarkers(double h, double w, double tx, double ty) {
        rootHeight = h;
        rootWidth = w;

        transX = tx;
        transY = ty;

        createViewport();
    }

    public Element addMarker(J2DTransformGroup marker) {
        Element added = createElementFromMarker(marker, false);
        // Needs a viewport from addElements or prepareForAddingMarkers; the marker is appended
        // after everything already there, so it is drawn on top.
        getViewport().appendChild(added);
        return added;
    }

    public Element addTransparency(J2DTransformGroup transparency) {
        Element added = createElementFromTransparencyMarker(transparency, false);
        getViewport().appendChild(added);
        return added;
    }

    public void removeMarker(Element e, J2DTransformGroup marker, boolean withUse) {
        // Remove from Defs
        if (withUse) {
            // The definition is looked up by the marker's name; only the first defs child whose id
            // matches is removed.
            String symbolname = marker.getName();
            if (defsSymbolnames.contains(symbolname)) {
                defsSymbolnames.remove(symbolname);
                NodeList list = getDefs().getChildNodes();
                for (int index = 0; index < list.getLength(); index++) { // nun entsprechende ID prüfen und markierte Nodes removen
                    Node node = list.item(index);
                    // Every defs child is cast to Element, so defs must contain only elements,
                    // like the style element and the symbol groups written here.
                    if (symbolname.equals(((Element) node).getAttribute("id"))) {
                        getDefs().removeChild(node);
                        break;
                    }
                }
            }
        }

        // Removes elements from parent element
        getViewport().removeChild(e);
    }

    /**
     * Depth-first walk that keeps the SVG flat: every accepted node is appended straight to the
     * viewport in visit order, so parents come before and are painted beneath their children.
     */
    private Element addElements(J2DGroup parent, J2DTransformGroup child, Predicate<J2DNode> filter, boolean withUse, int lvl) {
        J2DGroup group = null;
        Element added = null;

        if (filter.test(child)) {
            // Only groups that have children are descended into.
            if (child instanceof J2DGroup && ((J2DGroup) child).countChildren() > 0) {
                parent = child;
                group = child;
            }
            added = createElementFromChild(child, withUse, lvl);
            getViewport().appendChild(added);
        } else {
            if (child instanceof J2DGroup && ((J2DGroup) child).countChildren() > 0) {
                group = (J2DGroup) child;
            }
        }

        // Children are visited even when the filter rejected their group, so a filter can skip
        // containers and still export their contents.
        if (group != null) {
            for (int i = 0; i < group.countChildren(); i++) {
                addElements(parent, (J2DTransformGroup) group.getChild(i), filter, withUse, lvl + 1);
            }
        }
        return added;
    }

    public Element createElementFromChild(J2DTransformGroup child, boolean withUse, int lvl) {
        Element returnElement = createElement(child, withUse);

        double m[] = new double[6];
        AffineTransform[] cxs = child.getAffineTransforms();
        // The frame translation is applied first, so the frame's lower-left corner (transX,
        // transY) becomes the origin.
        AffineTransform cx = new AffineTransform(1, 0, 0, 1, -transX, -transY);  //For bounds of SVG.

        // Concatenates every transform except the last one in the array; with a single-element
        // array only the frame translation remains.
        for (int i = 0; i + 1 < cxs.length; i++) {
            cx.concatenate(cxs[i]);
        }
        cx.getMatrix(m);

        // Negating b and d and using rootHeight - f gives y' = rootHeight - y, which flips model
        // y-up into SVG y-down. Example: identity transforms, transX 1500, transY 2500, rootHeight
        // 6000 map model point (2000, 3000) to (500, 500) and then to SVG (500, 5500).
        returnElement.setAttributeNS(null, "transform", "matrix(" + m[0] + " " + -m[1] + " " + m[2] + " " + -m[3] + " " + m[4] + " " + (rootHeight - m[5]) + ")");
        return returnElement;
    }

    public Element createElementFromMarker(J2DTransformGroup child, boolean withUse) {
        Element returnElement = createElement(child, withUse);
        // Replaces every stroke-width in the marker's subtree with markerWidth.
        setWidthToElement(returnElement, markerWidth);

        double m[] = new double[6];
        // Unlike createElementFromChild, only the marker's own transform is used, combined with
        // the frame translation and the same y flip.
        AffineTransform tx = child.getAffineTransform();
        AffineTransform cx = new AffineTransform(1, 0, 0, 1, -transX, -transY);  //For bounds of SVG.
        cx.concatenate(tx);
        cx.getMatrix(m);

        returnElement.setAttributeNS(null, "transform", "matrix(" + m[0] + " " + -m[1] + " " + m[2] + " " + -m[3] + " " + m[4] + " " + (rootHeight - m[5]) + ")");
        return returnElement;
    }

    public Element createElementFromTransparencyMarker(J2DTransformGroup child, boolean withUse) {
        Element returnElement = createElement(child, withUse);

        double m[] = new double[6];
        AffineTransform tx = child.getAffineTransform();
        AffineTransform cx = new AffineTransform(1, 0, 0, 1, -transX, -transY);  //For bounds of SVG.
        cx.concatenate(tx);
        cx.getMatrix(m);

        // Set on the outer element only, so children that carry their own fill attributes keep
        // them.
        returnElement.setAttributeNS(null, "fill", "white");
        returnElement.setAttributeNS(null, "fill-opacity", "0.3");

        returnElement.setAttributeNS(null, "transform", "matrix(" + m[0] + " " + -m[1] + " " + m[2] + " " + -m[3] + " " + m[4] + " " + (rootHeight - m[5]) + ")");
        return returnElement;
    }

    private Element createElement(J2DTransformGroup child, boolean withUse) {
        String className = "";
        Element returnElement;

        // With use, the drawing goes into defs once and this element only references it; without
        // use, each node is painted inline.
        if (withUse) {
            String symbolnames = addToDefinitions(child);
            returnElement = useDefinition(symbolnames);
        } else {
            returnElement = drawSymbol(child);
        }

        if (child instanceof J2DIfca) {
            // Ifca nodes take their id from the NetObject instance and their class from the
            // instance's type; other nodes use the running number and their own type.
            NetObject instance = ((J2DIfca) child).getInstance();
            className = instance.getClass().getSimpleName();

            returnElement.setAttributeNS(null, "id", instance.getId() + "");
        } else {
            className = child.getClass().getSimpleName();

            returnElement.setAttributeNS(null, "id", runningNumber + "");
        }

        // Incremented after addToDefinitions has read it, so an unshared definition and the
        // element created in the same call carry the same number.
        runningNumber++;

        returnElement.setAttributeNS(null, "class", className);
        return returnElement;
    }

    private String addToDefinitions(J2DTransformGroup symbol) {
        // Key is simple class name plus node name, e.g. J2DPortInstance_P1.
        String symbolnames = symbol.getClass().getSimpleName() + "_" + symbol.getName();

        // Non-Ifca symbols, slot instances and names with brackets get the running number as name
        if (!(symbol instanceof J2DIfca) || Objects.isNull(symbolnames) || symbol instanceof J2DSlotInstance || symbolnames.contains("[") && symbolnames.contains("]")) {
            symbolnames = runningNumber + "";
        }

        // Stores each symbol only once in the defs-section to save space
        if (!defsSymbolnames.contains(symbolnames)) {
            defsSymbolnames.add(symbolnames);

            Element element = drawSymbol(symbol);
            element.setAttributeNS(null, "id", symbolnames);

            if (symbol instanceof J2DIfca) {
                // Width and colours go on the definition group, and blackenElement strips the
                // children's own colours so the group values take effect. The if-else chain is
                // checked in order and only the first matching type gets styled.
                element.setAttributeNS(null, "stroke-width", "120");
                blackenElement(symbol, element);
            } else if (symbol instanceof J2DPath) {
                transformMarkerPath(symbol, element);
            } else if (symbol instanceof J2DTextAreaNode) {
                transformMarkerTextAreaNode(symbol, element);
            } else if (symbol instanceof J2DLabelGroup) {
                transformMarkerTextAreaNode(symbol, element);
            }

            getDefs().appendChild(element);
        }
        return symbolnames;
    }

    private void blackenElement(J2DTransformGroup symbol, Element element) {
        // Blackens instances and slots, colors ports by their occupancy unless everything is black
        if (symbol instanceof J2DInstance || symbol instanceof J2DSlotInstance || (allBlack && symbol instanceof J2DPortInstance)) {
            element.setAttributeNS(null, "stroke", "black");
            element.setAttributeNS(null, "fill", "black");
        } else if (!allBlack && symbol instanceof J2DPortInstance) {
            J2DPortInstance portinstance = (J2DPortInstance) symbol;

            // FREE_CONN turns green and CONN_CONN red; any other occupancy leaves the group
            // without stroke or fill.
            switch (portinstance.getInstance().getPortOccupy()) {
                case FREE_CONN:
                    element.setAttributeNS(null, "stroke", "#06cb06");
                    element.setAttributeNS(null, "fill", "#06cb06");

                    break;
                case CONN_CONN:
                    element.setAttributeNS(null, "stroke", "#cc0808");
                    element.setAttributeNS(null, "fill", "#cc0808");

                    break;
            }
        }

        // Each child is assumed to be an Element. Stripping their colours lets the stroke and fill
        // set above inherit down to every shape.
        NodeList l = element.getChildNodes();
        for (int index=0; index<l.getLength(); index++) {
            Element e = (Element)l.item(index);

            if (symbol instanceof J2DInstance || symbol instanceof J2DSlotInstance || symbol instanceof J2DPortInstance) {
                removeColors(e);
            }
        }
    }

    private void transformMarkerPath(J2DTransformGroup symbol, Element element) {
        // Only the first J2DLineSymbol child supplies the colour; the width is always markerWidth.
        for (int i = 0; i<symbol.countChildren(); i++) {
            J2DTransformGroup child = (J2DTransformGroup) symbol.getChild(i);
            // Set marker properties if the current child is a LineSymbol
            if (child instanceof J2DLineSymbol) {
                setColorToElement(child, element);
                setWidthToElement(element, markerWidth);
                break;
            }
        }
    }

    private void transformMarkerTextAreaNode(J2DTransformGroup symbol, Element element) {
        // Only the first J2DRectangle child supplies both colour and stroke width.
        for (int i = 0; i<symbol.countChildren(); i++) {
            J2DTransformGroup child = (J2DTransformGroup) symbol.getChild(i);
            // Set marker properties if the current child is a Rectangle
            if (child instanceof J2DRectangle) {
                setColorToElement(child, element);
                setWidthToElement(child, element);
                break;
            }
        }
    }

    private void setColorToElement(J2DTransformGroup child, Element symb) {
        // Only red, green and blue are written; the colour's alpha is dropped.
        Color color = GraphicsUtil.getColor(child);

        StringBuilder rgb = new StringBuilder("rgb(");
        rgb.append(color.getRed()).
                append(",").
                append(color.getGreen()).
                append(",").
                append(color.getBlue()).
                append(")");

        symb.setAttributeNS(null, "stroke", rgb.toString());
    }

    private void setWidthToElement(J2DTransformGroup child, Element symb) {
        // The line width is truncated toward zero, e.g. 2.7 becomes 2 and 0.5 becomes 0.
        Integer f = new Float(GraphicsUtil.getStroke(child).getLineWidth()).intValue();

        // Descendant widths are removed first so the width set on the top element is inherited
        // instead of overridden.
        removeAttribute(symb, "stroke-width");
        symb.setAttributeNS(null, "stroke-width", f.toString());
    }

    private void setWidthToElement(Element symb, Integer number) {
        removeAttribute(symb, "stroke-width");
        symb.setAttributeNS(null, "stroke-width", number.toString());
    }

    private void removeColors(Element x) {
        if (Objects.nonNull(x)) {
            NamedNodeMap nn = x.getAttributes();

            Node str = nn.getNamedItemNS(null, "stroke");
            if (Objects.nonNull(str)) {
                String strokeValue = str.getNodeValue();
                // A value of none is kept so that outline-only or unfilled shapes do not pick up
                // the inherited colour.
                if (!Objects.equals("none", strokeValue)) {
                    x.removeAttributeNS(null, "stroke");
                }
            }

            Node fil = nn.getNamedItemNS(null, "fill");
            if (Objects.nonNull(fil)) {
                String fillValue = fil.getNodeValue();
                if (!Objects.equals("none", fillValue)) {
                    x.removeAttributeNS(null, "fill");
                }
            }

            // The walk also follows next siblings, so a call on a first child covers all of its
            // later siblings too; removal can repeat without changing the result.
            Node e = x.getNextSibling();
            if (e instanceof Element) {
                removeColors((Element)e);
            }

            NodeList l = x.getChildNodes();
            for (int index=0; index<l.getLength(); index++) {
                Node e1 = l.item(index);
                if (e1 instanceof Element) {
                    removeColors((Element)e1);
                }
            }
        }
    }

    private void removeStrokeWidth(Element x) {
        if (Objects.nonNull(x)) {
            NamedNodeMap nn = x.getAttributes();

            Node e = x.getNextSibling();
            if (e instanceof Element) {
                removeStrokeWidth((Element)e);
            }

            NodeList l = x.getChildNodes();
            for (int index=0; index<l.getLength(); index++) {
                Node e1 = l.item(index);
                if (e1 instanceof Element) {
                    removeStrokeWidth((Element)e1);
                }
            }
        }
    }

    /**
     *
     * @param child the root element whose subtree gets the attribute removed
     * @param attribute the attribute you want to delete, i.e. "stroke-width"
     */
    public static void removeAttribute(Element child, String attribute) {
        // Removes all given atributes from all child-elements of root-element
        if (child != null) {
            // Removes the attribute from this element and recursively from every descendant
            // element; a null element is ignored.
            child.removeAttributeNS(null, attribute);
            if (child.hasChildNodes()) {
                // Removing attributes does not change the child list, so the index stays valid
                // while the list is re-read on each pass.
                for (int i=0; i<child.getChildNodes().getLength(); i++) {
                    Node node = child.getChildNodes().item(i);
                    if (node instanceof Element) {
                        removeAttribute((Element)node, attribute);
                    }
                }
            }
        }
    }

    private Element useDefinition(String symbolnames) {
        Element returnElement = getDoc().createElementNS("http://www.w3.org/2000/svg", "use");
        // The href points at the id given to the definition in addToDefinitions.
        returnElement.setAttributeNS("http://www.w3.org/1999/xlink", "xlink:href", "#" + symbolnames);

        return returnElement;
    }

    /**
     * Creates a CDATA-Section that will handle the font for all the SVG-text-elements.
     */
    private void createStyle() {
        Element style = getDoc().createElementNS("http://www.w3.org/2000/svg", "style");
        style.setAttributeNS(null, "type", "text/css");
        CDATASection cdata = getDoc().createCDATASection("text{font-family: 'Arial';font-size: 10px;}*/");
        style.appendChild(cdata);
        // Inserted as the first child of defs so it comes before any definitions already there.
        if (getDefs().hasChildNodes()) {
            getDefs().insertBefore(style, getDefs().getFirstChild());
        } else {
            getDefs().appendChild(style);
        }
    }

    public Element drawSymbol(J2DTransformGroup symbol) {
        SVGGraphics2D svg2d = new SVGGraphics2D(getDoc());
        J2DUtil.setPaintChildren(svg2d, false);
        if (symbol != null) {
            // A null symbol paints nothing and yields an empty group.
            symbol.paint(svg2d);
        }
        // The true argument makes Batik include the definitions it generated, such as clip paths,
        // inside the returned group.
        return svg2d.getTopLevelGroup(true);
    }

    public double getRootHeight() {
        // The getters return the values of the last addElements or prepareForAddingMarkers call,
        // ready to pass back to prepareForAddingMarkers.
        return rootHeight;
    }

    public double getRootWidth() {
        return rootWidth;
    }

    public double getScaling() {
        return scaling;
    }

    public double getTransX() {
        return transX;
    }

    public double getTransY() {
        return transY;
    }
}
