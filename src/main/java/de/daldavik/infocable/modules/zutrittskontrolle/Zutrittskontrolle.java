/*
 * Shows access-control data in a dialog, with a table above a detail panel in a vertical split.
 * Refresh can come from the ribbon action, from F5, or from a global reset. It refills a temporary
 * access table and then tells listeners that the tree selection changed. Those listeners are kept
 * in a collection owned by AccessControlModule's support object. The table and panel join it
 * through addZutrittskontrolleListener. An inner database listener creates the temporary table
 * when the database connects. It also refills the table when the planning property changes and
 * drops the table on disconnect. The split divider position is stored in appData and restored when
 * the dialog is rebuilt.
 */
package de.daldavik.infocable.modules.zutrittskontrolle;

import de.daldavik.core.app.DefaultAppData;
import de.daldavik.core.app.reset.GlobalResetHandler;
import de.daldavik.core.database.Database;
import de.daldavik.core.database.DatabaseListener;
import de.daldavik.core.ui.Dialog;
import de.daldavik.core.ui.ribbon.RibbonAction;
import de.daldavik.core.util.ImgSize;
import de.daldavik.core.util.ImgUtil;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.modules.zutrittskontrolle.db.ZutrittsStatements;
import de.daldavik.infocable.modules.zutrittskontrolle.event.AccessControlListener;
import de.daldavik.infocable.modules.zutrittskontrolle.event.AccessControlModule;
import de.daldavik.infocable.modules.zutrittskontrolle.view.ZutrittskontrollePanel;
import de.daldavik.infocable.modules.zutrittskontrolle.view.ZutrittskontrolleTable;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Collection;
import java.util.Optional;
import java.util.ResourceBundle;

import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;

public class Zutrittskontrolle extends Dialog {

  private static final long serialVersionUID = -2682475247983265460L;

  /**
   * Texts are looked up by UUID-style keys rather than readable names.
   */
  protected static final ResourceBundle RESOURCE = ResourceBundle.getBundle("de.daldavik.infocable.modules.zutrittskontrolle" + ".zutrittskontrolle");

  /**
   * appData key under which the split divider location is saved.
   */
  private static final String KEY_DEVIDER_ZUK = "DEVIDER_ZUK";
  /**
   * Serves both as the prefix of the dialog's settings key and as the appData branch name.
   */
  private static final String DIALOGBRANCH = "AccessControl";

  private ZutrittskontrolleTable ztkt;
  private ZutrittskontrollePanel ztkp;
  
  /* Menüelemente */
  RibbonAction cmdRefresh = new RibbonAction(RESOURCE.getString("8c561d4f-3c28-4ee7-b7db-6f369f4bf3e7"),
                                             ImgUtil.createIcon("modules/access/view-refresh.svg", ImgSize.SMALL.getSize()),
                                             ImgUtil.createIcon("modules/access/view-refresh.svg", ImgSize.LARGE.getSize()),
                                             RESOURCE.getString("d6c33125-5b3f-49ee-8c4a-4ca56912cc38"));

  /**
   * Konstruktor
   *
   * @param parent
   */
  public Zutrittskontrolle(final Window parent) {
    super(parent, DIALOGBRANCH + ".Dialog", 400);
    // appData must be set before init(), because createSplitPane reads and writes the divider
    // location through it.
    appData = new DefaultAppData(DIALOGBRANCH);
    init();
  }

  /**
   * Fügt den Datenbanklistener hinzu
   *
   * @param db
   */
  public void addDatabaseListener(final IfcaDatabase db) {
    // The listener's constructor initializes at once if db is already connected, so registering
    // late still fills the views.
    db.addDatabaseListener(new ZutrittskontrolleDatabaseListener(db));
  }

  /* Initialisiert den Dialog */
  private void init() {
    // Closing only hides the dialog, so the same instance and its registered listeners survive
    // until it is shown again.
    setDefaultCloseOperation(javax.swing.WindowConstants.HIDE_ON_CLOSE);
    setLayout(new BorderLayout());
    add(createZutrittPanel(), BorderLayout.CENTER);
    pack();

    // Listeners
    cmdRefresh.addActionListener(e -> refresh());
    GlobalResetHandler.getInstance().addGlobalResetListener(() -> refresh());

    /* Key Bindings */
    final JComponent root = getRootPane();
    final InputMap imwf = root.getInputMap(JComponent.WHEN_FOCUSED);
    final InputMap imww = root.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
    final ActionMap am = root.getActionMap();

    // F5 is bound in both the focused and the focused-window input maps. Both map to the action
    // key "refresh", which is bound to cmdRefresh, so F5 works wherever focus sits in the dialog.
    imwf.put(KeyStroke.getKeyStroke(KeyEvent.VK_F5, 0), "refresh");
    imww.put(KeyStroke.getKeyStroke(KeyEvent.VK_F5, 0), "refresh");
    am.put("refresh", cmdRefresh);
  }

  /* Erzeugt das Splitpane und Panele */
  private JPanel createZutrittPanel() {
    final JPanel panel = new JPanel();
    panel.setLayout(new BorderLayout());
    // The table and panel fields must exist before createSplitPane, which puts them into the
    // split.
    this.ztkt = new ZutrittskontrolleTable();
    this.ztkp = new ZutrittskontrollePanel();

    panel.add(createSplitPane(), BorderLayout.CENTER);

    return panel;
  }

  private JSplitPane createSplitPane() {
    final JSplitPane split = new JSplitPane(JSplitPane.VERTICAL_SPLIT, true, this.ztkt, this.ztkp);
    split.setBorder(new EmptyBorder(0, 0, 0, 0));

    // Every divider move is saved at once, including the move made by setDividerLocation below.
    split.addPropertyChangeListener("dividerLocation", evt -> {
      final JSplitPane split1 = (JSplitPane)evt.getSource();
      appData.setInt(KEY_DEVIDER_ZUK, split1.getDividerLocation());
    });

    // Falls back to 200 pixels when no location has been stored yet.
    final int divider = appData.getInt(KEY_DEVIDER_ZUK, 200);
    split.setDividerLocation(divider);

    return split;
  }

  /**
   * Löscht den Inhalt von Tabelle table
   *
   * @param table
   * @param lsl
   */
  public static void clearModel(final JTable table, final ListSelectionListener lsl) {
    // Only works on a DefaultTableModel; any other model type throws ClassCastException here.
    DefaultTableModel model = (DefaultTableModel)table.getModel();
    // The selection listener is detached while rows are removed, so it gets no selection events
    // from the clearing, and is reattached afterwards.
    if (lsl != null) {
      table.getSelectionModel().removeListSelectionListener(lsl);
    }
    int i;
    // Always removes the last row until none remain; with 3 rows it removes index 2, then 1, then
    // 0. An empty table is left as it is.
    while ((i = model.getRowCount()) > 0) {
      model.removeRow(i - 1);
    }
    if (lsl != null) {
      table.getSelectionModel().addListSelectionListener(lsl);
    }
  }

  /**
   * Scrollt die Tabelle so, dass die selektierte Zeile (selection) sichtbar ist.
   *
   * @param selection
   * @param table
   */
  public static void scrollTable(final int selection, final JTable table) {
    Component c;
    // Walks up the parent chain to the nearest JScrollPane. If there is none, the method does
    // nothing.
    for (c = table.getParent(); c != null && !(c instanceof JScrollPane); c = c.getParent()) {
      ;
    }
    if (c != null) {
      int y;
      JScrollBar sb = ((JScrollPane)c).getVerticalScrollBar();
      JViewport vp = ((JScrollPane)c).getViewport();
      Rectangle rect = vp.getViewRect();
      int count = table.getRowCount();
      // Each row is estimated at rowHeight + 1 pixels. Scrolling happens only when that estimated
      // total exceeds the visible height.
      if ((count * (table.getRowHeight() + 1)) > rect.height) {
        // Puts the bottom of the selected row at the bottom of the view. For example, with
        // rowHeight 16, selection 9 and view height 100, y = 17 * 10 - 100 = 70.
        y = ((table.getRowHeight() + 1) * (selection + 1)) - rect.height;
        if (sb != null) {
          sb.setValue(y);
        }
      }
    }
  }

  /*
   * (non-Javadoc)
   * 
   * @see java.awt.Window#setVisible(boolean)
   */
  @Override
  public void setVisible(final boolean b) {
    super.setVisible(b);

    /* Eltern neu zeichnen */
    SwingUtilities.invokeLater(() -> getParent().repaint());
  }

  /**
   * Füllt die temporäre Zutrittstabelle neu und feuert das Auswahlevent
   */
  private void refresh() {
    ZutrittsStatements.fillTMP_ZUTRITT(RESOURCE.getString("6c64a663-4779-4d96-a083-64bfcbc9f6f5"),
                                       RESOURCE.getString("58940138-ba67-4dce-8c2c-5293ec070ca9"));
    // Listeners get the module's current tree selection; the database passed here is not what they
    // receive.
    fireSelectionChanged(AccessControlModule.getInstance().getSupport().getDatabase());
  }

  /**
   * Fügt den Eventlistener Listener hinzu
   */
  public void addZutrittskontrolleListener(final AccessControlListener l) {
    // Does nothing when the support object has no listener collection. The contains check keeps
    // the same listener from being added twice.
    final Optional<Collection<AccessControlListener>> listener = AccessControlModule.getInstance().getSupport().getAccessControlListener();
    listener.ifPresent(ll -> {
      if (!ll.contains(l)) {
        ll.add(l);
      }
    });
  }

  /**
   * Fügt den Eventlistener hinzu
   */
  public void addZutrittskontrolleListener() {
    addZutrittskontrolleListener(this.ztkt);
    addZutrittskontrolleListener(this.ztkp);
  }

  /**
   * Entfernt den Eventlistener Listener
   */
  public void removeZutrittskontrolleListener(final AccessControlListener l) {
    final Optional<Collection<AccessControlListener>> listener = AccessControlModule.getInstance().getSupport().getAccessControlListener();
    listener.ifPresent(ll -> {
      ll.remove(l);
    });
  }

  /**
   * Entfernt den Eventlistener
   */
  public void removeZutrittskontrolleListener() {
    removeZutrittskontrolleListener(this.ztkt);
    removeZutrittskontrolleListener(this.ztkp);
  }

  /**
   * Feuert das Datenbankverbindungsevent
   *
   * @param database
   */
  private void fireDatabaseConnected(final Database database) {
    final Optional<Collection<AccessControlListener>> listener = AccessControlModule.getInstance().getSupport().getAccessControlListener();
    listener.ifPresent(ll -> {
      for (final AccessControlListener l :
          ll.toArray(new AccessControlListener[ll.size()])) {
        l.databaseConnected(database);
      }
    });
  }

  /**
   * Feuert das Event - Planung wurde geändert.<br>
   */
  private void firePlanningChanged() {
    final Optional<Collection<AccessControlListener>> listener = AccessControlModule.getInstance().getSupport().getAccessControlListener();
    listener.ifPresent(ll -> {
      for (final AccessControlListener l :
          ll.toArray(new AccessControlListener[ll.size()])) {
        l.planningChanged();
      }
    });
  }

  /**
   * Feuert das Event - Auswahl im Objektbaum hat sich geändert.<br>
   *
   * @param database
   */
  public void fireSelectionChanged(final Database database) {
    final Optional<Collection<AccessControlListener>> listener = AccessControlModule.getInstance().getSupport().getAccessControlListener();
    listener.ifPresent(ll -> {
      for (final AccessControlListener l :
          ll.toArray(new AccessControlListener[ll.size()])) {

        l.treeSelectionChanged(AccessControlModule.getInstance().getSupport().getTreeSelection());
      }
    });
  }

  /**
   * Connects the database lifecycle to the temporary access table and to the module's listener
   * events.
   */
  private class ZutrittskontrolleDatabaseListener implements DatabaseListener, PropertyChangeListener {

    private final Database database;

    /**
     * Konstruktor mit einem Datenbankobjekt.
     *
     * @param database
     */
    ZutrittskontrolleDatabaseListener(final Database database) {
        this.database = database;
        init(database);
    }

    private void init(Database database) {
      // When not yet connected, setup waits for the databaseConnected callback instead.
      if (database.isConnected()) {
        // The temporary table is created before any event fires, so listeners can read from it.
        ZutrittsStatements.createTemporary();
        ((IfcaDatabase)database).addPropertyChangeListener("OprDatabase.Planning", this);
        fireDatabaseConnected(database);
        // Unlike databaseConnected, this initial path also fires planningChanged.
        firePlanningChanged();
        fireSelectionChanged(database);
      }
    }

    @Override
    public void databaseConnected(final Database database) {
      ZutrittsStatements.createTemporary();
      ((IfcaDatabase)database).addPropertyChangeListener("OprDatabase.Planning", this);
      fireDatabaseConnected(database);
      fireSelectionChanged(database);
    }

    /**
     * Stops listening for planning changes on the disconnected database.
     */
    @Override
    public void databaseDisconnected(final Database database) {
      ((IfcaDatabase)database).removePropertyChangeListener("OprDatabase.Planning", this);
    }

    /**
     * Drops the temporary table that databaseConnected and init created.
     */
    @Override
    public void databaseDisconnect(final Database database) {
      ZutrittsStatements.dropTemporary();
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.beans.PropertyChangeListener#propertyChange(java.beans.PropertyChangeEvent)
     */
    @Override
    public void propertyChange(PropertyChangeEvent evt) {
      // Reacts only to a non-null new planning value. It refills the temporary table, then fires
      // planningChanged and after that selection changed, in that order.
      if ((evt.getNewValue() != null) && "OprDatabase.Planning".equals(evt.getPropertyName())) {
        ZutrittsStatements.fillTMP_ZUTRITT(RESOURCE.getString("6c64a663-4779-4d96-a083-64bfcbc9f6f5"), RESOURCE.getString("58940138-ba67-4dce-8c2c-5293ec070ca9"));
        firePlanningChanged();
        fireSelectionChanged(database);
      }
    }

  }

}
