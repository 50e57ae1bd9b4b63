/*
 * Lays out a wildcard filter above a functions table and a favorites table, with move buttons
 * between them and reorder buttons beside the favorites. Buttons and double-clicks change only the
 * Favorites singleton's lists. The property change listeners registered at construction then
 * refresh the table models, so the shown rows follow the singleton. Each button starts disabled
 * and is enabled by a selection listener on its table.
 */
package de.daldavik.infocable.modules.favorites.ui;

import de.daldavik.core.app.commands.CommandInterpreter;
import de.daldavik.core.app.commands.Favorites;
import de.daldavik.core.ui.layout.RiverLayout;
import de.daldavik.core.ui.layout.VerticalFlowLayout;
import de.daldavik.core.ui.ribbon.RibbonAction;
import de.daldavik.core.ui.ribbon.RibbonButton;
import de.daldavik.core.util.ImgSize;
import de.daldavik.ifca.core.ui.wildcard.RegexPatternRowFilter;
import de.daldavik.infocable.ui.util.icon.IfcaImg;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.util.function.Consumer;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;

/**
 * Komponente zur Verwaltung der Favoriten. Zeigt die verfügbaren Funktionen
 * und die Favoriten nebeneinander und bietet Schaltflächen zum Hinzufügen,
 * Entfernen und Verschieben der Favoriten.
 */
public class FavoritesPanel extends JPanel {

    private static final long serialVersionUID = 7205358962350868823L;

    /**
     * Both tables are created at field initialization because the create methods called from the
     * constructor attach listeners to them. The flag decides which Favorites list each model
     * reads.
     */
    private final CommandInterpreterTable functionTable = new CommandInterpreterTable(false);
    private final CommandInterpreterTable favoritesTable = new CommandInterpreterTable(true);

    public FavoritesPanel() {
        super(new BorderLayout(0, 5));
        initUI();
        addPropertyChangeListeners();
    }

    private void initUI() {
        setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        add(BorderLayout.NORTH, createNorthPanel());
        add(BorderLayout.CENTER, createCenterPanel());
    }

    private JPanel createNorthPanel() {
        // Only the function table is handed to the wildcard panel, so typed patterns filter that
        // table's rows.
        JPanel northPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        // Textfeld für Wildcards:
        northPanel.add(RegexPatternRowFilter.createBasicWildcardTextPanel(20, functionTable));
        return northPanel;
    }

    private JPanel createCenterPanel() {
        JPanel centerPanel = new JPanel(new RiverLayout(0, 0));
        centerPanel.add(createFunctionTablePanel());
        centerPanel.add("tab", createLeft2Right2LeftActionPanel());
        centerPanel.add("tab", createFavoritesTablePanel());
        centerPanel.add("tab", createUpAndDownActionPanel());
        return centerPanel;
    }

    private JPanel createFunctionTablePanel() {
        JPanel jPanel = new JPanel(new BorderLayout());
        jPanel.add(BorderLayout.CENTER, new JScrollPane(functionTable));
        return jPanel;
    }

    private JPanel createLeft2Right2LeftActionPanel() {
        JPanel jPanel = new JPanel(new BorderLayout());
        JPanel buttonPanel = new JPanel(new VerticalFlowLayout(0, 0));
        buttonPanel.add(new RibbonButton(createLeft2RightRibbonAction()));
        buttonPanel.add(new RibbonButton(createRight2LeftRibbonAction()));
        jPanel.add(BorderLayout.CENTER, buttonPanel);
        return jPanel;
    }

    private RibbonAction createLeft2RightRibbonAction() {
        RibbonAction ribbonAction = createSmallRibbonAction("modules/connection/angle_left2right.svg");
        ribbonAction.setEnabled(false);
        // Events with getValueIsAdjusting true are skipped, so a drag selection updates the button
        // once, when it ends.
        functionTable.getSelectionModel().addListSelectionListener((ListSelectionEvent evt) -> {
            if (!evt.getValueIsAdjusting()) {
                ribbonAction.setEnabled(functionTable.getSelectedRowCount() > 0);
            }
        });
        // With no selection nothing happens. The tables are refreshed by the PROPERTY_FAVORITE
        // listener, not here.
        ribbonAction.addActionListener((ActionEvent evt) -> {
            functionTable.getSelectedCommandInterpreter()
                    .ifPresent(cmd -> Favorites.getInstance().setFavorite(cmd, true));
        });
        // A double-click on the functions table does what this button does for the clicked row.
        addDoubleClickMouseListener(functionTable, true);
        return ribbonAction;
    }

    private RibbonAction createRight2LeftRibbonAction() {
        RibbonAction ribbonAction = createSmallRibbonAction("modules/connection/angle_right2left_red.svg");
        ribbonAction.setEnabled(false);
        favoritesTable.getSelectionModel().addListSelectionListener((ListSelectionEvent evt) -> {
            if (!evt.getValueIsAdjusting()) {
                ribbonAction.setEnabled(favoritesTable.getSelectedRowCount() > 0);
            }
        });
        ribbonAction.addActionListener((ActionEvent evt) -> {
            favoritesTable.getSelectedCommandInterpreter()
                    .ifPresent(cmd -> Favorites.getInstance().setFavorite(cmd, false));
        });
        // A double-click on the favorites table removes the clicked row from the favorites, like
        // this button.
        addDoubleClickMouseListener(favoritesTable, false);
        return ribbonAction;
    }

    private void addDoubleClickMouseListener(CommandInterpreterTable commandInterpreterTable, boolean isFavorite) {
        commandInterpreterTable.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent evt) {
                // Needs the left button and a click count above one. rowAtPoint returns -1 below
                // the last row, for example in the empty area the table fills.
                if (SwingUtilities.isLeftMouseButton(evt) && (evt.getClickCount() > 1)) {
                    int row = commandInterpreterTable.rowAtPoint(evt.getPoint());
                    if (row >= 0) {
                        // The view row from rowAtPoint goes to JTable.getValueAt, which converts
                        // it to the model row itself, so sorting and filtering are handled.
                        CommandInterpreter commandInterpreter = (CommandInterpreter) commandInterpreterTable.getValueAt(row, 0);
                        Favorites.getInstance().setFavorite(commandInterpreter, isFavorite);
                    }
                }
            }
        });
    }

    private JPanel createFavoritesTablePanel() {
        JPanel jPanel = new JPanel(new BorderLayout());
        jPanel.add(BorderLayout.CENTER, new JScrollPane(favoritesTable));
        return jPanel;
    }

    private JPanel createUpAndDownActionPanel() {
        JPanel jPanel = new JPanel(new BorderLayout());
        JPanel buttonPanel = new JPanel(new VerticalFlowLayout(0, 0));
        buttonPanel.add(new RibbonButton(createPushUpRibbonAction()));
        buttonPanel.add(new RibbonButton(createPushDownRibbonAction()));
        jPanel.add(BorderLayout.CENTER, buttonPanel);
        return jPanel;
    }

    private RibbonAction createPushUpRibbonAction() {
        RibbonAction ribbonAction = createSmallRibbonAction("modules/connection/up.svg");
        ribbonAction.setEnabled(false);
        favoritesTable.getSelectionModel().addListSelectionListener((ListSelectionEvent evt) -> {
            if (!evt.getValueIsAdjusting()) {
                int selectedRow = favoritesTable.getSelectedRow();
                // Up needs a selection below the first row: row 0 cannot move up, and -1 means
                // nothing is selected.
                ribbonAction.setEnabled(selectedRow > 0);
            }
        });
        ribbonAction.addActionListener((ActionEvent evt) -> push(Favorites.getInstance()::pushUp));
        return ribbonAction;
    }

    private RibbonAction createPushDownRibbonAction() {
        RibbonAction ribbonAction = createSmallRibbonAction("modules/connection/down.svg");
        ribbonAction.setEnabled(false);
        favoritesTable.getSelectionModel().addListSelectionListener((ListSelectionEvent evt) -> {
            if (!evt.getValueIsAdjusting()) {
                int selectedRow = favoritesTable.getSelectedRow();
                // Down needs a selection above the last row. With 4 rows, rows 0 to 2 enable it;
                // row 3 and -1 do not.
                ribbonAction.setEnabled(selectedRow >= 0 && selectedRow < (favoritesTable.getRowCount() - 1));
            }
        });
        ribbonAction.addActionListener((ActionEvent evt) -> push(Favorites.getInstance()::pushDown));
        return ribbonAction;
    }

    private RibbonAction createSmallRibbonAction(String iconName) {
        Icon smallIcon = IfcaImg.getIcon(iconName, ImgSize.SMALL);
        // The same small icon is passed twice, and the other two arguments are null.
        return new RibbonAction(null, smallIcon, smallIcon, null);
    }

    /**
     * Applies the given Favorites move to the selected favorite, then selects it again. indexOf
     * reads the updated list for the model row after the move, and convertRowIndexToView maps it,
     * so the selection follows the element instead of staying on the old row.
     */
    private void push(Consumer<CommandInterpreter> push) {
        favoritesTable.getSelectedCommandInterpreter()
                .ifPresent(commandInterpreter -> {
                    push.accept(commandInterpreter);
                    // Selektion verschiebt sich mit dem Element:
                    int row = favoritesTable.convertRowIndexToView(favoritesTable.getModel().indexOf(commandInterpreter));
                    favoritesTable.getSelectionModel().setSelectionInterval(row, row);
                });
    }

    private void addPropertyChangeListeners() {
        // A favorite toggle changes both the functions and the favorites lists, so both models
        // refresh. A swap only reorders favorites, so only that table refreshes.
        Favorites.getInstance().addPropertyChangeListener(Favorites.PROPERTY_FAVORITE, (PropertyChangeEvent evt) -> {
            functionTable.getModel().fireTableDataChanged();
            favoritesTable.getModel().fireTableDataChanged();
        });
        Favorites.getInstance().addPropertyChangeListener(Favorites.PROPERTY_FAVORITES_SWAPPED, (PropertyChangeEvent evt) -> {
            favoritesTable.getModel().fireTableDataChanged();
        });
    }
}
