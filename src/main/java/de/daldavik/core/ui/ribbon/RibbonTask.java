package de.daldavik.core.ui.ribbon;

import java.awt.Component;

import javax.swing.BoxLayout;
import javax.swing.JPanel;

/**
 * One task of the ribbon: its bands side by side, in the order they were created. The name of
 * the task is its title.
 */
public class RibbonTask extends JPanel
{
  private static final long serialVersionUID = 1L;

  public RibbonTask(String title)
  {
    this.setName(title);
    this.setLayout(new BoxLayout(this,BoxLayout.X_AXIS));
  }

  /**
   * The band with this title; if there is none, a new one is added at the end when create is
   * true, else null is returned.
   */
  public RibbonBand getBand(String title, boolean create)
  {
    for(Component component : this.getComponents())
    {
      if(component instanceof RibbonBand && title.equals(component.getName()))
      {
        return((RibbonBand)component);
      }
    }

    if(!create)
    {
      return(null);
    }

    RibbonBand band = new RibbonBand(title);
    this.add(band);
    this.revalidate();
    return(band);
  }
}
