package de.daldavik.core.app.data;

import de.daldavik.core.app.data.records.DataChangeProgress;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EventObject;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/**
 * Tells a {@link DataClient} about data that is being changed or was changed.
 *
 * @param <T> type of the data
 */
public class DataChangeEvent<T extends Data<?>> extends EventObject
{
  private static final long serialVersionUID = -4528512917336720394L;

  /**
   * Not serialized, as the data type need not be serializable; an event that is read back has null
   * data.
   */
  private final transient List<T> data;

  private final DataChangeProgress progress;

  public DataChangeEvent(Object source, List<T> data, DataChangeProgress progress)
  {
    super(source);
    // Copied and made read-only, so clients cannot change the list and later changes to the
    // caller's list do not reach it.
    this.data = Collections.unmodifiableList(new ArrayList<>(data));
    this.progress = progress;
  }

  public Collection<T> getData()
  {
    return(this.data);
  }

  /**
   * The data that passes the test.
   */
  public Collection<T> getData(Predicate<? super T> predicate)
  {
    // Gives a new list on each call; no match gives an empty list.
    return(this.data.stream().filter(predicate).collect(Collectors.toList()));
  }

  public DataChangeProgress getProgress()
  {
    return(this.progress);
  }
}
