/*
 * Shows the database info dialog for a scene view panel and links the plugins' drawing objects to
 * the scene's model objects. The plugin support it builds resolves a block reference to a model
 * object through the block's handle and the scene root's symbol lookup. The block-reference plugin
 * then appends that model object's details.
 */
package de.daldavik.infocable.geom.oda.view.event.info;

import com.opendesign.core.OdDbHandle;
import com.opendesign.td.OdDbBlockReference;

import de.daldavik.cafm.geom.oda.model.object.core.OdaSceneSymbol;
import de.daldavik.cafm.geom.oda.model.object.primitive.AbstractOdaRootObject;
import de.daldavik.cafm.geom.oda.view.JOdaSceneViewPanel;
import de.daldavik.cafm.geom.oda.view.JOdaSceneViewPanelWrapper;
import de.daldavik.infocable.geom.oda.view.event.info.plugins.AbstractOdaInformationPluginSupport;
import de.daldavik.infocable.geom.oda.view.event.info.ui.AbstractOdDbDatabaseInfoDialog;
import de.daldavik.infocable.geom.util.SceneObjectWizard;
import de.daldavik.infocable.model.core.IfcaDatabaseObject;
import de.daldavik.oda.core.OdDbDatabaseCompound;

import javax.swing.JComponent;

/**
 *
 * Dieser Dialog zeigt u.a. den Inhalt der vorhandenen Blöcke an.
 * 
 */
class OdDbDatabaseInfoDialog extends AbstractOdDbDatabaseInfoDialog
		implements JOdaSceneViewPanelWrapper {

	private static final long serialVersionUID = 1063719177247478892L;

	/**
	 * Kept here so getJOdaSceneViewPanel can serve the JOdaSceneViewPanelWrapper contract and the
	 * lookup in createOdaInformationPluginSupport.
	 */
	private final JOdaSceneViewPanel<?, ?> jOdaSceneViewPanel;

	OdDbDatabaseInfoDialog(final JOdaSceneViewPanel<?, ?> jOdaSceneViewPanel) {
		super(jOdaSceneViewPanel);
		this.jOdaSceneViewPanel = jOdaSceneViewPanel;
	}

	@Override
	protected <T extends JComponent & OdDbDatabaseCompound> AbstractOdaInformationPluginSupport createOdaInformationPluginSupport(
		T t) {
		// The cast relies on the bound T extending OdDbDatabaseCompound, so it cannot fail for a
		// well-typed argument.
		return new AbstractOdaInformationPluginSupport((OdDbDatabaseCompound)t) {
			@Override
			public IfcaDatabaseObject getIfcaDatabaseObject(final Object odDbObject) {
				// Only live block references are resolved, and erased ones fall through to null
				// like any other object.
				if ((odDbObject instanceof OdDbBlockReference)
					&& !((OdDbBlockReference)odDbObject).isErased()) {
					final OdDbHandle odDbHandle = ((OdDbBlockReference)odDbObject).getDbHandle();
					// Requires the panel's scene root to be an AbstractOdaRootObject, otherwise
					// the cast throws ClassCastException.
					final AbstractOdaRootObject abstractOdaRootObject = (AbstractOdaRootObject)getJOdaSceneViewPanel()
						.getSceneRoot();
					final OdaSceneSymbol<?> sceneSymbol = abstractOdaRootObject
						.getOdaSceneSymbol(odDbHandle);
					return SceneObjectWizard.getInstanceObject(sceneSymbol,
						IfcaDatabaseObject.class);
				}
				// Null tells the block-reference plugin to append no model object details.
				return null;
			}
		};
	}

	@Override
	public JOdaSceneViewPanel<?, ?> getJOdaSceneViewPanel() {
		return this.jOdaSceneViewPanel;
	}
}
