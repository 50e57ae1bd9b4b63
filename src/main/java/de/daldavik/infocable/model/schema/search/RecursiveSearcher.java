package de.daldavik.infocable.model.schema.search;

import java.util.List;
import java.util.NoSuchElementException;

/**
 * <p>
 * RecursiveSearcher is a general contract for term algebra expressions {@code <E>}  
 * with the Domain of Search {@code <D>} 
 * (everything that can be found in an expression {@code <E>}).
 * If the expression is defined as follows:
 * 
 * {@code (1 . <E>) (2 . <E>) ... (i . <E>) ... (n . <E>)}
 * 
 * we can divide the expression in three parts:
 * <ol>
 *   <li>(leaf . <D>)</li>
 *   <li>(leaf . <E>)</li>
 *   <li>(node . <E>)</li>    
 * </ol>
 * The first leaf is in this implementation described by the terminal symbol 
 * of a terminal search - so it starts a logical branch of the tree
 * and can be traversed in both directions.
 * The last leaf is described as the terminal symbol of a recursive search -
 * it ends a logical branch of the tree and can be traversed in both directions.
 * Otherwise the node is described as a recursive search that create leaves 
 * of leaves, branches of leaves, or leaves in branches - depending on the context.
 * A logical branch of a tree is one unit of expressions traversable in both directions
 * (endless traversable for a circular tree). 
 * <p>
 * 
 * <p>
 * This represents a way to traverse an expression tree for searches in it.
 * In  this implementation the termial symbols cause leaves.
 * The search acts like an iterator.
 * The example below shows a generation of an unique search iterator for a tree.
 * 
 * <pre>
 * Expression:
 * ((tree) 
 *    (door)
 *    (leaf)
 *    (branch
 *          (leaf)
 *          (door)
 *    )
 *    (door
 *          (leaf)
 *    )
 *    (door
 *          (leaf)
 *    )
 * )
 * 
 * Terminal symbol: "leaf"
 * Terminal-Leaves: 4
 * hasNext: true
 * 
 * Terminal symbol: "door"
 * leaves: 4
 * hasNext: true
 * 
 * search a second "door" type -> new search iterator for one door subtree
 * </pre>
 * </p>
 * 
 * 
 * @param <T> The type of the terminal symbol.
 * @param <S> The type of the Domain of Search.
 */
public abstract class RecursiveSearcher<T, S> implements Searcher<T, S> {

	/**
	 * S explicitly defines the Domain of Search for a resolution.
	 * Its implicitly available for list of domains and generic purpose.
	 */
	private S toSearch;
	
	/**
	 * Index of current iterator position of the searcher list of this current resolution.
	 */
	private int index = -1;
	
	
	/**
	 * List of searchers for leaves, limbs and trees for this current resolution.
	 * Leaves can't be searched - only for Domains of Search of T, limbs and trees can.
	 * The limbs and trees depend on the actual Domain of Search (search targets).
	 */
	protected List<Searcher<T, S>> searcher;
	
	/**
	 * Builds the initial list of searchers for leaves, limbs and trees.
	 * Every list of a set of lists should be the in the same context, access and time.
	 */
	protected abstract void collectSearcher();
	
	
	/**
	 * Builds the list lazily on first use. If search() ran before the list existed, its domain is
	 * handed to each new searcher here.
	 */
	protected List<Searcher<T, S>> getSearcher() {
		// generate entity lists
		if(searcher == null) {
			// on-demand
			collectSearcher();
			if(toSearch != null) {
				// Only replays a domain that was already given. With a null domain the new
				// searchers stay unsearched.
				searcher.forEach(s -> s.search(toSearch));
			}
		}
		return searcher;
	}

	
	


	/**
	 * Set the Domain of Search for this searcher.
	 * Sets the index of current iterator position to a "not started" index
	 * and sets the Domain of Search for every searcher in this current resolution.
	 */
	@Override
	public void search(S toSearch) {
		// start search position for every search object
		index = -1;
		this.toSearch = toSearch;
		// Before the first getSearcher() call the list is null, so the domain is only stored and
		// applied later.
		if (searcher != null) {
			searcher.forEach(s -> s.search(toSearch));
		}
	}

	@Override
	public T next() {
		// getNextIndex() runs before the field is read, so the searcher list is already built
		// here.
		T res = null;
		int old = index;
		index = getNextIndex();
		// Searchers from the old position up to the new one are pushed to their end so that a
		// later previous() finds them exhausted. For example, old -1 and new 2 traverse searchers
		// 0 and 1, because the range is clamped at 0 and the upper bound is exclusive.
		traverse(old, index, 1);
		// An index equal to size() means no remaining searcher has a next element.
		if(index < searcher.size()) {
			res = searcher.get(index).next();
		} else {
			throw new NoSuchElementException();
		}
		return res;
	}

	@Override
	public T previous() {
		T res = null;
		int old = index;
		index = getPreviousIndex();
		// Mirrors next(): searchers from the old position down to just above the new one are moved
		// back to their start.
		traverse(old + 1, index + 1, -1);
		if(index > -1) {
			res = searcher.get(index).previous();
		} else {
			throw new NoSuchElementException();
		}
		return res;
	}
	
	
	
	/**
	 * Initiates a traversal in given direction for searchers from
	 * original index to new index. It depends on given orientation.
	 * Each searcher in this current resolution will be traversed in given
	 * direction if its own index has been changed.
	 * 
	 * @param index1
	 *            original index
	 * @param index2
	 *            new index
	 * @param orientation
	 *            forward int (positive number) or backward (negative number)
	 */
	private  void traverse(int index1, int index2, int orientation) {
		// Orders the bounds so that backward moves can reuse the same ascending loop.
		if (index2 < index1) {
			int i = index1;
			index1 = index2;
			index2 = i;
		}
		
		// limits to list of searchers
		index1 = Math.max(index1, 0);
		// Clamps to the list size so an index one past the end does not overflow the list.
		index2 = Math.min(index2, searcher.size());
		
		for (int i = index1; i < index2; i++) {
			searcher.get(i).traverse(orientation);
		}
	}

	

	@Override
	public boolean hasNext() {
		return getNextIndex() < searcher.size();
	}

	@Override
	public boolean hasPrevious() {
		return getPreviousIndex() > -1;
	}

	
	/**
	 * Initiates a traversal in given direction for all searchers in this
	 * current resolution.
	 * It depends on given orientation.
	 * Each searcher in this current resolution will be traversed in given
	 * direction.
	 * On fully traversing the searcher the iterator index of this current
	 * resolution will be set to the last searchers index + 1 for forward
	 * positive orientations.
	 * For negative backward orientations the index will be set to -1.
	 * 
	 * @param orientation forward int (positive number) or backward (negative number)
	 */
	@Override
	public void traverse(int orientation) {
		List<Searcher<T, S>> searcher = getSearcher();
		// Every child is moved to its end or start, and the own index is set just outside the
		// list. An orientation of 0 moves nothing here, although children still receive it.
		searcher.forEach(s -> s.traverse(orientation));
		if (orientation > 0) {
			index = searcher.size();
		} else if(orientation < 0) {
			index = -1;
		}
	}
	
	
	/**
	 * Computes the next start index for the next search.
	 * 
	 * @return index of searcher where the next search should start
	 */
	protected int getNextIndex() {
		List<Searcher<T, S>> searcher = getSearcher();
		// A not-started index of -1 begins the scan at the first searcher.
		int i = index < 0 ? 0 : index;
		for (; i < searcher.size() && !searcher.get(i).hasNext(); i++)
			;
		return i;
	}

	
	/**
	 * Computes the next start index for the previous search.
	 * 
	 * @return index to the searcher where the next search should start
	 */
	protected int getPreviousIndex() {
		List<Searcher<T, S>> searcher = getSearcher();
		// An index at or past the end begins the backward scan at the last searcher. On an empty
		// list this gives -1.
		int i = index >= searcher.size() ? searcher.size() - 1 : index;
		for (; i > -1 && !searcher.get(i).hasPrevious(); i--)
			;
		return i;
	}

	

}
