package de.daldavik.core.app.data;

import de.daldavik.core.app.data.records.DataChangeProgress;
import de.daldavik.core.app.data.records.DataClientPriority;
import de.daldavik.core.app.data.records.DataState;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import javax.swing.undo.CompoundEdit;
import javax.swing.undo.UndoableEditSupport;

/**
 * Tells registered {@link DataClient}s about changes of data. A client registers for data states:
 * {@link #changeData} tells the clients of the state that is changed, {@link #inform} the clients
 * registered for {@link DataState#Information}. Clients of priority {@link DataClientPriority#FiFo}
 * are told first, in the order they registered, then those of {@link DataClientPriority#LiFo}, the
 * last registered first. The undoable edits the clients give for a change are posted as one edit
 * to the undoable edit listeners.
 *
 * @param <T> type of the data
 */
public class DataSupport<T extends Data<?>> extends UndoableEditSupport
{
  /**
   * One list per state; a client registered for several states is in several lists.
   */
  private final Map<DataState,List<DataClient<T>>> clients = new EnumMap<>(DataState.class);

  public synchronized void addDataClient(DataClient<T> client, DataState... states)
  {
    for(DataState state : states)
    {
      List<DataClient<T>> list = this.clients.computeIfAbsent(state,s -> new ArrayList<>());

      // A client registered twice for a state is still told only once.
      if(!list.contains(client))
      {
        list.add(client);
      }
    }
  }

  public synchronized void removeDataClient(DataClient<T> client, DataState... states)
  {
    for(DataState state : states)
    {
      List<DataClient<T>> list = this.clients.get(state);

      if(list != null)
      {
        list.remove(client);
      }
    }
  }

  /**
   * The clients of the state in the order they are told.
   */
  synchronized List<DataClient<T>> getDataClients(DataState state)
  {
    // Example: registering a (FiFo), b (LiFo), c (FiFo), d (LiFo) gives the order a, c, d, b.
    List<DataClient<T>> fifo = new ArrayList<>();
    List<DataClient<T>> lifo = new ArrayList<>();

    // A state without clients gives an empty list.
    for(DataClient<T> client : this.clients.getOrDefault(state,Collections.emptyList()))
    {
      (client.getDataClientPriority() == DataClientPriority.LiFo ? lifo : fifo).add(client);
    }

    Collections.reverse(lifo);
    fifo.addAll(lifo);
    return(fifo);
  }

  /**
   * Changes data: the clients of the state are told that the data is changing, give their undoable
   * edits for each piece of data, and are told that it is changed.
   *
   * @param presentationName name of the change, as an undo action shows it
   */
  @SafeVarargs
  public final void changeData(String presentationName, DataState state, T... data)
  {
    List<T> list = Arrays.asList(data);
    // The clients are taken once, so a client added or removed while the change runs is not
    // affected this time.
    List<DataClient<T>> stateClients = this.getDataClients(state);
    DataChangeEvent<T> changing = new DataChangeEvent<>(this,list,DataChangeProgress.Changing);

    // All clients hear Changing before any of them is asked for undo edits.
    stateClients.forEach(c -> c.dataIsChanging(changing));

    // Collects the edits of all clients for all data, so one undo reverses the whole change.
    CompoundEdit edit = new NamedCompoundEdit(presentationName);

    for(DataClient<T> client : stateClients)
    {
      for(T d : list)
      {
        client.getUndoableEdits(d).forEach(edit::addEdit);
      }
    }

    // Ending makes the edit undoable; it is significant only if one of the added edits is.
    edit.end();

    DataChangeEvent<T> changed = new DataChangeEvent<>(this,list,DataChangeProgress.Changed);
    stateClients.forEach(c -> c.dataIsChanging(changed));

    // Without a significant edit nothing is posted, and the undo history stays as it was.
    if(edit.isSignificant())
    {
      this.postEdit(edit);
    }
  }

  /**
   * Tells the clients of {@link DataState#Information} about data that was changed elsewhere.
   */
  @SafeVarargs
  public final void inform(T... data)
  {
    // Only Changed is sent, and no undo edits are asked for.
    DataChangeEvent<T> changed = new DataChangeEvent<>(this,Arrays.asList(data),DataChangeProgress.Changed);
    this.getDataClients(DataState.Information).forEach(c -> c.dataIsChanging(changed));
  }

  private static final class NamedCompoundEdit extends CompoundEdit
  {
    private static final long serialVersionUID = 2791436585061913127L;

    private final String presentationName;

    private NamedCompoundEdit(String presentationName)
    {
      this.presentationName = presentationName;
    }

    @Override
    public String getPresentationName()
    {
      // Without a name, the standard name of CompoundEdit is shown.
      return(this.presentationName != null ? this.presentationName : super.getPresentationName());
    }
  }
}
