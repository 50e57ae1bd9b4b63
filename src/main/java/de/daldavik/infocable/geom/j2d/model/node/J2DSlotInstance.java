/*
 * Draws a slot as a circle of fixed size, centred on the node's local origin. The node is placed
 * by the instance's mounting point scaled by 100 and by its mounting angle. The circle is filled
 * when the slot holds an object and drawn as an outline with a 25-wide stroke otherwise. Children
 * are painted only while the node is visible, and invalidation reaches them only for instances
 * with a positive id.
 */
package de.daldavik.infocable.geom.j2d.model.node;

import de.daldavik.cafm.geom.j2d.model.J2DNode;
import de.daldavik.core.util.function.Invalidatable;
import de.daldavik.infocable.geom.j2d.model.core.J2DIfcaSymbol;
import de.daldavik.infocable.model.instance.SlotInstance;
import de.daldavik.j2d.J2DDXFDocument;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.Ellipse2D;
import java.util.Objects;
import java.util.Optional;

import javax.vecmath.Point3d;

public class J2DSlotInstance extends J2DIfcaSymbol<SlotInstance> {

    /**
     * In local units, the circle spans -100 to 100 on both axes.
     */
    private static final double SLOT_SYMBOL_DIAMETER_MM = 200.0;
    private static final BasicStroke BASIC_STROKE = new BasicStroke(25.0f);
    private static final Color COLOR_CYAN = Color.CYAN;

    private transient Shape slotSymbolShape;

    public J2DSlotInstance(SlotInstance slotInstance) {
        // No DXF symbol is given; the circle built in `build` serves as the symbol.
        super(null);
        this.setInstance(Objects.requireNonNull(slotInstance));
        initJ2DSlotInstance();
    }

    public J2DSlotInstance(SlotInstance slotInstance, J2DDXFDocument j2DDXFDocument) {
        super(j2DDXFDocument);
        this.setInstance(Objects.requireNonNull(slotInstance));
        initJ2DSlotInstance();
    }

    /**
     * Reads the instance, so `setInstance` must run first. For example, mounting point (1.5, 2, 0)
     * and angle 90 give translation (150, 200, 0) and angle π/2.
     */
    private void initJ2DSlotInstance() {
        Point3d translationPoint3d = new Point3d(getInstance().getMountingPoint());
        double angle = getInstance().getMountingAngle();
        translationPoint3d.scale(100);
        setTranslation(translationPoint3d);
        setAngle(Math.toRadians(angle));
    }

    @Override
    public Shape[] getShapes() {
        build();
        // Only the untransformed circle is cached, and the current transform is applied on every
        // call, so a moved node reports its new outline.
        return Optional
                .ofNullable(slotSymbolShape)
                .map(getAffineTransform()::createTransformedShape)
                .map(transformedShape -> new Shape[] { transformedShape })
                .orElse(new Shape[0]);
    }


    @Override
    public void paintSymbol(Graphics2D graphics2D) {
        if (isVisible()) {
            build();
            Optional
                    .ofNullable(slotSymbolShape)
                    .ifPresent(
                            shape -> {
                                if (Objects.nonNull(getInstance().getSlotObject())) {
                                    graphics2D.fill(shape);
                                } else {
                                    // The stroke is set on the graphics object passed in, not on a
                                    // copy.
                                    graphics2D.setStroke(BASIC_STROKE);
                                    graphics2D.draw(shape);
                                }
                            }
                    );
        }
    }

    /**
     * @return the symbol color for the instance.
     */
    @Override
    protected Color getSymbolColor() {
        return COLOR_CYAN;
    }

    @Override
    public void invalidate() {
        slotSymbolShape = null;
        // With an id of 0 or less, child nodes keep their cached state and only this node's circle
        // is cleared.
        if(getInstance().getId() > 0L){ // children are only invalidated for instances with an id
            childNodeIterator().forEach(j2DNode -> {
                if (j2DNode instanceof Invalidatable) {
                    ((Invalidatable) j2DNode).invalidate();
                }
            });
        }

        super.invalidate();
    }

    @Override
    public void build() {
        // The circle does not depend on the instance, so it is created once and reused until
        // `invalidate` clears it.
        if (Objects.isNull(slotSymbolShape)) {
            slotSymbolShape =
                    new Ellipse2D.Double(
                            -SLOT_SYMBOL_DIAMETER_MM / 2,
                            -SLOT_SYMBOL_DIAMETER_MM / 2,
                            SLOT_SYMBOL_DIAMETER_MM,
                            SLOT_SYMBOL_DIAMETER_MM
                    );
        }
    }

    @Override
    protected void paintChildren(Graphics2D g) {
        if (isVisible()) {
            super.paintChildren(g);
        }
    }


    @Override
    public J2DNode clone() throws CloneNotSupportedException {
        return super.clone();
    }

}
