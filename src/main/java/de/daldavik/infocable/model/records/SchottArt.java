/*
 * Each constant pairs a numeric value id with a string value; lookups work by either one and
 * return null when nothing matches.
 */
package de.daldavik.infocable.model.records;

import java.util.Arrays;
import java.util.Objects;

public enum SchottArt {
    ArtHartSchott(525,"ART_HARTSCHOTT"),
    ArtWeichSchott(526, "ART_WEICHSCHOTT"),
    ArtLueftungsSchott(527, "ART_LUEFTUNGSSCHOTT"),
    ArtSonstigeSchott(528, "ART_SONSTIGESCHOTT");

    private final long wertId;
    private final String wert;

    SchottArt(long wertId, String wert) {
        this.wertId = wertId;
        this.wert = wert;
    }

    public long getWertId() {
        return wertId;
    }

    public String getWert() {
        return wert;
    }

    /**
     * Exact match, e.g. "ART_WEICHSCHOTT" gives ArtWeichSchott; null input returns null.
     */
    public static SchottArt getSchottArtByWert(String wert) {
        return Arrays.stream(values()).filter(value->Objects.equals(value.wert, wert)).findFirst().orElse(null);
    }

    public static SchottArt getSchottArtById(long wertId) {
        return Arrays.stream(values()).filter(value->value.wertId == wertId).findFirst().orElse(null);
    }

    /**
     * Appends both fields to the constant name, e.g. "ArtHartSchott [wertId=525,
     * werte=ART_HARTSCHOTT]".
     */
    @Override
    public String toString() {
        return super.toString()+" [wertId="+wertId+",   werte="+wert+"]";
    }
}
