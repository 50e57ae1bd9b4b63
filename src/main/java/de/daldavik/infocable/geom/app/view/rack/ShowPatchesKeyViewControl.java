/*
 * Toggle for showing patches in a rack view, reachable from the popup menu and by typing Alt with
 * p. Its state lives in the shared RackViewOptions, and each change is reported to the consumer
 * given at construction so the owning panel can update.
 */
package de.daldavik.infocable.geom.app.view.rack;

import de.daldavik.cafm.geom.app.view.JSceneViewPanel;
import de.daldavik.cafm.geom.app.view.event.JSceneViewPanelAwtEventListener;
import de.daldavik.cafm.geom.app.view.event.PopupViewActionControl;
import de.daldavik.cafm.geom.app.view.event.awt.AwtEventControl;
import de.daldavik.infocable.geom.app.options.database.rack.RackViewOptions;
import de.daldavik.infocable.geom.app.view.rack.res.RackResourceUtil;

import java.awt.event.KeyEvent;
import java.util.function.Consumer;

import javax.swing.KeyStroke;

public class ShowPatchesKeyViewControl extends JSceneViewPanelAwtEventListener implements PopupViewActionControl {

    /**
     * Callback run after every state change; it always receives true, not the new selection.
     */
    private final Consumer<Boolean> selectionConsumer;


    ///////////////
    // Construct //
    ///////////////

    public ShowPatchesKeyViewControl(JSceneViewPanel<?, ?> rackViewPanel, Consumer<Boolean> consumer) {
        // Registers as a key control, the kind of event the keyTyped handler below deals with.
        super(rackViewPanel, AwtEventControl.KeyControl);
        selectionConsumer = consumer;
    }


    ///////////
    // Show! //
    ///////////

    /**
     * Menu action description.
     */
    @Override
    public String getName() {
        return RackResourceUtil.getString("ba40792e-dd4a-472e-b37c-eb3fcdaafa0c");
    }


    ////////////
    // ALT+P  //
    ////////////

    /**
     * Overrides the default key stroke to 'ALT + P'.
     */
    @Override
    public KeyStroke getKeyStroke() {
        return KeyStroke.getKeyStroke(KeyEvent.VK_P, KeyEvent.ALT_DOWN_MASK);
    }

    /**
     * Listen on string 'ALT + p' from example key stroke definition.
     */
    @Override
    public void keyTyped(KeyEvent e) {
        // Only a lowercase 'p' typed with Alt held toggles; an uppercase 'P' with Shift does not
        // match.
        if (e.isAltDown() && e.getKeyChar() == 'p') {
            // Toggling goes through setSelected so the consumer also fires for keyboard input.
            setSelected(!isSelected());
        }
    }


    ////////////////
    // Selectable //
    ////////////////

    @Override
    public boolean isSelected() {
        return RackViewOptions.getInstance().showPatches();
    }

    @Override
    public void setSelected(boolean selected) {
        RackViewOptions.getInstance().showPatches(selected);
        // Runs after the option is stored, so the panel reads the new value when it updates.
        selectionConsumer.accept(true); // Update view panel
    }


}
