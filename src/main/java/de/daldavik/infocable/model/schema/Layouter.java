package de.daldavik.infocable.model.schema;

/**
 * Computes a layout and can be interrupted while doing so.
 */
public interface Layouter<L> {

	/**
	 * führt das Layout aus.
	 */
	void doLayout(L l) throws InterruptedException;

}
