package de.daldavik.core.util;

import java.lang.reflect.Array;
import java.util.Collection;

/**
 * Array helpers.
 */
public final class ArrayUtil
{
  private ArrayUtil()
  {
  }

  /**
   * A new array with the elements of the first array followed by those of the second; a null array
   * counts as empty.
   */
  @SuppressWarnings("unchecked")
  public static <T> T[] addArray(T[] first, T[] second, Class<T> type)
  {
    int n1 = first != null ? first.length : 0;
    int n2 = second != null ? second.length : 0;
    // A generic array cannot be created directly, so the element type comes from the class. Two
    // null arrays give an empty array, not null.
    T[] result = (T[])Array.newInstance(type,n1 + n2);

    if(n1 > 0)
    {
      System.arraycopy(first,0,result,0,n1);
    }

    if(n2 > 0)
    {
      System.arraycopy(second,0,result,n1,n2);
    }

    return(result);
  }

  /**
   * The elements of the collection in a new array of the type.
   */
  @SuppressWarnings("unchecked")
  public static <T> T[] toArray(Collection<? extends T> collection, Class<T> type)
  {
    // The array is sized exactly, so toArray fills it in place and does not allocate another. A
    // null collection throws.
    return(collection.toArray((T[])Array.newInstance(type,collection.size())));
  }
}
