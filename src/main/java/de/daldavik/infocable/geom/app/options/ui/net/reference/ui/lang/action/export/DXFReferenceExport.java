package de.daldavik.infocable.geom.app.options.ui.net.reference.ui.lang.action.export;

import de.daldavik.core.util.SwingUtil;
import de.daldavik.dxf.core.DXFDocument;
import de.daldavik.dxf.core.section.entities.DXFEntity;
import de.daldavik.dxf.core.section.entities.model.DXFInsertEntity;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.database.methods.infrastructure.DXFReferenceMethods;
import de.daldavik.infocable.geom.app.db.net.reference.DXFReferenceLoaderImpl;
import de.daldavik.infocable.geom.app.db.net.reference.res.DxfReferenceLoaderResourceUtil;
import de.daldavik.infocable.geom.app.model.symbol.DXFReferenceNode;
import de.daldavik.infocable.geom.app.options.ui.net.reference.res.DxfReferencesResourceUtil;
import de.daldavik.infocable.model.infrastructure.DrawingReference;

import java.awt.Component;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Objects;

import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

/**
 * Class containing methods to export DXF references
 * from IFCA into a chosen directory.
 *
 */
public class DXFReferenceExport
{
  /** The current working (here, the given initial) directory. */
  private static File currentDirectory = new File(System.getProperty("user.home")
                                         + System.getProperty("file.separator")
                                         + "Documents");

  /**
   * Opens a file chooser dialog and to select an output directory.
   * Exports the DXF drawing (represented by the node) and all
   * references that are included in the DXF drawing, as single files.
   *
   * @param parent  parent component, that controls the location
   *                of the dialogue
   * @param database  IFCA database interface
   * @param dxfReferenceNode  node, that represents the DXF reference (drawing) to be exported
   */
  public static void exportReference(Component parent, IfcaDatabase database, DXFReferenceNode dxfReferenceNode)
  {
    File outputDirectory = getOutputDirectory(parent);
    if (Objects.nonNull(outputDirectory))
    {
      // Each reference is written to its own file inside the chosen directory; an error on one
      // reference shows a dialog and the loop goes on with the next one.
      getExportReferences(dxfReferenceNode).stream().forEach(dxfReference->exportDrawingReference(parent, database, dxfReference, outputDirectory));
    }
  }


  /**
   * Exports a single DXF {@link DrawingReference} from database to the given output directory.
   *
   * @param parent  Parent screen or component for error messages.
   * @param database  IFCA database connection.
   * @param dxfReference  DXF reference (as database row) to export
   * @param outputDirectory  the directory the DXF will be exported to
   */
  private static void exportDrawingReference(Component parent, IfcaDatabase database, DrawingReference dxfReference,
                                             File outputDirectory)
  {

    // The file name is the reference name as stored, with no extension added, and an existing file
    // of that name is overwritten.
    File output = new File(outputDirectory,dxfReference.getName());
    if (Objects.nonNull(output))
    {
      exportCell(parent, database, dxfReference, output);
    }
  }


  /**
   * Returns the User-selected directory and assigns it in  the class variable
   * <code>currentDirectory</code>. If the user presses cancel, then <code>null</code> is returned.
   *
   * @param parent  parent component, that controls where the file chooser dialog
   *                is opened
   *
   * @return  the User selected directory or <code>null</code> in case of
   *                                  cancellation
   */
  private static File getOutputDirectory(Component parent)
  {
    // The chooser opens in the last directory the user picked, which is kept for the lifetime of
    // the class, starting in Documents under the user's home.
    JFileChooser filechooser = new JFileChooser(currentDirectory);
    filechooser.setMultiSelectionEnabled(false);
    filechooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
    filechooser.setDialogTitle(DxfReferencesResourceUtil.getString("51056462-4aa1-4d93-b225-0a19869e72a4"));
    // The dialog is attached to the window containing the parent, so it is centred on that window.
    if (filechooser.showSaveDialog(SwingUtilities.getWindowAncestor(parent)) == JFileChooser.APPROVE_OPTION)
    {
      File file = filechooser.getSelectedFile();
      // A selection that is not an existing directory counts as cancelled and leaves the
      // remembered directory as it was.
      if (file.isDirectory())
      {
        currentDirectory = file;
        return file;
      }
    }
    return null;
  }


  /**
   * Collects all references that are included in the DXF document
   * that has been displayed to the User as reference node.
   *
   * @param dxfReferenceNode  node representing the DXF reference displayed to the User
   *
   * @return  the reference itself and all references that are included in its DXF document
   */
  private static Collection<DrawingReference> getExportReferences(DXFReferenceNode dxfReferenceNode)
  {
    // The node's own reference goes first in the list, so the drawing itself is exported before
    // the references it contains.
    DrawingReference reference = dxfReferenceNode.getInstance();
    Collection<DrawingReference> drawingReferences = new ArrayList<>(2);
    drawingReferences.add(reference);
    DXFDocument dxfDocument =(DXFDocument)reference.getDocument();
    // Only inserts whose block is marked as a document reference are handed to the loader, which
    // adds the matching references to the same list.
    DXFReferenceLoaderImpl referenceLoader = (DXFReferenceLoaderImpl)dxfDocument.getReferenceLoader();

    // scan all insert entities, that refer to a block that is flagged as DXF
    // reference
    dxfDocument.getDXFEntities().stream().filter(dxfEntity->dxfEntity instanceof DXFInsertEntity &&
                                                 ((DXFInsertEntity)dxfEntity).getDXFBlockEntry().isDXFDocumentReference()).
    forEach(dxfEntity->referenceLoader.collectDXFInsertEntities((DXFInsertEntity)dxfEntity, drawingReferences));
    return drawingReferences;
  }


  /**
   * Exports the DXF to the file specified. Errors are shown in an error dialog.
   *
   * @param parent                Parent component for error messages
   * @param database              Database connection
   * @param dxfReference          DXF reference to export
   * @param file                  The file to save to
   */ 
  private static void exportCell(Component parent, IfcaDatabase database, DrawingReference dxfReference , File file)
  {
    DXFReferenceMethods dxfReferenceMethods = DXFReferenceMethods.getInstance(database);
    try (OutputStream outputStream = new FileOutputStream(file))
    {
      // The stream is closed by try-with-resources even when the export fails, so a failed export
      // can leave a partial or empty file behind.
      dxfReferenceMethods.exportDXFReference(dxfReference, outputStream,DxfReferenceLoaderResourceUtil.getString("8e151fdb-628c-4e13-a908-77a6d44314ee"));
    }
    catch (SQLException | IOException | InterruptedException e)
    {
      // Failures are only reported to the user and not rethrown; an interrupt is caught without
      // restoring the thread's interrupt flag.
      SwingUtil.showErrorDialog(SwingUtilities.getWindowAncestor(parent),e.getLocalizedMessage());
    }
  }

}
