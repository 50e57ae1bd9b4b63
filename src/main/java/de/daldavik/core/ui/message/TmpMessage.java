/*
 * Builds a small tooltip-coloured window holding the message and its type's icon, sized to fit,
 * and disposes it when a one-shot Swing timer fires after the configured duration. Showing the
 * window starts the timer, and hiding or disposing it stops the timer. A click closes it early if
 * the configuration asks for that.
 */
package de.daldavik.core.ui.message;

import de.daldavik.core.ui.message.res.MessageResourceUtil;

import java.awt.BorderLayout;
import java.awt.Window;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JWindow;
import javax.swing.Timer;
import javax.swing.UIManager;

/**
 * Message that shows up for a moment in a small window without frame and then vanishes by itself.
 * It appears where its configuration says, unless it is placed with setLocation.
 */
public class TmpMessage extends JWindow
{
  private static final long serialVersionUID = 1L;

  private final Timer timer;

  public TmpMessage(Window owner, MessageResourceUtil message, TmpMessageConfig config)
  {
    this(owner,message.getString(),config);
  }

  public TmpMessage(Window owner, String message, TmpMessageConfig config)
  {
    super(owner);

    MessageType type = config.getMessageType();
    // A null type gives a label with text only.
    JLabel label = new JLabel(message,type == null ? null : type.getIcon(),JLabel.LEADING);
    label.setForeground(UIManager.getColor("ToolTip.foreground"));

    JPanel panel = new JPanel(new BorderLayout());
    panel.setBackground(UIManager.getColor("ToolTip.background"));
    panel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(UIManager.getColor("ToolTip.foreground")),
      BorderFactory.createEmptyBorder(6,10,6,10)));
    panel.add(label,BorderLayout.CENTER);
    this.setContentPane(panel);
    this.pack();

    // Only an owner on screen gives a position to centre on; otherwise no location is set here.
    if(owner != null && owner.isShowing())
    {
      this.setLocationRelativeTo(owner);

      if(config.getLocation() == TmpMessageLocation.ABOVE)
      {
        // ABOVE keeps the centred x but puts the bottom edge at the owner's top: a 40 pixel high
        // message over an owner at y 200 goes to y 160.
        this.setLocation(this.getX(),owner.getY() - this.getHeight());
      }
    }

    this.timer = new Timer(config.getDuration().getMilliseconds(),e -> this.dispose());
    this.timer.setRepeats(false);

    if(config.isCloseOnClick())
    {
      panel.addMouseListener(new MouseAdapter()
      {
        @Override
        public void mouseClicked(MouseEvent e)
        {
          TmpMessage.this.dispose();
        }
      });
    }
  }

  /**
   * Showing starts the time after which the message vanishes.
   */
  @Override
  public void setVisible(boolean visible)
  {
    super.setVisible(visible);

    if(visible)
    {
      // restart rather than start, so showing the window again counts the full duration anew.
      this.timer.restart();
    }
    else
    {
      this.timer.stop();
    }
  }

  @Override
  public void dispose()
  {
    this.timer.stop();
    super.dispose();
  }
}
