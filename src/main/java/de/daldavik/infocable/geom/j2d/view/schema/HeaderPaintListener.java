/*
 * Paints a translucent header band across the top of the view and a footer band at the bottom. The
 * header band holds a bold title, rows of wrapped key/value pairs and a gray divider; the footer
 * band holds the footer text, right-aligned, with a gray line above it. setHeaderText supplies the
 * title and pairs. paint2D turns the pairs into rows through getHeaderRows and buildRows, then
 * records the resulting height in headHeight. getHeaderHeight reports the height from the most
 * recent paint, so callers that reserve space see the previous paint's value.
 */
package de.daldavik.infocable.geom.j2d.view.schema;

import de.daldavik.cafm.geom.app.view.JSceneViewPanel;
import de.daldavik.cafm.geom.app.view.export.ExportHeader;
import de.daldavik.cafm.geom.j2d.model.schema.J2DBoxNode;
import de.daldavik.cafm.geom.j2d.view.J2DView;
import de.daldavik.cafm.geom.j2d.view.painter.J2DCanvasType;
import de.daldavik.cafm.geom.scene.view.painter.AbstractCanvasPaintListener;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

public class HeaderPaintListener extends AbstractCanvasPaintListener<J2DCanvasType> implements ExportHeader {

    /**
     * Both start as empty strings so that paint2D can draw before any text has been set.
     */
    private String header = "", footer = "";

    /**
     * Each entry is read as s[0] key and s[1] value, and both must be non-null because their
     * lengths are taken. An entry whose key and value are both empty separates groups.
     */
    private List<String[]> sList;


    public HeaderPaintListener() {
        super(J2DCanvasType.VIEW_FOREGROUND);
    }


    public void setHeaderText(String header, List<String[]> sList) {
        this.header = header;
        this.sList = sList;
    }

    public String getHeaderTitle() {
        return this.header;
    }


    /**
     * Returns an empty list when no pairs are set. For example, [A,1],[B,2],["",""],[C,3] forms
     * the groups {A,B} and {C}, so C always starts a new row.
     */
    public List<String> getHeaderRows(FontMetrics fm, double width, int colStart) {
        List<String> rows = new ArrayList<>(2);
        if (sList == null || sList.isEmpty())
            return rows;

        // Entries with empty key and value split the list into groups;
        // each group is built into rows on its own
        List<List<String[]>> subLists = new ArrayList<>(2);

        List<String[]> sub = new ArrayList<>(2);
        subLists.add(sub);
        for (String[] s : sList) {
            // Two consecutive separators leave an empty group, and buildRows adds no row for an
            // empty group.
            if (s[0].length() + s[1].length() > 0) {
                sub.add(s);
            } else {
                sub = new ArrayList<>(2);
                subLists.add(sub);
            }
        }
        subLists.forEach(e -> buildRows(fm, width, colStart, rows, e));
        return rows;
    }

    public void setFooterText(String header) {
        footer = getFooter();

    }

    /**
     * Defaults to rowStart (20) and is recomputed on each paint as 20 plus 20 per row; with 2 rows
     * it becomes 60.
     */
    private int headHeight = 20;

    public int getHeaderHeight() {
        return headHeight;
    }

    public void setHeaderText(String header, List<String[]> sList,
                              LocalDateTime timeStamp) {
        setHeaderText(header, sList);
        setFooterText(getFooter());
    }

    /**
     * Left margin; buildRows subtracts it from both sides of the view width.
     */
    private final int colStart = 30;
    private final int rowHeight = 20;
    private final int rowStart = 20;


    @Override
    public void paint2D(JSceneViewPanel<?, ?> pnl, J2DCanvasType canvasType, Graphics2D g) {
        super.paint2D(pnl, canvasType, g);

        Graphics2D g2 = (Graphics2D) g.create();
        J2DView view = (J2DView) g2.getRenderingHint(J2DView.KEY_J2DVIEW);

        Dimension dim = view.getSize();

        Font f = new Font("Dialog", Font.BOLD, 12);
        FontMetrics fm = g.getFontMetrics(f);

        // Reset before adding the row heights; without the reset, the height would keep growing on
        // every repaint.
        headHeight = rowStart;
        List<String> rows = getHeaderRows(fm, dim.width, colStart);
        // Height of the header band and the y of the divider; with 2 rows this is 20 + 40 + 5 =
        // 65.
        int textHeight = rowHeight + rowStart * rows.size() + 5;
        int textEnd = (dim.width - 60) + 5;
        int textStart = 25;

        headHeight += rowStart * rows.size();

        g2.setColor(new Color(255, 255, 255, 215));
        g2.fillRect(0, 0, dim.width, textHeight);
        // The footer band starts 25 px above the bottom edge, matching the 25 px footer that
        // SchemaLayoutView subtracts in getFittingRectangle.
        g2.fillRect(0, dim.height - 25, dim.width, dim.height - 25);

        g2.setColor(J2DBoxNode.getContourColor(view.getBackground()));
        g2.setFont(new Font("Dialog", Font.BOLD, 16));

        g2.drawString(header, 30, rowHeight);

        Color c = Color.BLUE;

        g2.setColor(c);

        g2.setFont(f);

        if (g2.getColor().equals(Color.BLACK)) c = c.darker();
        else c = Color.CYAN;

        for(int i = 0; i < rows.size(); i++){
            // The title baseline is y = 20, and row i is drawn at 20 + 20*(i+1), giving 40, 60 and
            // so on.
            g2.drawString(rows.get(i), 30, rowHeight + rowStart*(i+1));
        }

        g2.setColor(Color.GRAY);
        g2.drawLine(textStart, textHeight, textEnd, textHeight);

        f = new Font("Dialog", Font.PLAIN, 12);
        FontMetrics fm2 = g.getFontMetrics(f);
        // Right-aligns the footer so that it ends 60 px from the right edge; the gray line above
        // it spans the same width.
        int dx = dim.width - fm2.stringWidth(footer) - 60;
        g2.drawLine(dx, dim.height - 25, dim.width - 60, dim.height - 25);

        g2.setColor(J2DBoxNode.getContourColor(view.getBackground()));

        g2.setFont(f);
        g2.drawString(footer, dx, dim.height - 10);
    }

    /**
     * Greedily appends "key value" pairs, separated by ", ", while the measured width plus 10 px
     * stays below width - 2*colStart (340 px for a 400 px view). When a pair does not fit, the
     * current row is flushed with a trailing ", " if earlier pairs were seen, and the pair starts
     * a new row.
     */
    private void buildRows(FontMetrics fm, double width, int colStart, List<String> rows,
                           List<String[]> sList) {
        int count = 0;
        String text = "";
        for (String[] s : sList) {
            if (fm.stringWidth(text + s[0] + s[1]) + 10 < width - 2 * colStart) {
                if (count > 0) text += ", ";
                text += s[0] + " " + s[1];
            }  else {
                if (text.length() > 0) {
                    if (count > 0) text += ", ";
                    rows.add(text);
                }

                // A pair wider than the limit on its own still becomes a whole row and is not
                // split.
                text = s[0] + " " + s[1];
            }
            count++;
        }

        if (text.length() > 0) {
            rows.add(text);
        }
    }
}
