package de.daldavik.infocable.model.geom;

import java.beans.PropertyChangeSupport;
import java.util.Arrays;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Properties für Werte von Geometrie-Objekten.
 *
 */
public enum GeometryProperty {

    /**
     * Each constant carries its column name and a placeholder value in millimetres used by
     * getDefault.
     */
    Height("HOE_MM", 1985d),
    Width("BREI_MM", 860d),
    Depth("TIEF_MM", 80d),
    Diameter("DURCHM_MM", 1735d);

    /**
     * Ermittelt eine GeometryProperty über den Namen der Property.
     * @param property Name der Property.
     * @return Eine GeometryProperty oder {@code null}.
     */
    public static GeometryProperty getGeometryProperty(final String property) {
        // Matches the column name (e.g. "HOE_MM"), not the enum name; unknown or null input gives
        // null.
        return Stream.of(GeometryProperty.values())
                     .filter(v -> v.getProperty().equals(property))
                     .findFirst().orElse(null);
    }

    /**
     * Ermittelt {@link GeometryObject} mit Standardwerten (für Dummy-Geometrien).
     *
     * @param sourceBean Das Source-Bean für den Change-Support.
     *
     * @return Ein GeometryObject.
     */
    public static GeometryObject<Double> getDefault(final Object sourceBean) {
        // Every call builds a new object with all four properties filled, e.g. Height 1985.0 and
        // Diameter 1735.0.
        return new AbstractGeometryObject<Double>(GeometryType.GEOMETRY_VARIABEL, getDefaultGeometryProperties()) {

            @Override
            protected PropertyChangeSupport createPropertyChangeSupport() {
                // Change events from this object report sourceBean as their source; the
                // PropertyChangeSupport constructor rejects a null source bean.
                return new PropertyChangeSupport(sourceBean);
            }

        };
    }

    /**
     * Ermittelt die Standard-Werte für eine Geometrie als Dummy / Platzhalter.
     * 
     * @return Ein Mapping von {@link GeometryProperty} zu Werten.
     */
    public static Map<GeometryProperty, Double> getDefaultGeometryProperties() {
        // Always returns one entry per constant; toMap cannot see duplicate keys here because the
        // enum values are distinct.
        return Arrays.stream(GeometryProperty.values()).collect(Collectors.toMap(Function.identity(), GeometryProperty::getDefaultMM));
    }

    private final String property;
    private final double defaultMM;

    private GeometryProperty(final String property, final double defaultMM) {
        this.property = property;
        this.defaultMM = defaultMM;
    }

    public String getProperty() {
        return property;
    }

    /**
     * Gibt den Standard-Wert dieser GeometryProperty als Dummy (Platzhalter)
     * zurück.
     *
     * @return Der Standard-Wert als Double in Millimetern.
     */
    public double getDefaultMM() {
        return defaultMM;
    }

}
