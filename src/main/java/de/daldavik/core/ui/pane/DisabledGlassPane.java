/*
 * Greys a window translucently, centres an optional message and takes the focus while it is
 * active, so mouse and key input stop here; deactivate hides it again.
 */
package de.daldavik.core.ui.pane;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.GridBagLayout;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.UIManager;

/**
 * Glass pane that blocks the window while it is active: it greys the window, shows a message in
 * its middle and swallows the mouse and key input.
 */
public class DisabledGlassPane extends JComponent implements KeyListener
{
  private static final long serialVersionUID = 1L;

  private final JLabel messageLabel = new JLabel();

  public DisabledGlassPane()
  {
    // Not opaque, so what lies below is still painted; paintComponent then lays the grey with
    // alpha 96 of 255 over it.
    this.setOpaque(false);
    this.setLayout(new GridBagLayout());
    this.setBackground(new Color(128,128,128,96));
    this.messageLabel.setOpaque(true);
    this.messageLabel.setBackground(UIManager.getColor("Panel.background"));
    this.messageLabel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEtchedBorder(),
      BorderFactory.createEmptyBorder(8,16,8,16)));
    this.add(this.messageLabel);
    // An empty adapter is enough, because a component with mouse listeners receives the mouse
    // events itself instead of the components below.
    MouseAdapter swallower = new MouseAdapter()
    {
    };
    this.addMouseListener(swallower);
    this.addMouseMotionListener(swallower);
    this.addKeyListener(this);
    // Otherwise Tab and Shift+Tab would move the focus out before the key listener could consume
    // them.
    this.setFocusTraversalKeysEnabled(false);
  }

  /**
   * Blocks the window and shows the message.
   */
  public void activate(String message)
  {
    this.messageLabel.setText(message);
    this.messageLabel.setVisible(message != null && !message.isEmpty());
    this.setVisible(true);
    this.setFocusable(true);
    this.requestFocusInWindow();
  }

  /**
   * Releases the window.
   */
  public void deactivate()
  {
    this.setFocusable(false);
    this.setVisible(false);
  }

  @Override
  protected void paintComponent(Graphics g)
  {
    g.setColor(this.getBackground());
    g.fillRect(0,0,this.getWidth(),this.getHeight());
  }

  @Override
  public void keyPressed(KeyEvent e)
  {
    e.consume();
  }

  @Override
  public void keyReleased(KeyEvent e)
  {
    e.consume();
  }

  @Override
  public void keyTyped(KeyEvent e)
  {
    e.consume();
  }
}
