package de.daldavik.core.ui.progress;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GraphicsEnvironment;
import java.awt.Window;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

/**
 * Progress of a job, shown in a small window over its owner: title, sub title and a bar, which
 * runs endlessly for a job of unknown length. The methods may be called from any thread; the
 * window is handled on the event thread. A cancelled progress closes its window for good.
 */
public class Progress
{
  private final Component owner;

  private final boolean indeterminate;

  private String title;

  private String subTitle;

  private int percent;

  private boolean cancelled;

  private JDialog window;

  private JLabel titleLabel;

  private JLabel subTitleLabel;

  private JProgressBar bar;

  protected Progress(Component owner, String title, boolean indeterminate)
  {
    this.owner = owner;
    this.title = title;
    this.indeterminate = indeterminate;
  }

  public synchronized void setTitle(String title)
  {
    this.title = title;
    this.update();
  }

  public synchronized void setSubTitle(String subTitle)
  {
    this.subTitle = subTitle;
    this.update();
  }

  /**
   * Shows the progress with this percentage done (0 to 100).
   */
  public synchronized void show(int percent)
  {
    if(this.cancelled)
    {
      return;
    }

    // Clamped: 150 shows 100, -5 shows 0.
    this.percent = Math.max(0,Math.min(100,percent));
    this.open();
  }

  /**
   * Ends the progress and closes its window.
   */
  public synchronized void cancel()
  {
    this.cancelled = true;
    this.update();
  }

  /**
   * Opens the window, if it is not open yet.
   */
  protected synchronized void open()
  {
    // Headless, no window is made, but the state is still kept.
    if(!this.cancelled && this.window == null && !GraphicsEnvironment.isHeadless())
    {
      // window is only set on the event thread, so several calls may queue createWindow; its own
      // check makes the later ones return.
      SwingUtilities.invokeLater(this::createWindow);
    }

    this.update();
  }

  private void update()
  {
    // Swing components are touched only on the event thread; this runs after a createWindow queued
    // before it, since invokeLater keeps order.
    SwingUtilities.invokeLater(this::updateWindow);
  }

  private synchronized void createWindow()
  {
    if(this.cancelled || this.window != null)
    {
      return;
    }

    Window ownerWindow = this.owner instanceof Window ? (Window)this.owner : this.owner == null ? null : SwingUtilities.getWindowAncestor(this.owner);
    this.window = new JDialog(ownerWindow);
    this.window.setUndecorated(true);
    this.window.setFocusableWindowState(false);
    this.titleLabel = new JLabel();
    this.subTitleLabel = new JLabel();
    this.bar = new JProgressBar(0,100);
    this.bar.setIndeterminate(this.indeterminate);
    this.bar.setStringPainted(!this.indeterminate);

    JPanel panel = new JPanel(new BorderLayout(5,5));
    panel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createRaisedBevelBorder(),BorderFactory.createEmptyBorder(8,10,8,10)));
    panel.add(this.titleLabel,BorderLayout.NORTH);
    panel.add(this.subTitleLabel,BorderLayout.CENTER);
    panel.add(this.bar,BorderLayout.SOUTH);
    this.window.setContentPane(panel);
    // Filled before pack so the size fits the texts.
    this.updateWindow();
    this.window.pack();
    // At least 300 pixels wide, so the bar does not shrink to a short title.
    this.window.setSize(Math.max(300,this.window.getWidth()),this.window.getHeight());
    this.window.setLocationRelativeTo(ownerWindow);
    this.window.setVisible(true);
  }

  private synchronized void updateWindow()
  {
    if(this.window == null)
    {
      return;
    }

    if(this.cancelled)
    {
      // Once cancelled, createWindow never opens a window again and show is ignored.
      this.window.dispose();
      return;
    }

    this.titleLabel.setText(this.title);
    this.subTitleLabel.setText(this.subTitle);
    this.subTitleLabel.setVisible(this.subTitle != null && !this.subTitle.isEmpty());
    this.bar.setValue(this.percent);
  }
}
