/*
 * Draws and removes patch lines in a rack view's patch group. The port nodes under the rack group
 * are gathered into a map keyed by port instance id. Patches are then matched to the map at both
 * ends, and each match becomes a J2DPPV line between the two nodes. Lines are removed by testing
 * every J2DPPV child of the patch group against a predicate on its patch. The patch group and rack
 * group come from the view's scene model on every call, so nothing is cached between calls.
 */
package de.daldavik.infocable.geom.j2d.view.rack.ppv;

import de.daldavik.cafm.geom.j2d.model.J2DGroup;
import de.daldavik.cafm.geom.j2d.model.J2DNode;
import de.daldavik.core.util.ThreadUtil;
import de.daldavik.infocable.database.methods.connect.PpvMethods;
import de.daldavik.infocable.geom.app.options.database.rack.RackViewOptions;
import de.daldavik.infocable.geom.j2d.model.node.J2DPPV;
import de.daldavik.infocable.geom.j2d.model.node.J2DPortInstance;
import de.daldavik.infocable.geom.j2d.model.rack.J2DRackViewModel;
import de.daldavik.infocable.geom.j2d.view.J2DIfcaView;
import de.daldavik.infocable.geom.j2d.view.rack.J2DRackView;
import de.daldavik.infocable.model.connect.Ppv;
import de.daldavik.infocable.model.instance.Instance;
import de.daldavik.infocable.model.instance.port.PortInstance;
import de.daldavik.infocable.model.records.PpvType;

import java.sql.SQLException;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Loads the patches (cable PPVs) between the ports shown in a rack view into its patch group, one
 * {@link J2DPPV} line per patch. Only patches whose two ports are both shown get a line; a patch
 * already shown is not added twice. Views without a rack view model have no patch group, and then
 * nothing happens.
 */
public class PpvLoader {

    /**
     * The view must have a J2DRackViewModel as its scene model for any line to be added or
     * removed.
     */
    private final J2DIfcaView view;

    public PpvLoader(J2DIfcaView view) {
        this.view = Objects.requireNonNull(view);
    }

    /**
     * Replaces the shown patches by the cable patches of all ports in the view.
     *
     * @param visible whether the new patch lines are visible
     */
    public void loadVisiblePpvs(boolean visible) throws SQLException, InterruptedException {
        final J2DGroup patchGroup = getPatchGroup();
        if (Objects.isNull(patchGroup)) {
            return;
        }
        // The group is cleared before the port check, so a rack group without ports ends with no
        // lines at all.
        patchGroup.clear();
        final Map<Long, J2DPortInstance> portNodes = collectPortNodes(getRackGroup());
        if (portNodes.isEmpty()) {
            return;
        }
        // The map is not empty here, so index 0 exists.
        final PortInstance[] portInstances = portNodes.values().stream()
                .map(J2DPortInstance::getInstance).toArray(PortInstance[]::new);
        // The database call takes the first port separately and the rest as an array. With three
        // ports it gets the first plus a two-element copy; with one port it gets an empty array.
        final Collection<Ppv> ppvs = PpvMethods.getInstance(view.getDatabase())
                .getPpvsFromPortInstances(portInstances[0], Arrays.copyOfRange(portInstances, 1, portInstances.length));
        addPpvs(patchGroup, portNodes, ppvs, visible);
    }

    /**
     * Adds lines for the patches; they are visible when patches are shown and not only on hover.
     */
    public void add(Collection<Ppv> ppvs) throws InterruptedException {
        final J2DGroup patchGroup = getPatchGroup();
        if (Objects.nonNull(patchGroup)) {
            // Lines start hidden when patches are off or shown only on hover. For example,
            // showPatches true with showPatchesHover true gives false.
            final boolean visible = RackViewOptions.getInstance().showPatches()
                    && !RackViewOptions.getInstance().showPatchesHover();
            addPpvs(patchGroup, collectPortNodes(getRackGroup()), ppvs, visible);
            view.repaint();
        }
    }

    /**
     * Removes the lines of the patches.
     */
    public void remove(Collection<Ppv> ppvs) {
        // Null entries are skipped. Matching is by id, so a different Ppv object with the same id
        // removes the shown line.
        final Set<Long> ppvIds = ppvs.stream().filter(Objects::nonNull).map(Ppv::getId).collect(Collectors.toSet());
        removePatches(ppv -> ppvIds.contains(ppv.getId()));
    }

    /**
     * Removes the lines of all patches that end at a port of the rack.
     */
    public void removeRackPatches(Instance rackInstance) {
        // Only a rack view can look up the node of a rack.
        if (!(view instanceof J2DRackView)) {
            return;
        }
        final J2DNode rackNode = ((J2DRackView) view).getRackNode(rackInstance);
        if (Objects.nonNull(rackNode)) {
            final Set<Long> rackPortIds = collectPortNodes(rackNode).keySet();
            // A patch is removed when either end lies in this rack, even if its other end is in
            // another rack.
            removePatches(ppv -> isAtPort(ppv.getPortInstance1(), rackPortIds)
                    || isAtPort(ppv.getPortInstance2(), rackPortIds));
        }
    }

    private static boolean isAtPort(PortInstance portInstance, Set<Long> portIds) {
        // A missing port end matches nothing.
        return Objects.nonNull(portInstance) && portIds.contains(portInstance.getId());
    }

    private void removePatches(java.util.function.Predicate<Ppv> predicate) {
        final J2DGroup patchGroup = getPatchGroup();
        if (Objects.isNull(patchGroup)) {
            return;
        }
        Arrays.stream(patchGroup.getSceneGraphChildren())
                .filter(J2DPPV.class::isInstance)
                .filter(node -> predicate.test(((J2DPPV) node).getInstance()))
                .forEach(patchGroup::removeChild);
        // The view is repainted even when no line matched.
        view.repaint();
    }

    private void addPpvs(J2DGroup patchGroup, Map<Long, J2DPortInstance> portNodes, Collection<Ppv> ppvs,
            boolean visible) throws InterruptedException {
        // Ids of the lines already present are collected first, so an add never duplicates a shown
        // patch. Ids added in the loop also stop duplicates within the input.
        final Set<Long> shownPpvIds = new HashSet<>();
        for (J2DNode node : patchGroup.getSceneGraphChildren()) {
            if (node instanceof J2DPPV) {
                shownPpvIds.add(((J2DPPV) node).getInstance().getId());
            }
        }
        for (Ppv ppv : ppvs) {
            // Interruption is checked before each patch, so a long load can stop partway with the
            // lines added so far kept.
            ThreadUtil.checkCurrentThreadIsntInterrupted();
            // Only cable patches get a line.
            if (Objects.isNull(ppv) || ppv.getPpvType() != PpvType.Cable || shownPpvIds.contains(ppv.getId())) {
                continue;
            }
            final J2DPortInstance portNode1 = getPortNode(portNodes, ppv.getPortInstance1());
            final J2DPortInstance portNode2 = getPortNode(portNodes, ppv.getPortInstance2());
            // A patch with an end outside the collected ports, or with a null end, gets no line.
            if (Objects.nonNull(portNode1) && Objects.nonNull(portNode2)) {
                final J2DPPV j2DPPV = new J2DPPV(ppv, portNode1, portNode2);
                j2DPPV.setVisible(visible);
                patchGroup.addChild(j2DPPV);
                shownPpvIds.add(ppv.getId());
            }
        }
    }

    private static J2DPortInstance getPortNode(Map<Long, J2DPortInstance> portNodes, PortInstance portInstance) {
        return Objects.isNull(portInstance) ? null : portNodes.get(portInstance.getId());
    }

    /**
     * The port nodes below the node, by the id of their port instance.
     */
    private static Map<Long, J2DPortInstance> collectPortNodes(J2DNode node) {
        final Map<Long, J2DPortInstance> portNodes = new HashMap<>();
        collectPortNodes(node, portNodes);
        return portNodes;
    }

    private static void collectPortNodes(J2DNode node, Map<Long, J2DPortInstance> portNodes) {
        // A null node, as from a view without a rack model, yields an empty map.
        if (Objects.isNull(node)) {
            return;
        }
        // Port nodes without an instance are skipped. When a port id appears twice, putIfAbsent
        // keeps the first node found in depth-first order.
        if (node instanceof J2DPortInstance && Objects.nonNull(((J2DPortInstance) node).getInstance())) {
            portNodes.putIfAbsent(((J2DPortInstance) node).getInstance().getId(), (J2DPortInstance) node);
        }
        for (J2DNode child : node.getSceneGraphChildren()) {
            collectPortNodes(child, portNodes);
        }
    }

    private J2DRackViewModel getRackViewModel() {
        // Null when the scene model is not a rack view model; callers treat that as having no
        // patch or rack group.
        return view.getSceneModel() instanceof J2DRackViewModel ? (J2DRackViewModel) view.getSceneModel() : null;
    }

    private J2DGroup getPatchGroup() {
        final J2DRackViewModel model = getRackViewModel();
        return Objects.isNull(model) ? null : model.getPatchGroup();
    }

    private J2DGroup getRackGroup() {
        final J2DRackViewModel model = getRackViewModel();
        return Objects.isNull(model) ? null : model.getRackGroup();
    }
}
