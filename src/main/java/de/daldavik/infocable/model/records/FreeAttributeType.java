/*
 * Ties each free-attribute data type to its one-character code and to the qualified name of the
 * table that holds values of that type.
 */
package de.daldavik.infocable.model.records;

import java.util.Arrays;
import java.util.Objects;

public enum FreeAttributeType {
    VARCHAR('V', "INFOCABLE.KTI_FR_VARCHAR"),
    DATE('D', "INFOCABLE.KTI_FR_DATE"),
    FLOAT('N', "INFOCABLE.KTI_FR_FLOAT");

    private final char symbol;
    private final String ktiTableName;

    FreeAttributeType(char symbol, String ktiTableName) {
        this.symbol = symbol;
        this.ktiTableName = ktiTableName;
    }
    public char getSymbol() {
        return symbol;
    }

    public String getKtiTableName() {
        return ktiTableName;
    }

    /**
     * Returns null for unknown codes; the lookup is case-sensitive, so 'v' does not find VARCHAR.
     */
    public static FreeAttributeType getFreeAttributeType(char symbol) {
        return Arrays.stream(values()).filter(value-> Objects.equals(value.symbol, symbol)).findFirst().orElse(null);
    }
}
