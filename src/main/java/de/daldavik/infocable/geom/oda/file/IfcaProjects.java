package de.daldavik.infocable.geom.oda.file;

import de.daldavik.core.app.properties.OperatorProperties;
import de.daldavik.core.util.FileUtil;

import java.awt.Component;
import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Objects;
import java.util.Optional;
import java.util.ResourceBundle;
import java.util.function.Function;

import javax.swing.JOptionPane;

public class IfcaProjects {

  /**
   * The bundle path is derived from this class's package, so the properties file must sit beside
   * the class.
   */
  private static final String BASE_NAME = FileUtil.getPackagePath(IfcaProjects.class.getName()) + "/ifcaprojects";
  private static final ResourceBundle RESOURCE = ResourceBundle.getBundle(BASE_NAME);
  /**
   * Turns the platform's separators into backslashes, then strips the root ("C:\" on Windows; on
   * Linux the root "/" stays as a leading backslash) by text replacement; a path without a root
   * gives a null root and throws a NullPointerException here.
   */
  private static final Function<String, String> REMOVE_ROOT = filePath -> { Path rootPath = Paths.get(filePath).getRoot(); return filePath.replace(File.separatorChar, '\\').replace(rootPath.toString(), "");};

  private File ifcaProjectsDirectory;
  private boolean valid;

  private IfcaProjects() {
  }

  public static IfcaProjects getInstance() {
    return IfcaProjectsHolder.INSTANCE;
  }

  /**
   * Holder idiom: the instance is created lazily on first getInstance() call, and class
   * initialisation makes that thread-safe.
   */
  private static class IfcaProjectsHolder {
    private static final IfcaProjects INSTANCE = new IfcaProjects();
  }

  /**
   * Returns the file path without its root and without the registered
   * {@code ifcaprojects} directory, with all path separators '\' replaced by
   * dots.
   * 
   * @param filePath an absolute filepath.
   * 
   * @return the remaining path with dots instead of '\'
   */
  public static String getDrName(String filePath) {
    // Example: "C:\ifca\proj\a\b.dxf" with ifcaprojects "D:\ifca" gives "ifca\proj\a\b.dxf", then
    // "\proj\a\b.dxf", then "proj.a.b.dxf".
    String drName = REMOVE_ROOT.apply(filePath);
    // When the property is unset, the empty prefix matches everything and replacing "" leaves the
    // path unchanged.
    String ifcaProjects = Optional.ofNullable(OperatorProperties.getInstance().getProperty("ifcaprojects"))
                                                .map(REMOVE_ROOT).orElse("");

    if (drName.startsWith(ifcaProjects)) {
      // replace() removes every occurrence of the prefix, not just the leading one.
      drName = drName.replace(ifcaProjects, "");
    }
    // The length check keeps a lone "\" as is, so it becomes ".".
    if (drName.startsWith("\\") && drName.length() > 1) {
      drName = drName.substring(1);
    }

    return drName.replace("\\", ".");
  }

  /**
   * Returns {@code true} if no valid {@code ifcaprojects} directory is
   * registered or the {@code selectedFile} is located below it.<br/>
   * Otherwise a confirm dialog is shown and {@code true} is returned only if
   * the user confirms it.
   * 
   * @param component    the parent component.
   * @param selectedFile the given selected file
   * @return {@code true} if the {@code selectedFile} may be used.
   */
  public static boolean isValidProjectPath(final Component component, final File selectedFile) {
    boolean isValidPath = true;
    boolean isInIfcaprojekt;
    final IfcaProjects instance = IfcaProjects.getInstance();
    // isValid() is only set by getIfcaProjectsDirectory, so before that call every path passes
    // without a dialog.
    if (instance.isValid()) {
      final String projectPath = Paths.get(OperatorProperties.getInstance().getProperty("ifcaprojects")).toString();
      // Case-insensitive prefix test, matching Windows file system behaviour.
      isInIfcaprojekt = selectedFile.getPath().toUpperCase().startsWith(projectPath.toUpperCase());
      if (!isInIfcaprojekt) {
        final String title = RESOURCE.getString("202ab7e7-f45b-4f81-b02b-d4dc2c3acc36");
        final String format = RESOURCE.getString("738e88ee-a2b6-4e74-87ca-ef030007753f");
        final String message = String.format(format, selectedFile.getPath(), projectPath);
        // Index 0 is the OK option; cancelling or closing the dialog rejects the path.
        isValidPath = JOptionPane.showConfirmDialog(component, message, title, JOptionPane.OK_CANCEL_OPTION,
                                                            JOptionPane.WARNING_MESSAGE) == JOptionPane.OK_OPTION;
      }
    }
    return isValidPath;
  }

  public boolean isValid() {
    return valid;
  }

  public File getIfcaProjectsDirectory(final Component component) {
    final String filePath = OperatorProperties.getInstance().getProperty("ifcaprojects");
    // The directory is resolved once and cached; later property changes are not re-read unless set
    // explicitly.
    if (Objects.isNull(ifcaProjectsDirectory)) {
      ifcaProjectsDirectory = getOperatorPropertiesDirectory(filePath);
    }
    // With an invalid property the user is asked each call whether to use the default directory;
    // declining yields null.
    if (!valid && !showConfirmDialog(component, filePath)) {
      return null;
    }
    return ifcaProjectsDirectory;
  }

  private File getOperatorPropertiesDirectory(final String filePath) {
    File file = null;
    if (Objects.nonNull(filePath)) {
      file = new File(filePath);
    }
    // valid stays false for a missing property, a missing path or a plain file.
    valid = file != null  && file.exists() && file.isDirectory();
    if (valid) {
      return file;
    }
    return getDefaultDirectory();
  }

  private boolean showConfirmDialog(final Component component, final String filePath) {
    String format = RESOURCE.getString("4a55377e-7b89-47b1-a694-f1faddecad43");
    String message = String.format(format, Optional.ofNullable(filePath).map(path -> "<b>" + path + "</b><br/>").orElse(""));
    String title = RESOURCE.getString("90f54c58-fa6e-4154-964b-8f1115c47b96");
    return JOptionPane.showConfirmDialog(component, message, title, JOptionPane.OK_CANCEL_OPTION,
                                                        JOptionPane.WARNING_MESSAGE) == JOptionPane.OK_OPTION;
  }
  
  private File getDefaultDirectory() {
    // Fallback is the "Documents" folder under the user's home directory.
    return new File(System.getProperty("user.home") + System.getProperty("file.separator") + "Documents");
  }

  public void setIfcaProjectsDirectory(File ifcaProjectsDirectory) {
    this.ifcaProjectsDirectory = ifcaProjectsDirectory;
  }
}
