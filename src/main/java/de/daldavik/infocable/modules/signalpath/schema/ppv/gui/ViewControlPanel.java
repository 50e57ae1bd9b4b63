/*
 * Shows the PPV layout controls as one tabbed component. The constructor builds a tab for the view
 * options and a tab for the layout options. Callers place the result of getContainer and reach
 * each panel through its getter. The view panel is created for each instance, while the layout
 * panel comes from PPVLayoutOptionsPanel.getInstance, so every ViewControlPanel shows that same
 * layout panel.
 */
package de.daldavik.infocable.modules.signalpath.schema.ppv.gui;

import de.daldavik.core.ui.pane.tabbedpane.TabbedPane;
import de.daldavik.core.util.FileUtil;
import de.daldavik.infocable.modules.signalpath.schema.ppv.PPVSchemaModule;

import java.awt.Container;
import java.util.ResourceBundle;

public class ViewControlPanel {
    
	/**
	 * Bundle path is the package path of PPVSchemaModule plus "/resource", so tab titles come from
	 * that module's bundle.
	 */
	protected static final ResourceBundle RESOURCE = ResourceBundle.getBundle(
        FileUtil.getPackagePath(PPVSchemaModule.class.getName()) + "/resource");
    
    private Container panel;
    
    private PPVLayoutViewOptionPanel viewOptionPanel;

    private PPVLayoutOptionsPanel layoutOptionPanel;
    
    public ViewControlPanel() {
        create();
    }
    
    public Container getContainer() {
        return panel;
    }
    
    private void create() {
        TabbedPane tabbedPane = new TabbedPane();
        viewOptionPanel = new PPVLayoutViewOptionPanel();
        // Shared instance, unlike the view panel created on the line above.
        layoutOptionPanel = PPVLayoutOptionsPanel.getInstance();
        tabbedPane.addTab(RESOURCE.getString("2c0bef6a-848d-4b87-87e8-bd6fe88f0172"), viewOptionPanel);
        tabbedPane.addTab(RESOURCE.getString("24bd0021-68bc-41d6-8476-9bd83b499a6e"), layoutOptionPanel);
        // getContainer returns null until this assignment, which the constructor always reaches.
        panel = tabbedPane;
    }

    public PPVLayoutViewOptionPanel getViewOptionPanel() {
        return viewOptionPanel;
    }

    public PPVLayoutOptionsPanel getLayoutOptionPanel() {
        return layoutOptionPanel;
    }

}
