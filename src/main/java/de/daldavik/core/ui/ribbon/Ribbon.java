package de.daldavik.core.ui.ribbon;

import javax.swing.JTabbedPane;

/**
 * The ribbon: a tab per {@link RibbonTask}, titled with the task's title, showing the task's
 * bands.
 */
public class Ribbon extends JTabbedPane
{
  private static final long serialVersionUID = 1L;

  public Ribbon()
  {
    // Tabs that do not fit scroll in one row instead of wrapping into more rows.
    super(JTabbedPane.TOP,JTabbedPane.SCROLL_TAB_LAYOUT);
  }

  /**
   * The task with this title, or null.
   */
  public RibbonTask getTask(String title)
  {
    return(this.getTask(title,false));
  }

  /**
   * The task with this title; if there is none, a new one is added as last tab when create is
   * true, else null is returned.
   */
  public RibbonTask getTask(String title, boolean create)
  {
    for(int i = 0; i < this.getTabCount(); i++)
    {
      // Tabs are matched by component name, which RibbonTask sets to its title, and tabs of other
      // types are skipped. A null title throws as soon as a task tab is compared.
      if(this.getComponentAt(i) instanceof RibbonTask && title.equals(this.getComponentAt(i).getName()))
      {
        return((RibbonTask)this.getComponentAt(i));
      }
    }

    if(!create)
    {
      return(null);
    }

    RibbonTask task = new RibbonTask(title);
    this.addTab(title,task);
    return(task);
  }
}
