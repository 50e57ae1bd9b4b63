package de.daldavik.infocable.model.records;

public enum StripType {
    SEPARATINGSTRIP("trennlst"),
    BUTTONSTRIP("schaltlst");

    private final String type;

    /**
     * Case-sensitive match; unmatched input returns null.
     */
    public static StripType getType(String type) {
        StripType v = null;

        for (StripType vv : StripType.values()) {
            if (vv.type.equals(type)) {
                v = vv;
                break;
            }
        }

        return v;
    }

    StripType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
