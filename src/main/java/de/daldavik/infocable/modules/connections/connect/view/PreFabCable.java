/*
 * Dialog for choosing a cable either as a new cable on the first tab or from storage on the
 * second, where the visible tab decides which input counts. The apply action's enabled state
 * follows the active tab: the new-cable panel's validity callback, the storage panel's selection
 * events and tab switches all feed enableApply(). doModal() loads both panels with names, distance
 * and catalog entries, then shows the dialog. It returns 0 when apply found usable input, 2 after
 * cancel, Escape or an apply without input, and -1 when the window was closed. getCableData() then
 * reads only the tab that was active.
 */
package de.daldavik.infocable.modules.connections.connect.view;

import de.daldavik.core.ui.Dialog;
import de.daldavik.core.util.ImgSize;
import de.daldavik.infocable.model.instance.Instance;
import de.daldavik.infocable.modules.connections.connect.model.PreFabCableData;
import de.daldavik.infocable.modules.connections.connect.res.ConnectResourceUtil;
import de.daldavik.infocable.modules.connections.connect.util.CableNameHandler;
import de.daldavik.infocable.modules.connections.options.ConnectOptions;
import de.daldavik.infocable.modules.connections.patch.model.CableNameType;
import de.daldavik.infocable.modules.connections.patch.model.CatalogObjectPk;
import de.daldavik.infocable.modules.connections.patch.view.NewCablePanel;
import de.daldavik.infocable.modules.connections.patch.view.NewCablePanelLayout;
import de.daldavik.infocable.modules.connections.patch.view.StoreCable;
import de.daldavik.infocable.ui.util.icon.IconName;
import de.daldavik.infocable.ui.util.icon.IfcaImg;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.function.Supplier;

import javax.swing.BorderFactory;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.KeyStroke;

public class PreFabCable extends Dialog
{
  private static final long serialVersionUID = 8065680530991144996L;

  private static final String KEY_CMD_CLOSE  = "PreFabCableKeyCmdClose";

  private JTabbedPane tabbedPane;
  private NewCablePanel newCablePanel;
  private StoreCable storePanel;
  private Supplier<Collection<Instance>> storeCableExclusion;
  private PreFabCableActionPanel preFabCableActionPanel;

  private int returnAction = -1;

  /**
   * Uses withAlgprithm = false and reuseCableName = false.
   */
  public PreFabCable(final Component parent, final ConnectOptions patchOptions, final boolean isAlphaConnection)
  {
    this(parent, patchOptions, isAlphaConnection, false);
  }

  public PreFabCable(final Component parent, final ConnectOptions patchOptions, final boolean isAlphaConnection,
      final boolean withAlgprithm)
  {
    this(parent, patchOptions, isAlphaConnection, withAlgprithm, false);
  }

  public PreFabCable(final Component parent, final ConnectOptions patchOptions, final boolean isAlphaConnection,
      final boolean withAlgprithm, final boolean reuseCableName)
  {
    super(Dialog.getWindow(parent), ConnectResourceUtil.getString("08040b3a-b974-4cce-a6bb-35ed31fe39d2"), "PreFabCable",
        300);
    // init() must run first, because it creates newCablePanel and storePanel, which the following
    // calls use.
    init(isAlphaConnection, withAlgprithm);
    // Event
    storePanel.addStoreListener(selected -> enableApply(selected));

    newCablePanel.setPatchOptions(patchOptions);
    storePanel.setPatchOptions(patchOptions);
    newCablePanel.setReuseCableName(reuseCableName);
    newCablePanel.initNames();
    // Until setStoreCableExclusion() replaces it, storage lookups exclude no cables.
    storeCableExclusion = this::getEmptyExclustion;
    enableApply(false);
  }

  /**
   * Setzt die Kabel, die vom Einlagern ausgeschlossen sind.
   *
   * @param exclusion
   */
  public void setStoreCableExclusion(final Supplier<Collection<Instance>> exclusion)
  {
    this.storeCableExclusion = exclusion;
  }

  private Collection<Instance> getEmptyExclustion()
  {
    return java.util.Collections.EMPTY_LIST;
  }

  private void init(final boolean isAlphaConnection, final boolean withAlgprithm)
  {
    addWindowListener(new WindowAdapter()
    {
      @Override
      public void windowClosing(final WindowEvent e)
      {
        setVisible(false);
      }
    });

    final JPanel pa = new JPanel(new BorderLayout());
    pa.setBorder(BorderFactory.createEmptyBorder());
    pa.add(createCenter(isAlphaConnection, withAlgprithm), BorderLayout.CENTER);
    pa.add(getPreFabCableActionPanel(), BorderLayout.SOUTH); // Süd

    // Escape is bound both while the panel has focus and anywhere in the window, and runs the
    // cancel action, whose listener calls close().
    final InputMap imwf = pa.getInputMap(JComponent.WHEN_FOCUSED);
    final InputMap imww = pa.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
    imwf.put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), KEY_CMD_CLOSE);
    imww.put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), KEY_CMD_CLOSE);

    pa.getActionMap().put(KEY_CMD_CLOSE, getPreFabCableActionPanel().getSingleAction());

    getContentPane().add(pa);
    pack();
  }

  private PreFabCableActionPanel getPreFabCableActionPanel()
  {
    // Created lazily so that init() adds and binds Escape to one and the same instance, whichever
    // call comes first.
    if (Objects.isNull(preFabCableActionPanel))
    {
      preFabCableActionPanel = new PreFabCableActionPanel();
      preFabCableActionPanel.getApplyAction().addActionListener(evt -> apply());
      preFabCableActionPanel.getSingleAction().addActionListener(evt -> close());
    }
    return preFabCableActionPanel;
  }

  private JTabbedPane createCenter(final boolean isAlphaConnection, final boolean withAlgprithm)
  {
    tabbedPane = new JTabbedPane();

    // NewCable-Tab:
    newCablePanel = new NewCablePanel(NewCablePanelLayout.VERTICAL, false, withAlgprithm, this::enableApply);

    tabbedPane.addTab(ConnectResourceUtil.getString("a1d2cbeb-bfa3-40d4-942f-7ba33681b5c4"),
        IfcaImg.getIcon(IconName.NEW, ImgSize.SMALL), newCablePanel);

    // StoreCable-Tab:
    storePanel = new StoreCable(StoreCable.StoreCableLayout.VERTICAL, isAlphaConnection);
    tabbedPane.addTab(ConnectResourceUtil.getString("843877d7-c76f-4ea4-a41a-a4a41da3c4e2"),
        IfcaImg.getIcon(IconName.WAREHOUSE, ImgSize.SMALL), storePanel);

    // ChangeEvent
    tabbedPane.addChangeListener(evt -> enableApply());
    return tabbedPane;
  }

  /**
   * liefert true, wenn der Tab des newCablePanel sichtbar ist, also die aktuelle Eingabe beinhaltet.
   *
   * @return
   */
  public boolean isNewCable()
  {
    boolean isVisable = false;
    // JTabbedPane makes only the selected tab's component visible, so this returns true exactly
    // while the new-cable tab is selected, and false if the panel is not found.
    for (int i = 0; i < tabbedPane.getComponentCount(); i++)
    {
      final Component comp = tabbedPane.getComponent(i);
      if (comp.equals(newCablePanel))
      {
        isVisable = comp.isVisible();
        break;
      }
    }
    return isVisable;
  }

  public int doModal(final int countNames, final double poiDistance, final List<CatalogObjectPk> kkList)
  {
    // Preselects the first catalog entry, or nothing when kkList is empty.
    return doModal(countNames, poiDistance, kkList, kkList.isEmpty() ? null : kkList.get(0));
  }

  public int doModal(final int countNames, final double poiDistance, final List<CatalogObjectPk> kkList,
      final CatalogObjectPk selected)
  {
    newCablePanel.setCountNames(countNames);
    newCablePanel.setPoiDistance(poiDistance);
    newCablePanel.initModel(kkList, selected);

    updateLager(poiDistance, kkList);

    // Computed only after both panels have their new data, so the apply action reflects the fresh
    // state.
    enableApply();

    // Reset on each run so a result from an earlier showing cannot leak; a window close then
    // returns -1.
    returnAction = -1;
    super.doModal();
    return returnAction;
  }

  public void updateLager(final double poiDistance, final List<CatalogObjectPk> kkList)
  {
    storePanel.setPoiDistance(poiDistance);
    storePanel.setKkList(kkList);
    // The exclusion supplier is evaluated on every refresh, so it can report cables chosen since
    // the last call.
    storePanel.updateLager(false, storeCableExclusion.get());
  }

  public void clearData()
  {
    newCablePanel.clearData();
    storePanel.clearData();
  }

  public void updateData(final CatalogObjectPk cableType, final String cableName, final boolean initCableName)
  {
    // Aktuellen Kabelnamen
    newCablePanel.setCableName(cableName);
    // Either rebuilds the name from scratch or updates the name list for the given type and name.
    if (initCableName)
      newCablePanel.initCableName();
    else
      newCablePanel.updateCableNames(cableType, cableName);

    // The storage list is refreshed only while the storage tab is active.
    if (!isNewCable())
      storePanel.updateLager(false, storeCableExclusion.get());
  }

  public void setCableNameType(final CableNameType cabNameType)
  {
    newCablePanel.setCableNameType(cabNameType);
  }

  public CableNameType getCableNameType()
  {
    return newCablePanel.getCableNameType();
  }

  public void setCountNames(final int countNames)
  {
    newCablePanel.setCountNames(countNames);
  }

  public PreFabCableData getCableData()
  {
    final PreFabCableData cableData = new PreFabCableData();

    // Only the active tab's fields are filled; the other tab's fields stay unset in the returned
    // data.
    if (isNewCable())
    {
      cableData.setCableType(newCablePanel.getProduct());
      cableData.setManufacturer(newCablePanel.getManufacturer());
      cableData.setSupplier(newCablePanel.getSupplier());
      cableData.setName(newCablePanel.getCableName());
      cableData.setCableNameHandler(new CableNameHandler(newCablePanel.getCableNames()));
    }
    else
      cableData.setCableStore(storePanel.getLagerData());

    return cableData;
  }

  private void apply()
  {
    // Starts as 2 (nothing applied) and becomes 0 only when the active tab has usable input: at
    // least one product on the new-cable tab, or a selected stored cable.
    returnAction = 2;
    if (isNewCable())
    {
      if (newCablePanel.sizeProducts() > 0)
        returnAction = 0;
    }
    else
    {
      if (storePanel.isCableSelected())
        returnAction = 0;
    }
    setVisible(false);
  }

  private void enableApply()
  {
    // The criterion depends on the tab: a valid cable definition for a new cable, or a selection
    // for storage.
    if (isNewCable())
      enableApply(newCablePanel.isValidCable());
    else
      enableApply(storePanel.isCableSelected());
  }

  private void enableApply(final boolean enable)
  {
    getPreFabCableActionPanel().getApplyAction().setEnabled(enable);
  }

  private void close()
  {
    // Escape and the cancel action end here with 2, which differs from the -1 left by closing the
    // window.
    returnAction = 2;
    setVisible(false);
  }

}
