/*
 * Renders a zone text as a single centred, rotated and mirrored text shape built from a
 * ZoneTextDbObject. The shape is created lazily by build() and cached in the inherited text-shape
 * slot; both getShapes() and paint() call build() first, so either can be the first call. Position
 * comes from the zone object scaled by the canvas resolution, and the zone's line style sets the
 * drawing attributes during painting.
 */
package de.daldavik.infocable.geom.j2d.model.node.text.zone;

import de.daldavik.cafm.geom.j2d.model.J2DNode;
import de.daldavik.cafm.geom.j2d.model.LineStyleWrapper;
import de.daldavik.cafm.geom.j2d.shape.J2DTextShape;
import de.daldavik.cafm.geom.j2d.util.J2DUtil;
import de.daldavik.cafm.geom.scene.properties.TextHorizontalAlignment;
import de.daldavik.cafm.geom.scene.properties.TextVerticalAlignment;
import de.daldavik.infocable.geom.app.model.text.factory.TextFactory;
import de.daldavik.infocable.geom.app.model.text.zone.ZoneTextDbObject;
import de.daldavik.infocable.geom.j2d.model.node.text.J2DAbstractTextSceneSymbol;

import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.util.Objects;
import java.util.Optional;

import javax.vecmath.Point3d;

/**
 * Ein-Knoten-Zone mit einem Darstellungselement und einem Text
 */
public class J2DZoneTextElementNode extends J2DAbstractTextSceneSymbol {
    
    public J2DZoneTextElementNode(ZoneTextDbObject zoneTextElement) {
        super(zoneTextElement);
    }
    
    @Override
    public void build(){
        
        // The shape is created only once; as long as a shape is cached, later changes to text,
        // angle or resolution are not picked up by this method.
        if(Objects.isNull(getTextShape())){
            this.setTextShape(createTextShape());
        }
        
    }
    
    /**
     * Baue J2D-Text-Form für Ein-Knoten-Zonentext
     * @return J2D-Textform für Ein-Knoten-Zonentext
     */
    @Override
    protected J2DTextShape createTextShape() {
        J2DTextShape j2DTextShape = new J2DTextShape(getInstance().getText());
        j2DTextShape.setAlignment(TextHorizontalAlignment.CENTER, TextVerticalAlignment.CENTER);
        j2DTextShape.setTextFont(getDefaultFont());
        j2DTextShape.setLocation(getRelativeTranslation());
        // The instance stores the angle in degrees, and the shape expects radians: for example, 90
        // becomes about 1.5708.
        j2DTextShape.setAngle(Math.toRadians(getInstance().getAngle()));
        // Mirrors the text vertically, as the other drawing settings of this text shape require.
        j2DTextShape.setMirrorY(true);
        
        return j2DTextShape;
    }
    
    private Font getDefaultFont() {
        return TextFactory.createFont2D(this, getCanvasResolution());
    }
    
    @Override
    public Point3d getRelativeTranslation() {
        double canvasResolution = getCanvasResolution();
        // The translation depends on the canvas resolution, so the same zone text lands at
        // different relative points on canvases with different resolutions.
        return ((ZoneTextDbObject) getInstance()).getZoneTextTranslation(canvasResolution);
    }
    
    @Override
    public Shape[] getShapes() {
        // An invisible node, or one whose shape could not be built, yields an empty array rather
        // than null.
        if(isVisible()) {
            build();
            return Optional.ofNullable(getTextShape())
                    .map(J2DTextShape::getShape)
                    .map(shape -> new Shape[]{ shape })
                    .orElseGet(()-> new Shape[0]);
        } else {
            return new Shape[0];
        }
    }
    
    @Override
    public void paint(Graphics2D graphics2D) {
        if(isVisible()) {
            this.build();
            Optional.ofNullable(getTextShape()).ifPresent(zonTextShape -> {
                // Line style attributes are set on a copy, so the caller's Graphics2D keeps its
                // stroke and colour for the nodes painted after this one.
                Graphics2D clonedGraphics2D = (Graphics2D)graphics2D.create();
                assignAttributes(clonedGraphics2D);
                
                // Prüfen, ob die Shape-Symbole ersetzt werden sollen
                J2DUtil.graphicsSubstitution(this, graphics2D);
                zonTextShape.paint(clonedGraphics2D);
            });
        }
    }
    
    private void assignAttributes(Graphics2D graphics2D) {
        final LineStyleWrapper lineStyleWrapper = new LineStyleWrapper(((ZoneTextDbObject) getInstance()).getZoneLineStyle(), true);
        lineStyleWrapper.assignAttributes(graphics2D);
    }
    
    
    @Override
    public J2DNode clone() throws CloneNotSupportedException {
        return super.clone();
    }
    
}
