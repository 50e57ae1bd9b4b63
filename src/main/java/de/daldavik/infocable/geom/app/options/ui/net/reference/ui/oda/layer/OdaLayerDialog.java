/*
 * Shows, in a resizable utility dialog, a vertical split with a tree table of drawing references
 * and their layers on top and a layer table for one database below. The tree is built from all
 * references that have no parent reference and belong to the current locality, with their child
 * references and layers beneath them. setLocality either swaps the tree model or, when the
 * database object differs, rebuilds both tables. Disabling the dialog also disables a Disableable
 * owner, and the split divider position is stored in AppData and read back when the split pane is
 * built.
 */
package de.daldavik.infocable.geom.app.options.ui.net.reference.ui.oda.layer;

import com.opendesign.td.OdDbDatabase;

import de.daldavik.core.app.AppData;
import de.daldavik.core.app.AppDataFactory;
import de.daldavik.core.ui.Disableable;
import de.daldavik.core.ui.dialog.FrameSizeDialog;
import de.daldavik.core.ui.pane.DisabledGlassPane;
import de.daldavik.core.util.WindowUtil;
import de.daldavik.core.util.function.Update;
import de.daldavik.infocable.geom.app.options.ui.net.reference.ui.oda.layer.model.OdaDrawingReferenceTreeNode;
import de.daldavik.infocable.geom.app.options.ui.net.reference.ui.oda.layer.res.OdaLayerResourceUtil;
import de.daldavik.infocable.geom.app.options.ui.net.reference.ui.oda.layer.table.OdaLayerTable;
import de.daldavik.infocable.geom.app.options.ui.net.reference.ui.oda.layer.tree.OdaLayerTreeTable;
import de.daldavik.infocable.geom.app.options.ui.net.reference.ui.oda.layer.tree.model.OdaLayerTreeTableModelAdapter;
import de.daldavik.infocable.geom.oda.model.factories.net.reference.OdaDxfReferenceFactory;
import de.daldavik.infocable.geom.oda.model.object.dxf.DxfReference;
import de.daldavik.infocable.model.infrastructure.Locality;
import de.daldavik.infocable.ui.util.text.IfcaStringConverter;
import de.daldavik.oda.core.exception.OdErrorLogger;
import de.daldavik.oda.memory.OdaMemoryTransaction;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Window;
import java.beans.PropertyChangeListener;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.swing.JScrollPane;
import javax.swing.JSplitPane;

public class OdaLayerDialog extends FrameSizeDialog implements OdaDrawingReferenceLoaderListener, Disableable {

  private static final long serialVersionUID = 5254708183439176942L;

  private static final String KEY_DIVIDERLOCATION = "deviderLocation";

  private static final int DEFAULT_DIVIDERLOCATION = 200;

  private static final int DISABLE_TIMER_DELAY_MS = 5;

  /**
   * Field initializers run after the superclass constructor, so this wrapper does not exist yet
   * while dialogInit runs.
   */
  private final Disableable delegateDisableable = WindowUtil.createDisableableTimerWrapper(this, DISABLE_TIMER_DELAY_MS);

  private OdDbDatabase odDbDatabase;
  private final Update updateReferenceTable;

  private Locality locality;
  private OdaLayerTreeTable odaLayerTreeTable;
  private OdaLayerTable odaLayerTable;

  /**
   * The fields are assigned before initUI because getJSplitPane reads the database, the locality
   * and the update callback.
   */
  public OdaLayerDialog(final Window owner, final OdDbDatabase odDbDatabase, final Locality locality, Update update) {
    super (owner, new Dimension(800, 600));

    this.odDbDatabase = odDbDatabase;
    this.updateReferenceTable = update;
    this.locality = locality;


    initUI();
  }

  protected AppData initAppData() {
    return AppDataFactory.getInstance().getAppData(this);
  }

  /**
   * @see de.daldavik.core.ui.dialog.FrameSizeDialog#dialogInit()
   */
  @Override
  protected void dialogInit() {
    super.dialogInit();
    setResizable(true);
    setType(Type.UTILITY);
    // The dialog is only hidden on close or Escape, so the instance and its tables can be shown
    // again later.
    setDefaultCloseOperation(HIDE_ON_CLOSE);
    WindowUtil.closeJDialogWithEscape(this);
    getRootPane().setGlassPane(new DisabledGlassPane());
  }

  @Override
  public boolean isDisabled() {
    return delegateDisableable.isDisabled();
  }

  @Override
  public void setDisabled(final boolean disable) {
    // Forwards the state to the owner only if the owner is Disableable and its state differs,
    // which avoids setting an owner again to the state it already has.
    Optional.ofNullable(getOwner())
        .filter(Disableable.class::isInstance)
        .map(Disableable.class::cast)
        .filter(disableable -> disableable.isDisabled() != disable)
        .ifPresent(disableable -> disableable.setDisabled(disable));
    delegateDisableable.setDisabled(disable);
  }


  private void initUI() {
    setTitle(createTitleString());
    getContentPane().setLayout(new BorderLayout());
    getContentPane().add(BorderLayout.CENTER, getJSplitPane());
    WindowUtil.pack(this);
  }


  /**
   * Rebuilds the tree model for the new locality and database; when the database changes, both
   * tables are rebuilt for it.
   */
  public void setLocality(OdDbDatabase odDbDatabase, Locality locality) {
    // The database check uses reference identity, not equals. A different database object builds a
    // new split pane with new tables, and the early return skips the model swap because the new
    // tree already reflects the new locality.
    final boolean databaseChanged = this.odDbDatabase != odDbDatabase;
    this.locality = locality;
    this.odDbDatabase = odDbDatabase;
    setTitle(createTitleString());
    if (databaseChanged) {
      getContentPane().removeAll();
      getContentPane().add(BorderLayout.CENTER, getJSplitPane());
      getContentPane().revalidate();
      getContentPane().repaint();
      return;
    }
    odaLayerTreeTable.setModel(createOdaLayerTreeTableModelAdapter());
    odaLayerTreeTable.initLayerTreeTable();
  }

  private String createTitleString() {
    // The locality's text, when present, is appended after a space, for example the resource title
    // followed by " " and the locality text. Without text, only the resource title is used.
    return OdaLayerResourceUtil.getString("5a356f04-a13e-40ef-92b6-8d4e81c3d898") + IfcaStringConverter.getText(locality).map(text -> " " + text).orElse("");
  }

  /**
   * Creates new tables on each call and replaces the fields, so earlier table instances are no
   * longer referenced by this dialog.
   */
  private JSplitPane getJSplitPane() {
    final JSplitPane jSplitPane = createSplitPane();
    OdaLayerTreeTableModelAdapter odaLayerTreeTableModelAdapter = createOdaLayerTreeTableModelAdapter();
    odaLayerTable = new OdaLayerTable(odDbDatabase);
    odaLayerTreeTable = new OdaLayerTreeTable(odaLayerTreeTableModelAdapter, odDbDatabase, odaLayerTable, updateReferenceTable);
    jSplitPane.setTopComponent(new JScrollPane(odaLayerTreeTable));
    jSplitPane.setBottomComponent(new JScrollPane(odaLayerTable));
    return jSplitPane;
  }

  private JSplitPane createSplitPane() {
    final JSplitPane jSplitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
    final int dividerLocation = getAppData().getInt(KEY_DIVIDERLOCATION, DEFAULT_DIVIDERLOCATION);
    jSplitPane.setOneTouchExpandable(false);
    jSplitPane.setDividerSize(5);
    jSplitPane.setDividerLocation(dividerLocation);
    // A resize weight of 1 gives all extra height to the upper tree table when the dialog grows.
    jSplitPane.setResizeWeight(1);
    jSplitPane.addPropertyChangeListener(JSplitPane.DIVIDER_LOCATION_PROPERTY, getSplitPanePropertyChangeListener());
    return jSplitPane;
  }

  /**
   * Returns a {@link PropertyChangeListener} which stores the divider location of the split pane.
   */
  private PropertyChangeListener getSplitPanePropertyChangeListener() {
    return evt -> {
      final JSplitPane splitPane = (JSplitPane) evt.getSource();
      // The location is written only when the value actually changed, reading the current divider
      // position from the source pane.
      if (!Objects.equals(evt.getOldValue(), evt.getNewValue())) {
        getAppData().setInt(KEY_DIVIDERLOCATION, splitPane.getDividerLocation());
      }
    };
  }

  @Override
  public void loadOdaDrawingReference(DxfReference dxfReference, Update updateAfterLoad) {
    // Requires odaLayerTreeTable, which the constructor always builds through initUI.
    odaLayerTreeTable.loadOdaDrawingReference(dxfReference, updateAfterLoad);
  }

  private OdaLayerTreeTableModelAdapter createOdaLayerTreeTableModelAdapter() {
    OdaDrawingReferenceTreeNode odaReferenceDataNode = createOdaReferenceDataRoot();
    return new OdaLayerTreeTableModelAdapter(odaReferenceDataNode);
  }


  private OdaDrawingReferenceTreeNode createOdaReferenceDataRoot() {
    OdaDrawingReferenceTreeNode odaReferenceDataRoot = new OdaDrawingReferenceTreeNode(null, "root", "root", true, "root");
    // Any Throwable is logged and the root is still returned, holding whatever parents were
    // inserted before the failure. This includes a reference whose locality is null, which makes
    // equals throw.
    try(OdaMemoryTransaction odaMemoryTransaction = new OdaMemoryTransaction()) {
      List<DxfReference> refList = OdaDxfReferenceFactory.getInstance().getDxfReferences();
      List<DxfReference> parents = refList.stream().filter(dxfReference -> !dxfReference.hasParentDxfReference()).filter(dxfReference -> dxfReference.getLocality().equals(locality)).collect(Collectors.toList());

      for (DxfReference parent : parents) {
        boolean isVisible = parent.isVisible();
        // A top-level node uses its own drawing name as the last argument, while child nodes get
        // the parent node's name there.
        OdaDrawingReferenceTreeNode parentNode = new OdaDrawingReferenceTreeNode(parent, parent.getDrName(), parent.getLogName(), isVisible, parent.getDrName());
        List<DxfReference> childs = parent.getChildOdaDxfReferences().stream().filter(Objects::nonNull).collect(Collectors.toList());

        // Layers are added to the parent before its child references, and each child gets its own
        // layers in the loop.
        addLayers(parentNode);
        if (childs.isEmpty()) {
          initNodeChildren(parentNode);
        }
        else {
          for (int i=0; i<childs.size(); i++) {
            DxfReference childReference = childs.get(i);
            OdaDrawingReferenceTreeNode chidReferenceNode = new OdaDrawingReferenceTreeNode(childReference, childReference.getDrName(), childReference.getLogName(), childReference.isVisible(), parentNode.getName());
            addLayers(chidReferenceNode);
            // Inserting at getChildCount appends, so child references keep the order returned by
            // getChildOdaDxfReferences.
            parentNode.insert(chidReferenceNode, parentNode.getChildCount());
          }
        }

        odaReferenceDataRoot.insert(parentNode, odaReferenceDataRoot.getChildCount());
      }
    } catch (Throwable ex) {
      OdErrorLogger.logThrowable(ex);
    }

    return odaReferenceDataRoot;

  }

  // Inserts a placeholder child and removes it again right away.
  private void initNodeChildren(final OdaDrawingReferenceTreeNode odaReferenceDataNode) {
    odaReferenceDataNode.insert(new OdaDrawingReferenceTreeNode(null, null, null, true, null), 0);
    odaReferenceDataNode.remove(0);
  }


  /**
   * @param referenceNode the node to add layers to
   * @see OdaLayerTreeTable#addLayers(OdDbDatabase, OdaDrawingReferenceTreeNode)
   */
  public void addLayers(OdaDrawingReferenceTreeNode referenceNode) {
    try {
      // Errors are logged and not rethrown, so building the tree continues with the next
      // reference.
      OdaLayerTreeTable.addLayers(odDbDatabase, referenceNode);
    } catch (Exception ex) {
      OdErrorLogger.logThrowable(ex);
    }
  }



}
