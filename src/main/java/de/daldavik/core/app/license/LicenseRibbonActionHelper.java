package de.daldavik.core.app.license;

import de.daldavik.core.ui.ribbon.RibbonAction;
import de.daldavik.core.util.SwingUtil;

import java.awt.Window;
import java.awt.event.ActionEvent;

import javax.swing.Icon;

/**
 * Makes ribbon actions that need the licence of a module.
 */
public final class LicenseRibbonActionHelper
{
  private static final LicenseRibbonActionHelper INSTANCE = new LicenseRibbonActionHelper();

  private LicenseRibbonActionHelper()
  {
  }

  public static LicenseRibbonActionHelper getInstance()
  {
    return(INSTANCE);
  }

  /**
   * A toggle action that is selected only when the module's licence is checked out: selecting it
   * checks the licence out first, and a refusal is shown to the user and leaves the action (and its
   * buttons) unselected. Without the licence the action passes no click on.
   *
   * @param owner window the refusal is shown over
   */
  public RibbonAction createVetoableRibbonAction(Window owner, Modules module, String text, Icon smallIcon, Icon largeIcon, String tooltip)
  {
    return(new LicensedRibbonAction(owner,module,text,smallIcon,largeIcon,tooltip));
  }

  private static final class LicensedRibbonAction extends RibbonAction
  {
    private static final long serialVersionUID = 5062845196711630918L;

    /**
     * Transient, so the window is not written when the action is serialized.
     */
    private final transient Window owner;

    private final Modules module;

    private LicensedRibbonAction(Window owner, Modules module, String text, Icon smallIcon, Icon largeIcon, String tooltip)
    {
      super(text,smallIcon,largeIcon,tooltip);
      this.owner = owner;
      this.module = module;
      // Starts unselected, so the first selection always goes through the checkout below.
      putValue(SELECTED_KEY,Boolean.FALSE);
    }

    @Override
    public void setSelected(boolean selected)
    {
      // Only a change from unselected to selected needs the licence; deselecting, or selecting
      // again, passes straight on.
      if(selected && !this.isSelected())
      {
        try
        {
          LicenseManager.getInstance().checkOut(this.module);
        }
        catch(LicenseException e)
        {
          // the toggle buttons of the action go back to unselected
          firePropertyChange(SELECTED_KEY,Boolean.TRUE,Boolean.FALSE);

          // The buttons are reset before the dialog is shown.
          SwingUtil.showErrorDialog(this.owner,e.getLocalizedMessage());

          // Returning skips super.setSelected, so the action itself stays unselected.
          return;
        }
      }

      super.setSelected(selected);
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
      // A click is passed on only while the licence is held; otherwise it is dropped without
      // notice.
      if(LicenseManager.getInstance().isCheckedOut(this.module))
      {
        super.actionPerformed(e);
      }
    }
  }
}
