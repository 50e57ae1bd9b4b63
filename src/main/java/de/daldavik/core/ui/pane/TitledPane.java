/*
 * Lays out a title line in the north and an inner content panel in the centre. It routes add,
 * remove, removeAll and setLayout to that content panel, so callers fill the pane like an ordinary
 * container. In a collapsible pane, the toggle button and a click on a label title flip the state.
 * setCollapsed then hides or shows the content, swaps the tree icon and notifies the listeners.
 */
package de.daldavik.core.ui.pane;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.LayoutManager;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BiConsumer;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;

/**
 * Pane with a title line above its content: a text or any component (a label, a check box). A
 * collapsible pane has a button in its title line that hides and shows the content; the collapse
 * listeners learn each change. The layout and the components given to the pane itself belong to
 * its content.
 */
public class TitledPane extends JPanel
{
  private static final long serialVersionUID = 1L;

  private final JPanel content;

  private final JButton toggleButton;

  /**
   * Copy-on-write, so a listener may add listeners while being notified without breaking the
   * iteration.
   */
  private final List<BiConsumer<TitledPane,CollapsibleState>> collapseListeners = new CopyOnWriteArrayList<>();

  private CollapsibleState state = CollapsibleState.Expanded;

  public TitledPane(String title)
  {
    this(title,false);
  }

  public TitledPane(String title, boolean collapsible)
  {
    this(createTitleLabel(title),collapsible);
  }

  public TitledPane(JComponent titleComponent)
  {
    this(titleComponent,false);
  }

  public TitledPane(JComponent titleComponent, boolean collapsible)
  {
    super(new BorderLayout());

    JPanel titleLine = new JPanel(new BorderLayout());
    titleLine.setOpaque(false);
    // A one-pixel bottom line in the separator colour divides the title from the content.
    titleLine.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createMatteBorder(0,0,1,0,UIManager.getColor("Separator.foreground")),
      BorderFactory.createEmptyBorder(2,2,2,2)));
    titleLine.add(titleComponent,BorderLayout.CENTER);

    if(collapsible)
    {
      this.toggleButton = new JButton();
      this.toggleButton.setBorder(BorderFactory.createEmptyBorder(2,2,2,2));
      this.toggleButton.setContentAreaFilled(false);
      this.toggleButton.setFocusable(false);
      // Each click inverts the state: expanded becomes collapsed and collapsed becomes expanded.
      this.toggleButton.addActionListener(e -> this.setCollapsed(this.state == CollapsibleState.Expanded));
      titleLine.add(this.toggleButton,BorderLayout.WEST);

      // Other title components get no click handler, so a check box title keeps its own click
      // meaning.
      if(titleComponent instanceof JLabel)
      {
        titleComponent.addMouseListener(new MouseAdapter()
        {
          @Override
          public void mouseClicked(MouseEvent e)
          {
            TitledPane.this.setCollapsed(TitledPane.this.state == CollapsibleState.Expanded);
          }
        });
      }
    }
    else
    {
      this.toggleButton = null;
    }

    this.content = new JPanel(new FlowLayout(FlowLayout.LEFT));
    this.content.setOpaque(false);
    // super.addImpl bypasses the overridden addImpl, which would otherwise put the title line and
    // content into the content panel itself.
    super.addImpl(titleLine,BorderLayout.NORTH,-1);
    super.addImpl(this.content,BorderLayout.CENTER,-1);
    this.setBorder(BorderFactory.createEmptyBorder(2,2,2,2));
    this.updateToggleButton();
  }

  private static JLabel createTitleLabel(String title)
  {
    JLabel label = new JLabel(title);
    label.setFont(label.getFont().deriveFont(Font.BOLD));
    return(label);
  }

  /**
   * Called with the pane and its new state whenever it is collapsed or expanded.
   */
  public void addCollapseListener(BiConsumer<TitledPane,CollapsibleState> listener)
  {
    this.collapseListeners.add(listener);
  }

  /**
   * Hides the content.
   */
  public void collapse()
  {
    this.setCollapsed(true);
  }

  private void setCollapsed(boolean collapsed)
  {
    CollapsibleState newState = collapsed ? CollapsibleState.Collapsed : CollapsibleState.Expanded;

    // An unchanged state returns early, so collapse() on a collapsed pane neither relayouts nor
    // notifies listeners.
    if(newState == this.state)
    {
      return;
    }

    this.state = newState;
    this.content.setVisible(!collapsed);
    this.updateToggleButton();
    this.revalidate();
    this.repaint();
    // Listeners run after the layout update, so they already see the new visibility.
    this.collapseListeners.forEach(listener -> listener.accept(this,newState));
  }

  private void updateToggleButton()
  {
    if(this.toggleButton != null)
    {
      this.toggleButton.setIcon(UIManager.getIcon(this.state == CollapsibleState.Expanded ? "Tree.expandedIcon" : "Tree.collapsedIcon"));
    }
  }

  /**
   * The layout of the content; the pane's own layout while it is being built.
   */
  @Override
  public void setLayout(LayoutManager layout)
  {
    // The JPanel constructor calls setLayout before content is assigned, so a null content means
    // construction is still running.
    if(this.content == null)
    {
      super.setLayout(layout);
    }
    else
    {
      this.content.setLayout(layout);
    }
  }

  @Override
  protected void addImpl(Component component, Object constraints, int index)
  {
    this.content.add(component,constraints,index);
  }

  @Override
  public void remove(Component component)
  {
    // Components added through the pane sit in the content panel; anything else, such as the title
    // line, goes to the JPanel removal.
    if(component.getParent() == this.content)
    {
      this.content.remove(component);
    }
    else
    {
      super.remove(component);
    }
  }

  @Override
  public void removeAll()
  {
    // Only the content is cleared; the title line stays.
    this.content.removeAll();
  }
}
