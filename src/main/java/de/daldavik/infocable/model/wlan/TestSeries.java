/*
 * Holds one named measurement series taken on a fixed date for a single wireless port instance,
 * passing the id and name to the base net object; only the description can change after
 * construction.
 */
package de.daldavik.infocable.model.wlan;

import de.daldavik.infocable.model.core.AbstractNetObject;

import java.util.Date;

/**
 * Test- bzw. Messreihe eines Accesspoint oder eines Client.
 */
public class TestSeries extends AbstractNetObject {
    private final Date msrDate;
    private final WirelessPortInstance wirelessPortInstance;
    /**
     * The only mutable field; setMsrDesc may replace it, including with null.
     */
    private String msrDesc;

    public TestSeries(long msrId, final String msrName, final String msrDesc, final java.util.Date msrDate, final WirelessPortInstance wirelessPortInstance) {
        super(msrId, msrName);
        this.msrDate = msrDate;
        this.wirelessPortInstance = wirelessPortInstance;
        this.msrDesc = msrDesc;
    }

    public WirelessPortInstance getWirelessPortInstance() {
        return wirelessPortInstance;
    }

    public Date getMsrDate() {
        return msrDate;
    }

    public String getMsrDesc() {
        return msrDesc;
    }

    public void setMsrDesc(String msrDesc) {
        this.msrDesc = msrDesc;
    }

}
