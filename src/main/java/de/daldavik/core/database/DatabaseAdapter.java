package de.daldavik.core.database;

/**
 * {@link DatabaseListener} as a class, for anonymous subclasses that override single callbacks.
 */
public class DatabaseAdapter implements DatabaseListener
{
}
