/*
 * Checks that each access control table restores its own stored column order after a simulated
 * restart, and never another table's. Each table is built on the Swing event thread as an
 * anonymous ZutTable over a one-row model, with column identifiers taken from the model headers.
 * build compares Exit's listener list before and after construction to find the one listener that
 * table registered. Calling its beforeExit stands in for shutdown, and a table built afterwards
 * plays the next session.
 */
package de.daldavik.infocable.modules.zutrittskontrolle.view;

import static org.junit.jupiter.api.Assertions.assertEquals;

import de.daldavik.core.app.exit.Exit;
import de.daldavik.core.app.exit.ExitListener;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.prefs.Preferences;

import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * The access control tables keep their column layout between sessions, each table its own.
 */
class ZutTableTest {

    private static final String BRANCH = "de/daldavik/appdata/AccessControl/Table";
    private static final String FIRST = "zutTableTestFirst";
    private static final String SECOND = "zutTableTestSecond";

    @AfterEach
    void removeStoredLayouts() throws Exception {
        // nodeExists is checked first because Preferences.node would create a missing node only
        // for it to be removed again.
        for (String name : List.of(FIRST, SECOND)) {
            if (Preferences.userRoot().nodeExists(BRANCH + "/" + name)) {
                Preferences.userRoot().node(BRANCH + "/" + name).removeNode();
            }
        }
    }

    private static ZutTable table(String propertyName, Object[] headers, Object[] row) {
        DefaultTableModel model = new DefaultTableModel(headers, 0);
        model.addRow(row);
        return new ZutTable(model) {
            private static final long serialVersionUID = 1L;

            @Override
            protected String[] getColumnIdentifiers() {
                // Identifiers are the model's header names, so headers A, B, C give identifiers
                // "A", "B", "C".
                String[] identifiers = new String[getModel().getColumnCount()];
                for (int i = 0; i < identifiers.length; i++) {
                    identifiers[i] = getModel().getColumnName(i);
                }
                return identifiers;
            }

            @Override
            protected String getPropertyName() {
                return propertyName;
            }

            @Override
            protected void configColumns() {
            }
        };
    }

    @SuppressWarnings("unchecked")
    private static List<ExitListener> exitListeners() throws Exception {
        // getExitListeners is not public, so it is reached by reflection and invoked with null as
        // a static method.
        Method listeners = Exit.class.getDeclaredMethod("getExitListeners");
        listeners.setAccessible(true);
        // Copying into a new list lets build call removeAll on a snapshot without touching Exit's
        // own list.
        return new ArrayList<>((List<ExitListener>) listeners.invoke(null));
    }

    /** Builds a table on the event thread and hands back the listener that stores its layout on exit. */
    private static ExitListener build(List<ZutTable> tables, String propertyName, Object[] headers, Object[] row) throws Exception {
        List<ExitListener> before = exitListeners();
        // invokeAndWait blocks until construction is done, so the second snapshot sees any
        // listener the constructor registered.
        SwingUtilities.invokeAndWait(() -> tables.add(table(propertyName, headers, row)));
        List<ExitListener> added = exitListeners();
        added.removeAll(before);
        // Exactly one new listener must appear, or the returned one would be ambiguous.
        assertEquals(1, added.size());
        return added.get(0);
    }

    @Test
    void aTableDoesNotTakeTheColumnOrderThatAnotherTableStored() throws Exception {
        List<ZutTable> tables = new ArrayList<>();
        ExitListener first = build(tables, FIRST, new Object[] {"A", "B", "C"}, new Object[] {"a", "b", "c"});
        // Moving view column 2 to index 0 turns A, B, C into C, A, B.
        SwingUtilities.invokeAndWait(() -> tables.get(0).moveColumn(2, 0));
        // Calling the listener directly stores the layout without ending the JVM.
        first.beforeExit();

        build(tables, SECOND, new Object[] {"X", "Y"}, new Object[] {"x", "y"});

        // An assertion failing inside the runnable comes out of invokeAndWait as an
        // InvocationTargetException, so the test still fails.
        SwingUtilities.invokeAndWait(() -> {
            assertEquals("X", tables.get(1).getColumnName(0));
            assertEquals("x", tables.get(1).getValueAt(0, 0));
        });
    }

    @Test
    void aColumnMovedBeforeARestartKeepsItsHeaderOverItsData() throws Exception {
        List<ZutTable> tables = new ArrayList<>();
        ExitListener first = build(tables, FIRST, new Object[] {"A", "B", "C"}, new Object[] {"a", "b", "c"});
        SwingUtilities.invokeAndWait(() -> tables.get(0).moveColumn(2, 0));
        first.beforeExit();

        // The same property name and headers as the first table make this the restarted session.
        build(tables, FIRST, new Object[] {"A", "B", "C"}, new Object[] {"a", "b", "c"});

        SwingUtilities.invokeAndWait(() -> {
            ZutTable restarted = tables.get(1);
            assertEquals(List.of("C", "A", "B"), List.of(restarted.getColumnName(0), restarted.getColumnName(1), restarted.getColumnName(2)));
            // c must sit under C at view index 0, showing whole columns moved and not just
            // headers.
            assertEquals(List.of("c", "a", "b"), List.of(restarted.getValueAt(0, 0), restarted.getValueAt(0, 1), restarted.getValueAt(0, 2)));
        });
    }
}
