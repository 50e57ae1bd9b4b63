/*
 * Function classification that also acts as an AttributeRecord: every constant reports the same
 * attribute name, and its own function string as the value. EMERGENCY_NORMAL counts as both
 * emergency and normal, so isEmergency and isNormal are both true for it.
 */
package de.daldavik.infocable.model.records;

public enum Classification implements AttributeRecord {
    EMERGENCY("FUNKTION_FLUCHT"),
    NORMAL("FUNKTION_NORMAL"),
    EMERGENCY_NORMAL("FUNKTION_NORMAL_FLUCHT");

    private String funktion;

    Classification(String funktion) {
        this.funktion = funktion;
    }
    /**
     * Case-insensitive lookup, e.g. "funktion_normal" gives NORMAL; null or unknown input returns
     * null.
     */
    public static Classification get(String funktion) {
        Classification f = null;
        if(null!=funktion) {
            for( Classification f1 : values()) {
                if (f1.funktion.equalsIgnoreCase(funktion)) {
                    f = f1;
                    break;
                }
            }
        }
        return f;
    }

    public String getFunktion() {
        return funktion;
    }

    public boolean isEmergency() {
        return this.equals(EMERGENCY) || this.equals(EMERGENCY_NORMAL);
    }

    public boolean isNormal() {
        return this.equals(NORMAL) || this.equals(EMERGENCY_NORMAL);
    }

    @Override
    public String getAttributName() {
        return "DURCHGANG_FUNKTION";
    }

    @Override
    public String getAttributValue() {
        return funktion;
    }
}
