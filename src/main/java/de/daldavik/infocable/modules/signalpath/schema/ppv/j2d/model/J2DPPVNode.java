/*
 * Draws a filled, outlined box for one PPV graph node and holds the object it represents, which
 * getInstance returns. The constructor sets the box fill from the colour scheme and the clicked
 * state, sets a dark line style, and then calls build once the box is styled. Non-flat schemes get
 * a gradient along the node's long axis.
 */
package de.daldavik.infocable.modules.signalpath.schema.ppv.j2d.model;

import de.daldavik.cafm.geom.j2d.model.FillShape;
import de.daldavik.cafm.geom.j2d.model.schema.J2DBoxNode;
import de.daldavik.cafm.geom.j2d.model.schema.J2DGraphNode;
import de.daldavik.cafm.geom.scene.properties.InstanceSupplier;
import de.daldavik.infocable.modules.schema.j2d.ColorSchemes;

import java.awt.Color;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.geom.Rectangle2D;

public class J2DPPVNode<T> extends J2DBoxNode implements J2DGraphNode, InstanceSupplier<T>
{

    private T node;

    public J2DPPVNode(T node, Rectangle2D rect, ColorSchemes.PPVColorScheme scheme, boolean horiziz, boolean clicked)
    {
        super(rect, 100.0);
        this.node = node;
        rectBox.setPaint(getFillColor(scheme, horiziz, clicked));
        rectBox.setFill(true);
        rectBox.setLineStyle(scheme.getDarkLineColor(), 100.0f, new float[0]);
        build();
    }

    /**
     * Chooses clicked or default colour; flat schemes use it as is, others blend it with the mix
     * colour across the box.
     */
    private Paint getFillColor(ColorSchemes.PPVColorScheme scheme, boolean horiziz, boolean clicked)
    {
        Color color = clicked ? scheme.getClickedColor() : scheme.getDefaultColor();
        if( scheme.isFlat() ) return color;
        // Horizontal nodes get the gradient from minX to maxX, vertical ones from minY to maxY, so
        // the shading follows the layout direction.
        return horiziz ? 
                ColorSchemes.getLinearGradient(color, scheme.getMixColor(), rect.getMinX(), rect.getMaxX(), 100.0) :
                ColorSchemes.getVerticalLinearGradient(color, scheme.getMixColor(), rect.getMinY(), rect.getMaxY(), 100.0);
    }

    @Override
    public T getInstance()
    {
        return node;
    }
    
    /**
     * Makes method publicly accessible.
     * 
     * @param box       Box to draw.
     * @param gp        Shape to add.
     */
    @Override
    public void addShape(FillShape box, Shape gp)
    {
        super.addShape(box, gp);
    }

}
