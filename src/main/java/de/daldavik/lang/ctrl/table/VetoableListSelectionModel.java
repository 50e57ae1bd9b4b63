package de.daldavik.lang.ctrl.table;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyVetoException;
import java.beans.VetoableChangeListener;
import java.beans.VetoableChangeSupport;
import java.util.Arrays;
import java.util.function.Consumer;

import javax.swing.DefaultListSelectionModel;
import javax.swing.ListSelectionModel;

/**
 * A list selection model that asks its vetoable change listeners before the selection changes; a
 * veto keeps the selection as it is. In single selection mode the event is
 * {@link #PROPERTY_SELECTED_INDEX} with the old and new selected index (-1 for none), in the other
 * modes {@link #PROPERTY_SELECTED_INDICES} with the old and new selected indices.
 */
public class VetoableListSelectionModel extends DefaultListSelectionModel
{
  private static final long serialVersionUID = 2458210437402870101L;

  public static final String PROPERTY_SELECTED_INDEX = "selectedIndex";

  public static final String PROPERTY_SELECTED_INDICES = "selectedIndices";

  private final VetoableChangeSupport vetoableChangeSupport = new VetoableChangeSupport(this);

  public void addVetoableChangeListener(VetoableChangeListener listener)
  {
    this.vetoableChangeSupport.addVetoableChangeListener(listener);
  }

  public void removeVetoableChangeListener(VetoableChangeListener listener)
  {
    this.vetoableChangeSupport.removeVetoableChangeListener(listener);
  }

  @Override
  public void setSelectionInterval(int index0, int index1)
  {
    if(this.allowed(probe -> probe.setSelectionInterval(index0,index1)))
    {
      super.setSelectionInterval(index0,index1);
    }
  }

  @Override
  public void addSelectionInterval(int index0, int index1)
  {
    if(this.allowed(probe -> probe.addSelectionInterval(index0,index1)))
    {
      // Add acts as set in this mode, matching what the probe computed.
      if(getSelectionMode() == SINGLE_SELECTION)
      {
        super.setSelectionInterval(index0,index1);
      }
      else
      {
        super.addSelectionInterval(index0,index1);
      }
    }
  }

  @Override
  public void removeSelectionInterval(int index0, int index1)
  {
    if(this.allowed(probe -> probe.removeSelectionInterval(index0,index1)))
    {
      super.removeSelectionInterval(index0,index1);
    }
  }

  @Override
  public void clearSelection()
  {
    if(this.allowed(ListSelectionModel::clearSelection))
    {
      super.clearSelection();
    }
  }

  /**
   * Tries the change on a copy of the selection and asks the listeners when it would change it.
   */
  private boolean allowed(Consumer<DefaultListSelectionModel> change)
  {
    // Without listeners, no probe is built and every change goes through.
    if(this.vetoableChangeSupport.getVetoableChangeListeners().length == 0)
    {
      return(true);
    }

    DefaultListSelectionModel probe = new DefaultListSelectionModel();
    // The probe needs the same mode so that it computes the same result as this model.
    probe.setSelectionMode(getSelectionMode());

    for(int i : getSelectedIndices())
    {
      probe.addSelectionInterval(i,i);
    }

    int[] oldIndices = getSelectedIndices();
    change.accept(probe);
    int[] newIndices = probe.getSelectedIndices();

    // A change that leaves the selection as it is raises no event.
    if(Arrays.equals(oldIndices,newIndices))
    {
      return(true);
    }

    // For example, changing the selection from nothing to row 3 gives the old value -1 and the new
    // value 3.
    PropertyChangeEvent event = getSelectionMode() == SINGLE_SELECTION
      ? new PropertyChangeEvent(this,PROPERTY_SELECTED_INDEX,first(oldIndices),first(newIndices))
      : new PropertyChangeEvent(this,PROPERTY_SELECTED_INDICES,oldIndices,newIndices);

    try
    {
      this.vetoableChangeSupport.fireVetoableChange(event);
      return(true);
    }
    catch(PropertyVetoException e)
    {
      // After a veto, the superclass is not called, so the selection stays as it is and no
      // selection event fires.
      return(false);
    }
  }

  private static Integer first(int[] indices)
  {
    // -1 stands for no selection.
    return(indices.length > 0 ? indices[0] : -1);
  }
}
