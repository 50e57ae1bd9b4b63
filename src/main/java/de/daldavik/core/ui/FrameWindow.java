package de.daldavik.core.ui;

import javax.swing.JFrame;
import javax.swing.WindowConstants;

/**
 * Top-level window of the program; closing it is left to the window's own handlers.
 */
public class FrameWindow extends JFrame
{
  private static final long serialVersionUID = 1L;

  public FrameWindow(String title)
  {
    super(title);
    // Closing does nothing by itself; a window listener has to dispose the window or end the
    // program.
    this.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
  }
}
