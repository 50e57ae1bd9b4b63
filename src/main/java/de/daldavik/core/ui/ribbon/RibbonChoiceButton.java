package de.daldavik.core.ui.ribbon;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JComponent;

/**
 * Ribbon button offering a choice of buttons in its window, listed with small icon and text; it
 * shows the current choice. A click on a choice performs it and makes it the current one; the
 * window closes if the choice asks for it ({@link RibbonAbstractButton#closeChoiceButtonWindow()}).
 */
public class RibbonChoiceButton extends RibbonDropDownButton
{
  private static final long serialVersionUID = 1L;

  private final JComponent[] choices;

  private int current = -1;

  public RibbonChoiceButton(RibbonPopupWindowPosition position, JComponent... choices)
  {
    // The action is null, so a click opens the window, and showCurrent supplies the icon and text.
    super(null,position,choices);
    // The array is copied, so the indices captured by the listeners stay valid if the caller
    // changes its array.
    this.choices = choices.clone();

    for(int i = 0; i < choices.length; i++)
    {
      if(choices[i] instanceof AbstractButton)
      {
        AbstractButton button = (AbstractButton)choices[i];
        // This copy of the loop index is needed because the lambda takes an effectively final
        // value.
        int index = i;

        if(button instanceof RibbonAbstractButton)
        {
          ((RibbonAbstractButton)button).setTextPosition(TextPosition.RIGHT);
        }

        button.addActionListener(e -> this.chosen(index,button));

        // The first button among the choices becomes current. Components that are not buttons can
        // never be chosen.
        if(this.current < 0)
        {
          this.setCurrent(i);
        }
      }
    }
  }

  /**
   * Makes the choice at this index the current one; an index without a button is ignored.
   */
  public void setCurrent(int index)
  {
    if(index < 0 || index >= this.choices.length || !(this.choices[index] instanceof AbstractButton))
    {
      return;
    }

    this.current = index;
    this.showCurrent();
  }

  @Override
  public void setTextPosition(TextPosition textPosition)
  {
    super.setTextPosition(textPosition);
    this.showCurrent();
  }

  private void chosen(int index, AbstractButton button)
  {
    this.setCurrent(index);

    if(button instanceof RibbonAbstractButton && ((RibbonAbstractButton)button).closeChoiceButtonWindow())
    {
      this.closePopup();
    }
  }

  private void showCurrent()
  {
    // Nothing is shown while no choice is current, for example when no choice is a button.
    if(this.choices == null || this.current < 0)
    {
      return;
    }

    // The cast holds because setCurrent accepts only indices of buttons.
    AbstractButton button = (AbstractButton)this.choices[this.current];
    Action action = button.getAction();

    if(action != null)
    {
      this.setIcon(this.selectIcon((Icon)action.getValue(Action.SMALL_ICON),(Icon)action.getValue(Action.LARGE_ICON_KEY)));
      // NONE shows the icon only; the tooltip still names the choice.
      this.setText(this.getTextPosition() == TextPosition.NONE ? null : (String)action.getValue(Action.NAME));
      this.setToolTipText((String)action.getValue(Action.SHORT_DESCRIPTION));
    }
    else
    {
      this.setIcon(button.getIcon());
      this.setText(this.getTextPosition() == TextPosition.NONE ? null : button.getText());
      this.setToolTipText(button.getToolTipText());
    }

    this.revalidate();
    this.repaint();
  }
}
