package de.daldavik.dxf.core.section.entities.model;

import de.daldavik.dxf.core.DXFDocument;
import de.daldavik.dxf.core.DXFGroupCodes;

import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;

import javax.vecmath.Point3d;

/**
 * A TEXT or MTEXT. The outline used for picking and bounds is the box the text takes, estimated
 * from its height and length; painting draws the characters.
 */
public class DXFTextEntity extends AbstractDXFEntity {

    /** Average character width relative to the text height. */
    private static final double CHAR_WIDTH = 0.6;

    /** Distance of two lines relative to the text height. */
    private static final double LINE_SPACING = 1.5;

    /** Cap height of the Java fonts relative to their size. */
    private static final double CAP_HEIGHT = 0.72;

    private final Point3d insertion;

    private final String text;

    private final double height;

    /** Rotation in radians. */
    private final double rotation;

    /** 0 left, 1 center, 2 right. */
    private final int horizontalAlignment;

    /** 0 baseline, 1 bottom, 2 middle, 3 top. */
    private final int verticalAlignment;

    public DXFTextEntity(DXFDocument dxfDocument, DXFGroupCodes codes) {
        super(dxfDocument, codes);
        this.height = codes.getDouble(40, 1.0);
        if ("MTEXT".equals(codes.getType())) {
            this.insertion = codes.getPoint(10);
            StringBuilder sb = new StringBuilder();
            codes.getAll(3).forEach(sb::append);
            sb.append(codes.getString(1, ""));
            this.text = plainMText(sb.toString());
            // The direction vector (11/21) wins over the angle (50, radians).
            if (codes.getString(11, null) != null) {
                this.rotation = Math.atan2(codes.getDouble(21, 0), codes.getDouble(11, 1));
            } else {
                this.rotation = codes.getDouble(50, 0);
            }
            // Attachment points 1 to 9 run row by row from top left, so values outside that range
            // are clamped first. For example, 5 (middle center) gives horizontal 1 and vertical 3
            // - 4 / 3 = 2, while 7 (bottom left) gives horizontal 0 and vertical 1.
            int attachment = Math.min(Math.max(codes.getInt(71, 1), 1), 9);
            this.horizontalAlignment = (attachment - 1) % 3;
            this.verticalAlignment = 3 - (attachment - 1) / 3;
        } else {
            this.text = codes.getString(1, "");
            this.rotation = Math.toRadians(codes.getDouble(50, 0));
            int h = codes.getInt(72, 0);
            int v = codes.getInt(73, 0);
            // Aligned (3), middle (4) and fit (5) are drawn centered.
            this.horizontalAlignment = h > 2 ? 1 : h;
            // Middle alignment (4) also centers vertically, whatever group 73 says.
            this.verticalAlignment = h == 4 ? 2 : v;
            // With an alignment other than left/baseline, the second point is the one aligned.
            this.insertion = (h != 0 || v != 0) && codes.getString(11, null) != null
                    ? codes.getPoint(11) : codes.getPoint(10);
        }
    }

    /**
     * Removes the MTEXT format codes: paragraph breaks become line breaks, format groups and
     * braces are dropped.
     */
    static String plainMText(String mtext) {
        // Text-producing codes are turned into text (paragraph breaks, stacked fractions such as
        // \S1^2; giving 1/2, non-breaking spaces), and the other format codes and the group braces
        // are removed.
        return mtext.replace("\\P", "\n")
                .replaceAll("\\\\[ACcFfHhQqTtWw][^;\\\\{}]*;?|\\\\[LlOo]", "")
                .replaceAll("\\\\S([^;]*)\\^([^;]*);", "$1/$2")
                .replace("\\~", " ")
                .replace("{", "")
                .replace("}", "");
    }

    /**
     * @return the point the text is aligned to
     */
    public Point3d getInsertion() {
        return new Point3d(insertion);
    }

    public String getText() {
        return text;
    }

    public double getHeight() {
        return height;
    }

    private String[] getLines() {
        // The limit -1 keeps trailing empty lines, so a final paragraph break still adds a line to
        // the height; empty text gives one line of length 0.
        return text.split("\n", -1);
    }

    /**
     * The box of the text around the insertion point, without rotation, in drawing units.
     */
    private Rectangle2D getLocalBox() {
        String[] lines = getLines();
        int length = 0;
        for (String line : lines) {
            length = Math.max(length, line.length());
        }
        // For example, a longest line of 10 characters at height 2 gives width 12, and 3 lines
        // give a total height of 2 * (1 + 2 * 1.5) = 8.
        double width = length * height * CHAR_WIDTH;
        double totalHeight = height * (1 + (lines.length - 1) * LINE_SPACING);
        // Left puts the box at the insertion point, center moves it back half its width, right
        // moves it back its whole width.
        double x = -horizontalAlignment * width / 2;
        double y;
        switch (verticalAlignment) {
            case 3:
                y = -totalHeight;
                break;
            case 2:
                y = -totalHeight / 2;
                break;
            // Baseline and bottom both put the box above the insertion point.
            default:
                y = 0;
        }
        return new Rectangle2D.Double(x, y, width, totalHeight);
    }

    private AffineTransform getPlacement(double scale) {
        // The insertion point is scaled into view units, and the box is then rotated about it and
        // scaled, in that order.
        AffineTransform tx = AffineTransform.getTranslateInstance(insertion.x * scale, insertion.y * scale);
        tx.rotate(rotation);
        tx.scale(scale, scale);
        return tx;
    }

    @Override
    public Shape getShape(double scale) {
        return getPlacement(scale).createTransformedShape(getLocalBox());
    }

    @Override
    protected void draw(Graphics2D g, double scale) {
        // Nothing is drawn for empty text or a height that is not positive, so no font of size 0
        // or less is derived.
        if (text.isEmpty() || height <= 0) {
            return;
        }
        Rectangle2D box = getLocalBox();
        g.transform(getPlacement(scale));
        // The drawing y axis points up, the text is drawn with y pointing down.
        g.scale(1, -1);
        // The font size is chosen so capital letters are about one text height tall; height 0.72
        // gives size 1.
        g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 1).deriveFont((float) (height / CAP_HEIGHT)));
        String[] lines = getLines();
        double top = box.getMaxY();
        for (int i = 0; i < lines.length; i++) {
            double lineWidth = lines[i].length() * height * CHAR_WIDTH;
            double x = -horizontalAlignment * lineWidth / 2;
            // The first baseline lies one text height below the top of the box, and each further
            // line LINE_SPACING heights lower.
            double baseline = top - height - i * height * LINE_SPACING;
            // y is negated because of the flip above.
            g.drawString(lines[i], (float) x, (float) -baseline);
        }
    }
}
