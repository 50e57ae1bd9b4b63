/*
 * Caches Tkn objects by id in a lazily created map and builds them on demand. createTkn returns
 * the cached Tkn when the id is known, and otherwise constructs and stores one. The overload with
 * a location also attaches a TknLocation. Lookups and removals before the first put return null.
 */
package de.daldavik.infocable.model.factory;

import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.model.instance.tkn.Tkn;
import de.daldavik.infocable.model.instance.tkn.TknLocation;
import de.daldavik.infocable.model.records.TknArt;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import javax.vecmath.Point3d;

public class TknFactory extends IfcaFactory {

    public TknFactory(final IfcaDatabase db) {
        super(db);
    }

    @Override
    protected void clear() {
        super.clear();
        // Map<Long, Tkn>
        Optional.ofNullable(this.tknMap)
                .ifPresent(Map::clear);
    }

    private Map<Long, Tkn> tknMap = null;

    public Tkn getTkn(final long tknId) {
        return Optional.ofNullable(this.tknMap)
                       .map(map -> map.get(tknId))
                       .orElse(null);
    }

    public void putTkn(final Tkn tkn) {
        if (Objects.isNull(this.tknMap)) {
            this.tknMap = new HashMap<>(2);
        }
        this.tknMap.put(tkn.getId(), tkn);
    }

    public Tkn removeTkn(final long tknId) {
        return Optional.ofNullable(this.tknMap)
                       .map(map -> map.remove(tknId))
                       .orElse(null);
    }

    public Tkn createTkn(final long tknId, final String tknName, final TknArt tknArt) {
        // Name and art are ignored for an id that is already cached.
        return Optional.ofNullable(this.getTkn(tknId))
                       .orElseGet(() -> {
                           final Tkn tkn = new Tkn(tknId, tknName, tknArt);
                           this.putTkn(tkn);
                           return tkn;
                       });
    }

    public Tkn createTkn(final long tknId, final String tknName, final TknArt tknArt, final Point3d location, final long cpfId, final long floorId) {
        final Tkn tkn = this.createTkn(tknId, tknName, tknArt);
        // Runs on every call, including when the Tkn already existed, so a repeated call for the
        // same id passes another TknLocation to the existing Tkn.
        tkn.addTknLocation(new TknLocation(location, cpfId, floorId));
        return tkn;
    }

}
