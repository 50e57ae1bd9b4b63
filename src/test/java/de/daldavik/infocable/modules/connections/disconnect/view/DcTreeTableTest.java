package de.daldavik.infocable.modules.connections.disconnect.view;

import static org.junit.jupiter.api.Assertions.assertEquals;

import de.daldavik.infocable.modules.connections.disconnect.model.DcNode;
import de.daldavik.infocable.modules.connections.disconnect.model.DcNode.DcNodeType;

import java.util.List;
import java.util.regex.Pattern;
import java.util.stream.IntStream;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * The tree of the disconnect dialog, sorted by its labels as the dialog sorts it.
 */
class DcTreeTableTest {

    private static List<String> labels(DcTreeTable table) {
        // Labels in view order, after sorting and filtering, not model order.
        return IntStream.range(0, table.getRowCount()).mapToObj(r -> ((DcNode) table.getValueAt(r)).getLabel()).toList();
    }

    /**
     * Children stay under their parent and are sorted among themselves, both ways; a filtered
     * parent keeps the matching child under it.
     */
    @Test
    void sortedRowsKeepChildrenUnderTheirParents() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            DcTreeTable table = new DcTreeTable(null);
            // B is added before A, and each node's "2" child before its "1" child, so a sorted
            // view differs from insertion order.
            for (String name : new String[] {"B", "A"}) {
                DcNode parent = new DcNode(name, DcNodeType.INSTANCE);
                parent.add(new DcNode(name.toLowerCase() + "2", DcNodeType.POI));
                parent.add(new DcNode(name.toLowerCase() + "1", DcNodeType.POI));
                table.getRoot().add(parent);
                table.getModel().fireTableDataChanged();
                table.getModel().setExpanded(parent, true);
            }
            // Already ascending without any sort toggle, as the dialog sorts by label.
            assertEquals(List.of("A", "a1", "a2", "B", "b1", "b2"), labels(table));
            // Descending on column 0. Parents and the children under each are reversed, but
            // children never leave their parent.
            table.getRowSorter().toggleSortOrder(0);
            assertEquals(List.of("B", "b2", "b1", "A", "a2", "a1"), labels(table));
            // Only a1 matches. Its parent A stays above it, while a2, B and B's children drop out.
            table.filterWithPattern(Pattern.compile("a1"));
            assertEquals(List.of("A", "a1"), labels(table));
        });
    }

    /**
     * Removing a parent selected together with all its children takes them all out of the list.
     */
    @Test
    void aParentRemovedWithAllItsChildrenLeavesNoRows() throws Exception {
        // One-element array so the lambda can hand the table to the second event.
        DcTreeTable[] table = new DcTreeTable[1];
        SwingUtilities.invokeAndWait(() -> {
            table[0] = new DcTreeTable(null);
            DcNode parent = new DcNode("A", DcNodeType.INSTANCE);
            parent.add(new DcNode("a1", DcNodeType.POI));
            parent.add(new DcNode("a2", DcNodeType.POI));
            table[0].getRoot().add(parent);
            table[0].getModel().fireTableDataChanged();
            table[0].getModel().setExpanded(parent, true);
            // Rows 0 to 2 are A, a1 and a2, so the parent and all its children are selected.
            table[0].getSelectionModel().setSelectionInterval(0, 2);
            table[0].removeSelection();
        });
        // removeSelection rebuilds the rows in a later event.
        SwingUtilities.invokeAndWait(() -> assertEquals(0, table[0].getRowCount()));
    }
}
