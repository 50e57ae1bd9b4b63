package de.daldavik.infocable.model.catalog;

import de.daldavik.infocable.model.records.Sex;
import de.daldavik.infocable.model.records.Shield;

import java.util.Objects;

/**
 * Port type of the catalog (table PORTTYP). Identity and hash rest on the id alone.
 */
public class PortType {

    private final long id;
    private final String name;
    private final String description;
    private final Sex sex;
    private final Shield shield;
    private final String symbol;
    /**
     * Number of pins of the port type (PT_PINS).
     */
    private final int pins;

    public PortType(long id, String name, String description, Sex sex, Shield shield, String symbol, int pins) {
        this.id = id;
        this.name = name;
        this.description = description;
        this.sex = sex;
        this.shield = shield;
        this.symbol = symbol;
        this.pins = pins;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public Sex getSex() {
        return sex;
    }

    public Shield getShield() {
        return shield;
    }

    public String getSymbol() {
        return symbol;
    }

    public int getPins() {
        return pins;
    }

    /**
     * True if the other port type is of the same kind (PT_TYP), whatever its sex: plug and socket
     * of one kind match.
     */
    public boolean test(PortType other) {
        // Compares names only, not ids, sex or shield: a plug and a socket with the same name
        // match. Two port types without a name also match.
        return other != null && Objects.equals(name, other.name);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Unlike test, equality needs the same id; two port types of one kind but different sex
        // are not equal.
        return obj instanceof PortType && ((PortType) obj).id == id;
    }

    @Override
    public int hashCode() {
        // Hashes the id alone to agree with equals.
        return Long.hashCode(id);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + " [id=" + id + ", name=" + name + "]";
    }
}
