/*
 * Checks that a vetoable selection model asks its listeners once per change: in single selection
 * mode, addSelectionInterval(3,3) replaces the selected 1 by 3.
 */
package de.daldavik.lang.ctrl.table;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import javax.swing.ListSelectionModel;

import org.junit.jupiter.api.Test;

/**
 * The listeners of a vetoable selection model are asked once for each change.
 */
class VetoableListSelectionModelTest
{
  @Test
  void addingToTheSelectionInSingleSelectionModeAsksTheListenersOnce()
  {
    VetoableListSelectionModel model = new VetoableListSelectionModel();
    model.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    model.setSelectionInterval(1,1);
    List<Object> asked = new ArrayList<>();
    // Added after the first selection, so only the change to 3 is recorded.
    model.addVetoableChangeListener(event -> asked.add(event.getNewValue()));

    model.addSelectionInterval(3,3);

    assertEquals(List.of(3),asked);
    assertArrayEquals(new int[]{3},model.getSelectedIndices());
  }
}
