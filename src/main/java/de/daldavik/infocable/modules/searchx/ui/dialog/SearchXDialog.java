/*
 * Shows a search dialog with the instance and catalog parameter panels on the left and a result
 * table on the right of a split pane. The shared SearchXRibbonAction, fired by its button or by
 * Enter, calls startSearch. That builds a PL/SQL block from both parameter values, disables the
 * dialog and starts a SearchXJob. When the job ends, printResult fetches the rows on a background
 * thread, fills the table on the event thread and re-enables the dialog. A database listener,
 * added whenever the dialog becomes displayable, clears the table and title on planning changes.
 */
package de.daldavik.infocable.modules.searchx.ui.dialog;

import de.daldavik.core.ui.Disableable;
import de.daldavik.core.ui.layout.DialogLayout;
import de.daldavik.core.ui.layout.RiverLayout;
import de.daldavik.core.ui.message.MessageType;
import de.daldavik.core.ui.message.TmpMessage;
import de.daldavik.core.ui.message.TmpMessageConfig;
import de.daldavik.core.ui.message.TmpMessageDuration;
import de.daldavik.core.ui.message.TmpMessageLocation;
import de.daldavik.core.ui.message.res.MessageResourceUtil;
import de.daldavik.core.ui.pane.DisabledGlassPane;
import de.daldavik.core.ui.popup.PopupSupporting;
import de.daldavik.core.ui.popup.support.PopupSupport;
import de.daldavik.core.ui.progress.Progress;
import de.daldavik.core.ui.progress.ProgressAdapter;
import de.daldavik.core.ui.ribbon.RibbonAction;
import de.daldavik.core.util.WindowUtil;
import de.daldavik.core.util.debug.LoggingHandler;
import de.daldavik.ifca.core.ui.dialog.ActionType;
import de.daldavik.ifca.core.ui.dialog.SingleActionPanel;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.modules.searchx.database.SearchXDatabaseMethods;
import de.daldavik.infocable.modules.searchx.ui.SearchXDatabaseListener;
import de.daldavik.infocable.modules.searchx.ui.job.SearchXJob;
import de.daldavik.infocable.modules.searchx.ui.parameter.catalog.SearchXCatalog;
import de.daldavik.infocable.modules.searchx.ui.parameter.instance.SearchXInstance;
import de.daldavik.infocable.modules.searchx.ui.res.SearchXResourceUtil;
import de.daldavik.infocable.modules.searchx.ui.table.SearchXTable;
import de.daldavik.infocable.modules.searchx.ui.table.SearchXTableColumn;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.sql.SQLException;
import java.util.Collection;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

public class SearchXDialog extends JDialog implements Disableable, PopupSupporting {

    private static final long serialVersionUID = 2103460120951887222L;
    /**
     * The base title; a search appends the row count in brackets, and the database update resets
     * it to this plain text.
     */
    private static final String DIALOG_TITLE = SearchXResourceUtil.getString("35a08d68-bfc4-49dc-bf13-a7ac0182d439");
    private static final Logger LOG = Logger.getLogger(SearchXDialog.class.getName());

    static {
        LOG.addHandler(LoggingHandler.getInstance());
    }
    private final IfcaDatabase ifcaDatabase;
    private final SearchXInstance searchXInstance;
    private final SearchXCatalog searchXCatalog;
    /**
     * One table shared by the split pane, the reset update, the result callback and the popup
     * support.
     */
    private final SearchXTable searchXTable = new SearchXTable();
    private PopupSupport popupSupport;
    /**
     * Created lazily by getSearchXJob and reused for every later search.
     */
    private SearchXJob searchXJob;
    /**
     * Kept in a field so that dispose can remove the same listener reference from the shared
     * ribbon action.
     */
    private final ActionListener searchListener = evt -> startSearch();

    public SearchXDialog(final Window ownerWindow, final IfcaDatabase database) {
        // The JDialog constructor calls dialogInit before the fields below are assigned, so
        // dialogInit must not use any of them.
        super(ownerWindow, DIALOG_TITLE);
        ifcaDatabase = database;
        searchXInstance = new SearchXInstance(database);
        searchXCatalog = new SearchXCatalog(database);
        // Must run after searchXInstance and searchXCatalog are set, because createParameterPanel
        // adds both to the layout.
        initUi();
        // The ribbon action is a shared singleton, so the listener is taken off it again when the
        // dialog is disposed.
        SearchXRibbonAction.getInstance().addActionListener(searchListener);
        // initializes enter search x
        initKeyStroke();
    }

    /**
     * Initializes the dialog.
     *
     */
    @Override
    protected void dialogInit() {
        super.dialogInit();
        setType(Type.UTILITY);
        // Closing only hides the dialog, so dispose and its listener removal happen only when
        // dispose is called explicitly.
        setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
        WindowUtil.closeJDialogWithEscape(this);
        getRootPane().setGlassPane(new DisabledGlassPane());
    }

    @Override
    public void dispose() {
        // Removed before super.dispose, so the singleton action no longer holds this dialog or
        // triggers its search.
        SearchXRibbonAction.getInstance().removeActionListener(searchListener);
        super.dispose();
    }

    /**
     * Calls {@link SearchXDialog#addDatabaseListener()}.
     *
     */
    @Override
    public void addNotify() {
        super.addNotify();
        // addNotify runs each time the native peer is created, and each call builds and registers
        // a new SearchXDatabaseListener.
        addDatabaseListener();
    }

    /**
     * Adds a database listener to the database.
     *
     */
    private void addDatabaseListener() {
        // Its update resets the title and empties the table while keeping the column identifiers.
        // It runs at once if the database is already connected, and again on each planning change.
        final SearchXDatabaseListener databaseListener = new SearchXDatabaseListener(ifcaDatabase,
                () -> {
                    setTitle(DIALOG_TITLE);
                    searchXTable.setDataVector(new Object[][]{}, SearchXTableColumn.getColumnIdentifiers());
                });
        // Registering with the database lets the listener add and remove its planning listener on
        // later connects and disconnects.
        ifcaDatabase.addDatabaseListener(databaseListener);
    }

    /**
     * Initializes the user interface.
     *
     */
    private void initUi() {
        Container contentPane = getContentPane();
        final JPanel parameterPanel = createParameterPanel();
        final JScrollPane tableScrollPane = new JScrollPane(searchXTable);
        SearchXSplitPane searchXSplitPane = new SearchXSplitPane(parameterPanel, tableScrollPane);
        contentPane.setLayout(new BorderLayout());
        contentPane.add("Center", searchXSplitPane);
        contentPane.add("South", createCloseActionPanel());
        /* assures that the scroll pane to be shown even if there is not enough space on the table host pane */
        tableScrollPane.setSize(parameterPanel.getPreferredSize());
        // Packs only after the scroll pane has been given the parameter panel's preferred size.
        WindowUtil.pack(this);
    }

    /**
     * Creates the entitys parameter panel with its river layout.
     *
     * @return the parameter panel
     */
    private JPanel createParameterPanel() {
        final JPanel parameterPanel = new JPanel(new RiverLayout(5, 5));
        parameterPanel.add("hfill", searchXInstance);
        parameterPanel.add("br hfill", searchXCatalog);
        DialogLayout.equalizeDivider(DialogLayout.getDialogLayoutContainer(searchXInstance, searchXCatalog));
        return parameterPanel;
    }

    /**
     * Creates and returns the dialog`s single action panel.
     *
     * @return the single action panel
     */
    private SingleActionPanel createCloseActionPanel() {
        final SingleActionPanel singleActionPanel = new SingleActionPanel(ActionType.CLOSE) {
            private static final long serialVersionUID = 252514043444883382L;

            @Override
            protected Collection<RibbonAction> createRibbonActions() {
                // Adds the shared search action next to the close action, so this button and the
                // Enter key fire the same searchListener.
                Collection<RibbonAction> ribbonActions = super.createRibbonActions();
                ribbonActions.add(SearchXRibbonAction.getInstance());
                return ribbonActions;
            }
        };
        // The close action hides the dialog rather than disposing it.
        singleActionPanel.addSingleActionListener(evt -> setVisible(false));
        return singleActionPanel;
    }

    private void initKeyStroke() {
        // WHEN_IN_FOCUSED_WINDOW makes Enter work wherever focus sits inside the dialog, not only
        // on the root pane.
        final InputMap inputMap = getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
        final ActionMap actionMap = getRootPane().getActionMap();
        final KeyStroke enter = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0);
        inputMap.put(enter, enter.toString());
        // The keystroke's string form is the key that links the input map entry to the ribbon
        // action.
        actionMap.put(enter.toString(), SearchXRibbonAction.getInstance());
    }

    /**
     * Starts the search with the given parameters.
     */
    private void startSearch() {
        try {
            final SearchXDatabaseMethods searchXDatabaseMethods = SearchXDatabaseMethods.getInstance(ifcaDatabase);
            // The PL/SQL block is built from both parameter values before the dialog is disabled.
            final String plSql = searchXDatabaseMethods.getPlSqlBlock(searchXInstance.get(), searchXCatalog.get());
            setDisabled(true);
            getSearchXJob().startJob(plSql, this::printResult);
        } catch (SQLException ex) {
            // Re-enables the dialog in case the SQLException came from startJob after
            // setDisabled(true) had already run.
            setDisabled(false);
            LOG.log(Level.SEVERE, ex.getLocalizedMessage(), ex);
        }
    }

    private SearchXJob getSearchXJob() {
        if (Objects.isNull(searchXJob)) {
            searchXJob = new SearchXJob(ifcaDatabase, this);
        }
        return searchXJob;
    }

    /**
     * Prints to result.
     *
     * @param jobCanceld {@code true}, if the search job canceled, otherwise {@code false}
     */
    private void printResult(boolean jobCanceld) {
        // A cancelled job only re-enables the dialog, and the table keeps its earlier rows.
        if (jobCanceld) {
            setDisabled(false);
        } else {
            final Progress progress = new ProgressAdapter(this, SearchXResourceUtil.getString("bd01edbd-2064-42d6-b629-e8ad1e3f946f"), false);
            // Fetching the result runs off the event thread so the dialog stays responsive, and
            // each Swing change is posted back with invokeLater.
            new Thread(() -> {
                try {
                    SearchXDatabaseMethods.getInstance(ifcaDatabase).getResult(t -> SwingUtilities.invokeLater(() -> {
                        // For example, 12 rows give the title "<title> [12]". Zero rows give
                        // "[0]", an empty table and the restriction message.
                        setTitle(String.format("%s [%d]", DIALOG_TITLE, t.length));
                        searchXTable.setDataVector(t, SearchXTableColumn.getColumnIdentifiers());
                        if (t.length == 0) {
                            showRestrictionError();
                        }
                    }), progress);
                } catch (SQLException ex) {
                    LOG.log(Level.SEVERE, ex.getLocalizedMessage(), ex);
                } finally {
                    // Posted from finally, so the dialog is re-enabled after a normal result and
                    // also after an SQLException.
                    SwingUtilities.invokeLater(() -> setDisabled(false));
                }
            }).start();
        }
    }

    /**
     * Shows an information about too much restrictions.
     *
     */
    private void showRestrictionError() {
        TmpMessageConfig msgConfig = new TmpMessageConfig(MessageType.INFOMATION, TmpMessageDuration.SHORT, TmpMessageLocation.DEFAULT);
        TmpMessage tmpMessage = new TmpMessage(this, MessageResourceUtil.RESTRICTION_ERROR, msgConfig);
        tmpMessage.setLocationRelativeTo(this);
        tmpMessage.setVisible(true);
    }

    /**
     * Returns the popup support. The search X popup support is a lazy
     * initialized instance of {@link SearchXTablePopupSupport}. The type of the
     * implementation is not suggest.
     *
     * @return the popup support
     */
    @Override
    public PopupSupport getPopupSupport() {
        if (Objects.isNull(popupSupport)) {
            // Built on first request and shared afterwards, using the same table and database as
            // the dialog.
            popupSupport = new SearchXTablePopupSupport(searchXTable, ifcaDatabase);
        }
        return popupSupport;
    }

    @Override
    public boolean isDisabled() {
        return WindowUtil.isDisabled(this);
    }

    @Override
    public void setDisabled(boolean disable) {
        // startSearch and printResult call this to block the dialog while a search runs and
        // unblock it afterwards.
        if (disable) {
            WindowUtil.disableJDialog(this);
        } else {
            WindowUtil.enableJDialog(this);
        }
    }

}
