/*
 * Finds which ports of a graphical component line up in rows and columns, and classifies the
 * component as horizontal, vertical or unsystematic from that layout. The public constructor
 * gathers the ports by walking nested instances and slots, keeping only ports whose occupancy
 * equals one of the given PortOccupy values. analyzeComponentType has to be called before the
 * getters: it seeds one-port rows and columns, sorts the ports, compares each pair once, and
 * merges rows and columns through shared sets while marking every port that does not start its
 * group. Those shared maps and flags then drive the counts, the chosen orientation, the
 * RispCharacteristic and the ordered row and column lists.
 */
package de.daldavik.infocable.modules.patchassitent.input;

import de.daldavik.cafm.geom.scene.graph.SceneGraphNode;
import de.daldavik.infocable.geom.j2d.model.node.J2DPortInstance;
import de.daldavik.infocable.geom.j2d.model.node.J2DSlotInstance;
import de.daldavik.infocable.geom.j2d.model.node.instance.J2DInstance;
import de.daldavik.infocable.modules.patchassitent.input.PatchAssistentInput.PatchAssistentComponentType;
import de.daldavik.infocable.modules.patchassitent.input.PatchAssistentInput.RispCharacteristic;
import de.daldavik.infocable.model.records.PortOccupy;

import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Stream;

public class PortAnalyzer {

    /**
     * Null when the analyzer is built from a plain port list; the outline test in
     * evaluateAnalyzationResult is then skipped and the outline counts as not wide.
     */
    private J2DInstance j2dInstance;

    /**
     * Replaced by a freshly sorted list in orderPortList, so the caller's list is never reordered.
     */
    private List<J2DPortInstance> portList;
    /**
     * Ports are collected only if their PortOccupy equals one of these; null with the list
     * constructor, which never runs addToPortList.
     */
    private PortOccupy[] examinedPortOccupies;

    /**
     * Maps each port to the set of ports in its row. Ports merged into one row share the very same
     * set object, so adding to that set through any key changes the row of every member.
     */
    private final Map<J2DPortInstance, Set<J2DPortInstance>> horizontalNeighbours;
    /**
     * Column counterpart of horizontalNeighbours, with the same sharing of one set object per
     * column.
     */
    private final Map<J2DPortInstance, Set<J2DPortInstance>> verticalNeighbours;

    /**
     * Filled by calculateResultMaps and null before analyzeComponentType has run; keys are only
     * the first port of each row or column.
     */
    private Map<J2DPortInstance, List<J2DPortInstance>> resultRows;
    private Map<J2DPortInstance, List<J2DPortInstance>> resultColumns;

    /**
     * True once a port is known not to be the leftmost of its row; ports still false are the row
     * heads, so their count is the number of rows.
     */
    private final Map<J2DPortInstance, Boolean> isLaterInRow;
    /**
     * Same role for columns: false marks the topmost port of a column.
     */
    private final Map<J2DPortInstance, Boolean> isLaterInColumn;

    private PatchAssistentComponentType componentType;

    /**
     * Only the two set...AnalyzationResult methods change it, so an UNSYSTEMATIC result leaves the
     * previous value, UNDEFINED on the first run.
     */
    private RispCharacteristic risp = RispCharacteristic.UNDEFINED;

    private PortAnalyzer() {
        horizontalNeighbours = new HashMap<>(2);
        verticalNeighbours = new HashMap<>(2);
        isLaterInRow = new HashMap<>(2);
        isLaterInColumn = new HashMap<>(2);
        portList = new ArrayList<>(2);
    }

    /**
     * With no occupies passed, anyMatch is false for every port and the port list stays empty.
     */
    public PortAnalyzer(J2DInstance j2dInstance, PortOccupy... testedPortOccupies) {
        this();
        this.j2dInstance = j2dInstance;
        this.examinedPortOccupies = testedPortOccupies;
        // The walk starts at the component's children; the component itself is never tested as a
        // port.
        List<SceneGraphNode> nodeList = Arrays.asList(j2dInstance.getSceneGraphChildren());
        addToPortList(nodeList);
    }

    /**
     * Takes the ports as given, skipping the scene-graph walk and the occupancy filter.
     */
    PortAnalyzer(List<J2DPortInstance> ports) {
        this();
        portList.addAll(ports);

    }

    private void addToPortList(List<SceneGraphNode> nodeList) {
        // Nested instances and slots are searched recursively, so ports at any depth are found;
        // collection order does not matter because orderPortList sorts the list afterwards.
        nodeList.stream()
                .filter(node -> node instanceof J2DInstance)
                .map(node -> Arrays.asList(node.getSceneGraphChildren()))
                .forEach(list -> addToPortList(list));
        nodeList.stream()
                .filter(node -> node instanceof J2DSlotInstance)
                .map(node -> Arrays.asList(node.getSceneGraphChildren()))
                .forEach(list -> addToPortList(list));
        nodeList.stream()
                .filter(node -> node instanceof J2DPortInstance)
                .filter(node -> Stream.of(examinedPortOccupies).anyMatch(((J2DPortInstance) node).getInstance().getPortOccupy()::equals))
                .forEach(node -> portList.add((J2DPortInstance) node));
    }

    /**
     * Every port starts as its own one-member row and column and as head of both. Two separate
     * sets are needed because a port's row and column grow apart later.
     */
    private void initializeMaps() {
        portList.stream().forEach(port -> {
            HashSet<J2DPortInstance> me = new HashSet<>(2);
            me.add(port);
            HashSet<J2DPortInstance> meToo = new HashSet<>(2);
            meToo.add(port);
            horizontalNeighbours.put(port, me);
            verticalNeighbours.put(port, meToo);
            isLaterInRow.put(port, false);
            isLaterInColumn.put(port, false);
        });
    }

    private void orderPortList() {

        //order ascending (first to last) => x, y ...
        portList = orderByCoordinates((po1, po2) -> {
            // Sorts by right edge, then by bottom edge. This decides in which order pairs are
            // compared, and because each merge checks the sets as they stand at that moment, the
            // order can change the outcome.
            int comparison = Double.compare(po1.getBounds2D(false).getMaxX(), po2.getBounds2D(false).getMaxX());
            if (comparison == 0) {
                comparison = Double.compare(po1.getBounds2D(false).getMaxY(), po2.getBounds2D(false).getMaxY());
            }
            return comparison;
        }, portList);

    }

    private List<J2DPortInstance> orderByCoordinates(Comparator<J2DPortInstance> c, Collection<J2DPortInstance> list) {
        // Returns a new sorted list and leaves the source untouched, which matters when the source
        // is one of the shared neighbour sets.
        List<J2DPortInstance> ordered = new ArrayList<>(list);
        ordered.sort(c);
        return ordered;
    }

    private long getNumberOfPortRows() {
        // Counts row heads. Example: six ports in two rows of three leave two ports unmarked,
        // giving 2.
        return isLaterInRow.values().parallelStream()
                .filter(value -> !value)
                .count();
    }

    private long getNumberOfPortColumns() {
        // Counts column heads, the ports not marked as later in a column.
        return isLaterInColumn.values().parallelStream()
                .filter(value -> !value)
                .count();
    }

    public PatchAssistentComponentType analyzeComponentType() {
        // initializeMaps has to come first, so that analyze finds a set and a flag for every port.
        initializeMaps();
        orderPortList();

        // Each unordered pair is compared exactly once, since a port meets only the ports after
        // it. Example: four ports give 3 + 2 + 1 = 6 comparisons.
        for (int index = 0; index < portList.size(); index++) {
            J2DPortInstance port = portList.get(index);
            List<J2DPortInstance> remainingPorts = portList.subList(index + 1, portList.size());
            analyze(port, remainingPorts);
        }

        return evaluateAnalyzationResult(portList);
    }

    /**
     * ONE when the sum equals the number of columns, which holds when every column has a single
     * port. Example: 12 ports in one row form 12 columns summing to 12, giving ONE; two rows of 12
     * form 12 columns of two summing to 24, giving TWO.
     */
    private void setHorizontalAnalyzationResult(int allPortsPossibleInHorizontalScheme) {
        componentType = PatchAssistentComponentType.HORIZONTAL;
        if (allPortsPossibleInHorizontalScheme == getNumberOfPortColumns()) {
            risp = RispCharacteristic.ONE;
        } else {
            risp = RispCharacteristic.TWO;
        }
    }

    /**
     * Mirror of the horizontal case: ONE only when every row holds a single port.
     */
    private void setVerticalAnalyzationResult(int allPortsPossibleInVertikalScheme) {
        componentType = PatchAssistentComponentType.VERTICAL;
        if (allPortsPossibleInVertikalScheme == getNumberOfPortRows()) {
            risp = RispCharacteristic.ONE;
        } else {
            risp = RispCharacteristic.TWO;
        }
    }

    private PatchAssistentComponentType evaluateAnalyzationResult(List<J2DPortInstance> portList) {
        // Each row head adds 1 for a lone port and 2 for a row of two or more, so the sum reaches
        // the port count only when no row holds more than two ports. Example: 8 ports in 4 rows of
        // 2 give 8; 8 ports in 2 rows of 4 give 4.
        int allPortsPossibleInVertikalScheme = horizontalNeighbours.keySet()
                .stream()
                .filter(port -> !isLaterInRow.get(port))
                .map(port -> horizontalNeighbours.get(port))
                .mapToInt(list -> Math.min(1, (list.size() - 1)) + 1)
                .sum();
        // Same count over column heads: it matches the port count only when no column holds more
        // than two ports.
        int allPortsPossibleInHorizontalScheme = verticalNeighbours.keySet()
                .stream()
                .filter(port -> !isLaterInColumn.get(port))
                .map(port -> verticalNeighbours.get(port))
                .mapToInt(list -> Math.min(1, (list.size() - 1)) + 1)
                .sum();

        boolean wideOutline = false;
        if (Objects.nonNull(j2dInstance)) {
            Rectangle2D outline = j2dInstance.getBounds2D(false);
            // A square outline counts as wide.
            wideOutline = outline.getHeight() <= outline.getWidth();
        }

        // The cast truncates 10 percent of the port count: below 10 ports it is 0, so the scheme
        // has to fit exactly, while 25 ports allow 2 missing.
        int toleratedDeviation = (int) (portList.size() * 0.1);
        boolean fitsVertical = (toleratedDeviation >= portList.size() - allPortsPossibleInVertikalScheme);
        boolean fitsHorizontal = (toleratedDeviation >= portList.size() - allPortsPossibleInHorizontalScheme);

        // With one or two ports the counts cannot separate the orientations, so the outline
        // decides; without a j2dInstance the result is vertical.
        if (portList.size() <= 2) {
            if (wideOutline) { //few ports: the outline decides the orientation
                setHorizontalAnalyzationResult(allPortsPossibleInHorizontalScheme);
            } else {
                setVerticalAnalyzationResult(allPortsPossibleInVertikalScheme);
            }
        } else if (portList.size() <= 4 & fitsVertical & fitsHorizontal) {
            if (wideOutline) {
                setHorizontalAnalyzationResult(allPortsPossibleInHorizontalScheme);
            } else {
                setVerticalAnalyzationResult(allPortsPossibleInVertikalScheme);
            }
        } else if (fitsVertical) {
            setVerticalAnalyzationResult(allPortsPossibleInVertikalScheme);
        } else if (fitsHorizontal) {
            setHorizontalAnalyzationResult(allPortsPossibleInHorizontalScheme);
        } else {
            componentType = PatchAssistentComponentType.UNSYSTEMATIC;
        }
        // The result maps are built for every outcome, UNSYSTEMATIC included.
        calculateResultMaps();
        return getGraphicalComponentType();

    }

    private void analyze(J2DPortInstance port, List<J2DPortInstance> remainingPorts) {
        double portLowerBound = port.getBounds2D(false).getY();
        double portUpperBound = port.getBounds2D(false).getMaxY();
        double portLeftBound = port.getBounds2D(false).getX();
        double portRightBound = port.getBounds2D(false).getMaxX();
        remainingPorts.stream().forEach(other -> {
            Rectangle2D otherBounds = other.getBounds2D(false);
            // The x ranges are tested as closed intervals, so ports whose edges only touch also
            // count; such a pair is a column candidate.
            if ((otherBounds.getX() >= portLeftBound && otherBounds.getX() <= portRightBound)
                    || (otherBounds.getMaxX() >= portLeftBound && otherBounds.getMaxX() <= portRightBound)
                    || (portLeftBound >= otherBounds.getX() && portLeftBound <= otherBounds.getMaxX())
                    || (portRightBound >= otherBounds.getX() && portRightBound <= otherBounds.getMaxX())) {
                // The port with the greater getY joins the column of the other. On equal getY the
                // larger instance id follows, and equal ids cause no merge.
                if (otherBounds.getY() > portLowerBound) {
                    addVertical(other, port);
                } else if (otherBounds.getY() < portLowerBound) {
                    addVertical(port, other);
                } else {
                    int comparision = Long.compare(other.getInstance().getId(), port.getInstance().getId());
                    if (comparision > 0) {
                        addVertical(other, port);
                    } else if (comparision < 0) {
                        addVertical(port, other);
                    }
                }
            }
            // Same closed-interval test on the y ranges, this time for a row candidate.
            if ((otherBounds.getY() >= portLowerBound && otherBounds.getY() <= portUpperBound)
                    || (otherBounds.getMaxY() >= portLowerBound && otherBounds.getMaxY() <= portUpperBound)
                    || (portLowerBound >= otherBounds.getY() && portLowerBound <= otherBounds.getMaxY())
                    || (portUpperBound >= otherBounds.getY() && portUpperBound <= otherBounds.getMaxY())) {
                // The port with the greater getX joins the row of the other, with the same id
                // tie-break as for columns.
                if (otherBounds.getX() > portLeftBound) {
                    addHorizontal(other, port);
                } else if (otherBounds.getX() < portLeftBound) {
                    addHorizontal(port, other);
                } else {
                    int comparision = Long.compare(other.getInstance().getId(), port.getInstance().getId());
                    if (comparision > 0) {
                        addHorizontal(other, port);
                    } else if (comparision < 0) {
                        addHorizontal(port, other);
                    }
                }
            }
        });
    }

    private void addVertical(J2DPortInstance follows, J2DPortInstance begin) {
        Set<J2DPortInstance> setBegin = verticalNeighbours.get(begin);
        Set<J2DPortInstance> setHorizontalBeginCopy = new HashSet<>(horizontalNeighbours.get(begin));
        Set<J2DPortInstance> setFollows = verticalNeighbours.get(follows);
        Set<J2DPortInstance> setHorizontalFollowsCopy = new HashSet<>(horizontalNeighbours.get(follows));
        //merge the columns only if they share no row and their ports do not overlap vertically
        setHorizontalBeginCopy.retainAll(setFollows);
        setHorizontalFollowsCopy.retainAll(setBegin);
        // The merge is refused if a port in one port's row already sits in the other's column, or
        // if any port of either column overlaps the other port vertically. Example: begin spans y
        // 0..10 and follows' column holds a port at y 5..15, so no merge.
        if (setHorizontalBeginCopy.isEmpty()
                && setHorizontalFollowsCopy.isEmpty()
                && setBegin.stream().allMatch(neighbour -> neighbour.equals(follows) || neighbour.getBounds2D(false).getY() >= follows.getBounds2D(false).getMaxY() || neighbour.getBounds2D(false).getMaxY() <= follows.getBounds2D(false).getY())
                && setFollows.stream().allMatch(neighbour -> neighbour.equals(begin) || neighbour.getBounds2D(false).getY() >= begin.getBounds2D(false).getMaxY() || neighbour.getBounds2D(false).getMaxY() <= begin.getBounds2D(false).getY())) {

            // The union goes into begin's set, and every member is then pointed at that set, so
            // follows' old set is no longer reachable.
            setBegin.add(follows);
            setBegin.add(begin);
            setBegin.addAll(setFollows);

            setBegin.stream().forEach(neighbour -> verticalNeighbours.put(neighbour, setBegin));
            // follows can never head the column afterwards.
            isLaterInColumn.put(follows, true);
            // Any remaining head with another head strictly above it loses head status, leaving
            // the topmost port; ports with equal getY can both stay heads.
            setBegin.stream()
                    .filter(neighbour -> !isLaterInColumn.get(neighbour))
                    .forEach(neighbour -> {
                        if (verticalNeighbours.get(neighbour).stream()
                                .filter(n -> !isLaterInColumn.get(n))
                                .filter(n -> n.getBounds2D(false).getY() < neighbour.getBounds2D(false).getY())
                                .findAny()
                                .isPresent()) {
                            isLaterInColumn.put(neighbour, true);
                        }
                    });
        }
    }

    private void addHorizontal(J2DPortInstance follows, J2DPortInstance begin) {
        Set<J2DPortInstance> setBegin = horizontalNeighbours.get(begin);
        Set<J2DPortInstance> setVertikalBeginCopy = new HashSet<>(verticalNeighbours.get(begin));
        Set<J2DPortInstance> setFollows = horizontalNeighbours.get(follows);
        Set<J2DPortInstance> setVertikalFollowsCopy = new HashSet<>(verticalNeighbours.get(follows));
        //merge the rows only if they share no column and their ports do not overlap horizontally
        setVertikalBeginCopy.retainAll(setFollows);
        setVertikalFollowsCopy.retainAll(setBegin);
        // Row counterpart of addVertical: refused when a port in one port's column already sits in
        // the other's row, or when any port of either row overlaps the other port horizontally.
        if (setVertikalBeginCopy.isEmpty()
                && setVertikalFollowsCopy.isEmpty()
                && setBegin.stream().allMatch(neighbour -> neighbour.equals(follows) || neighbour.getBounds2D(false).getX() >= follows.getBounds2D(false).getMaxX() || neighbour.getBounds2D(false).getMaxX() <= follows.getBounds2D(false).getX())
                && setFollows.stream().allMatch(neighbour -> neighbour.equals(begin) || neighbour.getBounds2D(false).getX() >= begin.getBounds2D(false).getMaxX() || neighbour.getBounds2D(false).getMaxX() <= begin.getBounds2D(false).getX())) {

            setBegin.add(follows);
            setBegin.add(begin);
            setBegin.addAll(setFollows);

            // All members now share begin's set, so a later merge through any of them extends the
            // whole row.
            setBegin.stream().forEach(neighbour -> horizontalNeighbours.put(neighbour, setBegin));
            isLaterInRow.put(follows, true);
            // Leaves only the leftmost port unmarked; ports with equal getX can both stay heads.
            setBegin.stream()
                    .filter(neighbour -> !isLaterInRow.get(neighbour))
                    .forEach(neighbour -> {
                        if (horizontalNeighbours.get(neighbour).stream()
                                .filter(n -> !isLaterInRow.get(n))
                                .filter(n -> n.getBounds2D(false).getX() < neighbour.getBounds2D(false).getX())
                                .findAny()
                                .isPresent()) {
                            isLaterInRow.put(neighbour, true);
                        }
                    });

        }
    }

    /**
     * Null until analyzeComponentType has run.
     */
    public PatchAssistentComponentType getGraphicalComponentType() {
        return componentType;
    }

    public Map<J2DPortInstance, List<J2DPortInstance>> getPortRows() {
        return resultRows;
    }

    public Map<J2DPortInstance, List<J2DPortInstance>> getPortColumns() {
        return resultColumns;
    }

    public RispCharacteristic getRispCharacteristic() {
        return risp;
    }

    private void calculateResultMaps() {
        //Rows (horizontal)
        resultRows = new HashMap<>();

        // One entry per row head; orderByCoordinates copies the shared set, so the sets stay as
        // they are.
        horizontalNeighbours.keySet().stream()
                .filter(port -> !isLaterInRow.get(port))
                .forEach(port -> {
                    Set<J2DPortInstance> portsInThisRow = horizontalNeighbours.get(port);
                    List<J2DPortInstance> ordered;
                    if (portsInThisRow.isEmpty()) {
                        ordered = new ArrayList<>(1);
                        ordered.add(port);
                    } else {
                        // Each row list runs left to right by getX.
                        ordered = orderByCoordinates((o1, o2) -> Double.compare(o1.getBounds2D(false).getX(), o2.getBounds2D(false).getX()), portsInThisRow);
                    }
                    resultRows.put(port, ordered);
                });

        //Columns (vertical)
        resultColumns = new HashMap<>();
        // One entry per column head, again from a copy of the shared set.
        verticalNeighbours.keySet().stream()
                .filter(port -> !isLaterInColumn.get(port))
                .forEach(port -> {
                    Set<J2DPortInstance> portsInThisColumn = verticalNeighbours.get(port);
                    List<J2DPortInstance> ordered;
                    if (portsInThisColumn.isEmpty()) {
                        ordered = new ArrayList<>(1);
                        ordered.add(port);
                    } else {
                        // Each column list runs top to bottom by getY.
                        ordered = orderByCoordinates((o1, o2) -> Double.compare(o1.getBounds2D(false).getY(), o2.getBounds2D(false).getY()), portsInThisColumn);
                    }
                    resultColumns.put(port, ordered);
                });

    }
}
