/*
 * Fills a per-session temporary table with one row per cable edge of each signal path.
 * insertIntoPPVDataTable first deletes the current session's rows. Then, for every signal path,
 * createTempPPVData splits its nodes into branches with createBranches and inserts one
 * TmpSignalwegListeData row per edge, numbered by branch and by position in the branch.
 * createBranches walks the graph depth-first, keeping each node's unused outgoing edges in a
 * DepthSearchNode shared through a map. SQL and runtime failures in the delete and insert steps
 * are logged instead of thrown.
 */
package de.daldavik.infocable.modules.signalpath.list.db;

import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.model.connect.SignalPath;
import de.daldavik.infocable.modules.signalpath.model.SwgEdge;
import de.daldavik.infocable.modules.signalpath.model.SwgNode;
import de.daldavik.oda.core.exception.OdErrorLogger;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

public class SignalpathListMethods {

    private SignalpathListMethods() {
    }

    /**
     * Lazy singleton: the holder class is loaded, and the instance created, on the first call.
     */
    public static SignalpathListMethods getInstance() {
        return SignalpathListMethodsHolder.INSTANCE;
    }

    private static class SignalpathListMethodsHolder {

        private static final SignalpathListMethods INSTANCE = new SignalpathListMethods();
    }

    public void insertIntoPPVDataTable(IfcaDatabase database, Map<SignalPath, List<SwgNode>> swgNodes) {
        TmpSignalwegListeDatabaseMethods methods = TmpSignalwegListeDatabaseMethods.getInstance(database);
        try {
            // Clearing before inserting keeps rows from an earlier run in the same session out of
            // the table; if the delete fails, the inserts still run.
            methods.delete();
        } catch (SQLException | RuntimeException ex) {
            OdErrorLogger.logThrowable(ex);
        }
        swgNodes.entrySet().forEach(e -> createTempPPVData(database, e.getKey().getId(), e.getValue()));
    }

    private void createTempPPVData(IfcaDatabase database, long swgId, List<SwgNode> snList) {
        Collection<TmpSignalwegListeData> signalwegListData = new ArrayList<>(2);
        List<List<SwgEdge>> branches = this.createBranches(snList);
        for (int i = 0; i < branches.size(); i++) {
            List<SwgEdge> branch = branches.get(i);
            // Branch and sequence numbers start at 1, so the second edge of the first branch gets
            // zweig 1 and rFolge 2.
            int zweig = i + 1;
            for (int j = 0; j < branch.size(); j++) {
                int rFolge = j + 1;
                SwgEdge e = branch.get(j);
                long ppvId = e.getCablePPV().getPpv().getId();
                long poiId1 = e.getPoiIn().getPort().getId();
                long poiId2 = e.getPoiOut().getPort().getId();
                long rootKti1 = e.getNodeIn().getRootInstance().getId();
                long rootKti2 = e.getNodeOut().getRootInstance().getId();
                long cable = e.getCable().getId();
                signalwegListData.add(new TmpSignalwegListeData(ppvId, swgId, rFolge, zweig, poiId1, poiId2,
                        rootKti1, rootKti2, cable));
            }
        }
        // All rows are built before the first insert; an exception stops the remaining inserts for
        // this signal path only, and the caller's loop still writes the next path.
        try {
            TmpSignalwegListeDatabaseMethods methods = TmpSignalwegListeDatabaseMethods.getInstance(database);
            for (TmpSignalwegListeData tmpData : signalwegListData) {
                methods.insert(tmpData);
            }
        } catch (SQLException | RuntimeException ex) {
            OdErrorLogger.logThrowable(ex);
        }
    }

    /**
     * Splits the directed graph into edge chains, starting from the nodes with no in ports; if
     * there are none, the result is empty. Each edge is used once, because every node's unused
     * edges live in one DepthSearchNode. Example with A→B, B→C, B→D: the walk takes A→B then B→C,
     * and C has nothing left, so [A→B, B→C] closes; B then gives B→D, D closes [B→D], and B and A
     * run out with no open branch.
     */
    public List<List<SwgEdge>> createBranches(List<SwgNode> swgNodes) {
        List<List<SwgEdge>> branches = new ArrayList<>(2);
        List<SwgNode> startNodes = swgNodes.stream()
                .filter(s -> s.streamInPorts().count() == 0)
                .collect(Collectors.toList());
        if (!startNodes.isEmpty()) {
            List<SwgEdge> edges = new ArrayList<>(2);
            // Used as a stack: each pass extends the node at the front.
            LinkedList<DepthSearchNode> nodes = new LinkedList<>();
            Map<SwgNode, DepthSearchNode> nodeMap = new LinkedHashMap<>(2);
            startNodes.forEach(start -> {
                DepthSearchNode node = new DepthSearchNode(start);
                nodes.add(node);
                nodeMap.put(start, node);
            });
            while (!nodes.isEmpty()) {
                DepthSearchNode next = nodes.getFirst();
                Optional<SwgEdge> nextEdge = next.getNext();
                if (nextEdge.isPresent()) {
                    SwgEdge edge = nextEdge.get();
                    edges.add(edge);
                    SwgNode newNode = edge.getNodeOut();
                    DepthSearchNode sNode = nodeMap.get(newNode);
                    if (sNode == null) {
                        sNode = new DepthSearchNode(newNode);
                        nodeMap.put(newNode, sNode);
                        // The reached node goes to the front, so the walk continues from it before
                        // returning to earlier nodes.
                        nodes.addFirst(sNode);
                    } else {
                        // A node reached again is moved to the front, and its remaining edges, if
                        // any, continue the current branch.
                        nodes.remove(sNode);
                        nodes.addFirst(sNode);
                    }
                } else {
                    // A dead end closes the current branch; the check keeps empty branches out
                    // when several nodes run out in a row.
                    if (!edges.isEmpty()) {
                        branches.add(edges);
                        edges = new ArrayList<>(2);
                    }
                    nodes.remove(next);
                }
            }
        }
        return branches;
    }

    private static class DepthSearchNode {

        /**
         * Outgoing edges not yet walked, in the order streamEdgesOut gave them at construction;
         * edges added to the node later are not seen.
         */
        private final List<SwgEdge> unvisited;

        public DepthSearchNode(SwgNode node) {
            this.unvisited = node.streamEdgesOut().collect(Collectors.toCollection(LinkedList::new));
        }

        /**
         * Returns and removes the first unused edge, or empty once all are used.
         */
        public Optional<SwgEdge> getNext() {
            Optional<SwgEdge> e = unvisited.stream().findFirst();
            if (e.isPresent()) {
                unvisited.remove(e.get());
            }
            return e;
        }
    }
}
