package de.daldavik.infocable.model.util;

import de.daldavik.infocable.model.instance.tkn.Tkn;

import java.util.Objects;

/**
 * Helpers on net nodes (Tkn).
 */
public final class TknUtil {

    private TknUtil() {
    }

    /**
     * True for a property point (Merkmalspunkt, MULTI_TKN) that is already stored: a node with a
     * database id that carries a property point name or lies in more than one drawing.
     */
    public static boolean isExistingPropertyPoint(Tkn tkn) {
        // A null node or one with an id of 0 or below yields false. The locations are only read
        // when no property point name is set.
        return Objects.nonNull(tkn)
                && tkn.getId() > 0
                && (Objects.nonNull(tkn.getPropertyPointName()) || tkn.getTknLocations().size() > 1);
    }
}
