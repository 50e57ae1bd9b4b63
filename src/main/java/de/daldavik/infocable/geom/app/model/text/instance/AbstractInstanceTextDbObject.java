/*
 * Represents texts shown for instances in one or more scene types, which are fixed at
 * construction. Those scene types decide isSceneType, the alignment choice and which structure
 * visibility options apply. updateVisibility combines the inherited isVisible check with a scan of
 * sibling symbols, hiding this text when the same parent already shows a free instance text for
 * the same net object. Equality adds equal scene-type membership to the inherited equality.
 */
package de.daldavik.infocable.geom.app.model.text.instance;

import de.daldavik.cafm.geom.scene.entity.SceneType;
import de.daldavik.cafm.geom.scene.properties.TextAlignment;
import de.daldavik.infocable.geom.app.model.text.AbstractTextDbObject;
import de.daldavik.infocable.geom.app.model.text.TextDbObject;
import de.daldavik.infocable.geom.app.model.text.free.AbstractFreeTextDbObject;
import de.daldavik.infocable.geom.app.options.model.structure.StructureVisibility;
import de.daldavik.infocable.geom.app.options.model.structure.front.FrontInstanceTextStructureVisibility;
import de.daldavik.infocable.geom.app.options.model.structure.net.NetInstanceTextStructureVisibility;
import de.daldavik.infocable.geom.app.options.model.structure.rack.RackInstanceTextStructureVisibility;
import de.daldavik.infocable.geom.app.view.text.TextSymbol;
import de.daldavik.infocable.geom.app.view.text.TextSymbolParent;
import de.daldavik.infocable.geom.util.IfcaPredicate;
import de.daldavik.infocable.model.instance.opening.Opening;
import de.daldavik.infocable.model.instance.text.TextNetObject;

import java.util.Arrays;
import java.util.Collection;
import java.util.Objects;
import java.util.stream.Stream;

import javax.vecmath.Point3d;

public abstract class AbstractInstanceTextDbObject extends AbstractTextDbObject {

    /**
     * Fixed-size list view over the constructor's varargs array, which keeps the caller's order
     * and any duplicates.
     */
    private final Collection<SceneType> sceneTypes;

    /**
     * Only subclasses in this package can call this. A null array is rejected, but an empty one
     * yields an object that matches no scene type and gets no structure options.
     */
    AbstractInstanceTextDbObject(TextNetObject textNetObject, SceneType... sceneTypes) {
        super(textNetObject);
        this.sceneTypes = Arrays.asList(Objects.requireNonNull(sceneTypes));
    }

    @Override
    public long getId() {
        return getTextNetObject().getId();
    }

    public boolean setAngle(double radians) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public boolean setTranslation(Point3d translation) {
        throw new UnsupportedOperationException(getClass().getName() + "!");
    }

    @Override
    public boolean isSceneType(SceneType... sceneType) {
        // True when at least one argument is among the configured types, so calling it with no
        // arguments returns false.
        return Stream.of(sceneType).anyMatch(sceneTypes::contains);
    }

    @Override
    public double getTxtHeight() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public int getAlignment() {
        // Openings are centered. In Schacht or Rack scenes, a text whose net object is not itself
        // a rack or shaft instance sits right-centered. Example: registered for Rack with a net
        // object that is a rack instance, the second test fails and CenterTop is used.
        final int alignment;
        if (getTextNetObject() instanceof Opening) {
            alignment = TextAlignment.CenterCenter.getMdlConstant();
        } else if (isSceneType(SceneType.Schacht, SceneType.Rack) && !IfcaPredicate.IS_RACK_INSTANCE.or(IfcaPredicate.IS_SCHACHT_INSTANCE).test(getTextNetObject())) {
            alignment = TextAlignment.RightCenter.getMdlConstant();
        } else {
            alignment = TextAlignment.CenterTop.getMdlConstant();
        }
        return alignment;
    }

    @Override
    public void updateVisibility(TextSymbol textSymbol) {
        boolean visible = isVisible(textSymbol);
        if (visible) {
            // The sibling scan runs only for texts that would otherwise be visible, and a matching
            // free instance text takes precedence over this one.
            visible = !existsFreeTextInstanceNode(textSymbol);
        }
        textSymbol.setVisible(visible);
    }

    private boolean existsFreeTextInstanceNode(TextSymbol textSymbol) {
        final TextSymbolParent<?> textSceneParent = textSymbol.getTextSymbolParent();
        // A symbol without a parent has no siblings to compare against, so nothing suppresses it.
        if (Objects.isNull(textSceneParent)) {
            return false;
        } else {
            return textSceneParent.getTextSymbols().stream().anyMatch(symbol -> {
                final TextDbObject textObject = symbol.getInstance();
                // A sibling counts only if it is a free text flagged as instance text and refers
                // to an equal net object; any other sibling is ignored.
                return textObject instanceof AbstractFreeTextDbObject && ((AbstractFreeTextDbObject) textObject).isInstanceText() && Objects.equals(((AbstractFreeTextDbObject) textObject).getTextNetObject(), getTextNetObject());
            });
        }
    }

    @Override
    public Collection<StructureVisibility> getStructureTextOptionVisibilities(SceneType sceneType) {
        // Each supported scene type maps to its instance-text visibility singleton; any other
        // scene type gets StructureVisibility.EMPTY_COLLECTION.
        if (sceneType == SceneType.Net) {
            return getStructureVisibilities(NetInstanceTextStructureVisibility.getInstance());
        } else if (sceneType == SceneType.Schacht) {
            return getStructureVisibilities(FrontInstanceTextStructureVisibility.getInstance());
        } else if (sceneType == SceneType.Rack) {
            return getStructureVisibilities(RackInstanceTextStructureVisibility.getInstance());
        }
        return StructureVisibility.EMPTY_COLLECTION;
    }

    @Override
    public boolean equals(Object otherObject) {
        // Scene types are compared by size and membership, so order is ignored: [Net, Rack]
        // matches [Rack, Net], while [Net] does not match [Net, Rack] because the sizes differ.
        return super.equals(otherObject)
                && sceneTypes.size() == ((AbstractInstanceTextDbObject) otherObject).sceneTypes.size() && sceneTypes.stream()
                        .noneMatch(sceneType -> !((AbstractInstanceTextDbObject) otherObject).sceneTypes.contains(sceneType));
    }

    @Override
    public int hashCode() {
        // Only the scene-type list feeds the hash; the inherited state is not included.
        int hash = 7;
        hash = 59 * hash + Objects.hashCode(this.sceneTypes);
        return hash;
    }

}
