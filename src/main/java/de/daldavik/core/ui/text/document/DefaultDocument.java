package de.daldavik.core.ui.text.document;

import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * Plain text document that can be read and replaced as a whole and says whether its text is valid.
 */
public class DefaultDocument extends PlainDocument
{
  private static final long serialVersionUID = 1L;

  /**
   * The whole text.
   */
  public String getText()
  {
    try
    {
      return(this.getText(0,this.getLength()));
    }
    catch(BadLocationException e)
    {
      // The range 0 to getLength is always within the text, so this is not expected.
      throw new IllegalStateException(e);
    }
  }

  /**
   * Replaces the whole text.
   */
  public void setText(String text)
  {
    try
    {
      // replace goes through insertString, so subclass limits also apply to text set here; a null
      // text just empties the document.
      this.replace(0,this.getLength(),text,null);
    }
    catch(BadLocationException e)
    {
      throw new IllegalStateException(e);
    }
  }

  /**
   * Whether the text is valid; any text is, unless a subclass says otherwise.
   */
  public boolean isValid()
  {
    return(true);
  }
}
