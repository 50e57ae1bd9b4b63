/*
 * Drives the signal path join dialog on the event thread, the same way a user would. Two
 * connections join a left and a right port, and each port gets a signal path holder on its side.
 * The test ticks the check box, then selects rows and presses plus, plus, minus and plus. The left
 * side must end with two holders whose new signal path ids differ.
 */
package de.daldavik.infocable.modules.connections.patch_as.view;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import de.daldavik.infocable.model.connect.Ppv;
import de.daldavik.infocable.model.core.NetObject;
import de.daldavik.infocable.model.instance.port.PortInstance;
import de.daldavik.infocable.modules.connections.patch_as.model.SwgAs;

import java.awt.Component;
import java.awt.Container;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * The dialog that joins the signal paths of both sides when ports with signal paths are patched.
 */
class VereinigenDialogAsTest {

    /**
     * Two new signal paths are made, the first is taken back and a new one is made for its ports:
     * it is a signal path of its own, not the second one.
     */
    @Test
    void aNewSignalPathAfterARemovedOneIsNotMergedWithTheRemainingOne() throws Exception {
        // A one-element array carries the result out of the lambda, since the lambda cannot assign
        // a local variable.
        List<NetObject>[] connections = new List[1];
        SwingUtilities.invokeAndWait(() -> {
            // The reflection calls throw checked exceptions that a Runnable cannot declare, so
            // they are wrapped below.
            try {
                VereinigenDialogAs dlg = new VereinigenDialogAs(new JPanel());
                // Index 0 is the left side and index 1 the right, in this array and in the next.
                List<NetObject>[] swgListe = new List[2];
                List<NetObject>[] swgTmpListe = new List[2];
                for (int seite = 0; seite < 2; seite++) {
                    swgListe[seite] = new ArrayList<>();
                    swgTmpListe[seite] = new ArrayList<>();
                }
                // two new connections, each between a port of the left and one of the right side,
                // whose ports hold no signal path yet
                for (int port = 1; port <= 2; port++) {
                    // Connection 101 joins ports 11 and 21, and connection 102 joins ports 12 and
                    // 22.
                    Ppv ppv = new Ppv(100 + port, port(10 + port), port(20 + port));
                    for (int seite = 0; seite < 2; seite++) {
                        SwgAs swg = new SwgAs(0L, "");
                        // Side 0 takes the connection's first port and side 1 its second.
                        swg.setPoi(seite == 0 ? ppv.getPortInstance1() : ppv.getPortInstance2());
                        swg.setPpv(ppv);
                        swgListe[seite].add(swg);
                    }
                }
                dlg.initModel(2, swgListe, swgTmpListe);

                // The table array is private, so it is read by reflection in order to select rows
                // in it.
                Field field = VereinigenDialogAs.class.getDeclaredField("tableWK");
                field.setAccessible(true);
                JTable[] tableWK = (JTable[]) field.get(dlg);
                // the plus button works only while the extra check box is ticked
                find(dlg, JCheckBox.class, b -> true).doClick();
                AbstractButton plus = find(dlg, AbstractButton.class, b -> isAction(b, "Plus"));
                AbstractButton minus = find(dlg, AbstractButton.class, b -> isAction(b, "Minus"));

                // Selecting the same row in every table keeps both sides pointing at one
                // connection before each button press.
                select(tableWK, 0);
                plus.doClick();
                select(tableWK, 1);
                plus.doClick();
                select(tableWK, 0);
                minus.doClick();
                select(tableWK, 0);
                plus.doClick();

                // Element 0 of the result holds the left side's connections.
                connections[0] = dlg.getConnections()[0];
                dlg.dispose();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        });

        List<NetObject> left = connections[0];
        assertEquals(2, left.size());
        // Distinct new ids show that the last signal path was not folded into the one still
        // standing.
        assertNotEquals(((SwgAs) left.get(0)).getSwg_id_neu(), ((SwgAs) left.get(1)).getSwg_id_neu());
    }

    /**
     * Gives the port a readable name, for example "Port 11" for id 11.
     */
    private static PortInstance port(long id) {
        PortInstance poi = new PortInstance(id);
        poi.setName("Port " + id);
        return poi;
    }

    /**
     * A button with no action never matches.
     */
    private static boolean isAction(AbstractButton button, String name) {
        return button.getAction() != null && name.equals(button.getAction().getValue(Action.NAME));
    }

    /**
     * Depth-first search that tests each component before its children. It returns the first match
     * in component order, or null if nothing matches.
     */
    private static <T extends Component> T find(Container root, Class<T> type, Predicate<T> test) {
        for (Component c : root.getComponents()) {
            if (type.isInstance(c) && test.test(type.cast(c))) {
                return type.cast(c);
            }
            if (c instanceof Container) {
                T found = find((Container) c, type, test);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void select(JTable[] tables, int row) {
        for (JTable table : tables) {
            table.getSelectionModel().setSelectionInterval(row, row);
        }
    }
}
