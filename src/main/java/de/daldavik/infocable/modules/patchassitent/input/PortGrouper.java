package de.daldavik.infocable.modules.patchassitent.input;

import de.daldavik.cafm.geom.scene.graph.SceneGraphNode;
import de.daldavik.infocable.geom.j2d.model.node.J2DPortInstance;
import de.daldavik.infocable.geom.j2d.model.node.J2DSlotInstance;
import de.daldavik.infocable.geom.j2d.model.node.instance.J2DInstance;
import de.daldavik.infocable.model.records.PortOccupy;

import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Gruppierungsobjekt für Ports eines Bauteils;
 * Es erstellt anhand der Geometrie eines Bauteils auf der Zeichnung Gruppen
 * von Ports.
 *
 */
public class PortGrouper {

    /** Welche Port-Zustände im Standardfall untersucht werden sollen. */
    public static PortOccupy[] standardPortOccupies = new PortOccupy[] {

        PortOccupy.CONN_CONN, PortOccupy.CONN_FREE,

    };

    /** Das Bauteil, anhand dessen Geometrie die Plugs gruppiert werden sollen
     * (meistens das Hauptbauteil). */
    private final J2DInstance j2dInstance;

    /** Kleinste Gruppengröße. */
    private final int minGroupAbsoluteSize = 2;

    /** Maximale Größe einer Gruppe. */
    private final int maxGroupAbsoluteSize = 12;

    /** Maximale Anzahl waagerecht aneinandergereihter Gruppen. */
    private final int maxHorizontalPorts = 3;

    /** Die Port-Zustände, die bei der Gruppierung berücksichtigt werden. */
    private PortOccupy[] examinedPortOccupies;

    /** Die zu gruppierenden Ports je Bauteil. */
    private final Map<J2DInstance, List<J2DPortInstance>> componentGroups;

    /** Gruppen, die nicht erweitert werden und die Erweiterung anderer
     * Gruppen blockieren. */
    private final List<AnalyzedPortGroup> blockingGroups;

    /**Groups more than three columns wide that will be split up.*/
    private final List<AnalyzedPortGroup> splitableGroups;

    /** Die noch zu verarbeitenden Gruppen, sortiert nach X und Y. */
    private List<AnalyzedPortGroup> orderByXY;

    /** Die finalisierten Gruppen. */
    private final List<AnalyzedPortGroup> gatheredGroups;

    /**
     * Erzeugt einen PortGrouper für ein Bauteil.
     * @param j2dinstance Das Bauteil, dessen Ports gruppiert werden sollen.
     * @param testedPortOccupies Die Anschlussstatus, die für die Gruppenbildung
     * berücksichtigt werden sollen.
     */
    public PortGrouper(J2DInstance j2dinstance,
                       PortOccupy... testedPortOccupies) {
        this.componentGroups = new HashMap<>(2);
        this.blockingGroups = new ArrayList<>(2);
        this.splitableGroups = new ArrayList<>(2);
        this.orderByXY = new ArrayList<>(2);
        this.gatheredGroups = new ArrayList<>(2);
        j2dInstance = j2dinstance;
        examinedPortOccupies = testedPortOccupies;

        // The direct children decide the split: nested instances become their own groups, ports
        // sit in the main group.
        List<SceneGraphNode> nodeList =
                Arrays.asList(j2dInstance.getSceneGraphChildren());
        splitIntoComponentGroups(j2dInstance, nodeList);
    }

    /**
     * Sammelt die Ports des Hauptbauteils und teilt die Unterbauteile in
     * eigene Gruppen auf.
     */
    private void splitIntoComponentGroups(J2DInstance j2dInstance,
                                          List<SceneGraphNode> nodeList) {
        List<J2DPortInstance> groupedPorts = new ArrayList<>(2);

        // Sub-components go first, then components inside slots, and only then the main
        // component's own ports; each sub-component gets its own map entry keyed by the instance.
        nodeList.stream().
                filter(node -> node instanceof J2DInstance).
                forEach((node -> splitIntoComponentGroupsFirstLevelComponent(
                (J2DInstance) node, Arrays.
                asList(node.getSceneGraphChildren()))));

        nodeList.stream().
                filter(node -> node instanceof J2DSlotInstance).
                forEach((node -> splitIntoComponentGroupsFirstLevelSlot(
                Arrays.asList(node.getSceneGraphChildren()))));

        // Only ports whose occupancy is among examinedPortOccupies are kept; with an empty array
        // no port passes.
        nodeList.stream().
                filter(node -> node instanceof J2DPortInstance).
                filter(node -> Stream.of(examinedPortOccupies).
                        anyMatch(((J2DPortInstance) node).getInstance().
                                getPortOccupy()::equals)).
                forEach((node -> groupedPorts.add((J2DPortInstance) node)));

        // The main component's entry goes in last, so the map always holds it, even when the list
        // is empty.
        componentGroups.put(j2dInstance, groupedPorts);

    }

    /** Sammelt alle Ports eines Unterbauteils einschließlich seiner
     * Unterbauteile und Slots rekursiv in einer Gruppe.
     */
    private void splitIntoComponentGroupsFirstLevelComponent(
            J2DInstance j2dInstance, List<SceneGraphNode> nodeList) {
        List<J2DPortInstance> groupedPorts = new ArrayList<>(2);

        // Below the first level, all ports are gathered into this one list, so nested components
        // and slots add to the first-level component's group.
        nodeList.stream().
                filter(node -> node instanceof J2DInstance).
                forEach((node -> splitIntoComponentGroupsLowerLevelsComponent(
                groupedPorts,
                Arrays.
                        asList(node.getSceneGraphChildren()))));

        nodeList.stream().
                filter(node -> node instanceof J2DSlotInstance).
                forEach((node -> splitIntoComponentGroupsLowerLevelsSlot(
                groupedPorts,
                Arrays.
                        asList(node.getSceneGraphChildren()))));

        nodeList.stream().
                filter(node -> node instanceof J2DPortInstance).
                filter(node -> Stream.of(examinedPortOccupies).
                        anyMatch(((J2DPortInstance) node).getInstance().
                                getPortOccupy()::equals)).
                forEach((node -> groupedPorts.add((J2DPortInstance) node)));

        componentGroups.put(j2dInstance, groupedPorts);
    }

    /**
     * A slot forms no group of its own; only the components inside it do, each as a first-level
     * component.
     */
    private void splitIntoComponentGroupsFirstLevelSlot(
            List<SceneGraphNode> nodeList) {
        nodeList.stream().
                filter(node -> node instanceof J2DInstance).
                forEach((node -> splitIntoComponentGroupsFirstLevelComponent(
                (J2DInstance) node, Arrays.
                asList(node.getSceneGraphChildren()))));
    }

    /**
     * The ports are added to the caller's list; nothing is registered here under the nested
     * component.
     */
    private void splitIntoComponentGroupsLowerLevelsComponent(
            List<J2DPortInstance> groupedPorts, List<SceneGraphNode> nodeList) {
        nodeList.stream().
                filter(node -> node instanceof J2DInstance).
                forEach((node -> splitIntoComponentGroupsLowerLevelsComponent(
                groupedPorts,
                Arrays.
                        asList(node.getSceneGraphChildren()))));

        nodeList.stream().
                filter(node -> node instanceof J2DSlotInstance).
                forEach((node -> splitIntoComponentGroupsLowerLevelsSlot(
                groupedPorts,
                Arrays.
                        asList(node.getSceneGraphChildren()))));

        nodeList.stream().
                filter(node -> node instanceof J2DPortInstance).
                filter(node -> Stream.of(examinedPortOccupies).
                        anyMatch(((J2DPortInstance) node).getInstance().
                                getPortOccupy()::equals)).
                forEach((node -> groupedPorts.add((J2DPortInstance) node)));

        // This puts the main instance's key again with the nested ports list, replacing the main
        // component's list whenever nesting goes two levels deep.
        componentGroups.put(j2dInstance, groupedPorts);
    }

    private void splitIntoComponentGroupsLowerLevelsSlot(
            List<J2DPortInstance> groupedPorts,
            List<SceneGraphNode> nodeList) {
        // Ports placed directly in a nested slot are not collected; only the components inside it
        // are.
        nodeList.stream().
                filter(node -> node instanceof J2DInstance).
                forEach((node -> splitIntoComponentGroupsLowerLevelsComponent(
                groupedPorts,
                Arrays.asList(node.getSceneGraphChildren()))));
    }

    /** Teilt die Ports in Gruppen auf.
     *
     * @return Die gebildeten Gruppen.
     */
    public List<AnalyzedPortGroup> separateIntoPortgroups() {
        // The joinable groups are single ports: one per single-port sub-component and one per
        // main-component port.
        List<AnalyzedPortGroup> joinableGroups = new ArrayList<>(2);

        separateComponentGroups(joinableGroups);
        separateMainComponentGroupsInPreparation(joinableGroups);

        /** Sortierung nach der rechten Kante (X), bei Gleichheit nach der
         * unteren Kante (Y). */
        if (joinableGroups.size() > 0) {
            orderByXY = orderByCoordinates(joinableGroups, (o1, o2) -> {
                int comparison = Double.compare(o1.getBounds().getMaxX(),
                        o2.getBounds().getMaxX());
                if (comparison == 0) {

                    comparison = Double.compare(o1.getBounds().getMaxY(),
                            o2.getBounds().getMaxY());
                }
                return comparison;
            });
        }
        // Each pass takes the leftmost group and extends it until it is finalized; extendGroup
        // removes every absorbed neighbour, so the list shrinks and the loop ends.
        while (orderByXY.size() > 0) {
            AnalyzedPortGroup startingGroup = orderByXY.get(0);
            orderByXY.remove(startingGroup);
            extendGroup(startingGroup);
        }

        /**Too wide groups are grouped again on their own.*/
        splitLargeGroups();

        JoinVerticalGroups joiner = new JoinVerticalGroups();
        // Vertical joining comes last, so it sees the groups produced by the split too.
        joiner.join();

        return gatheredGroups;
    }

    /**
     * Erzeugt für jedes Unterbauteil mit Ports eine Gruppe. Gruppen aus einem
     * einzelnen Port bleiben erweiterbar, größere Gruppen blockieren.
     * @param joinableGroups Nimmt die erweiterbaren Gruppen auf.
     */
    private void separateComponentGroups(
            List<AnalyzedPortGroup> joinableGroups) {
        // The main instance is skipped because its ports become single-port groups below. Empty
        // component groups are dropped.
        componentGroups.keySet().stream().
                filter(i -> !i.equals(j2dInstance)).
                filter(i -> !componentGroups.get(i).isEmpty()).
                forEach((i) -> {
                    AnalyzedPortGroup group = new AnalyzedPortGroup();
                    group.setCommonComponent(i);
                    componentGroups.get(i).stream().
                            forEach(p -> group.addPort(p));

                    //Analyzer is derived from the ports list...
                    PortAnalyzer analyzer =
                            new PortAnalyzer(componentGroups.get(i));
                    group.setGraphicalComponentType(analyzer.
                            analyzeComponentType());
                    group.setRispCharacteristic(analyzer.getRispCharacteristic());
                    group.setPortColumns(analyzer.getPortColumns());
                    group.setPortRows(analyzer.getPortRows());

                    /** Single ports can be joined with neighbours. */
                    if ((group.getSize() < 2) && (group.getSize() > 0)) {
                        group.incrementHorizontalExtensionsBy(1);
                        joinableGroups.add(group);
                    } else {
                        /**Larger groups block the extension of other
                         * groups and are kept as they are.*/
                        blockingGroups.add(group);
                        gatheredGroups.add(group);
                    }

                    //Horizontal or unsystematic groups more than three columns wide will be split up:
                    switch (group.getGraphicalComponentType()) {
                        case HORIZONTAL:
                        case UNSYSTEMATIC:
                            // Columns come from the analyzer, so a horizontal group four or more
                            // columns wide, for example, is queued for splitting.
                            if (analyzer.getPortColumns().size() > 3) {
                                splitableGroups.add(group);

                            }
                            break;
                        default:
                            break;
                    }
                });

    }

    /** Creates a joinable group for each port of the main component.
     *
     * @param joinableGroups Receives the created groups
     */
    private void separateMainComponentGroupsInPreparation(
            List<AnalyzedPortGroup> joinableGroups) {
        componentGroups.get(j2dInstance).stream().forEach((p) -> {
            AnalyzedPortGroup group = new AnalyzedPortGroup();
            group.setCommonComponent(j2dInstance);
            group.addPort(p);
            group.incrementHorizontalExtensionsBy(1);
            joinableGroups.add(group);
        });
    }

    /** Replaces each too wide group by the groups a new PortGrouper forms
     * from its component.*/
    private void splitLargeGroups() {

        for (AnalyzedPortGroup tooLarge : splitableGroups) {
            // The recursive grouper treats the sub-component as its main component. It uses the
            // same occupancies, so it sees the same ports.
            PortGrouper grouper = new PortGrouper(
                    tooLarge.getCommonComponent().get(),
                    examinedPortOccupies);
            List<AnalyzedPortGroup> splitted = grouper.separateIntoPortgroups();
            gatheredGroups.remove(tooLarge);
            gatheredGroups.addAll(splitted);
        }
    }

    /** Erweitert die Startgruppe um die nächste Gruppe aus orderByXY, solange
     * keine blockierende Gruppe im Weg liegt; andernfalls wird die Gruppe
     * finalisiert.
     * @param startingGroup Die Gruppe, die erweitert werden soll.
     *
     */
    private void extendGroup(AnalyzedPortGroup startingGroup) {
        // The neighbour is always the next remaining group in X/Y order, not necessarily the one
        // closest in space.
        Optional<AnalyzedPortGroup> neighbour = nextNeighbour(orderByXY);

        if (neighbour.isPresent()) {
            /**Bounds of both groups together*/
            Rectangle2D testBoundsX = startingGroup.getBounds().
                    createUnion(neighbour.get().getBounds());

            // If any blocking group intersects the union rectangle, the start group is finalized
            // and the neighbour stays in the list as a later start.
            if (isThereABlockingGroup(testBoundsX).isPresent()) {
                finalizeGroup(startingGroup);

            } else if (isGroupVerticallyExtended(startingGroup,
                    neighbour.get())) {
                extendGroupVerticallyBy(startingGroup,
                        neighbour.get());

            } else {

                extendGroupHorizontallyBy(startingGroup,
                        neighbour.get());
            }

        } else /** No further group left.*/ {
            finalizeGroup(startingGroup);
        }
    }

    /**
     * Erweitert die Startgruppe waagerecht, solange die maximale Breite und
     * Größe nicht überschritten werden; sonst wird sie finalisiert.
     * @param startingGroup
     * @param addingGroup
     */
    private void extendGroupHorizontallyBy(AnalyzedPortGroup startingGroup,
                                           AnalyzedPortGroup addingGroup) {
        int resultSize = startingGroup.getSize() + addingGroup.getSize();
        int resultHorizontalExtensions =
                startingGroup.getHorizontalExtensions()
                + addingGroup.getHorizontalExtensions();

        // For example, 2 extensions plus 1 gives 3, which is allowed. With 12 ports already, even
        // a single further port is refused and the group is finalized.
        if ((resultHorizontalExtensions <= maxHorizontalPorts)
                && (resultSize <= maxGroupAbsoluteSize)) {
            extendGroupBy(startingGroup, addingGroup);
            // The counter is incremented only on horizontal joins. This is the count checked
            // against maxHorizontalPorts.
            startingGroup.incrementHorizontalExtensionsBy(addingGroup.
                    getHorizontalExtensions());
            // The recursion continues until the group is finalized, so its depth grows with the
            // number of groups joined.
            extendGroup(startingGroup);
        } else {

            finalizeGroup(startingGroup);
        }
    }

    /** Liefert ein Predicate, das Ports erkennt, deren linke oder rechte
     * Kante in X-Richtung innerhalb von neighbourBounds liegt.
     *
     * @param neighbourBounds
     */
    private Predicate<J2DPortInstance> overlaps(Rectangle2D neighbourBounds) {
        return (port) -> {
            Rectangle2D portBounds = port.getBounds2D(false);
            // The test checks only X edges. A port wider than the neighbour, with both edges
            // outside it, does not count as overlapping.
            return
                    (portBounds.getX() >= neighbourBounds.getX())
                    && (portBounds.getX() <= neighbourBounds.getMaxX())
                    || (portBounds.getMaxX() >= neighbourBounds.getX())
                    && (portBounds.getMaxX() <= neighbourBounds.getMaxX());
        };
    }

    /** Prüft, ob die Nachbargruppe die Startgruppe senkrecht erweitert, d. h.
     * ob die mit dem Nachbarn überlappenden Ports genau eine Spalte der
     * Startgruppe bilden.
     * @param startingGroup
     * @param neighbour
     * @return True, wenn die Nachbargruppe die Startgruppe senkrecht
     * erweitert.
     */
    private boolean isGroupVerticallyExtended(AnalyzedPortGroup startingGroup,
                                              AnalyzedPortGroup neighbour) {

        boolean isVertical = false;
        Rectangle2D neighbourBounds = neighbour.getBounds();
        Set<J2DPortInstance> verticalOverlaps = startingGroup.getPorts().
                parallelStream().
                filter(overlaps(neighbourBounds)).
                collect(Collectors.toSet());

        if (!verticalOverlaps.isEmpty()) {

            // For each overlapping port, this collects the start-group ports sharing its X range;
            // a set equal to verticalOverlaps means the overlaps form one column.
            Set<Set<J2DPortInstance>> neighboursOfOverlaps =
                    verticalOverlaps.parallelStream().
                            map(overlapper -> startingGroup.getPorts().
                            parallelStream().
                            filter(overlaps(overlapper.getBounds2D(false))).
                            collect(Collectors.toSet())).
                            collect(Collectors.toSet());

            isVertical = neighboursOfOverlaps.parallelStream().
                    anyMatch((set) -> set.containsAll(verticalOverlaps)
                    && verticalOverlaps.containsAll(set));
        }

        return isVertical;
    }

    /** Erweitert die Startgruppe senkrecht und sucht weiter.
     * @param startingGroup
     * @param addingGroup
     */
    private void extendGroupVerticallyBy(AnalyzedPortGroup startingGroup,
                                         AnalyzedPortGroup addingGroup) {
        extendGroupBy(startingGroup, addingGroup);
        extendGroup(startingGroup);
    }

    /** Fügt die Ports der addingGroup der Startgruppe hinzu und entfernt
     * addingGroup aus der orderByXY-Liste.*/
    private void extendGroupBy(AnalyzedPortGroup startingGroup,
                               AnalyzedPortGroup addingGroup) {
        // Once it is set to null, the common component stays empty for all later joins, because
        // the check requires both sides to be present.
        if (startingGroup.getCommonComponent().isPresent()
                && addingGroup.getCommonComponent().isPresent()
                && !addingGroup.getCommonComponent().get().
                equals(startingGroup.getCommonComponent().get())) {
            /**Different components: the group has no common component.*/
            startingGroup.setCommonComponent(null);
        }
        addingGroup.getPorts().stream().forEach((port) -> startingGroup.
                addPort(port));
        // Removing the group here keeps the neighbour from being used again as a start group.
        orderByXY.remove(addingGroup);

    }

    /** Analysiert die Gruppe und übernimmt sie in die Ergebnisse.
     *
     * @param finalizingGroup
     */
    private void finalizeGroup(AnalyzedPortGroup finalizingGroup) {

        //Analyzer is derived from the ports list...
        PortAnalyzer analyzer = new PortAnalyzer(finalizingGroup.getPorts());
        finalizingGroup.setGraphicalComponentType(
                analyzer.analyzeComponentType());
        finalizingGroup.setRispCharacteristic(
                analyzer.getRispCharacteristic());
        finalizingGroup.setPortColumns(analyzer.getPortColumns());
        finalizingGroup.setPortRows(analyzer.getPortRows());

        // Finalized groups are not checked against blockingGroups, so later extensions may pass
        // through them.
        gatheredGroups.add(finalizingGroup);
    }

    /** Sucht eine blockierende Gruppe, die testBounds schneidet.
     *
     * @param testBounds
     */
    private Optional<AnalyzedPortGroup> isThereABlockingGroup(
            Rectangle2D testBounds) {
        return blockingGroups.stream().
                filter(b -> testBounds.intersects(b.getBounds())).
                findAny();
    }

    /** Returns a copy of the groups sorted by the comparator.
     *
     * @param joinableGroups The groups that will be sorted.
     * @param c The Comparator that will be sorted by.
     * @return The ordered list.
     */
    private List<AnalyzedPortGroup> orderByCoordinates(
            List<AnalyzedPortGroup> joinableGroups,
            Comparator<AnalyzedPortGroup> c) {
        List<AnalyzedPortGroup> ordered = new ArrayList<>(joinableGroups);
        ordered.sort(c);
        return ordered;
    }

    /** Liefert die erste Gruppe der Liste, falls vorhanden.
     * @param ordered
     */
    private Optional<AnalyzedPortGroup> nextNeighbour(
            List<AnalyzedPortGroup> ordered) {
        return ordered.stream().findFirst();
    }

    /** Joins vertical groups that lie above each other in the same column. */
    private class JoinVerticalGroups {

        private Map<AnalyzedPortGroup, Set<AnalyzedPortGroup>> verticalNeighbours;
        private Map<AnalyzedPortGroup, Boolean> isLaterInColumn;

        private void join() {
            verticalNeighbours = new HashMap<>(2);
            isLaterInColumn = new HashMap<>(2);
            Set<Set<AnalyzedPortGroup>> newNeighbouthoods = new HashSet<>(2);

            // Only groups the analyzer classed as VERTICAL are considered; the filter runs on the
            // final gathered groups.
            List<AnalyzedPortGroup> vertical =
                    gatheredGroups.stream().
                            filter(
                                    g -> g.getGraphicalComponentType().equals(
                                    PatchAssistentInput.PatchAssistentComponentType.VERTICAL)).
                            collect(Collectors.toList());

            vertical.stream().forEach((group) -> {
                verticalNeighbours.put(group, new HashSet<>(2));
                isLaterInColumn.put(group, false);
            });

            // Each pair is compared once, because only the later groups in the list are passed.
            for (int index = 0; index < vertical.size(); index++) {
                AnalyzedPortGroup group = vertical.get(index);
                List<AnalyzedPortGroup> remainingGroups =
                        vertical.subList(index + 1, vertical.size());
                join(group, remainingGroups);
            }

            // The groups joined together share one set instance, so collecting the values into a
            // HashSet leaves one entry per neighbourhood.
            verticalNeighbours.values().stream().
                    forEach(neighbourhood -> newNeighbouthoods.add(neighbourhood));

            for (Set<AnalyzedPortGroup> neighbourhood : newNeighbouthoods) {

                if (neighbourhood.size() > 1) {
                    List<AnalyzedPortGroup> same = new ArrayList<>(2);
                    // The list is filled from a HashSet, so which group becomes first, and
                    // receives all ports, is not fixed.
                    same.addAll(neighbourhood);
                    AnalyzedPortGroup first = same.get(0);

                    same.stream().
                            filter((portGroup) -> !portGroup.equals(first)).
                            forEach((portGroup) -> {
                                if (!portGroup.getCommonComponent().equals(
                                        first.getCommonComponent())) {
                                    first.setCommonComponent(null);
                                }
                                portGroup.getPorts().stream().
                                        forEach(
                                                (port) -> first.addPort(port));
                                // The absorbed groups are removed from the results; their ports
                                // now live only in first.
                                gatheredGroups.remove(portGroup);
                            });

                    //Analyzer is derived from the ports list...
                    PortAnalyzer analyzer = new PortAnalyzer(first.getPorts());
                    first.setGraphicalComponentType(analyzer.
                            analyzeComponentType());
                    first.setRispCharacteristic(analyzer.
                            getRispCharacteristic());
                    first.setPortColumns(analyzer.getPortColumns());
                    first.setPortRows(analyzer.getPortRows());
                }
            }

        }

        private void join(AnalyzedPortGroup group,
                          List<AnalyzedPortGroup> remaininGroups) {

            double groupLeftBound = group.getBounds().getX();
            double groupRightBound = group.getBounds().getMaxX();

            remaininGroups.stream().forEach((other) -> {
                // As in overlaps, only the other group's X edges are tested against this group's
                // range.
                if (((other.getBounds().getX() >= groupLeftBound) && (other.
                        getBounds().getX() <= groupRightBound))
                        || ((other.getBounds().getMaxX() >= groupLeftBound)
                        && (other.getBounds().getMaxX() <= groupRightBound))) {

                    // Groups that overlap vertically, or touch in neither direction, are not
                    // joined.
                    if (other.getBounds().getY() >= group.getBounds().
                            getMaxY()) {
                        joinVertical(other, group);
                    } else if (other.getBounds().getMaxY() <= group.getBounds().
                            getY()) {
                        joinVertical(group, other);
                    }
                }
            });
        }

        /**
         * Joins begin and follows into one neighbourhood if no neighbour of
         * either group overlaps the other one vertically.
         *
         * @param follows
         * @param begin
         */
        private void joinVertical(AnalyzedPortGroup follows,
                                  AnalyzedPortGroup begin) {

            Set<AnalyzedPortGroup> setBegin =
                    verticalNeighbours.get(begin);
            Set<AnalyzedPortGroup> setFollows =
                    verticalNeighbours.get(follows);

            // The join is refused if an existing neighbour of either group overlaps the other
            // group vertically, so no column holds two groups at the same height.
            if (setBegin.stream().allMatch((neighbour) -> neighbour.equals(
                    follows) || neighbour.getBounds().getY() >= follows.getBounds().
                            getMaxY() || neighbour.getBounds().getMaxY() <= follows.
                                    getBounds().getY())

                    && setFollows.stream().allMatch((neighbour)
                    -> neighbour.equals(
                            begin) || neighbour.getBounds().getY() >= begin.
                            getBounds().
                            getMaxY() || neighbour.getBounds().getMaxY() <= begin.
                                    getBounds().getY())
                    ) {

                /** Different components: the group has no common
                 * component.*/
                if (begin.getCommonComponent().isPresent()
                        && follows.getCommonComponent().isPresent()
                        && !follows.getCommonComponent().get().
                        equals(begin.getCommonComponent().get())) {
                    // The common component is cleared on begin here; merging later clears it on
                    // the kept group, which may be follows.
                    begin.setCommonComponent(null);
                }

                setBegin.add(follows);
                setBegin.add(begin);
                // Both keys and every group already in setFollows are pointed at the merged set,
                // so only one neighbourhood remains.
                setBegin.addAll(setFollows);
                verticalNeighbours.put(begin, setBegin);
                verticalNeighbours.put(follows, setBegin);
                setFollows.forEach(g -> verticalNeighbours.put(g, setBegin));
                isLaterInColumn.put(follows, true);
            }
        }
    }

}
