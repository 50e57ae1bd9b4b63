/*
 * Pairs a test on a change record with the rank used to order it.
 */
package de.daldavik.infocable.app.data.order;

import de.daldavik.infocable.app.data.IfcaData;

import java.util.function.Predicate;

public interface Ranking extends Predicate<IfcaData> {
    public int getRanking();
}
