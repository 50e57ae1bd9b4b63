package de.daldavik.core.app;

import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;
import java.util.stream.Collectors;

/**
 * {@link AppData} kept in the user's preferences ({@link Preferences#userRoot()}), one node per
 * branch; a branch is a path such as "patchen/deviceconnect".
 */
public class DefaultAppData extends AppData
{
  /**
   * Node under which all branches are kept.
   */
  static final String ROOT = "de/daldavik/appdata";

  private final Preferences preferences;

  public DefaultAppData(String branch)
  {
    this.preferences = Preferences.userRoot().node(ROOT + "/" + toNodePath(branch));
  }

  /**
   * The branch as a relative node path: empty steps are dropped and each step is cut to the
   * longest name a node may have.
   */
  static String toNodePath(String branch)
  {
    String path = Arrays.stream(String.valueOf(branch).split("/"))
                        .map(String::trim)
                        .filter(s -> !s.isEmpty())
                        .map(s -> s.length() > Preferences.MAX_NAME_LENGTH ? s.substring(0,Preferences.MAX_NAME_LENGTH) : s)
                        .collect(Collectors.joining("/"));

    return(path.isEmpty() ? "default" : path);
  }

  private static String toKey(String key)
  {
    return(key.length() > Preferences.MAX_KEY_LENGTH ? key.substring(0,Preferences.MAX_KEY_LENGTH) : key);
  }

  @Override
  public String getProperty(String key)
  {
    return(this.preferences.get(toKey(key),null));
  }

  @Override
  protected void putProperty(String key, String value)
  {
    if(value == null)
    {
      this.removeProperty(key);
    }
    else
    {
      this.preferences.put(toKey(key),value.length() > Preferences.MAX_VALUE_LENGTH ? value.substring(0,Preferences.MAX_VALUE_LENGTH) : value);
      this.flush();
    }
  }

  @Override
  public void removeProperty(String key)
  {
    this.preferences.remove(toKey(key));
    this.flush();
  }

  private void flush()
  {
    try
    {
      this.preferences.flush();
    }
    catch(BackingStoreException | IllegalStateException e)
    {
      Logger.getLogger(DefaultAppData.class.getName()).log(Level.FINE,e.getLocalizedMessage(),e);
    }
  }
}
