/*
 * Holds one channel's band in GHz, its carrier frequency in MHz and its lower and upper edge
 * frequencies in MHz. Values are fixed at construction; the band constants are compared exactly by
 * WpoChannel's band filters.
 */
package de.daldavik.infocable.model.records;

public class WpoFrequencyBand {

    public static final double BAND_2_4_GHZ = 2.4;
    public static final double BAND_5_0_GHZ = 5.0;
    public static final double NO_BAND = 0.0;
    private final double band;
    private final int carrierMHz;
    private final double minMHz;
    private final double maxMHz;

    public WpoFrequencyBand(final double band, final int carrierMHz, final double minMHz, final double maxMHz) {
        this.band = band;
        this.carrierMHz = carrierMHz;
        this.minMHz = minMHz;
        this.maxMHz = maxMHz;
    }

    public double getBand() {
        return band;
    }

    public int getCarrierMHz() {
        return carrierMHz;
    }

    public double getMinMHz() {
        return minMHz;
    }

    public double getMaxMHz() {
        return maxMHz;
    }
}
