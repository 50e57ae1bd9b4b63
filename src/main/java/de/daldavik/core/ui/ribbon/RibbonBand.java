package de.daldavik.core.ui.ribbon;

import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

/**
 * Group of components in a {@link RibbonTask}, side by side, with the title of the band below
 * them.
 */
public class RibbonBand extends JPanel
{
  private static final long serialVersionUID = 1L;

  public RibbonBand(String title)
  {
    this.setName(title);
    this.setLayout(new BoxLayout(this,BoxLayout.X_AXIS));
    this.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(),title,TitledBorder.CENTER,TitledBorder.BOTTOM));
  }

  /**
   * Adds a vertical separator.
   */
  public void addSeparator()
  {
    this.add(new RibbonSeparator(RibbonSeparator.Align.VERTICAL));
  }

  /**
   * A band is never wider than it needs, so the bands of a task stay side by side on the left.
   */
  @Override
  public Dimension getMaximumSize()
  {
    return(new Dimension(this.getPreferredSize().width,Short.MAX_VALUE));
  }
}
