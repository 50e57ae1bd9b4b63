package de.daldavik.core.ui.ribbon;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.ButtonModel;
import javax.swing.Icon;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.plaf.ButtonUI;

/**
 * Base of the ribbon buttons: a flat button that shows its frame only while the mouse is over it,
 * it is pressed or selected. The text position decides how the action is shown: below a large
 * icon (default), right of a small icon, or only the small icon.
 */
public abstract class RibbonAbstractButton extends AbstractButton
{
  private static final long serialVersionUID = 1L;

  public enum TextPosition
  {
    /** Only the small icon, no text. */
    NONE,
    /** Small icon, text on its right. */
    RIGHT,
    /** Large icon, text below it. */
    BOTTOM
  }

  private TextPosition textPosition = TextPosition.BOTTOM;

  protected RibbonAbstractButton(ButtonModel model, Action action, Icon icon)
  {
    this.setModel(model);
    // init installs the look and feel's UI and the icon; the model is set first so the UI starts
    // with it.
    this.init(null,icon);
    this.setRolloverEnabled(true);
    // The button stays flat until updateFrame fills it on rollover, press or selection.
    this.setContentAreaFilled(false);
    this.setBorderPainted(false);
    // Every model change, such as rollover, press, selection or enabling, goes through
    // updateFrame.
    this.addChangeListener(e -> this.updateFrame());

    if(action != null)
    {
      this.setAction(action);
    }

    // This runs even without an action, so the default BOTTOM layout is always applied.
    this.applyTextPosition();
  }

  @Override
  public void updateUI()
  {
    // The look and feel's plain button UI paints this button, under the ID returned below.
    this.setUI((ButtonUI)UIManager.getUI(this));
  }

  @Override
  public String getUIClassID()
  {
    return("ButtonUI");
  }

  public TextPosition getTextPosition()
  {
    return(this.textPosition);
  }

  public void setTextPosition(TextPosition textPosition)
  {
    this.textPosition = textPosition;
    this.applyTextPosition();
    this.revalidate();
    this.repaint();
  }

  /**
   * Whether a click on this button, shown as a choice in the window of a
   * {@link RibbonChoiceButton}, closes that window.
   */
  public boolean closeChoiceButtonWindow()
  {
    return(false);
  }

  @Override
  protected void configurePropertiesFromAction(Action action)
  {
    super.configurePropertiesFromAction(action);
    this.applyTextPosition();
  }

  @Override
  protected void actionPropertyChanged(Action action, String propertyName)
  {
    super.actionPropertyChanged(action,propertyName);

    if(Action.SMALL_ICON.equals(propertyName) || Action.LARGE_ICON_KEY.equals(propertyName))
    {
      // The icon is chosen again on either key, since a change of one may change which icon is
      // shown.
      this.setIcon(this.selectIcon((Icon)action.getValue(Action.SMALL_ICON),(Icon)action.getValue(Action.LARGE_ICON_KEY)));
    }
  }

  /**
   * The icon the text position asks for: the large one below a text, else the small one; the
   * other one if that is missing.
   */
  protected Icon selectIcon(Icon smallIcon, Icon largeIcon)
  {
    if(this.textPosition == TextPosition.BOTTOM)
    {
      return(largeIcon != null ? largeIcon : smallIcon);
    }

    return(smallIcon != null ? smallIcon : largeIcon);
  }

  private void applyTextPosition()
  {
    Action action = this.getAction();

    if(action != null)
    {
      this.setIcon(this.selectIcon((Icon)action.getValue(Action.SMALL_ICON),(Icon)action.getValue(Action.LARGE_ICON_KEY)));
    }

    // NONE hides the action's name, but the icon still comes from the action.
    this.setHideActionText(this.textPosition == TextPosition.NONE);

    if(this.textPosition == TextPosition.BOTTOM)
    {
      this.setHorizontalTextPosition(SwingConstants.CENTER);
      this.setVerticalTextPosition(SwingConstants.BOTTOM);
    }
    else
    {
      this.setHorizontalTextPosition(SwingConstants.TRAILING);
      this.setVerticalTextPosition(SwingConstants.CENTER);
    }
  }

  private void updateFrame()
  {
    ButtonModel model = this.getModel();
    // A selected button stays framed even when disabled; rollover and press only count while it is
    // enabled.
    boolean filled = this.isEnabled() && (model.isRollover() || model.isPressed()) || model.isSelected();

    // The frame is set only on a real change, because this listener runs on every model event.
    if(filled != this.isContentAreaFilled())
    {
      this.setContentAreaFilled(filled);
      this.setBorderPainted(filled);
    }
  }
}
