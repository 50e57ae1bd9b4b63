/*
 * Names the actions that can be chosen for an SWG, including doing nothing.
 */
package de.daldavik.infocable.modules.connections.connect.model;

public enum SwgAction {

    SWG_DoNothing,
    SWG_Vereinigen,
    SWG_Loeschen,
    SWG_Fortsetzen,
    SWG_Neu,
    SWG_FortsetzenLoeschen; // zuerst fortsetzen, dann löschen


}
