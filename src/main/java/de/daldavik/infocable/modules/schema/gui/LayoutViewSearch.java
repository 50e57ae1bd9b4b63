/*
 * Provides a dockable search panel for the schema layout view, switched by a ribbon action. The
 * first toggle builds a SearchPanel inside a DockingPane, and later toggles only show or hide it.
 * The panel has an editable combo box that keeps a history of submitted terms, newest first, and a
 * search button that is enabled only while text is present. Enter in the box or a button click
 * commits the text to the history and passes it to LayoutViewSearchHandler, whose result is shown
 * as a temporary message on its view.
 */
package de.daldavik.infocable.modules.schema.gui;

import de.daldavik.core.ui.DockingPane;
import de.daldavik.core.ui.layout.RiverLayout;
import de.daldavik.core.ui.ribbon.RibbonAbstractButton;
import de.daldavik.core.ui.ribbon.RibbonAction;
import de.daldavik.core.ui.ribbon.RibbonButton;
import de.daldavik.core.util.FileUtil;
import de.daldavik.core.util.ImgSize;
import de.daldavik.infocable.geom.j2d.view.schema.search.LayoutViewSearchHandler;
import de.daldavik.infocable.geom.j2d.view.schema.search.SearchResult;
import de.daldavik.infocable.modules.schema.SchemaUtil;
import de.daldavik.infocable.ui.util.icon.IconName;
import de.daldavik.infocable.ui.util.icon.IfcaImg;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ResourceBundle;

import javax.swing.DefaultComboBoxModel;
import javax.swing.Icon;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class LayoutViewSearch implements ItemListener {

    /**
     * Built from SchemaUtil's package path, so it reads the same resources bundle as that class.
     */
    protected static final ResourceBundle RESOURCE = ResourceBundle.getBundle(
            FileUtil.getPackagePath(SchemaUtil.class.getName()) + "/resources");

    private SearchPanel searchPanel;
    private final Component parent;
    private DockingPane dockingPane;

    public LayoutViewSearch(Component parent) {
        this.parent = parent;
    }

    public Component getParent() {
        return parent;
    }

    /**
     * Expects the event source to be a RibbonAction; the pane is then shown or hidden to match the
     * action's selected state.
     */
    @Override
    public void itemStateChanged(ItemEvent e) {
        RibbonAction action = (RibbonAction) e.getSource();
        if (searchPanel == null) {
            searchPanel = new SearchPanel();
            Icon icon = IfcaImg.getIcon(IconName.SEARCH, ImgSize.SMALL);
            dockingPane = new DockingPane(parent, searchPanel,
                    RESOURCE.getString("15eae83c-7d8e-4b74-8158-a41b6e766dd8"), icon, true) {
                private static final long serialVersionUID = 2373029480119740931L;

                protected int getDefaultHight() {
                    return getPreferredSize().height;
                }
            };
            // When the pane notifies this listener, the action is deselected so the toggle matches
            // the pane again; the listener keeps the action from the first event.
            dockingPane.addDockingPaneListener(() -> {
                action.setSelected(false);
            });
        }
        dockingPane.showWindow(action.isSelected());
    }

    public class SearchPanel extends JPanel {

        private static final long serialVersionUID = 6444396154852578872L;
        private RibbonAction searchAction;
        private SearchBoxHandler boxHandler;

        public SearchPanel() {
            createContent();
        }

        private void createContent() {
            searchAction = new RibbonAction(RESOURCE.getString("fae9f16d-8df3-4980-a11d-3d75725300ee"), IfcaImg.getIcon(
                    IconName.SEARCH, ImgSize.SMALL), IfcaImg.getIcon(IconName.SEARCH, ImgSize.LARGE),
                    RESOURCE.getString("155a0700-a9db-41a0-9700-f12e2833341d"));
            boxHandler = new SearchBoxHandler();
            searchAction.addActionListener(e -> {
                doSearch(e);
            });
            // Starts disabled because the box is empty; Handler enables it once text is typed or
            // an item is picked.
            searchAction.setEnabled(false);
            boxHandler.setActionListener(e -> {
                doSearch(e);
            });

            // The document listener catches each keystroke in the editor, and the item listener
            // catches picks from the history list.
            Handler handler = new Handler();
            ((JTextField) boxHandler.getSearchTextBox().getEditor().getEditorComponent()).getDocument()
                    .addDocumentListener(handler);
            boxHandler.getSearchTextBox().addItemListener(handler);

            RibbonButton searchButton = new RibbonButton(searchAction);
            searchButton.setTextPosition(RibbonAbstractButton.TextPosition.NONE);

            this.setLayout(new RiverLayout());
            this.add("hfill", boxHandler.getSearchTextBox());
            this.add(searchButton);
        }

        private void doSearch(ActionEvent e) {
            // JComboBox also fires "comboBoxChanged" on plain selection changes, so those are
            // ignored. The text is committed to the history before the search runs, and an empty
            // text runs no search.
            if (e.getActionCommand() == null || !e.getActionCommand().equals("comboBoxChanged")) {
                if (boxHandler.commitEditText()) {
                    SearchResult searchResult = LayoutViewSearchHandler.getInstance().search(boxHandler.getText());
                    LayoutViewSearchHandler.showTmpMessage(LayoutViewSearchHandler.getInstance().getView(),
                            searchResult);
                }
            }
        }

        private class Handler implements ItemListener, DocumentListener {

            @Override
            public void itemStateChanged(ItemEvent e) {
                enableButton();
            }

            private void enableButton() {
                searchAction.setEnabled(boxHandler.checkCurrItem());
            }

            @Override
            public void insertUpdate(DocumentEvent e) {
                enableButton();
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                enableButton();
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
                enableButton();
            }

        }
    }

    private static class SearchBoxHandler {

        private final JComboBox<String> searchTextBox = new JComboBox<>();
        private ActionListener actionListener;

        public SearchBoxHandler() {
            searchTextBox.setEditable(true);
        }

        public JComboBox<String> getSearchTextBox() {
            return searchTextBox;
        }

        public void setActionListener(ActionListener actionListener) {
            // Keeps only one listener registered by removing the old one before adding the new
            // one.
            if (this.actionListener != null) {
                searchTextBox.removeActionListener(this.actionListener);
            }
            this.actionListener = actionListener;
            searchTextBox.addActionListener(actionListener);
        }

        public String getText() {
            // Reads the editor's current text, which may not be committed yet, instead of the
            // selected item.
            return (String) searchTextBox.getEditor().getItem();
        }

        public boolean checkCurrItem() {
            String text = getText();
            return (text != null && text.length() > 0);
        }

        public boolean commitEditText() {
            boolean ret = checkCurrItem();
            if (ret) {
                Object item = searchTextBox.getEditor().getItem();
                // Moves the entry to the top of the history unless it is already there. Example:
                // with items [b, a], text a has index 1, so it is removed and reinserted, giving
                // [a, b]; text c has index -1 and gives [c, b, a].
                if (searchTextBox.getItemCount() == 0 || !item.equals(searchTextBox.getItemAt(0))) {
                    // Detaches the listener so that it is not told about the programmatic insert
                    // and selection below.
                    if (actionListener != null) {
                        searchTextBox.removeActionListener(actionListener);
                    }
                    // The cast relies on the DefaultComboBoxModel that a plain JComboBox creates;
                    // index 0 needs no removal because that case was skipped above.
                    if (((DefaultComboBoxModel<String>) searchTextBox.getModel()).getIndexOf(item) > 0) {
                        searchTextBox.removeItem(item);
                    }
                    searchTextBox.insertItemAt((String) item, 0);
                    searchTextBox.setSelectedItem(item);
                    if (actionListener != null) {
                        searchTextBox.addActionListener(actionListener);
                    }
                }
            }
            return ret;
        }
    }
}
