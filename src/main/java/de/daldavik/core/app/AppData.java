package de.daldavik.core.app;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.util.Objects;

/**
 * Settings of a part of the program kept for the user between sessions (window bounds, divider
 * locations, last choices). Every value is stored as text under a key; the typed accessors convert
 * and fall back to the given default when a key is missing or its text does not parse.
 */
public abstract class AppData
{
  /**
   * The stored text of the key, or null.
   */
  public abstract String getProperty(String key);

  /**
   * Stores the text under the key; null removes the key.
   */
  protected abstract void putProperty(String key, String value);

  public abstract void removeProperty(String key);

  public String getProperty(String key, String defaultValue)
  {
    String value = this.getProperty(key);
    return(value != null ? value : defaultValue);
  }

  public void setProperty(String key, Object value)
  {
    this.putProperty(key,value != null ? value.toString() : null);
  }

  public boolean getBoolean(String key, boolean defaultValue)
  {
    String value = this.getProperty(key);
    return(value != null ? Boolean.parseBoolean(value.trim()) : defaultValue);
  }

  public void setBoolean(String key, boolean value)
  {
    this.putProperty(key,String.valueOf(value));
  }

  public int getInt(String key, int defaultValue)
  {
    try
    {
      String value = this.getProperty(key);
      return(value != null ? Integer.parseInt(value.trim()) : defaultValue);
    }
    catch(NumberFormatException e)
    {
      return(defaultValue);
    }
  }

  public void setInt(String key, int value)
  {
    this.putProperty(key,String.valueOf(value));
  }

  public long getLong(String key, long defaultValue)
  {
    try
    {
      String value = this.getProperty(key);
      return(value != null ? Long.parseLong(value.trim()) : defaultValue);
    }
    catch(NumberFormatException e)
    {
      return(defaultValue);
    }
  }

  public void setLong(String key, long value)
  {
    this.putProperty(key,String.valueOf(value));
  }

  public float getFloat(String key, float defaultValue)
  {
    try
    {
      String value = this.getProperty(key);
      return(value != null ? Float.parseFloat(value.trim()) : defaultValue);
    }
    catch(NumberFormatException e)
    {
      return(defaultValue);
    }
  }

  public void setFloat(String key, float value)
  {
    this.putProperty(key,String.valueOf(value));
  }

  /**
   * A color stored with its alpha as one ARGB number.
   */
  public Color getColor(String key, Color defaultValue)
  {
    try
    {
      String value = this.getProperty(key);
      return(value != null ? new Color(Integer.parseInt(value.trim()),true) : defaultValue);
    }
    catch(NumberFormatException e)
    {
      return(defaultValue);
    }
  }

  public void setColor(String key, Color color)
  {
    this.putProperty(key,color != null ? String.valueOf(color.getRGB()) : null);
  }

  /**
   * A size stored as "width,height".
   */
  public Dimension getDimemsion(String key, Dimension defaultValue)
  {
    int[] values = this.getInts(key,2);
    return(values != null ? new Dimension(values[0],values[1]) : defaultValue);
  }

  public void setDimension(String key, Dimension dimension)
  {
    this.putProperty(key,dimension != null ? dimension.width + "," + dimension.height : null);
  }

  /**
   * Bounds stored as "x,y,width,height".
   */
  public Rectangle getRectangle(String key, Rectangle defaultValue)
  {
    int[] values = this.getInts(key,4);
    return(values != null ? new Rectangle(values[0],values[1],values[2],values[3]) : defaultValue);
  }

  public void setRectangle(String key, Rectangle rectangle)
  {
    this.putProperty(key,rectangle != null ? rectangle.x + "," + rectangle.y + "," + rectangle.width + "," + rectangle.height : null);
  }

  /**
   * The comma-separated numbers of the key, or null when the key is missing or holds anything else
   * than the given count of numbers.
   */
  private int[] getInts(String key, int count)
  {
    String value = this.getProperty(key);

    if(Objects.isNull(value))
    {
      return(null);
    }

    String[] parts = value.split(",");

    if(parts.length != count)
    {
      return(null);
    }

    int[] values = new int[count];

    try
    {
      for(int i = 0;i < count;i++)
      {
        values[i] = Integer.parseInt(parts[i].trim());
      }
    }
    catch(NumberFormatException e)
    {
      return(null);
    }

    return(values);
  }
}
