/*
 * Writes a node to raster images, SVG or a one-page PDF, all through the same steps. getBounds
 * turns the node's world bounds and scale into a pixel size plus border, and paint then draws the
 * node into any Graphics2D. paint maps world to pixel coordinates with y flipped and carries a
 * fresh PrintExport in a rendering hint while the node paints. render, saveAsSvg and
 * saveAsPdfDirectly each size their target from getBounds before calling paint. IO failures are
 * rethrown as UncheckedIOException.
 */
package de.daldavik.cafm.geom.j2d.io;

import de.daldavik.cafm.geom.j2d.export.PrintExport;
import de.daldavik.cafm.geom.j2d.model.J2DNode;
import de.daldavik.cafm.geom.j2d.view.J2DView;
import de.rototor.pdfbox.graphics2d.PdfBoxGraphics2D;
import de.rototor.pdfbox.graphics2d.PdfBoxGraphics2DFontTextDrawerDefaultFonts;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.Objects;

import javax.imageio.ImageIO;

import org.apache.batik.dom.GenericDOMImplementation;
import org.apache.batik.svggen.SVGGraphics2D;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;

/**
 * Writes a node (with its subtree) to image, SVG and PDF files. The drawing covers the world
 * bounds of the node at a scale (pixels per world unit), y axis up.
 */
public final class Export {

    /** Pixels around the drawing. */
    private static final int BORDER = 10;

    private Export() {
    }

    /**
     * @param formatName an image format of {@link ImageIO}, e.g. "png"
     */
    public static void saveAsImg(J2DNode node, Color background, double scale, File file, String formatName) {
        // Formats without an alpha channel get an RGB image; for example "png" gets ARGB and "jpg"
        // gets RGB.
        BufferedImage image = render(node, background, scale, "jpg".equalsIgnoreCase(formatName)
                || "jpeg".equalsIgnoreCase(formatName) || "bmp".equalsIgnoreCase(formatName)
                ? BufferedImage.TYPE_INT_RGB : BufferedImage.TYPE_INT_ARGB);
        try {
            // ImageIO.write returns false when no writer handles the format; this turns that into
            // an error instead of silently writing nothing.
            if (!ImageIO.write(image, formatName, file)) {
                throw new IOException("no writer for " + formatName);
            }
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
    }

    public static void saveAsSvg(J2DNode node, Color background, double scale, File file) {
        Rectangle2D bounds = getBounds(node, scale);
        SVGGraphics2D svg = new SVGGraphics2D(GenericDOMImplementation.getDOMImplementation()
                .createDocument("http://www.w3.org/2000/svg", "svg", null));
        // The canvas is rounded up to whole pixels so the fractional edge of the drawing is not
        // cut off.
        svg.setSVGCanvasSize(new java.awt.Dimension((int) Math.ceil(bounds.getWidth()), (int) Math.ceil(bounds.getHeight())));
        paint(node, background, scale, bounds, svg);
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
            svg.stream(writer, true);
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
    }

    /**
     * Writes a one page PDF holding the drawing, one point per pixel: its shapes as paths, its
     * texts as text.
     */
    public static void saveAsPdfDirectly(J2DNode node, Color background, double scale, File file) {
        Rectangle2D bounds = getBounds(node, scale);
        try (PDDocument document = new PDDocument()) {
            // The page is as large as the drawing, so one PDF point matches one pixel.
            PDPage page = new PDPage(new PDRectangle((float) bounds.getWidth(), (float) bounds.getHeight()));
            document.addPage(page);
            PdfBoxGraphics2D graphics = new PdfBoxGraphics2D(document, (float) bounds.getWidth(), (float) bounds.getHeight());
            graphics.setFontTextDrawer(new PdfBoxGraphics2DFontTextDrawerDefaultFonts());
            paint(node, background, scale, bounds, graphics);
            // The graphics is disposed before getXFormObject is called, so its drawing is complete
            // when the form is placed on the page.
            graphics.dispose();
            try (PDPageContentStream content = new PDPageContentStream(document, page)) {
                content.drawForm(graphics.getXFormObject());
            }
            document.save(file);
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
    }

    /**
     * @return the image of the node
     */
    public static BufferedImage render(J2DNode node, Color background, double scale, int imageType) {
        Rectangle2D bounds = getBounds(node, scale);
        // Math.max keeps each side at least one pixel, because BufferedImage rejects a zero width
        // or height.
        BufferedImage image = new BufferedImage(Math.max(1, (int) Math.ceil(bounds.getWidth())),
                Math.max(1, (int) Math.ceil(bounds.getHeight())), imageType);
        Graphics2D g = image.createGraphics();
        try {
            paint(node, background, scale, bounds, g);
        } finally {
            g.dispose();
        }
        return image;
    }

    /**
     * @return the pixel size of the drawing including its border
     */
    private static Rectangle2D getBounds(J2DNode node, double scale) {
        Objects.requireNonNull(node);
        // Written as a negation so NaN is rejected as well as zero and negative scales.
        if (!(scale > 0)) {
            throw new IllegalArgumentException("scale " + scale);
        }
        Rectangle2D world = node.getBounds2D(false);
        // A node without bounds is drawn as an empty rectangle at the origin, which yields a
        // drawing of border only, 20 by 20 pixels.
        if (world == null) {
            world = new Rectangle2D.Double();
        }
        // x and y keep world values, the minimum x and the maximum y, which paint uses as the
        // origin; only width and height are pixels. For example world (0,0)-(100,50) at scale 2
        // gives origin (0,50) and size 220 by 120.
        return new Rectangle2D.Double(world.getMinX(), world.getMaxY(),
                world.getWidth() * scale + 2 * BORDER, world.getHeight() * scale + 2 * BORDER);
    }

    private static void paint(J2DNode node, Color background, double scale, Rectangle2D bounds, Graphics2D g) {
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL, RenderingHints.VALUE_STROKE_PURE);
        if (background != null) {
            g.setColor(background);
            // Filled before the transform is set, so it covers the border in plain pixel units.
            g.fill(new Rectangle2D.Double(0, 0, bounds.getWidth(), bounds.getHeight()));
        }
        // A fresh export per paint lets substitutions record the values they replace; the finally
        // block restores them even if painting throws.
        PrintExport export = new PrintExport();
        // Nodes read the zoom from this hint to size strokes in pixels at the export's scale.
        g.setRenderingHint(J2DView.KEY_J2DVIEW_ZOOM, scale);
        g.setRenderingHint(J2DView.KEY_GRAPHICS_EXPORTTYPE, export);
        // Black is the default for anything drawn without its own attributes.
        g.setColor(Color.BLACK);
        // These three steps give pixel = (BORDER + scale * (x - minX), BORDER + scale * (maxY -
        // y)); for world (0,0)-(100,50) at scale 2, (0,50) lands on (10,10) and (100,0) on
        // (210,110).
        AffineTransform tx = AffineTransform.getTranslateInstance(BORDER, BORDER);
        tx.scale(scale, -scale);
        tx.translate(-bounds.getX(), -bounds.getY());
        g.transform(tx);
        // The node paints in its parent's coordinates while its bounds are world coordinates, so
        // the parent transform is added last.
        g.transform(node.getParentAffineTransform());
        try {
            node.paint(g);
        } finally {
            export.restore();
        }
    }
}
