/*
 * Turns a zone's location points into a 2D outline and paints it as a scene node. build() traces
 * the zone and each of its minus zones into one even-odd path, scales it by 100 and caches it.
 * invalidate() drops that cache and resets visibility from the zone license, so the next paint()
 * or getShapes() rebuilds it. paint() draws only when the node is visible and the zones option is
 * selected, and it swallows any failure so the surrounding paint pass continues.
 */
package de.daldavik.infocable.geom.j2d.model.node.zone;

import de.daldavik.cafm.geom.j2d.model.J2DGroup;
import de.daldavik.cafm.geom.j2d.model.J2DNode;
import de.daldavik.cafm.geom.j2d.model.LineStyleWrapper;
import de.daldavik.cafm.geom.j2d.util.J2DUtil;
import de.daldavik.cafm.geom.scene.properties.LineStyle;
import de.daldavik.infocable.geom.app.options.database.net.VisualizeNetOptions;
import de.daldavik.infocable.geom.app.options.database.net.ZoneLicense;
import de.daldavik.infocable.geom.j2d.model.node.text.J2DTextSceneParent;
import de.daldavik.infocable.geom.util.NodeCollectorUtil;
import de.daldavik.infocable.model.infrastructure.zone.Zone;
import de.daldavik.infocable.model.instance.tkn.TknLocation;

import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Path2D;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.IntStream;

import javax.vecmath.Point3d;

public class J2DZone extends J2DTextSceneParent<Zone> {

    /**
     * Cached, scaled outline; null means it has not been built yet or was invalidated. Being
     * transient, it is skipped by serialization and rebuilt on demand.
     */
    private transient Shape zoneShape;

    public J2DZone(Zone ifcaObject) {
        super(ifcaObject, null);
    }

    /**
     * Adds one subpath per zone: moveTo the first location, then lineTo each following one, using
     * only X and Y. The list must not be empty, since get(0) is read first. Only three or more
     * points are closed; two points give an open segment and one gives a bare moveTo.
     */
    private void createZoneSymbol(Zone zone, Path2D zoneShape) {
        final List<TknLocation> tknLocations = zone.getTknLocations();
        final Point3d location = tknLocations.get(0).getLocation();
        zoneShape.moveTo(location.getX(), location.getY());
        IntStream.range(1, tknLocations.size())
                .mapToObj(i -> tknLocations.get(i).getLocation())
                .forEach(p3d -> zoneShape.lineTo(p3d.getX(), p3d.getY()));
        if (tknLocations.size() > 2) {
            zoneShape.closePath();
        }
    }

    @Override
    public void build() {
        if (this.zoneShape == null) {
            // Even-odd winding makes an area covered by both the zone and a minus zone count as
            // outside when the shape is filled or tested for containment.
            final Path2D locZoneShape = new Path2D.Double(Path2D.WIND_EVEN_ODD);
            createZoneSymbol(this.getInstance(), locZoneShape);
            this.getInstance().getChildZones(childZone -> childZone.isMinusZone())
                    .forEach(minusZone -> createZoneSymbol(minusZone, locZoneShape));
            // Scales model coordinates by 100, so a location at (1.5, 2) ends up at (150, 200).
            final AffineTransform tx = new AffineTransform();
            final double scale = 100.0;
            tx.scale(scale, scale);
            this.zoneShape = locZoneShape.createTransformedShape(tx);
        }
    }

    public J2DZone getJ2DParentZone() {
        // Both a missing parent zone and a missing scene model to search yield null.
        if (Objects.isNull(getInstance().getParentZone()) || Objects.isNull(this.getSceneModel())) {
            return null;
        }
        // Searches the whole scene tree for nodes of the parent zone and takes the first one; the
        // scene root must be a J2DGroup and the first match a J2DZone.
        final Optional<J2DNode> j2DParentZoneOpt = NodeCollectorUtil.collectIfcaNodes(
                (J2DGroup) this.getSceneModel().getSceneRoot(), getInstance().getParentZone()).stream()
                .map(J2DNode.class::cast).findFirst();
        return j2DParentZoneOpt.map(J2DZone.class::cast).orElse(null);
    }

    @Override
    public void invalidate() {
        super.invalidate();
        // Visibility follows the zone license on each invalidation.
        this.setVisible(ZoneLicense.getInstance().isZoneLicenseCheckedOut());
        this.zoneShape = null;
    }

    @Override
    public void addChild(J2DNode n) {
        super.addChild(n);
    }

    @Override
    public void paint(Graphics2D clientGraphics2D) {
        try {
            if (isVisible() && VisualizeNetOptions.Zones.isSelected()) {
                this.build();
                // Works on a copy so the line style and substitutions do not leak into the
                // caller's graphics.
                final Graphics2D graphics2D = (Graphics2D) clientGraphics2D.create();
                new LineStyleWrapper(getLineStyle(), true)
                        .assignAttributes(graphics2D);
                J2DUtil.graphicsSubstitution(this, graphics2D);
                try {
                    graphics2D.draw(zoneShape);
                } catch (Throwable ex) { // ignore drawing failures

                }
                // Children get the original, unstyled graphics.
                paintChildren(clientGraphics2D);
            }
        }
        catch (Exception ex) { // never stop painting process
            
        }
    }

    @Override
    public Shape[] getShapes() {
        this.build();
        final List<Shape> shapes = new ArrayList<>(2);
        // Yields an empty array when no shape was built, otherwise one entry.
        Optional.ofNullable(this.zoneShape).ifPresent(shapes::add);
        return shapes.toArray(new Shape[shapes.size()]);
    }

    private LineStyle getLineStyle() {
        return this.getInstance().getLineStyle();
    }

    @Override
    public J2DNode clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
