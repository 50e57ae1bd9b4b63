package de.daldavik.cafm.geom.oda.view.picking;

/**
 * The mode of a pick.
 */
@FunctionalInterface
public interface OdaPickMode {

    /**
     * Modes that also implement OdaWeakPickMode are picked without waiting for the database lock.
     */
    OdaPickType getOdaPickType();
}
