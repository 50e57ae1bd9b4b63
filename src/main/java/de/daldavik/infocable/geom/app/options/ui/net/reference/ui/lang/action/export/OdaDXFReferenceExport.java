/*
 * Exports DXF references from the database into a folder under the temp directory's "Operator"
 * folder, deriving each subfolder and file name from the reference's drName.
 * odaExportReferenceToIfcaFolder writes a reference and then its visible direct children, while
 * odaExportSingleReferenceToIfcaFolder writes only the given reference after checking the
 * "ifcaprojects" operator property. Both skip files already on disk and route every write through
 * odaExportCell. odaExportCell records each written file in ExportedFiles, so
 * ExportedFiles.deleteAll can later remove it, and removes the file again when the export fails.
 */
package de.daldavik.infocable.geom.app.options.ui.net.reference.ui.lang.action.export;

import de.daldavik.core.app.Application;
import de.daldavik.core.app.properties.OperatorProperties;
import de.daldavik.core.util.SwingUtil;
import de.daldavik.core.util.debug.LoggingHandler;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.database.methods.geom.oda.OdaReferenceDatabaseMethods;
import de.daldavik.infocable.geom.app.db.net.reference.res.DxfReferenceLoaderResourceUtil;
import de.daldavik.infocable.geom.app.options.ui.net.reference.res.DxfReferencesResourceUtil;
import de.daldavik.infocable.geom.oda.file.OdaDxfFilePathUtil;
import de.daldavik.infocable.geom.oda.model.object.dxf.DxfReference;

import java.awt.Dialog;
import java.awt.Window;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.sql.SQLException;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.apache.commons.io.FilenameUtils;

/**
 * Class containing methods to export DXF references
 * from IFCA into the temporary operator directory.
 *
 */
public class OdaDXFReferenceExport {
  private static final Logger LOG = Logger.getLogger(OdaDXFReferenceExport.class.getName());

  static {
    // Attaches the shared logging handler once, when the class loads, so the messages below reach
    // it as well as the default handlers.
    LOG.addHandler(LoggingHandler.getInstance());
  }

  /**
   * Child folder appended to java.io.tmpdir by getOperatorDirectory.
   */
  public static final String OPERATOR_FILE_DIR_NAME = "Operator";

  /**
   * Private constructor to prevent instantiation
   */
  private OdaDXFReferenceExport() {
    // not called
  }

  /**
   * The "Operator" folder under the temp directory, joined as parent and child whether or not
   * java.io.tmpdir ends with a separator; the reference files are exported to and read from it.
   */
  public static String getOperatorDirectory() {
    return new File(System.getProperty("java.io.tmpdir"), OPERATOR_FILE_DIR_NAME).getPath();
  }

  public static boolean odaExportReferenceToIfcaFolder(IfcaDatabase database, DxfReference dxfReference) {
    String newDirectory = getOperatorDirectory();
    // The subfolder comes from getFilepathOfDxf(drName) and the file name from
    // getNameFromOperatorFileName(drName) plus ".dxf".
    newDirectory += File.separator + OdaDxfFilePathUtil.getFilepathOfDxf(dxfReference.getDrName());
    createDirectoryIfNeeded(newDirectory);
    String actualFileName = OdaDxfFilePathUtil.getNameFromOperatorFileName(dxfReference.getDrName()) + ".dxf";
    String fileCompletePath = newDirectory + File.separator + actualFileName;
    File outPutPath = new File(fileCompletePath);
    // AtomicBoolean because the forEach lambda below cannot assign a local variable; starting at
    // true means an already present root counts as exported.
    AtomicBoolean exported = new AtomicBoolean(true);
    // A file already present is not rewritten; with NOFOLLOW_LINKS, a symbolic link at this path
    // also counts as present.
    if (Files.notExists(outPutPath.toPath(), LinkOption.NOFOLLOW_LINKS)) {
      File output = new File(newDirectory, actualFileName);
      exported.set(odaExportCell(database, dxfReference, output));
    }
    // Only direct children are handled here, and null or invisible ones are dropped before any
    // folder is created.
    List<DxfReference> visibleReferences = dxfReference.getChildOdaDxfReferences().stream()
        .filter(reference -> Objects.nonNull(reference)).filter(reference -> reference.isVisible()).collect(Collectors.toList());

    if (!visibleReferences.isEmpty()) {
      //export visible child references not yet present as DXF or DWG
      visibleReferences.forEach(reference -> {
        String directoryPath = getOperatorDirectory();
        String pathOfReferenceFolder = directoryPath + File.separator + OdaDxfFilePathUtil.getFilepathOfDxf(reference.getDrName());
        createDirectoryIfNeeded(pathOfReferenceFolder);
        String actualChildName = OdaDxfFilePathUtil.getNameFromOperatorFileName(reference.getDrName()) + ".dxf";
        String pathOfReference = pathOfReferenceFolder + File.separator + actualChildName;
        // Same base name with ".dwg"; for a child named "A" both A.dxf and A.dwg are checked, and
        // either one suppresses the export.
        String dwgPath = pathOfReferenceFolder + File.separator + FilenameUtils.removeExtension(actualChildName) + ".dwg";
        if (Files.notExists(new File(pathOfReference).toPath(), LinkOption.NOFOLLOW_LINKS)
            && Files.notExists(new File(dwgPath).toPath(), LinkOption.NOFOLLOW_LINKS)) {
          // A failed child only clears the flag; the remaining children are still exported.
          if (!odaExportCell(database, reference, new File(pathOfReferenceFolder, actualChildName))) {
            exported.set(false);
          }
        }
      });
    }
    // False when the export of the reference or of one of its children failed.
    return exported.get();
  }

  public static boolean odaExportSingleReferenceToIfcaFolder(IfcaDatabase database, DxfReference dxfReference) {
    // The check only warns; the export below runs whether or not the root is valid.
    if (OdaDXFReferenceExport.isInvalidRoot()) {
      OdaDXFReferenceExport.showInvalidRootMessage();
    }
    String newDirectory = getOperatorDirectory();
    newDirectory += File.separator + OdaDxfFilePathUtil.getFilepathOfDxf(dxfReference.getDrName());
    createDirectoryIfNeeded(newDirectory);
    String actualFileName = OdaDxfFilePathUtil.getNameFromOperatorFileName(dxfReference.getDrName()) + ".dxf";
    String fileCompletePath = newDirectory + File.separator + actualFileName;
    File outPutPath = new File(fileCompletePath);
    boolean exported = true;
    if (Files.notExists(outPutPath.toPath(), LinkOption.NOFOLLOW_LINKS)) {
      File output = new File(newDirectory, actualFileName);
      exported = odaExportCell(database, dxfReference, output);

    }
    return exported;
  }

  private static void showInvalidRootMessage() {
    //show the warning message
    final String title = DxfReferencesResourceUtil.getString("144b6a79-d0a4-498c-94e2-36613ea37e77");
    // The localized text is a format string that receives the configured ifcaprojects value.
    final String message = String.format(DxfReferencesResourceUtil.getString("dd82a106-7d73-46da-af5a-d6cae0a37d0a"),
        OperatorProperties.getInstance().getProperty("ifcaprojects"));

    final JOptionPane jOptionPane = new JOptionPane(message, JOptionPane.INFORMATION_MESSAGE, JOptionPane.DEFAULT_OPTION);
    final JDialog dialog = jOptionPane.createDialog(getMainWindow(), title);
    LOG.log(Level.INFO, message);
    // Modeless and shown later on the event dispatch thread, so the calling export is not blocked
    // by the dialog.
    dialog.setModalityType(Dialog.ModalityType.MODELESS);
    dialog.setLocationRelativeTo(getMainWindow());
    SwingUtilities.invokeLater(() -> {
      dialog.setVisible(true);
    }); // end of code to be run on the EDT

  }

  private static Window getMainWindow() {
    // Uses the application's main frame when an Application instance exists and its Optional frame
    // is a Window, otherwise falls back to the currently active window.
    return Optional.<Application>ofNullable(Application.getInstance()).map(application -> application.getMainFrame())
        .filter(optinalJFrame -> optinalJFrame.isPresent()).map(optinalJFrame -> optinalJFrame.get()).filter(Window.class::isInstance)
        .map(Window.class::cast).orElseGet(() -> SwingUtil.getActiveWindow());
  }

  private static void createDirectoryIfNeeded(String directoryString) {
    File outPutPath = new File(directoryString);
    if (Files.notExists(outPutPath.toPath(), LinkOption.NOFOLLOW_LINKS)) {
      // mkdirs also creates every missing parent folder of the path.
      outPutPath.mkdirs();
    }
  }

  /**
   * True when ifcaprojects is unset, does not exist (links not followed), or exists but is not
   * readable; each case is logged at INFO.
   */
  public static boolean isInvalidRoot() {
    String ifcaProjects = OperatorProperties.getInstance().getProperty("ifcaprojects");
    boolean invalide = Objects.isNull(ifcaProjects);
    if (invalide) {
      LOG.log(Level.INFO, "System.getProperty(\"ifcaprojects\") is null!");
    }
    else {
      Path fileDirPath = new File(ifcaProjects).toPath();
      invalide = !pathExisting(fileDirPath);
      if ((!invalide) && (!Files.isReadable(fileDirPath))) {
        invalide = true;
        LOG.log(Level.INFO, "{0} is not readable!",new Object[]{fileDirPath.toString()});
      }
    }
    return invalide;
  }

  private static boolean pathExisting(Path filePath) {
    if (Files.exists(filePath, LinkOption.NOFOLLOW_LINKS)) {
      return true;
    }
    else {
      return false;
    }
  }

  /**
   * Exports the DXF to the file specified and registers it as exported file.
   * Errors are logged and an incomplete file is removed.
   *
   * @param database             Database connection
   * @param dxfReference         DXF reference to export
   * @param file                 The file to save to
   * @return false when the export failed
   */
  private static boolean odaExportCell(IfcaDatabase database, DxfReference dxfReference, File file) {
    OdaReferenceDatabaseMethods dxfReferenceMethods = OdaReferenceDatabaseMethods.getInstance(database);
    try (OutputStream outputStream = new FileOutputStream(file)) {
      dxfReferenceMethods.odaExportDXFReference(dxfReference, outputStream,
          DxfReferenceLoaderResourceUtil.getString("8e151fdb-628c-4e13-a908-77a6d44314ee"));
      // Registered only after the full write succeeded, so failed exports are not tracked for
      // later deletion.
      ExportedFiles.addFile(file);
      return true;
    }
    catch (SQLException | IOException | InterruptedException e) {   
      LOG.log(Level.WARNING, "Export of " + file + " failed", e);
      // Removes the partial file; otherwise the existence checks above would treat it as already
      // exported on the next call.
      file.delete();
      if (e instanceof InterruptedException) {
        // Restores the interrupt flag that was cleared when InterruptedException was thrown, so
        // callers can still see it.
        Thread.currentThread().interrupt();
      }
      return false;
    }
  }

  private static String getEtgName(DxfReference dxfReference) {
    return dxfReference.getLocality().getName();
  }

}
