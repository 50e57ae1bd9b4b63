/*
 * Minimal contract for objects carrying a long database id.
 */
package de.daldavik.infocable.model.core;

public interface IfcaDatabaseObject {

    long getId();
}
