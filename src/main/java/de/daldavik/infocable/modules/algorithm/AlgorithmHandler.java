/*
 * Computes preview names for naming tree nodes from an Algorithm, where each position adds one
 * token: a counter, a fixed or variable syllable, a word from a set, a zone, building, floor,
 * parent, root, project or catalog name. nameByAlgorithm walks the nodes in list order, fills a
 * token array indexed by each position's posStelle, and joins the tokens with the algorithm's
 * separator into the node's preview. Counter positions work like an odometer. A long array holds
 * each slot's current value, and a one-element index array names the position that steps next,
 * carrying to the following counter when one overflows. Hierarchy, root, floor, zone and
 * Typenkreis values come from the database method classes, with floors cached per instance until a
 * global reset and SQL errors logged rather than thrown. getStartValues creates empty entries that
 * must be filled before nameByAlgorithm names anything, because checkStartValues rejects any empty
 * value.
 */
package de.daldavik.infocable.modules.algorithm;

import de.daldavik.core.app.reset.GlobalResetHandler;
import de.daldavik.core.util.FileUtil;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.database.methods.instance.InstanceHierarchyMethods;
import de.daldavik.infocable.database.methods.instance.tkn.TknMethods;
import de.daldavik.infocable.database.methods.naming.AlgorithmMethods;
import de.daldavik.infocable.model.catalog.Port;
import de.daldavik.infocable.model.core.NetObject;
import de.daldavik.infocable.model.infrastructure.Floor;
import de.daldavik.infocable.model.infrastructure.zone.Zone;
import de.daldavik.infocable.model.infrastructure.zone.ZoneType;
import de.daldavik.infocable.model.instance.CoreInstance;
import de.daldavik.infocable.model.instance.Instance;
import de.daldavik.infocable.model.instance.Wire;
import de.daldavik.infocable.model.instance.port.PortInstance;
import de.daldavik.infocable.model.instance.tkn.Tkn;
import de.daldavik.infocable.model.naming.AlgoCounter;
import de.daldavik.infocable.model.naming.AlgoPosition;
import de.daldavik.infocable.model.naming.Algorithm;
import de.daldavik.infocable.model.naming.PosArt;
import de.daldavik.infocable.model.naming.node.NamingTreeTableNode;
import de.daldavik.infocable.model.naming.node.NamingTreeTableNodeFactory;
import de.daldavik.infocable.modules.algorithm.bbi.BBIUtil;
import de.daldavik.infocable.modules.algorithm.util.AlgorithmUtil;
import de.daldavik.oda.core.exception.OdErrorLogger;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.ResourceBundle;
import java.util.stream.Collectors;

/**
 * Single process-wide instance; the database passed to the first getInstance call is used for
 * every later lookup.
 */
public class AlgorithmHandler {

    /**
     * Message bundle named algorithm under this class's package path, read here only for the fixed
     * text of the building sequence positions.
     */
    private static final ResourceBundle RESOURCE = ResourceBundle.getBundle(FileUtil.getPackagePath(AlgorithmHandler.class.getName()) + "/algorithm");
    /**
     * Created lazily by the first getInstance call.
     */
    private static AlgorithmHandler algorithmHandler;
    private final IfcaDatabase database;
    /**
     * Floor per instance, filled by getFloor; only found floors are stored, so an instance without
     * a floor is queried again each time.
     */
    private HashMap<Instance, Floor> floors = new HashMap<>(2);
    /**
     * Buffer of free numbers for TYPENKREIS positions in gap mode, held by the singleton across
     * calls; it is cleared when a run issues its first such number and consumed front first, one
     * number per node.
     */
    private final List<Long> typenkreisNumbers = new ArrayList<>(2);

    private AlgorithmHandler(IfcaDatabase db) {
        database = db;
        // Clearing on global reset means floors looked up afterwards come from the database again
        // rather than from entries cached before the reset.
        GlobalResetHandler.getInstance().addGlobalResetListener(() -> {
            floors.clear();
        });
    }

    /**
     * Returns the single handler; db is used only when the handler is created, and later arguments
     * are ignored.
     */
    public static AlgorithmHandler getInstance(IfcaDatabase db) {
        if (Objects.isNull(algorithmHandler)) {
            algorithmHandler = new AlgorithmHandler(db);
        }
        return algorithmHandler;
    }

    /**
     * Legt in algorithm einen leeren Startwert für jede Position an, die einen
     * Startwert benötigt.
     *
     * @param algorithm Bezugsalgorithmus
     */
    public void getStartValues(Algorithm algorithm) {
        // Existing entries are discarded first, so values entered earlier are lost on each call.
        algorithm.getStartValues().clear();
        if (algorithm.getAlgoPositions() != null) {
            algorithm.getAlgoPositions().forEach(algoPosition -> {
                String tag = algoPosition.getPosArt().getTag(); //$NON-NLS$
                // Because && binds tighter than ||, a position qualifies when its counter exists
                // with start -1000, or, regardless of any counter, when its type tag is x, v or z.
                if (algoPosition.getPosCounter() != null && algoPosition.getPosCounter().getStart() == -1000 || tag.equals("x") || tag.equals("v") || tag.equals("z")) {  //$NON-NLS-1$  //$NON-NLS-2$  //$NON-NLS-3$
                    algorithm.getStartValues().put(algoPosition, ""); //$NON-NLS-1$
                }
            });
        }
    }

    /**
     * Prüft, ob alle notwendigen Startwerte angegeben worden sind.
     *
     * @param startValues
     * @return
     */
    public boolean checkStartValues(LinkedHashMap<AlgoPosition, String> startValues) {
        // A null or empty map counts as complete, so algorithms without start positions pass; the
        // loop stops at the first empty value.
        boolean ok = true;
        if (startValues != null && !startValues.isEmpty()) {
            for (String value : startValues.values()) {
                if (value.length() == 0) {
                    ok = false;
                    break;
                }
            }
        }
        return ok;
    }


    /**
     * Benennt alle übergebenen Knoten mit Hilfe des übergebenen
     * Algorithmus. Vor Ausführung wird geprüft, ob die Liste namingNodes
     * mindestens ein Element enthält und anschließend, ob alle nötigen
     * Startwerte belegt sind.
     *
     * @param namingNodes Objekte.
     * @param algorithm Name-Algorithmus.
     * @param algoCounter Algorithmus Zählart
     * @return true, alles korrekt verlaufen, false, andernfalls
     */

    public <N extends NamingTreeTableNode> boolean nameByAlgorithm(List<N> namingNodes, Algorithm algorithm, AlgoCounter algoCounter) {
        // Stays true when the list is empty or the algorithm id is not positive, so those calls
        // report success without setting any preview.
        boolean ok = true;
        /**
         * Vor der Ausführung muss geprüft werden, ob alle relevanten Felder belegt sind.
         */
        namingNodes.forEach(namingNode -> namingNode.resetName());
        if (!namingNodes.isEmpty() && algorithm.getAlgId() > 0) {
            ok = checkStartValues(algorithm.getStartValues());
            if (ok) {
                // Current counter value per position, indexed by posStelle - 1 and carried from
                // node to node; letter counters store an offset from a or A, and word sets store a
                // list index.
                long[] numbers = new long[algorithm.getAlgoPositions().size()];
                NamingTreeTableNode parent = null;
                // Copy of the counters after the last node seen in each zone, used to resume
                // numbering when a zone comes up again under a RESET counter.
                HashMap<Zone, Long[]> zoneNumbers = new HashMap<>(2);
                // One-element array so the token helpers can change it: the index into
                // sortedAlgoPositions of the counter that steps on the next node that is not
                // reset.
                int[] inc_index = {0};
                // Last Typenkreis number issued in this run; zero means none yet, which makes the
                // helpers fetch a fresh base from the database.
                long[] typeGroupLastNumber = {0l};
                // True makes every counter return to its start value for the current node; it
                // starts true, so the first node of a run always gets start values.
                boolean reset = true;
                boolean isZoneAlgorithm = algorithm.getAlgoPositions().stream().anyMatch(ap -> PosArt.ZONE.equals(ap.getPosArt()));
                // When true, BUILDING tokens are cut to at most four characters.
                boolean isBBIDosen = BBIUtil.isBBI_Dosen(this.database, algorithm);


                // Positions with a positive posLaufnr come first in ascending order, and all
                // others follow in their original relative order; for example, laufnr 3, 0, 1 sort
                // to 1, 3, 0. The first counter in this order changes fastest, and carries pass to
                // the counters after it.
                @SuppressWarnings("Convert2MethodRef")
                List<AlgoPosition> sortedAlgoPositions = algorithm.getAlgoPositions().stream().sorted((o1, o2) -> {
                    int rc = 0;
                    int s1 = o1.getPosLaufnr();
                    int s2 = o2.getPosLaufnr();
                    if (s1 > 0) {
                        if (s2 > 0) {
                            rc = s1 < s2 ? -1 : 1;
                        } else {
                            rc = -1;
                        }
                    } else {
                        if (s2 > 0) {
                            rc = 1;
                        }
                    }
                    return rc;
                })  // for correct sequence or item increment
                        .collect(Collectors.toList());
                // Before the first node, the counter due to step is the first sequence position,
                // or -1 when the algorithm has no counters.
                inc_index[0] = getFirstSequenceIndex(sortedAlgoPositions);

                /**
                 * Es folgen umständliche Vorbereitungen, damit innerhalb des Vererbungsbaumes (für
                 * die Ebene 3+) korrekt nummeriert wird.
                 */
                for (int itemIndex = 0; itemIndex < namingNodes.size(); itemIndex++) {
                    NamingTreeTableNode namingTreeTableNode = namingNodes.get(itemIndex);
                    // A node with no tree parent may get one here, derived from the object
                    // hierarchy.
                    NamingTreeTableNode parentNamingTreeTableNode = getParentNamingTreeTableNode(namingTreeTableNode);
                    HashMap<AlgoPosition, Zone> zoneAlgoPosition = null;
                    String[] token = new String[sortedAlgoPositions.size()];

                    // Ports are zoned through their parent instance; other object types get no
                    // zones, which leaves zoneAlgoPosition null.
                    if (isZoneAlgorithm) {
                        if (namingTreeTableNode.getNetObject() instanceof Instance) {
                            zoneAlgoPosition = getZones(sortedAlgoPositions, namingTreeTableNode.getNetObject());
                        } else if (namingTreeTableNode.getNetObject() instanceof PortInstance) {
                            zoneAlgoPosition = getZones(sortedAlgoPositions, ((PortInstance) namingTreeTableNode.getNetObject()).getParentInstance());
                        }
                    }

                    /**
                     * Ist der Startwert für eine Zone gesetzt, so ist dieser Wert auch
                     * bei gleicher Zone gültig.
                     */
                    if (zoneAlgoPosition != null && algoCounter.equals(AlgoCounter.RESET)) {

                        // With zones under RESET, the node starts from fresh values unless one of
                        // its zones was seen before. In that case the counters saved for the first
                        // such zone are copied back and stepping restarts at the first sequence
                        // position, so numbering continues within that zone.
                        reset = true;
                        for (Zone z : zoneAlgoPosition.values()) {
                            Long[] n = zoneNumbers.get(z);
                            if (n != null) {
                                for (int j = 0; j < numbers.length; j++) {
                                    if (j < n.length) {
                                        numbers[j] = n[j];
                                    } else {
                                        break;
                                    }
                                }
                                inc_index[0] = getFirstSequenceIndex(sortedAlgoPositions);
                                reset = false;
                                break;
                            }
                        }

                    } else if (parentNamingTreeTableNode != null) {
                        // Outside zones, a node resets when the previous node had no parent, or,
                        // under RESET, when its parent differs from the previous node's parent. A
                        // node without any parent keeps the flag from the previous iteration,
                        // which is false after the first node.
                        reset = parent == null || (algoCounter.equals(AlgoCounter.RESET) && !parentNamingTreeTableNode.equals(parent));
                    }

                    for (int index = 0; index < sortedAlgoPositions.size(); index++) {
                        AlgoPosition algoPosition = sortedAlgoPositions.get(index);
                        // Tokens are stored by posStelle rather than by sorted order, so counters
                        // are evaluated in posLaufnr order while output follows the place order;
                        // posStelle must run from 1 to the number of positions to fit the array.
                        int indexAlgoPosition = algoPosition.getPosStelle() - 1;
                        switch (algoPosition.getPosArt()) {
                            case NUMBER:
                            case LOWERCASE:
                            case UPPERCASE:
                                // Evaluating counters in sorted order lets a carry set by one
                                // position be seen by later positions in the same pass.
                                token[indexAlgoPosition] = getNumberToken(sortedAlgoPositions, index, inc_index, algorithm.getStartValues().get(algoPosition), numbers, reset);
                                break;

                            case SYLLABLE_FIX:
                                // A fixed syllable always uses the first entry of the position's
                                // values.
                                token[indexAlgoPosition] = algoPosition.getValues().get(0);
                                break;

                            case SYLLABLE_VARIABLE:
                                // A variable syllable takes the start value entered for it,
                                // unchanged, for every node.
                                token[indexAlgoPosition] = algorithm.getStartValues().get(algoPosition);
                                break;

                            case WORDSET_W:
                            case WORDSET_X:
                                token[indexAlgoPosition] = getWordSetToken(sortedAlgoPositions, index, inc_index,algorithm.getStartValues().get(algoPosition), numbers, reset);
                                break;

                            case TYPENKREIS:
                                // The algorithm's minimum gap size decides between gap filling and
                                // counting up from a database maximum; see getTypenkreisToken.
                                token[indexAlgoPosition] = getTypenkreisToken(algoPosition, algorithm.getTypenkreisMinGapSize(), numbers, typeGroupLastNumber);
                                break;

                            case ZONE:
                                token[indexAlgoPosition] = getZoneToken(algoPosition, zoneAlgoPosition);
                                break;

                            case BUILDING:
                                token[indexAlgoPosition] = getInfraStructureToken(namingTreeTableNode.getNetObject(), false, false, isBBIDosen);
                                break;

                            case FLOOR:
                                token[indexAlgoPosition] = getInfraStructureToken(namingTreeTableNode.getNetObject(), true, false, false);
                                break;

                            case PARENT:
                                // When the parent's preview still equals its initial name, its
                                // original name is used; otherwise its current preview is used, so
                                // a parent named earlier in the same list passes its new name on.
                                // Nodes without a parent get an empty token.
                                token[indexAlgoPosition] = Optional.ofNullable(parentNamingTreeTableNode).map(parentNode -> {
                                    if (parentNode.getPreview().equals(parentNode.getInitialName())) {
                                        return parentNode.getOriginalName();
                                    } else {
                                        return parentNamingTreeTableNode.getPreview();
                                    }
                                }).orElse("");   //$NON-NLS-1$
                                break;

                            case PPOJECT:
                                // The project name comes from the database's current project, the
                                // same for every node.
                                token[indexAlgoPosition] = database.getProject().getName();
                                break;

                            case ROOTNAME:
                                token[indexAlgoPosition] = getRootToken(namingTreeTableNode.getNetObject());
                                break;

                            case CATALOGNAME:
                                token[indexAlgoPosition] = getCatalogToken(namingTreeTableNode.getNetObject());
                                break;
                            case BUILDING_ALIAS:
                                token[indexAlgoPosition] = getInfraStructureToken(namingTreeTableNode.getNetObject(), false, true, false);
                                break;
                            case FLOOR_ALIAS:
                                token[indexAlgoPosition] = getInfraStructureToken(namingTreeTableNode.getNetObject(), true, true, false);
                                break;
                            case SEQUENCE_BUILDING_OLD:
                            case SEQUENCE_BUILDING_NEW:
                                // Both building sequence kinds get the same fixed text from the
                                // bundle rather than a computed value.
                                token[indexAlgoPosition] = RESOURCE.getString("8d20ec01-d40f-41c4-9d92-9547bb910c22"); //$NON-NLS-1$
                                break;
                            default:
                                break;
                        }
                    }
                    StringBuilder stringBuilder = new StringBuilder(2);
                    // Joining iterates the unsorted positions. A separator is added only after
                    // something non-empty has been written, so leading empty tokens add none while
                    // later ones do; for example, tokens "", "A", "", "7" with "-" give "A--7".
                    algorithm.getAlgoPositions().forEach(position -> {
                        if (stringBuilder.length() > 0 && algorithm.getAlgTrennzeichn() != null) {
                            stringBuilder.append(algorithm.getAlgTrennzeichn());
                        }
                        stringBuilder.append(token[position.getPosStelle() - 1]);
                    });
                    if (stringBuilder.length() > 0) {
                        namingTreeTableNode.setPreview(stringBuilder.toString());
                    } else {
                        // If every token is empty, the node keeps its current name as its preview.
                        namingTreeTableNode.setPreview(namingTreeTableNode.getName());
                    }
                    // After the first node, counters step instead of restarting unless the next
                    // node's reset test says otherwise.
                    reset = false;
                    // Remembers this node's parent so the next node can tell whether the parent
                    // changed.
                    parent = parentNamingTreeTableNode;

                    // Saves a copy of the counters for each zone of this node; all its zones share
                    // one copy, which the next node in any of those zones resumes from.
                    if(isZoneAlgorithm && zoneAlgoPosition != null) {
                        Long[] nL = new Long[numbers.length];
                        for(int j = 0; j < numbers.length; j++) {
                            nL[j] = numbers[j];
                        }
                        for(Zone z : zoneAlgoPosition.values()) {
                            zoneNumbers.put(z, nL);
                        }
                    }

                }
            }
        }
        return ok;
    }

    /**
     * Uses the tree parent if set; otherwise it looks up the parent object and stores the node
     * built for it as the tree parent, so later calls find it directly.
     */
    private NamingTreeTableNode getParentNamingTreeTableNode(NamingTreeTableNode namingTreeTableNode) {
        NamingTreeTableNode parentNamingTreeTableNode = (NamingTreeTableNode) namingTreeTableNode.getParent();
        if (parentNamingTreeTableNode == null) {
            NetObject parentNetObject = getParentNetObject(namingTreeTableNode.getNetObject());
            if (parentNetObject != null) {
                parentNamingTreeTableNode = NamingTreeTableNodeFactory.getInstance().getNamingTreeTableNode(parentNetObject);
                namingTreeTableNode.setParent(parentNamingTreeTableNode);
            }
        }
        return parentNamingTreeTableNode;
    }

    /**
     * Parent by object type: an instance's parent comes from the hierarchy in the database, a
     * port's from its parent instance, a wire's from the parent of its first core instance, and a
     * core's from its parent. Other types and failed queries give null.
     */
    private NetObject getParentNetObject(NetObject childNetObject) {
        NetObject parentNetObject = null;
        if (childNetObject instanceof Instance) {
            InstanceHierarchyMethods ihm = InstanceHierarchyMethods.getInstance(database);
            try {
                parentNetObject = ihm.getParentInstance((Instance) childNetObject);
                // A lookup that returns the instance itself counts as no parent, which ends the
                // chain at a top-level instance.
                if (childNetObject.equals(parentNetObject)) {
                    parentNetObject = null;
                }
            } catch (SQLException ex) {
                OdErrorLogger.logThrowable(ex);
            }
        } else if (childNetObject instanceof PortInstance) {
            parentNetObject = ((PortInstance) childNetObject).getParentInstance();
        } else if (childNetObject instanceof Wire) {
            parentNetObject = ((Wire) childNetObject).getCoreInstances().stream().map((c) -> c.getParent()).findFirst().orElse(null);
        } else if (childNetObject instanceof CoreInstance) {
            parentNetObject = ((CoreInstance) childNetObject).getParent();
        }
        return parentNetObject;
    }

    /**
     * The floor is resolved from the object's parent, so an instance that has a parent uses the
     * parent's floor, and an instance without one uses its own.
     */
    private Floor getFloor(NetObject netObject) {
        Floor floor = null;
        NetObject parentNetObject = getParentNetObject(netObject);
        if (parentNetObject == null) {
            if (netObject instanceof Instance) {
                parentNetObject = netObject;
            }
        }
        if (parentNetObject instanceof Instance) {
            Instance instance = (Instance) parentNetObject;
            floor = floors.get(instance);
            if (floor == null) {
                AlgorithmMethods am = AlgorithmMethods.getInstance(database);
                try {
                    floor = am.getFloor(instance.getId());
                    // Only found floors are cached.
                    if (floor != null) {
                        floors.put(instance, floor);
                    }
                } catch (SQLException ex) {
                    OdErrorLogger.logThrowable(ex);
                }
            }
        }
        return floor;
    }

    /**
     * Maps the object to its owning instance as getParentNetObject does, except that an instance
     * stands for itself, then asks the hierarchy for its root. The result is null when no instance
     * applies or the query fails.
     */
    private Instance getRoot(NetObject object) {
        Instance root = null;
        NetObject parent = null;
        if (object instanceof Instance) {
            parent = object;
        } else if (object instanceof PortInstance) {
            parent = ((PortInstance) object).getParentInstance();
        } else if (object instanceof Wire) {
            parent = ((Wire) object).getCoreInstances().stream().map((c) -> c.getParent()).findFirst().orElse(null);
        } else if (object instanceof CoreInstance) {
            parent = ((CoreInstance) object).getParent();
        }
        if (parent != null) {
            InstanceHierarchyMethods ihm = InstanceHierarchyMethods.getInstance(database);
            try {
                root = ihm.getRootInstance((Instance) parent);
            } catch (SQLException ex) {
                OdErrorLogger.logThrowable(ex);
            }
        }
        return root;
    }

    /**
     * Returns null rather than an empty map when no zone is found, when the object is not an
     * instance, or when a query fails before the first match; a later failure returns the zones
     * found so far.
     */
    private HashMap<AlgoPosition, Zone> getZones(List<AlgoPosition> positions, NetObject object) {
        HashMap<AlgoPosition, Zone> algoPositionZoneMap = null;

        TknMethods tknMethods = TknMethods.getInstance(database);
        AlgorithmMethods algorithmMethods = AlgorithmMethods.getInstance(database);

        if (object instanceof Instance) {
            Instance rootInstance = getRoot(object);
            try {
                // The root's Tkn is read only after addTknInstance, and each ZONE position with a
                // zone type is then looked up against that Tkn.
                tknMethods.addTknInstance(rootInstance);
                Tkn tkn = rootInstance.getTkn();
                if (tkn != null) {
                    for (AlgoPosition position : positions) {
                        if (PosArt.ZONE.equals(position.getPosArt())) {
                            ZoneType zt = position.getZoneType();
                            if (zt != null) {
                                Zone zone = algorithmMethods.getZone(tkn, zt.getZotId());
                                if (zone != null) {
                                    if (algoPositionZoneMap == null) {
                                        algoPositionZoneMap = new HashMap<>(2);
                                    }
                                    algoPositionZoneMap.put(position, zone);
                                }
                            }
                        }
                    }
                }
            } catch (SQLException ex) {
                OdErrorLogger.logThrowable(ex);
            }
        }

        return algoPositionZoneMap;
    }

    /**
     * Adds count to the character one step at a time; for example, 'a' with 2 gives 'c', and a
     * count of zero or less leaves it unchanged.
     */
    private char incrementChar(char c, int count) {
        for (int i = 0; i < count; i++) {
            c++;
        }
        return c;
    }

    /**
     * Finds the first counter position (number, letter or word set) at or after index, treating an
     * index equal to the size as 0. With counters at 0 and 2 of three positions, index 1 gives 2
     * and index 3 gives 0.
     */
    private int getNextSequenceIndex(List<AlgoPosition> positions, int index) {
        int next = -1;

        int start = index;
        if (start == positions.size()) {
            start = 0;
        }

        for (int i = start; next == -1 && i < positions.size(); i++) {
            AlgoPosition position = positions.get(i);
            switch (position.getPosArt()) {
                case NUMBER:
                case LOWERCASE:
                case UPPERCASE:
                case WORDSET_W:
                case WORDSET_X:
                    next = i;
                    break;
                default:
            }
        }
        // If no counter follows a positive index, the search wraps to the first counter, turning a
        // carry out of the last counter into a step of the first one on the next node; -1 remains
        // only when there are no counters.
        if (next == -1 && index > 0) {
            next = getFirstSequenceIndex(positions);
        }

        return next;
    }

    /**
     * Index of the fastest-changing counter, or -1 if there is none.
     */
    private int getFirstSequenceIndex(List<AlgoPosition> positions) {
        return getNextSequenceIndex(positions, 0);
    }

    /**
     * Computes one counter's token. When this counter is due to step, it advances and moves
     * inc_index to the next counter on overflow (a carry), or back to the first counter otherwise.
     */
    private String getNumberToken(List<AlgoPosition> positions, int index, int[] inc_index, String dynamicStart, long[] numbers, boolean reset) {
        AlgoPosition position = positions.get(index);
        String token = "";  //$NON-NLS-1$
        int start = (int) position.getPosCounter().getStart();
        if (dynamicStart != null && dynamicStart.length() > 0) {
            switch (position.getPosArt()) {
                case NUMBER:
                    // An entered start replaces the configured one: it is parsed for numbers, or
                    // taken as the letter offset from a or A, so "c" gives 2.
                    start = AlgorithmUtil.getIntValue(dynamicStart, start);
                    break;
                case LOWERCASE:
                    start = dynamicStart.charAt(0) - 'a';
                    break;
                case UPPERCASE:
                    start = dynamicStart.charAt(0) - 'A';
                    break;
                default:
            }
        }
        // On reset the value returns to the start, and inc_index is left unchanged.
        if (reset) {
            numbers[position.getPosStelle() - 1] = start;
        } else if (inc_index[0] == index) {
            numbers[position.getPosStelle() - 1] += position.getPosCounter().getStep();
            long current = numbers[position.getPosStelle() - 1];
            if (PosArt.NUMBER.equals(position.getPosArt())) {
                current--;  // for numbers the end value itself is still used
            }
            // With start 1, step 1 and end 3, numbers run 1, 2, 3; then 3 + 1 = 4 is tested as 3
            // and wraps to 1. Letters have no such adjustment, so end 2 from a yields a, b, a.
            if (current >= position.getPosCounter().getEnd()) {
                numbers[position.getPosStelle() - 1] = start;
                // The counter carried to comes later in sorted order, so it steps in this same
                // pass; if none follows, the carry wraps to the first counter for the next node.
                inc_index[0] = getNextSequenceIndex(positions, index + 1);
            } else {
                inc_index[0] = getFirstSequenceIndex(positions);
            }
        }

        // Zero-pads non-letter values to posBreite digits, so width 3 and value 7 give "007"; a
        // value already that wide or wider is unchanged, and letters ignore the width.
        if (position.getPosBreite() >= 0 && !PosArt.LOWERCASE.equals(position.getPosArt()) && !PosArt.UPPERCASE.equals(position.getPosArt())) {
            String nulla = "";  //$NON-NLS-1$
            int length = String.valueOf(numbers[position.getPosStelle() - 1]).length();
            for (int j = 0; j < position.getPosBreite() - length; j++) {
                nulla += '0';
            }
            token = nulla + String.valueOf(numbers[position.getPosStelle() - 1]);
        } else {
            switch (position.getPosArt()) {
                case NUMBER:
                    token = String.valueOf(numbers[position.getPosStelle() - 1]);
                    break;
                case LOWERCASE:
                    // The stored value is the offset from a, so 0 gives a and 2 gives c.
                    token = String.valueOf(incrementChar('a', (int) numbers[position.getPosStelle() - 1]));
                    break;
                case UPPERCASE:
                    token = String.valueOf(incrementChar('A', (int) numbers[position.getPosStelle() - 1]));
                    break;
                default:
            }
        }

        return token;
    }

    /**
     * Word sets step by one through the position's values, and on overflow return to the start
     * word rather than the first; values N, O, S started at O give O, S, O, S.
     */
    private String getWordSetToken(List<AlgoPosition> positions, int index, int[] inc_index, String dynamicStart, long[] numbers, boolean reset) {
        AlgoPosition position = positions.get(index);
        int start = 0;
        if (dynamicStart != null && dynamicStart.length() > 0) {
            // An entered start word selects its index in the value list.
            start = position.getValues().indexOf(dynamicStart);
        }
        if (reset) {
            numbers[position.getPosStelle() - 1] = start;
        } else if (inc_index[0] == index) {
            numbers[position.getPosStelle() - 1]++;
            if (numbers[position.getPosStelle() - 1] >= position.getValues().size()) {
                numbers[position.getPosStelle() - 1] = start;
                inc_index[0] = getNextSequenceIndex(positions, index + 1);
            } else {
                inc_index[0] = getFirstSequenceIndex(positions);
            }
        }
        return position.getValues().get((int) numbers[position.getPosStelle() - 1]);
    }

    /**
     * A non-null minimum gap size selects gap filling; null counts up from the value returned by
     * getTypenkreisMaxNumber.
     */
    private String getTypenkreisToken(AlgoPosition algoPosition, Integer minimumGapSize, long[] numbers, long[] typenpkreisLastNumber) {
        if (Objects.nonNull(minimumGapSize)) {
            return getTypenkreisGapNumberToken(algoPosition, minimumGapSize, numbers, typenpkreisLastNumber);
        } else {
            return getTypenkreisLastNumberToken(algoPosition, numbers, typenpkreisLastNumber);
        }
    }

    /**
     * Serves numbers from the typenkreisNumbers buffer and refills it from the database when it is
     * empty. The first call of a run, with the last number zero or below, bases the search on
     * getTypenkreisMinNumber plus posLaufnr and clears leftovers. Later refills start one above
     * the last number issued. Each call removes one number, keeps it as the last number and in
     * this position's slot, then builds the token from numbers.
     */
    private String getTypenkreisGapNumberToken(AlgoPosition algoPosition, Integer minimumGapSize, long[] numbers, long[] typenpkreisLastNumber) {
        synchronized (typenpkreisLastNumber) {
            AlgorithmMethods algorithmMethods = AlgorithmMethods.getInstance(database);
            try {
                if (typenpkreisLastNumber[0] <= 0) {
                    typenpkreisLastNumber[0] = algorithmMethods.getTypenkreisMinNumber(algoPosition) + algoPosition.getPosLaufnr();

                    typenkreisNumbers.clear();
                } else if (typenkreisNumbers.isEmpty()) {
                    typenpkreisLastNumber[0]++;
                }
                if (typenkreisNumbers.isEmpty()) {
                    // The slot is set to the search start, at least 1, before numbers is passed to
                    // the call that fills the buffer.
                    numbers[algoPosition.getPosStelle() - 1] = Math.max(1, typenpkreisLastNumber[0]);
                    algorithmMethods.getTypenkreisGapNumbers(algoPosition, minimumGapSize, numbers, typenkreisNumbers);
                }

            } catch (SQLException ex) {
                OdErrorLogger.logThrowable(ex);
            }

            typenpkreisLastNumber[0] = typenkreisNumbers.remove(0);
            numbers[algoPosition.getPosStelle() - 1] = typenpkreisLastNumber[0];
            return algoPosition.createEndingNumberToken(numbers);
        }
    }

    /**
     * Without a gap size, numbers rise by posLaufnr from a base fetched by getTypenkreisMaxNumber
     * on the run's first call; for example, base 120 and posLaufnr 10 give 130, 140, 150. A failed
     * query leaves the base at 0, so counting starts at posLaufnr.
     */
    private String getTypenkreisLastNumberToken(AlgoPosition algoPosition, long[] numbers, long[] typenpkreisLastNumber) {
        if (typenpkreisLastNumber[0] <= 0) {
            try {
                AlgorithmMethods algorithmMethods = AlgorithmMethods.getInstance(database);
                typenpkreisLastNumber[0] = algorithmMethods.getTypenkreisMaxNumber(algoPosition);
            } catch (SQLException ex) {
                OdErrorLogger.logThrowable(ex);
            }
        }
        typenpkreisLastNumber[0] += algoPosition.getPosLaufnr();

        numbers[algoPosition.getPosStelle() - 1] = typenpkreisLastNumber[0];

        return algoPosition.createEndingNumberToken(numbers);
    }

    /**
     * Name of the zone found for this position, or empty when the node has no zones or none for
     * this position.
     */
    private String getZoneToken(AlgoPosition position, HashMap<AlgoPosition, Zone> zs) {
        String token = "";  //$NON-NLS-1$
        Zone zone = null;
        if (zs != null) {
            zone = zs.get(position);
        }
        if (zone != null) {
            token = zone.getName();
        }

        return token;
    }

    /**
     * floorname picks the floor over the building, and aliasname picks the alias over the name; a
     * missing floor or alias gives an empty token. With isBBIDosen the building name is cut to its
     * first four characters, so ABCDEFG gives ABCD.
     */
    private String getInfraStructureToken(NetObject netObject, boolean floorname, boolean aliasname, boolean isBBIDosen) {
        String token = "";  //$NON-NLS-1$
        Floor floor = getFloor(netObject);
        if (floor != null) {
            if (floorname) {
                if (!aliasname) {
                    token = floor.getName();
                } else if (floor.getAlias() != null) {
                    token = floor.getAlias();
                }
            } else {
                if (!aliasname) {
                    if(isBBIDosen) {
                        token = floor.getBuilding().getName().substring(0, Math.min(4, floor.getBuilding().getName().length()));
                    } else {
                        token = floor.getBuilding().getName();
                    }
                } else if (floor.getBuilding().getAlias() != null) {
                    token = floor.getBuilding().getAlias();
                }
            }
        }
        return token;
    }

    /**
     * Name of the root instance of the object's hierarchy, or empty if none is found.
     */
    private String getRootToken(NetObject netObject) {
        String token = "";  //$NON-NLS-1$
        Instance root = getRoot(netObject);
        if (root != null) {
            token = root.getName();
        }
        return token;
    }

    /**
     * Instances use their catalog object's name, ports their port's name when a port is set, wires
     * their type description and cores their core name; other types give an empty token.
     */
    private String getCatalogToken(NetObject netObject) {
        String token = "";  //$NON-NLS-1$

        if (netObject instanceof Instance) {
            token = ((Instance) netObject).getCatalogObject().getName();
        } else if (netObject instanceof PortInstance) {
            Port port = ((PortInstance) netObject).getPort();
            if (port != null) {
                token = ((PortInstance) netObject).getPort().getName();
            }
        } else if (netObject instanceof Wire) {
            token = ((Wire) netObject).getType().getDescription();
        } else if (netObject instanceof CoreInstance) {
            token = ((CoreInstance) netObject).getCore().getName();
        }
        return token;
    }
}
