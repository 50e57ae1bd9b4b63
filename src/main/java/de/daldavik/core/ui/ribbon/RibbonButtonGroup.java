package de.daldavik.core.ui.ribbon;

import javax.swing.ButtonGroup;

/**
 * Group of ribbon toggle buttons of which only one is selected at a time.
 */
public class RibbonButtonGroup extends ButtonGroup
{
  private static final long serialVersionUID = 1L;

  public RibbonButtonGroup(RibbonAbstractButton... buttons)
  {
    for(RibbonAbstractButton button : buttons)
    {
      // ButtonGroup keeps only one of the added buttons selected at a time.
      this.add(button);
    }
  }
}
