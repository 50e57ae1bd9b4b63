package de.daldavik.cafm.geom.app.view.monitor.tentativ;

/**
 * A view with a tentative point.
 */
public interface TentativSupport {

    /**
     * Returns the view's holder, which callers change through set and clear.
     */
    Tentativ getTentativ();
}
