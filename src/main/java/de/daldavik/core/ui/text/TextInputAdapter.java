package de.daldavik.core.ui.text;

import de.daldavik.core.ui.text.document.LimitedTextDocument;

import javax.swing.JTextField;

/**
 * Text input of a given width (in columns) that takes at most a given number of characters.
 */
public class TextInputAdapter extends JTextField
{
  private static final long serialVersionUID = 1L;

  public TextInputAdapter(int columns, int maxLength)
  {
    // There is no minimum length, and the document cuts off input beyond maxLength.
    super(new LimitedTextDocument(0,maxLength),null,columns);
  }

  /**
   * Empties the input.
   */
  public void clear()
  {
    this.setText(null);
  }
}
