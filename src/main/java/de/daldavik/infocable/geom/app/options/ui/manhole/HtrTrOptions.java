/*
 * Builds a titled section of manhole options whose title and labels come from the front resource
 * bundle, with two checkboxes bound to the shared ManholeViewOptions instance. The show checkbox
 * follows property changes of the option and writes changes back to it. The hover checkbox only
 * writes its state to the option.
 */
package de.daldavik.infocable.geom.app.options.ui.manhole;

import de.daldavik.core.ui.layout.RiverLayout;
import de.daldavik.core.ui.pane.TitledPane;
import de.daldavik.infocable.geom.app.options.database.manhole.ManholeViewOptions;
import de.daldavik.infocable.geom.app.options.res.FrontOptionsResourceUtil;

import java.awt.event.ItemEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JCheckBox;
import javax.swing.JLabel;

public class HtrTrOptions extends TitledPane {

  private static final long serialVersionUID = 1022244926611690262L;

  public HtrTrOptions() {
    super(FrontOptionsResourceUtil.getString("5f8d2601-5c8d-4f35-80c1-2f811857c70a"), false);
    htrTrOptionsInit();
  }

  private void htrTrOptionsInit() {
    setLayout(new RiverLayout());
    addOptionComponents();
  }

  /**
   * This method is called from the constructor. The show checkbox goes on a new row, a blank label
   * starts the next row, and the hover checkbox sits beside that label and fills the rest of the
   * row.
   */
  protected void addOptionComponents() {
    add("br", createShowHtrTrCheckBox());
    add("br", new JLabel(" "));
    add("hfill", createShowHtrTrHoverCheckBox());
  }

  private JCheckBox createShowHtrTrCheckBox() {
    JCheckBox checkBox = new JCheckBox(FrontOptionsResourceUtil.getString("ba40792e-dd4a-472e-b37c-eb3fcdaafa0c"),
        ManholeViewOptions.getInstance().showHtrTr());
    // Copies changes made elsewhere into the checkbox; the cast expects the event's new value to
    // be a Boolean.
    PropertyChangeListener showHtrTrCheckPropertyChangeListener = evt -> checkBox
        .setSelected((boolean) evt.getNewValue());
    ManholeViewOptions.getInstance().addPropertyChangeListener(ManholeViewOptions.PROPERTY_SHOW_HTR_TR,
        showHtrTrCheckPropertyChangeListener);
    // The listener is removed while the option is set and added again afterwards, so the change
    // this checkbox causes is not echoed back into setSelected.
    checkBox.addItemListener(evt -> {
      ManholeViewOptions.getInstance().removePropertyChangeListener(ManholeViewOptions.PROPERTY_SHOW_HTR_TR,
          showHtrTrCheckPropertyChangeListener);
      ManholeViewOptions.getInstance().setShowHtrTr(evt.getStateChange() == ItemEvent.SELECTED);
      ManholeViewOptions.getInstance().addPropertyChangeListener(ManholeViewOptions.PROPERTY_SHOW_HTR_TR,
          showHtrTrCheckPropertyChangeListener);
    });
    return checkBox;
  }

  private JCheckBox createShowHtrTrHoverCheckBox() {
    JCheckBox checkBox = new JCheckBox(FrontOptionsResourceUtil.getString("95d7da5c-58e3-4acb-95c9-7f2638eeae9b"),
        ManholeViewOptions.getInstance().schowHtrTrHover());
    checkBox.setSelected(ManholeViewOptions.getInstance().schowHtrTrHover());
    // No property listener is registered for the hover option, so changes made elsewhere do not
    // reach this checkbox.
    checkBox.addItemListener(
        evt -> ManholeViewOptions.getInstance().setSchowHtrTrHover(evt.getStateChange() == ItemEvent.SELECTED));
    return checkBox;
  }

}
