/*
 * A two-column Swing panel that narrows a patch selection for side 0 (left) and side 1 (right),
 * each with combo boxes for area or building, floor, component class and component. The lock
 * checkboxes in the right column make the right side follow the left side's choices. All combo,
 * checkbox and show/hide events go through one shared ActionHandler. BuildingHandler turns
 * planning and selection notifications into worker threads, which pass the Swing work to the event
 * thread with invokeAndWait. gauswahl, isValidComponentState and the PatchData selection side are
 * shared between these paths, and a selection update waits for a running planning reload to
 * finish. Subclasses supply the component combo, the port-list filling and the final component
 * selection.
 */
package de.daldavik.infocable.modules.connections.patch.view;

import de.daldavik.core.app.AppData;
import de.daldavik.core.app.DefaultAppData;
import de.daldavik.core.ui.layout.RiverLayout;
import de.daldavik.core.ui.ribbon.RibbonAbstractButton;
import de.daldavik.core.ui.ribbon.RibbonAction;
import de.daldavik.core.ui.ribbon.RibbonButton;
import de.daldavik.core.util.FileUtil;
import de.daldavik.core.util.ImgSize;
import de.daldavik.core.util.ThreadUtil;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.database.methods.infrastructure.InfraStructureMethods;
import de.daldavik.infocable.database.methods.instance.InstanceHierarchyMethods;
import de.daldavik.infocable.model.core.NetObject;
import de.daldavik.infocable.model.infrastructure.Area;
import de.daldavik.infocable.model.infrastructure.Building;
import de.daldavik.infocable.model.infrastructure.CompFile;
import de.daldavik.infocable.model.infrastructure.ComplexBuilding;
import de.daldavik.infocable.model.infrastructure.Floor;
import de.daldavik.infocable.model.instance.Instance;
import de.daldavik.infocable.modules.connections.ConnectionModule;
import de.daldavik.infocable.modules.connections.ConnectionSupport;
import de.daldavik.infocable.modules.connections.gui.util.CardUtil;
import de.daldavik.infocable.modules.connections.muxpatch.model.GAuswahl;
import de.daldavik.infocable.modules.connections.patch.PatchDialog;
import de.daldavik.infocable.modules.connections.patch.db.PatchStatements;
import de.daldavik.infocable.modules.connections.patch.model.ClassType;
import de.daldavik.infocable.modules.connections.patch.model.PatchData;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.reflect.InvocationTargetException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

/**
 * Abstract base for the selection panel; the side index passed to the abstract hooks is always 0
 * or 1, matching the two-element combo arrays.
 */
public abstract class AbstractIsSelection extends JPanel {

  private static final long serialVersionUID = -959049389699028458L;
  /**
   * Every text in this class comes from this bundle, found under PatchDialog's package path plus
   * "/patch".
   */
  public static final ResourceBundle RESOURCE = ResourceBundle.getBundle(FileUtil.getPackagePath(PatchDialog.class.getName()) + "/patch");
  /**
   * Keys for icons that are looked up through ConnectionSupport.getIcon, in small and large sizes,
   * for the show/hide buttons and the four lock checkbox states.
   */
  public static final String KEY_DOWNPANE_ICON = "SelectByBuilding.DownPaneIcon";
  public static final String KEY_UPPANE_ICON = "SelectByBuilding.UpPaneIcon";
  public static final String KEY_LOCKOPEN_ICON = "SelectByBuilding.LockOpenIcon";
  public static final String KEY_LOCKOPENROLLOVER_ICON = "SelectByBuilding.LockOpenRolloverIcon";
  public static final String KEY_LOCKCLOSED_ICON = "SelectByBuilding.LockClosedIcon";
  public static final String KEY_LOCKCLOSEDROLLOVER_ICON = "SelectByBuilding.LockClosedRolloverIcon";
  private static final String CARDS_TITLE = RESOURCE.getString("a5039dbd-f523-4054-b202-64492cc79d0a");
  /**
   * The single entry of every freshly reset combo model; it is a plain String, so the instanceof
   * checks for Building, Area and Floor treat it as id 0.
   */
  private static final String NO_RESTRICTION = RESOURCE.getString("65fea9d4-c561-4747-826d-993318ccf0e3");
  /**
   * The AppData branch under which CARD_SBBC is stored, so the last shown card survives between
   * dialogs.
   */
  private static final String DIALOGBRANCH = "patchen/selectByBuilding";
  protected AppData appData;
  protected PatchData patchData;
  protected RibbonAction cmdHide = null;
  protected RibbonAction cmdShow = null;
  protected JPanel bigPanel;
  protected JPanel rightGebKomp;
  /**
   * Each array is indexed by side: 0 is the left column with labels, 1 is the right column with
   * lock checkboxes.
   */
  protected JComboBox<Object>[] cbGeb = new JComboBox[2];
  protected JComboBox<Object>[] cbEtg = new JComboBox[2];
  protected JComboBox<Object>[] cbClass = new JComboBox[2];
  /**
   * Filled by createComponentComboBox for each side; its items are cleared by clearComponents.
   */
  JComboBox[] cbComp = new JComboBox[2];
  protected JCheckBox cboxLockGeb;
  protected JCheckBox cboxLockEtg;
  protected JCheckBox cboxLockClass;
  /**
   * Set true by updateComponents(); set false by doHide and changePlanning.
   * SetSelectedComponentThread applies gauswahl only while this is true.
   */
  protected boolean isValidComponentState;
  /**
   * This one instance is attached to every combo and checkbox. The code removes and re-adds
   * exactly this instance around programmatic selections, so those selections do not run
   * ActionHandler.
   */
  protected ActionListener actionListener = new ActionHandler();
  protected SelectByBuildingListener buildingHandler;
  protected PropertyChangeListener propertyChangeHandler = null;
  protected static final String CARD_SBBC = "SBBC";
  /**
   * Filled by getCompData with building id, floor id, instance and class type, then read by
   * setSelectedComponent and the selectRight methods.
   */
  protected GAuswahl gauswahl = new GAuswahl();
  /**
   * Cleared in ChangePlanningThread's finally block; SetSelectedComponentThread joins it when it
   * is non-null.
   */
  protected Thread changePlanningThread = null;
  protected Thread fillportlistThread;
  protected Thread selectedComponentThread;
  protected Thread updateComponentsBySideThread;

  /**
   * appData must exist before init, because init reads the stored card name from it.
   */
  public AbstractIsSelection(PatchData patchData, boolean allowGebLocking, boolean lockClass) {
    this.patchData = patchData;
    appData = new DefaultAppData(DIALOGBRANCH);
    init(allowGebLocking, lockClass);
  }

  /**
   * Created lazily, so repeated calls return the same handler instance.
   */
  public SelectByBuildingListener getSelectByBuildingListener() {
    if (buildingHandler == null) {
      buildingHandler = new BuildingHandler();
    }
    return buildingHandler;
  }

  public PropertyChangeListener getPropertyChangeListener() {
    if (propertyChangeHandler == null) {
      propertyChangeHandler = new PropertyChangeHandler();
    }
    return propertyChangeHandler;
  }

  /**
   * Called once per side from createCenter, before the shared renderer is set on the result.
   */
  protected abstract JComboBox<Object> createComponentComboBox(int seite);

  /**
   * Receives the new value of the "KEY_CONNTAPERED" property from PropertyChangeHandler.
   */
  protected abstract void connTappered(Boolean tapered);

  /**
   * Runs on a FillPortlistsThread worker, not on the event thread.
   */
  protected abstract void fillPortList(int seite);

  /**
   * Called at the end of setSelectedComponent with initComp set to true, after building, floor and
   * class have been applied.
   */
  protected abstract void setComponent(int seite, boolean initComp) throws InterruptedException, SQLException;

  /**
   * An alpha connection gets a CardLayout with a SMALL card and a BIG card; otherwise only the
   * combo grid is added. In both branches createCenter runs, and it creates the lock checkboxes
   * used below.
   */
  private void init(boolean allowGebLocking, boolean lockClass) {
    if (patchData.isAlphaConnection()) {
      setLayout(new CardLayout());
      add(createSmallPanel(), "SMALL");
      add(createBigPanel(), "BIG");
    } else {
      setLayout(new BorderLayout());
      add(createCenter(), BorderLayout.CENTER);
    }
    // Falls back to the BIG card when no card name has been stored yet.
    String card = appData.getProperty(CARD_SBBC, "BIG");
    CardUtil.showHideFloatPanel(this, card.equals("BIG"));
    // The floor lock starts with the same state as the building lock.
    cboxLockGeb.setSelected(allowGebLocking);
    cboxLockEtg.setSelected(allowGebLocking);
    cboxLockClass.setSelected(lockClass);
    // JCheckBox.setSelected fires no ActionEvent, so the tooltips are set here explicitly to match
    // the initial lock states.
    setCbLockTooltip(cboxLockGeb);
    setCbLockTooltip(cboxLockEtg);
    setCbLockTooltip(cboxLockClass);
  }

  /**
   * The collapsed card holds only the title in gray and a show button; cmdShow reaches doShow
   * through actionListener.
   */
  private JPanel createSmallPanel() {
    JPanel small = new JPanel();
    small.setLayout(new BorderLayout());
    // Overriding getInsets gives 5 pixels of padding on the left and right and none at the top and
    // bottom.
    JPanel topsmall = new JPanel() {

      private static final long serialVersionUID = 1L;

      @Override
      public Insets getInsets() {
        return new Insets(0, 5, 0, 5);
      }
    };
    topsmall.setLayout(new BorderLayout(5, 0));
    topsmall.add(new JLabel("<html><font color='gray'>" + CARDS_TITLE + "</font></html>"), BorderLayout.WEST);
    topsmall.add(new JToolBar.Separator(), BorderLayout.CENTER);
    String show_tt = RESOURCE.getString("7b172846-2d9d-411c-aacb-dfe88c224fc3");
    JToolBar tb = new JToolBar();
    tb.setFloatable(false);
    ConnectionSupport connSupp = ConnectionModule.getInstance().getConnectionSupport();
    cmdShow = new RibbonAction("Show",
            connSupp.getIcon(KEY_DOWNPANE_ICON,
                    ImgSize.SMALL.getSize()),
            connSupp.getIcon(KEY_DOWNPANE_ICON,
                    ImgSize.LARGE.getSize()),
            show_tt);
    cmdShow.addActionListener(actionListener);
    RibbonButton btn = new RibbonButton(cmdShow);
    btn.setTextPosition(RibbonAbstractButton.TextPosition.NONE);
    tb.add(btn);
    topsmall.add(tb, BorderLayout.EAST);
    small.add(topsmall, BorderLayout.NORTH);
    return small;
  }

  /**
   * Builds a one-row grid with two columns and a 30-pixel gap. The left column pairs labels with
   * combos, and the right column uses the lock checkboxes in place of labels. One renderer
   * instance is shared by all eight combos.
   */
  private JPanel createCenter() {
    JPanel floatPanel = new JPanel();
    floatPanel.setLayout(new GridLayout(1, 2, 30, 0));
    ConnectionSupport connSupp = ConnectionModule.getInstance().getConnectionSupport();
    SelectByBuildingRenderer cbRenderer = new SelectByBuildingRenderer();
    for (int i = 0; i < 2; i++) {
      cbGeb[i] = new JComboBox<>();
      cbEtg[i] = new JComboBox<>();
      cbClass[i] = new JComboBox<>();
      cbComp[i] = createComponentComboBox(i);
      cbGeb[i].setRenderer(cbRenderer);
      cbEtg[i].setRenderer(cbRenderer);
      cbClass[i].setRenderer(cbRenderer);
      cbComp[i].setRenderer(cbRenderer);
      cbComp[i].setRenderer(cbRenderer);
    }
    // Building and floor combos start with only NO_RESTRICTION; class combos get the fixed
    // ClassType list.
    initCBModel(actionListener, cbGeb[0], cbGeb[1], cbEtg[0], cbEtg[1]);
    initCBModelClass(actionListener, cbClass[0], cbClass[1]);
    JPanel leftGebKomp = new JPanel();
    leftGebKomp.setLayout(new RiverLayout());
    leftGebKomp.add("vcenter", new JLabel(RESOURCE.getString("dbf394d6-76f6-4cb4-973d-0f91eb54d45d")));
    leftGebKomp.add("tab vcenter hfill", cbGeb[0]);
    leftGebKomp.add("br vcenter", new JLabel(RESOURCE.getString("786b602f-f78f-4fd9-8c3e-5796e5e5526c")));
    leftGebKomp.add("tab vcenter hfill", cbEtg[0]);
    leftGebKomp.add("br vcenter", new JLabel(RESOURCE.getString("ef1212bf-44b0-4230-81cf-8acbb9da1f54")));
    leftGebKomp.add("tab vcenter hfill", cbClass[0]);
    leftGebKomp.add("br vcenter", new JLabel(RESOURCE.getString("e200af92-05e6-47d9-8768-47289e9f30dd")));
    leftGebKomp.add("tab vcenter hfill", cbComp[0]);
    floatPanel.add(leftGebKomp);
    cboxLockGeb = new JCheckBox();
    cboxLockGeb.setIcon(connSupp.getIcon(KEY_LOCKOPEN_ICON, ImgSize.SMALL.getSize()));
    cboxLockGeb.setSelectedIcon(connSupp.getIcon(KEY_LOCKCLOSED_ICON, ImgSize.SMALL.getSize()));
    cboxLockGeb.setRolloverIcon(connSupp.getIcon(KEY_LOCKOPENROLLOVER_ICON, ImgSize.SMALL.getSize()));
    cboxLockGeb.setRolloverSelectedIcon(connSupp.getIcon(KEY_LOCKCLOSEDROLLOVER_ICON, ImgSize.SMALL.getSize()));
    cboxLockGeb.addActionListener(actionListener);
    cboxLockEtg = new JCheckBox();
    cboxLockEtg.setIcon(connSupp.getIcon(KEY_LOCKOPEN_ICON, ImgSize.SMALL.getSize()));
    cboxLockEtg.setSelectedIcon(connSupp.getIcon(KEY_LOCKCLOSED_ICON, ImgSize.SMALL.getSize()));
    cboxLockEtg.setRolloverIcon(connSupp.getIcon(KEY_LOCKOPENROLLOVER_ICON, ImgSize.SMALL.getSize()));
    cboxLockEtg.setRolloverSelectedIcon(connSupp.getIcon(KEY_LOCKCLOSEDROLLOVER_ICON, ImgSize.SMALL.getSize()));
    cboxLockEtg.addActionListener(actionListener);
    cboxLockClass = new JCheckBox();
    cboxLockClass.setIcon(connSupp.getIcon(KEY_LOCKOPEN_ICON, ImgSize.SMALL.getSize()));
    cboxLockClass.setSelectedIcon(connSupp.getIcon(KEY_LOCKCLOSED_ICON, ImgSize.SMALL.getSize()));
    cboxLockClass.setRolloverIcon(connSupp.getIcon(KEY_LOCKOPENROLLOVER_ICON, ImgSize.SMALL.getSize()));
    cboxLockClass.setRolloverSelectedIcon(connSupp.getIcon(KEY_LOCKCLOSEDROLLOVER_ICON, ImgSize.SMALL.getSize()));
    cboxLockClass.addActionListener(actionListener);
    // This label reports the class lock checkbox's current size as its preferred size, so the
    // component row on the right lines up with the rows that have a checkbox.
    JLabel dummy = new JLabel() {

      private static final long serialVersionUID = 1L;

      @Override
      public Dimension getPreferredSize() {
        return cboxLockClass.getSize();
      }
    };
    rightGebKomp = new JPanel();
    RiverLayout r = new RiverLayout(0, 0);
    rightGebKomp.setLayout(r);
    r.setHgap(10);
    rightGebKomp.setBorder(BorderFactory.createEmptyBorder(3, 0, 4, 0));
    rightGebKomp.add("vcenter", cboxLockGeb);
    rightGebKomp.add("tab vcenter hfill", cbGeb[1]);
    rightGebKomp.add("br vcenter", cboxLockEtg);
    rightGebKomp.add("tab vcenter hfill", cbEtg[1]);
    rightGebKomp.add("br vcenter", cboxLockClass);
    rightGebKomp.add("tab vcenter hfill", cbClass[1]);
    rightGebKomp.add("br vcenter", dummy);
    rightGebKomp.add("tab vcenter hfill", cbComp[1]);
    floatPanel.add(rightGebKomp);
    return floatPanel;
  }

  /**
   * The expanded card has a blue title, a hide button wired to doHide, and the combo grid from
   * createCenter.
   */
  private JPanel createBigPanel() {
    bigPanel = new JPanel() {

      private static final long serialVersionUID = 1L;

      @Override
      public Insets getInsets() {
        return new Insets(0, 5, 0, 5);
      }
    };
    bigPanel.setLayout(new BorderLayout());
    JPanel topbig = new JPanel();
    topbig.setLayout(new BorderLayout(5, 0));
    topbig.add(new JLabel("<html><font color='blue'>" + CARDS_TITLE + "</font></html>"), BorderLayout.WEST);
    topbig.add(new JToolBar.Separator(), BorderLayout.CENTER);
    String hide_tt = RESOURCE.getString("573eab6e-932d-43ab-a0bc-f941a9e84c81");
    JToolBar tb = new JToolBar();
    tb.setFloatable(false);
    ConnectionSupport connSupp = ConnectionModule.getInstance().getConnectionSupport();
    cmdHide = new RibbonAction("Hide",
            connSupp.getIcon(KEY_UPPANE_ICON,
                    ImgSize.SMALL.getSize()),
            connSupp.getIcon(KEY_UPPANE_ICON,
                    ImgSize.LARGE.getSize()),
            hide_tt);
    cmdHide.addActionListener(actionListener);
    RibbonButton btn = new RibbonButton(cmdHide);
    btn.setTextPosition(RibbonAbstractButton.TextPosition.NONE);
    tb.add(btn);
    topbig.add(tb, BorderLayout.EAST);
    bigPanel.add(topbig, BorderLayout.NORTH);
    bigPanel.add(createCenter(), BorderLayout.CENTER);
    return bigPanel;
  }

  protected ActionListener getActionListener() {
    return actionListener;
  }

  /**
   * Returns null for ALLE or for any item that is not a ClassType, so null means no class
   * restriction; for example, selecting ADAPTER returns ADAPTER.
   */
  public ClassType getClassType(int seite) {
    ClassType classType = null;
    Object obj = cbClass[seite].getSelectedItem();
    if (obj instanceof ClassType && !ClassType.ALLE.equals(obj)) {
      classType = (ClassType) obj;
    }
    return classType;
  }

  /**
   * Picks the locked or unlocked format by the checkbox state and fills its placeholder with the
   * text for the building, floor or class lock. Any other checkbox gets an empty tooltip.
   */
  protected void setCbLockTooltip(JCheckBox cb) {
    String tooltip = "";
    String fmt;
    if (cb.isSelected()) {
      fmt = RESOURCE.getString("b3719f1b-f0d7-4c85-bfda-d7abd8ebd13e");
    } else {
      fmt = RESOURCE.getString("fa4e9173-01ea-4a1c-94b2-ce2cf4f5b198");
    }
    if (cb.equals(cboxLockGeb)) {
      tooltip = String.format(fmt, RESOURCE.getString("b7a427e7-eb45-4866-b496-402a93567529"));
    } else if (cb.equals(cboxLockEtg)) {
      tooltip = String.format(fmt, RESOURCE.getString("823d00ca-b0af-4bde-80ad-30ca604c1185"));
    } else if (cb.equals(cboxLockClass)) {
      tooltip = String.format(fmt, RESOURCE.getString("0d14d95b-7603-40ec-b5d4-ac586376654a"));
    }
    cb.setToolTipText(tooltip);
  }

  /**
   * Prepares gauswahl for the selection side. It makes sure a CompFile and a root rack are known,
   * queries the floor and building ids for that rack, and then derives the instance and class type
   * from the kti list.
   */
  private void getCompData(boolean initComp) {

    int seite = patchData.getSelectionSide();

    CompFile cpf = patchData.getCompFile(seite);
    // When an Area or the placeholder is selected, cpf stays null and null is stored as the side's
    // CompFile.
    if (cpf == null) {
      Object o = cbGeb[seite].getSelectedItem();
      if (o instanceof Building) {
        cpf = ((Building) o).getCompFile();
      }
      patchData.setCompFile(cpf, seite);
    }
    IfcaDatabase db = ConnectionModule.getInstance().getConnectionSupport().getDatabase();
    String sql = PatchStatements.getQuery("GET_ETG_ID_GEB_ID");
    
    Instance root = patchData.getKtiRack(seite);
    // The root is taken from the first kti instance. If that lookup fails, the error is logged,
    // root stays null and the method returns early with gauswahl unchanged.
    if (root == null && patchData.getKtiList(seite).size() > 0) {
      InstanceHierarchyMethods ihm = InstanceHierarchyMethods.getInstance(db);
      try {
        root = ihm.getRootInstance(patchData.getKtiList(seite).get(0));
        patchData.setKtiRack(root, seite);
      } catch (SQLException ex) {
        Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
      }
    }
    if (root == null) {
      return;
    }
    // The ids are passed as Strings, so MessageFormat inserts them without number grouping; a Long
    // 1234 would otherwise become "1,234". A missing CompFile is sent as 0.
    Object[] params = new Object[]{root.getId() + "", (cpf == null ? 0 : cpf.getId()) + ""};
    sql = MessageFormat.format(sql, params);
    try (Statement s = db.createStatement();
            ResultSet rs = s.executeQuery(db.prepareSql(sql))) {
      // When no row is found, gauswahl keeps the building and floor ids from the previous call.
      if (rs != null && rs.next() == true) {
        gauswahl.setEtg_id(rs.getLong("ETG_ID"));
        gauswahl.setGeb_id(rs.getLong("GEB_ID"));
      }
      if (initComp && patchData.getKtiList(seite).size() == 1) {
        gauswahl.setInstance(patchData.getKtiList(seite).get(0));
        gauswahl.setClassType(PatchStatements.getClassType(patchData.getKtiList(seite).get(0).getId()));
      } else {
        ClassType type_save = null;
        gauswahl.setInstance(null);
        for (Instance inst : patchData.getKtiList(seite)) {
          ClassType type = PatchStatements.getClassType(inst.getId());
          if (type_save == null) {
            type_save = type;
            gauswahl.setClassType(type);
          } else if (!type_save.equals(type)) {
            gauswahl.setClassType(ClassType.ALLE);
            break;
          }
        }
      }
    } catch (SQLException ex) {
      Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
    }

  }

  /**
   * SetSelectedComponentThread runs this on the event thread. It applies gauswahl to the combo
   * boxes of the selection side and mirrors left-side changes to the right side where the locks
   * require it. It checks for interruption so that a newer request can cancel it on a worker
   * thread.
   */
  protected void setSelectedComponent(boolean initComp) {
    try {
      int seite = patchData.getSelectionSide();
      getCompData(initComp);
      ThreadUtil.checkCurrentThreadIsntInterrupted();
      Object o;
      // A positive building id selects by Building; otherwise the side's CompFile selects an Area.
      if (gauswahl.getGeb_id() > 0) {
        o = setBuilding(actionListener, cbGeb[seite], cbEtg[seite], gauswahl.getGeb_id(), gauswahl.getEtg_id());
        // Only left-side changes are mirrored to the right, and only when a selection result came
        // back.
        if (seite == 0 && o != null) {
          selectRightBuilding(gauswahl.getEtg_id() > 0, o);
        }
      } else {
        o = setArea(actionListener, cbGeb[seite], cbEtg[seite], patchData.getCompFile(seite));
        if (seite == 0 && o != null) {
          selectRightBuilding(true, o);
        }
      }
      if (gauswahl.getEtg_id() > 0) {
        // With ALLE, setFloor keeps the listener attached, so the floor change reaches
        // ActionHandler and clears the left component combo.
        boolean allCasses = gauswahl.getClassType().equals(ClassType.ALLE);
        o = setFloor(actionListener, cbEtg[seite], gauswahl.getEtg_id(), allCasses);
        boolean floorSet = (o != null);
        if (seite == 0 && floorSet) {
          selectRightFloor(!allCasses, o);
        }
      }
      o = setClass(actionListener, cbClass[seite], gauswahl.getInstance(), gauswahl.getClassType());
      boolean classSet = (o != null);
      if (seite == 0 && classSet && gauswahl.getInstance() != null) {
        selectRightClass(o);
      }
      ThreadUtil.checkCurrentThreadIsntInterrupted();
      setComponent(seite, true);
    } catch (SQLException ex) {
      Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
    } catch (InterruptedException ex) {
    }
  }

  /**
   * Does nothing unless the building lock is on. The listener is detached only when the floor lock
   * is also on; otherwise setting cbGeb[1] runs ActionHandler's cbGeb[1] branch.
   */
  private void selectRightBuilding(boolean useListener, Object o) {
    boolean addAL, update;
    if (cboxLockGeb.isSelected()) {
      if (addAL = cboxLockEtg.isSelected()) {
        cbGeb[1].removeActionListener(actionListener);
      }
      Object o1 = cbGeb[1].getSelectedItem();
      update = (!o.equals(o1));
      if (update) {
        cbGeb[1].setSelectedItem(o);
      }
      // The right floors are reloaded only when a floor id is known, so selectRightFloor can find
      // that floor afterwards.
      if (gauswahl.getEtg_id() > 0) {
        updateEtagen(1);
      }
      if (addAL) {
        cbGeb[1].addActionListener(actionListener);
      }
    }
  }

  /**
   * Returns the current selection when it already has geb_id, the matching Building after
   * selecting it, or the unchanged selection when no entry matches. For example, with building 3
   * selected and geb_id 7, the loop selects entry 7 and reloads its floors. The listener is
   * detached only when a floor will follow.
   */
  public static Object setBuilding(ActionListener actionListener, JComboBox<Object> cbGeb, JComboBox<Object> cbEtg, long geb_id,
          long etg_id) {
    DefaultComboBoxModel<Object> dcm = (DefaultComboBoxModel) cbGeb.getModel();
    Object oSel = cbGeb.getSelectedItem();
    long gebId = 0;
    if (oSel instanceof Building) {
      gebId = ((Building) oSel).getId();
    }
    if (gebId != geb_id) {
      for (int i = 0; i < dcm.getSize(); ++i) {
        Object o = dcm.getElementAt(i);
        gebId = 0;
        if (o instanceof Building) {
          gebId = ((Building) o).getId();
        }
        // gebId > 0 keeps the placeholder and Area entries from matching.
        if (gebId > 0 && gebId == geb_id) {
          if (etg_id > 0) {
            cbGeb.removeActionListener(actionListener);
          }
          cbGeb.setSelectedItem(o);
          if (etg_id > 0) {
            cbGeb.addActionListener(actionListener);
          }
          updateEtagen(actionListener, cbGeb, cbEtg, false);
          oSel = o;
          break;
        }
      }
    }
    return oSel;
  }

  /**
   * Unlike setBuilding, this returns null when the Area is already selected, when cpf is null, or
   * when no Area matches. The listener is detached for every change it makes.
   */
  public static Object setArea(ActionListener actionListener, JComboBox<Object> cbGeb, JComboBox<Object> cbEtg,
          CompFile cpf) {
    DefaultComboBoxModel<Object> dcm = (DefaultComboBoxModel) cbGeb.getModel();
    Object oSel = cbGeb.getSelectedItem();
    Object oRet = null;
    long cpfId = 0;
    if (oSel instanceof Area) {
      cpfId = ((Area) oSel).getId();
    }
    if (cpf != null && cpfId != cpf.getId()) {
      for (int i = 0; i < dcm.getSize(); ++i) {
        Object o = dcm.getElementAt(i);
        cpfId = 0;
        if (o instanceof Area) {
          cpfId = ((Area) o).getId();
        }
        if (cpfId > 0 && cpfId == cpf.getId()) {
          cbGeb.removeActionListener(actionListener);
          cbGeb.setSelectedItem(o);
          cbGeb.addActionListener(actionListener);
          updateEtagen(actionListener, cbGeb, cbEtg, false);
          oRet = o;
          break;
        }
      }
    }
    return oRet;
  }

  /**
   * Returns null when the floor is already selected or not listed. The listener stays attached
   * only for ALLE, so the change then reaches ActionHandler.
   */
  public static Object setFloor(ActionListener actionListener, JComboBox<Object> cbEtg, long etg_id, boolean allCasses) {
    DefaultComboBoxModel<Object> dcm = (DefaultComboBoxModel) cbEtg.getModel();
    Object oSel = cbEtg.getSelectedItem();
    Object oRet = null;
    long etgId = 0;
    if (oSel instanceof Floor) {
      etgId = ((Floor) oSel).getId();
    }
    // The placeholder counts as id 0, so an etg_id of 0 would select it.
    if (etgId != etg_id) {
      for (int i = 0; i < dcm.getSize(); ++i) {
        Object o = dcm.getElementAt(i);
        if (o instanceof Floor) {
          etgId = ((Floor) o).getId();
        } else {
          etgId = 0;
        }
        if (etgId == etg_id) {
          if (!allCasses) {
            cbEtg.removeActionListener(actionListener);
          }
          cbEtg.setSelectedItem(o);
          if (!allCasses) {
            cbEtg.addActionListener(actionListener);
          }
          oRet = o;
          break;
        }
      }
    }
    return oRet;
  }

  /**
   * Searches only when the current item is a ClassType other than classType. It returns null when
   * nothing changed. The listener is detached only when a specific instance is given.
   */
  public static Object setClass(ActionListener actionListener, JComboBox<Object> cbClass, Instance instance, ClassType classType) {
    DefaultComboBoxModel<Object> dcm = (DefaultComboBoxModel) cbClass.getModel();
    Object oSel = cbClass.getSelectedItem();
    Object oRet = null;
    if (oSel instanceof ClassType &&
            (!((ClassType) oSel).equals(classType))) {
      for (int i = 0; i < dcm.getSize(); ++i) {
        Object o = dcm.getElementAt(i);
        if (o instanceof ClassType && ((ClassType) o).equals(classType)) {
          if (instance != null) {
            cbClass.removeActionListener(actionListener);
          }
          cbClass.setSelectedItem(o);
          if (instance != null) {
            cbClass.addActionListener(actionListener);
          }
          oRet = o;
          break;
        }
      }
    }
    return oRet;
  }

  /**
   * Stores the card choice so init reopens the same card next time.
   */
  protected void doShow() {
    appData.setProperty(CARD_SBBC, "BIG");
    CardUtil.showHideFloatPanel(this, true);
  }

  /**
   * Collapsing invalidates the component state, so queued selection updates are skipped until
   * updateComponents() runs again.
   */
  protected void doHide() {
    appData.setProperty(CARD_SBBC, "SMALL");
    CardUtil.showHideFloatPanel(this, false);
    isValidComponentState = false;
  }

  /**
   * Returns true only when the floor lock is on and the two floors differ. A floor lock forces the
   * building lock on, copying the left building first when the buildings differ.
   */
  protected boolean doLockEtg() {
    boolean updateComp = cboxLockEtg.isSelected() && (!cbEtg[0].getSelectedItem().equals(cbEtg[1].getSelectedItem()));
    setCbLockTooltip(cboxLockEtg);
    if (updateComp) {
      if (!cboxLockGeb.isSelected()) {
        cboxLockGeb.setSelected(true);
        if (!cbGeb[0].getSelectedItem().equals(cbGeb[1].getSelectedItem())) {
          setGebRight(false);
        }
      }
      selectRightFloor();
    }
    return updateComp;
  }

  /**
   * Copies the left floor by index, which matches the right list when setGebRight has copied the
   * left floor model. The listener is detached, so the copy does not turn the floor lock off.
   */
  protected void setEtgRight() {
    if (cbEtg[0].getSelectedIndex() != cbEtg[1].getSelectedIndex()) {
      int index = cbEtg[0].getSelectedIndex();
      cbEtg[1].removeActionListener(getActionListener());
      cbEtg[1].setSelectedIndex(index);
      boolean copyComponents = (cbClass[0].getSelectedIndex() == cbClass[1].getSelectedIndex());
      if (copyComponents) {
        copyCompModel();
      }
      cbEtg[1].addActionListener(actionListener);
    }
  }

  /**
   * Only the strongest active lock is applied: building before floor before class. Afterwards
   * selection updates are allowed again.
   */
  protected void updateComponents() throws InterruptedException, SQLException {
    if (cboxLockGeb.isSelected()) {
      setGebRight(true);
    }
    else if (cboxLockEtg.isSelected()) {
      setEtgRight();
    }
    else if (cboxLockClass.isSelected()) {
      setClassRight();
    }
    isValidComponentState = true;
  }

  /**
   * Mirroring happens only for the left floor or class combo; any other combo only clears the
   * component list of side seite.
   */
  protected void updateComponents(int seite, JComboBox<Object> cb) {
    if (cb.equals(cbEtg[0]) && cboxLockEtg.isSelected()) {
      setEtgRight();
    } else if (cb.equals(cbClass[0]) && cboxLockClass.isSelected()) {
      setClassRight();
    }
    clearComponents(seite);
  }

  /**
   * Empties the side's component combo, so it must be filled again after a building, floor or
   * class change.
   */
  protected void clearComponents(int seite) {
    cbComp[seite].removeAllItems();
  }

  /**
   * Copies the model entries in order, so a new model can be built without sharing the old one.
   */
  private List<Object> getData(DefaultComboBoxModel<Object> dcm) {
    int n = dcm.getSize();
    List<Object> v = new ArrayList<Object>(n);
    for (int i = 0; i < n; ++i) {
      v.add(i, dcm.getElementAt(i));
    }
    return v;
  }

  /**
   * The shared listener is detached while the model is replaced and reattached afterwards.
   */
  public static void initCBModel(ActionListener actionListener, JComboBox<Object>... cbs) {
    for (JComboBox<Object> cb : cbs) {
      cb.removeActionListener(actionListener);
      cb.setModel(new DefaultComboBoxModel<>(new Object[]{NO_RESTRICTION}));
      cb.addActionListener(actionListener);
    }
  }

  /**
   * ALLE is added first, so DefaultComboBoxModel selects it by default. The listener is added
   * without being removed first, unlike in initCBModel.
   */
  public static void initCBModelClass(ActionListener actionListener, JComboBox<Object>... cbs) {
    for (JComboBox<Object> cb : cbs) {
      DefaultComboBoxModel<Object> dcm = new DefaultComboBoxModel<>();
      dcm.addElement(ClassType.ALLE);
      dcm.addElement(ClassType.ADAPTER);
      dcm.addElement(ClassType.AKKOMP);
      dcm.addElement(ClassType.ENDGERAET);
      dcm.addElement(ClassType.UMSETZER);
      dcm.addElement(ClassType.VERTEILER);
      dcm.addElement(ClassType.SCHRANKTYP);
      cb.setModel(dcm);
      cb.addActionListener(actionListener);
    }
  }

  /**
   * A null building leaves the floors untouched. Any other selection resets them to the
   * placeholder. Floors are loaded from the database only for a Building, so an Area leaves just
   * the placeholder. Database errors are logged.
   */
  public static boolean updateEtagen(ActionListener actionListener, JComboBox<Object> cbGeb, JComboBox<Object> cbEtg,
          boolean setCompModel) {
    boolean bRet = true;
    Object geb = cbGeb.getSelectedItem();
    if (geb != null) {

      initCBModel(actionListener, cbEtg);
      if (geb instanceof Building) {
        DefaultComboBoxModel<Object> dcm = (DefaultComboBoxModel) cbEtg.getModel();
        IfcaDatabase db;
        try {
          db = ConnectionModule.getInstance().getConnectionSupport().getDatabase();
          InfraStructureMethods m = InfraStructureMethods.getInstance(db);
          List<Floor> floors = m.getFloors((Building) geb);
          cbEtg.removeActionListener(actionListener);
          floors.forEach(f -> dcm.addElement(f));
          cbEtg.addActionListener(actionListener);
        } catch (SQLException ex) {
          Logger.getLogger(AbstractIsSelection.class.getName()).log(Level.SEVERE, null, ex);
        }

      }
    }
    return bRet;
  }

  /**
   * Lists the placeholder, all areas and all buildings, with each ComplexBuilding replaced by its
   * sub-buildings, then sorts them by name. Non-area, non-building items sort by "", so the
   * placeholder comes before any named entry. The placeholder is selected afterwards.
   */
  public static boolean updateGebaeude(ActionListener actionListener, JComboBox<Object> cbGeb) throws SQLException {
    boolean bRet = true;
    IfcaDatabase db;
    db = ConnectionModule.getInstance().getConnectionSupport().getDatabase();
    List<Object> data = new ArrayList<>(2);
    data.add(NO_RESTRICTION);

    InfraStructureMethods m = InfraStructureMethods.getInstance(db);
    List<Area> areas = m.getAreas();
    List<Building> buildings = m.getBuildings();
    areas.forEach(a -> data.add(a));
    buildings.forEach(b -> {
      if (b instanceof ComplexBuilding) {
        ComplexBuilding cb = (ComplexBuilding) b;
        cb.getBuildings().forEach(b1 -> data.add(b1));
      } else {
        data.add(b);
      }
    });
    Collections.sort(data, (Object o1, Object o2) -> {
      String name1 = "";
      String name2 = "";
      if (o1 instanceof Area) {
        name1 = ((Area) o1).getName();
      } else if (o1 instanceof Building) {
        name1 = ((Building) o1).getName();
      }
      if (o2 instanceof Area) {
        name2 = ((Area) o2).getName();
      } else if (o2 instanceof Building) {
        name2 = ((Building) o2).getName();
      }
      return name1.compareTo(name2);
    });
    ((DefaultComboBoxModel<Object>) cbGeb.getModel()).removeAllElements();
    cbGeb.removeActionListener(actionListener);
    cbGeb.setModel(new DefaultComboBoxModel<>(data.toArray(new Object[data.size()])));
    cbGeb.setSelectedIndex(0);
    cbGeb.addActionListener(actionListener);

    return bRet;
  }

  /**
   * After reloading side seite, it passes the other side's floor combo. For seite 1 this is
   * cbEtg[0], so a floor lock mirrors the left floor; for seite 0 it is cbEtg[1], which matches no
   * branch, so only cbComp[0] is cleared.
   */
  protected void updateEtagen(int seite) {
    if (updateEtagen(actionListener, cbGeb[seite], cbEtg[seite], true)) {
      updateComponents(seite, cbEtg[1 - seite]);
    }
  }

  /**
   * Empty here; setGebRight, setEtgRight and setClassRight call it when the selections they
   * compare match on both sides, and subclasses can override it.
   */
  protected void copyCompModel() {
  }

  /**
   * The listener on cbEtg[1] stays detached for the whole block, so this change does not turn the
   * floor lock off. With a class set and the class lock on, updateComponents(1, cbEtg[1]) only
   * clears cbComp[1].
   */
  protected void selectRightFloor(boolean classSet, Object obj) {
    if (cboxLockEtg.isSelected()) {
      boolean update;
      cbEtg[1].removeActionListener(actionListener);
      Object o1 = cbEtg[1].getSelectedItem();
      update = (!obj.equals(o1));
      if (update) {
        cbEtg[1].setSelectedItem(obj);
      }
      if (classSet && cboxLockClass.isSelected()) {
        updateComponents(1, cbEtg[1]);
      }
      cbEtg[1].addActionListener(actionListener);
    }
  }

  /**
   * Mirrors the current left floor, using gauswahl's class type to decide whether the right
   * components are cleared.
   */
  private void selectRightFloor() {
    boolean allCasses = gauswahl.getClassType().equals(ClassType.ALLE);
    Object o = cbEtg[0].getSelectedItem();
    if (o != null) {
      selectRightFloor(!allCasses, o);
    }
  }

  /**
   * Skipped when the class lock is off or gauswahl's class is ALLE. The listener is detached only
   * when both sides show the same floor.
   */
  protected void selectRightClass(Object obj) {
    if (cboxLockClass.isSelected() && (!gauswahl.getClassType().equals(ClassType.ALLE))) {
      boolean isSameFoorLeftRight = sameFloorLeftRight();
      if (isSameFoorLeftRight) {
        cbClass[1].removeActionListener(actionListener);
      }
      cbClass[1].setSelectedItem(obj);
      if (isSameFoorLeftRight) {
        cbClass[1].addActionListener(actionListener);
      }
    }
  }

  /**
   * Wraps the mirror in its own detach and reattach of the right class listener.
   */
  private void selectRightClass() {
    Object o = cbClass[0].getSelectedItem();
    cbClass[1].removeActionListener(actionListener);
    selectRightClass(o);
    cbClass[1].addActionListener(actionListener);
  }

  /**
   * Looks for bigPanel among the direct children; without the alpha layout bigPanel is never
   * created, so this returns false.
   */
  protected boolean isBigPanelVisable() {
    boolean isVisable = false;

    for (int i = 0; i < this.getComponentCount(); i++) {
      Component comp = this.getComponent(i);
      if (comp.equals(bigPanel)) {
        isVisable = comp.isVisible();
        break;
      }
    }
    return isVisable;
  }

  /**
   * True only when both sides show a Floor with the same positive id; the placeholder on either
   * side gives false.
   */
  protected boolean sameFloorLeftRight() {
    boolean isSame = false;
    Object o = cbEtg[0].getSelectedItem();
    long etg_id;
    if (o instanceof Floor) {
      etg_id = ((Floor) o).getId();
      o = cbEtg[1].getSelectedItem();
      if (o instanceof Floor) {
        isSame = (etg_id > 0) && (etg_id == ((Floor) o).getId());
      }
    }
    return isSame;
  }

  /**
   * Copies by index, which works because both class combos get the same list from
   * initCBModelClass. When the floors differ, the listener stays attached and ActionHandler's
   * cbClass[1] branch runs.
   */
  protected void setClassRight() {
    if (cbClass[0].getSelectedIndex() != cbClass[1].getSelectedIndex()) {
      int index = cbClass[0].getSelectedIndex();
      boolean copyComponents = sameFloorLeftRight();
      if (copyComponents) {
        cbClass[1].removeActionListener(actionListener);
      }
      cbClass[1].setSelectedIndex(index);
      if (copyComponents) {
        copyCompModel();
        cbClass[1].addActionListener(actionListener);
      }
    }
  }

  /**
   * Copies the left building index and a snapshot of the left floor model to the right. With
   * always set, the copy happens even when the building indexes already match, which refreshes the
   * right floor list.
   */
  protected void setGebRight(boolean always) {
    if (always || cbGeb[0].getSelectedIndex() != cbGeb[1].getSelectedIndex()) {
      int index = cbGeb[0].getSelectedIndex();
      cbGeb[1].removeActionListener(actionListener);
      // Index copying works because copyDataRightBuilding gives cbGeb[1] the same entries as
      // cbGeb[0].
      cbGeb[1].setSelectedIndex(index);
      DefaultComboBoxModel<Object> dcm = (DefaultComboBoxModel) cbEtg[0].getModel();
      List<Object> data = getData(dcm);
      boolean copyComponents = (cbClass[0].getSelectedIndex() == cbClass[1].getSelectedIndex());
      if (copyComponents) {
        cbEtg[1].removeActionListener(actionListener);
      }
      cbEtg[1].setModel(new DefaultComboBoxModel<>(data.toArray(new Object[data.size()])));
      if (copyComponents) {
        copyCompModel();
        cbEtg[1].addActionListener(actionListener);
      }
      cbGeb[1].addActionListener(actionListener);
    }
  }

  /**
   * Gives the right building combo its own copy of the left entries, with the listener detached
   * during the swap.
   */
  private void copyDataRightBuilding() {
    DefaultComboBoxModel<Object> dcm = (DefaultComboBoxModel) cbGeb[0].getModel();
    List<Object> data = getData(dcm);
    cbGeb[1].removeActionListener(actionListener);
    cbGeb[1].setModel(new DefaultComboBoxModel<>(data.toArray(new Object[data.size()])));
    cbGeb[1].addActionListener(actionListener);
  }

  /**
   * Does nothing without a database connection. Otherwise it reloads buildings, copies them right,
   * resets both floor combos and invalidates the state. The lock mirroring runs only while the big
   * panel is visible.
   */
  private void changePlanning() throws InterruptedException, SQLException {
    if (ConnectionModule.getInstance().getConnectionSupport().getDatabase().isConnected()) {
      if (updateGebaeude(actionListener, cbGeb[0])) {
        copyDataRightBuilding();
        initCBModel(actionListener, cbEtg[0], cbEtg[1]);
      }
      ThreadUtil.checkCurrentThreadIsntInterrupted();
      isValidComponentState = false;
      if (isBigPanelVisable()) {
        updateComponents();
      }
    }
  }

  /**
   * Synchronized so that two callers cannot both replace the thread field; any previous run is
   * interrupted through ThreadUtil before the new one starts.
   */
  protected synchronized void changePlanningInThread() {
    ThreadUtil.interruptThread(changePlanningThread, 500);
    changePlanningThread = new Thread(new ChangePlanningThread(), "ChangePlanningThread");
    changePlanningThread.start();
  }

  /**
   * Like changePlanningInThread, a new port-list request interrupts the previous worker first.
   */
  protected synchronized void fillPortlistsInThread(int seite) {
    ThreadUtil.interruptThread(fillportlistThread, 500);
    fillportlistThread = new Thread(new FillPortlistsThread(seite), "FillPortlistsThread");
    fillportlistThread.start();
  }

  /**
   * A new selection request interrupts the previous one, so only the newest initComp value is
   * applied.
   */
  protected synchronized void setSelectedComponentInThread(boolean initComp) {
    ThreadUtil.interruptThread(selectedComponentThread, 500);
    selectedComponentThread = new Thread(new SetSelectedComponentThread(initComp), "SetSelectedComponentThread");
    selectedComponentThread.start();
  }

  /**
   * The whole reload runs on the event thread through invokeAndWait. Interruptions are swallowed
   * and other exceptions are logged.
   */
  private class ChangePlanningThread implements Runnable {

    @Override
    public void run() {
      try {
        SwingUtilities.invokeAndWait(() -> {
          try {
            changePlanning();
          } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
          } catch (InterruptedException e) {
          }
        });
      } catch (InvocationTargetException ex) {
        Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
      } catch (InterruptedException e) {
      } finally {
        // Cleared even on failure, so a later selection thread does not wait on this finished run.
        changePlanningThread = null;
      }
    }
  }

  private class FillPortlistsThread implements Runnable {

    int seite;

    public FillPortlistsThread(int seite) {
      this.seite = seite;
    }

    @Override
    public void run() {
      fillPortList(seite);
    }
  }

  /**
   * Waits for a running planning reload, so the selection is applied to the reloaded combo models.
   */
  private class SetSelectedComponentThread implements Runnable {

    boolean initComp;

    private SetSelectedComponentThread(boolean initComp) {
      this.initComp = initComp;
    }

    @Override
    public void run() {
      try {
        if (changePlanningThread != null) {
          changePlanningThread.join();
        }
        SwingUtilities.invokeAndWait(() -> {
          // Checked on the event thread, where doHide and changePlanning also change this flag.
          if (isValidComponentState) {
            setSelectedComponent(initComp);
          }
        });
      } catch (InvocationTargetException ex) {
        Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
      } catch (InterruptedException ex) {
      }
    }
  }

  class PropertyChangeHandler implements PropertyChangeListener {

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
      String key = evt.getPropertyName();
      // Reacts only to this one property name; the new value is cast to Boolean.
      if (key != null && key.equals("KEY_CONNTAPERED")) {
        connTappered((Boolean) evt.getNewValue());
      }
    }
  }

  /**
   * Routes each event by its source: the show/hide actions, the left and right combos and the
   * three lock checkboxes.
   */
  protected class ActionHandler implements ActionListener {

    @Override
    public void actionPerformed(ActionEvent e) {
      Object o = e.getSource();
      if (o.equals(cmdShow)) {
        doShow();
      } else if (o.equals(cmdHide)) {
        doHide();
      } else if (o.equals(cbGeb[0])) {
        updateEtagen(0);
        if (cboxLockGeb.isSelected()) {
          setGebRight(false);
          updateEtagen(1);
        }
      } else if (o.equals(cbGeb[1])) {
        // Choosing a right building while its listener is attached ends both the building and
        // floor locks.
        cboxLockGeb.setSelected(false);
        cboxLockEtg.setSelected(false);
        setCbLockTooltip(cboxLockGeb);
        setCbLockTooltip(cboxLockEtg);
        updateEtagen(1);
      } else if (o.equals(cbEtg[0])) {
        updateComponents(0, cbEtg[0]);
      } else if (o.equals(cbEtg[1])) {
        // A right floor change ends only the floor lock.
        if (cboxLockEtg.isSelected()) {
          cboxLockEtg.setSelected(false);
          setCbLockTooltip(cboxLockEtg);
        }
      } else if (o.equals(cbClass[0])) {
        updateComponents(0, cbClass[0]);
      } else if (o.equals(cbClass[1])) {
        // A right class change ends the class lock and clears the right components.
        if (cboxLockClass.isSelected()) {
          cboxLockClass.setSelected(false);
          setCbLockTooltip(cboxLockClass);
        }
        updateComponents(1, cbClass[1]);
      } else if (o.equals(cboxLockGeb)) {
        setCbLockTooltip(cboxLockGeb);
        // Unlocking the building also unlocks the floor; locking it copies the left building when
        // the two differ.
        if (!cboxLockGeb.isSelected()) {
          cboxLockEtg.setSelected(false);
        } else if (!cbGeb[0].getSelectedItem().equals(cbGeb[1].getSelectedItem())) {
          setGebRight(false);
          updateEtagen(1);
        }
      } else if (o.equals(cboxLockEtg)) {
        setCbLockTooltip(cboxLockEtg);
        // When doLockEtg mirrored a floor, the right component list is cleared.
        if (doLockEtg()) {
          updateComponents(1, cbEtg[1]);
        }
      } else if (o.equals(cboxLockClass)) {
        setCbLockTooltip(cboxLockClass);
        // Locking the class mirrors the left class only when the indexes differ, then clears the
        // right components.
        if (cboxLockClass.isSelected()) {
          if (cbClass[0].getSelectedIndex() != cbClass[1].getSelectedIndex()) {
            selectRightClass();
            updateComponents(1, cbClass[1]);
          }
        }
      }
    }
  }

  /**
   * Selection notifications are ignored for a null object or while the big panel is hidden.
   */
  class BuildingHandler implements SelectByBuildingListener {

    @Override
    public void planningChanged() {
      changePlanningInThread();
    }

    @Override
    public void selectionChanged(NetObject obj, boolean fillComp) {
      if (obj != null) {
        if (isBigPanelVisable()) {
          setSelectedComponentInThread(fillComp);
        }
      }

    }

    @Override
    public void synchCompAuswahl() {
      if (isBigPanelVisable()) {
        setSelectedComponentInThread(true);
      }
    }
  }
}
