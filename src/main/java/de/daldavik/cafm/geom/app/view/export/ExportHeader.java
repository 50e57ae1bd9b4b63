package de.daldavik.cafm.geom.app.view.export;

import java.awt.FontMetrics;
import java.util.List;

/**
 * A view that gives the header of its exported pages.
 */
public interface ExportHeader {

    /**
     * Title of the header, apart from the rows that getHeaderRows fits to the width.
     */
    String getHeaderTitle();

    /**
     * @param fontMetrics the metrics of the header font
     * @param width the width of the header
     * @param colStart the indent of the rows
     * @return the header rows, each fitting the width
     */
    List<String> getHeaderRows(FontMetrics fontMetrics, double width, int colStart);
}
