/*
 * Holds one device address string, which alone decides equality and hash code, so two devices with
 * the same address count as the same key in sets and maps. Changing the address of an instance
 * already stored in a hash-based collection leaves it filed under its old hash.
 */
package de.daldavik.infocable.model.catalog;

import java.util.Objects;

public class BmsDevice
{
    /**
     * Shared placeholder whose address is a single space, so it never equals a device built with
     * an empty address.
     */
    public static final BmsDevice DUMMY_BMS_DEVICE = new BmsDevice(" ");

    private String bmsAddress = "";

    public BmsDevice(String bmsAddress)
    {
        this.bmsAddress = bmsAddress;
    }

    public String getBmsAddress()
    {
        return bmsAddress;
    }

    public void setBmsAddress(String bmsAddress)
    {
        this.bmsAddress = bmsAddress;
    }

    @Override
    public boolean equals(Object otherObject)
    {
        if (this == otherObject)
        {
            return true;
        }
        if (otherObject == null)
        {
            return false;
        }
        // An exact class match is required, so a subclass instance never equals a plain BmsDevice
        // with the same address.
        if (getClass() != otherObject.getClass())
        {
            return false;
        }

        // Objects.equals lets two null addresses compare equal.
        return Objects.equals(this.bmsAddress, ((BmsDevice) otherObject).bmsAddress);
    }

    @Override
    public int hashCode()
    {
        int hash = 5;
        hash = 67 * hash + Objects.hashCode(this.bmsAddress);
        return hash;
    }

    @Override
    public String toString()
    {
        return getClass().getSimpleName() + " [bmsAddress=" + bmsAddress + "]";
    }
}
