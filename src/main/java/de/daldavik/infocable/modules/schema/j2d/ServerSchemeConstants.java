/*
 * Sizes, spacings, styles and frame limits for the server scheme view, kept as static fields of a
 * class that cannot be instantiated. Several values are derived at class initialization: grid
 * 7*1=7, text area width 7*21=147, text area height 63 from ServerSchemeConstantsCalculator,
 * minimum component height 4*63+3*35+0.001=357.001. Many fields are non-final, and changing them
 * later does not recompute the derived values.
 */
package de.daldavik.infocable.modules.schema.j2d;

import de.daldavik.cafm.geom.scene.properties.LineStyle;

import java.awt.BasicStroke;
import java.awt.Color;

public class ServerSchemeConstants {

    private ServerSchemeConstants()
    {}



    /**
     * Scale to enlarge the whole ServerSchemeView
     */

    public static double SCALE_OF_VIEW = 1;

    //  SCALES
    public static final double SCALE = 1.0;        //  to scale all fonts, quadrat of the grid, Width of frames  etc.
    public static final double DXFSCALE = 0.01;


    public static final int SIZE_OF_LINEGRID_UNSCALED = 7;  // quadrat of grid in px

    /**
     * 7 * 1.0 = 7.0.
     */
    public static final double SIZE_OF_LINEGRID = SIZE_OF_LINEGRID_UNSCALED * SCALE;


    public static int DEFAULT_NUMBER_OF_LABELS = 3;


    public static int LINE_HEIGHT_OF_TEXTAREA_UNSCALED = 18 ;          //  depends on size of label

    /**
     * 18 * 1.0 = 18.0.
     */
    public static double LINE_HEIGHT_OF_TEXTAREA = LINE_HEIGHT_OF_TEXTAREA_UNSCALED * SCALE ;


    public final static int WIDTH_FACTOR = 21;

    /**
     * 7.0 * 21 = 147.0.
     */
    public static final double TEXTAREA_WIDTH = SIZE_OF_LINEGRID * WIDTH_FACTOR;

    /**
     * Evaluates to 63.0. The calculator reads DEFAULT_NUMBER_OF_LABELS and
     * LINE_HEIGHT_OF_TEXTAREA_UNSCALED while this class is still being initialized, so both must
     * stay declared above this line; otherwise they would still read 0. Changing them at runtime
     * does not update this value.
     */
    public static final double TEXTAREA_HEIGHT = ServerSchemeConstantsCalculator.calculateTextareaHeight();




    public static final int DEFAULT_LINES_BETWEEN_TEXTAREAS = 5;
    public static final double HORIZONTAL_SPACE_BETWEEN_TEXTAREAS = 35;
    public static final double VERTICAL_SPACE_BETWEEN_TEXTAREAS = 35;

    /**
     * Both equal one grid cell, 7.0.
     */
    public static final double LINEAREA_WIDTH = SIZE_OF_LINEGRID ;
    public static final double LINEAREA_HEIGHT = SIZE_OF_LINEGRID ;

    public static LineStyle LINESTYLE = new LineStyle(Color.BLACK, 10f, null );

    public static final Color LINE_COLOR = Color.BLACK;

    public static final float LINE_WIDTH = 1f;

    public static final int FONTSIZE_TEXTAREA = 12;  // in pixel
    public static final double FOOTER_HEIGHT = 25;  //  height of the sheetfooter
    public static final double RATIO_HEIGHT_WIDTH_IN_SERVERFRAME = 1.5;
    public static final double MINMIAL_RATIO_HEIGHT_WIDTH_IN_SERVERFRAME = 0.8;
    public static final double MIN_SPACE_BETWEEN_PORTAREA_AND_BOUND = 40;
    public static final Color RECTANGLE_NODE_COLOR = Color.LIGHT_GRAY;

    public static final double RESOLUTION = 100;
    public static final double SIDE_MARGIN_OF_SERVERSCHEMEVIEW = 40;
    public static final double FACTOR_FOR_NUMBER_OF_TEXTAREAS = 2;
    /**
     * A zero-width BasicStroke draws the thinnest line the device can render.
     */
    public static final BasicStroke STROKE_OF_PORT = new BasicStroke(0.0f);  // Used for Ports
    public static final double MAX_HEIGHT_OF_SERVERFRAME =  950.0;
    public static final double MAX_WIDTH_OF_SERVERFRAME =   1700.0;

    public static final double X_COORDINATE_OF_FRAME = 0.0;
    public static final double Y_COORDINATE_OF_FRAME = 0.0;
    public static  boolean IS_VERTICAL_COMPONENT = false;

    /**
     * 4*63 + 3*35 + 0.001 = 357.001, i.e. room for four text areas with three gaps, plus a small
     * margin.
     */
    public static double MIN_COMPONENT_HEIGHT =    4 * TEXTAREA_HEIGHT + 3 * VERTICAL_SPACE_BETWEEN_TEXTAREAS + 0.001;


    public static int NUMBER_OF_NOT_ALLOWED_LINES_NEXT_TO_TEXTAREA = 1;

    public static int MIN_LENGTH_BEFORE_BEND = 2;

    public static double PROPOPTIONAL_FACTOR_PORTAREA_PLACEMENT = 0.3;


}
