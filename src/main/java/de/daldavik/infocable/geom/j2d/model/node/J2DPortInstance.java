package de.daldavik.infocable.geom.j2d.model.node;

import de.daldavik.cafm.geom.j2d.model.J2DNode;
import de.daldavik.cafm.geom.j2d.util.J2DUtil;
import de.daldavik.infocable.geom.j2d.model.node.text.J2DAbstractTextSceneSymbol;
import de.daldavik.infocable.geom.j2d.model.node.text.J2DTextSceneParent;
import de.daldavik.infocable.model.catalog.PortInstallation;
import de.daldavik.infocable.model.core.AbstractNetObject;
import de.daldavik.infocable.model.instance.port.PortInstance;
import de.daldavik.infocable.model.records.PortOccupy;
import de.daldavik.j2d.J2DDXFDocument;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.util.Arrays;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.IntStream;

import javax.vecmath.Point3d;

/**
 * Visual Representation or Implementation of an {@link PortInstance}
 */
public class J2DPortInstance extends J2DTextSceneParent<PortInstance> {

    /**
     * Instance of the {@link PortInstance} object represented by this Object.
     */
    private final PortInstance portInstance;
    /**
     * Instance of the {@link PortInstallation} object represented by this Object.
     */
    private final PortInstallation portInstallation;

    private Shape[] shapes;

    private boolean isUseAttributes;

    private final double unitToMillimeter;

    public J2DPortInstance(PortInstance portInstance) {
        // Without an installation no mounting transform is applied.
        this(portInstance, null, null);
    }

    public J2DPortInstance(PortInstance portInstance, PortInstallation portInstallation, J2DDXFDocument symbol) {
        this(portInstance, portInstallation, symbol, 100);
    }

    public J2DPortInstance(PortInstance portInstance, PortInstallation portInstallation, J2DDXFDocument symbol, double unitToMillimeter) {
        super(Objects.requireNonNull(portInstance), symbol);
        this.portInstallation = portInstallation;
        this.portInstance = portInstance;
        this.unitToMillimeter = unitToMillimeter;
        initJ2DPortInstance(unitToMillimeter);
    }

    /**
     * Transform the given instance so it is displayed correctly in the scene with the given unit to millimeter transformation.
     * @param unitToMillimeter the multiplication factor to apply.
     */
    private void initJ2DPortInstance(double unitToMillimeter) {
        // The mounting point is multiplied by the given factor, e.g. (1.5, 2) with 100 gives a
        // translation of (150, 200).
        if (portInstallation != null) { // the installation is optional
            Point3d translationPoint3d = new Point3d(portInstallation.getMountingPoint());
            translationPoint3d.scale(unitToMillimeter);
            setTranslation(translationPoint3d);
            setAngle(Math.toRadians(portInstallation.getMountingAngle()));
        }
    }

    @Override
    public PortInstance getInstance() {
        return portInstance;
    }

    /**
     * @return the name of the port instance or, if it has none, the default name of this node.
     */
    @Override
    public String getName() {
        return Optional
                .ofNullable(getInstance())
                .map(AbstractNetObject::getName)
                .filter(Objects::nonNull)
                .orElse(super.getName());
    }

    public PortInstallation getInstallation() {
        return portInstallation;
    }

    @Override
    protected void addNotify() {
        super.addNotify();
        // On being added, the factor given at construction is applied again.
        initJ2DPortInstance(unitToMillimeter); // reapply the installation transform when this object is added to the scene graph.
    }

    @Override
    public void invalidate() {
        shapes = null;
        super.invalidate();
    }

    @Override
    public Shape[] getShapes() {
        if (Objects.isNull(shapes)) {
            // The fallback collects the pin shapes once; pins added later only appear after
            // invalidate.
            shapes =
                    Optional
                            .ofNullable(getJ2DDXFDocument())
                            .map(doc -> getAffineTransform().createTransformedShape(doc.getShape()))
                            .map(shape -> new Shape[] { shape })
                            .orElseGet(this::getPinSymbolShapes); // or use a shape from a pin that is assigned to this port instance.
        }

        return shapes;
    }

    /**
     * @return the shapes of all pins assigned to this port instance.
     */
    private Shape[] getPinSymbolShapes() {
        // Only direct children that are pins are included; each contributes its already
        // transformed shapes.
        return IntStream.range(0, countChildren())
                .mapToObj(this::getChild)
                .filter(J2DPin.class::isInstance)
                .flatMap(j2DNode -> Arrays.stream(((J2DPin) j2DNode).getShapes()))
                .toArray(Shape[]::new);
    }

    /**
     * @return the symbol color for the instance depending on the {@link PortOccupy} of the instance.
     */
    @Override
    protected Color getSymbolColor() {
        return Optional
                .ofNullable(getInstance())
                .map(PortInstance::getPortOccupy)
                .map(PortOccupy::getColor)
                .orElse(Color.WHITE);
    }

    @Override
    public void paint(Graphics2D graphics2D) {
        // A copy is used, so the paint-children flag and attributes changes stay local to this
        // paint call.
        graphics2D = (Graphics2D) graphics2D.create();

        final boolean paintChildren = J2DUtil.isPaintChildren(graphics2D);
        // Ports without a catalog port always draw their children, because their symbol comes from
        // the pins.
        if (Objects.isNull(getInstance().getPort())) {
            J2DUtil.setPaintChildren(graphics2D, true); // make sure that children are painted
        }


        super.paint(graphics2D);

        J2DUtil.setPaintChildren(graphics2D, paintChildren);

        // isUseAttributes is never set in this class, so this branch only runs if it is set
        // elsewhere.
        if (isUseAttributes) {
            J2DUtil.setUseAttributes(graphics2D, true);
        }

    }

    @Override
    protected void paintChildren(Graphics2D graphics2D) {
        childNodeIterator().forEach(
                childNode -> {
                    if (childNode instanceof J2DAbstractTextSceneSymbol) {
                        paintTextElementNode(graphics2D, (J2DAbstractTextSceneSymbol) childNode);
                    } else {
                        childNode.paint(graphics2D);
                    }
                }
        );
    }


    /**
     * Prepare a {@link J2DAbstractTextSceneSymbol} for painting and paint it using the given graphics2D object.
     *
     * @param graphics2D the graphics object to paint the element on with.
     * @param abstractTextElementNode the {@link J2DAbstractTextSceneSymbol} object to paint.
     */
    private void paintTextElementNode(Graphics2D graphics2D, J2DAbstractTextSceneSymbol abstractTextElementNode) {
        // Each text element gets its own graphics copy, so changes it makes do not affect the
        // siblings that follow.
        Graphics2D clonedGraphics2D = (Graphics2D) graphics2D.create();

        if (isUseAttributes) {
            J2DUtil.setUseAttributes(clonedGraphics2D, true); // default should be set,not parent information
        }

        abstractTextElementNode.paint(clonedGraphics2D);
    }


    @Override
    public J2DNode clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
