package de.daldavik.infocable.model.infrastructure.zone;

/**
 * Room usage type (Raumnutzungsart, table RAUMNUTZUNGSART) of a zone: number (e.g. "0.0" for the
 * default) and usage text. Identity and hash rest on the id alone.
 */
public class Raumnutzungsart {

    private final long rnId;
    private final String rnNr;
    private final String rnNutzart;

    public Raumnutzungsart(long rnId, String rnNr, String rnNutzart) {
        this.rnId = rnId;
        this.rnNr = rnNr;
        this.rnNutzart = rnNutzart;
    }

    public long getRnId() {
        return rnId;
    }

    public String getRnNr() {
        return rnNr;
    }

    public String getRnNutzart() {
        return rnNutzart;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Equal by rnId alone; number and usage text are not compared.
        return obj instanceof Raumnutzungsart && ((Raumnutzungsart) obj).rnId == rnId;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(rnId);
    }

    @Override
    public String toString() {
        // Joins number and usage text with one space; a null part prints as "null".
        return rnNr + " " + rnNutzart;
    }
}
