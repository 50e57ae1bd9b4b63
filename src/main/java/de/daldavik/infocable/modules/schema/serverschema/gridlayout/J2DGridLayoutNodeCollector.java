package de.daldavik.infocable.modules.schema.serverschema.gridlayout;

import de.daldavik.cafm.geom.j2d.model.J2DGroup;
import de.daldavik.infocable.modules.schema.serverschema.splittingposition.AreaPartitionPoints;

import java.awt.Graphics2D;

/**
 * Holds the four quadrants of a grid and can merge their cells into one 2D array. All four areas
 * must be set before paint or unionGridLayoutNodes is called, since both use every area without a
 * null check.
 */
public class J2DGridLayoutNodeCollector extends J2DGroup {
    /* der Übersichtlichkeit halber werden die vier Areas noch einmal explizit aufgeführt */
    private J2DGridLayoutNode upperLeftArea;
    private J2DGridLayoutNode upperRightArea;
    private J2DGridLayoutNode lowerLeftArea;
    private J2DGridLayoutNode lowerRightArea;
    /** Splitting-Points, diese bilden den Übergang zwischen den vier Areas. */
    private AreaPartitionPoints splittingPositions;

    /** zeichnet Viererleiste */
    @Override
    public void paint(Graphics2D g) {
        // Areas are painted in fixed order upper left, upper right, lower left, lower right, so a
        // later area draws over an earlier one where they overlap.
        upperLeftArea.paint(g);
        upperRightArea.paint(g);
        lowerLeftArea.paint(g);
        lowerRightArea.paint(g);
    }

    /** Gesamtviererleiste besteht aus vier Bereichen. Die dem Objekt
     * zugrunde liegende Enum PositionInView gibt an, welcher Bereich gemeint ist. */
    public void setGridLayoutNode(J2DGridLayoutNode gridLayoutNode, PositionInView positionInView) {
        // Only the four real areas are stored; MIDDLE_LEFT_AREA, MIDDLE_RIGHT_AREA and NONE match
        // no case and the node is dropped without notice.
        switch (positionInView) {
            case UPPER_LEFT_AREA:
                this.upperLeftArea = gridLayoutNode;
                break;
            case UPPER_RIGHT_AREA:
                this.upperRightArea = gridLayoutNode;
                break;
            case LOWER_LEFT_AREA:
                this.lowerLeftArea = gridLayoutNode;
                break;
            case LOWER_RIGHT_AREA:
                this.lowerRightArea = gridLayoutNode;
                break;
        }
    }

    /** gibt anhand der in PositionInView enthaltenen Informationen den Bereich der
     * Viererleiste zurück */
    public J2DGridLayoutNode getNodes(PositionInView position) {
        // For the four real areas the stored node is returned, which is null if it was never set.
        switch (position) {
            case UPPER_LEFT_AREA:
                return this.upperLeftArea;
            case UPPER_RIGHT_AREA:
                return this.upperRightArea;
            case LOWER_LEFT_AREA:
                return this.lowerLeftArea;
            case LOWER_RIGHT_AREA:
                return this.lowerRightArea;
        }

        // Reached only for MIDDLE_*, NONE and not null (a null position throws in the switch);
        // each call returns a new empty 0 by 0 node, not a stored one.
        return new J2DGridLayoutNode(0, 0);
    }

    /** gibt den linken oberen Teil der Viererleiste zurück */
    public J2DGridLayoutNode getUpperLeftArea() {
        return upperLeftArea;
    }

    /** gibt den rechten oberen Teil der Viererleiste zurück */
    public J2DGridLayoutNode getUpperRightArea() {
        return upperRightArea;
    }

    /** gibt den linken unteren Teil der Viererleiste zurück */
    public J2DGridLayoutNode getLowerLeftArea() {
        return lowerLeftArea;
    }

    /** gibt den rechten unteren Teil der Viererleiste zurück */
    public J2DGridLayoutNode getLowerRightArea() {
        return lowerRightArea;
    }

    /** vereinigt die vier Teilbereiche der Viererleiste zu einem
     * Objekt gleichen Types */
    public J2DRectangleServerSchema[][] unionGridLayoutNodes() {
        /* es wird die Anzahl der maximal erforderlichen Zeilen und Spalten
         * berechnet, um das Zweidimensionale Array für die komplette Viererleiste
         * "groß" genug zu bauen. */
        int numberOfRows = calculateNumberOfRows();
        // Example: upper left 2x3, upper right 4x1, lower left 5x3, lower right 1x2 gives rows
        // max(5+4, 1+4) = 9 and columns max(3+1, 3+2) = 5.
        int numberOfColumns = calculateNumberOfColumns();
        // Cells that no area covers stay null, so callers of the result must allow for null
        // entries.
        J2DRectangleServerSchema[][] unionOfGridLayoutNodes = new J2DRectangleServerSchema[numberOfRows][numberOfColumns];

         // Row and column offsets come only from the area sizes, so the copy order does not change
         // the result unless two areas map onto the same cell, in which case the later copy wins.
         copyUpperLeftArea(unionOfGridLayoutNodes);

        copyLowerLeftArea(unionOfGridLayoutNodes);

        copyLowerRightArea(unionOfGridLayoutNodes);

        copyUpperRightArea(unionOfGridLayoutNodes);

        return unionOfGridLayoutNodes;
    }

    /** berechnet die maximale Anzahl der Zeilen, welche die Viererleiste enthalten
     * soll. Für den linken Bereich wird die Zeilenanzahl des linken unteren Bereichs
     * und die größere Zeilenanzahl der oberen Bereiche addiert, für den rechten Bereich
     * die Zeilenanzahlen des rechten unteren und rechten oberen Bereichs. Das Maximum
     * beider Summen wird zurückgegeben. */
    private int calculateNumberOfRows() {
        // The left sum uses the larger of both upper row counts, not just upper left, while the
        // right sum uses upper right alone.
        int numberOfRowsLeftArea = getNumberOfRowsLowerLeftArea() + getNumberOfRowsUpperArea();
        int numberOfRowsRightArea = getNumberOfRowsLowerRightArea() + getNumberOfRowsUpperRightArea();
        return Integer.max(numberOfRowsLeftArea, numberOfRowsRightArea);
    }

    /** Berechnet die Anzahl der Spalten im oberen und im unteren Bereich
     * und gibt das Maximum beider Werte zurück. */
    private int calculateNumberOfColumns() {
        // Column counts are taken from row 0 of each area, so all rows of an area are taken to
        // have the same length.
        int numberOfColumnsUpperArea = getNumberOfColumnsUpperLeftArea() + getNumberOfColumnsUpperRightArea();
        int numberOfColumnsLowerArea = getNumberOfColumnsLowerLeftArea() + getNumberOfColumnsLowerRightArea();
        return Integer.max(numberOfColumnsUpperArea, numberOfColumnsLowerArea);
    }

    /** Berechnet die Anzahl der Zeilen in den oberen Bereichen der Viererleiste,
     * indem die linken und rechten "oberen" Bereiche miteinander verglichen werden. */
    private int getNumberOfRowsUpperArea() {
        // Both upper areas must be set, or this throws a NullPointerException.
        return Integer.max(upperLeftArea.getJ2DChildNodes().length, upperRightArea.getJ2DChildNodes().length);
    }

    /** Gibt die Anzahl der Spalten im linken oberen Bereich der Viererleiste zurück. */
    private int getNumberOfColumnsUpperLeftArea() {
        return getNumberOfColumns(upperLeftArea);
    }

    /** Gibt die Anzahl der Spalten im linken unteren Bereich der Viererleiste zurück. */
    private int getNumberOfColumnsLowerLeftArea() {
        return getNumberOfColumns(lowerLeftArea);
    }

    /** Gibt die Anzahl der Spalten im rechten oberen Bereich der Viererleiste zurück. */
    private int getNumberOfColumnsUpperRightArea() {
        return getNumberOfColumns(upperRightArea);
    }

    /** gibt die Anzahl der Spalten im rechten unteren Bereich der Viererleiste zurück. */
    private int getNumberOfColumnsLowerRightArea() {
        return getNumberOfColumns(lowerRightArea);
    }

    /** Gibt die Anzahl der Zeilen im linken unteren Bereich der Viererleiste zurück. */
    private int getNumberOfRowsLowerLeftArea() {
        return getNumberOfRows(lowerLeftArea);
    }

    /** Gibt die Anzahl der Zeilen im rechten oberen Bereich der Viererleiste zurück. */
    private int getNumberOfRowsUpperRightArea() {
        return getNumberOfRows(upperRightArea);
    }

    /** Gibt die Anzahl der Zeilen im rechten unteren Bereich der Viererleiste zurück. */
    private int getNumberOfRowsLowerRightArea() {
        return getNumberOfRows(lowerRightArea);
    }

    /** Gibt die Anzahl der Spalten des jeweiligen Bereichs zurück. Es ist davon auszugehen,
     * dass sich die Anzahl der Spalten nicht ändert. */
    private int getNumberOfColumns(J2DGridLayoutNode area) {
        // An area with no rows counts as zero columns instead of failing on index 0.
        if(area.getJ2DChildNodes().length > 0) {
            return area.getJ2DChildNodes()[0].length;
        }

        return 0;
    }

    /**
     * Rows are the length of the outer child array.
     */
    private int getNumberOfRows(J2DGridLayoutNode area) {
        return area.getJ2DChildNodes().length;
    }

    /**
     * Kopiert den linken unteren Bereich der Viererleiste an den Anfang
     * des zweidimensionalen Arrays.
     *
     * @param unionOfGridLayoutNodes bekommt das zweidimensionale Array, in
     *                               das der linke untere Bereich der Viererleiste
     *                               kopiert wird.
     */
    private void copyLowerLeftArea(J2DRectangleServerSchema[][] unionOfGridLayoutNodes) {
        // Lower left sits at row 0, column 0 of the merged array.
        copyArea(unionOfGridLayoutNodes, lowerLeftArea.getJ2DChildNodes().length, getNumberOfColumnsLowerLeftArea(), 0, 0, lowerLeftArea);
    }

    /**
     * Kopiert den linken oberen Bereich der Viererleiste in das
     * zweidimensionale Array, hinter die Zeilen des linken unteren Bereichs.
     *
     * @param unionOfGridLayoutNodes bekommt das zweidimensionale Array, in das
     *                               der linke obere Bereich der Viererleiste
     *                               kopiert wird.
     */
    private void copyUpperLeftArea(J2DRectangleServerSchema[][] unionOfGridLayoutNodes) {
        // Placed at row offset equal to the lower left row count, so in the merged array the upper
        // area follows the lower one in row index.
        copyArea(unionOfGridLayoutNodes, upperLeftArea.getJ2DChildNodes().length, getNumberOfColumnsUpperLeftArea(), lowerLeftArea.getJ2DChildNodes().length, 0, upperLeftArea);
    }

    /**
     * Kopiert den rechten unteren Bereich der Viererleiste in das
     * zweidimensionale Array, neben die Spalten des linken unteren Bereichs.
     * Nicht belegte Felder des Arrays bleiben <b>null</b>.
     *
     * @param unionOfGridLayoutNodes bekommt den inhalt des rechten
     *                               unteren Bereichs der Viererleiste.
     */
    private void copyLowerRightArea(J2DRectangleServerSchema[][] unionOfGridLayoutNodes) {
        // Placed at row 0, shifted right by the lower left column count.
        copyArea(unionOfGridLayoutNodes, lowerRightArea.getJ2DChildNodes().length, getNumberOfColumnsLowerRightArea(), 0, getNumberOfColumnsLowerLeftArea(), lowerRightArea);
    }

    /**
     * Kopiert den rechten oberen Bereich der Viererleiste in das
     * zweidimensionale Array, hinter die Zeilen des rechten unteren Bereichs
     * und neben die Spalten des linken oberen Bereichs.
     * Nicht belegte Felder des Arrays bleiben <b>null</b>.
     *
     * @param unionOfGridLayoutNodes bekommt den oberen rechten Bereich der Viererleiste.
     */
    private void copyUpperRightArea(J2DRectangleServerSchema[][] unionOfGridLayoutNodes) {
        // The row offset is the lower right row count and the column offset is the upper left
        // column count, so both right areas are stacked independently of the left side.
        copyArea(unionOfGridLayoutNodes, upperRightArea.getJ2DChildNodes().length, getNumberOfColumnsUpperRightArea(), lowerRightArea.getJ2DChildNodes().length, getNumberOfColumnsUpperLeftArea(), upperRightArea);
    }

    /**
     * Kopiert den Inhalt des gridLayoutNode's in das zweidimensionale
     * Array <i>unionOfGridLayoutNodes</i>.
     *
     * @param unionOfGridLayoutNodes das Zielarray, in das kopiert wird.
     * @param rowCount               enthält die Anzahl der Zeilen, welchen der uebgebene
     *                               Bereich enthalten soll.
     * @param columnCount            enthält die Anzahl der Spalten, welches der uebergebene
     *                               Bereich enthalten soll.
     * @param rowOffset              der Abstand in Reihen zum oberen Rand des zweidimensionalen Arrays.
     * @param columnOffset           der Abstand in Spalten zum linken Rand des zweidimensionalen Arrays.
     * @param gridLayoutNode         enthält den Bereich der Viererleiste, welcher an die genannte Stelle
     *                               kopiert werden soll.
     */
    private void copyArea(J2DRectangleServerSchema[][] unionOfGridLayoutNodes, int rowCount, int columnCount, int rowOffset, int columnOffset, J2DGridLayoutNode gridLayoutNode) {
        // Each source row must hold at least columnCount entries and the target must be large
        // enough, otherwise ArrayIndexOutOfBoundsException is thrown.
        for (int i = 0; i < rowCount; i++) {
            for (int j = 0; j < columnCount; j++) {
                // Cell references are copied, not cloned, so the merged array and the areas share
                // the same rectangle objects.
                unionOfGridLayoutNodes[i + rowOffset][j + columnOffset] = gridLayoutNode.getJ2DChildNodes()[i][j];
            }
        }
    }

    /** gibt die Informationen über die Splittingpunkte zurück. */
    public AreaPartitionPoints getSplittingPositions() {
        return splittingPositions;
    }

    /** setzt die Informationen über die Splittingpunkte. */
    public void setSplittingPositions(AreaPartitionPoints splittingPositions) {
        this.splittingPositions = splittingPositions;
    }
}
