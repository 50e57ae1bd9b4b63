/*
 * Singleton control for instance text. Its filter also accepts free text that is flagged as
 * instance text, and in net and front views it reports both the instance-text and free-text
 * categories. Structure visibility comes from the net, front and rack instance-text singletons. A
 * successful visibility change in a Schacht or Rack scene also refreshes the port text control.
 */
package de.daldavik.infocable.geom.app.options.util.instance;

import de.daldavik.cafm.geom.scene.entity.SceneObject;
import de.daldavik.cafm.geom.scene.entity.SceneType;
import de.daldavik.cafm.geom.scene.model.mediator.SceneCategory;
import de.daldavik.core.util.function.ReturnCode;
import de.daldavik.infocable.geom.app.db.front.FrontCategory;
import de.daldavik.infocable.geom.app.db.net.NetCategory;
import de.daldavik.infocable.geom.app.model.text.TextDbObject;
import de.daldavik.infocable.geom.app.model.text.free.AbstractFreeTextDbObject;
import de.daldavik.infocable.geom.app.model.text.instance.InstanceTextDbObject;
import de.daldavik.infocable.geom.app.options.model.structure.StructureVisibility;
import de.daldavik.infocable.geom.app.options.model.structure.front.FrontInstanceTextStructureVisibility;
import de.daldavik.infocable.geom.app.options.model.structure.net.NetInstanceTextStructureVisibility;
import de.daldavik.infocable.geom.app.options.model.structure.rack.RackInstanceTextStructureVisibility;
import de.daldavik.infocable.geom.app.options.util.TextSymbolControlAdapter;
import de.daldavik.infocable.geom.app.options.util.port.PortTextSymbolControl;
import de.daldavik.infocable.geom.oda.model.front.OdaFrontRoot;
import de.daldavik.infocable.geom.oda.model.net.OdaNetViewRoot;

import java.util.function.Predicate;
import java.util.stream.Stream;

public class InstanceTextSymbolControl extends TextSymbolControlAdapter {

    private InstanceTextSymbolControl() {
    }

    public static InstanceTextSymbolControl getInstance() {
        return InstanceTextSymbolControlHolder.INSTANCE;
    }

    /**
     * Lazy holder: the single instance is created on the first getInstance call and kept for the
     * life of the class loader.
     */
    private static class InstanceTextSymbolControlHolder {
        private static final InstanceTextSymbolControl INSTANCE
                = new InstanceTextSymbolControl();
    }

    /**
     * Returns the instance text and free text {@link SceneCategory}s of a
     * net or front view.
     *
     * @param sceneRoot {@link SceneObject} to retrieve list of {@link SceneCategory}s for.
     * @return Array of {@link SceneCategory}s for which a text symbol might be
     * displayed.
     */
    @Override
    public SceneCategory[] getSceneCategories(final SceneObject sceneRoot) {
        // Example: an OdaFrontRoot yields InstanceTextCategory and FreeTextCategory. Roots that
        // are neither net nor front fall back to the empty default.
        if (sceneRoot instanceof OdaNetViewRoot) {
            return getNetViewCategories();
        } else if (sceneRoot instanceof OdaFrontRoot) {
            return getFrontViewCategories();
        } else {
            return super.getSceneCategories(sceneRoot);
        }
    }

    /**
     * A new array is built on each call, so callers may change the result without affecting later
     * calls.
     */
    private NetCategory[] getNetViewCategories() {
        return new NetCategory[]{NetCategory.ODA_INSTANCE_TEXT,
                NetCategory.ODA_FREE_TEXT};
    }

    /**
     * Lists the same two kinds of text as the net variant, using front-view categories.
     */
    private FrontCategory[] getFrontViewCategories() {
        return new FrontCategory[]{FrontCategory.InstanceTextCategory,
                FrontCategory.FreeTextCategory};
    }

    @Override
    public ReturnCode setVisible(final SceneObject sceneRoot,
                                 final SceneType sceneType, final boolean visible) {
        final ReturnCode returnCode
                = super.setVisible(sceneRoot, sceneType, visible);
        // Only Success triggers the port refresh here, which is stricter than the free-text
        // control that also accepts Continue. Example: Schacht with Success refreshes the port
        // texts, and Front with Success does not.
        if (returnCode == ReturnCode.Success && Stream.of(SceneType.Schacht, SceneType.Rack)
                .anyMatch(type -> type == sceneType)) {
            PortTextSymbolControl.getInstance().updateTextSymbols(sceneRoot);
        }
        return returnCode;
    }

    @Override
    public Predicate<TextDbObject> predicateTextObject() {
        // Because && binds tighter than ||, this reads as "instance text, or free text flagged as
        // instance text". The cast runs only after its instanceof test has passed.
        return super.predicateTextObject()
                .and(textElement -> textElement instanceof InstanceTextDbObject
                        || textElement instanceof AbstractFreeTextDbObject
                        && ((AbstractFreeTextDbObject) textElement).isInstanceText());
    }

    /**
     * The three getters return shared singletons, so any structure added through this control is
     * visible to every other holder of the same visibility.
     */
    @Override
    public StructureVisibility getNetStructureVisibility() {
        return NetInstanceTextStructureVisibility.getInstance();
    }

    @Override
    public StructureVisibility getFrontStructureVisibility() {
        return FrontInstanceTextStructureVisibility.getInstance();
    }

    @Override
    public StructureVisibility getRackStructureVisibility() {
        return RackInstanceTextStructureVisibility.getInstance();
    }

}
