/*
 * Callback that receives the new history length after each change.
 */
package de.daldavik.infocable.model.schema;

public interface HistoryLayoutListener {

	public void layoutHistoryChanged(int newHistoryLength);

}
