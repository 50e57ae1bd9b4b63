/*
 * Converts installation visibility from the stored 'j' or 'n' character, or from a boolean, into a
 * constant.
 */
package de.daldavik.infocable.model.records;

import java.util.Arrays;
import java.util.Objects;

public enum InstallationVisibility {

    visible('j'),
    invisible('n');

    private final char databaseValue;

    InstallationVisibility(char dbValue) {
        databaseValue = dbValue;
    }

    public char getDatabaseValue() {
        return databaseValue;
    }

    /**
     * Any character other than 'j' or 'n' falls back to invisible rather than null, so this lookup
     * always returns a constant.
     */
    public static InstallationVisibility getVisibility(char dbValue) {
        return Arrays.stream(values()).filter(value->Objects.equals(value.getDatabaseValue(), dbValue)).findFirst().orElse(invisible);
    }

    public static InstallationVisibility getVisibility(boolean isVisible) {
        if(isVisible) {
            return visible;
        }
        return invisible;
    }
}
