/*
 * Declares three callbacks: a NetObject with a chosen flag, and two parameterless notifications.
 */
package de.daldavik.infocable.modules.connections.patch.view;

import de.daldavik.infocable.model.core.NetObject;

public interface SelectByBuildingListener {
    void selectionChanged(NetObject netObject, boolean isChoosen);

    void synchCompAuswahl();

    void planningChanged();

}
