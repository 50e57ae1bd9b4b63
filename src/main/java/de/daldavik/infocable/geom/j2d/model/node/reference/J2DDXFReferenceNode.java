/*
 * Renders a drawing reference by placing every showing entity of the owning J2DDXF document's DXF
 * content under the reference's scale, origin offset and rotation. getShapes builds the
 * transformed shapes on first use and caches them, and invalidate drops that cache so the next
 * call rebuilds it. streamDXFEntities and collectDXFEntities call each other, so an insert whose
 * block entry references another DXF document is expanded into that document's entities, with the
 * insert and block transforms concatenated as their parent transform. paint applies the same
 * scale, translate and rotate sequence to a copy of the Graphics2D before delegating to the
 * superclass. Equality and hash code depend only on the wrapped DrawingReference.
 */
package de.daldavik.infocable.geom.j2d.model.node.reference;

import de.daldavik.cafm.geom.j2d.model.J2DNode;
import de.daldavik.cafm.geom.j2d.util.J2DUtil;
import de.daldavik.cafm.math.model.Rectangle3d;
import de.daldavik.dxf.core.DXFDocument;
import de.daldavik.dxf.core.section.entities.DXFEntity;
import de.daldavik.dxf.core.section.entities.model.DXFInsertEntity;
import de.daldavik.dxf.core.section.entities.shape.DXFShape2D;
import de.daldavik.infocable.geom.app.model.symbol.DXFReferenceNode;
import de.daldavik.infocable.geom.j2d.model.core.J2DIfcaSymbol;
import de.daldavik.infocable.geom.util.LocalityUtil;
import de.daldavik.infocable.model.infrastructure.DrawingReference;
import de.daldavik.j2d.J2DDXFDocument;

import java.awt.BasicStroke;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class J2DDXFReferenceNode extends J2DIfcaSymbol<DrawingReference>
        implements DXFReferenceNode {

    /**
     * Cached result of createTransformedShapes; null means it has not been built yet or was
     * cleared by invalidate.
     */
    private Shape shapes[];

    public J2DDXFReferenceNode(DrawingReference dxfReference,
            J2DDXFDocument j2DDXFDocument) {
        super(j2DDXFDocument);
        // A null reference fails here with a NullPointerException, so later getInstance() calls
        // can dereference it directly.
        setInstance(Objects.requireNonNull(dxfReference));
    }

    @Override
    public DXFDocument getDXFDocument() {
        return getJ2DDXFDocument().getDXFDocument();
    }

    @Override
    public void invalidate() {
        super.invalidate();
        // Cleared after the superclass invalidation so the next getShapes call rebuilds from the
        // current reference scale, origin and angle.
        shapes = null;
    }

    @Override
    public Rectangle3d getBounds3D() {
        Rectangle2D bounds2D = getBounds2D();
        double z = LocalityUtil.getViewFloorZHeightInMeter(LocalityUtil.getSceneRootLocality(getUserModelRoot()));
        // The x and y values are shrunk by this factor while z comes from the floor height, e.g. a
        // 2D width of 150000 becomes 1.5.
        double scale = 0.00001d;
        return new Rectangle3d(bounds2D.getX() * scale, bounds2D.getY() * scale, z, bounds2D.getWidth() * scale, bounds2D.getHeight() * scale);
    }

    @Override
    public Rectangle2D getBounds2D() {
        // Callers always get a rectangle: with no bounds this is an empty one at the origin.
        return Optional.ofNullable(getBounds2D(false)).orElseGet(() -> new Rectangle2D.Double());
    }

    @Override
    public Shape[] getShapes() {
        if (Objects.isNull(shapes)) {
            Shape[] transformedShapes = createTransformedShapes();
            // The cache holds a copy of the freshly built array, and this same cached array is
            // returned until invalidate clears it.
            shapes = Arrays.copyOf(transformedShapes, transformedShapes.length);
        }
        return shapes;
    }

    private Shape[] createTransformedShapes() {
        // The document scale is passed to every entity's getShape and to the insert and block
        // transforms.
        double scale = getJ2DDXFDocument().getScale();

        AffineTransform txRef = new AffineTransform();
        double m = 1000.0d;
        // Because the translation is applied after the scale, the effective offset is origin *
        // 100000 whatever the reference scale: scale 2 gives ts 50000, origin x 1.5 translates by
        // 75000, which the scale turns into 150000.
        double ts = 100.0d * m / getInstance().getScale();
        txRef.scale(getInstance().getScale(), getInstance().getScale());

        txRef.translate(getInstance().getOrigin().getX() * ts, getInstance().getOrigin().getY() * ts);
        // Rotation comes last, so entities turn about the translated origin.
        txRef.rotate(Math.toRadians(getInstance().getAngle()));
        // Top-level entities start with an identity parent transform; only showing ones are used.
        return getJ2DDXFDocument().getDXFDocument()
                .getDXFEntities().stream()
                .filter(DXFEntity::isShowing)
                .flatMap(dxfEntity -> streamDXFEntities(new AffineTransform(), txRef, scale, dxfEntity))
                .toArray(Shape[]::new);

    }

    /**
     * Inserts go to collectDXFEntities; any other showing entity becomes exactly one DXFShape2D
     * carrying the reference transform and then moved by the parent transform, and a hidden one
     * yields an empty stream.
     */
    Stream<DXFShape2D> streamDXFEntities(AffineTransform txParent, AffineTransform txRef, double scale, DXFEntity dxfEntity) {
        Collection<DXFShape2D> dxfEntities = new ArrayList<>(2);

        if (dxfEntity instanceof DXFInsertEntity) {
            dxfEntities.addAll(collectDXFEntities(txParent, txRef, scale, (DXFInsertEntity) dxfEntity));
        } else if (dxfEntity.isShowing()) {
            DXFShape2D dXFShape2D = new DXFShape2D(txRef, dxfEntity.getShape(scale), dxfEntity);
            dXFShape2D.transform(txParent);
            dxfEntities.add(dXFShape2D);
        }

        return dxfEntities.stream();
    }

    /**
     * A block entry that references a DXF document is replaced by that document's showing
     * entities; otherwise the insert itself is drawn as one shape if it is showing.
     */
    Collection<DXFShape2D> collectDXFEntities(AffineTransform txParent,
            AffineTransform txRef, double scale,
            DXFInsertEntity dxfInsertEntity) {

        Collection<DXFShape2D> dxfEntities = new ArrayList<>(2);

        if (dxfInsertEntity.getDXFBlockEntry().isDXFDocumentReference()) {
            AffineTransform txInsert = dxfInsertEntity.transform(new AffineTransform(), scale);
            AffineTransform txblock = dxfInsertEntity.getDXFBlockEntry().transform(new AffineTransform(), scale);
            // Points are first mapped by the block transform, then by the insert transform.
            txInsert.concatenate(txblock);

            dxfEntities.addAll(dxfInsertEntity
                    .getDXFBlockEntry()
                    .getDXFDocumentReference()
                    .getDXFEntities()
                    .stream()
                    .filter(DXFEntity::isShowing)
                    .flatMap(dxfEntity -> streamDXFEntities(txInsert, txRef, scale, dxfEntity))
                    .collect(Collectors.toList())
            );
        } else if (dxfInsertEntity.isShowing()) {
            DXFShape2D dXFShape2D = new DXFShape2D(txRef, dxfInsertEntity.getShape(scale), dxfInsertEntity);
            dXFShape2D.transform(txParent);
            dxfEntities.add(dXFShape2D);
        }

        return dxfEntities;
    }

    @Override
    public void paint(Graphics2D g) {
        // Works on a copy so the stroke and transform changes below do not leak into the caller's
        // graphics context.
        g = (Graphics2D) g.create();
        double m = 1000.0d;
        double scale = getInstance().getScale();
        Stroke stroke = g.getStroke();

        // The stroke is replaced only for a BasicStroke and a reference scale above 1; otherwise
        // the current stroke stays.
        if (stroke instanceof BasicStroke && scale > 1.0d) {
            g.setStroke(J2DUtil.getScaledStroke((BasicStroke) stroke, scale));
        }

        g.scale(scale, scale);
        // Same factor as in createTransformedShapes, so painting and shape building place the
        // reference at the same offset.
        scale = 100.0d * m / scale;
        g.translate(getInstance().getOrigin().getX() * scale, getInstance().getOrigin().getY() * scale);
        g.rotate(Math.toRadians(getInstance().getAngle()));
        super.paint(g);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        // Two nodes for the same DrawingReference are equal even if they belong to different
        // documents.
        return Objects.equals(getInstance(), ((J2DDXFReferenceNode) obj).getInstance());
    }

    @Override
    public int hashCode() {
        int hash = 7;
        // Derived only from the instance, matching equals.
        hash = 53 * hash + Objects.hashCode(getInstance());
        return hash;
    }

    @Override
    public J2DNode clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
