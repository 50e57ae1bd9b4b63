/*
 * Gathers text symbols and the symbols that can carry text from a scene, choosing which scene
 * categories to read from the scene type (Net, Rack or Schacht). The two OdaSceneRoot lookups read
 * category contents directly. The SceneObject entry point dispatches to either a category walk for
 * OdaSceneRoot or a scene-graph walk for SceneGraphNode, and it logs failures instead of throwing
 * them. Category sets are fixed static tables, and the two lookup methods map each scene type onto
 * them.
 */
package de.daldavik.infocable.geom.util.text;

import de.daldavik.cafm.geom.app.util.SceneGraphNodeCollector;
import de.daldavik.cafm.geom.oda.model.object.core.OdaSceneRoot;
import de.daldavik.cafm.geom.scene.entity.SceneObject;
import de.daldavik.cafm.geom.scene.entity.SceneType;
import de.daldavik.cafm.geom.scene.graph.SceneGraphNode;
import de.daldavik.cafm.geom.scene.model.mediator.SceneCategory;
import de.daldavik.infocable.geom.app.db.front.FrontCategory;
import de.daldavik.infocable.geom.app.db.net.NetCategory;
import de.daldavik.infocable.geom.app.view.text.TextSymbol;
import de.daldavik.infocable.geom.app.view.text.TextSymbolParent;
import de.daldavik.oda.core.exception.OdErrorLogger;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class OdaTextSymbolCollector {
    /**
     * Net scenes look for text parents among instances, path ways, openings and zones.
     */
    private static final List<SceneCategory> NET_TEXT_SYMBOL_PARENT_CATEGORIES = Arrays.asList(
            NetCategory.INSTANCES, NetCategory.PATH_WAYS, NetCategory.OPENINGS, NetCategory.ZONES);

    /**
     * Rack parents differ from Schacht parents only by lacking PathWayCategory.
     */
    private static final List<SceneCategory> RACK_TEXT_SYMBOL_PARENT_CATEGORIES = Arrays.asList(
            FrontCategory.RootInstanceCategory, FrontCategory.InstallationCategory, FrontCategory.PortCategory);

    private static final List<SceneCategory> SCHACHT_TEXT_SYMBOL_PARENT_CATEGORIES = Arrays.asList(
            FrontCategory.RootInstanceCategory, FrontCategory.InstallationCategory, FrontCategory.PathWayCategory, FrontCategory.PortCategory);

    /**
     * Net text categories include zone text, which the front categories below have no counterpart
     * for.
     */
    private static final SceneCategory[] NET_TEXT_CATEGORIES = {
            NetCategory.ODA_INSTANCE_TEXT, NetCategory.ODA_FREE_TEXT, NetCategory.ODA_RULE_TEXT, NetCategory.ODA_ZONE_TEXT};

    private static final SceneCategory[] FRONT_TEXT_CATEGORIES = {
            FrontCategory.InstanceTextCategory, FrontCategory.FreeTextCategory, FrontCategory.RuleTextCategory};

    private OdaTextSymbolCollector() {
    }

    /**
     * Returns text symbols from the given categories in array order, then in each category's
     * symbol order. A category the root doesn't have (null lookup) is skipped, and symbols that
     * are not TextSymbol are dropped, so an empty array gives an empty list.
     */
    public static Collection<TextSymbol> collectTextSymbols(OdaSceneRoot odaSceneRoot, SceneCategory[] textSymbolCategories) {
        return Stream.of(textSymbolCategories).map(odaSceneRoot::getOdaSceneCategory).filter(Objects::nonNull)
                .flatMap(odaSceneCategory -> odaSceneCategory.getOdaSceneSymbols().stream()).filter(TextSymbol.class::isInstance)
                .map(TextSymbol.class::cast).collect(Collectors.toList());
    }

    /**
     * Reads the parent categories chosen by scene type, keeps only TextSymbolParent symbols and
     * then applies the caller's predicate. An unsupported scene type throws
     * IllegalArgumentException from getParentSceneCategories, which is not caught here.
     */
    public static Collection<TextSymbolParent<?>> collectTextSymbolParents(OdaSceneRoot odaSceneRoot, Predicate<TextSymbolParent<?>> predicate) {
        return getParentSceneCategories(odaSceneRoot).stream().map(odaSceneRoot::getOdaSceneCategory)
                .filter(Objects::nonNull).flatMap(odaSceneCategory -> odaSceneCategory.getOdaSceneSymbols().stream())
                .filter(TextSymbolParent.class::isInstance)
                .map(odaSceneSymbol -> (TextSymbolParent<?>) odaSceneSymbol)
                .filter(predicate)
                .collect(Collectors.toList());
    }

    /**
     * Returns one of the shared static lists, not a copy. Any scene type other than Net, Rack or
     * Schacht is rejected with its name as the message.
     */
    public static List<SceneCategory> getParentSceneCategories(OdaSceneRoot odaSceneRoot) {
        if (odaSceneRoot.getSceneType() == SceneType.Net) {
            return NET_TEXT_SYMBOL_PARENT_CATEGORIES;
        } else if (odaSceneRoot.getSceneType() == SceneType.Rack) {
            return RACK_TEXT_SYMBOL_PARENT_CATEGORIES;
        } else if (odaSceneRoot.getSceneType() == SceneType.Schacht) {
            return SCHACHT_TEXT_SYMBOL_PARENT_CATEGORIES;
        } else {
            throw new IllegalArgumentException(odaSceneRoot.getSceneType().toString());
        }
    }

    /**
     * The OdaSceneRoot check comes first, so an object of both types takes the category path.
     * Neither type, or any exception (for example the IllegalArgumentException for an unsupported
     * scene type), yields TextSymbol.EMPTY_TEXT_SYMBOL_LIST, and the exception is logged.
     */
    public static Collection<TextSymbol> collectTextSymbols(SceneObject sceneRoot, Predicate<TextSymbol> predicateTextSymbol) {
        try {
            if (sceneRoot instanceof OdaSceneRoot) {
                return collectOdaTextSymbols((OdaSceneRoot) sceneRoot, predicateTextSymbol);
            } else if (sceneRoot instanceof SceneGraphNode) {
                return collectTextSymbolNodes((SceneGraphNode) sceneRoot, predicateTextSymbol);
            }
        } catch (Exception ex) {
            OdErrorLogger.logThrowable(ex);
        }
        return TextSymbol.EMPTY_TEXT_SYMBOL_LIST;
    }

    private static Collection<TextSymbol> collectTextSymbolNodes(SceneGraphNode rootNode, Predicate<TextSymbol> predicateTextSymbol) {
        // The type test guards the cast, so the caller's predicate only ever sees TextSymbol
        // instances.
        Predicate<SceneGraphNode> predicate = sceneGraphNode -> sceneGraphNode instanceof TextSymbol && predicateTextSymbol.test((TextSymbol) sceneGraphNode);
        // Every node that SceneGraphNodeCollector returns passed the instanceof test, so this cast
        // cannot fail.
        return SceneGraphNodeCollector.collect(sceneGraphNode -> predicate.test(sceneGraphNode), rootNode)
                .stream().map(TextSymbol.class::cast).collect(Collectors.toList());
    }

    private static Collection<TextSymbol> collectOdaTextSymbols(OdaSceneRoot odaSceneRoot, Predicate<TextSymbol> predicateTextSymbol) throws Exception {
        Predicate<SceneObject> predicate = sceneObject -> sceneObject instanceof TextSymbol && predicateTextSymbol.test((TextSymbol) sceneObject);

        // Same category walk as collectTextSymbols above, but with the categories chosen by scene
        // type and a caller filter applied before the cast.
        return Stream.of(getTextSceneCategories(odaSceneRoot)).map(sceneCategory -> odaSceneRoot.getOdaSceneCategory(sceneCategory))
                .filter(Objects::nonNull).flatMap(odaSceneCategory -> odaSceneCategory.getOdaSceneSymbols().stream())
                .filter(predicate).map(TextSymbol.class::cast).collect(Collectors.toList());
    }

    /**
     * Rack and Schacht share FRONT_TEXT_CATEGORIES, and other types throw. The method is
     * package-private.
     */
    static SceneCategory[] getTextSceneCategories(OdaSceneRoot odaSceneRoot) {
        if (odaSceneRoot.getSceneType() == SceneType.Net) {
            return NET_TEXT_CATEGORIES;
        } else if (odaSceneRoot.getSceneType() == SceneType.Rack || odaSceneRoot.getSceneType() == SceneType.Schacht) {
            return FRONT_TEXT_CATEGORIES;
        } else {
            throw new IllegalArgumentException(odaSceneRoot.getSceneType().toString());
        }
    }
}
