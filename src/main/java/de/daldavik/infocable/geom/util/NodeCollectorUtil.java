package de.daldavik.infocable.geom.util;

import de.daldavik.cafm.geom.app.util.SceneGraphNodeCollector;
import de.daldavik.cafm.geom.app.view.JSceneViewPanel;
import de.daldavik.cafm.geom.scene.entity.SceneObject;
import de.daldavik.cafm.geom.scene.entity.SceneType;
import de.daldavik.cafm.geom.scene.graph.SceneGraphNode;
import de.daldavik.cafm.geom.scene.view.SceneView;
import de.daldavik.infocable.model.core.NetObject;
import de.daldavik.infocable.model.instance.Instance;
import de.daldavik.infocable.model.instance.InstanceChildInstance;
import de.daldavik.infocable.model.instance.SlotInstance;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/**
 * Static helpers for searching the scene graph; the private constructor keeps the class from being
 * instantiated.
 */
public class NodeCollectorUtil implements SceneGraphNodeCollector {

    private NodeCollectorUtil() {
    }

    /**
     * Traversiert den SceneGraph in einer Top-Down-Strategie vom {@code startNode} aus.
     *
     * @param startNode          Der {@link SceneGraphNode}, der den Startpunkt für die Prüfung bildet.
     * @param predicateNetObject Ein {@link Predicate}-Functional-Interface, das einschränkt, welches
     *                           NetObject berücksichtigt werden soll.
     * @param exceptions         Ein Array von {@link SceneGraphNode}-Elementen, die von der Suche ausgenommen werden.
     * @return Eine {@link Collection}, die alle {@link SceneGraphNode}-Elemente enthält, die das Prädikat  {@code predicateNetObject} ({@code true}) erfüllen.
     * @see #collectNodes(SceneGraphNode, Predicate, boolean, SceneGraphNode...)
     */

    public static Collection<SceneGraphNode> topDown(SceneGraphNode startNode, Predicate<NetObject> predicateNetObject,
                                                     SceneGraphNode... exceptions) {

        // Delegates with bottomUp = false, so the walk goes from startNode down through all its
        // children.
        return collectNodes(startNode, predicateNetObject, false, exceptions);
    }

    /**
     * Traversiert rekursiv alle Knoten ab dem gegebenen {@code startNode}, die ein
     * {@link NetObject} enthalten, das der angegebenen {@link Predicate} entspricht, und gibt alle gefundenen
     * {@link SceneGraphNode}-Elemente zurück. Diese Methode kann in beiden Richtungen über den SceneGraph suchen,
     * und zwar {@code bottomUp = false} = Top-Down-Strategie,
     * {@code bottomUp = true} = Bottom-Up-Strategie.
     *
     * @param startNode          Der {@link SceneGraphNode}, der den Startpunkt für die Prüfung bildet.
     * @param predicateNetObject Ein {@link Predicate}-Functional-Interface, das einschränkt, welches
     *                           NetObject berücksichtigt werden soll.
     * @param bottomUp           Ein boolescher Wert, der festlegt, ob die Suche von einem {@link SceneGraphNode}-Element
     *                           nach dem anderen von oben nach unten ({@code false}) oder von unten nach oben ({@code true}) angeordnet ist.
     * @param exceptions         Ein Array von {@link SceneGraphNode}-Elementen, die von der Suche ausgenommen werden.
     * @return Eine {@link Collection}, die alle {@link SceneGraphNode}-Elemente enthält, die das Prädikat  {@code predicateNetObject} ({@code true}) erfüllen.
     */

    public static Collection<SceneGraphNode> collectNodes(SceneGraphNode startNode, Predicate<NetObject>
            predicateNetObject, boolean bottomUp, SceneGraphNode... exceptions) {

        // The NetObject predicate is adapted to a SceneObject predicate, so nodes are tested
        // through their scene objects.
        Collection<SceneGraphNode> collection = new ArrayList<>(2);
        collect(startNode, SceneObjectWizard.predicateSceneObject(predicateNetObject), collection, bottomUp, exceptions);
        return collection;
    }

    /**
     * Traversiert rekursiv den SceneGraph ab dem gegebenen Knoten {@code node} und fügt alle
     * {@link SceneGraphNode}-Elemente, die das angegebene {@link Predicate} erfüllen, der
     * gegebenen {@link Collection} {@code sceneNodes} hinzu.
     * Diese Methode kann in beiden Richtungen {@code bottomUp} = {@code true} | {@code bottomUp = false}
     * über den SceneGraph, nach oben bzw. unten als Suchrichtung suchen.
     *
     * @param node          Der {@link SceneGraphNode},  der den Startpunkt für die Prüfung darstellt.
     * @param predicate    Ein Functional-Interface des Typs {@link Predicate}, die einschränkt,
     *                      welche {@link SceneObject} berücksichtigt werden soll.
     * @param sceneNodes      Eine Sammlung ({@link Collection}), die alle {@link SceneGraphNode}-Elemente aufnimmt,
     *                      die das Prädikat  {@code predicate} ({@code true}) erfüllen.
     * @param bottomUp      Ein boolescher Wert, der festlegt, ob die Suche von einem {@link SceneGraphNode}-Element
     *                      nach dem anderen von oben nach unten ({@code false}) oder von unten nach oben ({@code true}) angeordnet ist.
     * @param exceptions    Ein Array von {@link SceneGraphNode}-Elementen, die von der Suche ausgenommen werden.
     */

    private static void collect(SceneGraphNode node, Predicate<SceneObject> predicate,
                                Collection<SceneGraphNode> sceneNodes, boolean bottomUp, SceneGraphNode[] exceptions) {

        // A null node ends the branch, which stops an upward walk above the root. An excluded node
        // is skipped along with everything past it, its whole subtree going down or all its
        // ancestors going up.
        if (Objects.nonNull(node) && Arrays.stream(exceptions).noneMatch(except -> Objects.equals(except, node))) {

            // A node is added before its parent or children are visited, so results come in
            // visiting order: start node first, then ancestors or a depth-first pre-order.
            if (predicate.test(node)) sceneNodes.add(node);

            // Going up follows only the single parent chain, so the result holds at most one node
            // per level. Going down recurses into every child, and a very deep graph can overflow
            // the stack.
            if (bottomUp) collect(node.getSceneGraphParent(), predicate, sceneNodes, bottomUp, exceptions);
            else
                Arrays.stream(node.getSceneGraphChildren()).forEach(child -> collect(child, predicate, sceneNodes, bottomUp, exceptions));
        }
    }

    /**
     * Breadth-first search for the nodes of the given NetObjects. Each NetObject is matched at
     * most once, by the first node reached in level order, and the search stops as soon as all of
     * them are found.
     */
    public static Collection<SceneGraphNode> collectIfcaNodes(SceneGraphNode startNode, NetObject... netObjects) {

        Collection<SceneGraphNode> sceneGraphNodes = new ArrayList<>(2);
        List<SceneGraphNode> queue = new ArrayList<>(2);
        // A mutable copy, so found objects can be removed without changing the caller's array. A
        // duplicate in netObjects needs a second matching node before it is used up.
        List<NetObject> netObjectList = Arrays.stream(netObjects).collect(Collectors.toCollection(ArrayList::new));

        queue.add(startNode);
        // The queue grows while it is walked, so the bound is read again on every pass. Nodes are
        // never removed, and memory grows with the part of the graph visited.
        for (int i = 0; i < queue.size(); i++) {
            SceneGraphNode sceneGraphNode = queue.get(i);
            NetObject netObject = SceneObjectWizard.getNetObject(sceneGraphNode);
            if (Objects.nonNull(netObject)) {
                int index = netObjectList.indexOf(netObject);
                if (index >= 0) {
                    sceneGraphNodes.add(sceneGraphNode);
                    netObjectList.remove(index);
                    // Returns early once every requested object is found, so the rest of the graph
                    // is not visited.
                    if (netObjectList.isEmpty()) return sceneGraphNodes;
                }
            }
            // Children are queued even when the node matched, since further requested objects may
            // sit below it.
            queue.addAll(Arrays.asList(sceneGraphNode.getSceneGraphChildren()));
        }
        // Reached when the graph is used up; objects that were never found are simply missing from
        // the result.
        return sceneGraphNodes;
    }

    /**
     * @param parentNode     Knoten im SceneGraph, unterhalb dessen gesucht wird
     * @param childNetObject gesuchtes NetObject
     * @return Knoten, der das gesuchte NetObject darstellt, oder {@code null}
     */

    public static SceneGraphNode getChildNode(SceneGraphNode parentNode, NetObject childNetObject) {

        // Stays null until a match is found; null both keeps the loop running and serves as the
        // "not found" result.
        SceneGraphNode sceneGraphNode = null;

        NetObject netObject = SceneObjectWizard.getNetObject(parentNode);
        if (!Objects.equals(netObject, childNetObject)) {
            SceneType sceneGraphType = parentNode.getSceneType();
            List<InstanceChildInstance> childInstances = new ArrayList<>(2);
            int index = 0;
            // Each pass appends the children of the current netObject to the same list and then
            // looks at the entry at index. The list therefore works as a breadth-first queue over
            // the model hierarchy, not over the scene graph.
            do {
                if (netObject instanceof Instance) {
                    ((Instance) netObject).getAllChildren().forEach(childInstances::add);

                } else if (netObject instanceof SlotInstance) {
                    // A SlotInstance adds at most one entry, wrapping its slot object and taking
                    // over the slot's visibility.
                    SlotInstance slotInstance = (SlotInstance) netObject;
                    Optional.ofNullable(slotInstance.getSlotObject()).map(slotObject ->
                            new InstanceChildInstance(null, slotObject,
                                    slotInstance.isVisible())).ifPresent(childInstances::add);
                }

                // The queue is used up without a match, so null is returned.
                if (index == childInstances.size()) return sceneGraphNode;

                InstanceChildInstance childInstance = childInstances.get(index);
                if (childInstance.isInstalltion())
                    netObject = childInstance.getInstallation();
                else
                    netObject = childInstance.getSlotInstance();

                // Only a visible child under a Rack node is looked up among the scene children,
                // and the search recurses from there. Every other child matches only if it is
                // childNetObject itself, and then parentNode stands for it.
                if (childInstance.isVisible() && sceneGraphType == SceneType.Rack) {
                    for (SceneGraphNode childNode : parentNode.getSceneGraphChildren()) {
                        if (Objects.equals(SceneObjectWizard.getNetObject(childNode), netObject)) {
                            // If the recursion returns null, sceneGraphNode stays null and the
                            // loop goes on with the next queue entry.
                            sceneGraphNode = getChildNode(childNode, childNetObject);
                            break;
                        }
                    }
                } else {
                    // childNetObject is dereferenced here, so it must not be null once this branch
                    // is reached.
                    if (childNetObject.equals(netObject)) sceneGraphNode = parentNode;
                }
                index++;
            } while (Objects.isNull(sceneGraphNode));
        } else
            sceneGraphNode = parentNode;

        return sceneGraphNode;
    }

    /**
     * <p>Diese Methode nimmt als Parameter einen {@link SceneView} (bzw. {@link JSceneViewPanel}) und gibt die
     * Referenz des SceneGraph-Knotens zurück, die mit dem als Parameter übergebenen {@link NetObject} übereinstimmt.</p>
     *
     * <p>Die Suche durchläuft dabei das zugrunde liegende Szenenmodell des SceneGraph von oben nach unten und prüft,
     * ob einer der Knoten ein Objekt enthält, dessen Identität (im Sinne der equals-Methode) mit dem übergebenen
     * {@link NetObject} übereinstimmt.</p>
     *
     * @param netObject Ein Objekt, das von der gleichen Klasse {@link NetObject} sein muss wie die in der Szene enthaltenen Objekte.
     *                  Es dient dazu, einen bestimmten SceneGraphNode zu suchen, der mit diesem Objekt übereinstimmt.
     * @return Ein {@link Optional}-Objekt, das die Referenz auf den gefundenen Knoten ({@link SceneGraphNode}) enthält.
     *          Wenn kein entsprechender Knoten gefunden wird, enthält das Optional keinen Wert.
     * @see #collectFromView(JSceneViewPanel, Predicate, boolean)
     * @see #collectFromRoot(SceneGraphNode, Predicate, boolean)
     * @see #collectFromRootNodes(List, Predicate, boolean)
     */
    public static Optional<SceneGraphNode> getIfcaNodeFromView(JSceneViewPanel<?, ?> viewPanel,
                                                               NetObject netObject) {

        // Takes the first node in breadth-first order from the view root. collectAll = false stops
        // at that first hit.
        return collectFromView(viewPanel, no -> Objects.equals(netObject, no), false)
                .stream().findFirst();
    }

    /**
     * <p>Sammelt alle {@link SceneGraphNode}-Elemente eines {@link JSceneViewPanel}s
     * {@code viewPanel}, die das   gegebene Prädikat (Functional-Interface) {@link Predicate} erfüllen.
     * Durch Setzen des Parameters {@code collectAll} auf true werden alle Knoten des {@link NetObject} gefunden.</p>
     *
     * @param viewPanel       Das {@link JSceneViewPanel}-Objekt, das die Szene enthält.
     * @param predicateNetObject Das {@link Predicate}-Objekt, das bestimmt, welche {@link SceneGraphNode}-Elemente
     *                             ausgewählt werden.
     * @param collectAll      Ein boolescher Wert, der angibt, ob alle übereinstimmenden Knoten gesammelt werden oder nicht.
     * @return Die Sammlung (immer {@link List}) der übereinstimmenden {@link SceneGraphNode}-Elemente.
     */

    public static Collection<SceneGraphNode> collectFromView(JSceneViewPanel<?, ?> viewPanel,
                                                             Predicate<NetObject> predicateNetObject, boolean collectAll) {
        // A view without a scene model gives an immutable empty list.
        return getSceneGraphUserModel(viewPanel).map(sceneGraphRoot -> {
            // A fresh mutable list, because collectFromRootNodes appends children to the list it
            // is given.
            List<SceneGraphNode> rootNodes = new ArrayList<>(2);
            rootNodes.add(sceneGraphRoot);

            return collectFromRootNodes(rootNodes, predicateNetObject, collectAll);
        }).orElse(Collections.emptyList());
    }

    /**
     * <p>Sammelt alle {@link SceneGraphNode}-Elemente eines gegebenen {@link SceneGraphNode}-Roots
     * {@code rootNode}, die das   gegebene Prädikat (Functional-Interface) {@link Predicate} erfüllen.
     * Durch den Parameter {@code collectAll} können alle {@link SceneGraphNode}-Knoten gefunden werden,
     * sofern der Parameter {@code collectAll} = {@code true}.</p>
     *
     * @param rootNode       Der {@link SceneGraphNode}, der den Startpunkt für die Prüfung bildet.
     * @param predicateNetObject Das {@link Predicate}-Objekt, das bestimmt, welche {@link SceneGraphNode}-Elemente
     *                           ausgewählt werden.
     * @param collectAll      Ein boolescher Wert, der angibt, ob alle übereinstimmenden Knoten gesammelt werden oder nicht.
     * @return Die Sammlung (immer {@link List}) der übereinstimmenden {@link SceneGraphNode}-Elemente.
     */

    public static Collection<SceneGraphNode> collectFromRoot(SceneGraphNode rootNode,
                                                             Predicate<NetObject> predicateNetObject, boolean collectAll) {
        // Must be mutable for the same reason: the search grows this list.
        List<SceneGraphNode> rootNodes = new ArrayList<>(2);
        rootNodes.add(rootNode);

        return collectFromRootNodes(rootNodes, predicateNetObject, collectAll);
    }

    /**
     * <p>Sammelt alle {@link SceneGraphNode}-Knoten unterhalb der gegebenen Root-Knoten {@code roots},
     * die das   gegebene Prädikat (Functional-Interface) {@link Predicate} erfüllen.
     * Durch den Parameter {@code collectAll} können alle {@link SceneGraphNode}-Knoten gefunden werden,
     * sofern der Parameter {@code collectAll} = {@code true}.
     * Die übergebene Liste wird während der Suche um die Kindknoten erweitert.</p>
     *
     * @param roots       Die {@link List} von Referenzen des {@link SceneGraphNode}, die den Startpunkt für die Prüfung bildet.
     * @param predicateNetObject Das {@link Predicate}-Objekt, das bestimmt, welche {@link SceneGraphNode}-Elemente
     *                           ausgewählt werden.
     * @param collectAll      Ein boolescher Wert, der angibt, ob alle übereinstimmenden Knoten gesammelt werden oder nicht.
     * @return Die Sammlung (immer {@link List}) der übereinstimmenden {@link SceneGraphNode}-Elemente.
     */

    public static Collection<SceneGraphNode> collectFromRootNodes(List<SceneGraphNode> roots,
                                                                  Predicate<NetObject> predicateNetObject, boolean collectAll) {

        Collection<SceneGraphNode> collected = new ArrayList<>(2);

        Predicate<SceneObject> predicateSceneObject = SceneObjectWizard.predicateSceneObject(predicateNetObject);
        // Breadth-first: roots serves as the queue and grows while it is walked. The caller's list
        // is changed, so an immutable list would fail here.
        for (int i = 0; i < roots.size(); i++) {
            SceneGraphNode rootNode = roots.get(i);
            if (predicateSceneObject.test(rootNode)) {
                collected.add(rootNode);
                // Without collectAll the first hit in level order ends the search, and its
                // children are not queued.
                if (!collectAll) return collected;
            }
            roots.addAll(Arrays.asList(rootNode.getSceneGraphChildren()));
        }

        return collected;
    }

    /**
     * <p>Gibt den Wurzelknoten des Szenenmodells von
     * {@code sceneGraphView} als {@link Optional}-Objekt zurück.</p>
     *
     * @param sceneGraphView Die {@link SceneView}, deren Wurzelknoten extrahiert werden soll.
     * @return Das {@link Optional}-Objekt, das den Wurzelknoten oder eine leere {@link Optional} enthält,
     * wenn die {@link SceneView} kein Szenenmodell besitzt.
     */

    public static Optional<SceneGraphNode> getSceneGraphUserModel(SceneView<?, ?> sceneGraphView) {
        // The cast assumes that the root of the scene model is a SceneGraphNode. Any other root
        // type throws ClassCastException.
        return Optional.ofNullable(sceneGraphView.getSceneModel()).map(sceneGraphModel ->
                ((SceneGraphNode) sceneGraphModel.getSceneRoot()));
    }
}
