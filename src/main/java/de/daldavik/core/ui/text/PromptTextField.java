/*
 * Paints a prompt in the look and feel's inactive text colour over the field after normal
 * painting, but only while the document is empty; setting the prompt repaints at once.
 */
package de.daldavik.core.ui.text;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.RenderingHints;

import javax.swing.JTextField;
import javax.swing.UIManager;

/**
 * Text field that shows a prompt in grey while it is empty.
 */
public class PromptTextField extends JTextField
{
  private static final long serialVersionUID = 1L;

  private String promptText;

  public void setPromptText(String promptText)
  {
    this.promptText = promptText;
    this.repaint();
  }

  @Override
  protected void paintComponent(Graphics g)
  {
    super.paintComponent(g);

    if(this.promptText != null && this.getDocument().getLength() == 0)
    {
      // A copy keeps the hint, colour and font from leaking into later painting, and finally
      // disposes it even if drawing throws.
      Graphics2D g2 = (Graphics2D)g.create();

      try
      {
        Insets insets = this.getInsets();
        g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g2.setColor(UIManager.getColor("TextField.inactiveForeground"));
        g2.setFont(this.getFont());
        // Centres the text vertically: height 24, ascent 12 and descent 4 give a baseline of
        // (24+12-4)/2 = 16.
        int baseline = (this.getHeight() + g2.getFontMetrics().getAscent() - g2.getFontMetrics().getDescent()) / 2;
        g2.drawString(this.promptText,insets.left,baseline);
      }
      finally
      {
        g2.dispose();
      }
    }
  }
}
