/*
 * Singleton control for free text attached to instances. Its filter keeps only
 * InstanceFreeTextDbObject items, it maps net and front roots to their free-text categories, and
 * it supplies the free-text structure visibility for net, front and rack views. Changing
 * visibility in a Schacht or Rack scene also refreshes the port free-text control, so port labels
 * follow the same switch.
 */
package de.daldavik.infocable.geom.app.options.util.instance;

import de.daldavik.cafm.geom.scene.entity.SceneObject;
import de.daldavik.cafm.geom.scene.entity.SceneType;
import de.daldavik.cafm.geom.scene.model.mediator.SceneCategory;
import de.daldavik.core.util.function.ReturnCode;
import de.daldavik.infocable.geom.app.db.front.FrontCategory;
import de.daldavik.infocable.geom.app.db.net.NetCategory;
import de.daldavik.infocable.geom.app.model.text.TextDbObject;
import de.daldavik.infocable.geom.app.model.text.free.InstanceFreeTextDbObject;
import de.daldavik.infocable.geom.app.options.model.structure.StructureVisibility;
import de.daldavik.infocable.geom.app.options.model.structure.front.FrontFreeTextStructureVisibility;
import de.daldavik.infocable.geom.app.options.model.structure.net.NetFreeTextStructureVisibility;
import de.daldavik.infocable.geom.app.options.model.structure.rack.RackFreeTextStructureVisibility;
import de.daldavik.infocable.geom.app.options.util.TextSymbolControlAdapter;
import de.daldavik.infocable.geom.app.options.util.port.PortFreeTextSymbolControl;
import de.daldavik.infocable.geom.oda.model.front.OdaFrontRoot;
import de.daldavik.infocable.geom.oda.model.net.OdaNetViewRoot;

import java.util.function.Predicate;
import java.util.stream.Stream;

public class FreeTextSymbolControl extends TextSymbolControlAdapter {

    private FreeTextSymbolControl() {
    }

    public static FreeTextSymbolControl getInstance() {
        return FreeTextSymbolControlHolder.INSTANCE;
    }

    /**
     * The holder class is initialized on the first getInstance call. JVM class-initialization
     * rules guarantee a single instance even with concurrent callers.
     */
    private static class FreeTextSymbolControlHolder {
        private static final FreeTextSymbolControl INSTANCE
                = new FreeTextSymbolControl();
    }

    /**
     * Returns the free text {@link SceneCategory} of a net or front view.
     *
     * @param sceneRoot {@link SceneObject} to retrieve list of {@link SceneCategory}s for.
     * @return Array of {@link SceneCategory}s for which a text symbol might be
     * displayed.
     */
    @Override
    public SceneCategory[] getSceneCategories(final SceneObject sceneRoot) {
        // Example: an OdaNetViewRoot yields ODA_FREE_TEXT, an OdaFrontRoot yields
        // FreeTextCategory, and any other root gets the empty array from the default.
        if (sceneRoot instanceof OdaNetViewRoot) {
            return new NetCategory[]{NetCategory.ODA_FREE_TEXT};
        } else if (sceneRoot instanceof OdaFrontRoot) {
            return new FrontCategory[]{FrontCategory.FreeTextCategory};
        } else {
            return super.getSceneCategories(sceneRoot);
        }
    }

    @Override
    public ReturnCode setVisible(final SceneObject sceneRoot,
                                 final SceneType sceneType, final boolean visible) {
        final ReturnCode returnCode
                = super.setVisible(sceneRoot, sceneType, visible);
        // Unlike the instance and rule controls, this one also reacts to Continue. Example: Rack
        // with Continue refreshes the port free texts, while Net with Success does not, because
        // only Schacht and Rack qualify. The control's own symbols were already refreshed inside
        // super.setVisible, but only on Success.
        if (Stream.of(ReturnCode.Success, ReturnCode.Continue)
                .anyMatch(r -> r == returnCode)
                && Stream.of(SceneType.Schacht, SceneType.Rack)
                .anyMatch(type -> type == sceneType)) {
            PortFreeTextSymbolControl.getInstance().updateTextSymbols(sceneRoot);
        }
        return returnCode;
    }

    @Override
    public Predicate<TextDbObject> predicateTextObject() {
        // Keeps the inherited non-null check and adds the type test. Other free-text subtypes are
        // therefore left to other controls.
        return super.predicateTextObject()
                .and(textElement -> textElement instanceof InstanceFreeTextDbObject);
    }

    /**
     * Each of the three getters returns a shared singleton visibility, so changes made through
     * this control are seen by every other user of that visibility.
     */
    @Override
    public StructureVisibility getNetStructureVisibility() {
        return NetFreeTextStructureVisibility.getInstance();
    }

    @Override
    public StructureVisibility getFrontStructureVisibility() {
        return FrontFreeTextStructureVisibility.getInstance();
    }

    @Override
    public StructureVisibility getRackStructureVisibility() {
        return RackFreeTextStructureVisibility.getInstance();
    }
}
