/*
 * Wraps an opening with the routing data of its passage: a name, an optional classification and a
 * routing function. The constructor rejects a null opening and turns a null classification into an
 * empty Optional.
 */
package de.daldavik.infocable.model.instance.routing;

import de.daldavik.infocable.model.instance.opening.Opening;
import de.daldavik.infocable.model.records.Classification;

import java.util.Objects;
import java.util.Optional;

/**
 * Passage through an opening (door, window ...) of the routing on a floor, with its name,
 * classification and routing function. A passage is identified by its opening.
 */
public class Passage {

    private final Opening opening;
    private final String name;
    private final Optional<Classification> classification;
    private final RoutingFunction function;

    public Passage(Opening opening, String name, Optional<Classification> classification, RoutingFunction function) {
        // Required because equals, hashCode and toString all call opening.getId(); a null opening
        // fails here with a NullPointerException rather than later.
        this.opening = Objects.requireNonNull(opening);
        this.name = name;
        // Keeps the field non-null even when a caller passes null instead of an Optional.
        this.classification = Objects.isNull(classification) ? Optional.empty() : classification;
        this.function = function;
    }

    public Opening getOpening() {
        return opening;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Compares the openings' ids, not the Opening objects, and ignores name, classification
        // and function, so Landing.addNeighbourPassage drops a second link to a passage built
        // again for the same opening.
        return obj instanceof Passage && ((Passage) obj).opening.getId() == opening.getId();
    }

    @Override
    public int hashCode() {
        return Long.hashCode(opening.getId());
    }

    @Override
    public String toString() {
        return "Passage [opening=" + opening.getId() + ", name=" + name + ", function=" + function + "]";
    }
}
