package de.daldavik.cafm.geom.j2d.io;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.GraphicsConfiguration;
import java.awt.Image;
import java.awt.MultipleGradientPaint;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.PathIterator;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;
import java.awt.image.RenderedImage;
import java.awt.image.renderable.RenderableImage;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.text.AttributedCharacterIterator;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.Hashtable;
import java.util.Map;

import org.apache.batik.ext.awt.g2d.AbstractGraphics2D;
import org.apache.batik.ext.awt.g2d.GraphicContext;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;
import org.apache.pdfbox.pdmodel.graphics.image.LosslessFactory;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;
import org.apache.pdfbox.pdmodel.graphics.state.PDExtendedGraphicsState;
import org.apache.pdfbox.util.Matrix;

/**
 * Graphics that paints into the content stream of a PDF page: shapes as paths, texts as text in
 * the standard PDF fonts and images as image objects. Its coordinates are those of an image of the
 * page's size, y axis down.
 */
class PdfGraphics2D extends AbstractGraphics2D {

    private static final Graphics MEASURE = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB).createGraphics();

    private final PDDocument document;
    private final PDPageContentStream content;
    private final Map<Standard14Fonts.FontName, PDType1Font> fonts;

    /**
     * @param height the height of the page; the page's y axis is turned down from its top edge
     */
    PdfGraphics2D(PDDocument document, PDPageContentStream content, float height) throws IOException {
        super(false);
        this.document = document;
        this.content = content;
        this.fonts = new EnumMap<>(Standard14Fonts.FontName.class);
        this.gc = new GraphicContext();
        content.transform(new Matrix(1, 0, 0, -1, 0, height));
    }

    private PdfGraphics2D(PdfGraphics2D graphics) {
        super(graphics);
        this.document = graphics.document;
        this.content = graphics.content;
        this.fonts = graphics.fonts;
    }

    @Override
    public Graphics create() {
        return new PdfGraphics2D(this);
    }

    /**
     * The content stream belongs to the page; it is closed by its writer.
     */
    @Override
    public void dispose() {
        gc = null;
    }

    @Override
    public void draw(Shape shape) {
        fill(gc.getStroke().createStrokedShape(shape));
    }

    @Override
    public void fill(Shape shape) {
        try {
            content.saveGraphicsState();
            clip();
            setFillColor(gc.getPaint());
            PathIterator path = shape.getPathIterator(gc.getTransform());
            appendPath(path);
            if (path.getWindingRule() == PathIterator.WIND_EVEN_ODD) {
                content.fillEvenOdd();
            } else {
                content.fill();
            }
            content.restoreGraphicsState();
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
    }

    @Override
    public void drawString(String text, float x, float y) {
        Font font = gc.getFont();
        PDType1Font pdFont = fonts.computeIfAbsent(getPdfFontName(font), PDType1Font::new);
        String shown = getEncodable(pdFont, text);
        if (shown.isEmpty()) {
            return;
        }
        AffineTransform tx = new AffineTransform(gc.getTransform());
        tx.translate(x, y);
        tx.scale(1, -1);
        try {
            content.saveGraphicsState();
            clip();
            setFillColor(gc.getPaint());
            content.beginText();
            content.setFont(pdFont, font.getSize2D());
            content.setTextMatrix(new Matrix(tx));
            content.showText(shown);
            content.endText();
            content.restoreGraphicsState();
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
    }

    @Override
    public void drawString(AttributedCharacterIterator iterator, float x, float y) {
        StringBuilder text = new StringBuilder();
        for (char c = iterator.first(); c != AttributedCharacterIterator.DONE; c = iterator.next()) {
            text.append(c);
        }
        drawString(text.toString(), x, y);
    }

    @Override
    public boolean drawImage(Image image, int x, int y, ImageObserver observer) {
        return drawImage(image, x, y, image.getWidth(observer), image.getHeight(observer), observer);
    }

    @Override
    public boolean drawImage(Image image, int x, int y, int width, int height, ImageObserver observer) {
        if (width <= 0 || height <= 0) {
            return true;
        }
        BufferedImage bufferedImage = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        java.awt.Graphics2D g = bufferedImage.createGraphics();
        g.drawImage(image, 0, 0, width, height, observer);
        g.dispose();
        AffineTransform tx = new AffineTransform(gc.getTransform());
        tx.translate(x, y + height);
        tx.scale(width, -height);
        try {
            PDImageXObject xObject = LosslessFactory.createFromImage(document, bufferedImage);
            content.saveGraphicsState();
            clip();
            content.drawImage(xObject, new Matrix(tx));
            content.restoreGraphicsState();
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
        return true;
    }

    @Override
    public void drawRenderedImage(RenderedImage image, AffineTransform xform) {
        BufferedImage bufferedImage;
        if (image instanceof BufferedImage) {
            bufferedImage = (BufferedImage) image;
        } else {
            Hashtable<String, Object> properties = new Hashtable<>();
            String[] names = image.getPropertyNames();
            Arrays.stream(names == null ? new String[0] : names).forEach(name -> properties.put(name, image.getProperty(name)));
            bufferedImage = new BufferedImage(image.getColorModel(), image.copyData(null),
                    image.getColorModel().isAlphaPremultiplied(), properties);
        }
        drawImage(bufferedImage, xform, null);
    }

    @Override
    public void drawRenderableImage(RenderableImage image, AffineTransform xform) {
        drawRenderedImage(image.createDefaultRendering(), xform);
    }

    @Override
    public GraphicsConfiguration getDeviceConfiguration() {
        return ((java.awt.Graphics2D) MEASURE).getDeviceConfiguration();
    }

    @Override
    public FontMetrics getFontMetrics(Font font) {
        return MEASURE.getFontMetrics(font);
    }

    /**
     * PDF paints over what is there: the colour of the XOR mode is painted as it is.
     */
    @Override
    public void setXORMode(Color color) {
        setPaintMode();
    }

    /**
     * A PDF page keeps no pixels to copy: the area is left as it is.
     */
    @Override
    public void copyArea(int x, int y, int width, int height, int dx, int dy) {
        // nothing to copy from
    }

    private void clip() throws IOException {
        Shape clip = gc.getClip();
        if (clip != null) {
            appendPath(clip.getPathIterator(gc.getTransform()));
            content.clip();
        }
    }

    private void appendPath(PathIterator path) throws IOException {
        float[] c = new float[6];
        float lastX = 0;
        float lastY = 0;
        for (; !path.isDone(); path.next()) {
            switch (path.currentSegment(c)) {
                case PathIterator.SEG_MOVETO:
                    content.moveTo(c[0], c[1]);
                    lastX = c[0];
                    lastY = c[1];
                    break;
                case PathIterator.SEG_LINETO:
                    content.lineTo(c[0], c[1]);
                    lastX = c[0];
                    lastY = c[1];
                    break;
                case PathIterator.SEG_QUADTO:
                    content.curveTo(lastX + 2f / 3f * (c[0] - lastX), lastY + 2f / 3f * (c[1] - lastY),
                            c[2] + 2f / 3f * (c[0] - c[2]), c[3] + 2f / 3f * (c[1] - c[3]), c[2], c[3]);
                    lastX = c[2];
                    lastY = c[3];
                    break;
                case PathIterator.SEG_CUBICTO:
                    content.curveTo(c[0], c[1], c[2], c[3], c[4], c[5]);
                    lastX = c[4];
                    lastY = c[5];
                    break;
                default:
                    content.closePath();
                    break;
            }
        }
    }

    /**
     * Colours are taken as they are, with their alpha; a gradient is painted in the mean of its
     * colours.
     */
    private void setFillColor(Paint paint) throws IOException {
        Color color = Color.BLACK;
        if (paint instanceof Color) {
            color = (Color) paint;
        } else if (paint instanceof GradientPaint) {
            color = mean(((GradientPaint) paint).getColor1(), ((GradientPaint) paint).getColor2());
        } else if (paint instanceof MultipleGradientPaint) {
            color = mean(((MultipleGradientPaint) paint).getColors());
        }
        content.setNonStrokingColor(color);
        if (color.getAlpha() < 255) {
            PDExtendedGraphicsState state = new PDExtendedGraphicsState();
            state.setNonStrokingAlphaConstant(color.getAlpha() / 255f);
            content.setGraphicsStateParameters(state);
        }
    }

    private static Color mean(Color... colors) {
        int[] sum = new int[4];
        for (Color color : colors) {
            sum[0] += color.getRed();
            sum[1] += color.getGreen();
            sum[2] += color.getBlue();
            sum[3] += color.getAlpha();
        }
        int n = Math.max(1, colors.length);
        return new Color(sum[0] / n, sum[1] / n, sum[2] / n, sum[3] / n);
    }

    /**
     * Serif fonts become Times, monospaced fonts Courier and all others Helvetica, in the style of
     * the font.
     */
    private static Standard14Fonts.FontName getPdfFontName(Font font) {
        String family = font.getFamily().toLowerCase();
        boolean bold = font.isBold();
        boolean italic = font.isItalic();
        Standard14Fonts.FontName name;
        if (family.contains("serif") && !family.contains("sans")) {
            name = bold ? (italic ? Standard14Fonts.FontName.TIMES_BOLD_ITALIC : Standard14Fonts.FontName.TIMES_BOLD)
                    : (italic ? Standard14Fonts.FontName.TIMES_ITALIC : Standard14Fonts.FontName.TIMES_ROMAN);
        } else if (family.contains("mono") || family.contains("courier")) {
            name = bold ? (italic ? Standard14Fonts.FontName.COURIER_BOLD_OBLIQUE : Standard14Fonts.FontName.COURIER_BOLD)
                    : (italic ? Standard14Fonts.FontName.COURIER_OBLIQUE : Standard14Fonts.FontName.COURIER);
        } else {
            name = bold ? (italic ? Standard14Fonts.FontName.HELVETICA_BOLD_OBLIQUE : Standard14Fonts.FontName.HELVETICA_BOLD)
                    : (italic ? Standard14Fonts.FontName.HELVETICA_OBLIQUE : Standard14Fonts.FontName.HELVETICA);
        }
        return name;
    }

    /**
     * @return the text with the characters the font cannot show replaced by '?'
     */
    private static String getEncodable(PDType1Font font, String text) {
        StringBuilder shown = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            shown.append(isEncodable(font, c) ? c : '?');
        }
        return shown.toString();
    }

    private static boolean isEncodable(PDType1Font font, char c) {
        try {
            font.encode(Character.toString(c));
            return true;
        } catch (IOException | IllegalArgumentException ex) {
            return false;
        }
    }
}
