/*
 * Symbol node for a TextNetObject that keeps its text symbols as scene graph children. The symbols
 * are found each time by filtering the children for J2DAbstractTextSceneSymbol, so there is no
 * separate list to keep in step. Pickability, invalidation and scene model changes are forwarded
 * to those children, and addTextSymbol hands a new symbol the current scene model. getBounds2D can
 * widen the node's own bounds by its children's.
 */
package de.daldavik.infocable.geom.j2d.model.node.text;

import de.daldavik.cafm.geom.j2d.model.J2DModel;
import de.daldavik.cafm.geom.j2d.model.J2DNode;
import de.daldavik.cafm.geom.j2d.model.SceneGraphNode2D;
import de.daldavik.cafm.geom.scene.properties.Pickable;
import de.daldavik.core.util.function.Invalidatable;
import de.daldavik.infocable.geom.app.view.text.TextSymbolParent;
import de.daldavik.infocable.geom.j2d.model.core.J2DIfcaSymbol;
import de.daldavik.infocable.model.instance.text.TextNetObject;
import de.daldavik.j2d.J2DDXFDocument;

import java.awt.geom.Rectangle2D;
import java.util.Arrays;
import java.util.Collection;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

/**
 *
 * @param <T> type of user object describing model
 */
public class J2DTextSceneParent<T extends TextNetObject> extends J2DIfcaSymbol<T>
        implements TextSymbolParent<J2DAbstractTextSceneSymbol> {

    public J2DTextSceneParent(T textNetObject, J2DDXFDocument j2DDXFDocument) {
        super(j2DDXFDocument);
        // A null text object fails here, so getInstance and getTextNetObject never return null.
        this.setInstance(Objects.requireNonNull(textNetObject));
    }

    @Override
    public void setPickable(boolean b) {
        // Only children that are Pickable are changed, then the node itself.
        this.getTextSymbols()
                .stream()
                .filter(Pickable.class::isInstance)
                .map(Pickable.class::cast)
                .forEach(pickable -> pickable.setPickable(b));
        super.setPickable(b);
    }

    @Override
    public void invalidate() {
        super.invalidate();
        // Children are invalidated after the node's own state.
        this.getTextSymbols().forEach(Invalidatable::invalidate);
    }

    @Override
    public void addTextSymbol(J2DAbstractTextSceneSymbol j2DAbstractTextSceneSymbol) {
        this.addChild(j2DAbstractTextSceneSymbol);
        // The child gets the model current now; later model changes reach it through
        // setSceneModel.
        j2DAbstractTextSceneSymbol.setSceneModel(this.getSceneModel());
    }

    @Override
    public TextNetObject getTextNetObject() {
        return (TextNetObject) getInstance();
    }

    @Override
    public Rectangle2D getBounds2D(boolean addTextBounds) {
        // Starts from the node's own bounds, or an empty rectangle when it has none; union writes
        // into bounds in place, e.g. own (0,0,10,10) with a child at (5,5,10,10) gives
        // (0,0,15,15).
        Rectangle2D bounds = Optional.ofNullable(super.getBounds2D(false))
                .orElseGet(() -> new Rectangle2D.Double());

        if (addTextBounds) {
            for (J2DAbstractTextSceneSymbol textSceneSymbol : getTextSymbols()) {
                Rectangle2D childBounds = textSceneSymbol.getBounds2D(false);
                if (Objects.nonNull(childBounds)) {
                    Rectangle2D.union(bounds, childBounds, bounds);
                }
            }
        }

        return bounds;
    }

    @Override
    public Collection<J2DAbstractTextSceneSymbol> getTextSymbols() {
        // Builds a new list on every call from the current children.
        return Arrays.stream(this.getSceneGraphChildren())
                .filter(J2DAbstractTextSceneSymbol.class::isInstance)
                .map(J2DAbstractTextSceneSymbol.class::cast)
                .collect(Collectors.toList());
    }

    @Override
    public Collection<J2DAbstractTextSceneSymbol> removeAllTextSymbols() {
        // The list is taken before removing, so the loop does not walk children that are being
        // removed, and the removed symbols are returned.
        Collection<J2DAbstractTextSceneSymbol> j2DAbstractTextSceneSymbols = getTextSymbols();
        j2DAbstractTextSceneSymbols.forEach(this::removeTextSymbol);
        return j2DAbstractTextSceneSymbols;
    }

    @Override
    public boolean removeTextSymbol(J2DAbstractTextSceneSymbol j2DAbstractTextSceneSymbol) {
        this.removeChild(j2DAbstractTextSceneSymbol);
        // Returns true whether or not the symbol was a child.
        return true;
    }

    @Override
    public void setSceneModel(J2DModel newJ2DModel) {
        super.setSceneModel(newJ2DModel);
        getTextSymbols().forEach(textSymbol -> {
            // Each text symbol is cast to SceneGraphNode2D; a symbol of another type would throw a
            // ClassCastException here.
            SceneGraphNode2D sceneGraphNode2D = (SceneGraphNode2D) textSymbol;
            sceneGraphNode2D.setSceneModel(newJ2DModel);
        });
    }

    @Override
    public J2DNode clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
