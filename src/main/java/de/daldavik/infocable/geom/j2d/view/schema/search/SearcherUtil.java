/*
 * Helpers for schema search: a comparator over node bounds that orders by coarse position, tree
 * walks that gather matching nodes, and two searchers. SimpleNodeSearcher collects the node labels
 * below a root, sorts them with the given comparator and wraps each in a NodeLabelSearcher. A
 * NodeLabelSearcher reports its label when the pattern occurs in the label text.
 */
package de.daldavik.infocable.geom.j2d.view.schema.search;

import de.daldavik.cafm.geom.j2d.model.J2DGroup;
import de.daldavik.cafm.geom.j2d.model.J2DNode;
import de.daldavik.cafm.geom.j2d.model.schema.J2DNodeLabel;
import de.daldavik.infocable.model.schema.search.RecursiveSearcher;
import de.daldavik.infocable.model.schema.search.TerminalSearcher;

import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

public class SearcherUtil {
	public static int compare(final J2DNode n1, final J2DNode n2,
			final Function<Rectangle2D, Double> xValue, final Function<Rectangle2D, Double> yValue,
			final boolean xFirst) {
		final Rectangle2D r1 = n1.getBounds2D(false);
		final Rectangle2D r2 = n2.getBounds2D(false);
		return SearcherUtil.compare(r1, r2, xValue, yValue, xFirst);
	}

	public static int compare(final Rectangle2D r1, final Rectangle2D r2, final Function<Rectangle2D, Double> xValue,
			final Function<Rectangle2D, Double> yValue, final boolean xFirst) {
		// Coordinates are scaled by 0.1 and truncated, so values in the same 10-unit band tie: 103
		// and 108 both give 10, while 109 and 111 give 10 and 11.
		final double fact = 0.1;
		int comp = 0;
		if (r1 != null && r2 != null) {
			if (xFirst) {
				comp = SearcherUtil.compare(xValue.apply(r1), xValue.apply(r2), fact);
				if (comp == 0) {
					// With x first, ties on x are broken by y in descending order.
					comp = -SearcherUtil.compare(yValue.apply(r1), yValue.apply(r2), fact);
				}
			} else {
				// The arguments are swapped so y is compared in descending order, then x in
				// ascending order on ties.
				comp = SearcherUtil.compare(yValue.apply(r2), yValue.apply(r1), fact);
				if (comp == 0) {
					comp = SearcherUtil.compare(xValue.apply(r1), xValue.apply(r2), fact);
				}
			}
		} else if (r1 == null && r2 != null) {
			// Null bounds sort before present bounds; two nulls compare equal.
			comp = -1;
		} else if (r1 != null && r2 == null) {
			comp = 1;
		}
		return comp;
	}

	private static int compare(final double d1, final double d2, final double fact) {
		// Truncation is toward zero, so -5 and 5 both become 0 and compare equal.
		return Integer.compare((int) (d1 * fact), (int) (d2 * fact));
	}

	@SuppressWarnings({ "unchecked" })
	public static <T> void collect(final J2DNode parent, final Predicate<J2DNode> filter, final List<T> c) {
		if (parent instanceof J2DGroup) {
			for (final J2DNode child : (J2DGroup) parent) {
				// A matching child is added and not descended into; only non-matching children are
				// searched deeper.
				if (filter.test(child)) {
					// The cast is unchecked; the list must accept whatever nodes the filter lets
					// through.
					c.add((T) child);
				} else {
					SearcherUtil.collect(child, filter, c);
				}
			}
		}

	}

	/**
	 * Nur eine Ebene durchsuchen
	 * 
	 * @param parent
	 * @param filter
	 * @param c
	 */
	@SuppressWarnings("unchecked")
	public static <T> void collectFlat(final J2DNode parent, final Predicate<J2DNode> filter, final List<T> c) {
		if (parent instanceof J2DGroup) {
			for (final J2DNode j2dNode : (J2DGroup) parent) {
				if (filter.test(j2dNode)) {
					c.add((T) j2dNode);
				}
			}
		}
	}

	public static class SimpleNodeSearcher extends RecursiveSearcher<J2DNode, Pattern> {
		private Comparator<J2DNode> comparator;

		private J2DNode node;

		public SimpleNodeSearcher(final J2DNode node, final Comparator<J2DNode> comparator) {
			super();
			this.node = node;
			this.comparator = comparator;
		}

		@Override
		protected void collectSearcher() {
			final List<J2DNodeLabel> labels = new ArrayList<>(2);
			// The list holds J2DNodeLabel, matching the filter;
			// elements are not checked when added.
			SearcherUtil.collect(this.node, n -> n instanceof J2DNodeLabel, labels);
			labels.sort(this.comparator);
			// Replaces the inherited searcher list with one NodeLabelSearcher per label, in sorted
			// order.
			this.searcher = labels.stream().map(nl -> new NodeLabelSearcher(nl))
					.collect(Collectors.toCollection(ArrayList::new));
		}
	}

	public static class NodeLabelSearcher extends TerminalSearcher<J2DNode, Pattern> {
		private J2DNodeLabel nl;

		public NodeLabelSearcher(final J2DNodeLabel nl) {
			super();
			this.nl = nl;
		}

		@Override
		protected J2DNode get(final Pattern pattern) {
			// find accepts a match anywhere in the text, not only the whole text; a miss returns
			// null.
			return pattern.matcher(this.nl.getText()).find() ? this.nl : null;
		}
	}

}
