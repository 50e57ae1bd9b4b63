package de.daldavik.core.app.reports.controller;

import de.daldavik.core.util.SwingUtil;

import java.io.File;
import java.io.IOException;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;

/**
 * Saves a report in one file format, known by its file extension.
 */
public abstract class ReportExporter
{
  private final String description;

  private final String extension;

  /**
   * @param description the format as a file dialog names it
   * @param extension the file extension, without the dot
   */
  protected ReportExporter(String description, String extension)
  {
    this.description = description;
    // The extension is lower-cased once, so accept and saveAs compare names without regard to
    // case: "Report.PDF" matches "pdf".
    this.extension = extension.toLowerCase(Locale.ROOT);
  }

  public String getDescription()
  {
    return(this.description);
  }

  public String getExtension()
  {
    return(this.extension);
  }

  /**
   * Whether a file dialog shows the file: folders and files of this format.
   */
  public boolean accept(File file)
  {
    return(file.isDirectory() || file.getName().toLowerCase(Locale.ROOT).endsWith("." + this.extension));
  }

  /**
   * Saves the report in the file, adding the extension where the name lacks it; a failure is logged
   * and shown to the user.
   */
  public void saveAs(File file)
  {
    // "report" becomes "report.pdf", while "report.PDF" is kept as it is.
    File target = file.getName().toLowerCase(Locale.ROOT).endsWith("." + this.extension) ? file : new File(file.getPath() + "." + this.extension);

    try
    {
      this.write(target);
    }
    catch(IOException | RuntimeException e)
    {
      Logger.getLogger(ReportExporter.class.getName()).log(Level.SEVERE,e.getLocalizedMessage(),e);
      // The failure is not passed on, so the caller of saveAs never learns of it. The dialog is
      // shown on the event thread.
      SwingUtilities.invokeLater(() -> SwingUtil.showErrorDialog(SwingUtil.getWindow(),String.valueOf(e.getLocalizedMessage())));
    }
  }

  protected abstract void write(File file) throws IOException;
}
