package de.daldavik.core.ui.text.document;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;

/**
 * Text of limited length: input beyond the maximum length is cut off; the text is valid while it
 * has at least the minimum length.
 */
public class LimitedTextDocument extends DefaultDocument
{
  private static final long serialVersionUID = 1L;

  private final int minLength;

  private final int maxLength;

  public LimitedTextDocument(int minLength, int maxLength)
  {
    this.minLength = minLength;
    this.maxLength = maxLength;
  }

  @Override
  public void insertString(int offset, String text, AttributeSet attributes) throws BadLocationException
  {
    if(text == null)
    {
      return;
    }

    // For example, with a maximum of 10 and 8 characters held, pasting 5 keeps only the first 2.
    // setText removes the old text first, so the room is counted without it.
    int room = this.maxLength - this.getLength();

    // A full document silently drops the input.
    if(room > 0)
    {
      super.insertString(offset,text.length() > room ? text.substring(0,room) : text,attributes);
    }
  }

  @Override
  public boolean isValid()
  {
    int length = this.getLength();
    return(length >= this.minLength && length <= this.maxLength);
  }
}
