/*
 * Holds constants and checks for sensor-related rule attributes. An attribute counts as a sensor
 * when it is non-null and its database constant is either the sensor constant or the PDU constant.
 * The predicate picks out PDU attributes only.
 */
package de.daldavik.infocable.model.instance.text.rule;

import java.util.Objects;
import java.util.function.Predicate;

public interface SensorTextRegelAttribSql {

    String SENSOR_ATD_KURZ_PREFIX = "SEN";
    int SENSOR_DB_CONSTANT = 195;
    int PDU_DB_CONSTANT = 196;
    String SENSOR_VALUE_SEPARATOR = "|";
    String POWER_SUM_FUNCTION = "Sum";

    /**
     * Nur TextRegelAttrib Objekte mit der Datenbank-Konstante
     * <code>SENSOR_DB_CONSTANT</code> bzw.
     * <code>PDU_DB_CONSTANT</code> gelten als Sensoren.
     */
    default boolean isSensorTextRegelAttrib(TextRegelAttrib attribut) {
        return Objects.nonNull(attribut)
                && ((attribut.getDatabaseConstant() == SENSOR_DB_CONSTANT)
                || (attribut.getDatabaseConstant() == PDU_DB_CONSTANT));
    }

    default Predicate<TextRegelAttrib> predicatePduTextRegelAttrib() {
        // Unlike isSensorTextRegelAttrib, this predicate has no null check, so callers must remove
        // null elements before testing.
        return (textRegelAttrib) -> textRegelAttrib.getDatabaseConstant() == PDU_DB_CONSTANT;
    }

}
