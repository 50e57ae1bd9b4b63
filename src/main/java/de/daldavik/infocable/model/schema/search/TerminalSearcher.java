package de.daldavik.infocable.model.schema.search;

import java.util.NoSuchElementException;

/**
 * <p>
 * TerminalSearcher is a specialized contract of special term algebra expressions <E>
 * with the Domain of Search <D> (everything that can be found in an Expression <E>).
 * The semantic of <E> contains one or no <D>.
 * (requires 0..1 in UML (zero or one result; not more in the general case))
 * 
 * This represents a simple way to traverse an expression tree to get one result 
 * in it - simple iterator design.
 * <p>
 * 
 * @param <T> Result T.
 * @param <S> Domain of Search
 */
public abstract class TerminalSearcher<T, S> implements Searcher<T, S> {
	/**
	 * Stores an internal counter that is used for depth search of terminal expressions.
	 * Shows up to 3 different states:
	 * <ol>
	 * <li>The iteration has not been started.</li>
	 * <li>One step forward - the iteration started and could check for next.</li>
	 * <li>One step back - the iteration has ended after started.</li>
	 * </ol>
	 * The states got represented by different counters as follows:
	 * <ol>
	 * <li>-1</li>
	 * <li>0</li>
	 * <li>1</li>
	 * </ol>
	 */
	private int state = -1;
	
	/**
	 * Stores the result T when founded in the Domain of Search.
	 * Otherwise the result is null.
	 */
	private T result = null;

	@Override
	public void search(S toSearch) {
		state = -1;
		// Resolves the result once per domain and resets to "not started"; a null result means an
		// empty search.
		result = get(toSearch);
	}

	@Override
	public T next() {
		increaseState();
		return get();
	}

	@Override
	public T previous() {
		decreaseState();
		return get();
	}
	
	/**
	 * Implementing methods should search the result T
	 * in the Domain of Search.
	 * 
	 * @param toSearch the Domain of Search.
	 * @return null OR the result T.
	 */
	protected abstract T get(S toSearch);
	
	/**
	 * State pattern.
	 * Increases the state counter.
	 * When the state core was negative a unit changes to the origin.
	 * When the state core was zero a unit change forward + 1 is executed.
	 * Otherwise the state will not change.
	 */
	protected void increaseState() {
		// Clamped to 1, so repeated next() calls never move beyond "ended".
		if (state < 1)
			state++;
	}

	/**
	 * State pattern.
	 * Decrease the state counter.
	 * When the state core was positive a unit changes to the origin.
	 * When the state core was zero a unit change backwards - 1 is executed.
	 * In the other case the state will not change.
	 */
	protected void decreaseState() {
		// Clamped to -1, so repeated previous() calls never move before "not started".
		if (state > -1)
			state--;
	}

	/**
	 * Returns the result if the iterator is positioned on it.
	 * 
	 * @throws NoSuchElementException if the iterator makes step forward or backward without result found or while not started
	 * @return result
	 */
	protected T get() {
		T node = null;
		// Only state 0 yields the result. Calling next() from state 0 reaches 1 and throws.
		if (result == null || state != 0) {
			//result does not exist OR iterator is not positioned on it
			throw new NoSuchElementException();
		} else {
			node = result;
		}
		return node;
	}

	
	@Override
	public boolean hasNext() {
		// forward: occurs only when idle OR idle after previous
		return (state + 1) == 0 && result != null;
	}


	@Override
	public boolean hasPrevious() {
		// backward: occurs only after next() was executed
		return (state - 1) == 0 && result != null;
	}
	
	
	/**
	 * Initiates a traversal in given direction and sets the state pattern.
	 * In this implementation the state has been changed when traversing by:
	 * <ul>
	 * <li>forward: state is equal to 1.</li>
	 * <li>backward: state is equal to -1.</li>
	 * </ul>
	 * 
	 * @param orientation forward int (positive number) or backward (negative number)
	 */
	@Override
	public void traverse(int orientation) {
		// Orientation 0 leaves the state unchanged.
		if (orientation > 0) {
			state = 1;
		} else if(orientation < 0){
			state = -1;
		}
	}

}
