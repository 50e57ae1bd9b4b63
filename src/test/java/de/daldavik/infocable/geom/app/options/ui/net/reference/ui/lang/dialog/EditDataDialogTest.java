/*
 * Builds the drawing-reference edit dialog on the event thread with a name check that rejects only
 * "taken". It finds the dialog's text fields and its OK button by walking the component tree. Each
 * edit runs on the event thread and is followed by an empty event, so work the edit posts has
 * finished before the button state is read. The dialog is disposed on the event thread even when
 * an assertion fails.
 */
package de.daldavik.infocable.geom.app.options.ui.net.reference.ui.lang.dialog;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * The dialog that edits a drawing reference: OK stays off while the log name is empty or taken,
 * whatever number field the user edits after it.
 */
class EditDataDialogTest {

    /**
     * Depth-first, parent before children, adding every match to the given list and returning that
     * list. Callers therefore get the fields in component tree order and can pick them by index.
     */
    private static <T extends Component> List<T> find(Component component, Class<T> type, List<T> found) {
        if (type.isInstance(component)) {
            found.add(type.cast(component));
        }
        if (component instanceof Container) {
            Stream.of(((Container) component).getComponents()).forEach(child -> find(child, type, found));
        }
        return found;
    }

    /**
     * Runs the edit as an event of its own and then the events it queued.
     */
    private static void edit(Runnable edit) throws Exception {
        SwingUtilities.invokeAndWait(edit);
        // The event queue is first in, first out, so this empty task runs only after everything
        // the edit posted while it ran.
        SwingUtilities.invokeAndWait(() -> { });
    }

    @Test
    void aValidNumberAfterATakenLogNameLeavesOkOff() throws Exception {
        List<EditDataDialog> dialog = new ArrayList<>();
        // The dialog is kept in a list because the lambda cannot assign a local variable. Every
        // name except "taken" passes the check.
        SwingUtilities.invokeAndWait(() -> dialog.add(new EditDataDialog(new JPanel(), "", (name, reference) -> !"taken".equals(name))));
        try {
            // Index 1 is the log name and index 2 the scale, by the component tree order that find
            // keeps.
            List<JTextField> fields = find(dialog.get(0), JTextField.class, new ArrayList<>());
            JTextField logName = fields.get(1);
            JTextField scale = fields.get(2);
            // Picks the button whose action carries this exact name; get() fails the test if no
            // such button exists.
            AbstractButton ok = find(dialog.get(0), AbstractButton.class, new ArrayList<>()).stream()
                    .filter(button -> button.getAction() != null && "dbb9f1f0-0220-4edb-b6c2-0d52855721e8".equals(button.getAction().getValue(Action.NAME))).findFirst().get();

            edit(() -> logName.setText("taken"));
            assertFalse(ok.isEnabled());
            // A valid scale alone must not switch OK back on while the log name is still rejected.
            edit(() -> scale.setText("2"));
            assertFalse(ok.isEnabled());
            edit(() -> logName.setText("free"));
            assertTrue(ok.isEnabled());
        } finally {
            SwingUtilities.invokeAndWait(dialog.get(0)::dispose);
        }
    }
}
