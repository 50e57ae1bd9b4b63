package de.daldavik.core.app.data;

import de.daldavik.core.app.data.records.DataState;

import java.util.Objects;

/**
 * A piece of data together with what happened to it.
 *
 * @param <T> type of the data
 */
public class Data<T>
{
  private final T data;

  private final DataState dataState;

  public Data(T data, DataState dataState)
  {
    this.data = data;
    // The state is required, while the data itself may be null.
    this.dataState = Objects.requireNonNull(dataState);
  }

  public T getData()
  {
    return(this.data);
  }

  public DataState getCurrentDataState()
  {
    return(this.dataState);
  }
}
