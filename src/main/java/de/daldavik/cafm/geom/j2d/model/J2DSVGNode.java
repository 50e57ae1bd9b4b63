package de.daldavik.cafm.geom.j2d.model;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Dimension2D;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.net.URL;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.vecmath.Point3d;

import org.apache.batik.anim.dom.SAXSVGDocumentFactory;
import org.apache.batik.bridge.BridgeContext;
import org.apache.batik.bridge.DocumentLoader;
import org.apache.batik.bridge.GVTBuilder;
import org.apache.batik.bridge.UserAgentAdapter;
import org.apache.batik.gvt.GraphicsNode;
import org.apache.batik.util.XMLResourceDescriptor;
import org.w3c.dom.svg.SVGDocument;

/**
 * A leaf showing an SVG image. The image is scaled to the given size and placed so that the
 * origin lies on the node's (0,0); the y axis points up, so the image appears upright in world
 * coordinates.
 */
public class J2DSVGNode extends J2DLeaf {

    private static final Logger LOG = Logger.getLogger(J2DSVGNode.class.getName());
    /**
     * Images are shared by URL across all nodes, so one loaded GraphicsNode may be painted by many
     * nodes.
     */
    private static final Map<URL, SvgImage> CACHE = new ConcurrentHashMap<>();
    /**
     * A URL that failed once is not read again on every paint.
     */
    private static final Set<URL> FAILED = ConcurrentHashMap.newKeySet();

    private final URL url;
    private final Dimension size;
    private final Point3d origin;

    /**
     * @param url the SVG image
     * @param size the size of the image in the coordinates of the parent
     * @param origin the point of the image (from its upper left corner, y up) put on (0,0)
     */
    public J2DSVGNode(URL url, Dimension size, Point3d origin) {
        this.url = Objects.requireNonNull(url);
        // Size and origin are copied, so later changes to the caller's objects do not move the
        // image.
        this.size = new Dimension(size);
        this.origin = new Point3d(origin);
    }

    public URL getUrl() {
        return url;
    }

    /**
     * @return the transform from image coordinates (y down) to the coordinates of the parent
     */
    private AffineTransform getImageTransform(SvgImage image) {
        // Scaling to the size comes first, then the y flip, then the shift by the origin: an image
        // of 100×50 shown at 200×100 puts image point (10, 10) at (20, -20) before the shift.
        AffineTransform tx = AffineTransform.getTranslateInstance(-origin.x, -origin.y);
        tx.scale(1, -1);
        Dimension2D imageSize = image.size;
        // An image without a usable size is drawn unscaled rather than dividing by zero.
        if (imageSize.getWidth() > 0 && imageSize.getHeight() > 0) {
            tx.scale(size.getWidth() / imageSize.getWidth(), size.getHeight() / imageSize.getHeight());
        }
        return tx;
    }

    /**
     * @return the outline of the image in the coordinates of the parent; the image frame if the
     *         image cannot be read
     */
    public Shape getOutline() {
        SvgImage image = getImage();
        if (image == null) {
            // This frame covers the area where the flipped image would lie: x from -origin.x, and
            // y from -origin.y down by the height.
            return new Rectangle2D.Double(-origin.x, -origin.y - size.getHeight(), size.getWidth(), size.getHeight());
        }
        // A null outline falls back to the full document rectangle.
        Shape outline = image.node.getOutline();
        return getImageTransform(image).createTransformedShape(
                outline != null ? outline : new Rectangle2D.Double(0, 0, image.size.getWidth(), image.size.getHeight()));
    }

    @Override
    public void paint(Graphics2D g) {
        SvgImage image = getImage();
        if (isVisible() && image != null) {
            Graphics2D graphics = (Graphics2D) g.create();
            try {
                graphics.transform(getImageTransform(image));
                // The cached GraphicsNode is shared by all nodes with this URL, so painting on it
                // is done under its lock.
                synchronized (image) {
                    image.node.paint(graphics);
                }
            } finally {
                graphics.dispose();
            }
        }
    }

    @Override
    public Rectangle2D getBounds2D(boolean forCulling) {
        // The outline is in parent coordinates; the parent's transform brings it to world
        // coordinates.
        return getParentAffineTransform().createTransformedShape(getOutline()).getBounds2D();
    }

    private SvgImage getImage() {
        SvgImage image = CACHE.get(url);
        // Two threads may load the same URL; putIfAbsent keeps the first image in the cache, while
        // this call still returns the one it loaded.
        if (image == null && !FAILED.contains(url)) {
            image = load(url);
            if (image != null) {
                CACHE.putIfAbsent(url, image);
            } else {
                FAILED.add(url);
            }
        }
        return image;
    }

    private static SvgImage load(URL url) {
        try {
            SAXSVGDocumentFactory factory = new SAXSVGDocumentFactory(XMLResourceDescriptor.getXMLParserClassName());
            SVGDocument document = factory.createSVGDocument(url.toString());
            UserAgentAdapter userAgent = new UserAgentAdapter();
            BridgeContext context = new BridgeContext(userAgent, new DocumentLoader(userAgent));
            // STATIC builds the graphics tree once, without scripting or animation.
            context.setDynamicState(BridgeContext.STATIC);
            GraphicsNode node = new GVTBuilder().build(context, document);
            return new SvgImage(node, context.getDocumentSize());
        } catch (IOException | RuntimeException ex) {
            LOG.log(Level.WARNING, "SVG " + url + ": " + ex.getLocalizedMessage(), ex);
            return null;
        }
    }

    private static final class SvgImage {
        private final GraphicsNode node;
        private final Dimension2D size;

        private SvgImage(GraphicsNode node, Dimension2D size) {
            this.node = node;
            this.size = size;
        }
    }
}
