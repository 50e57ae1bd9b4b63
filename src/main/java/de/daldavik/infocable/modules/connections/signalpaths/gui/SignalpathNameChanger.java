/*
 * Lets a component that can rename signal paths register and remove listeners, which are told of
 * the source and the renamed signal path.
 */
package de.daldavik.infocable.modules.connections.signalpaths.gui;

import de.daldavik.infocable.modules.connections.signalpaths.model.RenameableSignalpath;

/**
 * Ermöglicht die Umbenennung eines Signalpfades
 */
public interface SignalpathNameChanger {
    public void addListener(NameChangeListener listener);

    public void removeListener(NameChangeListener listener);

    public interface NameChangeListener {
        public void nameChanged(Object source, RenameableSignalpath signalpath);
    }
}
