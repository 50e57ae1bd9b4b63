/*
 * Locality backed by a required CompFile, which supplies the id, name, uor value and virtual null
 * point. Only the hide-while-moving flag is kept here, and it starts as true. Equality and hashing
 * use only the CompFile, so two Area objects over equal CompFiles are equal whatever their flags.
 */
package de.daldavik.infocable.model.infrastructure;

import java.util.Objects;
import java.util.Optional;

import javax.vecmath.Tuple2d;

public class Area implements Locality {

    private CompFile compFile = null;
    private boolean hideWhileMoving = true;

    public Area(CompFile compFile) {
        // Rejects null with a NullPointerException, so the delegating getters call getCompFile
        // without checking it.
        this.compFile = Objects.requireNonNull(compFile);
    }

    /**
     * @see Locality#hideWhileMoving()
     */
    @Override
    public boolean hideWhileMoving() {
        return hideWhileMoving;
    }

    /**
     * @see Locality#setHideWhileMoving(boolean)
     */
    @Override
    public void setHideWhileMoving(boolean hide) {
        hideWhileMoving = hide;
    }

    public CompFile getCompFile() {
        return compFile;
    }

    @Override
    public long getId() {
        return getCompFile().getId();
    }

    @Override
    public String getName() {
        return getCompFile().getName();
    }

    public double getUor() {
        return getCompFile().getUor();
    }

    @Override
    public void setOdaVirtualNull(Tuple2d newVirtualNull) {
        getCompFile().setOdaVirtualNull(newVirtualNull);
    }

    @Override
    public Optional<Tuple2d> getOdaVirtualNull() {
        return getCompFile().getOdaVirtualNull();
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Gives 31 + compFile.hashCode(), in line with equals comparing only compFile.
        result = prime * result + ((compFile == null) ? 0 : compFile.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // The exact class must match, so an Area and an Osm are never equal even when their
        // CompFiles are equal.
        if (getClass() != obj.getClass()) {
            return false;
        }
        return Objects.equals(compFile, ((Area) obj).compFile);
    }

    @Override
    public String toString() {
        return "Area [" + (compFile != null ? "compFile=" + compFile : "") + "]";
    }

}
