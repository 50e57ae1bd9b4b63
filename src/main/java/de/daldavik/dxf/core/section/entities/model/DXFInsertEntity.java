package de.daldavik.dxf.core.section.entities.model;

import de.daldavik.dxf.core.DXFDocument;
import de.daldavik.dxf.core.DXFGroupCodes;
import de.daldavik.dxf.core.section.blocks.DXFBlockEntry;
import de.daldavik.dxf.core.section.entities.DXFEntities;
import de.daldavik.dxf.core.section.entities.DXFEntity;

import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Path2D;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Objects;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

/**
 * An INSERT of a block: block name (2), location (10/20/30), scale factors (41/42/43) and
 * rotation (50, degrees). When the block is an external reference, the entities of the
 * referenced document are shown. Changing the visibility fires the property "visible".
 */
public class DXFInsertEntity extends AbstractDXFEntity {

    public static final String PROPERTY_VISIBLE = "visible";

    private final String blockName;

    private final Point3d location;

    private final Vector3d scale;

    private final double rotationAngle;

    private final PropertyChangeSupport propertyChangeSupport = new PropertyChangeSupport(this);

    public DXFInsertEntity(DXFDocument dxfDocument, DXFGroupCodes codes) {
        super(dxfDocument, codes);
        this.blockName = codes.getString(2, "");
        this.location = codes.getPoint(10);
        // Missing scale factors default to 1, which keeps the block at its own size.
        this.scale = new Vector3d(codes.getDouble(41, 1), codes.getDouble(42, 1), codes.getDouble(43, 1));
        this.rotationAngle = codes.getDouble(50, 0);
    }

    /**
     * @return the inserted block, {@code null} if the document has no block of that name
     */
    public DXFBlockEntry getDXFBlockEntry() {
        // Looked up by name on every call, so a block added to the document later is found.
        return getDXFDocument().getBlock(blockName);
    }

    public Point3d getLocation() {
        return new Point3d(location);
    }

    /**
     * @return the scale factors in x, y and z
     */
    public Vector3d getScale() {
        return new Vector3d(scale);
    }

    /**
     * @return the rotation in degrees
     */
    public double getRotationAngle() {
        return rotationAngle;
    }

    @Override
    public void setVisible(boolean visible) {
        boolean old = isVisible();
        super.setVisible(visible);
        // The old value is read before the change. PropertyChangeSupport fires nothing when old
        // and new are equal.
        propertyChangeSupport.firePropertyChange(PROPERTY_VISIBLE, old, visible);
    }

    public void addPropertyChangeListener(String propertyName, PropertyChangeListener listener) {
        propertyChangeSupport.addPropertyChangeListener(propertyName, listener);
    }

    public void removePropertyChangeListener(String propertyName, PropertyChangeListener listener) {
        propertyChangeSupport.removePropertyChangeListener(propertyName, listener);
    }

    /**
     * Appends the placement of the insert (move, rotate, scale) to the given transform.
     *
     * @param tx the transform to append to
     * @param scale factor applied to the drawing coordinates
     * @return {@code tx}
     */
    public AffineTransform transform(AffineTransform tx, double scale) {
        // The steps are appended, so a point is scaled first, then rotated, then moved to the
        // location. The base point shift appended by the block comes before all three.
        tx.translate(location.x * scale, location.y * scale);
        tx.rotate(Math.toRadians(rotationAngle));
        // Only x and y scale the 2D drawing; z (43) is kept but not applied.
        tx.scale(this.scale.x, this.scale.y);
        return tx;
    }

    /**
     * @return the entities shown for the block: those of the referenced document for an external
     *         reference, else those of the block; {@code null} without a block
     */
    private DXFEntities getBlockEntities() {
        DXFBlockEntry block = getDXFBlockEntry();
        if (Objects.isNull(block)) {
            return null;
        }
        // For a reference, an empty document is created when none is loaded yet, so an unloaded
        // reference shows nothing rather than giving null.
        return block.isDXFDocumentReference() ? block.getDXFDocumentReference().getDXFEntities() : block;
    }

    private AffineTransform getBlockTransform(double scale) {
        AffineTransform tx = transform(new AffineTransform(), scale);
        // Reached only after getBlockEntities found a block, so the block is not null here.
        return getDXFBlockEntry().transform(tx, scale);
    }

    @Override
    public Shape getShape(double scale) {
        DXFEntities entities = getBlockEntities();
        Path2D.Double path = new Path2D.Double();
        if (Objects.nonNull(entities)) {
            for (DXFEntity dxfEntity : entities) {
                // Hidden entities and those without an outline add nothing.
                if (dxfEntity.isShowing()) {
                    Shape shape = dxfEntity.getShape(scale);
                    if (Objects.nonNull(shape)) {
                        // false keeps each entity a separate subpath instead of joining it to the
                        // previous one.
                        path.append(shape, false);
                    }
                }
            }
            // Entity shapes are already scaled, so this only places them: base point to origin,
            // then scale, rotation and location of the insert.
            path.transform(getBlockTransform(scale));
        }
        return path;
    }

    /**
     * Draws the entities of the block in the placement of the insert; entities with the color
     * BYBLOCK take the color of the insert.
     */
    @Override
    public void paint(Graphics2D g, double scale, boolean useAttributes) {
        DXFEntities entities = getBlockEntities();
        if (!isShowing() || Objects.isNull(entities)) {
            return;
        }
        Graphics2D g2 = (Graphics2D) g.create();
        try {
            if (useAttributes) {
                // Entities whose color is null, such as BYBLOCK, keep the insert color set here.
                applyAttributes(g2, scale);
            }
            // Each entity paints on its own copy of g2, so all of them get this transform and none
            // can change the next.
            g2.transform(getBlockTransform(scale));
            for (DXFEntity dxfEntity : entities) {
                dxfEntity.paint(g2, scale, useAttributes);
            }
        } finally {
            g2.dispose();
        }
    }
}
