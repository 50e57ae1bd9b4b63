package de.daldavik.core.ui.text.document;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;

/**
 * Text of a number between a minimum and a maximum, of the type of the bounds (integral or
 * floating point). Only characters that can make up such a number are taken; the text is valid when
 * it is a number within the bounds.
 *
 * @param <T> type of the number
 */
public class NumberDocument<T extends Number> extends DefaultDocument
{
  private static final long serialVersionUID = 1L;

  private final T minimum;

  private final T maximum;

  private final boolean integral;

  public NumberDocument(T minimum, T maximum, Number value)
  {
    this.minimum = minimum;
    this.maximum = maximum;
    // Only Integer and Long bounds are integral; any other Number type is parsed as a double.
    this.integral = minimum instanceof Integer || minimum instanceof Long;

    if(value != null)
    {
      // Integral text never shows a fraction; for example, 3.7 becomes 3.
      this.setText(this.integral ? String.valueOf(value.longValue()) : String.valueOf(this.convert(value)));
    }
  }

  @Override
  public void insertString(int offset, String text, AttributeSet attributes) throws BadLocationException
  {
    if(text == null)
    {
      return;
    }

    for(char c : text.toCharArray())
    {
      // One unwanted character drops the whole insert. The order of characters is not checked
      // here; parse decides whether the text is a number.
      if(!(Character.isDigit(c) || c == '-' || c == '+' || !this.integral && (c == '.' || c == 'e' || c == 'E')))
      {
        return;
      }
    }

    super.insertString(offset,text,attributes);
  }

  /**
   * The number of the text, or null if the text is no number.
   */
  public T getValue()
  {
    Number number = this.parse();
    return(number == null ? null : this.convert(number));
  }

  @Override
  public boolean isValid()
  {
    Number number = this.parse();
    // Values are compared as doubles, so bounds of any Number type work.
    return(number != null
      && number.doubleValue() >= this.minimum.doubleValue()
      && number.doubleValue() <= this.maximum.doubleValue());
  }

  private Number parse()
  {
    String text = this.getText().trim();

    try
    {
      // Empty text throws NumberFormatException, so it reads as no number.
      return(this.integral ? (Number)Long.valueOf(text) : (Number)Double.valueOf(text));
    }
    catch(NumberFormatException e)
    {
      return(null);
    }
  }

  /**
   * The number in the type of the bounds.
   */
  @SuppressWarnings("unchecked")
  private T convert(Number number)
  {
    Object result;

    if(this.minimum instanceof Integer)
    {
      // Narrowing keeps the low bits; for example, 3000000000 becomes -1294967296 in an Integer
      // document.
      result = Integer.valueOf(number.intValue());
    }
    else if(this.minimum instanceof Long)
    {
      result = Long.valueOf(number.longValue());
    }
    else if(this.minimum instanceof Float)
    {
      result = Float.valueOf(number.floatValue());
    }
    else
    {
      // Bounds of any other type get a Double.
      result = Double.valueOf(number.doubleValue());
    }

    return((T)result);
  }
}
