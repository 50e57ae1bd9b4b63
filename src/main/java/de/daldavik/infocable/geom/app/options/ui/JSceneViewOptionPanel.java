/*
 * Builds an options panel for a scene view panel with three titled sections, for instance, free
 * and rule text symbols. Each section is headed by a checkbox that shows or hides that kind of
 * text and holds a StructureChoicePanel for the same TextSymbolControl. Checkbox changes are
 * deferred onto the event queue and applied to the scene model's root, and a repaint follows only
 * for two-dimensional views. Subclasses can put an extra component at the bottom of each section
 * by overriding the three createAdditional hooks. Those hooks run inside this constructor, before
 * the subclass's own field initializers and constructor body.
 */
package de.daldavik.infocable.geom.app.options.ui;

import de.daldavik.cafm.geom.app.view.JSceneViewPanel;
import de.daldavik.cafm.geom.scene.model.SceneModel;
import de.daldavik.cafm.geom.scene.view.SceneViewDimension;
import de.daldavik.core.ui.layout.RiverLayout;
import de.daldavik.core.ui.pane.TitledPane;
import de.daldavik.core.util.WindowUtil;
import de.daldavik.infocable.geom.app.options.res.ViewSettingsResourceUtil;
import de.daldavik.infocable.geom.app.options.ui.structure.StructureChoicePanel;
import de.daldavik.infocable.geom.app.options.util.TextSymbolControl;
import de.daldavik.infocable.geom.app.options.util.instance.FreeTextSymbolControl;
import de.daldavik.infocable.geom.app.options.util.instance.InstanceTextSymbolControl;
import de.daldavik.infocable.geom.app.options.util.instance.RuleTextSymbolControl;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Objects;
import java.util.Optional;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class JSceneViewOptionPanel extends JPanel {

  private static final long serialVersionUID = 5015624998324565122L;
  public static final int PREFERRED_TREE_WIDTH = 50;
  public static final int PREFERRED_TREE_ROWS = 3;


  private final JSceneViewPanel<?, ?> jSceneViewPanel;

  /**
   * requireNonNull makes a null view panel fail here, before any section is built.
   */
  public JSceneViewOptionPanel(JSceneViewPanel<?, ?> jSceneViewPanel) {
    super(new RiverLayout());
    this.jSceneViewPanel = Objects.requireNonNull(jSceneViewPanel);
    initOptionPanelUi();
  }

  /**
   * The sections are laid out top to bottom in the order instance, free, rule; "br" starts a new
   * row and "hfill" stretches each section to the panel's width.
   */
  private void initOptionPanelUi() {
    add("hfill", createInstanceTextTitledPane());
    add("br hfill", createFreeTextTitledPane());
    add("br hfill", createRuleTextTitledPane());
  }

  private TitledPane createInstanceTextTitledPane() {
    // The initial checkbox state is read from the control's current visibility for this view's
    // scene type.
    JCheckBox checkBox = new JCheckBox(ViewSettingsResourceUtil.getString("fed7c696-ca9b-4396-8513-7cf78412dc1f"),
        isTextVisible(InstanceTextSymbolControl.getInstance()));
    TitledPane titledPane = new TitledPane(checkBox, true);
    // The listener is attached after the checkbox is created with its initial state, so setting
    // that state fires no event.
    checkBox.addItemListener(createItemListener(InstanceTextSymbolControl.getInstance()));
    titledPane.setLayout(new BorderLayout());
    titledPane.add(BorderLayout.CENTER, createStructureChoicePanel(InstanceTextSymbolControl.getInstance()));
    // A null hook result leaves the SOUTH area empty; the other two sections follow the same
    // pattern.
    Optional.ofNullable(createAdditionalInstanceOptions())
        .ifPresent(component -> titledPane.add(BorderLayout.SOUTH, component));
    return titledPane;
  }

  private TitledPane createFreeTextTitledPane() {
    JCheckBox checkBox = new JCheckBox(ViewSettingsResourceUtil.getString("3f56630c-5b68-452b-a8ea-235fa97b56de"),
        isTextVisible(FreeTextSymbolControl.getInstance()));
    TitledPane titledPane = new TitledPane(checkBox, true);
    checkBox.addItemListener(createItemListener(FreeTextSymbolControl.getInstance()));
    titledPane.setLayout(new BorderLayout());
    titledPane.add(BorderLayout.CENTER, createStructureChoicePanel(FreeTextSymbolControl.getInstance()));
    Optional.ofNullable(createAdditionalFreeOptions())
        .ifPresent(component -> titledPane.add(BorderLayout.SOUTH, component));
    return titledPane;
  }

  private TitledPane createRuleTextTitledPane() {
    JCheckBox checkBox = new JCheckBox(ViewSettingsResourceUtil.getString("61747d66-ef15-4276-a05b-50aab3b7736f"),
        isTextVisible(RuleTextSymbolControl.getInstance()));
    TitledPane titledPane = new TitledPane(checkBox, true);
    checkBox.addItemListener(createItemListener(RuleTextSymbolControl.getInstance()));
    titledPane.setLayout(new BorderLayout());
    titledPane.add(BorderLayout.CENTER, createStructureChoicePanel(RuleTextSymbolControl.getInstance()));
    Optional.ofNullable(createAdditionalRuleOptions())
        .ifPresent(component -> titledPane.add(BorderLayout.SOUTH, component));
    return titledPane;
  }

  private StructureChoicePanel createStructureChoicePanel(TextSymbolControl textSymbolControl) {
    StructureChoicePanel structureChoicePanel = new StructureChoicePanel(jSceneViewPanel, textSymbolControl);
    structureChoicePanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
    return structureChoicePanel;
  }

  /**
   * Asks the control whether its text is visible for the scene type that the view panel reports.
   */
  private boolean isTextVisible(TextSymbolControl textSymbolControl) {
    return textSymbolControl.isVisible(jSceneViewPanel.getSceneType());
  }

  /**
   * The event's state change is captured in the deferred task, so SELECTED shows the text and any
   * other state hides it. The wait cursor is set both application-wide and on this panel. The
   * finally block restores both cursors even if setVisible or the repaint throws.
   */
  private ItemListener createItemListener(TextSymbolControl textSymbolControl) {
    return evt -> SwingUtilities.invokeLater(() -> {
      WindowUtil.setWaitCursor();
      setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
      try {
        SceneModel<?> sceneModel = jSceneViewPanel.getSceneModel();
        textSymbolControl.setVisible(sceneModel.getSceneRoot(), sceneModel.getSceneType(),
            evt.getStateChange() == ItemEvent.SELECTED);
        // Only two-dimensional views are revalidated and repainted here.
        if (jSceneViewPanel.getSceneViewDimension() == SceneViewDimension.TwoDimensional) {
          jSceneViewPanel.revalidateRepaint();
        }
      } finally {
        WindowUtil.setDefaultCursor();
        setCursor(Cursor.getDefaultCursor());
      }
    });
  }

  /**
   * Hook for an extra component under the instance text section; null means none.
   */
  protected JComponent createAdditionalInstanceOptions() {
    return null;
  }

  protected JComponent createAdditionalFreeOptions() {
    return null;
  }

  protected JComponent createAdditionalRuleOptions() {
    return null;
  }

  /**
   * Gives subclasses the view panel that was passed to the constructor.
   */
  public JSceneViewPanel<?, ?> getJSceneViewPanel() {
    return jSceneViewPanel;
  }
}
