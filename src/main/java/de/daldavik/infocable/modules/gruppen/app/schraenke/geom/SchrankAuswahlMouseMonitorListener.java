package de.daldavik.infocable.modules.gruppen.app.schraenke.geom;

import de.daldavik.cafm.geom.scene.entity.SceneObject;
import de.daldavik.core.ui.Statusbar;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.geom.app.selection.SelectNetObjectMouseMonitorListener;
import de.daldavik.infocable.model.core.NetObject;

import java.util.List;
import java.util.function.Consumer;
import java.util.function.Predicate;

import javax.swing.Action;

/**
 * Ein {@link SelectNetObjectMouseMonitorListener} zum Auswählen von Schränken.
 */
public class SchrankAuswahlMouseMonitorListener extends SelectNetObjectMouseMonitorListener {

    /**
     * Konstruktor mit Konfiguration des Listeners.
     *
     * @param action                 die zugeordnete Aktion.
     * @param ifcaDatabase           {@link IfcaDatabase}-Objekt zum Zugriff auf die Datenbank.
     * @param predicateSceneObject   {@link Predicate} für {@link SceneObject SceneObjects}.
     * @param statusbar              {@link Statusbar} des Hauptfensters.
     * @param selectedNetObjectsListener {@link Consumer}, der die ausgewählten {@link NetObject NetObjects} erhält.
     */
    public SchrankAuswahlMouseMonitorListener(
            Action action,
            IfcaDatabase ifcaDatabase,
            Predicate<SceneObject> predicateSceneObject,
            Statusbar statusbar,
            Consumer<List<NetObject>> selectedNetObjectsListener) {
        // Each listener gets its own editing instance; only the cabinet-specific text and icon
        // differ from the base listener.
        super(action, new SchrankAuswahlEditing(), ifcaDatabase, predicateSceneObject, statusbar, selectedNetObjectsListener);
    }
}
