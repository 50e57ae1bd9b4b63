package de.daldavik.core.ui.text;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

import javax.swing.JFormattedTextField;
import javax.swing.text.DateFormatter;

/**
 * Input of a date (without time) in the medium format of the default locale. Enter takes the
 * input and informs the action listeners.
 */
public class DateField extends JFormattedTextField
{
  private static final long serialVersionUID = 1L;

  public DateField()
  {
    super(new DateFormatter(DateFormat.getDateInstance(DateFormat.MEDIUM)));
    this.setColumns(10);
    // On focus loss, a valid input is taken and an invalid one reverts to the last date.
    this.setFocusLostBehavior(JFormattedTextField.COMMIT_OR_REVERT);
    // The field starts on today.
    this.setDateAsDefined(0);
  }

  /**
   * Shows the day of the point in time (milliseconds).
   */
  public void setDate(long time)
  {
    Calendar calendar = Calendar.getInstance();
    calendar.setTimeInMillis(time);
    this.setValue(startOfDay(calendar).getTime());
  }

  /**
   * Shows today moved by the number of days.
   */
  public void setDateAsDefined(int days)
  {
    Calendar calendar = Calendar.getInstance();
    // Calendar rolls into other months and years; for example, -1 on the first gives the last day
    // of the month before.
    calendar.add(Calendar.DAY_OF_MONTH,days);
    this.setValue(startOfDay(calendar).getTime());
  }

  /**
   * Start of the day shown, in milliseconds; a valid input not yet taken is taken first.
   */
  public long getTimestamp()
  {
    try
    {
      this.commitEdit();
    }
    catch(ParseException e)
    {
      // the last valid date stays
    }

    // The cast expects the Date that the formatter and the setters store.
    return(((Date)this.getValue()).getTime());
  }

  private static Calendar startOfDay(Calendar calendar)
  {
    // This gives midnight in the default time zone, so all values are local starts of day.
    calendar.set(Calendar.HOUR_OF_DAY,0);
    calendar.set(Calendar.MINUTE,0);
    calendar.set(Calendar.SECOND,0);
    calendar.set(Calendar.MILLISECOND,0);
    return(calendar);
  }
}
