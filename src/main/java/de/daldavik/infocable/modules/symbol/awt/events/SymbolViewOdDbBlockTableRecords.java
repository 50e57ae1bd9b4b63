package de.daldavik.infocable.modules.symbol.awt.events;

import com.opendesign.td.OdDbBlockTableRecord;

import de.daldavik.infocable.geom.oda.model.factories.app.OdDbBlockTableRecords;

import java.util.Objects;
import java.util.Optional;

/**
 * Naming helper for block table records whose names carry a numeric id after '#'.
 */
interface SymbolViewOdDbBlockTableRecords extends OdDbBlockTableRecords {

    /**
     * Returns the number after the first '#' of the record's name, or 0 if there is none or it is
     * not a number.
     */
    default long getId(final OdDbBlockTableRecord odDbBlockTableRecord) {
        // A null name, a name with no '#', or a '#' at the very end all lead to 0; with more than
        // one '#', only the part between the first two is read.
        final String suffix = Optional.ofNullable(odDbBlockTableRecord.getName())
                .map(name -> name.split("#"))
                .filter(ts -> ts.length > 1)
                .map(ts -> ts[1])
                .orElse(null);

        if (Objects.nonNull(suffix)) {
            try {
                return Long.parseLong(suffix);
            } catch (NumberFormatException e) {
                return 0L;
            }
        } else {
            return 0L;
        }
    }
}
