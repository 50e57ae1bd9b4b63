package de.daldavik.core.ui.pane;

import de.daldavik.core.ui.image.DefaultResizableIcon;
import de.daldavik.core.util.ImgSize;

import javax.swing.Icon;
import javax.swing.UIManager;

/**
 * Text and icon shown while something is still being loaded, for example as placeholder node of a
 * tree or as title of a wait window.
 */
public final class BePatient
{
  /**
   * Text of the look and feel current when the class loads; null if it defines none.
   */
  public static final String BE_PATIENT = UIManager.getString("ProgressMonitor.progressText");

  public static final Icon ICON_BE_PATIENT = createIcon();

  private BePatient()
  {
  }

  private static Icon createIcon()
  {
    DefaultResizableIcon icon = new DefaultResizableIcon(UIManager.getIcon("OptionPane.informationIcon"));
    // Scales the information icon down to the small image size.
    icon.setDimension(ImgSize.SMALL.getSize());
    return(icon);
  }
}
