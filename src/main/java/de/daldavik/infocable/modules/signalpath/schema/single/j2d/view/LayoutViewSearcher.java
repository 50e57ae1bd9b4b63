/*
 * Builds a tree of searchers over a layout scene so that a pattern search visits nodes in
 * on-screen order. The top level finds every SwgHeadPainter under the scene root, sorts them by
 * position using the first painter's orientation, and makes one SwgHeadPSearcher per painter. Each
 * of these puts the painter's label first, then its compound nodes and non-internal edge labels in
 * coordinate order. Each CompoundNodeSearcher searches either the collapsed node itself or, when
 * expanded, its labels followed by its inner nodes and internal edge labels. Every level builds
 * its child list on the first collectSearcher call and reuses it while searcher is non-null.
 */
package de.daldavik.infocable.modules.signalpath.schema.single.j2d.view;

import de.daldavik.cafm.geom.j2d.model.J2DNode;
import de.daldavik.cafm.geom.j2d.view.J2DView;
import de.daldavik.infocable.geom.j2d.model.node.schema.J2DInstanceNodeLabel;
import de.daldavik.infocable.geom.j2d.view.schema.search.SearcherUtil;
import de.daldavik.infocable.model.schema.search.RecursiveSearcher;
import de.daldavik.infocable.modules.signalpath.schema.single.j2d.model.J2DCompoundNode;
import de.daldavik.infocable.modules.signalpath.schema.single.j2d.model.J2DSwgEdge;
import de.daldavik.infocable.modules.signalpath.schema.single.j2d.model.J2DSwgNode;
import de.daldavik.infocable.modules.signalpath.schema.single.j2d.model.SwgHeadPainter;

import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Function;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

public class LayoutViewSearcher extends RecursiveSearcher<J2DNode, Pattern> {

    /**
     * The view whose scene root is searched. It is read only when the searcher list is first
     * built.
     */
    private J2DView view;

    private static List<J2DSwgNode> collectJ2DSwgNodes(J2DCompoundNode compoundNode) {
	List<J2DSwgNode> collected = new ArrayList<>(2);
	SearcherUtil.collect(compoundNode, n -> n instanceof J2DSwgNode, collected);
	return collected;
    }

    /**
     * Finds the edges under parent whose instance internal flag equals the argument, then returns
     * the instance labels found under those edges rather than the edges themselves. For example,
     * two matching edges with one label each give a list of two labels.
     */
    private static List<J2DNode> collectEdges(J2DNode parent, boolean internal) {
	List<J2DNode> collected = new ArrayList<>(2);
	SearcherUtil.collect(parent, n
		-> (n instanceof J2DSwgEdge) && ((J2DSwgEdge) n).getInstance().isInternal() == internal,
		collected);
	List<J2DNode> nodeLabels = new ArrayList<>(2);
	for (J2DNode n : collected) {
	    SearcherUtil.collect(n, nl -> nl instanceof J2DInstanceNodeLabel, nodeLabels);
	}
	return nodeLabels;
    }

    private static List<J2DCompoundNode> collectJ2DCompoundNodes(SwgHeadPainter swgHeadP) {
	List<J2DCompoundNode> collected = new ArrayList<>(2);
	SearcherUtil.collect(swgHeadP, n -> n instanceof J2DCompoundNode, collected);
	return collected;
    }

    private static List<SwgHeadPainter> collectHeadPainter(J2DView view) {
	List<SwgHeadPainter> collected = new ArrayList<>(2);
	SearcherUtil.collect(view.getSceneModel().getSceneRoot(), n -> n instanceof SwgHeadPainter, collected);
	return collected;
    }

    public LayoutViewSearcher(J2DView view) {
	this.view = view;
    }

    // bildet die Suchobjekte in der Reihenfolge der nach Koordinaten sortierten Kopf-Painter
    @Override
    protected void collectSearcher() {
	// The list is built once; later calls keep it, so scene nodes added afterwards are not
	// searched until searcher is cleared.
	if (searcher == null) {
	    Comparator<J2DNode> comparator = null;
	    final List<SwgHeadPainter> nodes = collectHeadPainter(view);
	    if (!nodes.isEmpty()) {
		// The first painter's orientation sets the order for all painters. With no painters the
		// comparator stays null, but the stream is then empty, so null never reaches a
		// sub-searcher.
		comparator = getComparator(nodes.get(0).isHorizontal());
		nodes.sort(comparator);
	    }
	    final Comparator<J2DNode> fcomparator = comparator;
	    searcher = nodes.stream()
		    .map(n -> new SwgHeadPSearcher(n, fcomparator))
		    .collect(Collectors.toCollection(ArrayList::new));
	}
    }

    /**
     * When xFirst is set, nodes are compared by centre x and centre y; otherwise by minimum x and
     * centre y. The flag is also handed to SearcherUtil.compare.
     */
    protected Comparator<J2DNode> getComparator(boolean xFirst) {
	Function<Rectangle2D, Double> xValue = null;
	Function<Rectangle2D, Double> yValue = null;
	if (xFirst) {
	    xValue = rect -> rect.getCenterX();
	    yValue = rect -> rect.getCenterY();
	} else {
	    xValue = rect -> rect.getMinX();
	    yValue = rect -> rect.getCenterY();
	}
	final Function<Rectangle2D, Double> fxValue = xValue;
	final Function<Rectangle2D, Double> fyValue = yValue;
	return (n1, n2) -> {
	    return SearcherUtil.compare(n1, n2, fxValue, fyValue, xFirst);
	};
    }

    /**
     * Compares nodes by the minimum corner of their bounds, with true handed to
     * SearcherUtil.compare.
     */
    protected static Comparator<J2DNode> getSimpleNodeComparator(boolean xFirst) {
	Function<Rectangle2D, Double> xValue = rect -> rect.getMinX();
	Function<Rectangle2D, Double> yValue = rect -> rect.getMinY();
	return (n1, n2) -> {
	    return SearcherUtil.compare(n1, n2, xValue, yValue, true);
	};
    }

    /**
     * Searches the content under one header painter.
     */
    private static class SwgHeadPSearcher extends RecursiveSearcher<J2DNode, Pattern> {

	private SwgHeadPainter swgHead;
	private Comparator<J2DNode> comparator;

	public SwgHeadPSearcher(SwgHeadPainter swgHead, Comparator<J2DNode> comparator) {
	    this.swgHead = swgHead;
	    this.comparator = comparator;
	}

	@Override
	protected void collectSearcher() {
	    if (searcher == null) {
		List<J2DNode> nodes = new ArrayList<>(2);
		nodes.addAll(collectJ2DCompoundNodes(swgHead));
		nodes.addAll(collectEdges(swgHead, false));
		// Sorting happens before the label is inserted at index 0, so the header label is always
		// searched first wherever it lies.
		nodes.sort(comparator);
		nodes.add(0, swgHead.getLabel());

		// Labels, including the edge labels returned by collectEdges, become NodeLabelSearchers.
		// Compound nodes get a CompoundNodeSearcher that shares the header comparator and
		// orientation. Any other node gets a SimpleNodeSearcher.
		searcher = nodes.stream().map(n -> {
		    if (n instanceof J2DInstanceNodeLabel) {
			return new SearcherUtil.NodeLabelSearcher((J2DInstanceNodeLabel) n);
		    } else if (n instanceof J2DCompoundNode) {
			return new CompoundNodeSearcher((J2DCompoundNode) n, comparator, swgHead.isHorizontal());
		    } else {
			return new SearcherUtil.SimpleNodeSearcher(n, getSimpleNodeComparator(swgHead.isHorizontal()));
		    }
		})
			.collect(Collectors.toCollection(ArrayList::new));
	    }
	}

    }

    /**
     * Searches one compound node, in a form that depends on whether it is expanded.
     */
    private static class CompoundNodeSearcher extends RecursiveSearcher<J2DNode, Pattern> {

	private Comparator<J2DNode> comparator;
	private J2DCompoundNode compoundNode;
	private boolean horizontal;

	public CompoundNodeSearcher(J2DCompoundNode compoundNode, Comparator<J2DNode> comparator, boolean horizontal) {
	    this.compoundNode = compoundNode;
	    this.comparator = comparator;
	    this.horizontal = horizontal;
	}

	@Override
	protected void collectSearcher() {
	    if (searcher == null) {
		List<J2DNode> nodes = new ArrayList<>(2);
		// A collapsed node is searched as a single node. An expanded one first contributes its own
		// labels, collected flat and sorted by minimum corner, then its inner nodes and internal
		// edge labels, sorted by the header comparator.
		if (!compoundNode.getCompoundNode().isExpand()) {
		    nodes.add(compoundNode);
		} else {
		    SearcherUtil.collectFlat(compoundNode, n -> (n instanceof J2DInstanceNodeLabel), nodes);
		    nodes.sort(getSimpleNodeComparator(horizontal));
		    final List<J2DNode> innerNodes = new ArrayList<>(2);
		    innerNodes.addAll(collectJ2DSwgNodes(compoundNode));
		    innerNodes.addAll(collectEdges(compoundNode, true));
		    innerNodes.sort(comparator);
		    nodes.addAll(innerNodes);
		}

		searcher = nodes.stream()
			.map(n -> {
			    if (n instanceof J2DInstanceNodeLabel) {
				return new SearcherUtil.NodeLabelSearcher((J2DInstanceNodeLabel) n);
			    } else {
				return new SearcherUtil.SimpleNodeSearcher(n, getSimpleNodeComparator(horizontal));
			    }
			})
			.collect(Collectors.toCollection(ArrayList::new));
	    }
	}
    }

}
