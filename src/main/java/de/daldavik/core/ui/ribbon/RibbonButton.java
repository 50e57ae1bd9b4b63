package de.daldavik.core.ui.ribbon;

import javax.swing.Action;
import javax.swing.DefaultButtonModel;
import javax.swing.Icon;

/**
 * Push button of the ribbon; a click performs its action.
 */
public class RibbonButton extends RibbonAbstractButton
{
  private static final long serialVersionUID = 1L;

  public RibbonButton(Action action)
  {
    // A click does not toggle the selection of this model; it only fires the action.
    super(new DefaultButtonModel(),action,null);
  }

  public RibbonButton(Icon icon)
  {
    super(new DefaultButtonModel(),null,icon);
  }
}
