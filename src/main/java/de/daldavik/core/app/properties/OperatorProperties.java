package de.daldavik.core.app.properties;

import de.daldavik.core.app.CommandLine;
import de.daldavik.core.util.FileUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Settings made by the operator of an installation, such as the folder of the project files. They
 * are read once from "operator.properties" at the root of the class path and then from the file the
 * command-line option "-operator" names, whose entries win.
 */
public final class OperatorProperties
{
  static final String FILE_NAME = "operator.properties";

  static final String OPTION = "operator";

  private static final Logger LOG = Logger.getLogger(OperatorProperties.class.getName());

  /**
   * Volatile, so the double-checked creation below hands other threads a fully read instance.
   */
  private static volatile OperatorProperties instance;

  private final Properties properties = new Properties();

  private OperatorProperties()
  {
    // Read first, so entries of the operator's file loaded next override its entries.
    URL url = FileUtil.getRootPath(FILE_NAME);

    if(url != null)
    {
      try(InputStream in = url.openStream())
      {
        this.properties.load(in);
      }
      catch(IOException e)
      {
        // An unreadable file is logged and leaves the settings read so far in place.
        LOG.log(Level.WARNING,e.getLocalizedMessage(),e);
      }
    }

    String file = CommandLine.getInstance().getOptionValue(OPTION);

    if(file != null)
    {
      try(InputStream in = Files.newInputStream(Path.of(file)))
      {
        // Loading into the same Properties replaces the entries of the same key.
        this.properties.load(in);
      }
      catch(IOException e)
      {
        LOG.log(Level.WARNING,e.getLocalizedMessage(),e);
      }
    }
  }

  public static OperatorProperties getInstance()
  {
    // The files are read on the first call only; later changes to them are not seen.
    if(instance == null)
    {
      synchronized(OperatorProperties.class)
      {
        if(instance == null)
        {
          instance = new OperatorProperties();
        }
      }
    }

    return(instance);
  }

  /**
   * The value of the setting, or null when it is not made.
   */
  public String getProperty(String key)
  {
    return(this.properties.getProperty(key));
  }
}
