package de.daldavik.cafm.geom.scene.properties;

/**
 * A scene object with a scale.
 *
 * @param <T> type of the scale
 */
public interface Scalable<T> {

    /**
     * The type of the scale is left to the implementation.
     */
    T getScale();

    /**
     * @return true if the scale changed
     */
    boolean setScale(T scale);
}
