/*
 * Presents a zone's label as a read-only text object for the net scene. The ZoneTextType given at
 * construction decides the text, the visibility and the stacking order of the wrapped zone.
 * Position, height and angle come from the zone's text attributes, which are read once in the
 * constructor. The order feeds both getTextOffset and getTxtHeight. Order 0 is drawn at full
 * height at the stored location; higher orders are drawn at half height and shifted away from it.
 */
package de.daldavik.infocable.geom.app.model.text.zone;

import de.daldavik.cafm.geom.scene.entity.SceneType;
import de.daldavik.cafm.geom.scene.properties.LineStyle;
import de.daldavik.cafm.geom.scene.properties.TextAlignment;
import de.daldavik.infocable.geom.app.db.MdlDrawingConstants;
import de.daldavik.infocable.geom.app.model.text.AbstractTextDbObject;
import de.daldavik.infocable.geom.app.options.model.ZoneTextType;
import de.daldavik.infocable.geom.app.options.model.structure.StructureVisibility;
import de.daldavik.infocable.geom.app.view.text.TextSymbol;
import de.daldavik.infocable.model.infrastructure.zone.Zone;
import de.daldavik.infocable.model.infrastructure.zone.ZoneTextAttributes;

import java.awt.Color;
import java.awt.geom.AffineTransform;
import java.util.Collection;
import java.util.Collections;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Stream;

import javax.vecmath.Point3d;

public class ZoneTextDbObject extends AbstractTextDbObject {

    private final ZoneTextType zoneTextType;
    /**
     * Never null after construction: the constructor and the setter both replace null with a
     * magenta style of width 0 and an empty dash array.
     */
    private LineStyle zoneLineStyle;
    private final ZoneTextAttributes zoneTextAttributes;

    public ZoneTextDbObject(Zone zone, ZoneTextType zoneTextType, LineStyle lineStyle) {
        super(zone);
        this.zoneTextType = Objects.requireNonNull(zoneTextType);
        setZoneLineStyle(Optional.ofNullable(lineStyle).orElseGet(() -> new LineStyle(Color.MAGENTA, 0f,
                new float[]{})));
        this.zoneTextAttributes = zone.getZoneTextAttributes();
    }

    @Override
    public Zone getTextNetObject() {
        return (Zone) super.getTextNetObject();
    }

    public ZoneTextType getZoneTextType() {
        return zoneTextType;
    }

    public LineStyle getZoneLineStyle() {
        return zoneLineStyle;
    }

    public void setZoneLineStyle(LineStyle zoneLineStyle) {
        this.zoneLineStyle = Optional.ofNullable(zoneLineStyle).orElseGet(() -> new LineStyle(Color.MAGENTA, 0f,
                new float[]{}));
    }

    @Override
    public boolean isVisible(TextSymbol textSymbol) {
        return getZoneTextType().isTextVisible(getTextNetObject());
    }

    @Override
    public long getId() {
        return getTextNetObject().getId();
    }

    @Override
    public String getText() {
        return getZoneTextType().getText(getTextNetObject());
    }

    @Override
    public boolean setText(String textValue) {
        throw new UnsupportedOperationException("Not supported.");
    }

    /**
     * Returns current zone text translation.
     *
     * @param canvasResolution current canvas resolution.
     * @return current zone text translation.
     */
    public Point3d getZoneTextTranslation(double canvasResolution) {
        // getTranslation returns a fresh copy, so the in-place edits below leave the zone's stored
        // location unchanged.
        Point3d translation = getTranslation();
        AffineTransform tx = new AffineTransform();
        double textOffset = getTextOffset();
        // First, invert the Y axis.
        translation.set(translation.getX(), -translation.getY(), translation.getZ());
        // Negating Y and then scaling by (r, -r) gives a net translation of (r*x, r*y); for r = 2
        // and location (10, 20) that is (20, 40).
        tx.scale(canvasResolution, -canvasResolution);
        tx.translate(translation.getX(), translation.getY());
        // second, if text offset is greater than zero we need to do a translation y+offset.
        if (textOffset > 0) {
            double anrad = Math.toRadians(getAngle());
            tx.rotate(-anrad);
            tx.translate(0, textOffset);
            tx.rotate(anrad);
        }
        // Only the translation part of tx is read; Z is scaled by the resolution without the axis
        // flip.
        translation.set(tx.getTranslateX(), tx.getTranslateY(), canvasResolution * translation.getZ());
        return translation;
    }

    @Override
    public Point3d getTranslation() {
        return new Point3d(zoneTextAttributes.getTextLocation());
    }

    /**
     * Adds one line height per order step: the first step uses the full scaled height and each
     * later step uses that height divided by 1.8. With a scaled height of 18, order 0 gives 0,
     * order 1 gives 18 and order 2 gives 28.
     */
    private double getTextOffset() {
        double offset = 0;
        double txtHeight = MdlDrawingConstants.scaleToMdlFontSize(zoneTextAttributes.getTextHeightMM());
        int order = getTextOrder();
        for (int i = 0; i < order; i++) {
            offset += txtHeight;
            if (i == 0) {
                txtHeight /= 1.8;
            }
        }
        return offset;
    }

    public boolean setTranslation(Point3d translation) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public double getTxtHeight() {
        if (getTextOrder() == 0) {
            return zoneTextAttributes.getTextHeightMM();
        }
        // Any order other than 0 halves the height in millimetres.
        return zoneTextAttributes.getTextHeightMM() / 2;
    }

    private int getTextOrder() {
        return getZoneTextType().getTextOrder(getTextNetObject());
    }

    @Override
    public int getAlignment() {
        return TextAlignment.CenterCenter.getMdlConstant();
    }

    @Override
    public Collection<StructureVisibility> getStructureTextOptionVisibilities(SceneType sceneGraphType) {
        return Collections.emptyList();
    }

    @Override
    public boolean isSceneType(SceneType... ts) {
        // True when at least one argument is SceneType.Net; an empty argument list yields false.
        return Stream.of(ts).anyMatch(sceneType -> sceneType == SceneType.Net);
    }

    @Override
    public double getAngle() {
        return zoneTextAttributes.getTextAngle();
    }

    public boolean setAngle(double radians) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public boolean equals(Object obj) {
        // Equal only if the base class reports equality and both use the same ZoneTextType
        // instance; hashCode adds the type's hash to stay consistent with this.
        return super.equals(obj) && getZoneTextType() == ((ZoneTextDbObject)obj).getZoneTextType();
    }

    @Override
    public int hashCode() {
        return super.hashCode() + Objects.hashCode(this.zoneTextType);
    }


}
