/*
 * A JFileChooser limited to one OdaFileFilter that checks the choice before approving it.
 * approveSelection routes by dialog type. Save dialogs ask before overwriting a writable file and
 * refuse a read-only one. Open dialogs require an existing file that matches the filter, or a
 * confirmed mismatch. A rejected choice keeps the chooser open, unless a prompt is closed or
 * cancelled, which cancels the whole selection.
 */
package de.daldavik.infocable.geom.oda.file;

import de.daldavik.core.util.FileUtil;

import java.io.File;
import java.io.IOException;
import java.util.Optional;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

public class OdaFileChooser extends JFileChooser {

  private static final long serialVersionUID = -3449938201243067336L;

  private static final Logger LOG = Logger.getLogger(OdaFileChooser.class.getName());

  private static final ResourceBundle RESOURCE = ResourceBundle.getBundle(FileUtil.getPackagePath(OdaFileChooser.class.getName()) + "/filechoosing");

  private final OdaFileFilter odaFileFilter;

  public OdaFileChooser(final File currentDirectory, final OdaFileFilter odaFileFilter) {
    this(currentDirectory, odaFileFilter, Optional.<String> empty());
  }

  /**
   * Construct a OdaFileChooser instance for given {@code currentDirectory} and
   * sets the given {@code odaFileFilter}. AcceptAllFileFilterUsed is set to
   * {@code false} and the {@code odaFileFilter} is set as filefilter.
   * 
   * @param currentDirectory the given current directory
   * @param odaFileFilter    the given file filter
   * @param exportFileName   the filename for export
   */
  public OdaFileChooser(final File currentDirectory, final OdaFileFilter odaFileFilter, final Optional<String> exportFileName) {
    super(currentDirectory);
    // With the accept-all filter turned off, the ODA filter is the only choice, and
    // confirmFileFilter relies on this when it checks getFileFilter.
    setAcceptAllFileFilterUsed(false);
    setFileFilter(odaFileFilter.getFileFilter());
    this.odaFileFilter = odaFileFilter;
    // An empty Optional leaves the chooser without a preselected file.
    exportFileName.map(File::new).ifPresent(this::setSelectedFile);
  }

  @Override
  public void approveSelection() {
    // super.approveSelection closes the dialog with APPROVE_OPTION, so skipping it keeps the
    // dialog open for another choice.
    if (confirmSelection(getSelectedFile())) {
      super.approveSelection();
    }
  }

  private boolean confirmSelection(final File selectedFile) {
    if (getDialogType() == SAVE_DIALOG) {
      return confirmSave(selectedFile);
    }
    if (getDialogType() == OPEN_DIALOG) {
      return confirmOpen(selectedFile);
    }
    // Custom dialog types are approved without checks.
    return true;
  }

  protected boolean confirmSave(final File selectedFile) {
    if (selectedFile.exists()) {
      if (selectedFile.canWrite()) {
        // showConfirmDialog returns true for "no", close and cancel, so only "yes" approves
        // overwriting the existing file.
        return !showConfirmDialog(RESOURCE.getString("35357f34-0e23-45d6-a9c1-1e382bbc363f"),
                                  RESOURCE.getString("adb87568-a2e9-4f71-985f-8f881b064e2e"),
                                  JOptionPane.YES_NO_CANCEL_OPTION);
      }
      // A file that exists but cannot be written is refused after a notice; a file that does not
      // exist yet is approved.
      showInfoDialog(RESOURCE.getString("b10d68ef-4523-40b1-8db6-1f27a7d38164"),
                     RESOURCE.getString("eb1d87de-b743-44c4-8fb1-ffae9a3b0f5a"));
      return false;
    }
    return true;
  }

  protected boolean confirmOpen(final File selectedFile) {
    return confirmFileExists(selectedFile) && confirmFileFilter(selectedFile);
  }

  private boolean confirmFileExists(final File selectedFile) {
    if (!selectedFile.exists()) {
      final String message = String.format(RESOURCE.getString("56cf5453-e13d-4717-96df-ffde0be29fee"), selectedFile.getPath());
      showInfoDialog(message, RESOURCE.getString("9fc39104-dd9f-40e3-b1a2-d4c89df347f2"));
      return false;
    }
    return true;
  }

  private boolean confirmFileFilter(final File selectedFile) {
    try {
      // The canonical file resolves links and relative parts. The filter accepts directories and
      // names ending in the extension, compared case-sensitively.
      if (getFileFilter().accept(selectedFile.getCanonicalFile())) {
        return true;
      }
      String message = String.format(RESOURCE.getString("5f12541c-744c-4f09-b536-ba704c1533ca"), odaFileFilter.name());
      // OK_OPTION equals YES_OPTION, not NO_OPTION, so confirming opens the unmatched file anyway;
      // cancel or close rejects it.
      return !showConfirmDialog(message, getFileFilter().getDescription(), JOptionPane.OK_CANCEL_OPTION);
    } catch (IOException ex) {
      // A path that cannot be made canonical is logged and rejected.
      LOG.log(Level.SEVERE, ex.getLocalizedMessage(), ex);
      return false;
    }
  }

  /**
   * Returns {@code true} if the user answered "no" or cancelled the dialog;
   * closing or cancelling also cancels the selection.
   */
  protected boolean showConfirmDialog(final String message, final String title, final int optionType) {
    int result = JOptionPane.showConfirmDialog(this, message, title, optionType);
    if (result == JOptionPane.CLOSED_OPTION || result == JOptionPane.CANCEL_OPTION) {
      cancelSelection();
      return true;
    }
    return result == JOptionPane.NO_OPTION;
  }

  protected void showInfoDialog(final String message, final String title) {
    JOptionPane.showMessageDialog(this, message, title, JOptionPane.INFORMATION_MESSAGE);
  }
}
