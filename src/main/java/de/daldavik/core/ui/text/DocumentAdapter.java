package de.daldavik.core.ui.text;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Document listener that runs one action on every change of the text.
 */
public class DocumentAdapter implements DocumentListener
{
  private final Runnable action;

  public DocumentAdapter(Runnable action)
  {
    // A null action throws at the first change.
    this.action = action;
  }

  @Override
  public void insertUpdate(DocumentEvent e)
  {
    this.action.run();
  }

  @Override
  public void removeUpdate(DocumentEvent e)
  {
    this.action.run();
  }

  @Override
  public void changedUpdate(DocumentEvent e)
  {
    // Attribute changes also run the action, even though the text stays the same.
    this.action.run();
  }
}
