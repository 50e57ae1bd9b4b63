package de.daldavik.infocable.modules.signalpath.schema.single.j2d.model.factories;

import de.daldavik.cafm.geom.j2d.model.FillShape;
import de.daldavik.cafm.geom.j2d.model.J2DNode;
import de.daldavik.cafm.geom.j2d.model.schema.PreLabel;
import de.daldavik.cafm.math.Convert2D3d;
import de.daldavik.core.util.FileUtil;
import de.daldavik.core.util.ImgUtil;
import de.daldavik.infocable.geom.j2d.model.node.schema.J2DInstanceNodeLabel;
import de.daldavik.infocable.geom.j2d.view.schema.SvgIconHandler;
import de.daldavik.infocable.model.instance.Instance;
import de.daldavik.infocable.modules.schema.j2d.ColorSchemes;
import de.daldavik.infocable.modules.schema.j2d.J2DLayoutUtil;
import de.daldavik.infocable.modules.signalpath.model.SwgNode;
import de.daldavik.infocable.modules.signalpath.schema.single.SignalPathModule;
import de.daldavik.infocable.modules.signalpath.schema.single.j2d.model.J2DSwgNode;
import de.daldavik.infocable.modules.signalpath.schema.single.j2d.view.LayoutViewPortsOption;

import java.awt.Color;
import java.awt.Image;
import java.awt.Paint;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.ResourceBundle;

import javax.swing.Icon;

/**
 * Abstract base class for creating J2DSwgNode.
 */
public abstract class J2DSwgNodeFactory
{

    protected static final ResourceBundle RESOURCE
            = ResourceBundle.getBundle(FileUtil.getPackagePath(SignalPathModule.class.getName()) + "/signalpath");

    private final J2DCompoundNodeFactory.PreLabelFactory<PortLineNumbers> portLabelFactory;
    private final J2DCompoundNodeFactory.PreLabelFactory<J2DCompoundNodeFactory.RepSwgNode> nodeLabelFactory;

    protected SvgIconHandler iconHandler;
    protected ColorSchemes.ColorScheme colorScheme;
    protected boolean horizontal;
    private final LayoutViewPortsOption options;

    /**
     * Constructor
     * @param portLabelFactory Factory for the port labels.
     * @param nodeLabelFactory Factory for node labels of grouped swgNodes.
     * @param options The options according to {@link LayoutViewPortsOption}
     */
    public J2DSwgNodeFactory(J2DCompoundNodeFactory.PreLabelFactory<PortLineNumbers> portLabelFactory,
                             J2DCompoundNodeFactory.PreLabelFactory<J2DCompoundNodeFactory.RepSwgNode> nodeLabelFactory,
                             LayoutViewPortsOption options)
    {
        this.portLabelFactory = portLabelFactory;
        this.nodeLabelFactory = nodeLabelFactory;
        this.options = options;
    }

    /**
     * Get the iconhandler used to create the icon for labels.
     * @return The icon handler
     */
    public SvgIconHandler getIconHandler()
    {
        return iconHandler;
    }

    /**
     * Set the iconhandler used to create the icon for labels.
     * @param iconHandler The icon handler to be use.
     */
    public void setIconHandler(SvgIconHandler iconHandler)
    {
        this.iconHandler = iconHandler;
    }

    /**
     * Get the color scheme.
     * @return The color scheme
     */
    public ColorSchemes.ColorScheme getColorScheme()
    {
        return colorScheme;
    }

    /**
     * Set the color scheme.
     * @param colorScheme The color scheme
     */
    public void setColorScheme(ColorSchemes.ColorScheme colorScheme)
    {
        this.colorScheme = colorScheme;
    }

    /**
     * Get whether the text of the node is horizontal or not.
     * @return true if horizontal, else vertical
     */
    public boolean isHorizontal()
    {
        return horizontal;
    }

    /**
     * Sets whether the text of the node is horizontal or not.
     * @param horizontal true if horizontal, else vertical
     */
    public void setHorizontal(boolean horizontal)
    {
        this.horizontal = horizontal;
    }

    /**
     * Create a {@link J2DSwgNode}.
     * @param node The SwgNode to "draw"
     * @param rect The target rectangle surrounding the node
     * @param fillColor The fill color
     * @return The created {@link J2DSwgNode}
     */
    public J2DSwgNode createJ2DSwgNode(J2DCompoundNodeFactory.RepSwgNode node, Rectangle2D rect,
                                              Paint fillColor)
    {
        // Labels and node geometry are built at a fixed scale of 100, matching the 100x transform
        // in J2DTypeSwgNode.buildShapes and the 100.0 passed to every label.
        double scale = 100.0;

        List<PreLabel<?>> portLabels = createPortPreLabels(node, scale);

        List<PreLabel<?>> nodeLabels = nodeLabelFactory.createPreLabels(node, scale);
        return createJ2DSwgNode(node.getRepresentative(), rect, fillColor, portLabels, nodeLabels);
    }

    /**
     * Subclasses decide which line each port sits on; the numbers returned here become the
     * vertical slot of each port label.
     */
    protected abstract PortLineNumbers getLineNumbers(J2DCompoundNodeFactory.RepSwgNode rep);

    private List<PreLabel<?>> createPortPreLabels(J2DCompoundNodeFactory.RepSwgNode swgNode, double scale)
    {
        PortLineNumbers numbers = getLineNumbers(swgNode);
        return portLabelFactory.createPreLabels(numbers, scale);
    }

    /**
     * The tooltip is set after the shapes are built; a null tooltip would fall back to the
     * superclass text.
     */
    private J2DSwgNode createBareJ2DSwgNode(SwgNode node, Rectangle2D rect, Paint fillColor)
    {
        J2DTypeSwgNode j2dNode = new J2DTypeSwgNode(node, rect);
        j2dNode.buildShapes(colorScheme, node.getType(), fillColor);
        j2dNode.setToolTip(getSwgNodeTooltip(node));
        return j2dNode;
    }

    /**
     * Creates a {@link J2DSwgNode} for the the given data.
     * @param node Node, base of this {@link J2DSwgNode}
     * @param rect The rectangle describing the dimension and position of this node.
     * @param fillColor The background fill color of this node.
     * @param portLabels List of all port related labels.
     * @param nodeLabels List of all labels related to the given node.
     * @return the created {@link J2DSwgNode} with its labels as children.
     */
    public J2DSwgNode createJ2DSwgNode(SwgNode node, Rectangle2D rect, Paint fillColor,
                                              List<PreLabel<?>> portLabels, List<PreLabel<?>> nodeLabels)
    {
        double scale = 100.0;
        J2DSwgNode n = createBareJ2DSwgNode(node, rect, fillColor);
        double deltaX = J2DLayoutUtil.getDeltaX(scale);


        double height = rect.getHeight();

        Point2D basePoint = J2DLayoutUtil.getBasePoint(rect, height, scale);

        int base = 0;

        // Port labels occupy the first lines; node labels are then placed below the highest port
        // line number, not below the count of ports, so gaps in the numbering are kept.
        if(options.isShowPorts())
        {
            portLabels.stream().map(pl ->
            {
                J2DInstanceNodeLabel<Object> nl = createPortLabel(pl, (PortLineNumbers.NumberedPort) pl.getObject(), basePoint, deltaX);
                // A port label that matches a clicked port by id gets the highlight colour;
                // otherwise it takes the node fill, but only when that fill is a plain Color and
                // not a gradient or other Paint.
                if (node.streamClickedPorts()
                        .anyMatch(p -> p.getId() == ((PortLineNumbers.NumberedPort) pl.getObject()).getPort().getId()))
                    nl.setBackgroundColor(colorScheme.getClickedColor());
                else if (fillColor instanceof Color)
                    nl.setBackgroundColor((Color) fillColor);
                return nl;
            }).forEachOrdered(nl -> n.addChild(nl));
            // Guarded because max() on an empty stream would make get() throw. Example: ports
            // numbered 0, 2 and 3 give base 4, so the first node label lands on line 4.
            if (portLabels.size() > 0)
                base += portLabels.stream()
                        .map(p -> ((PortLineNumbers.NumberedPort) p.getObject()).getNumber()).max(Integer::compare).get() + 1;
        }
        createNodeLabel(nodeLabels, fillColor, basePoint, deltaX, base).forEach(c -> n.addChild(c));
        return n;
    }

    /**
     * A null node still yields a tooltip, taken from the second resource key.
     */
    protected String getSwgNodeTooltip(SwgNode swgNode)
    {
        String toolTip;
        if (swgNode != null)
        {
            String label = RESOURCE.getString("8cdc7001-9fe0-4473-8e4c-b600b19aa03b");
            toolTip = J2DLayoutUtil.getInstanceToolTip(label, swgNode.getInstance());
        } else
            toolTip = RESOURCE.getString("b5e024a4-484e-4f58-84e5-6f5400485f66");
        return toolTip;
    }

    /**
     * Each label takes the next line after base, in list order. A label with no object falls back
     * to the icon of a placeholder instance.
     */
    private List<J2DInstanceNodeLabel<Object>> createNodeLabel(List<PreLabel<?>> labels, Paint fillColor,
                                                               Point2D basePoint, double deltaX, int base)
    {
        List<J2DInstanceNodeLabel<Object>> nodeLabels = new ArrayList<>(2);
        for (PreLabel<?> l : labels)
        {
            Point2D origin = J2DLayoutUtil.getTextLocation(l.getTextShape(), basePoint, base++);
            Icon icon = iconHandler.getIfcaIcon(new Instance(0L, "Dummy", null), J2DLayoutUtil.NORMAL_ICON);
            if (Objects.nonNull(l.getObject()))
                icon = iconHandler.getIfcaIcon(l.getObject(), J2DLayoutUtil.NORMAL_ICON);
            Image image = ImgUtil.getImage(icon);
            J2DInstanceNodeLabel<Object> nb = new J2DInstanceNodeLabel<>(Convert2D3d.getPoint3d(origin), l, deltaX, image, 100.0);
            if (fillColor instanceof Color)
                nb.setBackgroundColor((Color) fillColor);
            nodeLabels.add(nb);
        }
        return nodeLabels;
    }

    /**
     * Returns {width, height} in scaled units. The width is the widest label text plus padding,
     * and that padding is larger only for a typed node. The height covers all node and port lines,
     * with a floor of STR_WIDTH times 0.618.
     */
    public double[] getNodeDimension(J2DCompoundNodeFactory.RepSwgNode rep, double scale)
    {
        // Port labels count toward the size only when ports are shown, mirroring createJ2DSwgNode.
        List<PreLabel<?>> portLabel = options.isShowPorts() ? createPortPreLabels(rep, scale) : null;
        SwgNode node = rep.getRepresentative();
        double add = J2DLayoutUtil.getHorizontalPadding(
                (node!=null && !node.getType().equals(SwgNode.SwgNodeType.NO_TYPE)))
                * scale;
        List<PreLabel<?>> nodeLabels = nodeLabelFactory.createPreLabels(rep, scale);
        // This adds into the list returned by the label factory, so that factory must return a
        // mutable list.
        if (portLabel != null)
            nodeLabels.addAll(portLabel);
        int numberOfLines = nodeLabels.size();

        double width = 0;
        Optional<Double> max = nodeLabels.stream().map(l -> l.getTextShape().getBounds2D(false).getWidth())
                .max(Double::compare);
        if (max.isPresent())
            width = Math.max(width, max.get());
        return new double[]{width + add,
                            Math.max(J2DLayoutUtil.getHeight(numberOfLines), J2DLayoutUtil.STR_WIDTH * 0.618) *
                                    scale};
    }

    private J2DInstanceNodeLabel<Object> createPortLabel(PreLabel<?> l, PortLineNumbers.NumberedPort port,
                                                         Point2D basePoint, double deltaX)
    {
        Image portImg = J2DLayoutUtil
                .getIconImage(port.getType(), J2DLayoutUtil.NORMAL_ICON, iconHandler);
        // Ports are placed by their own line number, not by list position.
        Point2D origin = J2DLayoutUtil.getTextLocation(l.getTextShape(), basePoint, port.getNumber());
        J2DInstanceNodeLabel<Object> nb = new J2DInstanceNodeLabel<>(Convert2D3d.getPoint3d(origin), l, deltaX, portImg,
                                                                     100.0);
        nb.setInstance(port.getPort());
        return nb;
    }

    /// Concrete implementation of J2DSwgNode with tooltip customization.
    public static class J2DTypeSwgNode extends J2DSwgNode
    {

        private String toolTip;

        public J2DTypeSwgNode(SwgNode swgNode, Rectangle2D rect)
        {
            super(swgNode, rect);
        }

        public void setToolTip(String toolTip) {this.toolTip = toolTip;}

        @Override
        public String getTooltipText(J2DNode node)
        {
            // The superclass tooltip is evaluated even when a custom tooltip is set.
            return Optional.ofNullable(toolTip).orElse(super.getTooltipText(node));
        }

        protected void buildShapes(ColorSchemes.ColorScheme colorScheme,
                                   SwgNode.SwgNodeType type,
                                   Paint fillColor)
        {
            // The outline box is drawn at 100x, from the unscaled rect.
            build();
            AffineTransform at = new AffineTransform();
            at.scale(100, 100);

                if (rect != null)
                {
                    FillShape box = new FillShape(colorScheme.getLineColor(), 100, new float[0]);
                    box.setFill(true);
                    box.setPaint(fillColor);
                    box.setShape(at.createTransformedShape(rect));
                    shapes.add(box);

                    // Typed nodes get a coloured strip STR_WIDTH wide along the right edge.
                    // Active, passive and any other type use their own colours. The strip path is
                    // closed and filled.
                    if (!type.equals(SwgNode.SwgNodeType.NO_TYPE))
                    {
                        double shiftStart = rect.getWidth() - J2DLayoutUtil.STR_WIDTH;
                        double shiftEnd = rect.getWidth();

                        GeneralPath gp = new GeneralPath();
                        gp.moveTo(rect.getMinX() + shiftStart, rect.getMinY());
                        gp.lineTo(rect.getMinX() + shiftEnd, rect.getMinY());
                        gp.lineTo(rect.getMinX() + shiftEnd, rect.getMaxY());
                        gp.lineTo(rect.getMinX() + shiftStart, rect.getMaxY());
                        gp.closePath();

                        Color color = type.equals(SwgNode.SwgNodeType.ACTIVE) ? colorScheme.getActiveColor() :
                                      type.equals(SwgNode.SwgNodeType.PASSIVE) ? colorScheme.getPassiveColor() :
                                      colorScheme.getEndColor();

                        box = new FillShape(colorScheme.getLineColor(), 100, new float[0]);
                        box.setFill(true);
                        box.setPaint(color);
                        box.setShape(at.createTransformedShape(gp));
                        shapes.add(box);
                    }
                }

        }
    }
}
