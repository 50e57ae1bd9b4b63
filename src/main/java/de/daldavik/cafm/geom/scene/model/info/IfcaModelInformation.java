package de.daldavik.cafm.geom.scene.model.info;

/**
 * Builds the plain text information lines of a model object; each line reads "label value".
 * Absent values give no line.
 *
 * @param <T> type of the described object
 */
public interface IfcaModelInformation<T> {

    /**
     * @return the heading line of the object, the type name; empty for null
     */
    default String getInfo(T t) {
        // The name is right-aligned in 15 columns; longer names are not cut. Default getInfo never
        // returns null.
        return t == null ? "" : String.format("%15s\n", "[" + t.getClass().getSimpleName() + "]");
    }

    default String getStringInfo(String label, Object value) {
        // Null, and values whose text is empty, give no line.
        if (value == null || value.toString().isEmpty()) {
            return "";
        }
        return String.format("%15s %s\n", label, value);
    }

    default String getNumberInfo(String label, long value) {
        // Numbers always give a line, also 0.
        return String.format("%15s %d\n", label, value);
    }

    default String getDoubleInfo(String label, double value) {
        // Formatted with a German decimal comma, e.g. 2.5 gives "2,5".
        return getStringInfo(label, InformationFormat.format(value));
    }

    default String getBooleanInfo(String label, boolean value) {
        // Always gives a line, since "true" and "false" are never empty.
        return getStringInfo(label, Boolean.toString(value));
    }
}
