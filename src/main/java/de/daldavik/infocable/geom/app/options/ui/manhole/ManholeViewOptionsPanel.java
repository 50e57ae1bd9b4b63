/*
 * Extends the scene view option panel for manhole views. It adds port text type and scale controls
 * under the instance text section and a port checkbox under both the free and the rule text
 * sections, then appends the HtrTr options as the last row. The free and rule checkboxes share one
 * resource key but are bound to different structure visibility instances and port text controls.
 * Each port checkbox writes its visibility flag and refreshes the text symbols, and it follows the
 * flag when it is changed elsewhere.
 */
package de.daldavik.infocable.geom.app.options.ui.manhole;

import de.daldavik.cafm.geom.scene.model.SceneModel;
import de.daldavik.core.ui.layout.DialogLayout;
import de.daldavik.core.ui.layout.RiverLayout;
import de.daldavik.infocable.geom.app.options.model.structure.front.AbstractFrontStructureVisibility;
import de.daldavik.infocable.geom.app.options.model.structure.front.FrontFreeTextStructureVisibility;
import de.daldavik.infocable.geom.app.options.model.structure.front.FrontRuleTextStructureVisibility;
import de.daldavik.infocable.geom.app.options.res.FrontOptionsResourceUtil;
import de.daldavik.infocable.geom.app.options.ui.JSceneViewOptionPanel;
import de.daldavik.infocable.geom.app.options.ui.port.PortInstanceTextScaleSpinner;
import de.daldavik.infocable.geom.app.options.ui.port.PortInstanceTextTypeComboBox;
import de.daldavik.infocable.geom.app.options.util.TextSymbolControl;
import de.daldavik.infocable.geom.app.options.util.port.PortFreeTextSymbolControl;
import de.daldavik.infocable.geom.app.options.util.port.PortRuleTextSymbolControl;
import de.daldavik.infocable.geom.oda.view.front.OdaSchachtView;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class ManholeViewOptionsPanel extends JSceneViewOptionPanel {

  private static final long serialVersionUID = -5098456979534365819L;

  /**
   * The super constructor has already built the three text sections through the hooks below, so
   * HtrTrOptions ends up on the row after them.
   */
  public ManholeViewOptionsPanel(OdaSchachtView odaManholeView) {
    super(odaManholeView);
    frontViewOptionsPanelInit();
  }

  private void frontViewOptionsPanelInit() {
    add("br hfill", new HtrTrOptions());
  }

  @Override
  protected JComponent createAdditionalInstanceOptions() {
    DialogLayout dialogLayout = new DialogLayout(5, 5, 2, 0);
    JPanel jPanel = new JPanel(dialogLayout);
    // Label and control are added alternately: first the text type label and combo box, then the
    // scale label and spinner.
    jPanel.add(new JLabel(FrontOptionsResourceUtil.getString("e1417a78-3aac-4068-9ada-17be1b2278e2")));
    jPanel.add(new PortInstanceTextTypeComboBox(getJSceneViewPanel()));
    jPanel.add(new JLabel(FrontOptionsResourceUtil.getString("8a55f394-3cce-4ea1-84cd-fd7f7bf4fdff")));
    jPanel.add(new PortInstanceTextScaleSpinner(getJSceneViewPanel()));
    return jPanel;
  }

  @Override
  protected JComponent createAdditionalFreeOptions() {
    JPanel panel = new JPanel(new RiverLayout());
    JCheckBox checkBox = createCheckBox(FrontFreeTextStructureVisibility.getInstance(),
        "022f9500-f61f-4cd5-b096-8fcecbd5ec6d",
        PortFreeTextSymbolControl.getInstance());
    panel.add(checkBox);
    return panel;
  }

  @Override
  protected JComponent createAdditionalRuleOptions() {
    JPanel panel = new JPanel(new RiverLayout());
    JCheckBox checkBox = createCheckBox(FrontRuleTextStructureVisibility.getInstance(),
        "022f9500-f61f-4cd5-b096-8fcecbd5ec6d",
        PortRuleTextSymbolControl.getInstance());
    panel.add(checkBox);
    return panel;
  }

  /**
   * The checkbox starts from isShowPorts. The item listener writes the flag back, and the property
   * listener mirrors later changes. When the echoed value equals the current selection,
   * setSelected changes nothing, so it fires no item event and no loop starts.
   */
  private JCheckBox createCheckBox(AbstractFrontStructureVisibility frontStructureVisibility, String resourceKey,
      TextSymbolControl textSymbolControl) {
    JCheckBox checkBox = new JCheckBox(FrontOptionsResourceUtil.getString(resourceKey),
        frontStructureVisibility.isShowPorts());
    // create CheckBoxItemListener to specifically update text visibility
    ItemListener itemListener = createItemListener(frontStructureVisibility, textSymbolControl);
    checkBox.addItemListener(itemListener);
    // This listener is registered without a property name and casts every new value to boolean.
    frontStructureVisibility
        .addPropertyChangeListener(evt -> checkBox.setSelected((boolean) evt.getNewValue()));
    return checkBox;
  }

  private ItemListener createItemListener(AbstractFrontStructureVisibility frontStructureVisibility,
      TextSymbolControl textSymbolControl) {
    // Runs directly on the event thread, unlike the base class's deferred listener. The flag is
    // set before updateTextSymbols so the refresh of the scene root sees the new value.
    return evt -> {
      SceneModel<?> sceneModel = getJSceneViewPanel().getSceneModel();
      frontStructureVisibility.setShowPorts(evt.getStateChange() == ItemEvent.SELECTED);
      textSymbolControl.updateTextSymbols(sceneModel.getSceneRoot());
    };
  }

  /**
   * The cast holds because the constructor accepts only an OdaSchachtView.
   */
  @Override
  public OdaSchachtView getJSceneViewPanel() {
    return (OdaSchachtView) super.getJSceneViewPanel();
  }

}
