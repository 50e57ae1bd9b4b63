/*
 * Decides how a schema view node is hit by a pick rectangle. The incoming rectangle is replaced by
 * a square around its centre, and the square's side depends on the node kind. The square is then
 * handed to one of two delegate pick tests. Graph edges get a geometry test whose tolerance comes
 * from the view's current scale; every other node gets an interior test with the fixed tolerance
 * from SchemaLayoutViewPicking.
 */
package de.daldavik.infocable.geom.j2d.view.schema.picking;

import de.daldavik.cafm.geom.j2d.model.J2DNode;
import de.daldavik.cafm.geom.j2d.model.schema.J2DGraphEdge;
import de.daldavik.cafm.geom.j2d.view.picking.J2DGeometryPickTest;
import de.daldavik.cafm.geom.j2d.view.picking.J2DInteriorPickTest;
import de.daldavik.cafm.geom.j2d.view.picking.PickTest2D;
import de.daldavik.infocable.geom.j2d.view.schema.SchemaLayoutView;

import java.awt.geom.Rectangle2D;
import java.util.function.Supplier;

public class SchemaLayoutViewPickTestWrapper implements PickTest2D
{

    private final PickTest2D j2DGeometryPickTest = new J2DGeometryPickTest();

    private final PickTest2D j2DInteriorPickTest = new J2DInteriorPickTest();

    private final Supplier<Double> scaleSupplier;

    public SchemaLayoutViewPickTestWrapper(final SchemaLayoutView<?, ?> schemaLayoutView)
    {
        super();
        // The scale is read on each pick, so zooming the view changes the edge tolerance without
        // rebuilding this wrapper.
        this.scaleSupplier = () -> schemaLayoutView.getScale();
    }

    @Override
    public boolean pickTest(final J2DNode j2DNode, Rectangle2D rectangle)
    {
        double t = this.getPickTolerance(j2DNode);
        double t2 = t / 2d;
        // Only the centre of the given rectangle is kept; e.g. tolerance 300 around centre (1000,
        // 500) yields the square from (850, 350) to (1150, 650).
        rectangle = new Rectangle2D.Double(rectangle.getCenterX() - t2, rectangle.getCenterY() - t2, t, t);
        return this.getPickTest2D(j2DNode).pickTest(j2DNode, rectangle);
    }

    private double getPickTolerance(final J2DNode j2DNode)
    {
        double tolerance;
        if (j2DNode instanceof J2DGraphEdge)
        {
            tolerance = this.getGeometryTolerance();
        } else
        {
            tolerance = SchemaLayoutViewPicking.PICK_TOLERANCE;
        }
        return tolerance;
    }

    private double getGeometryTolerance()
    {
        double tolerance;
        double dimMin = 100.0d;
        double dimMax = 5000.0d;
        // Fifteen divided by the scale, then clamped to 100..5000: scale 1 gives 15, raised to
        // 100; scale 0.01 gives 1500, kept; scale 0.001 gives 15000, capped at 5000.
        tolerance = 15d / scaleSupplier.get();
        if (tolerance < dimMin)
        {
            tolerance = dimMin;
        } else if (tolerance > dimMax)
        {
            tolerance = dimMax;
        }

        return tolerance;
    }

    private PickTest2D getPickTest2D(final J2DNode j2DNode)
    {
        final PickTest2D pickTest2D;
        if (j2DNode instanceof J2DGraphEdge)
        {
            pickTest2D = this.j2DGeometryPickTest;
        } else
        {
            pickTest2D = this.j2DInteriorPickTest;
        }
        return pickTest2D;
    }

}
