package de.daldavik.core.app.data;

import de.daldavik.core.app.data.records.DataClientPriority;

import java.util.Collection;
import java.util.Collections;

import javax.swing.undo.UndoableEdit;

/**
 * Told by a {@link DataSupport} about the data of the states it registered for.
 *
 * @param <T> type of the data
 */
public interface DataClient<T extends Data<?>>
{
  /**
   * For a change this is called with progress Changing, then Changed; data that is only reported
   * through inform arrives once, with Changed.
   */
  public void dataIsChanging(DataChangeEvent<T> dataChangeEvent);

  /**
   * The edits that undo what this client does for the changed piece of data.
   */
  public default Collection<UndoableEdit> getUndoableEdits(T data)
  {
    return(Collections.emptyList());
  }

  public default DataClientPriority getDataClientPriority()
  {
    return(DataClientPriority.FiFo);
  }
}
