/*
 * Finds the scene objects that stand for database net objects, and the open view panels whose
 * scene roots pass a test. The static collectors branch on the root's runtime type: ODA roots and
 * categories go to OdaCollectorUtil or OdaTextSymbolCollector, scene-graph roots go to
 * NodeCollectorUtil or SceneGraphNodeCollector, and any other root gives an empty list. The floor
 * checks decide whether every Tkn behind a net object has nonzero etg ids, and
 * getNetViewSceneRootMap feeds that flag into the locality test that picks panels. The panel
 * queries read the SceneViewObserver singleton on every call, so their results reflect whichever
 * panels are registered at that moment.
 */
package de.daldavik.infocable.geom.util;

import de.daldavik.cafm.geom.app.util.SceneGraphNodeCollector;
import de.daldavik.cafm.geom.app.view.JSceneViewPanel;
import de.daldavik.cafm.geom.j2d.model.J2DNode;
import de.daldavik.cafm.geom.oda.model.object.core.OdaSceneCategory;
import de.daldavik.cafm.geom.scene.entity.SceneObject;
import de.daldavik.cafm.geom.scene.entity.SceneType;
import de.daldavik.cafm.geom.scene.graph.SceneGraphNode;
import de.daldavik.cafm.geom.scene.model.mediator.SceneCategory;
import de.daldavik.cafm.geom.scene.view.SceneView;
import de.daldavik.cafm.geom.scene.view.SceneViewObserver;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.geom.app.view.text.TextSymbol;
import de.daldavik.infocable.geom.app.view.text.TextSymbolParent;
import de.daldavik.infocable.geom.oda.model.factories.category.OdaSceneCategoryFactory;
import de.daldavik.infocable.geom.oda.model.object.OdaIfcaSceneRootObject;
import de.daldavik.infocable.geom.util.text.OdaTextSymbolCollector;
import de.daldavik.infocable.model.core.NetObject;
import de.daldavik.infocable.model.infrastructure.Locality;
import de.daldavik.infocable.model.instance.Instance;
import de.daldavik.infocable.model.instance.opening.Opening;
import de.daldavik.infocable.model.instance.pathway.PathWay;
import de.daldavik.infocable.model.instance.pathway.PathWaySection;
import de.daldavik.infocable.model.instance.tkn.Tkn;
import de.daldavik.infocable.model.instance.tkn.TknLocation;
import de.daldavik.infocable.model.wlan.WTest;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.BiConsumer;
import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class SceneObjectCollector {

    /**
     * Set once by the constructor, which throws NullPointerException for a null supplier, so the
     * field is never null.
     */
    private final Supplier<IfcaDatabase> databaseSupplier;

    public SceneObjectCollector(Supplier<IfcaDatabase> databaseSupplier) {
        Objects.requireNonNull(databaseSupplier);
        this.databaseSupplier = databaseSupplier;
    }

    /**
     * ODA roots go to OdaTextSymbolCollector with a filter that accepts every parent. Scene-graph
     * roots are walked by SceneGraphNodeCollector, keeping nodes that implement TextSymbolParent.
     * Any other root, including null, yields an empty list.
     */
    public static Collection<TextSymbolParent<?>> collectTextSymbolParents(SceneObject sceneRoot) {
        if (sceneRoot instanceof OdaIfcaSceneRootObject) return OdaTextSymbolCollector.collectTextSymbolParents((OdaIfcaSceneRootObject) sceneRoot, parent -> true);

        else if (sceneRoot instanceof SceneGraphNode) return SceneGraphNodeCollector.collect(TextSymbolParent.class::isInstance, (SceneGraphNode) sceneRoot)
            .stream()
            .map(sceneGraphNode -> (TextSymbolParent<?>) sceneGraphNode)
            .collect(Collectors.toList());

        return Collections.emptyList();
    }

    /**
     * Same dispatch as collectTextSymbolParents, but for the symbols themselves. The category
     * array only narrows the ODA branch; the scene-graph branch ignores it and keeps every
     * TextSymbol node under the root.
     */
    public static Collection<TextSymbol> collectTextSceneSymbol(SceneObject sceneRoot, SceneCategory[] sceneCategories) {
        if (sceneRoot instanceof OdaIfcaSceneRootObject) return OdaTextSymbolCollector.collectTextSymbols((OdaIfcaSceneRootObject) sceneRoot, sceneCategories);

        else if (sceneRoot instanceof SceneGraphNode) return SceneGraphNodeCollector.collect(TextSymbol.class::isInstance, (SceneGraphNode) sceneRoot)
            .stream()
            .map(TextSymbol.class::cast)
            .collect(Collectors.toList());

        return Collections.emptyList();
    }

    /**
     * Returns the first scene object whose net object equals the given one, or null. Scene-graph
     * roots are searched whole. An ODA root is first narrowed to the category the factory picks
     * for this net object, and only an OdaSceneCategory result is searched, so a null or other
     * result gives null. A root that is already an OdaSceneCategory is searched directly.
     */
    public static SceneObject getSceneObject(final SceneObject sceneRoot, final NetObject netObject) {
        // Equality, not identity, decides the match, so any net object equal to the argument
        // counts.
        final Predicate<NetObject> predicateNetObject = otherNetObject -> Objects.equals(otherNetObject, netObject);
        if (sceneRoot instanceof SceneGraphNode)
            return NodeCollectorUtil.collectFromRoot((SceneGraphNode) sceneRoot, predicateNetObject, false)
                    .stream()
                    .findFirst()
                    .orElse(null);

        SceneObject sceneCategory = sceneRoot;

        if (sceneRoot instanceof OdaIfcaSceneRootObject) sceneCategory = OdaSceneCategoryFactory.getIfcaDatabaseObjectCategory((OdaIfcaSceneRootObject) sceneRoot, netObject, false);

        if (Objects.nonNull(sceneCategory) && (sceneCategory instanceof OdaSceneCategory)) return collectFromRoot(sceneCategory, predicateNetObject, false)
                .stream()
                .findFirst()
                .orElse(null);

        return null;
    }

    /**
     * The root types are tested in sequence and the first match wins. Each branch copies the
     * helper's result into a new ArrayList, so the result is a fresh mutable list, except the
     * empty fallback for null or unknown roots, which is immutable. collectAll goes to the helper
     * unchanged; getSceneObject passes false because it takes only the first hit.
     */
    public static Collection<SceneObject> collectFromRoot(final SceneObject sceneRoot,
                                                                                final Predicate<NetObject> predicateNetObject,
                                                                                final boolean collectAll) {
        if (sceneRoot instanceof OdaIfcaSceneRootObject) return new ArrayList<>(OdaCollectorUtil.collectFromRoot((OdaIfcaSceneRootObject) sceneRoot, predicateNetObject, collectAll));

        else if (sceneRoot instanceof OdaSceneCategory) return new ArrayList<>(OdaCollectorUtil.collectFromCategory((OdaSceneCategory) sceneRoot, predicateNetObject, collectAll));

        else if (sceneRoot instanceof SceneGraphNode) return new ArrayList<>(NodeCollectorUtil.collectFromRoot((SceneGraphNode) sceneRoot, predicateNetObject, collectAll));

        return Collections.emptyList();
    }

    /**
     * Returns an empty list while the view has no scene root; otherwise delegates to
     * collectFromRoot with that root.
     */
    public static Collection<SceneObject> collectFromSceneView(final SceneView<?, ?> jSceneViewPanel,
                                                                 final Predicate<NetObject> predicate,
                                                                 final boolean collectAll) {
        final SceneObject sceneRoot = jSceneViewPanel.getSceneRoot();

        if (Objects.isNull(sceneRoot)) return Collections.emptyList();

        return collectFromRoot(sceneRoot, predicate, collectAll);
    }

    /**
     * Collects the scene objects for the given net objects under an ODA or scene-graph root. This
     * method has no OdaSceneCategory branch, unlike collectFromRoot.
     */
    public static Collection<SceneObject> collectSceneObjects(final SceneObject sceneRoot,
                                                                        final NetObject... netObjects) {
        if (sceneRoot instanceof OdaIfcaSceneRootObject) return new ArrayList<>(OdaCollectorUtil.collectOdaSceneSymbols((OdaIfcaSceneRootObject) sceneRoot, netObjects));

        else if (sceneRoot instanceof SceneGraphNode) return new ArrayList<>(NodeCollectorUtil.collectIfcaNodes((SceneGraphNode) sceneRoot, netObjects));

        return Collections.emptyList();
    }

    /**
     * Maps each scene root that counts as a location of the net object to the panels showing it.
     * The on-floor flag is computed once and captured by the predicate, so it is not recomputed
     * for every panel.
     */
    public Map<SceneObject, List<JSceneViewPanel<?, ?>>> getNetViewSceneRootMap(NetObject netObject) {
        final boolean onFloor = findNetObjectOnFloor(netObject);
        final Predicate<SceneObject> predicateSceneRoot = sceneRoot -> LocalityUtil.isNetObjectLocation(sceneRoot, netObject, onFloor);
        return getSceneRootMap(predicateSceneRoot);
    }

    /**
     * True only when every Tkn the net object depends on passes findTknOnFloor. A PathWaySection
     * checks its start and end Tkn, a PathWay checks all its sections, an Opening checks both
     * Tkns, and Instance and WTest check their own Tkn. Any other type, including null, gives
     * false.
     */
    public static boolean findNetObjectOnFloor(NetObject netObject) {
        if (netObject instanceof Tkn) return findTknOnFloor((Tkn) netObject);

        else if (netObject instanceof PathWaySection) return findPathWaySectionOnFloor((PathWaySection) netObject);

        else if (netObject instanceof PathWay) return findPathWayOnFloor((PathWay) netObject);

        else if (netObject instanceof Opening) return findOpeningOnFloor((Opening) netObject);

        else if (netObject instanceof Instance) return findTknOnFloor(((Instance) netObject).getTkn());

        else if (netObject instanceof WTest) return findTknOnFloor(((WTest) netObject).getTkn());

        return false;
    }

    /**
     * A null Tkn on either side makes the result false, because findTknOnFloor rejects null.
     */
    public static boolean findOpeningOnFloor(final Opening opening) {
        return Stream.of(opening.getTkn1(), opening.getTkn2()).allMatch(SceneObjectCollector::findTknOnFloor);
    }

    /**
     * allMatch over an empty section list is true, so a PathWay with no sections counts as on the
     * floor.
     */
    public static boolean findPathWayOnFloor(final PathWay pathWay) {
        return pathWay.getPathWaySections()
                      .stream()
                      .allMatch(SceneObjectCollector::findPathWaySectionOnFloor);
    }

    /**
     * Both ends must pass. For example, a start Tkn whose locations all have nonzero etg ids
     * together with a null end Tkn gives false.
     */
    public static boolean findPathWaySectionOnFloor(final PathWaySection pathWaySection) {
        return Stream.of(pathWaySection.getStartTkn(), pathWaySection.getEndTkn())
                     .allMatch(SceneObjectCollector::findTknOnFloor);
    }

    /**
     * A null Tkn gives false, while a Tkn with no locations gives true, because allMatch on an
     * empty stream is true. For example, locations with etg ids 4 and 0 give false, and 4 and 7
     * give true.
     */
    public static boolean findTknOnFloor(final Tkn tkn) {
        return Objects.nonNull(tkn) && tkn.getTknLocations()
                                          .stream()
                                          .allMatch(tknLocation -> tknLocation.getEtgId() != 0L);
    }

    /**
     * Panels with a null root are dropped before the predicate runs and before grouping, since
     * Collectors.groupingBy throws on a null key. distinct removes repeated references to one
     * panel, so each panel is listed once under its root.
     */
    public Map<SceneObject, List<JSceneViewPanel<?, ?>>> getSceneRootMap(final Predicate<SceneObject> predicateSceneRoot) {
        // Keys are panel scene roots and each value lists the panels showing that root. The raw
        // Map cast bridges the unparameterised JSceneViewPanel class token.
        return (Map) SceneViewObserver.getInstance()
                                .stream(JSceneViewPanel.class)
                                .filter(jSceneViewPanel -> Objects.nonNull(jSceneViewPanel.getSceneRoot()) && predicateSceneRoot.test(jSceneViewPanel.getSceneRoot()))
                                .distinct()
                                .collect(Collectors.groupingBy(JSceneViewPanel::getSceneRoot));
    }

    /**
     * Lists panels of the object's scene type whose scene root data equals the object's user data.
     * A null userModelData throws NullPointerException as soon as its scene type is read, and an
     * empty list means no panel matched.
     */
    public List<JSceneViewPanel<?, ?>> getJSceneViewPanels(final SceneObject userModelData) {
        return (List) SceneViewObserver.getInstance()
                                .stream(JSceneViewPanel.class, userModelData.getSceneType())
                                .filter(jSceneViewPanel -> Objects.equals(jSceneViewPanel.getSceneRootData(), userModelData.getUserData()))
                                .map(jSceneViewPanel -> jSceneViewPanel)
                                .collect(Collectors.toList());
    }

    /**
     * A J2DNode, or an empty panel list, is passed to the consumer in one call as given. Otherwise
     * each panel produces its own call, with its root as key and a one-element list. If no panel
     * root equals userModelData, a final call pairs userModelData with an empty list, so the
     * consumer always hears about userModelData. Each panel root must be a SceneGraphNode, or the
     * cast throws ClassCastException.
     */
    private void assignJSceneViewPanels(final BiConsumer<SceneObject, List<JSceneViewPanel<?, ?>>> biConsumer,
                                                                         final SceneObject userModelData,
                                                                         final List<JSceneViewPanel<?, ?>> jSceneViewPanels) {
        if ((userModelData instanceof J2DNode) || jSceneViewPanels.isEmpty()) biConsumer.accept(userModelData, jSceneViewPanels);

        else {
            jSceneViewPanels.forEach(jSceneViewPanel -> biConsumer.accept((SceneGraphNode) jSceneViewPanel.getSceneRoot(), Arrays.asList(jSceneViewPanel)));
            if (jSceneViewPanels.stream().noneMatch(jSceneViewPanel -> Objects.equals((SceneGraphNode) jSceneViewPanel.getSceneRoot(), userModelData))) biConsumer.accept(userModelData, Collections.emptyList());
        }
    }

    /**
     * The returned Iterable calls streamTknLocations anew for each iterator, so every loop sees
     * the panels showing at that time rather than a snapshot.
     */
    public Iterable<Map.Entry<SceneObject, Optional<JSceneViewPanel<?, ?>>>> getTknLocations(final TknLocation tknLocation) {
        return () -> streamTknLocations(tknLocation).iterator();
    }

    /**
     * streamSceneRoots yields one entry per panel, so a root shown in two panels arrives twice.
     * The contains check keeps only the first copy and preserves panel order.
     */
    public Collection<SceneObject> getAllSceneRootsAtLocality(Locality locality) {
        Collection<SceneObject> sceneRootObjects = new ArrayList<>(2);
        final Predicate<SceneObject> predicateSceneRoot = sceneRoot -> Objects.equals(sceneRoot.getUserData(), locality);
        streamSceneRoots(predicateSceneRoot).map(Map.Entry::getKey).filter(sceneRootObject -> !sceneRootObjects.contains(sceneRootObject)).forEach(sceneRootObjects::add);
        return sceneRootObjects;
    }

    /**
     * Unlike getNetViewSceneRootMap, this takes the on-floor flag from the caller instead of
     * deriving it. It returns one entry per showing net panel rather than a grouped map.
     */
    public Stream<Map.Entry<SceneObject, Optional<JSceneViewPanel<?, ?>>>> streamNetObjectLocations(final NetObject netObject,
                                                                                                   final boolean onFloor) {
        return streamSceneRoots(sceneRoot -> LocalityUtil.isNetObjectLocation(sceneRoot, netObject, onFloor));
    }

    /**
     * One entry per showing net panel whose root contains the given Tkn location, as decided by
     * LocalityUtil.containsTknLocation.
     */
    public Stream<Map.Entry<SceneObject, Optional<JSceneViewPanel<?, ?>>>> streamTknLocations(final TknLocation tknLocation) {
        return streamSceneRoots(sceneRoot -> LocalityUtil.containsTknLocation(sceneRoot, tknLocation));
    }

    /**
     * Instance-level route to streamVisibleRoots, so the stream methods above share one panel
     * filter.
     */
    public Stream<Map.Entry<SceneObject, Optional<JSceneViewPanel<?, ?>>>> streamSceneRoots(final Predicate<SceneObject> predicateSceneRoot) {
        return streamVisibleRoots(predicateSceneRoot);
    }

    /**
     * Only net-type panels that are currently showing are considered. The predicate is tested on
     * the root read through the panel's scene model, while the entry key is the panel's own
     * getSceneRoot(). Filtering is lazy and runs only when a terminal operation consumes the
     * stream.
     */
    public static Stream<Map.Entry<SceneObject, Optional<JSceneViewPanel<?, ?>>>> streamVisibleRoots(final Predicate<SceneObject> predicateSceneRoot) {
        return SceneViewObserver.getInstance().stream(JSceneViewPanel.class, SceneType.Net)
                                .filter(jSceneViewPanel -> jSceneViewPanel.isShowing() && predicateSceneRoot.test(jSceneViewPanel.getSceneModel().getSceneRoot()))
                                .map(jSceneViewPanel -> createEntry(jSceneViewPanel.getSceneRoot(), jSceneViewPanel));
    }

    /**
     * Optional.ofNullable turns a null panel into an empty Optional. From streamVisibleRoots the
     * panel is never null, since isShowing has already been called on it.
     */
    private static Map.Entry<SceneObject, Optional<JSceneViewPanel<?, ?>>> createEntry(final SceneObject sceneObject, final JSceneViewPanel<?, ?> sceneViewPanel) {
        return new AbstractMap.SimpleEntry<>(sceneObject, Optional.ofNullable(sceneViewPanel));
    }
}
