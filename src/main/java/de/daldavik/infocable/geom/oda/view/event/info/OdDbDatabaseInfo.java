/*
 * Opens a database info dialog when Alt+F9 is pressed in the scene view panel, and closes it when
 * the listener is disabled. The dialog is built on first use and then reused for every later key
 * press.
 */
package de.daldavik.infocable.geom.oda.view.event.info;

import com.opendesign.td.OdDbDatabase;

import de.daldavik.cafm.geom.app.view.event.awt.AwtEventControl;
import de.daldavik.cafm.geom.oda.view.JOdaSceneViewPanel;
import de.daldavik.cafm.geom.oda.view.event.OdaAwtEventListener;

import java.awt.event.KeyEvent;
import java.util.Objects;
import java.util.Optional;

import javax.swing.KeyStroke;

public class OdDbDatabaseInfo extends OdaAwtEventListener {

	private static final KeyStroke KEY_STROKE;

	static {
		// Carries exactly the Alt modifier, so Alt+Shift+F9 or plain F9 yields an unequal
		// keystroke and is ignored.
		KEY_STROKE = KeyStroke.getKeyStroke(KeyEvent.VK_F9, KeyEvent.ALT_DOWN_MASK);
	}

	public OdDbDatabaseInfo(final JOdaSceneViewPanel<?, ?> jOdaSceneViewPanel) {
		super(jOdaSceneViewPanel, AwtEventControl.KeyControl);
	}

	public String getName() {
		// Falls back to the simple class name, "OdDbDatabase", when the database reports no
		// filename.
		return Optional.ofNullable(this.getOdDbDatabase().getFilename())
			.orElseGet(() -> OdDbDatabase.class.getSimpleName());
	}

	public KeyStroke getKeyStroke() {
		return KEY_STROKE;
	}

	@Override
	public void keyPressed(final KeyEvent evt) {
		if (Objects.equals(KEY_STROKE, KeyStroke.getKeyStrokeForEvent(evt))) {
			this.getOdDbDatabaseInfoDialog().setVisible(true);
		}
	}

	@Override
	public void setEnabled(final boolean b) {
		// Hiding comes before super.setEnabled, so a disabled listener leaves no dialog on screen.
		if (!b) {
			this.getOdDbDatabaseInfoDialog().setVisible(false);
		}
		super.setEnabled(b);
	}

	private OdDbDatabaseInfoDialog odDbDatabaseInfoDialog;

	private OdDbDatabaseInfoDialog getOdDbDatabaseInfoDialog() {
		if (Objects.isNull(this.odDbDatabaseInfoDialog)) {
			this.odDbDatabaseInfoDialog = new OdDbDatabaseInfoDialog(this.getJOdaSceneViewPanel());
		}
		return this.odDbDatabaseInfoDialog;
	}
}
