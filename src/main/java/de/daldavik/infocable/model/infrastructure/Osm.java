/*
 * Area over a new CompFile built from id 0, the fixed OSM_NAME name and the value 1.
 */
package de.daldavik.infocable.model.infrastructure;

/**
 * Darstellung eines OSM-Locality.s
 */
public class Osm extends Area {

    public static final String OSM_NAME = "OSM DEV";

    /**
     * Konstruktor.
     *
     */
    public Osm() {
        super(new CompFile(0, OSM_NAME, 1));
    }

    @Override
    public String toString() {
        return "Osm [" + (getCompFile() != null ? "compFile=" + getCompFile() : "") + "]";
    }

}
