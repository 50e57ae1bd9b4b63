package de.daldavik.core.ui.pane.tabbedpane;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JTabbedPane;

/**
 * Tabbed pane whose tabs can be moved by dragging them with the mouse. Tab components can be
 * marked with a key as client property {@link #COMPONENT_KEY} and found again by it.
 */
public class TabbedPane extends JTabbedPane
{
  private static final long serialVersionUID = 1L;

  /**
   * Client property of a tab component naming it.
   */
  public static final String COMPONENT_KEY = "TabbedPane.ComponentKey";

  private boolean dragEnabled = true;

  private int draggedIndex = -1;

  public TabbedPane()
  {
    MouseAdapter dragger = new MouseAdapter()
    {
      @Override
      public void mousePressed(MouseEvent e)
      {
        // -1 when the press is not on a tab, which stops dragging until the next press.
        TabbedPane.this.draggedIndex = TabbedPane.this.indexAtLocation(e.getX(),e.getY());
      }

      @Override
      public void mouseDragged(MouseEvent e)
      {
        int index = TabbedPane.this.indexAtLocation(e.getX(),e.getY());

        if(TabbedPane.this.dragEnabled && TabbedPane.this.draggedIndex >= 0 && index >= 0 && index != TabbedPane.this.draggedIndex)
        {
          TabbedPane.this.moveTab(TabbedPane.this.draggedIndex,index);
          // The dragged tab now sits at the new index; following it lets one drag pass several
          // tabs.
          TabbedPane.this.draggedIndex = index;
        }
      }

      @Override
      public void mouseReleased(MouseEvent e)
      {
        TabbedPane.this.draggedIndex = -1;
      }
    };

    this.addMouseListener(dragger);
    this.addMouseMotionListener(dragger);
  }

  public void setDragEnabled(boolean dragEnabled)
  {
    this.dragEnabled = dragEnabled;
  }

  /**
   * Index of the tab whose component carries this key, or -1.
   */
  public int findByClientProperty(String key)
  {
    for(int i = 0; i < this.getTabCount(); i++)
    {
      Component component = this.getComponentAt(i);

      if(component instanceof JComponent && key.equals(((JComponent)component).getClientProperty(COMPONENT_KEY)))
      {
        return(i);
      }
    }

    return(-1);
  }

  /**
   * Moves the tab with all it shows to another index; a selected tab stays selected.
   */
  protected void moveTab(int from, int to)
  {
    Component component = this.getComponentAt(from);
    String title = this.getTitleAt(from);
    Icon icon = this.getIconAt(from);
    String tip = this.getToolTipTextAt(from);
    boolean enabled = this.isEnabledAt(from);
    boolean selected = this.getSelectedIndex() == from;

    this.removeTabAt(from);
    // Only title, icon, component, tip and enabled state are carried over to the new tab.
    this.insertTab(title,icon,component,tip,to);
    this.setEnabledAt(to,enabled);

    if(selected)
    {
      // Removing the selected tab moves the selection elsewhere, so it is set again on the new
      // index.
      this.setSelectedIndex(to);
    }
  }
}
