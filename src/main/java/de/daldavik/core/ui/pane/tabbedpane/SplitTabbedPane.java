package de.daldavik.core.ui.pane.tabbedpane;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;

/**
 * Tabbed pane whose arrangement can be saved and restored: the order of the tabs, which the user
 * may change by dragging, and the selected tab. The tabs are named by their {@link #COMPONENT_KEY}.
 */
public class SplitTabbedPane extends TabbedPane
{
  private static final long serialVersionUID = 1L;

  private static final String SEPARATOR = ",";

  private static final String SELECTED = "*";

  /**
   * The arrangement as text: the keys of the tabs in their order, the selected one marked.
   */
  public String getConfiguration()
  {
    List<String> keys = new ArrayList<>();

    for(int i = 0; i < this.getTabCount(); i++)
    {
      Object key = this.getKey(this.getComponentAt(i));

      // Tabs without key are left out; setConfiguration then leaves them behind the keyed ones.
      if(key != null)
      {
        // Tabs a, b and c with b selected give "a,*b,c".
        keys.add((i == this.getSelectedIndex() ? SELECTED : "") + key);
      }
    }

    return(String.join(SEPARATOR,keys));
  }

  /**
   * Restores an arrangement from {@link #getConfiguration()}; keys of tabs that do not exist are
   * skipped, tabs missing in the text keep their place behind the others.
   */
  public void setConfiguration(String configuration)
  {
    int position = 0;
    Component selected = null;

    for(String entry : configuration.split(SEPARATOR))
    {
      boolean isSelected = entry.startsWith(SELECTED);
      int index = this.findByClientProperty(isSelected ? entry.substring(SELECTED.length()) : entry);

      if(index < 0)
      {
        continue;
      }

      if(isSelected)
      {
        // The component is kept, not the index, since the later moves shift the indices.
        selected = this.getComponentAt(index);
      }

      // Each found tab moves to the next free place from the front; "c,a" on tabs a, b, c gives c,
      // a, b.
      if(index != position)
      {
        this.moveTab(index,position);
      }

      position++;
    }

    if(selected != null)
    {
      this.setSelectedComponent(selected);
    }
  }

  private Object getKey(Component component)
  {
    return(component instanceof JComponent ? ((JComponent)component).getClientProperty(COMPONENT_KEY) : null);
  }
}
