package de.daldavik.infocable.modules.symbol.awt.events;

import com.opendesign.td.OdDbDatabase;

import de.daldavik.infocable.modules.symbol.JOdaSymbolView;
import de.daldavik.infocable.modules.symbol.awt.SymbolViewAwtEvent;
import de.daldavik.infocable.modules.symbol.awt.SymbolViewAwtEventListener;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.Objects;
import java.util.Optional;

import javax.swing.KeyStroke;

/**
 * 
 * Registers a key {@link KeyStroke} for short cut key Alt+F9 of the {@link JOdaSymbolView} to show the
 * {@link OdDbDatabase} infos in an Dialog.
 * 
 * 
 */
public class SymbolViewOdDbDatabaseInfo extends SymbolViewAwtEventListener {

    /**
     * Alt+F9; the check in keyPressed matches the modifiers exactly.
     */
    private static final KeyStroke KEY_STROKE = KeyStroke.getKeyStroke(KeyEvent.VK_F9, InputEvent.ALT_DOWN_MASK);

    /**
     * Created only on first use and then reused.
     */
    private SymbolViewOdDbDatabaseInfoDialog odDbDatabaseInfoDialog;

    /**
     * 
     * @param jOdaSymbolView
     *            the {@link JOdaSymbolView} that calls the installation of this implementation.
     * 
     * @pre jOdaSymbolView must not be null.
     * 
     */
    public SymbolViewOdDbDatabaseInfo(JOdaSymbolView jOdaSymbolView) {
        super(jOdaSymbolView, SymbolViewAwtEvent.KeyControl);
    }

    public String getName() {
        // Falls back to the class name when the database has no file name.
        return Optional.ofNullable(getJComponent().getOdDbDatabase().getFilename()).orElseGet(()-> OdDbDatabase.class.getSimpleName());
    }

    public KeyStroke getKeyStroke() {
        return KEY_STROKE;
    }

    /**
     * 
     * Shows the database info dialog when the key stroke is pressed.
     * 
     */
    @Override
    public void keyPressed(KeyEvent evt) {
        if (Objects.equals(KEY_STROKE, KeyStroke.getKeyStrokeForEvent(evt))) {
            getOdDbDatabaseInfoDialog().setVisible(true);
        }
    }

    @Override
    public void deInstallListeners() {
        // The dialog is hidden, not disposed, so it can be shown again after the listeners are
        // reinstalled.
        if (Objects.nonNull(odDbDatabaseInfoDialog) && odDbDatabaseInfoDialog.isVisible()) {
            this.odDbDatabaseInfoDialog.setVisible(false);
        }
        super.deInstallListeners();
    }

    private SymbolViewOdDbDatabaseInfoDialog getOdDbDatabaseInfoDialog() {
        if (Objects.isNull(this.odDbDatabaseInfoDialog)) {
            this.odDbDatabaseInfoDialog = new SymbolViewOdDbDatabaseInfoDialog(getJComponent());
        }
        return odDbDatabaseInfoDialog;
    }
}
