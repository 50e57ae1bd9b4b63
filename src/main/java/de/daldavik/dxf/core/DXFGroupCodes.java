package de.daldavik.dxf.core;

import java.util.ArrayList;
import java.util.List;

import javax.vecmath.Point3d;

/**
 * The group code/value pairs of one DXF object (from its type line "0" up to the next one), in
 * the order they were read.
 */
public class DXFGroupCodes {

    private final String type;

    private final List<Integer> codes = new ArrayList<>(16);

    private final List<String> values = new ArrayList<>(16);

    public DXFGroupCodes(String type) {
        this.type = type;
    }

    /**
     * @return the object type, the value of group code 0
     */
    public String getType() {
        return type;
    }

    public void add(int code, String value) {
        codes.add(code);
        values.add(value);
    }

    public int size() {
        return codes.size();
    }

    public int getCode(int index) {
        return codes.get(index);
    }

    public String getValue(int index) {
        return values.get(index);
    }

    /**
     * @return the first value of the code, {@code defaultValue} if there is none
     */
    public String getString(int code, String defaultValue) {
        int index = codes.indexOf(code);
        return index < 0 ? defaultValue : values.get(index);
    }

    public double getDouble(int code, double defaultValue) {
        return parseDouble(getString(code, null), defaultValue);
    }

    public int getInt(int code, int defaultValue) {
        String value = getString(code, null);
        if (value == null) {
            return defaultValue;
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException ex) {
            return (int) parseDouble(value, defaultValue);
        }
    }

    /**
     * @return the point of the codes {@code xCode}, {@code xCode + 10} and {@code xCode + 20},
     *         missing coordinates are 0
     */
    public Point3d getPoint(int xCode) {
        return new Point3d(getDouble(xCode, 0), getDouble(xCode + 10, 0), getDouble(xCode + 20, 0));
    }

    /**
     * @return all values of the code in their order
     */
    public List<String> getAll(int code) {
        List<String> all = new ArrayList<>(4);
        for (int i = 0; i < codes.size(); i++) {
            if (codes.get(i) == code) {
                all.add(values.get(i));
            }
        }
        return all;
    }

    public static double parseDouble(String value, double defaultValue) {
        if (value == null) {
            return defaultValue;
        }
        try {
            return Double.parseDouble(value.trim());
        } catch (NumberFormatException ex) {
            return defaultValue;
        }
    }
}
