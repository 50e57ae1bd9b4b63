/*
 * Checks that moving a group member by one displayed row, while the table is sorted by name,
 * reorders the group itself and keeps that member selected.
 */
package de.daldavik.infocable.modules.gruppen.core.ui.table.objects;

import static org.junit.jupiter.api.Assertions.assertEquals;

import de.daldavik.infocable.model.core.NetObject;
import de.daldavik.infocable.model.instance.Instance;
import de.daldavik.infocable.model.instance.group.GroupInstance;
import de.daldavik.infocable.model.instance.group.GroupType;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * Moving a member of a group up or down in its table, also while the table is sorted by a column.
 */
class NetObjectsTableTest {

    private static List<String> names(List<NetObject> netObjects) {
        return netObjects.stream().map(NetObject::getName).collect(Collectors.toList());
    }

    @Test
    void aMemberMovesPastItsDisplayedNeighbourAndStaysSelected() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            GroupInstance group = new GroupInstance(1, "G", GroupType.RACK);
            // Each id is group.size() + 1 taken before the add, so the four members get ids 1 to 4
            // in the insertion order D, A, C, B.
            for (String name : new String[]{"D", "A", "C", "B"}) {
                group.add(new Instance(group.size() + 1, name, null));
            }
            NetObjectsTable table = new NetObjectsTable(new NetObjectsTableModel(null));
            table.setGroupInstance(group);
            // by name: A, B, C, D
            table.getRowSorter().toggleSortOrder(0);
            // In the name-sorted view A, B, C, D, view row 1 is B.
            table.setRowSelectionInterval(1, 1);

            // B moves up past A, its displayed neighbour. In the group's own order D, A, C, B
            // these two swap, which gives D, B, C, A, while D and C keep their places.
            table.moveRFolge(1, -1);

            assertEquals(List.of("D", "B", "C", "A"), names(new ArrayList<>(group)));
            assertEquals(List.of("B"), names(table.getSelectedNetObjects()));
        });
    }
}
