/*
 * Runs the subclass's deleteOrStoreCable hook whenever a data change asks this client for undo
 * edits, and contributes no edits itself; it reports LiFo priority and ignores change-in-progress
 * notices.
 */
package de.daldavik.infocable.modules.connections.disconnect.undo;

import de.daldavik.core.app.data.DataChangeEvent;
import de.daldavik.core.app.data.DataClient;
import de.daldavik.core.app.data.records.DataClientPriority;
import de.daldavik.infocable.app.data.IfcaData;

import java.util.Collection;
import java.util.Collections;

import javax.swing.undo.UndoableEdit;

public abstract class DisconnectUndoClient implements DataClient<IfcaData>
{
  public abstract void deleteOrStoreCable();

  public DisconnectUndoClient()
  {
  }

  public DataClientPriority getDataClientPriority()
  {
    return DataClientPriority.LiFo;
  }

  @Override
  public Collection<UndoableEdit> getUndoableEdits(IfcaData data)
  {
    // The hook runs only for its side effect; the empty list means no undo entry is recorded for
    // it.
    deleteOrStoreCable();
    return Collections.emptyList();
  }

  public void dataIsChanging(DataChangeEvent<IfcaData> dataChangeEvent)
  {
  }
}
