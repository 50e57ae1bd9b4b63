package de.daldavik.infocable.modules.schema.serverschema.pathbuilder.shortestpath;

import de.daldavik.infocable.modules.schema.serverschema.pathbuilder.PathComponent;

import java.util.List;

/**
 * Computes the neighbours a shortest-path search may step to next, using a NeighbourValidator that
 * must be set before use, along with the source and target.
 */
public interface NeighbourCalculator <E extends PathComponent> {

    /**
     * Berechnet alle Nachbarn von dem als Parameter übergebenen GridComponent
     * Das können bis zu vier sein, ein rechter, linker, oberer und unterer Nachbar.
     * Dabei werden in der gegebenen Reihenfolge (rechter, linker, oberer und unterer Nachbar)
     * ungültige GridComponents eliminiert. die restlichen Components werden sortiert
     * @param currentGridComponent
     * @return eine sortierte Liste von gültigen Nachbarn
     */
    public List<E> calculateSortedValidNeighbours(E currentGridComponent, boolean[][] visited);

    /**
     * The source is handed on to the validator, which only lets the path leave the source
     * vertically.
     */
    public void setSourceOfValidator(E source);

    public void setTarget(E target);

    public void setNeighbourValidator(NeighbourValidator<E> validator);
}
