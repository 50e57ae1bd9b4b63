package de.daldavik.core.ui.ribbon;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.Action;
import javax.swing.BoxLayout;
import javax.swing.DefaultButtonModel;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

/**
 * Ribbon button that opens a window with its components when it is clicked; the window closes
 * when the user clicks outside of it or when {@link #closePopup()} is called.
 */
public class RibbonDropDownButton extends RibbonAbstractButton
{
  private static final long serialVersionUID = 1L;

  private final RibbonPopupWindowPosition position;

  private final JPopupMenu popup = new JPopupMenu();

  private final JPanel content = new JPanel();

  public RibbonDropDownButton(Action action, RibbonPopupWindowPosition position, JComponent... components)
  {
    super(new DefaultButtonModel(),action,null);
    this.position = position;
    // Components are listed top to bottom, and the LEFT_ALIGNMENT set below keeps their left edges
    // in line.
    this.content.setLayout(new BoxLayout(this.content,BoxLayout.Y_AXIS));
    this.popup.setLayout(new BorderLayout());
    this.popup.add(this.content,BorderLayout.CENTER);
    this.setComponents(components);
    // Every click opens the window, whether or not an action is set.
    this.addActionListener(e -> this.showPopup());
  }

  /**
   * Replaces the components of the window.
   */
  public void setComponents(JComponent... components)
  {
    this.content.removeAll();

    for(JComponent component : components)
    {
      component.setAlignmentX(Component.LEFT_ALIGNMENT);
      this.content.add(component);
    }

    this.content.revalidate();

    // An open window is resized to fit the new content.
    if(this.popup.isVisible())
    {
      this.popup.pack();
    }
  }

  /**
   * Whether the window is open.
   */
  public boolean isPopulated()
  {
    return(this.popup.isVisible());
  }

  public void closePopup()
  {
    this.popup.setVisible(false);
  }

  protected void showPopup()
  {
    // The window is not opened when it is empty or when the button is off screen, because
    // JPopupMenu.show needs an invoker that is showing.
    if(this.content.getComponentCount() == 0 || !this.isShowing())
    {
      return;
    }

    switch(this.position)
    {
      case LEFT:
      default:
        // The window opens directly under the button, with the left edges in line.
        this.popup.show(this,0,this.getHeight());
        break;
    }
  }
}
