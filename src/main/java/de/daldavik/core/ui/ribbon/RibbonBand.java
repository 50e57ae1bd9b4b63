package de.daldavik.core.ui.ribbon;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

/**
 * Group of components in a {@link RibbonTask}, side by side (in further rows where the width
 * ends), with the title of the band below them.
 */
public class RibbonBand extends JPanel
{
  private static final long serialVersionUID = 1L;

  public RibbonBand(String title)
  {
    this.setName(title);
    // This is the same wrapping layout as the task, so a band's components go into further rows
    // where the width ends.
    this.setLayout(new RibbonTask.WrapLayout());
    // The title is centred under the content.
    this.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(),title,TitledBorder.CENTER,TitledBorder.BOTTOM));
  }

  /**
   * Adds a vertical separator.
   */
  public void addSeparator()
  {
    this.add(new RibbonSeparator(RibbonSeparator.Align.VERTICAL));
  }
}
