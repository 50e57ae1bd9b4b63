/*
 * Builds the view-options tab as a vertical stack of four collapsible titled sections. These cover
 * root, instance/node, cable and signal-path header settings, plus a show-ports check box in the
 * node section. Each section's components are bound to a sub-option of the shared
 * LayoutViewOptions singleton. The ports check box is the only control wired here directly: it is
 * initialised from, and writes back to, the ports option.
 */
package de.daldavik.infocable.modules.signalpath.schema.single.gui;

import de.daldavik.core.ui.layout.RiverLayout;
import de.daldavik.core.ui.pane.TitledPane;
import de.daldavik.core.util.FileUtil;
import de.daldavik.infocable.modules.signalpath.schema.gui.options.CableOptionComponents;
import de.daldavik.infocable.modules.signalpath.schema.gui.options.InstanceOptionComponents;
import de.daldavik.infocable.modules.signalpath.schema.gui.options.RootOptionComponents;
import de.daldavik.infocable.modules.signalpath.schema.gui.options.SwgOptionComponents;
import de.daldavik.infocable.modules.signalpath.schema.single.SignalPathModule;
import de.daldavik.infocable.modules.signalpath.schema.single.j2d.view.LayoutViewOptions;

import java.util.ResourceBundle;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

/***
 * Baut das oberste Panel von ViewControlPanel!
 *
 */
public class LayoutViewOptionPanel extends JPanel {
    private static final long serialVersionUID = 4879677545628217720L;
    protected final static ResourceBundle RESOURCE = ResourceBundle.getBundle(
            FileUtil.getPackagePath(SignalPathModule.class.getName())
                    + "/signalpath");

    private CableOptionComponents cableComps;
    private InstanceOptionComponents nodeComps;
    private JCheckBox portsBox;
    private RootOptionComponents rootComps;

    /**
     * The order is required. createContent creates portsBox, so init and addListener would fail on
     * a null field if run first. init sets the initial selection before the listener exists, so
     * that first setSelected does not write back into the options.
     */
    public LayoutViewOptionPanel() {
        this.createContent();
        this.init();
        this.addListener();
    }

    private void createContent() {
        this.setLayout(new RiverLayout());
        // Every section follows the same pattern: a TitledPane with its own RiverLayout is filled
        // through addToPanel with an empty constraint. It is then added to this panel with "br
        // hfill", so it starts a new row and stretches to the full width. The first section uses
        // just "hfill", because it opens the first row.
        TitledPane tp = new TitledPane(
                RESOURCE.getString("c2ab0531-0ce1-433d-8076-535d7af4219c"),
                true);
        tp.setLayout(new RiverLayout());
        this.rootComps = new RootOptionComponents(
                LayoutViewOptions.getInstance().getRootLocationOptions(),
                LayoutViewOptions.getInstance().getRootInstanceOptions());
        rootComps.addToPanel("", tp);
        this.add("hfill", tp);

        tp = new TitledPane(RESOURCE.getString("345126f7-4935-4eb5-9f9e-2a107666b611"), true);
        tp.setLayout(new RiverLayout());
        this.nodeComps = new InstanceOptionComponents(LayoutViewOptions.getInstance().getInstanceOptions());
        this.portsBox = new JCheckBox(
                RESOURCE.getString("6cc34613-5af4-4923-a17e-3ad9574182a7"));
        this.nodeComps.addToPanel("", tp);
        tp.add("br", this.portsBox);
        this.add("br hfill", tp);

        tp = new TitledPane(RESOURCE.getString("fd834df4-252f-4302-a8dd-5a042e8bad97"), true);
        tp.setLayout(new RiverLayout());
        this.cableComps = new CableOptionComponents(LayoutViewOptions.getInstance().getCableOptions());
        this.cableComps.addToPanel("", tp);
        this.add("br hfill", tp);

        tp = new TitledPane(RESOURCE.getString("3a4eea7d-3fde-43bd-b9af-0a7d1dc889b1"), true);
        tp.setLayout(new RiverLayout());
        // Unlike the other component groups, swgComps is only a local variable and places itself
        // through initComponents instead of addToPanel, so no field keeps a reference to it.
        SwgOptionComponents swgComps = new SwgOptionComponents(
                LayoutViewOptions.getInstance().getSwgHeaderOptions());
        swgComps.initComponents(tp);

        this.add("br hfill", tp);
    }

    private void init() {
        this.portsBox.setSelected(LayoutViewOptions.getInstance()
                .getLayoutViewPortsOption().isShowPorts());
    }

    private void addListener() {
        // Each toggle writes the new state straight into the shared ports option, so any other
        // user of LayoutViewOptions sees it at once.
        this.portsBox.addItemListener(e -> LayoutViewOptions.getInstance()
                .getLayoutViewPortsOption().setShowPorts(portsBox.isSelected()));
    }
}
