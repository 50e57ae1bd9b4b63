package de.daldavik.infocable.modules.gruppen.app.ports.geom;

import de.daldavik.cafm.geom.app.view.JSceneViewPanel;
import de.daldavik.cafm.geom.scene.entity.SceneObject;
import de.daldavik.cafm.geom.scene.entity.SceneType;
import de.daldavik.core.ui.Statusbar;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.geom.app.selection.SelectNetObjectMouseMonitorListener;
import de.daldavik.infocable.model.core.NetObject;

import java.util.List;
import java.util.function.Consumer;
import java.util.function.Predicate;

import javax.swing.Action;

/**
 * Maus-Listener für edierende Maus-Events mit dem Editiervorgang {@link PortAuswahlEditing}.
 *
 */
public class PortAuswahlMouseMonitorListener extends SelectNetObjectMouseMonitorListener {
	
	
	/**
	 * Erzeugt einen neuen Maus-Listener.
	 * 
	 * @param action Die {@link Action}, mit Named-Properties.
	 * @param db Die {@link IfcaDatabase Datenbank}.
	 * @param predicateSceneObject Die {@link Predicate Prüfung} auf auswählbare {@link SceneObject}s.
	 * @param statusbar Die {@link Statusbar}.
	 * @param netObjectConsumer {@link Consumer} für die ausgewählten {@link NetObject}.
	 */
	public PortAuswahlMouseMonitorListener(Action action, IfcaDatabase db, Predicate<SceneObject> predicateSceneObject,
			Statusbar statusbar, Consumer<List<NetObject>> netObjectConsumer) {
		// Each listener gets its own PortAuswahlEditing. The predicate decides which scene objects
		// can be picked, and the consumer receives the picked NetObjects.
		super(action, new PortAuswahlEditing(), db, predicateSceneObject, statusbar, netObjectConsumer);
	}
	
	
	@Override
	public boolean acceptSceneView(JSceneViewPanel<?, ?> jSceneViewPanel) {
		// Only rack scene views are accepted. In any other SceneType this listener does not take
		// part, so ports can only be picked in rack views.
		return jSceneViewPanel.getSceneType() == SceneType.Rack;
	}
	
}
