/*
 * Controls the options dialog of a net view. It supplies the options from
 * NetViewOptions.getInstance(), builds the options panel once on demand and appends a
 * scene-derived name to the dialog title. That name comes from the user data of the scene root
 * plus the view's dimension text.
 */
package de.daldavik.infocable.geom.app.options.ui.net;

import de.daldavik.cafm.geom.app.view.JSceneViewPanel;
import de.daldavik.cafm.geom.app.view.event.handler.ViewOptionsDialogControlListener;
import de.daldavik.cafm.geom.scene.entity.SceneObject;
import de.daldavik.cafm.geom.scene.model.SceneModel;
import de.daldavik.infocable.geom.app.options.database.net.NetViewOptions;
import de.daldavik.infocable.ui.util.text.IfcaStringConverter;

import java.awt.Container;
import java.util.Objects;
import java.util.Optional;

/**
 * Stellt die Funktionalität der Auswahldialoge über die Darstellung in einer
 * Netz-Ansicht bereit.
 *
 */
public class NetViewControlVisualize extends ViewOptionsDialogControlListener<NetViewOptions> {
 
    // Attribute
    // ********
    
    private NetViewOptionsPanel netViewOptionPanel;

    // Konstruktoren
    // *************
    
    /**
     * Konstruktor mit {@link JSceneViewPanel}
     */
    public NetViewControlVisualize(JSceneViewPanel<?, ?> viewPanel) {
	super(viewPanel);
    }

    @Override
    protected NetViewOptions createDefaultOptions() {
        return NetViewOptions.getInstance();
    }

    public Container getOptionPanel() {
	// Built on the first call and cached, so later calls return the same panel.
	if (Objects.isNull(netViewOptionPanel)) {
	    netViewOptionPanel = new NetViewOptionsPanel(getJComponent());
	}
	return netViewOptionPanel;
    }

    @Override
    protected String getDialogTitle() {
	// Without a net title the base title stays unchanged; otherwise, for example, base "Options"
	// and net title "A2D" give "Options A2D".
	return Optional.ofNullable(getNetViewTitle()).map(title -> String.format("%s %s", super.getDialogTitle(), title)).orElse(super.getDialogTitle());
    }
    
    private String getNetViewTitle() {
	// Export text and dimension text are joined without a separator, and an empty result counts as
	// "". The value is null when the root has no user data.
	return Optional.ofNullable(getRootObject()).map(userModelRoot -> String.format("%s%s", IfcaStringConverter.getExportText(userModelRoot).orElse(""), IfcaStringConverter.getText(getJComponent().getSceneViewDimension()).orElse(""))).orElse(null);
    }
    
    private Object getRootObject() {
	// Null when the scene model, its root or the root's user data is null.
	return Optional.ofNullable(getJComponent().getSceneModel()).map(SceneModel::getSceneRoot).map(SceneObject::getUserData).orElse(null);
    }
}
