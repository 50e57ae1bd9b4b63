package de.daldavik.infocable.geom.oda.file;

import com.opendesign.td.SaveType;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * Provides a implementation for instances of the {@link FileFilter} to filter
 * files in a {@link javax.swing.JFileChooser} instance. Accepts all directories. The files
 * to accept are files with the extension of the instance.
 */
class OdaFileFilterImpl extends FileFilter {

  private final String extension;
  private final String description;
  private final SaveType saveType;

  /**
   * Constructs a instance for files with extension.
   * 
   * @param extension   the extension to construct the instance
   * @param description the description for the extension
   * @param saveType    the {@link SaveType} elected for the use of extension's export
   */
  OdaFileFilterImpl(final SaveType saveType, final String extension, final String description) {
    this.saveType = saveType;
    this.extension = extension;
    this.description = description;
  }

  @Override
  public boolean accept(File file) {
    // Directories are always accepted so the user can navigate; the extension test is
    // case-sensitive, unlike OdaFileFilter's pattern.
    return file.isDirectory() || file.getName().endsWith(getExtension());
  }

  SaveType getSaveType() {
    return this.saveType;
  }
  
  @Override
  public String getDescription() {
    return this.description;
  }

  String getExtension() {
    return this.extension;
  }
}
