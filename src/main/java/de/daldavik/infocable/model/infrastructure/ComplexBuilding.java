package de.daldavik.infocable.model.infrastructure;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

/**
 * Darstellung eines Gebäudekomplexes.
 */
public class ComplexBuilding extends Building {

    private List<Building> buildings = null;

    /**
     * Konstruktor.
     *
     * @param compFile Das {@link CompFile}, worin der BldBuilding liegt bzw.
     * liegen soll.
     */
    public ComplexBuilding(CompFile compFile) {
        // Starts with id 0 and a null name, so getName falls back to the CompFile name.
        super(0, null, compFile);
    }

    /**
     * Fügt das {@link Building} zum BuildingCluster. Das Building muss das
     * gleiche {@link CompFile} haben wie der BuildingCluster.
     *
     * @param building Das Building, welches zum BuildingCluster hinzugefügt
     * werde soll.
     */
    public void addBuilding(Building building) {
        // Rejects buildings from a different CompFile; a null building throws NullPointerException
        // here.
        if (!getCompFile().equals(building.getCompFile())) {
            throw new IllegalArgumentException("CompFile does not match.");
        }
        // The list is created lazily; a duplicate check is only needed once the list exists.
        if (Objects.isNull(buildings)) {
            buildings = new ArrayList<>(2);
        } else if (buildings.contains(building)) {
            return;
        }
        buildings.add(building);
    }

    /**
     * Ermittelt alle {@link Building}s im BuildingCluster.
     *
     * @return Die Buildings, oder eine leere Liste, wenn noch kein Building zum
     * BuildingCluster hinzugefügt wurde.
     */
    public List<Building> getBuildings() {
        // The empty fallback cannot be modified, and the filled list is the live internal list.
        return Optional.ofNullable(buildings).orElse(Collections.emptyList());
    }

    /**
     * Ermittelt den Namen dieses BuildingCluster. Sollte der Name {@code null}
     * sein, wird der Name des {@link CompFile}s, indem dieser BuildingCluster
     * liegt, als Name zurückgegeben.
     *
     * @return Der Name des BuildingCluster (oder der CompFile, sollte der Name
     * undefiniert sein).
     */
    @Override
    public String getName() {
        return Optional.ofNullable(super.getName()).orElse(getCompFile().getName());
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (Objects.isNull(obj)) {
            return false;
        }
        if (!Objects.equals(getClass(), obj.getClass())) {
            return false;
        }
        final ComplexBuilding other = (ComplexBuilding) obj;
        // Equality depends only on the CompFile id, not on the contained buildings.
        if (getCompFile().getId() != other.getCompFile().getId()) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        int hash = 5;
        // The hash uses only the CompFile id, matching equals.
        hash = 23 * hash + Objects.hashCode(getCompFile().getId());
        return hash;
    }

}
