/*
 * Checks that the recursive layouter still returns a layout with a coordinate for every node when
 * the graph cannot be drawn without crossings. The helpers build nodes of unit size and join them
 * through new out and in ports.
 */
package de.daldavik.infocable.modules.schema.layout.gridlayout;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.daldavik.cafm.math.graph.LGraph;
import de.daldavik.cafm.math.graph.LNode;
import de.daldavik.cafm.math.graph.LPort;

import org.junit.jupiter.api.Test;

/**
 * Rules of the recursive layouter on graphs that mix plain nodes with nodes holding inner graphs.
 */
class RecursiveLayouterTest {

    private static LNode node(LGraph graph, String name) {
        LNode n = new LNode(name);
        n.setWidth(1);
        n.setHeight(1);
        graph.addNode(n);
        return n;
    }

    private static void edge(LGraph graph, LNode start, LNode end) {
        // Each edge gets its own new port at both ends, so in the bipartite graph every top node
        // ends with three out ports and every bottom node with three in ports.
        LPort out = new LPort(start);
        start.addOutPort(out);
        LPort in = new LPort(end);
        end.addInPort(in);
        graph.addEdge(new LGraph.LEdge(out, in));
    }

    /**
     * This is the complete bipartite graph K3,3: three tops each linked to three bottoms, nine
     * edges in all. It is not planar, so every drawing of it has at least one crossing.
     */
    private static LGraph completeBipartiteOfPlainNodes() {
        LGraph graph = new LGraph("g");
        LNode[] tops = {node(graph, "a"), node(graph, "b"), node(graph, "c")};
        LNode[] bottoms = {node(graph, "x"), node(graph, "y"), node(graph, "z")};
        for (LNode top : tops) {
            for (LNode bottom : bottoms) {
                edge(graph, top, bottom);
            }
        }
        return graph;
    }

    @Test
    void aGraphOfPlainNodesThatCannotBeDrawnWithoutCrossingsIsLaidOutThroughEveryTry() throws Exception {
        // The same graph is built twice, so the two arguments are separate objects.
        RecursiveLayouter.RecursiveLayout layout = new RecursiveLayouter()
                .layoutGraph(completeBipartiteOfPlainNodes(), completeBipartiteOfPlainNodes(), new LGraphLayouter());
        // Because K3,3 cannot be drawn without a crossing, the reported count must be positive.
        // The loop then requires that every node still got a coordinate.
        assertTrue(layout.getNumberOfCrossings() > 0);
        for (LNode n : layout.getResult().getNodes()) {
            assertNotNull(n.getCoordinate());
        }
    }
}
