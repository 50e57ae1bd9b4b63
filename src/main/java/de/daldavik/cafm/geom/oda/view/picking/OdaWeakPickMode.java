package de.daldavik.cafm.geom.oda.view.picking;

/**
 * A pick mode for picks that may be skipped (e.g. for tooltips): the pick gives no result while
 * another thread holds the lock of the database instead of waiting for it.
 */
@FunctionalInterface
public interface OdaWeakPickMode extends OdaPickMode {
}
