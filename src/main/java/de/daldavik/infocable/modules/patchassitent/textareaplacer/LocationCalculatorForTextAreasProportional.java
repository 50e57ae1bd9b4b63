/*
 * Computes one coordinate per port node for placing text areas along the component's axis.
 * calculateLocations first packs the text areas of each port group side by side, with proportional
 * gaps taken from the superclass helpers. improveLocations then moves each group as a whole: it
 * centers the group's text block on the span of its port nodes, or, if that would come closer than
 * MIN_DISTANCE_BETWEEN_GROUPS to a neighbouring group, shifts it to sit exactly at that distance.
 * The port nodes and the component are held in fields and must be set through the setters before
 * calculateLocations runs.
 */
package de.daldavik.infocable.modules.patchassitent.textareaplacer;

import de.daldavik.infocable.modules.patchassitent.PatchAssistentConstants;
import de.daldavik.infocable.modules.patchassitent.input.PatchAssistentInput;
import de.daldavik.infocable.modules.schema.serverschema.SchemaComponent;
import de.daldavik.infocable.modules.schema.serverschema.nodes.J2DServerPortNode;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Berechnet die Locations der Textbereiche für die Portknoten, die nach dem Komponententyp entweder horizontal oder
 * vertikal liegen. Zuerst werden die Textbereiche gruppenweise verteilt, wobei die Abstände zwischen den Gruppen
 * proportional berechnet werden. Dann wird der Textbereich jeder Portknotengruppe mittig zu den Portknoten der Gruppe
 * ausgerichtet. Würde dabei der Mindestabstand von 1000.0 zu einer benachbarten Gruppe unterschritten, wird der
 * Textbereich so verschoben, dass er genau diesen Mindestabstand einhält.
 */
public class LocationCalculatorForTextAreasProportional<E extends J2DServerPortNode>
        extends LocationCalculatorForTextAreas<E> {

    /**
     * Ports in the order their text areas are laid out; consecutive runs of this list form the
     * groups whose sizes calculateSizesOfGroups returns.
     */
    private List<E> portNodes;
    private SchemaComponent<E> component;


    public LocationCalculatorForTextAreasProportional(PatchAssistentInput.PatchAssistentComponentType patchAssistentComponentType) {
        super(patchAssistentComponentType);
    }

    @Override
    public double[] calculateLocations() {

        // One entry per port node, filled in port-list order, so index k belongs to the k-th node.
        double[] locationsOfTextArea = new double[portNodes.size()];

        List<Integer> sizesOfGroups = calculateSizesOfGroups(portNodes);

        double spaceForAllTextAreas = calculateSpaceForAllTextAreas(component, portNodes, sizesOfGroups.size());

        double currentCoordinateOfTextArea = calculateCoordinateOfFirstTextArea(portNodes, spaceForAllTextAreas);
        List<Double> distanceBetweenGroups = calculateDistanceBetweenGroupsProportional(portNodes, sizesOfGroups, spaceForAllTextAreas);

        int currentGroup = 0;
        double textAreaWidth = component.getConstants().getTextAreaWidth();

        int count = 0;

        // Example: groups [2, 3], text area width 10, first coordinate 0 and a gap of 50 give 0
        // and 10, then 20 + 50 = 70, 80 and 90.
        for (Integer numberOfPorts : sizesOfGroups) {

            for (int i = 1; i <= numberOfPorts; i++) {
                locationsOfTextArea[count] = currentCoordinateOfTextArea;
                currentCoordinateOfTextArea += textAreaWidth;
                count++;
            }

            // Gaps exist only between groups, so nothing is added after the last group and
            // distanceBetweenGroups is read only at indices 0 to group count minus 2.
            if (currentGroup < sizesOfGroups.size() - 1) {
                currentCoordinateOfTextArea += distanceBetweenGroups.get(currentGroup);
            }

            currentGroup++;
        }

        // The packed layout only supplies each group's initial interval; improveLocations rebuilds
        // every entry from the improved group starts.
        locationsOfTextArea = improveLocations(locationsOfTextArea, sizesOfGroups, component, portNodes);

        return locationsOfTextArea;
    }

    /**
     * Moves whole groups but keeps each group's text areas contiguous: every port gets its group's
     * improved start plus its index within the group times the text area width. Example: a group
     * start of 170, width 10 and three ports give 170, 180 and 190.
     */
    public double[] improveLocations(double[] locationsOfTextArea, List<Integer> sizesOfGroups,
                                     SchemaComponent<E> component, List<E> portNodes) {

        double[] locationsOfTextAreaImproved = new double[locationsOfTextArea.length];

        //Verbessert werden muss hier nur die Position der Gruppen
        double[] locationsOfTextAreaImprovedGroups = calculateLocationsImprovedForGroups(locationsOfTextArea, sizesOfGroups,
                component, portNodes);

        int countGroup = 0;
        int countPort = 0;

        for (Integer sizeOfGroup : sizesOfGroups) {
            double currentCoordinate = locationsOfTextAreaImprovedGroups[countGroup];
            for (int i = 0; i < sizeOfGroup; i++) {
                locationsOfTextAreaImproved[countPort] = currentCoordinate + i * component.getConstants().getTextAreaWidth();
                countPort++;
            }
            countGroup++;
        }

        return locationsOfTextAreaImproved;
    }


    /**
     * Returns one start coordinate per group. Groups are handled in order, and each chosen
     * interval overwrites its slot in the interval array. So when group i is checked, its
     * predecessor already holds its final interval while its successor still holds the packed one.
     * Each group start is also written into locationsOfTextArea at the group's index.
     */
    private double[] calculateLocationsImprovedForGroups(double[] locationsOfTextArea, List<Integer> sizesOfGroups,
                                                         SchemaComponent<E> component, List<E> portNodes) {

        //berechne die Intervalle, die für die Textgruppen vorgesehen sind
        Interval[] intervallOfTextAreaGroups = calculateIntervallsForGroups(locationsOfTextArea, sizesOfGroups, component);

        List<List<E>> nodesForGroups = calculateNodesForGroups(portNodes, sizesOfGroups);

        double[] improvedLocations = new double[sizesOfGroups.size()];

        Iterator<List<E>> itNodesForGroups = nodesForGroups.iterator();

        int count = 0;
        for (int i = 0; i < intervallOfTextAreaGroups.length; i++) {
            // The iterator yields the node lists in group order, so each call matches index i.
            Interval bestInterval = calculateBestIntervalForGroup(itNodesForGroups.next(), component);
            if (bestIntervallIsPossible(intervallOfTextAreaGroups, bestInterval, i)) {
                locationsOfTextArea[count] = bestInterval.getStart();
                intervallOfTextAreaGroups[i] = bestInterval;
                improvedLocations[count] = bestInterval.getStart();
            } else {
                // The centered interval would crowd a neighbour, so its length is kept but it is
                // pinned at the minimum distance to that neighbour.
                bestInterval = calculateBestIntervallInBounds(intervallOfTextAreaGroups, bestInterval, count);
                locationsOfTextArea[count] = bestInterval.getStart();
                intervallOfTextAreaGroups[i] = bestInterval;
                improvedLocations[count] = bestInterval.getStart();
            }
            count++;
        }

        return improvedLocations;
    }

    /**
     * Berechnet ein Intervall mit der Länge des besten Intervalls, das im Mindestabstand hinter dem Vorgänger bzw.
     * vor dem Nachfolger des betrachteten Gruppenintervalls liegt.
     */
    private Interval calculateBestIntervallInBounds(Interval[] intervallOfTextAreaGroups, Interval bestInterval,
                                                    int currentGroup) {

        Interval interval = null;

        // A clash with the predecessor takes precedence, and the interval is placed right after
        // it. Example: predecessor ends at 500, minimum distance d and ideal length 60 give [500 +
        // d, 560 + d].
        if (currentGroup > 0 &&
                bestInterval.getStart() - PatchAssistentConstants.MIN_DISTANCE_BETWEEN_GROUPS <
                        intervallOfTextAreaGroups[currentGroup - 1].getEnd()) {
            double start = intervallOfTextAreaGroups[currentGroup - 1].getEnd() + PatchAssistentConstants.MIN_DISTANCE_BETWEEN_GROUPS;
            double end = start + bestInterval.getEnd() - bestInterval.getStart();
            interval = new Interval(start, end);
        } else {
            // Otherwise the clash is with the successor, so the interval ends exactly the minimum
            // distance before the successor's start and keeps its length.
            double end = intervallOfTextAreaGroups[currentGroup + 1].getStart() - PatchAssistentConstants.MIN_DISTANCE_BETWEEN_GROUPS;
            double start = end - (bestInterval.getEnd() - bestInterval.getStart());
            interval = new Interval(start, end);
        }

        return interval;
    }

    /**
     * Prüft, ob das beste Intervall an der Position currentGroup im Intervallarray für die Portlabels möglich ist,
     * d. h. den Mindestabstand zu Vorgänger und Nachfolger einhält.
     */
    private boolean bestIntervallIsPossible(Interval[] intervallOfTextAreaGroups, Interval bestInterval,
                                            int currentGroup) {

        // Comparisons are strict, so a gap of exactly MIN_DISTANCE_BETWEEN_GROUPS passes; the
        // first group has no predecessor to check and the last has no successor.
        if (currentGroup > 0 &&
                bestInterval.getStart() - PatchAssistentConstants.MIN_DISTANCE_BETWEEN_GROUPS <
                        intervallOfTextAreaGroups[currentGroup - 1].getEnd()) {
            return false;
        }

        if (currentGroup < (intervallOfTextAreaGroups.length - 1) &&
                bestInterval.getEnd() + PatchAssistentConstants.MIN_DISTANCE_BETWEEN_GROUPS >
                        intervallOfTextAreaGroups[currentGroup + 1].getStart()) {
            return false;
        }

        return true;
    }

    /**
     * Builds one interval per group from the packed locations, running from the group's first port
     * coordinate to its last port coordinate plus one text area width.
     */
    private Interval[] calculateIntervallsForGroups(double[] locationsOfTextArea, List<Integer> sizesOfGroups,
                                                    SchemaComponent<E> component) {

        Interval[] intervallOfTextAreaGroups = new Interval[sizesOfGroups.size()];

        int countGroup = 0;
        // Starts at -1, so countPort + 1 is the first index of the current group and, after the
        // inner loop, countPort is its last index. Example: sizes [2, 3] give indices 0–1 and 2–4;
        // with the layout 0, 10, 70, 80, 90 and width 10 the intervals are [0, 20] and [70, 100].
        int countPort = -1;

        for (Integer sizeOfGroup : sizesOfGroups) {
            double start = locationsOfTextArea[countPort + 1];
            for (int i = 0; i < sizeOfGroup; i++) {
                countPort++;
            }
            double end = locationsOfTextArea[countPort] + component.getConstants().getTextAreaWidth();
            Interval intervalOfTextAreaGroup = new Interval(start, end);
            intervallOfTextAreaGroups[countGroup] = intervalOfTextAreaGroup;
            countGroup++;
        }

        return intervallOfTextAreaGroups;
    }

    /**
     * Splits the port list into consecutive sublists of the given sizes, in order. The sizes must
     * add up to the number of nodes; if either runs out first, an iterator's next throws
     * NoSuchElementException.
     */
    private List<List<E>> calculateNodesForGroups(List<E> portNodes, List<Integer> sizesOfGroups) {

        List<List<E>> nodesForGroups = new LinkedList<>();

        Iterator<E> nodesIterator = portNodes.iterator();
        Iterator<Integer> sizesOfGroupsIterator = sizesOfGroups.iterator();

        while (nodesIterator.hasNext()) {

            int sizeOfCurrentGroup = sizesOfGroupsIterator.next();
            List<E> portsInGroup = new LinkedList<>();

            for (int i = 0; i < sizeOfCurrentGroup; i++) {
                portsInGroup.add(nodesIterator.next());
            }

            nodesForGroups.add(portsInGroup);

        }

        return nodesForGroups;
    }

    /**
     * calculate the best intervall for a group.
     */
    private Interval calculateBestIntervalForGroup(List<E> portNodesOfGroup, SchemaComponent<E> component) {

        // Space is requested for this group alone, passing a group count of 1.
        double spaceForTextAreas = calculateSpaceForAllTextAreas(component, portNodesOfGroup, 1);

        double min = 0;
        double max = 0;

        // Takes the group's extent along the placement axis; for any other type, min and max stay
        // 0.
        switch (patchAssistentComponentType) {
            case HORIZONTAL:
                min = minXOfNodes(portNodesOfGroup);
                max = maxXOfNodes(portNodesOfGroup);
                break;
            case VERTICAL:
                min = minYOfNodes(portNodesOfGroup);
                max = maxYOfNodes(portNodesOfGroup);
                break;
        }

        // Centers the text block on the midpoint of the nodes' extent. Example: min 100, max 300
        // and space 60 give start 170 and end 230.
        double bestStart = 0.5 * (min + max) - 0.5 * spaceForTextAreas;
        double bestEnd = bestStart + spaceForTextAreas;

        return new Interval(bestStart, bestEnd);
    }

    /**
     * Must be called before calculateLocations, as must setComponent.
     */
    @Override
    public void setPortNodes(List<E> portNodes) {
        this.portNodes = portNodes;
    }

    @Override
    public void setComponent(SchemaComponent<E> component) {
        this.component = component;
    }


}
