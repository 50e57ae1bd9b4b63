package de.daldavik.core.ui.ribbon;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JToggleButton;

/**
 * Toggle button of the ribbon. Its selection and the selection of its action
 * ({@link Action#SELECTED_KEY}, see {@link RibbonAction#setSelected(boolean)}) are kept in step
 * both ways; in a {@link RibbonButtonGroup} only one button is selected.
 */
public class RibbonToggleButton extends RibbonAbstractButton
{
  private static final long serialVersionUID = 1L;

  public RibbonToggleButton(Action action)
  {
    super(new JToggleButton.ToggleButtonModel(),action,null);
    // A click changes the selection while the button is still pressed; the action follows once it
    // is released, so a dialog that the action opens, taking the focus, does not release the button
    // a second time and switch it off again.
    this.addItemListener(e -> { if(!this.getModel().isPressed()) this.selectionToAction(); });
    // On release, the action takes the new state that the item listener left alone while the
    // button was pressed.
    this.addActionListener(e -> this.selectionToAction());
  }

  public RibbonToggleButton(Action action, boolean selected)
  {
    this(action);
    // The state is set after the action is bound, so the item listener passes it on to the action.
    this.setSelected(selected);
  }

  public RibbonToggleButton(Icon icon, boolean selected)
  {
    super(new JToggleButton.ToggleButtonModel(),null,icon);
    this.setSelected(selected);
  }

  @Override
  public String getUIClassID()
  {
    // The toggle button UI is the one that paints the selected state.
    return("ToggleButtonUI");
  }

  @Override
  protected void configurePropertiesFromAction(Action action)
  {
    super.configurePropertiesFromAction(action);
    // A newly bound action passes its selection to the button.
    this.selectionFromAction(action);
  }

  @Override
  protected void actionPropertyChanged(Action action, String propertyName)
  {
    super.actionPropertyChanged(action,propertyName);

    if(Action.SELECTED_KEY.equals(propertyName))
    {
      this.selectionFromAction(action);
    }
  }

  private void selectionFromAction(Action action)
  {
    Object selected = action == null ? null : action.getValue(Action.SELECTED_KEY);

    // A missing SELECTED_KEY leaves the button unchanged. An equal state is not set again, which
    // ends the back-and-forth with the action.
    if(selected != null && Boolean.TRUE.equals(selected) != this.isSelected())
    {
      this.setSelected(Boolean.TRUE.equals(selected));
    }
  }

  private void selectionToAction()
  {
    Action action = this.getAction();
    boolean selected = this.isSelected();

    // A RibbonAction also informs its item listeners, while other actions only get the key.
    if(action instanceof RibbonAction)
    {
      ((RibbonAction)action).setSelected(selected);
    }
    else if(action != null)
    {
      action.putValue(Action.SELECTED_KEY,Boolean.valueOf(selected));
    }
  }
}
