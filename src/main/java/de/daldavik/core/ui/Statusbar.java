package de.daldavik.core.ui;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * Status bar: a status text with icon on the left and a component that the current job puts in
 * beside it. Both may be set from any thread.
 */
public class Statusbar extends JPanel
{
  private static final long serialVersionUID = 1L;

  private final JLabel statusLabel = new JLabel();

  private final JPanel componentPanel = new JPanel(new BorderLayout());

  public Statusbar()
  {
    // 5 pixels between the status text and the job's component.
    super(new BorderLayout(5,0));
    this.setBorder(BorderFactory.createEmptyBorder(2,5,2,5));
    this.add(this.statusLabel,BorderLayout.WEST);
    this.add(this.componentPanel,BorderLayout.CENTER);
  }

  /**
   * Shows the text and icon; null clears them.
   */
  public void setStatusTextAndIcon(String text, Icon icon)
  {
    runOnEventThread(() ->
    {
      this.statusLabel.setText(text);
      this.statusLabel.setIcon(icon);
    });
  }

  /**
   * Shows the component in place of the one shown before; null removes it.
   */
  public void setStatusbarComponent(JComponent component)
  {
    runOnEventThread(() ->
    {
      // The old component is removed first, so at most one is shown.
      this.componentPanel.removeAll();

      if(component != null)
      {
        this.componentPanel.add(component,BorderLayout.CENTER);
      }

      // Needed after changing the children of a panel that is already shown.
      this.componentPanel.revalidate();
      this.componentPanel.repaint();
    });
  }

  private static void runOnEventThread(Runnable runnable)
  {
    // On the event thread the change is made at once; from other threads it is queued and may
    // happen after the call returns.
    if(SwingUtilities.isEventDispatchThread())
    {
      runnable.run();
    }
    else
    {
      SwingUtilities.invokeLater(runnable);
    }
  }
}
