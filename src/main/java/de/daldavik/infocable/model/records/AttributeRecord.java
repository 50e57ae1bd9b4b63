/*
 * Contract for a value that is stored as a named attribute, as a name and value pair of strings.
 */
package de.daldavik.infocable.model.records;

public interface AttributeRecord {

    String getAttributName();

    String getAttributValue();
}
