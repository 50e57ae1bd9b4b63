package de.daldavik.infocable.model.organisation;

/**
 * Postal address of a company or building (street and city). Identity and hash rest on the id
 * alone.
 */
public class Address {

    private final long id;
    private final String address;
    private final String city;

    public Address(long id, String address, String city) {
        this.id = id;
        this.address = address;
        this.city = city;
    }

    public long getId() {
        return id;
    }

    /**
     * Street and house number.
     */
    public String getAddress() {
        return address;
    }

    public String getCity() {
        return city;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Street and city play no part: two addresses with the same id are equal even when those
        // differ.
        return obj instanceof Address && ((Address) obj).id == id;
    }

    @Override
    public int hashCode() {
        // Built from the id alone, matching equals.
        return Long.hashCode(id);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + " [id=" + id + ", address=" + address + ", city=" + city + "]";
    }
}
