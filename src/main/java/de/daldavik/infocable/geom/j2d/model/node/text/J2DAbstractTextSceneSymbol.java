/*
 * Pickable scene node that draws one TextDbObject. On construction it registers with the text
 * object as an invalidatable, and each invalidate clears the cached text shape and re-reads the
 * translation from that object. getShapes and paint call build and then use whichever text shape
 * is set; subclasses provide the shape through createTextShape. The parent is accepted only when
 * it is a TextSymbolParent.
 */
package de.daldavik.infocable.geom.j2d.model.node.text;

import de.daldavik.cafm.geom.j2d.model.J2DNode;
import de.daldavik.cafm.geom.j2d.model.J2DPickable;
import de.daldavik.cafm.geom.j2d.shape.J2DTextShape;
import de.daldavik.cafm.geom.j2d.util.J2DUtil;
import de.daldavik.cafm.geom.scene.graph.SceneGraphNode;
import de.daldavik.infocable.geom.app.model.text.TextDbObject;
import de.daldavik.infocable.geom.app.model.text.factory.TextFactory;
import de.daldavik.infocable.geom.app.view.text.TextSymbol;
import de.daldavik.infocable.geom.app.view.text.TextSymbolParent;

import java.awt.Graphics2D;
import java.awt.Shape;
import java.util.Objects;
import java.util.Optional;

import javax.vecmath.Point3d;

public abstract class J2DAbstractTextSceneSymbol extends J2DPickable
        implements TextSymbol {

    //----- user/main/model data -----
    private final TextDbObject textObject;

    //----- derived (herleitbar), diagnostic data  -----
    private J2DTextShape j2DTextShape;

    public J2DAbstractTextSceneSymbol(TextDbObject textDbObject) {
        // The text object must be non-null before the node registers itself with it.
        this.textObject = Objects.requireNonNull(textDbObject);
        this.textObject.addInvalidatable(this);
        // init runs invalidate once so the translation is copied from the text object, then asks
        // that object whether this symbol is visible.
        init();
    }

    private void init() {
        this.invalidate();
        this.setVisible(this.getInstance().isVisible(this));
    }

    @Override
    public void invalidate() {
        super.invalidate();
        this.j2DTextShape = null;
        // A new Point3d is used so later changes to the node's translation do not alter the text
        // object's point.
        this.setTranslation(new Point3d(this.getInstance().getTranslation()));
    }

    @Override
    public TextSymbolParent<?> getTextSymbolParent() {
        // Returns null when there is no parent or the parent is not a TextSymbolParent.
        return Optional.ofNullable(getSceneGraphParent())
                .filter(TextSymbolParent.class::isInstance)
                .map(TextSymbolParent.class::cast)
                .orElse(null);
    }

    @Override
    public SceneGraphNode[] getAncestors() {
        return this.getPathToUserModelRoot();
    }

    @Override
    public TextDbObject getInstance() {
        return this.textObject;
    }

    @Override
    public String getName() {
        return getInstance().getTextNetObject().getName();
    }

    protected abstract J2DTextShape createTextShape();

    @Override
    public Point3d getRelativeTranslation() {
        Point3d relativeTranslation = TextSymbol.super.getRelativeTranslation();
        // Scaled by the canvas resolution, e.g. (0.2, 0.5, 0) becomes (20, 50, 0) with the default
        // 100.
        relativeTranslation.scale(getCanvasResolution());
        return relativeTranslation;
    }

    protected double getCanvasResolution() {
        return 100.0d;
    }

    /**
     * We need to calculate our shape only once.
     *
     * @return our array of shapes
     */
    @Override
    public Shape[] getShapes() {
        // fill our shape array on demand
        if (Objects.isNull(j2DTextShape)) {
            build();
        }

        if (Objects.nonNull(j2DTextShape)) {
            // A RuntimeException while transforming yields the same empty array as a missing text
            // shape.
            try {
                return new Shape[]{getAffineTransform()
                            .createTransformedShape(j2DTextShape.getShape())};
            } catch (RuntimeException e) {
            }
        }
        return new Shape[0];
    }

    public J2DTextShape getTextShape() {
        return j2DTextShape;
    }

    public void setTextShape(J2DTextShape textShape) {
        this.j2DTextShape = textShape;
    }

    @Override
    public void paint(Graphics2D g) {
        if (isVisible()) {
            // Unlike getShapes, build runs on every visible paint, not only when no shape is
            // cached.
            build();

            Optional.ofNullable(getTextShape())
                    .ifPresent(j2dTextShape -> {
                        // A copy of the context keeps the colour and substitution changes away
                        // from the caller's graphics.
                        Graphics2D clonedGraphics2D = (Graphics2D) g.create();
                        // The text colour is set only when J2DUtil reports that attributes are in
                        // use.
                        if (J2DUtil.isUseAttributes(clonedGraphics2D)) {
                            clonedGraphics2D.setColor(TextFactory.getTxtSymbolColor(this));
                        }
                        J2DUtil.graphicsSubstitution(this, clonedGraphics2D);
                        j2dTextShape.paint(clonedGraphics2D);
                    });
        }
    }

    @Override
    public J2DNode clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public double getUpperBounds() {
        return this.getBounds2D(false).getMaxY();
    }

    public double getLowerBounds() {
        return this.getBounds2D(false).getMinY();
    }
}
