/*
 * Lists the two installation tasks, terminal and patch.
 */
package de.daldavik.infocable.modules.connections.connect.model;

public enum InstallationTask {
    TERMINAL, 
    PATCH
}
