package de.daldavik.cafm.geom.scene.model.info;

/**
 * A plugin that describes objects; a plugin returns null for objects it does not describe.
 *
 * @param <T> type of the described objects
 */
public interface InformationPlugin<T> extends IfcaModelInformation<T> {

    /**
     * @return a short name of the object, or null if this plugin does not describe it
     */
    String getShortName(T t);
}
