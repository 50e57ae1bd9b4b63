package de.daldavik.infocable.model.schema.search;

import java.util.Iterator;

/**
 * Searchers search for exactly one element of type T 
 * in the Domain of Search (DoS) of type S.
 * Searcher defines a next() and hasNext() as well as
 * a previous() and hasPrevious().
 * 
 * The terminal symbol T has 3 possible theoretical cases:
 * <ol>
 * <li>The DoS does not contain the terminal symbol.</li>
 * <li>Exactly one terminal symbol is contained in the DoS.</li>
 * <li>More than one terminal symbol is contained in the DoS.</li>
 * </ol>
 * TerminalSearcher describes the cases 1 and 2.
 * A Searcher should be able to support every case - behaviour
 * need to be defined in these three methods hasNext(), hasPrevious()
 * and traverse(int orientation). In the normal iterator process
 * of using both hasNext() and hasPrevious() and the traverse method 
 * the implementation need to be unambiguous.
 * 
 * In the case of terminal search depth first search got well defined by itself.
 * When hasNext() gets true and next() is called hasNext() will get eventually
 * false and hasPrevious() will get true. When on the situation after next() call
 * hasPrevious() gets true and hasNext() is false then traversing backward in depth
 * is initiated by calling previous(). 
 * 
 * 
 * @param <T> Type of result.
 * @param <S> Type of initialisation for search; the Domain of Search (DoS).
 */
public interface Searcher<T, S> extends Iterator<T> {

	/**
	 * Initialisation of search.
	 * 
	 * @param toSearch the DoS.
	 */
	void search(S toSearch);

	/**
	 * Implementations throw NoSuchElementException when positioned on no result.
	 */
	@Override
	T next();
	
	/**
	 * Returns the previous result of generic type T.
	 * 
	 * @return result of type T.
	 */
	T previous();
	
	/**
	 * traverses the Searcher one step backward or forward .
	 * 
	 * @param orientation forward int (positive number) or backward (negative number)
	 */
	void traverse(int orientation);

	/**
	 * Returns true if the iteration has next elements.
	 * 
	 * @return true for next element or false for end.
	 */
	@Override
	boolean hasNext();
	
	/**
	 * Returns true if the iteration has previous elements.
	 * 
	 * @return true for previous element or false for end.
	 */
	boolean hasPrevious();

}
