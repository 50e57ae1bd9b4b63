/*
 * Pairs a quantity with the unit it is given in and gives the pair value equality, so equal pairs
 * match in hash-based collections; toString joins a prefix with the quantity's symbol.
 */
package de.daldavik.cafm.physics;

import de.daldavik.cafm.physics.units.Metric;
import de.daldavik.cafm.physics.units.PhysicalUnit;

import java.util.Objects;

/**
 * The unit of a measured value: the quantity and the unit it is given in, e.g. kilo of VOLTAGE,
 * written "kV".
 */
public class Unit {

    private final UnitType base;
    private final PhysicalUnit physicalUnit;

    public Unit(UnitType base, PhysicalUnit physicalUnit) {
        this.base = base;
        this.physicalUnit = physicalUnit;
    }

    public UnitType getBase() {
        return base;
    }

    public PhysicalUnit getPhysicalUnit() {
        return physicalUnit;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof Unit)) {
            return false;
        }
        Unit other = (Unit) obj;
        // The quantity is compared by identity, as enum constants are unique; the unit goes
        // through Objects.equals, so two null units match.
        return base == other.base && Objects.equals(physicalUnit, other.physicalUnit);
    }

    @Override
    public int hashCode() {
        return Objects.hash(base, physicalUnit);
    }

    @Override
    public String toString() {
        // A Metric gives its prefix, e.g. KILO with VOLTAGE gives "kV"; any other unit gives its
        // toString, and a null unit or quantity adds nothing.
        String prefix = physicalUnit instanceof Metric ? ((Metric) physicalUnit).getPrefix()
                : Objects.toString(physicalUnit, "");
        return prefix + (base == null ? "" : base.getMagnitude().getSymbol());
    }
}
