package de.daldavik.infocable.geom.j2d.view.schema;

public class HeaderFooterConstants {

    /**
     * Diff (in Pixel) between PrintableHeader bottom line and view-(model-)
     * upper border.
     */
    public static int getHeaderHeightOfFrame() {
        // Header and footer heights of the frame must stay below the matching view heights, 60 and
        // 25.
        return 18;
    }

    /**
     * Diff (in Pixel) between PrintableFooter upper line and view-(model-)
     * lower border
     * <em>plus diff (eventually) to real (bottom) boundaries of created
     * image</em>
     */
    public static int getFooterHeightOfFrame() {
        return 10;
    }

    /**
     * should be higher than header-height of frame.
     */
    public static int getHeaderHeightOfView() {
        return 60;
    }

    /**
     * should be higher than footer-height of frame.
     */
    public static int getFooterHeightOfView() {
        return 25;
    }
    
    /**
     * Header paint listener is painting a big rectangle over the view. Think of it
     * as a background for header text. Below is the default margin to the left
     * and right side of frame.
     */
    public static int getSideMarginOfFrame() {
        return 5;
    }
}
