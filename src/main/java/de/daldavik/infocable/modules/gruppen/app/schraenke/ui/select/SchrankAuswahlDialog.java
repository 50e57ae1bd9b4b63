/*
 * Modal dialog that hosts the rack table in a scroll pane. Its ribbon holds a wildcard text field
 * and two structure toggle buttons for filtering, plus a label with selected/total counts; a close
 * panel at the bottom offers OK and cancel. The filter is built from the current toggle state
 * before the table, and the table takes it as its row filter, so both text and toggle changes
 * re-sort the table through the filter's updates. The dialog records how it was closed in
 * closeActionType, which the caller reads after setVisible(true) returns.
 */
package de.daldavik.infocable.modules.gruppen.app.schraenke.ui.select;

import de.daldavik.core.ui.ribbon.RibbonBand;
import de.daldavik.core.ui.ribbon.RibbonTask;
import de.daldavik.core.util.WindowUtil;
import de.daldavik.ifca.core.ui.dialog.ActionType;
import de.daldavik.ifca.core.ui.wildcard.BasicWildcardTextPanel;
import de.daldavik.infocable.modules.gruppen.app.schraenke.res.SchrankGruppenResourceUtil;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Window;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Objects;

import javax.swing.JDialog;
import javax.swing.JMenuBar;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

/**
 * Dialog zur Auswahl von IfcaDb-Objekten des Typs GESTELL bzw. SCHRANK.
 *
 */
class SchrankAuswahlDialog extends JDialog {

    //<editor-fold defaultstate="collapsed" desc="Fields">
    private static final long serialVersionUID = -2481617607169045223L;
    /**
     * Declared before the scroll pane so the label already exists when the table and its listeners
     * are created during the next field's initialization.
     */
    private final SchrankAuswahlInfo schrankAuswahlInfo = new SchrankAuswahlInfo();
    // Am Viewport dieser ScrollPane werden ChangeListener registriert.
    private final JScrollPane schrankAuswahlScrollPane = new JScrollPane(this.getSchrankAuswahlTable());
    private SchrankAuswahlTable schrankAuswahlTable;
    private SchrankAuswahlFilter schrankAuswahlFilter;
    /**
     * Starts as CLOSE and is set only by the OK or cancel actions; it is reset to CLOSE whenever the
     * dialog is shown, so a close by Escape or the window button reports CLOSE.
     */
    private ActionType closeActionType = ActionType.CLOSE;
    //</editor-fold>

    SchrankAuswahlDialog() {
        schrankAuswahlDialogInit();
    }

    @Override
    protected void dialogInit() {
        // Called from the JDialog constructor before this class's fields are initialized, so only
        // settings that need no fields are made here.
        super.dialogInit();
        this.setTitle(SchrankGruppenResourceUtil.getString("69645496-9190-4834-bc27-262ad9611bf3"));
        this.setLayout(new BorderLayout());
        this.setResizable(true);
        this.setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
        this.setType(Window.Type.UTILITY);
        // Hiding instead of disposing lets the shared dialog be shown again for the next
        // selection.
        this.setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
        WindowUtil.closeJDialogWithEscape(this);
    }

    /**
     * Builds the table on the first call, which happens while the scroll pane field is being
     * initialized. The listeners keep the info label's counts in step with selection and model
     * changes, and the mouse listener handles double-click confirmation.
     */
    SchrankAuswahlTable getSchrankAuswahlTable() {
        if (Objects.isNull(this.schrankAuswahlTable)) {
            this.schrankAuswahlTable = new SchrankAuswahlTable(this.getSchrankAuswahlFilter());
            this.schrankAuswahlTable.getSelectionModel().addListSelectionListener(evt -> this.updateInfo(this.schrankAuswahlTable));
            this.schrankAuswahlTable.getModel().addTableModelListener(evt -> this.updateInfo(this.schrankAuswahlTable));
            this.schrankAuswahlTable.addMouseListener(this.createSchrankAuswahlTableMouseListener(this.schrankAuswahlTable));
        }
        return this.schrankAuswahlTable;
    }

    ActionType getCloseActionType() {
        return this.closeActionType;
    }

    @Override
    public void setVisible(boolean visible) {
        if (visible) {
            // Reset before showing so the result of a previous use is not reported again.
            this.closeActionType = ActionType.CLOSE;
        }
        super.setVisible(visible);
    }

    JScrollPane getSchrankAuswahlScrollPane() {
        return this.schrankAuswahlScrollPane;
    }

    /**
     * Shows selected over total rows; getRowCount counts only the rows left after the filter, so 3
     * selected of 42 shown gives "3 / 42".
     */
    private void updateInfo(SchrankAuswahlTable auswahlTable) {
        int rowCount = auswahlTable.getRowCount();
        int selRowCount = auswahlTable.getSelectedRowCount();
        String text = selRowCount + " / " + rowCount;
        this.schrankAuswahlInfo.setText(text);
    }

    //<editor-fold defaultstate="collapsed" desc="Zugriffsverwaltung: Mouse">
    private MouseListener createSchrankAuswahlTableMouseListener(SchrankAuswahlTable auswahlTable) {
        return new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent evt) {
                // A left double click confirms like OK, but only when some row is selected; with
                // no selection the click does nothing.
                if (SwingUtilities.isLeftMouseButton(evt) && evt.getClickCount() > 1) {
                    if ((auswahlTable.getSelectedRow() >= 0)) {
                        SchrankAuswahlDialog.this.closeActionType = ActionType.OK;
                        WindowUtil.closeJDialog(SchrankAuswahlDialog.this);
                    }
                }
            }
        };

    }
    //</editor-fold>

    private void schrankAuswahlDialogInit() {
        // Runs after all fields are set, so the scroll pane and info label are ready to be placed;
        // pack sizes the dialog to these parts.
        super.getContentPane().add(BorderLayout.NORTH, this.createMenuBar());
        super.getContentPane().add(BorderLayout.CENTER, this.schrankAuswahlScrollPane);
        super.getContentPane().add(BorderLayout.SOUTH, this.createAuswahlDialogClosePanel());
        super.pack();
    }

    //<editor-fold defaultstate="collapsed" desc="JMenuBar">
    private JMenuBar createMenuBar() {
        JMenuBar jMenuBar = new JMenuBar();
        jMenuBar.add(this.createStandardRibbonTask());
        return jMenuBar;
    }

    private RibbonTask createStandardRibbonTask() {
        RibbonTask ribbonTask = new RibbonTask(SchrankAuswahlDialog.class + "#STANDARD");
        this.createFilterRibbonBand(ribbonTask);
        this.createInfoRibbonBand(ribbonTask);
        return ribbonTask;
    }

    private void createFilterRibbonBand(RibbonTask ribbonTask) {
        RibbonBand ribbonBand = ribbonTask.getBand(SchrankGruppenResourceUtil.getString("0024df68-8c4f-4b7f-8057-f2b5636bd855"), true);
        // Links the toggle buttons to the filter: any toggle change passes the names of all
        // selected toggles to the filter, which then re-sorts the table.
        SchrankAuswahlFilterButtons.setChildNameConsumer(this.getSchrankAuswahlFilter()::setStructureChildNames);
        // Each pattern from the text panel is handed to the filter, which re-sorts the table.
        ribbonBand.add(new BasicWildcardTextPanel(20, this.getSchrankAuswahlFilter()::setFilterPattern));
        ribbonBand.add(SchrankAuswahlFilterButtons.Schrank.getRibbonToggleButton());
        ribbonBand.add(SchrankAuswahlFilterButtons.Gestell.getRibbonToggleButton());
    }

    private SchrankAuswahlFilter getSchrankAuswahlFilter() {
        if (Objects.isNull(this.schrankAuswahlFilter)) {
            // Starts from the toggles' current selection, so the first display already filters by
            // structure.
            this.schrankAuswahlFilter = new SchrankAuswahlFilter(SchrankAuswahlFilterButtons.getSelectedStructureChildNames());
        }
        return this.schrankAuswahlFilter;
    }

    private void createInfoRibbonBand(RibbonTask ribbonTask) {
        RibbonBand ribbonBand = ribbonTask.getBand(SchrankGruppenResourceUtil.getString("578ded8c-01ab-43ad-a58c-0e6a39ad5315"), true);
        ribbonBand.setLayout(new BorderLayout());
        ribbonBand.add(BorderLayout.CENTER, this.schrankAuswahlInfo);
    }
    //</editor-fold>

    private SchrankAuswahlDialogClosePanel createAuswahlDialogClosePanel() {
        SchrankAuswahlDialogClosePanel dialogClosePanel = new SchrankAuswahlDialogClosePanel();
        // The panel's own close action counts as cancel; only the OK button and a double click
        // report OK.
        dialogClosePanel.addSingleActionListener(evt -> {
            SchrankAuswahlDialog.this.closeActionType = ActionType.CANCEL;
            WindowUtil.closeJDialog(SchrankAuswahlDialog.this);
        });
        dialogClosePanel.getCmdOk().addActionListener(evt -> {
            SchrankAuswahlDialog.this.closeActionType = ActionType.OK;
            WindowUtil.closeJDialog(SchrankAuswahlDialog.this);
        });
        return dialogClosePanel;
    }
}
