package de.daldavik.infocable.model.geom;

import java.beans.PropertyChangeListener;
import java.util.Map;
import java.util.Optional;

/**
 * Geometrie-Objekt mit Properties
 *
 */
public interface GeometryObject<T extends Number> {

    /**
     * Gibt den {@link GeometryType} der Geometrie zurück.
     *
     * @return Der GeometryType der Geometrie.
     */
    default GeometryType getGeometryType() {
        // Implementations with no stored type report GEOMETRY_VARIABEL.
        return GeometryType.GEOMETRY_VARIABEL;
    }

    /**
     * Setzt den {@link GeometryType} der Geometrie.
     *
     * @param geometryType Der GeometryType.
     */
    void setGeometryType(final GeometryType geometryType);

    /**
     * Gibt die Höhe der Geometrie zurück, oder ersatzweise den übergebenen
     * Wert.
     *
     * @param other Der Ersatzwert.
     * @return Die Höhe, oder ersatzweise der übergebene Wert.
     */
    default T getHeightOrElse(T other) {
        // Falls back to other only when the height is null; a stored value, even 0, wins.
        return Optional.ofNullable(getHeight()).orElse(other);
    }

    /**
     * Gibt die Höhe der Geometrie zurück.
     *
     * @return Die Höhe.
     */
    default T getHeight() {
        return getProperty(GeometryProperty.Height);
    }

    /**
     * Setzt die Höhe der Geometrie.
     *
     * @param newHeight Die neue Höhe.
     */
    default void setHeight(T newHeight) {
        setProperty(GeometryProperty.Height, newHeight);
    }

    /**
     * Gibt die Breite der Geometrie zurück, oder ersatzweise den übergebenen
     * Wert.
     *
     * @param other Der Ersatzwert.
     * @return Die Breite, oder ersatzweise der übergebene Wert.
     */
    default T getWidthOrElse(T other) {
        // Because getWidth already falls back to the diameter, other is used only when both width
        // and diameter are null.
        return Optional.ofNullable(getWidth()).orElse(other);
    }

    /**
     * Gibt die Breite der Geometrie zurück.
     *
     * @return Die Breite.
     */
    default T getWidth() {
        // Width falls back to the diameter, so a cylinder with only a diameter reports that value
        // as its width; setWidth still writes only the Width entry.
        return Optional.ofNullable(getProperty(GeometryProperty.Width))
                .orElseGet(() -> getProperty(GeometryProperty.Diameter));
    }

    /**
     * Setzt die Breite der Geometrie.
     *
     * @param newWidth Die neue Breite.
     */
    default void setWidth(final T newWidth) {
        setProperty(GeometryProperty.Width, newWidth);
    }

    /**
     * Gibt die Tiefe der Geometrie zurück, oder ersatzweise den übergebenen
     * Wert.
     *
     * @param other Der Ersatzwert.
     * @return Die Tiefe, oder ersatzweise der übergebene Wert.
     */
    default T getDepthOrElse(T other) {
        // Falls back to other only when both depth and diameter are null.
        return Optional.ofNullable(getDepth()).orElse(other);
    }

    /**
     * Gibt die Tiefe der Geometrie zurück.
     *
     * @return Die Tiefe.
     */
    default T getDepth() {
        // Depth also falls back to the diameter, e.g. a diameter of 1735 with no depth gives depth
        // 1735.
        return Optional.ofNullable(getProperty(GeometryProperty.Depth)).orElseGet(() -> getProperty(GeometryProperty.Diameter));
    }

    /**
     * Setzt die Tiefe der Geometrie.
     *
     * @param newDepth Die neue Tiefe.
     */
    default void setDepth(T newDepth) {
        setProperty(GeometryProperty.Depth, newDepth);
    }

    /**
     * Gibt den Durchmesser der Geometrie zurück, oder ersatzweise den
     * übergebenen Wert.
     *
     * @param other Der Ersatzwert.
     * @return Der Durchmesser, oder ersatzweise der übergebene Wert.
     */
    default T getDiameterOrElse(T other) {
        return Optional.ofNullable(getDiameter()).orElse(other);
    }

    /**
     * Gibt den Durchmesser der Geometrie zurück.
     *
     * @return Der Durchmesser.
     */
    default T getDiameter() {
        // The diameter falls back to the width, the reverse of getWidth; if only one of the two is
        // stored, both getters return the same value.
        return Optional.ofNullable(getProperty(GeometryProperty.Diameter))
                .orElseGet(() -> getProperty(GeometryProperty.Width));
    }

    /**
     * Setzt den Durchmesser der Geometrie.
     *
     * @param newDiameter Der neue Durchmesser.
     */
    default void setDiameter(final T newDiameter) {
        setProperty(GeometryProperty.Diameter, newDiameter);
    }

    /**
     * Gibt den Wert zur übergebenen {@link GeometryProperty} zurück.
     *
     * @param geometryProperty Die GeometryProperty.
     * @return Der Wert.
     */
    T getProperty(final GeometryProperty geometryProperty);

    /**
     * Setzt den Wert für die übergebene {@link GeometryProperty}
     *
     * @param geometryProperty Die GeometryProperty.
     * @param newValue Der neue Wert.
     *
     * @return Der alte Wert.
     */
    T setProperty(final GeometryProperty geometryProperty, final T newValue);

    /**
     * Gibt ein Mapping von {@link GeometryProperty}-Objekten zu deren jeweiligen
     * Werten.
     *
     * @return Ein Mapping von GeometryProperty zu Werten.
     */
    Map<GeometryProperty, T> getGeometryProperties();

    /**
     * Fügt einen {@link PropertyChangeListener} für die übergebene
     * {@link GeometryProperty} hinzu.
     *
     * @param geometryProperty Die GeometryProperty, auf die der
     * PropertyChangeListener registriert werden soll.
     * @param propertyChangeListener Der PropertyChangeListener.
     */
    void addPropertyChangeListener(final GeometryProperty geometryProperty, final PropertyChangeListener propertyChangeListener);

    /**
     * Entfernt einen {@link PropertyChangeListener} für die übergebene
     * {@link GeometryProperty}.
     *
     * @param geometryProperty Die GeometryProperty, auf die der
     * PropertyChangeListener registriert wurde.
     * @param propertyChangeListener Der PropertyChangeListener, der entfernt
     * werden soll.
     */
    void removePropertyChangeListener(final GeometryProperty geometryProperty, final PropertyChangeListener propertyChangeListener);

}
