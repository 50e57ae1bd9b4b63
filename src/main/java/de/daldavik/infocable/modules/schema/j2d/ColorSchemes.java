package de.daldavik.infocable.modules.schema.j2d;

import de.daldavik.cafm.geom.j2d.model.FillShape;
import de.daldavik.cafm.geom.scene.properties.LineStyle;
import de.daldavik.infocable.model.records.Location;

import java.awt.Color;
import java.awt.LinearGradientPaint;
import java.awt.MultipleGradientPaint;
import java.awt.Paint;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

public class ColorSchemes
{
    /**
     * Creates a base gradient whose colors change at 0, 0.5 and 1 of a chosen distance size
     *
     * @param bg 1st color of the gradient
     * @param bg1 2nd color of the gradient
     * @param x0 minimum x value of the parent shape of the drawn fill and its border
     * @param x1 maximum x value of the parent shape of the drawn fill and its border
     * @param scale zoom factor
     * @return the resulting basis gradient
     */
    public static LinearGradientPaint getLinearGradient(Color bg, Color bg1, double x0, double x1, double scale)
    {
        // The gradient runs horizontally in scaled coordinates and is symmetric: bg at both ends,
        // bg1 in the middle. With x0 = 10, x1 = 30 and scale 2 it spans x 20 to 60 with bg1 at x
        // 40. NO_CYCLE keeps the end color beyond either end point.
        return new LinearGradientPaint(new Point2D.Float((float)(x0*scale),0), new Point2D.Float((float)(x1*scale),0),
                new float[]{0, 0.5f, 1}, new Color[]{bg, bg1, bg}, MultipleGradientPaint.CycleMethod.NO_CYCLE);
    }

    /**
     * Creates a base gradient whose colors change at 0, 0.5 and 1 of a chosen vertical size
     *
     * @param bg 1st color of the gradient
     * @param bg1 2nd color of the gradient
     * @param x0 minimum y value of the parent shape of the drawn fill and its border
     * @param x1 maximum y value of the parent shape of the drawn fill and its border
     * @param scale zoom factor
     * @return the resulting basis gradient
     */
    public static LinearGradientPaint getVerticalLinearGradient(Color bg, Color bg1, double x0, double x1, double scale)
    {
        // Same symmetric gradient as above but along y; x0 and x1 are treated as vertical bounds
        // here.
        return new LinearGradientPaint(new Point2D.Float(0,(float)(x0*scale)), new Point2D.Float(0,(float)(x1*scale)),
                new float[]{0, 0.5f, 1}, new Color[]{bg, bg1, bg}, MultipleGradientPaint.CycleMethod.NO_CYCLE);
    }

    /**
     * Color scheme for structure-dependent boxes and port location boxes.
     */
    public interface ColorScheme
    {
        /**
         * Base color for the backgrounds of structure-dependent objects
         * @return default background color
         */
        Color getDefaultColor();

        /**
         * Base color for the backgrounds of active ports
         * @return active port color
         */
        Color getActiveColor();

        /**
         * Base color for the backgrounds of passive ports
         * @return passive port color
         */
        Color getPassiveColor();

        /**
         * Base color for the parts of port location boxes representing end points
         * @return port location color
         */
        Color getEndColor();

        /**
         * Base color for the backgrounds of port location boxes
         * @return port location background color
         */
        Color getInsideColor();

        /**
         * Base color for the backgrounds of boxes to represent their clicked selection state
         * @return selected structure background color
         */
        Color getClickedColor();

        /**
         * Base color used to mix with the backgrounds
         * @return color mixing background color
         */
        Color getMixColor();

        /**
         * Color for title text background for title text box
         * @return title text background color
         */
        Color getShowTitleColor();

        /**
         * Color for background for hidden title text box
         * @return hidden title background color
         */
        Color getHideTitleColor();

        /**
         * Base color for lines
         * @return line color
         */
        Color getLineColor();

        /**
         * Check whether flat fills are used instead of gradients
         * @return flat fills used or not
         */
        boolean isFlat();

        /**
         * Determine the default background color of a highlighted or clicked box.
         * @param clicked structure or selection clicked?
         * @return the detected color wanted
         */
        default Color getBoxColor(boolean clicked)
        {
            // Only the clicked flag matters; any scheme-specific flat handling comes from
            // getClickedColor.
            return clicked ? getClickedColor() : getDefaultColor();
        }
    }

    /**
     * Light color scheme for structure-dependent boxes and port location boxes
     */
    public static class LightScheme implements ColorScheme
    {
        /**
         * The active, passive and end colors match those of GreyScheme; the light PPV scheme reads
         * these fields directly, so changing them also changes port node colors.
         */
        static final Color COLOR_ACTIVE = new Color(255, 180, 0);

        static final Color COLOR_PASSIVE = new Color(0, 212, 0);

        static final Color COLOR_END = new Color(0, 170, 255);

        static final Color COLOR_MIX = new Color(242, 242, 245);

        static final Color COLOR_INSIDE = new Color(250, 230, 170);

        static final Color COLOR_CLICKED = new Color(255, 240, 90);

        static final Color COLOR_DEFAULT = new Color(230, 235, 240);

        static final Color COLOR_SHOW = new Color(255, 255, 180);

        static final Color COLOR_LINE = new Color(80, 100, 140);

        /**
         * <code>true</code> if fills are drawn without gradient
         */
        private boolean flat;

        public LightScheme(boolean flat)
        {
            this.flat = flat;
        }

        @Override
        public Color getDefaultColor()
        {
            return COLOR_DEFAULT;
        }

        @Override
        public Color getActiveColor()
        {
            return COLOR_ACTIVE;
        }

        @Override
        public Color getPassiveColor()
        {
            return COLOR_PASSIVE;
        }

        @Override
        public Color getEndColor()
        {
            return COLOR_END;
        }

        @Override
        public Color getInsideColor()
        {
            return COLOR_INSIDE;
        }

        @Override
        public Color getClickedColor()
        {
            // Without a gradient the clicked fill would look darker than the gradient variant, so
            // flat mode uses a brighter shade.
            return flat ? COLOR_CLICKED.brighter() : COLOR_CLICKED;
        }

        @Override
        public Color getMixColor()
        {
            return COLOR_MIX;
        }

        @Override
        public Color getLineColor()
        {
            return COLOR_LINE;
        }

        @Override
        public boolean isFlat()
        {
            return flat;
        }

        @Override
        public Color getShowTitleColor()
        {
            return COLOR_SHOW;
        }

        @Override
        public Color getHideTitleColor()
        {
            // The hidden title background reuses the mix color rather than a separate constant.
            return COLOR_MIX;
        }

        /**
         * Flat mode can be switched after construction, unlike GreyScheme, whose flag is final.
         */
        public void setFlat(boolean flat)
        {
            this.flat = flat;
        }
    }

    /**
     * Grey color scheme for structure-dependent boxes and port location boxes
     */
    public static class GreyScheme implements ColorScheme
    {
        static final Color COLOR_ACTIVE = new Color(255, 180, 0);

        static final Color COLOR_PASSIVE = new Color(0, 212, 0);

        static final Color COLOR_END = new Color(0, 170, 255);

        static final Color COLOR_MIX = new Color(230, 230, 230);

        static final Color COLOR_INSIDE = new Color(242, 204, 153);

        static final Color COLOR_CLICKED = new Color(255, 240, 85);

        private final boolean flat;

        public GreyScheme(boolean flat)
        {
            this.flat = flat;
        }

        @Override
        public Color getDefaultColor()
        {
            // Default fill and line colors come from FillShape, so this scheme follows the drawing
            // defaults instead of fixed values.
            return FillShape.DEF_COLOR;
        }

        @Override
        public Color getActiveColor()
        {
            return COLOR_ACTIVE;
        }

        @Override
        public Color getPassiveColor()
        {
            return COLOR_PASSIVE;
        }

        @Override
        public Color getEndColor()
        {
            return COLOR_END;
        }

        @Override
        public Color getInsideColor()
        {
            return COLOR_INSIDE;
        }

        @Override
        public Color getClickedColor()
        {
            return  COLOR_CLICKED;
        }

        @Override
        public Color getMixColor()
        {
            return COLOR_MIX;
        }

        @Override
        public Color getLineColor() {return FillShape.DEF_LINE_COLOR;}

        @Override
        public boolean isFlat()
        {
            return flat;
        }

        @Override
        public Color getShowTitleColor()
        {
            // Title colors are borrowed from the light scheme, so both schemes share them.
            return LightScheme.COLOR_SHOW;
        }

        @Override
        public Color getHideTitleColor()
        {
            return LightScheme.COLOR_MIX;
        }
    }

    /**
     * Interface for various {@link de.daldavik.infocable.modules.schema.j2d.J2DPortBoxDecorator.PortNodeAttributes} provider classes
     * implemented by different schemes
     */
    public interface PPVColorScheme
    {
        /**
         * Check whether flat fills are wanted instead of gradients
         * @return true or false
         */
        boolean isFlat();

        /**
         * Give default brighter background color
         * @return background color light
         */
        Color getDefaultColor();

        /**
         * Give background color of a clicked node
         * @return clicked background color
         */
        Color getClickedColor();

        /**
         * Give mix color between light and dark
         * @return mix color
         */
        Color getMixColor();

        /**
         * The light lines of the port in a box scheme
         * @return the light color
         */
        Color getLightLineColor();

        /**
         * The dark boundary lines of the port in a box scheme
         * @return the dark color
         */
        Color getDarkLineColor();

        /**
         * Get background color of a node instance, depending on its information flow
         * @param type information flow 'active','passive'
         * @return background color
         */
        Color getTypeColor(NodeInstanceType type);

        /**
         * Get background color for the port label in a box scheme
         * @param flag whether the darker variant is wanted
         * @return the color for the label
         */
        Color getPortLabelColor(boolean flag);

        /**
         * Get mix color for the port in a box scheme
         * @param flag whether the darker variant is wanted
         * @return the port mix color
         */
        Color getPortMixColor(boolean flag);

        /**
         * Get background color for the port location box in a box scheme
         * @param loc the port location
         * @return the color for the port location box
         */
        Color getPortLocationColor(Location loc);

    }

    /**
     * Light pale scheme for port nodes
     */
    public static class LightPPVColorScheme implements PPVColorScheme
    {
        private boolean flat;

        public LightPPVColorScheme(boolean flat)
        {
            this.flat = flat;
        }

        @Override
        public Color getDefaultColor()
        {
            return LightScheme.COLOR_DEFAULT;
        }

        @Override
        public Color getClickedColor()
        {
            // Kept in step with LightScheme.getClickedColor so boxes and port nodes look the same
            // when clicked.
            return flat ? LightScheme.COLOR_CLICKED.brighter() : LightScheme.COLOR_CLICKED;
        }

        @Override
        public Color getMixColor()
        {
            return LightScheme.COLOR_MIX;
        }

        @Override
        public Color getLightLineColor()
        {
            return new Color(180, 200, 240);
        }

        @Override
        public Color getDarkLineColor()
        {
            return LightScheme.COLOR_LINE;
        }

        @Override
        public boolean isFlat()
        {
            return flat;
        }

        @Override
        public Color getPortLocationColor(Location loc)
        {
            // Only BACK gets the blue shade; every other location, including future ones, gets the
            // pink one. A null location throws here.
            return loc.equals(Location.BACK) ? new Color(145, 211, 255) : new Color(255, 190, 255);
        }

        @Override
        public Color getPortLabelColor(boolean dark)
        {
            return dark ? new Color(200, 205, 215) : new Color(235, 240, 250);
        }

        @Override
        public Color getPortMixColor(boolean dark)
        {
            // The light variant reuses the general mix color; only the dark variant has its own
            // grey.
            return dark ? new Color(222, 222, 225) : getMixColor();
        }

        public Color getActiveColor()
        {
            return LightScheme.COLOR_ACTIVE;
        }

        public Color getPassiveColor()
        {
            return LightScheme.COLOR_PASSIVE;
        }

        @Override
        public Color getTypeColor(NodeInstanceType type)
        {
            // Types other than ACTIVE and PASSIVE fall back to the default background; a null type
            // throws.
            return type.equals(NodeInstanceType.ACTIVE) ? getActiveColor() : type.equals(NodeInstanceType.PASSIVE) ? getPassiveColor() : getDefaultColor();
        }

        public void setFlat(boolean flat)
        {
            this.flat = flat;
        }
    }

    public static J2DPortBoxDecorator.PortNodeAttributes createPortColorScheme(PPVColorScheme scheme, boolean horizontal, Rectangle2D parent)
    {
        // Convenience overload for unscaled drawing, with a zoom factor of 1.
        return createPortColorScheme(scheme, horizontal, parent, 1);
    }

    /**
     * Functional wrapper generating a color scheme for the nodes, lines and fills of a ppv port represented
     * as a long box.
     *
     * @param scheme the color scheme
     * @param horizontal horizontal or vertical direction of the fill gradient
     * @param parent parent or bounding box shape to compute the internal linear gradient
     * @param scale the zoom factor
     * @return the resulting port attribute wrapper
     */
    public static J2DPortBoxDecorator.PortNodeAttributes createPortColorScheme(PPVColorScheme scheme, boolean horizontal, Rectangle2D parent, double scale)
    {
        // The returned attributes capture scheme, orientation, parent bounds and scale; colors are
        // read from the scheme on every call, so a later setFlat takes effect, but parent and
        // scale stay as passed.
        return new J2DPortBoxDecorator.PortNodeAttributes()
        {
            @Override
            public LineStyle getBoundaryLineStyle()
            {
                // The boundary line is created with width 50 and an empty dash array, while inner
                // lines use width 1.
                return new LineStyle(scheme.getDarkLineColor(), 50f, new float[]{});
            }

            @Override
            public LineStyle getInnerLineStyle()
            {
                return new LineStyle(scheme.getLightLineColor(), 1f, new float[]{});
            }

            @Override
            public Paint getPortLocationColor(Location loc)
            {
                return scheme.getPortLocationColor(loc);
            }

            @Override
            public Paint getFillPaint(boolean even)
            {
                // The even flag picks the darker label and mix variants, so alternating port rows
                // differ in shade.
                Color color = scheme.getPortLabelColor(even);

                if(scheme.isFlat())
                {
                    return color;
                } else {

                    // The gradient spans the full parent bounds along the chosen axis, so all port
                    // fills in one parent share one gradient instead of each starting over.
                    return horizontal ? getLinearGradient(color, scheme.getPortMixColor(even), parent.getX(), parent.getMaxX(), scale) : getVerticalLinearGradient(color, scheme.getPortMixColor(even), parent.getY(), parent.getMaxY(), scale);
                }
            }

            @Override
            public double getPortLocationWidth()
            {
                // The location box is one normal icon wide plus a 5 unit margin, scaled by zoom;
                // e.g. a 16 wide icon at scale 2 gives 42.
                return  (J2DLayoutUtil.NORMAL_ICON.getSize().getWidth()+5)*scale;
            }
        };
    }
}
