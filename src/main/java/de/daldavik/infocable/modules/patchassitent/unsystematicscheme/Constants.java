/*
 * Collects static numeric settings for the scheme code: grid and text-area sizes, minimum
 * distances, a tolerance, path spacing, a crossing factor and a scheme count limit. Fields without
 * final can be reassigned at runtime.
 */
package de.daldavik.infocable.modules.patchassitent.unsystematicscheme;

public class Constants {
	public static final int RESOLUTION = 100;
	
	private Constants() {}
	
    public static int SIZE_OF_GRID = 100;

    /**
     * Computed once at class initialization as 12 * 100 = 1200; later changes to SIZE_OF_GRID do
     * not update it.
     */
    public static int HEIGHT_OF_TEXTAREA = 12 * SIZE_OF_GRID;
    
    public static double MIN_DISTANCE_BETWEEN_LABELGROUPS = 5000;

    public static final int MIN_ALLOWED_RATIO_FOR_ASSIGNMENT = 50;

    public static int NUMBER_OF_LABEL_ROW_IN_UP_BOTTOM_AREA = 2;

    public static double MIN_DISTANCE_OF_LABELS_IN_LABELGROUPS = 0;

    public static final double MIN_DISTANCE_OF_NO_PATHES_TO_COMPONENT = 4000;

    public static final double MIN_DISTANCE_OF_LABELGROUP_TO_COMPONENT = 5000;

    public static final double TOLERANCE = 0.01;

    public static int SIZE_OF_NOTALLOWEDFORPATH_NEXT_TO_AREAS_LEFT_RIGHT = 4;
    public static int SIZE_OF_NOTALLOWEDFORPATH_NEXT_TO_AREAS_UP_BOTTOM = 8;

    public static int DISTANCE_BETWEEN_PATHES = 3;

    public static double FACTOR_FOR_CROSSING_NOT_ALLOWED = 1.2;

    public static int MAX_NUMBER_OF_SCHEMES_ALLOWED = 8;

}
