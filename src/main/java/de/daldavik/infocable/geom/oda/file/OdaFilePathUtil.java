/*
 * Shows OdaFileChooser dialogs for exporting to and opening ODA files. The last directory seen is
 * kept in a static field that both methods share, so each dialog starts where the previous one
 * ended, even one that was cancelled.
 */
package de.daldavik.infocable.geom.oda.file;

import com.opendesign.td.OdDbDatabase;

import java.awt.Component;
import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Stream;

import javax.swing.JFileChooser;

public class OdaFilePathUtil {

  /**
   * Contains the directory last shown in a file chooser. {@code null} until a
   * file chooser was used.
   */
  private static File currentDirectory = null;

  private OdaFilePathUtil() {
  }

  public static String chooseExportFileName(final Component parent, final OdaFileFilter odaFileFilter, final OdDbDatabase odDbDatabase) {
    // Preselects the database file name plus an underscore, the current date and the filter's
    // extension.
    final JFileChooser fileChooser = new OdaFileChooser(currentDirectory, odaFileFilter, getExportFileName(odDbDatabase, odaFileFilter)) {
      @Override
      protected boolean confirmSave(final File selectedFile) {
        // The overwrite check looks at the file that is written, with the extension appended below.
        return super.confirmSave(selectedFile.getName().lastIndexOf('.') < 0 ? new File(selectedFile.getPath() + "." + odaFileFilter.getExtension()) : selectedFile);
      }
    };
    String filePath = null;
    if (showFileChooserDialog(parent, fileChooser, false)) {
      filePath = fileChooser.getSelectedFile().getPath();
      // The extension is added only when the name has no dot at all, so "plan" becomes "plan.dxf"
      // for DXF, while "plan.v2" stays unchanged.
      if (fileChooser.getSelectedFile().getName().lastIndexOf('.') < 0) {
        filePath += ("." + odaFileFilter.getExtension());
      }
    }
    // The directory is recorded after a cancel as well; the returned path is null when the dialog
    // is not approved.
    currentDirectory = fileChooser.getCurrentDirectory();
    return filePath;
  }

  private static Optional<String> getExportFileName(final OdDbDatabase odDbDatabase, final OdaFileFilter odaFileFilter) {
    // A database without a file name gives an empty Optional, so no file is preselected.
    return Optional.ofNullable(odDbDatabase.getFilename())
                   .map(fileName -> fileName + "_" + getDateString() + "." + odaFileFilter.getExtension());
  }

  private static String getDateString() {
    final DateFormat dateFormat = new SimpleDateFormat(getDateFormatPattern());
    return dateFormat.format(Calendar.getInstance().getTime());
  }

  private static String getDateFormatPattern() {
    // Only the exact default locales "de" and "de_DE" get day-first order; all others, including
    // other German-speaking countries, use year-first order.
    if (Stream.of(Locale.GERMAN, Locale.GERMANY).anyMatch(locale -> Objects.equals(locale, Locale.getDefault()))) {
      return "dd-MM-yyyy";
    }
    return "yyyy-MM-dd";
  }

  public static File getSelectedFile(final OdaFileFilter odaFileFilter) {
    final JFileChooser fileChooser = new OdaFileChooser(currentDirectory, odaFileFilter, Optional.empty());
    File selectedFile = null;
    // A null directory is skipped, which leaves the chooser at its default directory.
    Optional.ofNullable(currentDirectory).ifPresent(fileChooser::setCurrentDirectory);
    // The open dialog has no parent component.
    if (showFileChooserDialog(null, fileChooser, true)) {
      selectedFile = fileChooser.getSelectedFile();
    }
    currentDirectory = fileChooser.getCurrentDirectory();
    return selectedFile;
  }

  private static boolean showFileChooserDialog(final Component parent, final JFileChooser fileChooser, final boolean open) {
    // Only APPROVE_OPTION counts; cancel, close and error all give false.
    if (open) {
      return fileChooser.showOpenDialog(parent) == JFileChooser.APPROVE_OPTION;
    }
    return fileChooser.showSaveDialog(parent) == JFileChooser.APPROVE_OPTION;
  }
}
