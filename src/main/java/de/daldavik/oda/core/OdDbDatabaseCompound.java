package de.daldavik.oda.core;

import com.opendesign.td.OdDbDatabase;

/**
 * An object that holds a database of the ODA kernel.
 */
public interface OdDbDatabaseCompound {

    /**
     * The kernel database this object holds.
     */
    OdDbDatabase getOdDbDatabase();
}
