/*
 * Singleton control for rule-generated text whose net object is an Instance. Rule texts tied to
 * any other kind of object are not handled here. It maps net and front roots to their rule-text
 * category and supplies the rule-text structure visibility for net, front and rack views. A
 * successful visibility change in a Schacht or Rack scene also refreshes the port rule-text
 * control.
 */
package de.daldavik.infocable.geom.app.options.util.instance;

import de.daldavik.cafm.geom.scene.entity.SceneObject;
import de.daldavik.cafm.geom.scene.entity.SceneType;
import de.daldavik.cafm.geom.scene.model.mediator.SceneCategory;
import de.daldavik.core.util.function.ReturnCode;
import de.daldavik.infocable.geom.app.db.front.FrontCategory;
import de.daldavik.infocable.geom.app.db.net.NetCategory;
import de.daldavik.infocable.geom.app.model.text.TextDbObject;
import de.daldavik.infocable.geom.app.model.text.rule.RuleTextDbObject;
import de.daldavik.infocable.geom.app.options.model.structure.StructureVisibility;
import de.daldavik.infocable.geom.app.options.model.structure.front.FrontRuleTextStructureVisibility;
import de.daldavik.infocable.geom.app.options.model.structure.net.NetRuleTextStructureVisibility;
import de.daldavik.infocable.geom.app.options.model.structure.rack.RackRuleTextStructureVisibility;
import de.daldavik.infocable.geom.app.options.util.TextSymbolControlAdapter;
import de.daldavik.infocable.geom.app.options.util.port.PortRuleTextSymbolControl;
import de.daldavik.infocable.geom.oda.model.front.OdaFrontRoot;
import de.daldavik.infocable.geom.oda.model.net.OdaNetViewRoot;
import de.daldavik.infocable.model.instance.Instance;

import java.util.function.Predicate;
import java.util.stream.Stream;

public class RuleTextSymbolControl extends TextSymbolControlAdapter {

    private RuleTextSymbolControl() {
    }

    public static final RuleTextSymbolControl getInstance() {
        return RuleTextSymbolControlHolder.INSTANCE;
    }

    /**
     * Lazy holder: the instance is built on the first getInstance call, and class initialization
     * makes that creation happen only once.
     */
    private static class RuleTextSymbolControlHolder {
        private static final RuleTextSymbolControl INSTANCE
                = new RuleTextSymbolControl();
    }

    @Override
    public SceneCategory[] getSceneCategories(final SceneObject sceneRoot) {
        // Example: an OdaNetViewRoot yields ODA_RULE_TEXT alone. Roots that are neither net nor
        // front get the empty default array.
        if (sceneRoot instanceof OdaNetViewRoot) {
            return new NetCategory[]{NetCategory.ODA_RULE_TEXT};
        } else if (sceneRoot instanceof OdaFrontRoot) {
            return new FrontCategory[]{FrontCategory.RuleTextCategory};
        } else {
            return super.getSceneCategories(sceneRoot);
        }
    }

    @Override
    public ReturnCode setVisible(final SceneObject sceneRoot,
                                 final SceneType sceneType, final boolean visible) {
        final ReturnCode rc
                = super.setVisible(sceneRoot, sceneType, visible);
        // Requires Success, as the instance control does, and only Schacht or Rack scenes cascade
        // to the port rule texts. The control's own symbols were already refreshed in
        // super.setVisible.
        if (rc == ReturnCode.Success && Stream.of(SceneType.Schacht, SceneType.Rack)
                .anyMatch(type -> type == sceneType)) {
            PortRuleTextSymbolControl.getInstance()
                    .updateTextSymbols(sceneRoot);
        }
        return rc;
    }

    @Override
    public Predicate<TextDbObject> predicateTextObject() {
        // The && short-circuits, so getTextNetObject is called only on RuleTextDbObject items. A
        // rule text with a null net object fails the Instance test and is left out.
        return super.predicateTextObject()
                .and(textObject -> textObject instanceof RuleTextDbObject
                        && textObject.getTextNetObject() instanceof Instance);
    }

    /**
     * The three getters return shared singletons, so toggling them here affects every user of the
     * same rule-text visibility.
     */
    @Override
    public StructureVisibility getNetStructureVisibility() {
        return NetRuleTextStructureVisibility.getInstance();
    }

    @Override
    public StructureVisibility getFrontStructureVisibility() {
        return FrontRuleTextStructureVisibility.getInstance();
    }

    @Override
    public StructureVisibility getRackStructureVisibility() {
        return RackRuleTextStructureVisibility.getInstance();
    }

}
