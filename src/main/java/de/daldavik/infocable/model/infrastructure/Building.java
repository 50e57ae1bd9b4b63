/*
 * Mutable building record placed in a drawing file. The CompFile reference is fixed at
 * construction, while name, alias, site, address and counts can be set afterwards. As a Locality
 * it answers both with its own id as building id and, through its CompFile, with a CPF id. It also
 * keeps an optional virtual null point and a hide-while-moving flag.
 */
package de.daldavik.infocable.model.infrastructure;

import de.daldavik.infocable.model.organisation.Address;

import java.util.Objects;
import java.util.Optional;

import javax.vecmath.Tuple2d;

/**
 * Building (table GEBAEUDE) drawn in a {@link CompFile}. Its id is the GEB_ID; the CPF id is the id
 * of its CompFile.
 */
public class Building implements Locality {

    private long id;
    private String name;
    private final CompFile compFile;
    /**
     * Alias, site, address and virtual null start as null, while floors, cellars and class minimum
     * start at 0, until the setters fill them.
     */
    private String alias = null;
    private String site = null;
    private Address address = null;
    private int noOfFloors = 0;
    private int noOfCellars = 0;
    /**
     * Lowest class of the building that may be chosen (GEB_KLASSE_MIN).
     */
    private int classMinimum = 0;
    private Tuple2d virtualNull = null;
    /**
     * Starts true, so a new building reports hideWhileMoving() as true until the flag is changed.
     */
    private boolean hideWhileMoving = true;

    public Building(long id, String name, CompFile compFile) {
        this.id = id;
        this.name = name;
        this.compFile = compFile;
    }

    @Override
    public long getId() {
        return id;
    }

    @Override
    public long getGebId() {
        return getId();
    }

    /**
     * The CPF id of the building's CompFile, 0 without CompFile.
     */
    @Override
    public long getCpfId() {
        // A present CompFile maps to its id and a null CompFile yields 0, e.g. CompFile id 42
        // gives 42 and none gives 0.
        return Optional.ofNullable(compFile).map(CompFile::getId).orElse(0L);
    }

    /**
     * Returns the name as stored; it may be null.
     */
    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public CompFile getCompFile() {
        return compFile;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public String getSite() {
        return site;
    }

    public void setSite(String site) {
        this.site = site;
    }

    public void setAddress(Address address) {
        this.address = address;
    }

    public void setNoOfFloors(int noOfFloors) {
        this.noOfFloors = noOfFloors;
    }

    public void setNoOfCellars(int noOfCellars) {
        this.noOfCellars = noOfCellars;
    }

    public void setClassMinimum(int classMinimum) {
        this.classMinimum = classMinimum;
    }

    @Override
    public boolean hideWhileMoving() {
        return hideWhileMoving;
    }

    @Override
    public void setHideWhileMoving(boolean hide) {
        hideWhileMoving = hide;
    }

    @Override
    public void setOdaVirtualNull(Tuple2d newVirtualNull) {
        virtualNull = newVirtualNull;
    }

    @Override
    public Optional<Tuple2d> getOdaVirtualNull() {
        // Wraps the nullable point, so callers get an empty Optional until setOdaVirtualNull
        // receives a non-null value.
        return Optional.ofNullable(virtualNull);
    }

    /**
     * Buildings of the same class are equal by id alone.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // The exact class check, unlike the instanceof checks in the catalog classes, makes a
        // subclass instance with the same id unequal; null is rejected here too.
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        return id == ((Building) obj).id;
    }

    @Override
    public int hashCode() {
        // Objects.hashCode boxes the long id, so the result equals Long.hashCode(id) and stays
        // consistent with the id-based equals.
        return Objects.hashCode(id);
    }

    @Override
    public String toString() {
        // Name and alias are printed only when non-null, e.g. Building [id=5, name=A,
        // compFile=...] when the alias is null.
        return "Building [id=" + id + ", " + (name != null ? "name=" + name + ", " : "")
                + (alias != null ? "alias=" + alias + ", " : "") + "compFile=" + compFile + "]";
    }
}
