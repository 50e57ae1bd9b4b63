/*
 * Shows an application-modal list of name reservations for one logon chosen in a combo box, with a
 * wildcard text filter and ribbon buttons for adding and deleting entries. Choosing a logon,
 * replacing the combo box model or showing the dialog reloads the table from the database. The
 * all-logons entry loads the project's reservations and disables adding. New entries arrive from
 * AddNamenReservierungenDialog through a callback and are inserted, scrolled to and selected.
 * Deletions go through DeleteNamenReservierungen, and only the entries it returns leave the table.
 * Closing hides the dialog and saves its bounds, which pack restores.
 */
package de.daldavik.infocable.modules.namenreservierung.ui;

import de.daldavik.core.app.AppData;
import de.daldavik.core.app.AppDataFactory;
import de.daldavik.core.ui.Disableable;
import de.daldavik.core.ui.pane.DisabledGlassPane;
import de.daldavik.core.ui.ribbon.RibbonAbstractButton;
import de.daldavik.core.ui.ribbon.RibbonAction;
import de.daldavik.core.ui.ribbon.RibbonBand;
import de.daldavik.core.ui.ribbon.RibbonButton;
import de.daldavik.core.ui.ribbon.RibbonTask;
import de.daldavik.core.util.ImgSize;
import de.daldavik.core.util.WindowUtil;
import de.daldavik.ifca.core.ui.dialog.ActionType;
import de.daldavik.ifca.core.ui.dialog.SingleActionPanel;
import de.daldavik.ifca.core.ui.wildcard.RegexPatternRowFilter;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.database.IfcaDatabaseCompound;
import de.daldavik.infocable.database.methods.instance.NamenReservierungMethods;
import de.daldavik.infocable.model.Logon;
import de.daldavik.infocable.model.naming.NamenReservierung;
import de.daldavik.infocable.modules.namenreservierung.database.DeleteNamenReservierungen;
import de.daldavik.infocable.modules.namenreservierung.res.NamenReservierungsModulResourceUtil;
import de.daldavik.infocable.modules.namenreservierung.ui.add.AddNamenReservierungenDialog;
import de.daldavik.infocable.modules.namenreservierung.ui.logon.LogonAll;
import de.daldavik.infocable.modules.namenreservierung.ui.logon.SelectableLogon;
import de.daldavik.infocable.ui.util.icon.IfcaIconType;
import de.daldavik.infocable.ui.util.icon.IfcaImg;
import de.daldavik.oda.core.exception.OdErrorLogger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.sql.SQLException;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JDialog;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

public class NamenReservierungsDialog extends JDialog implements Disableable, IfcaDatabaseCompound {

    private static final long serialVersionUID = -8151484582935542533L;

    /**
     * Per-dialog application data; it holds the "Bounds" rectangle written on hide and read by
     * pack.
     */
    private final transient AppData appData = AppDataFactory.getInstance().getAppData(this);

    private final transient IfcaDatabase ifcaDatabase;

    private final SelectableLogon selectableLogon;

    private NamenReservierungsTable namenReservierungsTable;

    private RibbonAction newRibbonAction;

    private RibbonAction deleteRibbonAction;

    private AddNamenReservierungenDialog addNummernBandDialog;

    private DeleteNamenReservierungen deleteNamenReservierungen;

    /**
     * Order matters: the database is assigned before SelectableLogon is built from it, and initUI
     * runs last because its builders read both fields and appData.
     */
    public NamenReservierungsDialog(Window owner, IfcaDatabase ifcaDatabase) {
        super(owner, NamenReservierungsModulResourceUtil.getString("2ada3ab9-55b2-45d6-b533-06887a6ffd92"),
                Dialog.ModalityType.APPLICATION_MODAL);
        this.ifcaDatabase = ifcaDatabase;
        this.selectableLogon = new SelectableLogon(this, ifcaDatabase);
        initUI();
    }

    /**
     * JDialog's constructor calls this before any field of this class is assigned, so the
     * listeners below read selectableLogon and appData only later, when shown or hidden events
     * fire.
     */
    @Override
    protected void dialogInit() {
        super.dialogInit();
        setLayout(new BorderLayout(5, 5));
        setType(Window.Type.UTILITY);
        // Closing only hides the window, so this instance, its lazily built children and the saved
        // bounds survive between openings.
        setDefaultCloseOperation(HIDE_ON_CLOSE);
        WindowUtil.closeJDialogWithEscape(this);
        getRootPane().setGlassPane(new DisabledGlassPane());
        addComponentListener(new ComponentAdapter() {

            @Override
            public void componentShown(ComponentEvent evt) {
                // The combo box may have no selection yet; in that case the table keeps its
                // current rows.
                Optional.ofNullable((Logon) selectableLogon.getComboBox().getSelectedItem())
                        .ifPresent(NamenReservierungsDialog.this::updateNamenReservierungsTable);
            }

            @Override
            public void componentHidden(ComponentEvent e) {
                // Saved on every hide and read back by pack.
                appData.setRectangle("Bounds", getBounds());
            }
        });
    }

    private void initUI() {
        final JPanel centerPanel = new JPanel(new BorderLayout(0, 0));
        centerPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 0, 5));
        // The table comes from its lazy getter, so this scroll pane and the filter band built
        // later share one instance.
        centerPanel.add(BorderLayout.CENTER, new JScrollPane(getNamenReservierungsTable()));
        getRootPane().setJMenuBar(createJMenuBar());
        add(BorderLayout.CENTER, centerPanel);
        add(BorderLayout.SOUTH, createCloseActionPanel());
        pack();
    }

    private JMenuBar createJMenuBar() {
        final JMenuBar jMenuBar = new JMenuBar();
        jMenuBar.add(createRibbonTask());
        return jMenuBar;
    }

    private RibbonTask createRibbonTask() {
        final RibbonTask ribbonTask = new RibbonTask("  ");
        // Bands appear in this order: text filter, logon selection, edit buttons.
        createRibbonBandTextfilter(ribbonTask);
        createRibbonBandDBUser(ribbonTask);
        createRibbonBandEdit(ribbonTask);
        return ribbonTask;
    }

    private RibbonBand createRibbonBandTextfilter(RibbonTask ribbonTask) {
        final RibbonBand ribbonBand = ribbonTask.getBand(NamenReservierungsModulResourceUtil.getString("ae86eb2b-e4c3-4e3e-9a26-0d97d2741319"), true);
        ribbonBand.add(RegexPatternRowFilter.createBasicWildcardTextPanel(20, getNamenReservierungsTable()));
        return ribbonBand;
    }

    private RibbonBand createRibbonBandDBUser(RibbonTask ribbonTask) {
        final RibbonBand ribbonBand = ribbonTask.getBand(NamenReservierungsModulResourceUtil.getString("c7874e5c-96ff-4c44-b8df-cc78f466a329"), true);
        // JComboBox fires a "model" property change when its model is replaced, so a new list of
        // logons reloads the table just as a plain selection change does.
        selectableLogon.getComboBox().addPropertyChangeListener("model", evt -> {
            updateNamenReservierungsTable((Logon) selectableLogon.getSelectedItem());
        });
        selectableLogon.getComboBox().addActionListener(evt -> {
            updateNamenReservierungsTable((Logon) selectableLogon.getSelectedItem());
        });
        ribbonBand.add(selectableLogon);
        return ribbonBand;
    }

    private void updateNamenReservierungsTable(Logon logon) {
        try {
            // If the query throws, setList is never reached, so the table keeps its old rows and
            // the new action keeps its old state; the error is only logged.
            getNamenReservierungsTable().getModel().setList(getNamenReservierungen(logon));
            // Adding is offered only for a single concrete logon, not for the all-logons entry.
            getNewRibbonAction().setEnabled(!Objects.equals(logon, LogonAll.getInstance()));
        } catch (SQLException ex) {
            OdErrorLogger.logThrowable(ex);
        }
    }

    private List<NamenReservierung> getNamenReservierungen(Logon logon) throws SQLException {
        final NamenReservierungMethods namenReservierungMethods = NamenReservierungMethods.getInstance(getDatabase());
        // LogonAll is one shared instance; selecting it switches from the per-logon query to the
        // project-wide one.
        if (Objects.equals(logon, LogonAll.getInstance())) {
            return namenReservierungMethods.getProjectNamenReservierungen();
        }
        return namenReservierungMethods.getNamenReservierungen(logon);
    }

    private RibbonBand createRibbonBandEdit(RibbonTask ribbonTask) {
        final RibbonBand ribbonBand = ribbonTask.getBand(NamenReservierungsModulResourceUtil.getString("b34a31ab-a91d-47b4-ae92-cf1aae1ba921"), true);
        // Registered once here, since initUI builds this band only once; the band is passed so the
        // add dialog can be positioned next to it on first use.
        getNewRibbonAction().addActionListener(evt -> {
            getAddNummernBandDialog(ribbonBand).setVisible(true);
        });
        ribbonBand.add(createRibbonButton(getNewRibbonAction()));
        ribbonBand.add(createRibbonButton(getDeleteRibbonAction()));
        return ribbonBand;
    }

    private RibbonAction getNewRibbonAction() {
        if (Objects.isNull(newRibbonAction)) {
            final Icon smallIcon = IfcaImg.getIcon(IfcaIconType.NEW, ImgSize.SMALL);
            final String shortDescription = NamenReservierungsModulResourceUtil.getString("a9d0eef9-24df-4f50-a97e-6ca8d8273484");
            newRibbonAction = new RibbonAction(shortDescription, smallIcon, smallIcon, shortDescription);
        }
        return newRibbonAction;
    }

    private AddNamenReservierungenDialog getAddNummernBandDialog(Component component) {
        if (Objects.isNull(addNummernBandDialog)) {
            // Created once and reused; its results come back through addNamenReservierungen, and
            // its location is set only on creation.
            addNummernBandDialog = new AddNamenReservierungenDialog(this, getDatabase(), this::addNamenReservierungen);
            WindowUtil.setWindowLocation(addNummernBandDialog, component);
        }
        return addNummernBandDialog;
    }

    private void addNamenReservierungen(List<NamenReservierung> namenReservierungen) {
        // An empty list changes nothing, so the current selection stays.
        if (!namenReservierungen.isEmpty()) {
            // Clearing first also runs the selection listener, which disables delete until the new
            // row is selected.
            getNamenReservierungsTable().clearSelection();
            namenReservierungen.forEach(getNamenReservierungsTable().getModel()::add);
            // indexOf gives the model row of the first new entry, or a negative value when it is
            // absent. The model row is converted to a view row because the sorter may have
            // reordered rows; for example, model row 12 may appear at view row 3 after sorting by
            // name.
            Optional.of(getNamenReservierungsTable().getModel().indexOf(namenReservierungen.get(0)))
                    .filter(rowIndex -> rowIndex >= 0)
                    .map(getNamenReservierungsTable()::convertRowIndexToView)
                    .ifPresent(rowIndex -> {
                        final Rectangle cellRectangle = getNamenReservierungsTable().getCellRect(rowIndex, 0, true);
                        getNamenReservierungsTable().scrollRectToVisible(cellRectangle);
                        getNamenReservierungsTable().getSelectionModel().setSelectionInterval(rowIndex, rowIndex);
                    });
        }
    }

    private NamenReservierungsTable getNamenReservierungsTable() {
        if (Objects.isNull(namenReservierungsTable)) {
            namenReservierungsTable = new NamenReservierungsTable();
            // Acting only on the final non-adjusting event means a drag selection toggles the
            // delete action once, not on every intermediate step.
            namenReservierungsTable.getSelectionModel().addListSelectionListener(evt -> {
                if (!evt.getValueIsAdjusting()) {
                    getDeleteRibbonAction().setEnabled(namenReservierungsTable.getSelectedRowCount() > 0);
                }
            });
        }
        return namenReservierungsTable;
    }

    private RibbonAction getDeleteRibbonAction() {
        if (Objects.isNull(deleteRibbonAction)) {
            final Icon smallIcon = IfcaImg.getIcon(IfcaIconType.DELETE, ImgSize.SMALL);
            final String shortDescription = NamenReservierungsModulResourceUtil.getString("d8e7a512-f412-43d7-80e1-dab9d36e23eb");
            deleteRibbonAction = new RibbonAction(shortDescription, smallIcon, smallIcon, shortDescription);
            deleteRibbonAction.addActionListener(evt -> {
                // The delete runs in a later event-dispatch turn, after this action event has
                // finished.
                SwingUtilities.invokeLater(this::delete);
            });
            // Starts disabled because no row is selected when the table is first built.
            deleteRibbonAction.setEnabled(false);
        }
        return deleteRibbonAction;
    }

    private void delete() {
        final List<NamenReservierung> selectedNamenReservierungen = getSelectedNamenReservierungen();
        // Only entries in the returned list are removed from the model, so an empty result leaves
        // the table and the selection untouched.
        final List<NamenReservierung> deletedNamenReservierungen = getDeleteNamenReservierungen().delete(selectedNamenReservierungen);
        if (!deletedNamenReservierungen.isEmpty()) {
            // Clearing the selection here also disables delete through the selection listener.
            getNamenReservierungsTable().clearSelection();
            deletedNamenReservierungen.forEach(getNamenReservierungsTable().getModel()::removeValue);
        }
    }

    private List<NamenReservierung> getSelectedNamenReservierungen() {
        // Selected rows are view indices; converting each one to a model index picks the right
        // entries when the table is sorted or filtered.
        return IntStream.of(getNamenReservierungsTable().getSelectedRows())
                .map(getNamenReservierungsTable()::convertRowIndexToModel)
                .mapToObj(getNamenReservierungsTable().getModel()::get)
                .collect(Collectors.toList());
    }

    private DeleteNamenReservierungen getDeleteNamenReservierungen() {
        if (Objects.isNull(deleteNamenReservierungen)) {
            // Built on the first delete and reused for later ones.
            deleteNamenReservierungen = new DeleteNamenReservierungen(this, getDatabase());
        }
        return deleteNamenReservierungen;
    }

    private RibbonButton createRibbonButton(RibbonAction ribbonAction) {
        final RibbonButton ribbonButton = new RibbonButton(ribbonAction);
        // Buttons show only the icon; the label text is hidden.
        ribbonButton.setTextPosition(RibbonAbstractButton.TextPosition.NONE);
        return ribbonButton;
    }

    private SingleActionPanel createCloseActionPanel() {
        final SingleActionPanel singleActionPanel = new SingleActionPanel(ActionType.CLOSE);
        // Hides rather than disposes, matching the close operation, which also triggers the bounds
        // save.
        singleActionPanel.addSingleActionListener(evt -> setVisible(false));
        return singleActionPanel;
    }

    @Override
    public void pack() {
        // Bounds saved by an earlier hide replace layout-based sizing; with none saved, the null
        // default falls through to normal packing.
        final Rectangle bounds = appData.getRectangle("Bounds", null);
        if (Objects.nonNull(bounds)) {
            setBounds(bounds);
        } else {
            super.pack();
        }
    }

    @Override
    public IfcaDatabase getDatabase() {
        return ifcaDatabase;
    }

    @Override
    public boolean isDisabled() {
        return WindowUtil.isDisabled(this);
    }

    @Override
    public void setDisabled(boolean disable) {
        // Toggles the window's disabled state through WindowUtil, which isDisabled reads back.
        if (disable) {
            WindowUtil.disableJDialog(this);
        } else {
            WindowUtil.enableJDialog(this);
        }
    }

}
