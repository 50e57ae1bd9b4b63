package de.daldavik.infocable.modules.connections.event;

import de.daldavik.infocable.model.core.NetObject;

public interface PatchenImpl
{

    /**
     * Wird aufgerufen, wenn der angewählte Node des Baumes sich ändert.
     *
     * @param netObject {@link NetObject} der selektiert wurde.
     */
    void treeSelectionChanged(NetObject netObject);

    /**
     * Macht das Fenster Sichtbar oder lässt diese versteckt.
     *
     * @param visible {@code true} für eine sichtbare Variante.
     */
    void setVisible(boolean visible);

}
