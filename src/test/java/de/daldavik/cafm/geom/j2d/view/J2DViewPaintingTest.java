/*
 * Checks the view's conversions between world and view coordinates on a 200 by 100 view, its scale
 * after fitting and zooming, world bounds through transform groups, and what painting, the image
 * export and the stacker produce. The setup puts one filled red box without an outline into the
 * root; its 10 by 10 rectangle with the factor 10.0 covers 0..100 in world units.
 */
package de.daldavik.cafm.geom.j2d.view;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.daldavik.cafm.geom.app.view.selection.config.GraphicOptions;
import de.daldavik.cafm.geom.j2d.io.Export;
import de.daldavik.cafm.geom.j2d.model.J2DGroup;
import de.daldavik.cafm.geom.j2d.model.J2DPickable;
import de.daldavik.cafm.geom.j2d.model.J2DTransformGroup;
import de.daldavik.cafm.geom.j2d.model.schema.J2DBoxNode;
import de.daldavik.cafm.geom.j2d.util.J2DStacking;
import de.daldavik.cafm.geom.scene.entity.SceneObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Path;

import javax.imageio.ImageIO;
import javax.vecmath.Point3d;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The view transform (y up, zoom, fit) and what the view paints.
 */
class J2DViewPaintingTest {

    private static final double EPS = 1e-9;

    private J2DView view;
    private J2DGroup root;
    private J2DBoxNode box;

    @BeforeEach
    void setUp() {
        view = new J2DView();
        view.setSize(200, 100);
        root = new J2DGroup();
        box = new J2DBoxNode(new Rectangle2D.Double(0, 0, 10, 10), 10.0);
        box.getRectBox().setPaint(Color.RED);
        box.getRectBox().setFill(true);
        box.getRectBox().setLineStyle(null);
        root.addChild(box);
        view.getSceneModel().setSceneRoot(root);
    }

    @Test
    void worldYAxisPointsUpAndConversionsAreInverse() {
        view.setScale(2.0);
        Point2D origin = view.cnvWorldToView(new Point3d(0, 0, 0));
        Point2D up = view.cnvWorldToView(new Point3d(0, 10, 0));
        // At scale 2, ten world units up move the point 20 pixels towards smaller view y, since
        // view y grows downwards.
        assertEquals(origin.getY() - 20, up.getY(), EPS);
        Point3d back = view.cnvViewToWorld(view.cnvWorldToView(new Point3d(12.5, -3, 0)));
        assertEquals(12.5, back.x, EPS);
        assertEquals(-3, back.y, EPS);
    }

    @Test
    void fitBoundsFillsFittingRectangleAndCentersBounds() {
        view.fitBounds(new Rectangle2D.Double(0, 0, 100, 100));
        // fitting rectangle 180 x 80: the height decides
        assertEquals(0.8, view.getScale(), EPS);
        Point2D center = view.cnvWorldToView(new Point3d(50, 50, 0));
        // The centre of the bounds, 50, 50, lands on the view's centre at 100, 50.
        assertEquals(100, center.getX(), EPS);
        assertEquals(50, center.getY(), EPS);
    }

    @Test
    void zoomKeepsWorldPointUnderMouse() {
        Point2D mouse = new Point2D.Double(30, 70);
        Point3d before = view.cnvViewToWorld(mouse);
        // The zoom sets the scale to 2.5 and shifts the view so the world point under 30, 70 stays
        // where it was.
        view.zoom(mouse, 2.5);
        Point3d after = view.cnvViewToWorld(mouse);
        assertEquals(before.x, after.x, EPS);
        assertEquals(before.y, after.y, EPS);
        assertEquals(2.5, view.getScale(), EPS);
    }

    @Test
    void boundsAreWorldBoundsThroughAncestorTransforms() {
        J2DTransformGroup group = new J2DTransformGroup();
        group.setTranslation(new Point3d(1000, 0, 0));
        group.setScale(2.0);
        box.removeFromSceneGraphParent();
        group.addChild(box);
        root.addChild(group);
        // The box's 0..100 scaled by 2 and moved by 1000 gives 1000..1200 by 0..200; the root's
        // bounds are the same because the box is its only descendant with a shape.
        assertEquals(new Rectangle2D.Double(1000, 0, 200, 200), box.getBounds2D(false));
        assertEquals(new Rectangle2D.Double(1000, 0, 200, 200), root.getBounds2D(false));
    }

    /**
     * The image has the view's size, so view coordinates can be read directly as pixel
     * coordinates.
     */
    private BufferedImage paintView() {
        BufferedImage image = new BufferedImage(200, 100, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        view.paint(g);
        g.dispose();
        return image;
    }

    @Test
    void paintsModelWhereTransformPutsItAndSelectedNodesInSelectionColor() {
        // After fitting, the world point 50, 50 is the box's centre and -30, 50 lies left of the
        // box.
        view.fitView();
        Point2D center = view.cnvWorldToView(new Point3d(50, 50, 0));
        Point2D outside = view.cnvWorldToView(new Point3d(-30, 50, 0));
        BufferedImage image = paintView();
        assertEquals(Color.RED.getRGB(), image.getRGB((int) center.getX(), (int) center.getY()));
        assertNotEquals(Color.RED.getRGB(), image.getRGB((int) outside.getX(), (int) outside.getY()));

        // Once the box is selected, the same pixel shows the selection colour instead of red.
        view.getSceneSelectionModel().addToSelectedObjects(new SceneObject[]{box}, false);
        image = paintView();
        assertEquals(GraphicOptions.getSelectionAttributes2D().getColor().getRGB(),
                image.getRGB((int) center.getX(), (int) center.getY()));
    }

    @Test
    void pickableDoesNotPaintChildrenWhenGraphicsSaysSo() {
        J2DPickable pickable = new J2DPickable();
        box.removeFromSceneGraphParent();
        pickable.addChild(box);
        BufferedImage image = new BufferedImage(20, 20, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        de.daldavik.cafm.geom.j2d.util.J2DUtil.setPaintChildren(g, false);
        // With painting of children switched off in the graphics, nothing of the box is drawn and
        // the pixel keeps the image's initial black.
        pickable.paint(g);
        assertEquals(Color.BLACK.getRGB(), image.getRGB(5, 5));
        de.daldavik.cafm.geom.j2d.util.J2DUtil.setPaintChildren(g, true);
        pickable.paint(g);
        g.dispose();
        assertEquals(Color.RED.getRGB(), image.getRGB(5, 5));
    }

    @Test
    void exportWritesImageOfNodeBounds(@TempDir Path dir) throws Exception {
        File file = dir.resolve("node.png").toFile();
        // At scale 0.5 on a white background, pixel 35, 35 is the image's centre inside the box
        // and 3, 3 lies in the border.
        Export.saveAsImg(box, Color.WHITE, 0.5, file, "png");
        BufferedImage image = ImageIO.read(file);
        // 100 world units at 0.5 pixels each plus a border of 10 pixels on both sides
        assertEquals(70, image.getWidth());
        assertEquals(Color.RED.getRGB(), image.getRGB(35, 35));
        assertEquals(Color.WHITE.getRGB(), image.getRGB(3, 3));
    }

    @Test
    void stackerPlacesNextGroupAfterPreviousAndAlignsCenters() {
        J2DTransformGroup first = new J2DTransformGroup();
        first.addChild(new J2DBoxNode(new Rectangle2D.Double(0, 0, 10, 10), 1.0));
        J2DTransformGroup second = new J2DTransformGroup();
        second.addChild(new J2DBoxNode(new Rectangle2D.Double(0, 0, 4, 4), 1.0));
        J2DStacking.Stacker stacker = new J2DStacking.Stacker(J2DStacking.StackDirection.HORIZONTAL,
                J2DStacking.StackOrder.FOOT, J2DStacking.StackOrientation.CENTER);
        stacker.setDist(5);
        // The first box spans 0..10; with a distance of 5 the second starts at x = 15, and centre
        // alignment puts its centre at y = 5, level with the first box's centre.
        stacker.stack(first, second);
        Rectangle2D placed = second.getBounds2D(false);
        assertEquals(15, placed.getMinX(), EPS);
        assertEquals(5, placed.getCenterY(), EPS);
        assertTrue(placed.getMinX() > first.getBounds2D(false).getMaxX());
    }
}
