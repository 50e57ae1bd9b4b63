/*
 * Finds, refreshes and removes ODA text symbols. getOdaTextSymbol resolves the scene category from
 * the scene type and the text object's class, then searches that category for the symbol whose
 * text object matches. invalidateAndDisplay marks a symbol stale under a weak database lock, flags
 * each OpenGL view of that database to rebuild cached viewport geometry, and then repaints. The
 * removal helpers detach text symbols either from their parent or from their scene category.
 */
package de.daldavik.infocable.geom.util.text;

import de.daldavik.cafm.geom.oda.model.object.core.OdaSceneCategory;
import de.daldavik.cafm.geom.oda.model.object.core.OdaSceneRoot;
import de.daldavik.cafm.geom.oda.model.object.core.OdaSceneSymbol;
import de.daldavik.cafm.geom.oda.opengGL.OpenGLPainted;
import de.daldavik.cafm.geom.oda.opengGL.lock.OdaLock;
import de.daldavik.cafm.geom.scene.entity.SceneType;
import de.daldavik.infocable.geom.app.db.front.FrontCategory;
import de.daldavik.infocable.geom.app.db.net.NetCategory;
import de.daldavik.infocable.geom.app.model.text.TextDbObject;
import de.daldavik.infocable.geom.app.model.text.free.AbstractFreeTextDbObject;
import de.daldavik.infocable.geom.app.model.text.instance.AbstractInstanceTextDbObject;
import de.daldavik.infocable.geom.app.model.text.rule.RuleTextDbObject;
import de.daldavik.infocable.geom.app.model.text.zone.ZoneTextDbObject;
import de.daldavik.infocable.geom.oda.model.object.core.text.OdaTextSymbol;
import de.daldavik.infocable.geom.oda.model.object.core.text.OdaTextSymbolParent;
import de.daldavik.infocable.geom.util.SceneObjectWizard;
import de.daldavik.oda.core.exception.OdErrorLogger;

import java.util.Arrays;
import java.util.Objects;
import java.util.function.Predicate;

public class OdaTextSymbolWizard {
    private OdaTextSymbolWizard() {
    }

    public static void invalidateAndDisplay(OdaTextSymbol odaTextSymbol) {
        // The weak lock is closed by try-with-resources before the catch and finally blocks run,
        // so the repaint below happens after the lock is released.
        try (AutoCloseable autoCloseable = OdaLock.weakLock(odaTextSymbol.getOdDbDatabase())) {
            odaTextSymbol.invalidate();
            OpenGLPainted.getOpenGLPainted(odaTextSymbol.getOdDbDatabase()).forEach(openGLPainted ->
                    openGLPainted.getOpenGLEventHandler().setInvalidateMainViewCachedViewportGeometry(true));
        } catch (Exception ex) {
            // Failures are logged, not rethrown, so callers cannot tell whether the invalidation
            // succeeded.
            OdErrorLogger.logThrowable(ex);
        } finally {
            // In finally, so the views are redrawn even when invalidation throws.
            OpenGLPainted.display(odaTextSymbol.getOdDbDatabase());
        }
    }

    /**
     * Returns null when no category matches the scene type and text class. Otherwise it returns
     * the category's symbol for the predicate, cast to OdaTextSymbol.
     */
    public static OdaTextSymbol getOdaTextSymbol(OdaSceneRoot odaSceneRoot, TextDbObject textDbObject) {
        OdaSceneCategory odaSceneCategory = getTextOdaSceneCategory(odaSceneRoot, textDbObject);
        if (Objects.nonNull(odaSceneCategory)) {
            // Objects.equals keeps the match null-safe when a symbol has no text object.
            Predicate<OdaSceneSymbol<?>> predicate = sceneObject -> Objects.equals(SceneObjectWizard.getTextDbObject(sceneObject), textDbObject);
            return (OdaTextSymbol) odaSceneCategory.getOdaSceneSymbol(predicate);
        }
        return null;
    }

    /**
     * Only Net and Schacht scenes are mapped here. A Rack scene or any other type gives null, so
     * getOdaTextSymbol then returns null too.
     */
    public static OdaSceneCategory getTextOdaSceneCategory(OdaSceneRoot odaSceneRoot, TextDbObject textDbObject) {
        if (odaSceneRoot.getSceneType() == SceneType.Net) {
            return getNetCategory(odaSceneRoot, textDbObject);
        } else if (odaSceneRoot.getSceneType() == SceneType.Schacht) {
            return getFrontCategory(odaSceneRoot, textDbObject);
        }
        return null;
    }

    /**
     * Picks the category by the first matching text class. A text object of none of the four kinds
     * gives null.
     */
    public static OdaSceneCategory getNetCategory(OdaSceneRoot odaSceneRoot, TextDbObject textDbObject) {
        if (textDbObject instanceof AbstractInstanceTextDbObject) {
            return odaSceneRoot.getOdaSceneCategory(NetCategory.ODA_INSTANCE_TEXT);
        } else if (textDbObject instanceof AbstractFreeTextDbObject) {
            return odaSceneRoot.getOdaSceneCategory(NetCategory.ODA_FREE_TEXT);
        } else if (textDbObject instanceof RuleTextDbObject) {
            return odaSceneRoot.getOdaSceneCategory(NetCategory.ODA_RULE_TEXT);
        } else if (textDbObject instanceof ZoneTextDbObject) {
            return odaSceneRoot.getOdaSceneCategory(NetCategory.ODA_ZONE_TEXT);
        }
        return null;
    }

    /**
     * Front scenes have no zone text category, so ZoneTextDbObject falls through to null here.
     */
    public static OdaSceneCategory getFrontCategory(OdaSceneRoot odaSceneRoot, TextDbObject textDbObject) {
        if (textDbObject instanceof AbstractInstanceTextDbObject) {
            return odaSceneRoot.getOdaSceneCategory(FrontCategory.InstanceTextCategory);
        } else if (textDbObject instanceof AbstractFreeTextDbObject) {
            return odaSceneRoot.getOdaSceneCategory(FrontCategory.FreeTextCategory);
        } else if (textDbObject instanceof RuleTextDbObject) {
            return odaSceneRoot.getOdaSceneCategory(FrontCategory.RuleTextCategory);
        }
        return null;
    }

    public static void removeOdaTextSymbols(OdaTextSymbolParent odaTextSymbolParent) {
        // Copies the text symbols into an array first, so removeTextSymbol can change the parent's
        // collection without disturbing this iteration.
        Arrays.stream(odaTextSymbolParent.getTextSymbols().toArray(new OdaTextSymbol[odaTextSymbolParent.getTextSymbols().size()])).forEach(odaTextSymbolParent::removeTextSymbol);
    }

    /**
     * Erases the symbol from the category it belongs to, not from its text parent.
     */
    public static void removeOdaTextSymbolFromOdaSceneCategory(OdaTextSymbol odaTextSymbol) {
        OdaSceneCategory odaSceneCategory = odaTextSymbol.getOdaSceneCategory();
        odaSceneCategory.eraseOdaSceneSymbol(odaTextSymbol, true, false);
    }
}
