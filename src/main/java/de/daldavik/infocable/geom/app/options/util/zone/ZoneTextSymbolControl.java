/*
 * Supplies one shared, lazily created control for zone texts. Its predicate narrows the inherited
 * test to ZoneTextDbObject instances. For an OdaNetViewRoot scene it restricts the scene
 * categories to the ODA zone text category, and any other root keeps the inherited categories.
 */
package de.daldavik.infocable.geom.app.options.util.zone;

import de.daldavik.cafm.geom.scene.entity.SceneObject;
import de.daldavik.cafm.geom.scene.model.mediator.SceneCategory;
import de.daldavik.infocable.geom.app.db.net.NetCategory;
import de.daldavik.infocable.geom.app.model.text.TextDbObject;
import de.daldavik.infocable.geom.app.model.text.zone.ZoneTextDbObject;
import de.daldavik.infocable.geom.app.options.util.TextSymbolControlAdapter;
import de.daldavik.infocable.geom.oda.model.net.OdaNetViewRoot;

import java.util.function.Predicate;

/**
 * Texte zu Zonen
 */
public class ZoneTextSymbolControl extends TextSymbolControlAdapter {

    private ZoneTextSymbolControl() {
        super();
    }

    public static ZoneTextSymbolControl getInstance() {
        return ZoneTextSymbolControlHolder.INSTANCE;
    }

    private static class ZoneTextSymbolControlHolder {

        private static final ZoneTextSymbolControl INSTANCE = new ZoneTextSymbolControl();
    }

    @Override
    public SceneCategory[] getSceneCategories(SceneObject sceneRoot) {
        // An ODA net view gets a new one-element array holding only ODA_ZONE_TEXT on each call;
        // any other root, including null, falls back to the inherited categories.
        if (sceneRoot instanceof OdaNetViewRoot) {
            return new NetCategory[]{NetCategory.ODA_ZONE_TEXT};
        } else {
            return super.getSceneCategories(sceneRoot);
        }
    }

    @Override
    public Predicate<TextDbObject> predicateTextObject() {
        return super.predicateTextObject()
                .and(ZoneTextDbObject.class::isInstance);
    }
}
