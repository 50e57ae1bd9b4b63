package de.daldavik.infocable.modules.patchassitent;

import java.awt.Color;

public class PatchAssistentConstants {
	// Als Hilfsklasse nicht instanziierbar.
    private PatchAssistentConstants() {
    }
    // Farbe für den Korridor und der Portlinien und derer Umrandung,
    public static final Color BORDER_COLOR_TEXTAREAS = new Color(12, 12, 181);
    public static final Color COLOR_OF_PORTLINE = new Color(12, 12, 181);
    /**
     * Not final, so this value can be changed at runtime and affects all later drawing.
     */
    public static float STANDARD_STROKE_FOR_TEXTAREA_BOUNDS = 100;

    public static final float STROKE_OF_PORTLINE = 2;
    // Faktor, um wie viel die Felder in x und y Koordinatenrichtung skaliert wird
    public static final double scaleFactorFor = 0.5;
    // Genauigkeit: Anzahl der Punkte auf dem Kreise
    public static final double RESOLUTION = 100;
    // Berechnet aus den erzeugten Nodes oder aus der Datenbank
    public static TestMode testmode = TestMode.DATABASE_INSTANCES;

    // Skaliert die Höhe und Breite der Ansicht
    public static final double SCALE_OF_VIEW = 1000;
    // Breite des Bereiches für die Textbereiches
    public static final double TEXTAREA_WIDTH = 1750;
    // Minimaler Abstand zwischen Textbereich und Portbereich
    public static final double MIN_DISTANCE_BETWEEN_TEXTAREA_AND_PORTAREA = 4000;
    static final double  ha = 5;
    //Minimaler Abstand
	public static final double MIN_DISTANCE_BETWEEN_GROUPS = 1000;
    //Maximaler Abstand der Ports in der Portgruppe
    public static double MAX_ALLOWED_DISTANCE_IN_PORTGROUP_BETWEEN_PORTS = 2000;

    //Konstante für das Festlegen maximale Differenz von zwei Portpunkten der Portgruppe
    public static double MAX_DIFFERENCE_IN_PORTGROUP = 1000;

    /**
     * Not final; changing it affects every grouping that follows.
     */
    public static int MAX_NODES_PER_GROUP = 20;

    // Textfarbe die für das Highlight eines J2DNodes verwendet wird
    public static final Color HIGHLIGHT_COLOR = new Color(255, 246, 0);

    // Strichstärke für das Highlight
    public static final float HIGHTLIGHT_STROKE = 50;
    // Strichstärke für das Highlight von Ports
    public static final float HIGHTLIGHT_STROKE_PORT = 100;

    //Für Linien
    public static final float HIGHLIGHT_STROKE_LINE = 1.25f;

    public static final Color COLOR_FOR_TEXTLABELS = new Color(102, 0, 153);

    // maximale Breite der Vorderansicht
    public static final double maxWidthOfVorderansicht = 50000;
    public static final double HORIZONTAL_DISTANCE_BETWEEN_PORT_AND_BOUND = 500;
    public static final double VERTICAL_DISTANCE_BETWEEN_PORT_AND_BOUND = 1000;

    public static final double MAX_HEIGHT_OF_TEXTAREA = 15000;
    public static final double MIN_HEIGHT_OF_TEXTAREA = 7500;

    public static final double MARKER_PORT_RECTANGLE_EXPAND_VALUE = 100;

	public static final double WIDTH_OF_VIEW_FOR_UNSYSTEMATIC = 70000;
	public static final double HEIGHT_OF_VIEW_FOR_UNSYSTEMATIC = 60000;
}
