package de.daldavik.infocable.geom.app.options.ui.net.reference.ui.lang.action.export;

import de.daldavik.core.app.properties.OperatorProperties;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Class used to store exported files from IFCA references that will be deleted 
 * by {@link #deleteAll()} if the operator property <code>deleteReferences</code> is set to 'delete'
 *
 */
public class ExportedFiles
{
  /**
   * Private constructor to prevent instantiation
   */
  private ExportedFiles() 
  {
      //not called
  }
  /** Files from IFCA exported for the System **/
  private static List<File> exportedFiles = new ArrayList<>(1);
  
    
  
  /**
   * Add an exported file to the list
   * 
   * @param file the exported file
   */
  public static void addFile(final File file)
  {
    // The list only grows until deleteAll actually deletes; null entries and duplicates are
    // accepted and skipped or retried later.
    exportedFiles.add(file);
  }
 
  
  /**
   * Deletes the files that have been created if the operator property <code>deleteReferences</code>
   * is set to <b>'delete'</b>
   */
  public static void deleteAll()
  {
    String delete = OperatorProperties.getInstance().getProperty("deleteReferences");
    // The list is kept, not cleared, unless the property is exactly "delete", so files pile up
    // across calls when deletion is off.
    if (null != delete && !exportedFiles.isEmpty() && delete.equals("delete"))
    {
      exportedFiles.stream().forEach(file -> deleteFile(file));
      exportedFiles.clear();
    }    
  }
  
  /**
   * Deletes a file
   * @param file the file to delete, ignored if <code>null</code>
   */
  private static void deleteFile(final File file)
  {
    if(Objects.nonNull(file))
    {
      // The result of delete is ignored, so a file that cannot be removed is still dropped from
      // the list.
      file.delete();
    }
  }
  
}
