/*
 * Holds Raumnutzungsart entries in an insertion-ordered list and hands out one instance per rnId.
 * createRaumnutzungsart looks the id up first and appends a new entry only when none matches.
 * Repeated calls with the same id therefore return the first object and ignore the new number and
 * usage text.
 */
package de.daldavik.infocable.model.factory;

import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.model.infrastructure.zone.Raumnutzungsart;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class RaumnutzungsartFactory extends IfcaFactory {

    public RaumnutzungsartFactory(final IfcaDatabase db) {
        super(db);
    }

    @Override
    protected void clear() {
        this.raumnutzungsarten.clear();
    }

    private final List<Raumnutzungsart> raumnutzungsarten = new ArrayList<>(2);

    public Raumnutzungsart createRaumnutzungsart(final long rnId, final String rnNr, final String rnNutzart) {
        Raumnutzungsart rna = this.getRaumnutzungsartById(rnId);
        if (Objects.isNull(rna)) {
            rna = new Raumnutzungsart(rnId, rnNr, rnNutzart);
            this.getRaumnutzungsarten().add(rna);
        }
        return rna;
    }

    public Raumnutzungsart getRaumnutzungsartById(final long rnId) {
        // Linear scan: the first entry with a matching rnId wins, and null is returned when there
        // is none.
        return this.getRaumnutzungsarten().stream()
                   .filter(rna -> rna.getRnId() == rnId)
                   .findFirst().orElse(null);
    }

    public List<Raumnutzungsart> getRaumnutzungsarten() {
        return this.raumnutzungsarten;
    }

}
