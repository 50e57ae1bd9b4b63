package de.daldavik.infocable.modules.route.cable.util;

import de.daldavik.cafm.math.graph.geometric.VertexGraph;
import de.daldavik.infocable.model.instance.tkn.Tkn;
import de.daldavik.infocable.model.route.CTEdge;

import java.util.ArrayList;
import java.util.List;

public class RouteUtil {
    

    /**
     * Sortiert die Liste von CTEdges so, dass Edges immer eine Verbindung
     * zum fNodeTkn haben.
     *
     * @param edges
     * @param fNodeTkn
     * @param lNodeTkn
     * @return <code>true</code>, wenn die einzelnen Abschnitte eine verbundene
     * Verbindung ergeben.
     */
    public static boolean orderEdges(List<CTEdge> edges, Tkn fNodeTkn, Tkn lNodeTkn) {
        // Edges are moved into res in walk order; the caller's list is only replaced when the walk
        // reaches lNodeTkn, otherwise it keeps only the edges not yet consumed.
        List<CTEdge> res = new ArrayList<>(2);
        //1. edge en anschlusspunkten bestimmen
        long fNode = fNodeTkn.getId();
        //sobald fNode == lNode ide internen werte auf dern jeweils anderen
        boolean orderOk = false;
        int loops = 0;
        // Each outer pass consumes at least one edge or stalls, so size + 1 passes bound the walk;
        // a gap in the chain ends it with false.
        int maxLoops = edges.size() + 1;
        while (!orderOk && (loops < maxLoops)) {
            // When start and end Tkn are the same, the result is true at once and the list is
            // cleared to empty.
            orderOk = fNode == lNodeTkn.getId();
            if (!orderOk) {
                loops++;
                int i = 0;
                boolean onNext = false;
                while (!onNext && i < edges.size()) {
                    CTEdge e = edges.get(i);
                    //gleich erster knoten?
                    onNext = (fNode == e.getVertex(VertexGraph.Position.first).getTknId());
                    if (onNext) {
                        fNode = e.getVertex(VertexGraph.Position.last).getTknId();
                    } else {
                        //gleich letzter?
                        onNext = (fNode == e.getVertex(VertexGraph.Position.last).getTknId());
                        if (onNext) {
                            fNode = e.getVertex(VertexGraph.Position.first).getTknId();
                        }
                    }
                    if (onNext) {
                        res.add(e);
                        // The index is not advanced after a removal, because the next edge has
                        // shifted into slot i.
                        edges.remove(i);
                    } else {
                        i++;
                    }
                }
            }
        }
        // Unused edges, such as a branch off the path, are dropped here.
        if (orderOk) {
            edges.clear();
            edges.addAll(res);
        }
        return orderOk;
    }

    /**
     * Überprüft die Verwendung.
     *
     * @param edges
     * @return die Kanten mit fremder Belegung
     */
    public static List<CTEdge> testUsage(List<CTEdge> edges) {
        List<CTEdge> badUse = new ArrayList<>(2);
        // Collects edges whose compatibleUsage() is false, in list order; an empty input gives an
        // empty list.
        edges.stream().filter((e) -> (!e.compatibleUsage())).forEach((e) -> {
            badUse.add(e);
        });
        return badUse;
    }

    /**
     * Überprüft, ob der Wert und eine der beiden Kapazitäten passen.
     *
     * @param edges
     * @return die Kanten mit unpassenden Verwendungen.
     */
    public static List<CTEdge> testCapacity(List<CTEdge> edges) {
        List<CTEdge> bottlenecks = new ArrayList<>(2);
        // testCapacity is called with false on each edge; failing edges are returned in list
        // order.
        edges.stream().filter((e) -> (!e.testCapacity(false))).forEach((e) -> {
            bottlenecks.add(e);
        });
        return bottlenecks;
    }


}
