/*
 * Combines the two option panels into a tabbed pane: a view-options tab and a layout-options tab,
 * titled from the signal-path resource bundle. Callers get the tabbed pane through getContainer
 * and can reach either panel through the getters.
 */
package de.daldavik.infocable.modules.signalpath.schema.single.gui;

import de.daldavik.core.ui.pane.tabbedpane.TabbedPane;
import de.daldavik.core.util.FileUtil;
import de.daldavik.infocable.modules.signalpath.schema.single.SignalPathModule;

import java.awt.Container;
import java.util.ResourceBundle;

public class ViewControlPanel {
    protected static final ResourceBundle RESOURCE = ResourceBundle.getBundle(
            FileUtil.getPackagePath(SignalPathModule.class.getName())
                    + "/signalpath");
    private Container panel;

    private LayoutViewOptionPanel viewOptionPanel;
    private LayoutOptionsPanel layoutOptionPanel;

    public ViewControlPanel() {
        this.create();
    }

    public Container getContainer() {
        return this.panel;
    }

    private void create() {
        TabbedPane pane = new TabbedPane();

        this.viewOptionPanel = new LayoutViewOptionPanel();
        // The view-option panel is created anew for each ViewControlPanel, but the layout-option
        // panel is the shared singleton instance.
        this.layoutOptionPanel = LayoutOptionsPanel.getInstance();
        pane.addTab(RESOURCE.getString("0036fc14-1739-4254-82d1-212e9698b32d"), this.viewOptionPanel);
        pane.addTab(RESOURCE.getString("f2233377-56d0-4523-bd5a-47c2cfa29558"), this.layoutOptionPanel);
        this.panel = pane;
    }

    public LayoutViewOptionPanel getViewOptionPanel() {
        return viewOptionPanel;
    }

    public LayoutOptionsPanel getLayoutOptionPanel() {
        return layoutOptionPanel;
    }
}
