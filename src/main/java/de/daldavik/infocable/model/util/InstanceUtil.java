package de.daldavik.infocable.model.util;

import de.daldavik.infocable.model.core.NetObject;
import de.daldavik.infocable.model.instance.Instance;
import de.daldavik.infocable.model.instance.opening.Opening;
import de.daldavik.infocable.model.instance.pathway.PathWay;

import java.util.Objects;
import java.util.function.Predicate;

/**
 * Predicates on instances.
 */
public final class InstanceUtil {

    /**
     * Matches the instances that belong to the net drawing: cable trays, openings and the
     * components placed on a net node (Tkn). Components mounted in racks or manholes have no node of
     * their own.
     */
    public static final Predicate<NetObject> IS_NET_COMPONENT = netObject ->
            netObject instanceof PathWay
            || netObject instanceof Opening
            || (netObject instanceof Instance && Objects.nonNull(((Instance) netObject).getTkn()));

    /**
     * Not instantiable; the class only carries the predicate.
     */
    private InstanceUtil() {
    }
}
