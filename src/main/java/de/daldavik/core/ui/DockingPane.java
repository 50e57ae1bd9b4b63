package de.daldavik.core.ui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JWindow;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * Pane docked to the upper edge of a component: a small window as wide as the component, with a
 * title bar (icon, title and, if closable, a close button) above the content. The window follows
 * the component when it moves or changes size. Closing it with its button informs the docking
 * pane listeners.
 */
public class DockingPane extends JPanel
{
  private static final long serialVersionUID = 1L;

  private final Component parent;

  /**
   * Copy-on-write, so a listener may add listeners while close runs them.
   */
  private final List<Runnable> listeners = new CopyOnWriteArrayList<>();

  private JWindow window;

  /**
   * Keeps the window docked when the component or its window moves or changes size.
   */
  private final ComponentAdapter follower = new ComponentAdapter()
  {
    @Override
    public void componentMoved(ComponentEvent e)
    {
      DockingPane.this.dock();
    }

    @Override
    public void componentResized(ComponentEvent e)
    {
      DockingPane.this.dock();
    }

    // Hiding the component hides the pane as well; showing the component again does not bring the
    // pane back.
    @Override
    public void componentHidden(ComponentEvent e)
    {
      DockingPane.this.showWindow(false);
    }
  };

  public DockingPane(Component parent, JComponent content, String title, Icon icon, boolean closable)
  {
    super(new BorderLayout());
    this.parent = parent;

    JPanel titleBar = new JPanel(new BorderLayout());
    titleBar.setBorder(BorderFactory.createEmptyBorder(2,4,2,2));
    titleBar.add(new JLabel(title,icon,JLabel.LEADING),BorderLayout.CENTER);

    if(closable)
    {
      JButton closeButton = new JButton(UIManager.getIcon("InternalFrame.closeIcon"));
      closeButton.setBorder(BorderFactory.createEmptyBorder(1,1,1,1));
      closeButton.setContentAreaFilled(false);
      closeButton.setFocusable(false);
      closeButton.addActionListener(e -> this.close());
      titleBar.add(closeButton,BorderLayout.EAST);
    }

    this.setBorder(BorderFactory.createEtchedBorder());
    this.add(titleBar,BorderLayout.NORTH);
    this.add(content,BorderLayout.CENTER);

    // Only the component is followed here; its window is followed once the docking window exists.
    parent.addComponentListener(this.follower);
  }

  /**
   * Called with no argument when the pane is closed with its close button.
   */
  public void addDockingPaneListener(Runnable listener)
  {
    this.listeners.add(listener);
  }

  /**
   * Shows the pane docked to its component, or hides it.
   */
  public void showWindow(boolean visible)
  {
    if(visible)
    {
      // The component's place on screen is unknown until it shows, so the request is ignored.
      if(!this.parent.isShowing())
      {
        return;
      }

      // The window is made once and owned by the component's window, so it stays above that
      // window.
      if(this.window == null)
      {
        Window owner = SwingUtilities.getWindowAncestor(this.parent);
        // Moving the whole window moves no component inside it, so the owner is followed as well.
        owner.addComponentListener(this.follower);
        this.window = new JWindow(owner);
        this.window.getContentPane().add(this,BorderLayout.CENTER);
      }

      // Docked before showing, so the window appears in place.
      this.dock();
      this.window.setVisible(true);
    }
    else if(this.window != null)
    {
      this.window.setVisible(false);
    }
  }

  /**
   * The height of the docked window.
   */
  protected int getDefaultHight()
  {
    return(this.getPreferredSize().height);
  }

  private void dock()
  {
    Window dockWindow = this.window;

    // getLocationOnScreen throws for a component that is not showing, hence the check.
    if(dockWindow == null || !this.parent.isShowing())
    {
      return;
    }

    Point location = this.parent.getLocationOnScreen();
    // The window lies over the component's top edge: the component's full width and the pane's
    // preferred height.
    dockWindow.setBounds(location.x,location.y,this.parent.getWidth(),this.getDefaultHight());
    dockWindow.validate();
  }

  private void close()
  {
    // Hidden before the listeners run, so they find the pane already closed.
    this.showWindow(false);

    for(Runnable listener : this.listeners)
    {
      listener.run();
    }
  }
}
