/*
 * Lists three installation states; NEW is the default in ConnData and PatchCable.
 */
package de.daldavik.infocable.modules.connections.connect.model;

public enum InstType {
    NEW, EXISTING, STORE;
}
