/*
 * Keeps a per-database cache of Radiocell objects keyed by id, so each id maps to one instance.
 * The map is created lazily by putRadiocell, and every lookup or removal before that returns null
 * instead of failing. createRadiocell is get-or-create: it returns the cached cell when one
 * exists, and otherwise builds, caches and returns a new one. clear empties the cache but keeps
 * the map object.
 */
package de.daldavik.infocable.model.factory;

import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.model.catalog.Radiocell;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Objects;
import java.util.Optional;

public class RadioCellFactory extends IfcaFactory {

    public RadioCellFactory(final IfcaDatabase db) {
        super(db);
    }

    @Override
    protected void clear() {
        super.clear();
        // Map<Long, Radiocell>
        final var MAPS = Arrays.asList(this.radiocells);
        MAPS.stream()
            .filter(Objects::nonNull)
            .forEach(HashMap::clear);
    }

    private HashMap<Long, Radiocell> radiocells;

    public Radiocell removeRadiocell(final long radiocellId) {
        return Optional.ofNullable(this.radiocells)
                       .map(s -> s.remove(radiocellId))
                       .orElse(null);
    }

    public Radiocell getRadiocell(final long radiocellId) {
        return Optional.ofNullable(this.radiocells)
                       .map(s -> s.get(radiocellId))
                       .orElse(null);
    }

    public Radiocell createRadiocell(long radiocellId, String name, String description, Radiocell.Publicity publicity,
                                     String crypting, String key, String symbol) {
        // The other arguments are ignored when a cell with this id is already cached; they are
        // neither compared nor applied.
        return Optional.ofNullable(this.getRadiocell(radiocellId))
                       .orElseGet(() -> {
                           final var radiocell = new Radiocell(radiocellId, name, description, publicity, crypting, key, symbol);
                           this.putRadiocell(radiocell);
                           return radiocell;
                       });
    }

    public void putRadiocell(final Radiocell radiocell) {
        if (this.radiocells == null) {
            this.radiocells = new HashMap<>(2);
        }
        this.radiocells.put(radiocell.getId(), radiocell);
    }
}
