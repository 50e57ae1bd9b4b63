/*
 * Shows the layout options as one shared Swing panel, stacked in a RiverLayout: an alignment
 * section, a pair of exclusive radio buttons bound to the align-by-selected flag, a node section
 * and an edge section. The constructor builds a LayoutOptions object from node, alignment and edge
 * parts. It loads that object from an application-data store named "layoutoptions" and writes it
 * back on every property change. Each sub-panel gets the same store plus its own part of the
 * options, and initPanel pushes a given options object into the sub-panels and the radio buttons.
 */
package de.daldavik.infocable.modules.signalpath.schema.single.gui;

import de.daldavik.core.app.DefaultAppData;
import de.daldavik.core.ui.layout.RiverLayout;
import de.daldavik.core.util.FileUtil;
import de.daldavik.infocable.modules.signalpath.schema.gui.options.AppDataOptionPanel;
import de.daldavik.infocable.modules.signalpath.schema.gui.options.LayoutOptionPanels;
import de.daldavik.infocable.modules.signalpath.schema.options.AlignmentOptions;
import de.daldavik.infocable.modules.signalpath.schema.options.NodeOptions;
import de.daldavik.infocable.modules.signalpath.schema.single.SignalPathModule;
import de.daldavik.infocable.modules.signalpath.schema.single.options.EdgeOptionsSingle;
import de.daldavik.infocable.modules.signalpath.schema.single.options.LayoutOptions;

import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class LayoutOptionsPanel extends AppDataOptionPanel<LayoutOptions> {
    private static final long serialVersionUID = -3550246125174574612L;
    /***
     * Der LayoutOptionPanel ist naturgemäß Singleton!
     */
    protected final static ResourceBundle RESOURCE = ResourceBundle.getBundle(
            FileUtil.getPackagePath(SignalPathModule.class.getName())
                    + "/signalpath");
    protected JRadioButton alignclickedComponent;
    protected JRadioButton alignstartComponent;
    private LayoutOptionPanels.AlignmentOptionPanel alignmentPanel;
    private LayoutOptionPanels.NodeOptionPanel nodeOptionPanel;
    private EdgeOptionPanel edgeOptionPanel;

    /**
     * The constructor is private, so the only instance is the one created by the holder class
     * below.
     */
    private LayoutOptionsPanel() {
        super(new DefaultAppData("layoutoptions"), new LayoutOptions(new NodeOptions(), new AlignmentOptions(), new EdgeOptionsSingle()));
        // Loading happens before the listener is registered, so only later property changes write
        // the option back to appData.
        getOption().loadOption(appData);
        getOption().addPropertyChangeListener(e -> getOption().saveOption(appData));
    }

    public static LayoutOptionsPanel getInstance() {
        return LayoutOptionsPanelHolder.INSTANCE;
    }

    /**
     * This relies on create having already assigned the three sub-panels and both radio buttons,
     * because all five fields start as null. Selecting one radio button fires the item listener,
     * which writes the same flag value back into the panel's own options.
     */
    @Override
    public void initPanel(LayoutOptions option) {
        nodeOptionPanel.initPanel(option.getNodeOptions());
        alignmentPanel.initPanel(option.getAlignmentOptions());
        edgeOptionPanel.initPanel(option.getEdgeOptions());
        if (option.isAlignBySelected())
            alignclickedComponent.setSelected(true);
        else
            alignstartComponent.setSelected(true);
    }

    @Override
    protected void create() {
        setLayout(new RiverLayout());
        setName(RESOURCE
                .getString("85b5a146-5e86-489e-a141-0df51afce158"));
        alignclickedComponent = new JRadioButton(RESOURCE
                .getString("696ae6d6-bdb9-488e-8b71-7c4dd03f2b27"));
        alignstartComponent = new JRadioButton(RESOURCE
                .getString("45a02e47-2844-4d23-92e5-7a8c139ac981"));
        // The order matters here. alignmentPanel must be assigned before createEdgeLabelPanel
        // runs, because the edge panel is handed this.alignmentPanel. The radio buttons, created
        // just above, must exist before createSwgListAlignment adds them. Only the first component
        // uses "hfill" without "br", so it starts the first row.
        add("hfill", alignmentPanel = createSwgAlignmentPanel());
        add("br hfill", createSwgListAlignment());
        add("br hfill", nodeOptionPanel = createNodesPanel());
        add("br hfill", edgeOptionPanel = createEdgeLabelPanel());
    }

    private LayoutOptionPanels.NodeOptionPanel createNodesPanel() {
        return new LayoutOptionPanels.NodeOptionPanel(appData, getOption()
                .getNodeOptions());
    }

    private LayoutOptionPanels.AlignmentOptionPanel createSwgAlignmentPanel() {
        return new LayoutOptionPanels.AlignmentOptionPanel(appData, getOption()
                .getAlignmentOptions());
    }

    private EdgeOptionPanel createEdgeLabelPanel() {
        return new EdgeOptionPanel(appData, this.alignmentPanel, getOption().getEdgeOptions());
    }

    private JPanel createSwgListAlignment() {
        ButtonGroup group = new ButtonGroup();
        JPanel alignPanel = new JPanel(new RiverLayout());
        String title = RESOURCE
                .getString("7a5bd9d3-47c7-4bee-9c3b-c831fb78715c");
        alignPanel.setBorder(BorderFactory.createTitledBorder(title));
        alignPanel.add(alignclickedComponent);
        alignPanel.add("br", alignstartComponent);
        // The ButtonGroup keeps exactly one of the two buttons selected once either has been
        // chosen.
        group.add(alignclickedComponent);
        group.add(alignstartComponent);
        // Only the "clicked" button has a listener, and that is enough. Selecting the start button
        // deselects the clicked button, which fires an item event with isSelected() false and sets
        // align-by-selected to false.
        alignclickedComponent.addItemListener(l -> getOption()
                .setAlignBySelected(alignclickedComponent.isSelected()));
        return alignPanel;
    }

    /**
     * The holder idiom creates INSTANCE on the first getInstance call, and JVM class
     * initialisation keeps that creation to exactly once.
     */
    private static class LayoutOptionsPanelHolder {
        private static final LayoutOptionsPanel INSTANCE = new LayoutOptionsPanel();
    }

}
