package de.daldavik.dxf.core.section.entities;

import de.daldavik.dxf.core.DXFDocument;
import de.daldavik.dxf.core.DXFObject;
import de.daldavik.dxf.core.section.tables.entry.DXFLayerTableEntry;

import java.awt.Graphics2D;
import java.awt.Shape;
import java.util.Optional;

/**
 * An entity of a DXF document. Its geometry is given in drawing units; {@link #getShape(double)}
 * and {@link #paint(Graphics2D, double, boolean)} multiply the coordinates by a scale.
 */
public abstract class DXFEntity extends DXFObject {

    private final String type;

    private final String layerName;

    private boolean visible;

    /**
     * AbstractDXFEntity passes visible as true when group code 60 is 0 or absent.
     */
    protected DXFEntity(DXFDocument dxfDocument, String type, String layerName, boolean visible) {
        super(dxfDocument);
        this.type = type;
        this.layerName = layerName;
        this.visible = visible;
    }

    /**
     * @return the DXF entity type, e.g. "LINE"
     */
    public String getType() {
        return type;
    }

    public String getLayerName() {
        return layerName;
    }

    /**
     * @return the layer of this entity, empty when the document has no such layer
     */
    public Optional<DXFLayerTableEntry> getLayer() {
        // A missing document and a missing layer both give empty rather than an exception.
        return Optional.ofNullable(getDXFDocument()).flatMap(d -> d.getLayer(layerName));
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    /**
     * @return true if the entity is visible and its layer is shown
     */
    public boolean isShowing() {
        // An entity whose layer the document lacks counts as shown, so only its own flag can hide
        // it.
        return visible && getLayer().map(DXFLayerTableEntry::isVisible).orElse(true);
    }

    /**
     * @param scale factor applied to the drawing coordinates
     * @return the outline of the entity, {@code null} if it has none
     */
    public abstract Shape getShape(double scale);

    /**
     * Draws the entity if it is showing.
     *
     * @param g the graphics, not changed by this call
     * @param scale factor applied to the drawing coordinates
     * @param useAttributes whether the entity's own color, line weight and line type are applied;
     *            otherwise the settings of {@code g} are used
     */
    public abstract void paint(Graphics2D g, double scale, boolean useAttributes);
}
