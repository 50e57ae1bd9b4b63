package de.daldavik.infocable.geom.app.db;

import de.daldavik.cafm.geom.scene.entity.SceneType;

import java.awt.Color;

/**
 * Constants for MDL drawing creation.
 */
public interface MdlDrawingConstants {

    /**
     * Font name handed to DGN output when no other font is set.
     */
    public static final String DGN_DEFAULT_FONT_NAME = "ENGINEERING";
    
    /** Globale Zeichenmassstab zwischen Bauteilebene und Rackebene. */
    public static final double MDL_STANDARD_RACK_SCALE = 100;
    /** Globale Zeichenmassstab fuer die Bauteilebene (= Raumplanebene). */
    public static final double MDL_DEFAULT_AREA_COMPONENT_SCALE = 30.;
    /** Globale Textgroesse (fuer TKN in ViewGroup). */
    public static final double MDL_DEFAULT_AREA_TKN_SCALE = 15;
    /** Globale Zeichenmassstab fuer die Stockwerk Ebene. */
    public static final double MDL_DEFAULT_FLOOR_COMPONENT_SCALE = 1.;
    /** Globale Textgroesse (fuer TKN in ViewGroup). */
    public static final double MDL_DEFAULT_FLOOR_TKN_SCALE = 1;
    /** Maximale MicroStation Linienstaerke. */
    public final static int MDL_MAX_LINEWEIGHTS = 32 - 1;

    /**
     * Only rack scenes use the rack scale of 100. Every other scene type, and null, draws at 1.
     */
    public default double getMdlDrawingScale(final SceneType sceneType) {
        if(sceneType == SceneType.Rack) {
            return MDL_STANDARD_RACK_SCALE;
        } else {
            return 1;
        }
    }

    public static final double PORT_INSTANCE_TEXT_HEIGHT = 4.5;
    /** Standard-Schrifthoehe fuer Installation-Labels. */
    public final static double INSTALLATION_TEXT_HEIGHT = 10;
    /** Defaulttext height to reduce or increase the text scale of MicroStation */
    public final static double DEFAULT_TEXT_HEIGT = 70; 
    /** Winkel, um die der Installationtext rechts ueber dem Installation-Objekt tilded wird. */
    final static double INSTALLATION_ANGLE = Math.toRadians(60);
    /** Instanzen-Labelfarbe. */
    final static Color INSTANCE_TEXT_COLOR = Color.YELLOW;

    /** Erzeugt aus der Swing Fontgroesse eine Fontgroesse fuer MicroStation. */
    public static double scaleToMdlFontSize(final double fontSize) {
        // Schriftintervalle verkleinern, sodass Schriftgroesse nicht groesser erscheint als in Swing.
        return Math.round(fontSize * 1.4);
    }

}
