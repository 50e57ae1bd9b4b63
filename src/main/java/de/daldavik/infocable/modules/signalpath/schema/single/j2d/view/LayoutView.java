/*
 * Shows the laid-out signal path schema for a SwgSelection in a Java2D view and keeps it in step
 * with the layout options and the connection data. Layout requests go through SignalPathModule.
 * Before each layout, doLayoutImpl packs the current options and the show-ports setting into a
 * LayoutOptionsParameter, from which the layouter reads its sizes and label flags. A history data
 * client is registered on the connection module's data support when the layout handler is created;
 * it replaces or clears layouts when signal paths or PPVs change or objects are deleted. That
 * client is taken off and put back as the component leaves and re-enters the hierarchy. Mouse
 * clicks expand compound nodes or toggle signal path heads, and key bindings write the current
 * layout to a file.
 */
package de.daldavik.infocable.modules.signalpath.schema.single.j2d.view;

import de.daldavik.cafm.geom.j2d.io.Export;
import de.daldavik.cafm.geom.j2d.model.J2DNode;
import de.daldavik.cafm.geom.j2d.view.event.AbstractMouseKeyEventHandler;
import de.daldavik.cafm.geom.j2d.view.picking.J2DPicking;
import de.daldavik.core.app.AppData;
import de.daldavik.core.app.DefaultAppData;
import de.daldavik.core.app.data.DataChangeEvent;
import de.daldavik.core.app.data.DataClient;
import de.daldavik.core.app.data.DataSupport;
import de.daldavik.core.app.data.records.DataChangeProgress;
import de.daldavik.core.app.data.records.DataState;
import de.daldavik.core.util.FileUtil;
import de.daldavik.core.util.KeyController;
import de.daldavik.core.util.function.ProxyFunction;
import de.daldavik.infocable.app.data.IfcaData;
import de.daldavik.infocable.geom.j2d.model.node.schema.J2DInstanceNodeLabel;
import de.daldavik.infocable.geom.j2d.view.schema.AbstractLayoutLoader;
import de.daldavik.infocable.geom.j2d.view.schema.AbstractLayoutView;
import de.daldavik.infocable.geom.j2d.view.schema.HeaderHelperUtil;
import de.daldavik.infocable.geom.j2d.view.schema.HeaderPaintListener;
import de.daldavik.infocable.geom.j2d.view.schema.picking.SchemaLayoutViewPicking;
import de.daldavik.infocable.model.connect.Ppv;
import de.daldavik.infocable.model.connect.SignalPath;
import de.daldavik.infocable.model.core.NetObject;
import de.daldavik.infocable.model.instance.port.PortInstance;
import de.daldavik.infocable.model.schema.LayoutHandler;
import de.daldavik.infocable.model.schema.LayoutReplacer;
import de.daldavik.infocable.model.schema.Layouter;
import de.daldavik.infocable.modules.connections.ConnectionModule;
import de.daldavik.infocable.modules.schema.j2d.ColorSchemes;
import de.daldavik.infocable.modules.signalpath.model.CompoundNode;
import de.daldavik.infocable.modules.signalpath.schema.single.SignalPathModule;
import de.daldavik.infocable.modules.signalpath.schema.single.SwgLayouter;
import de.daldavik.infocable.modules.signalpath.schema.single.gui.LayoutOptionsPanel;
import de.daldavik.infocable.modules.signalpath.schema.single.j2d.model.BackgroundLabel;
import de.daldavik.infocable.modules.signalpath.schema.single.j2d.model.J2DCompoundNode;
import de.daldavik.infocable.modules.signalpath.schema.single.j2d.model.SwgHeadPainter;
import de.daldavik.infocable.modules.signalpath.schema.single.model.SwgHead;
import de.daldavik.infocable.modules.signalpath.schema.single.model.SwgLayout.SwgSelectionLayout;
import de.daldavik.infocable.modules.signalpath.schema.single.options.EdgeOptionsSingle;
import de.daldavik.infocable.modules.signalpath.schema.single.options.LayoutOptions;
import de.daldavik.infocable.modules.signalpath.selection.model.SelectedSignalPathObject;
import de.daldavik.infocable.modules.signalpath.selection.model.SwgSelection;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;
import java.io.File;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.ResourceBundle;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.vecmath.Point3d;

public abstract class LayoutView extends AbstractLayoutView<SwgSelection, SwgSelectionLayout> {
  private static final long serialVersionUID = -5939645639228254987L;
  
  public static final String RESPATH = "modules/signalpath";
  /**
   * Bundle named signalpath, found in the package path of SignalPathModule; updateHeaderText reads
   * the header texts from it.
   */
  protected static final ResourceBundle RESOURCE = 
    ResourceBundle.getBundle(FileUtil.getPackagePath(SignalPathModule.class.getName()) + "/signalpath");

  /**
   * Key under which setBackground stores the colour in appdata; initLayoutView reads the same key
   * through the literal "BgColor".
   */
  private static final String BGCOLOR = "BgColor";
  private static final String OPTIONS_KEY = "LayoutView";

  /**
   * Per-view settings store; here it only holds the background colour between sessions of the
   * view.
   */
  private final AppData appdata = new DefaultAppData("layoutview");
  private final Handler handler = new Handler();

  /**
   * Created lazily by getLayouter from the subclass's createLayouter, so the factory runs at most
   * once per view.
   */
  private Layouter<SwgSelectionLayout> layouter;
  private LayoutViewControlViewOptions layoutViewControlViewOptions;
  /**
   * Stays null until createLayoutHandler runs; addNotify and removeNotify skip registration while
   * it is null.
   */
  private HistoryDataDataClient historyDataDataClient;

  public LayoutView(String application, String optionKey) {
    initLayoutView();
  }

  private void initLayoutView() {
    // Calls the superclass directly so the colour just read from appdata is not written back by
    // the overridden setBackground.
    super.setBackground(appdata.getColor("BgColor", Color.WHITE));
    addMouseListener(handler);
    InputMap im = getInputMap(WHEN_FOCUSED);
    ActionMap am = getActionMap();
    // Ctrl+Y in the focused view writes the current layout as a PDF file into the working
    // directory.
    im.put(KeyStroke.getKeyStroke(KeyEvent.VK_Y, java.awt.event.InputEvent.CTRL_DOWN_MASK), "LayoutView.ExportPng");
    am.put("LayoutView.ExportPng", new AbstractAction() {
      private static final long serialVersionUID = -1535938387815793816L;

      @Override
      public void actionPerformed(ActionEvent e) {
        exportPdf();
      }
    });

    // Ctrl+X in the focused view writes the current layout as an SVG file into the working
    // directory.
    im.put(KeyStroke.getKeyStroke(KeyEvent.VK_X, java.awt.event.InputEvent.CTRL_DOWN_MASK), "LayoutView.ExportSVG");
    am.put("LayoutView.ExportSVG", new AbstractAction() {
      private static final long serialVersionUID = -1535938387815793816L;

      @Override
      public void actionPerformed(ActionEvent e) {
        exportSvg();
      }
    });

    // Registers a SwgClearer with KeyController under "lo"; when it fires, the layouts are dropped
    // and the current selection is laid out again.
    KeyController.getInstance().addActionListener("lo", new SwgClearer(), true);
    // The header painter must exist before updateHeaderText or getFittingRectangle run, since both
    // use it.
    headerPaintListener = new HeaderPaintListener();
    addPaintListener(headerPaintListener);
  }

  @Override
  protected void addAddDefaultAwtEventListeners() {
    super.addAddDefaultAwtEventListeners();
    // The control listener is created only on the first call; later calls add the same instance
    // again.
    if (Objects.isNull(layoutViewControlViewOptions)) {
      layoutViewControlViewOptions = new LayoutViewControlViewOptions(this);
    }
    addAwtEventListener(layoutViewControlViewOptions);
  }

  @Override
  public void addNotify() {
    // The option listener exists only after getOptionPanel has built it; until then this call does
    // nothing.
    if (Objects.nonNull(layoutViewControlViewOptions)) {
      layoutViewControlViewOptions.addPropertyChangeListener();
    }
    // Registers the history client again that removeNotify took off the shared data support.
    if (Objects.nonNull(historyDataDataClient)) {
      ConnectionModule.getInstance().getConnectionSupport().getDataSupport()
          .addDataClient(historyDataDataClient, DataState.Deleted, DataState.Information);
    }
    super.addNotify();
  }

  @Override
  public void removeNotify() {
    if (Objects.nonNull(layoutViewControlViewOptions)) {
      layoutViewControlViewOptions.removePropertyChangeListener();
    }
    // The shared data support does not keep a removed view alive through its history client.
    if (Objects.nonNull(historyDataDataClient)) {
      ConnectionModule.getInstance().getConnectionSupport().getDataSupport()
          .removeDataClient(historyDataDataClient, DataState.Deleted, DataState.Information);
    }
    super.removeNotify();
  }

  /**
   * Subclass hook for the concrete layouter; getLayouter calls it once and caches the result.
   */
  protected abstract Layouter<SwgSelectionLayout> createLayouter();

  @Override
  public void doLayoutImpl(SwgSelectionLayout layout, final boolean fit) throws InterruptedException {
    // A null layout goes to the superclass with no parameters set. Otherwise the parameters come
    // from the panel option as returned by getCopy and from the global show-ports setting, which
    // becomes splitPorts.
    if (layout != null) {
      LayoutOptionsParameter param = new LayoutOptionsParameter();
      LayoutOptionsParameter.create(param, getCurrentOption(), LayoutViewOptions.getInstance().getLayoutViewPortsOption().isShowPorts());
      layout.setParameter(param);
    } 
    super.doLayoutImpl(layout, fit);    
  }

  /**
   * Protected so subclasses can lay out with options other than those of the shared options panel.
   */
  protected LayoutOptions getCurrentOption() {
    return LayoutOptionsPanel.getInstance().getOption().getCopy();
  }

  @Override
  public Layouter<SwgSelectionLayout> getLayouter() {
    if (layouter == null) {
      layouter = createLayouter();
    }
    return layouter;
  }

  @Override
  protected LayoutHandler<SwgSelection, SwgSelectionLayout> createLayoutHandler() {
    // Besides building the handler through the superclass, this creates the history client and
    // registers it for Deleted and for Information in two calls. addNotify and removeNotify later
    // use one call with both states.
    LayoutHandler<SwgSelection, SwgSelectionLayout> layoutHandler = super.createLayoutHandler();
    // listen for Database events
    @SuppressWarnings("unchecked")
    DataSupport<IfcaData> dataSupport = ConnectionModule.getInstance().getConnectionSupport().getDataSupport();
    historyDataDataClient = new HistoryDataDataClient();
    dataSupport.addDataClient(historyDataDataClient, new DataState[] {DataState.Deleted});
    dataSupport.addDataClient(historyDataDataClient, new DataState[] {DataState.Information});
    return layoutHandler;
  }

  @Override
  public void interruptLayouting() {
    // Layouts run in SignalPathModule, so stopping goes through it rather than the view.
    SignalPathModule.getInstance().stopSwgLayout();
  }

  @Override
  public void layoutSelection(SwgSelection selection) {
    // Every layout request from this view is passed to the module as a NEW selection.
    SignalPathModule.getInstance().layoutSelection(this, selection, SignalPathModule.SelectionType.NEW);
  }

  @Override
  protected void goTo(Point3d modelPoint, J2DNode node) {
    // A head painter is never passed on as the target: super.goTo gets null and only the model
    // point.
    if (node instanceof SwgHeadPainter) {
      node = null;
    }
    super.goTo(modelPoint, node);
  }

  @Override
  protected J2DPicking createDefaultJ2DPicking() {
    SchemaLayoutViewPicking j2DLayoutViewPicking = new SchemaLayoutViewPicking(this);
    j2DLayoutViewPicking.setProxyFunction(getPickingProxyFunction());
    return j2DLayoutViewPicking;
  }

  /**
   * A label of an instance that is not a port is replaced by its scene graph parent, so picking
   * such a label picks the node owning it. Port labels and all other nodes come back unchanged.
   */
  private ProxyFunction<J2DNode> getPickingProxyFunction() {
    return node -> {
      if (node != null && node instanceof J2DInstanceNodeLabel && !(((J2DInstanceNodeLabel) node).getInstance() instanceof PortInstance)) {
        return node.getSceneGraphParent();
      }
      return node;
    };
  }

  /**
   * For example getIconPath("x.png") gives "modules/signalpath/x.png", the same prefix as RESPATH.
   */
  public static  String getIconPath(String iconName) {
    return "modules/signalpath/" + iconName;
  }

  @Override
  public void updateHeaderText() {
    String noSignalPath = RESOURCE.getString("ee707d8f-6865-4cc7-b94e-41776ac345cc");
    String searchingForSignalPath = RESOURCE.getString("7cb8fada-bce0-4d27-8977-bb996fc6b6ef");
    String signalweganzeige = RESOURCE.getString("4cb8d36a-dc29-49a7-9b40-2cbe739aba11");
    boolean lgraphCreated = lgraphCreated();
    // The three texts and the graph flag go to HeaderHelperUtil, whose rows are painted under the
    // title by the header painter.
    List<String[]> sList = HeaderHelperUtil.help(noSignalPath, searchingForSignalPath, this, lgraphCreated);
    headerPaintListener.setHeaderText(signalweganzeige, sList);
  }

  /**
   * True only when a current layout exists, has a selection and holds at least one graph.
   */
  private boolean lgraphCreated() {
    SwgSelectionLayout curLayout = getCurrentLayout();
    return curLayout != null && curLayout.getSelection() != null && curLayout.getGraphs().size() > 0;
  }

  @Override
  protected Rectangle2D getFittingRectangle() {
    // Reserves room for the header on top and a fixed 25 at the bottom. Example: height 800 and
    // header 60 give newHeight 715, with y moved down by 60. If header plus footer reach the full
    // height, e.g. height 80, the rectangle is returned unchanged.
    Rectangle2D rect = super.getFittingRectangle();
    double headerHeight = headerPaintListener.getHeaderHeight();
    double footerHeight = 25d;
    double newHeight = rect.getHeight() - (headerHeight + footerHeight);
    if (newHeight > 0.0d) {
      rect.setRect(rect.getX(), rect.getY() + headerHeight, rect.getWidth(), newHeight);
    }
    return rect;
  }

  @Override
  public void setBackground(Color bg) {
    super.setBackground(bg);
    // The superclass constructor can call setBackground before field initializers run, when
    // appdata is still null.
    if (appdata != null) {
      appdata.setColor(BGCOLOR, bg);      
    }
  }

  /**
   * Writes the current layout as PNG with scale 0.004, light colour scheme and white background.
   * Time parts are not zero-padded, so 14:05:09 gives output_image14_5_9.png.
   */
  private void exportPng() {
    double scale = 0.0028;
    scale = 0.004;
    String formatName = "png";
    LocalDateTime time = LocalDateTime.now();
    String fileName = "output_image" + time.getHour() + "_" + time.getMinute() + "_" + time.getSecond() + "." + formatName;
    J2DNode node = getNode(getCurrentLayout(), new ColorSchemes.LightScheme(true));
    if (node != null) {
      Export.saveAsImg(node, Color.WHITE,  scale, new File("./" + fileName), formatName);          
    }
  }

  /**
   * Same light-scheme node and white background as the other exports, written as SVG with scale
   * 0.0028.
   */
  private void exportSvg() {
    double scale = 0.0028;
    String formatName = "svg";
    LocalDateTime time = LocalDateTime.now();
    String fileName = "output_image" + time.getHour() + "_" + time.getMinute() + "_" + time.getSecond() + "." + formatName;
    J2DNode node = getNode(getCurrentLayout(), new ColorSchemes.LightScheme(true));
    if (node != null) {
      Export.saveAsSvg(node, Color.WHITE,  scale, new File("./" + fileName));          
    }
  }

  /**
   * Same light-scheme node and white background as the other exports, written directly as PDF with
   * scale 0.0028.
   */
  private void exportPdf() {
    double scale = 0.0028;
    String formatName = "pdf";
    LocalDateTime time = LocalDateTime.now();
    String fileName = "output_image" + time.getHour() + "_" + time.getMinute() + "_" + time.getSecond() + "." + formatName;
    J2DNode node = getNode(getCurrentLayout(), new ColorSchemes.LightScheme(true));
    if (node != null) {
      Export.saveAsPdfDirectly(node, Color.WHITE,  scale, new File("./" + fileName));          
    }
  }

  /**
   * Swaps the loader's colour scheme for the given one, builds a fresh scene node for the current
   * layout, then restores the previous scheme so the on-screen view keeps its colours.
   * layoutLoader must be an AbstractLayoutLoader wrapping a SwgLayoutLoader, or the casts throw
   * ClassCastException.
   */
  private J2DNode getNode(SwgSelectionLayout layout, ColorSchemes.ColorScheme colorScheme) {
    SwgLayoutLoader swgLoader = (SwgLayoutLoader) ((AbstractLayoutLoader) layoutLoader).getLayoutLoader();
    ColorSchemes.ColorScheme colS = swgLoader.getColorScheme();
    swgLoader.setColorScheme(colorScheme);
    J2DNode node = swgLoader.loadModel(getCurrentLayout(),  LayoutViewOptions.getInstance());
    swgLoader.setColorScheme(colS);
    return node;
  }

  /**
   * Registered as mouse listener in initLayoutView.
   */
  private class Handler extends MouseAdapter {

    /**
     * Gathers the view's AWT event listeners that are AbstractMouseKeyEventHandler instances, so
     * clicks can be checked against their key state.
     */
    private Stream<AbstractMouseKeyEventHandler> streamMouseKeyControls() {
      return Arrays.stream(getAwtEventListeners())
          .filter(AbstractMouseKeyEventHandler.class::isInstance)
          .map(c -> (AbstractMouseKeyEventHandler) c);
    }

    /**
     * A double click on a compound node toggles its expansion; a single click on a background label
     * toggles the display of the signal path head it belongs to.
     */
    @Override
    public void mouseClicked(MouseEvent evt) {
      // Clicks are ignored while any of those controls reports a pressed key.
      if (streamMouseKeyControls().noneMatch(c -> c.isKeyPressed())) {
        if (SwingUtilities.isLeftMouseButton(evt) && evt.getClickCount() > 1) {
          J2DNode node = pickJ2DNodeAt(cnvViewToWorld(evt.getPoint()), getSceneModel().getSceneRoot());
          if (allowInteraction()) {
            if (node instanceof J2DCompoundNode) {
              CompoundNode cn = ((J2DCompoundNode) node).getCompoundNode();
              if (cn != null) {
                // Flips the expansion and repaints with refresh(false) so the compound node shows
                // its new state.
                cn.setExpand(!cn.isExpand());
                refresh(false);
              }
            }
          }
        } else if (allowInteraction() && SwingUtilities.isLeftMouseButton(evt) && evt.getClickCount() == 1) {
          // Heads are toggled only when the current layout has more than one head. With one head,
          // or no layout (orElse FALSE), a single click does nothing.
          if (getLayoutHandler().getCurrentLayout().map(l -> l.getSwgHeads().size() > 1).orElse(Boolean.FALSE)) {
            J2DNode node = pickJ2DNodeAt(cnvViewToWorld(evt.getPoint()), getSceneModel().getSceneRoot());
            // Because && binds tighter than ||, this matches a background label itself or an
            // instance label whose parent is a background label. Such a label stands for its
            // background.
            if (node instanceof BackgroundLabel || node instanceof J2DInstanceNodeLabel && node.getSceneGraphParent() instanceof BackgroundLabel) {
              if (node instanceof J2DInstanceNodeLabel) {
                node = node.getSceneGraphParent();
              }
              SwgHead head = null;
              // The head is found through the background's parent; if that parent is not a head
              // painter, head stays null and nothing changes.
              if (node.getSceneGraphParent() instanceof SwgHeadPainter) {
                head = ((SwgHeadPainter) node.getSceneGraphParent()).getSwgHead();
              }
              if (head != null) {
                head.setShow(!head.isShow());
                refresh(false);
              }
            }
          }
        }
      }
    }
  }

  /**
   * Fired through KeyController; resets the view's layouts and rebuilds the current one.
   */
  private class SwgClearer implements ActionListener {

    @Override
    public void actionPerformed(final ActionEvent e) {
      // The current layout is captured first because setNewLayout(null, null) drops it. The
      // selection is laid out again only if the view is visible and a selection existed.
      SwgSelectionLayout cur = getCurrentLayout();
      getLayoutHandler().setNewLayout(null, null);
      getLayoutHandler().getLastSelections().forEach(sel -> getLayoutHandler().clear(sel));
      if (isVisible() && cur != null && cur.getSelection() != null) {
        layoutSelection(cur.getSelection());
      }
    }
  }

  /**
   * Field defaults apply until create overwrites every field from the options.
   */
  public static class LayoutOptionsParameter implements SwgLayouter.LayoutParameter {

    private boolean alignBySelected;
    private double spacing = 1d;
    private double nodeWidth = 640.0;
    private double elWidth = 300.0;
    private boolean labelLeft;
    private boolean edgeLabelOr;
    private boolean edgeLabelStart;
    private boolean edgeLabelPos;
    private boolean leftRight;
    private boolean splitPorts;

    /**
     * Enum options become booleans: labelLeft is true only for ABOVE_LEFT and edgeLabelStart only
     * for START. One spacing value serves as both the horizontal and the vertical gap.
     */
    public static void create(LayoutOptionsParameter param, LayoutOptions opts, boolean showPorts) {
      param.nodeWidth = opts.getNodeOptions().getNodeWidth();
      param.elWidth = opts.getEdgeOptions().getEdgeLength();
      param.leftRight = opts.getAlignmentOptions().isLeftRight();
      param.splitPorts = showPorts;
      double space = opts.getNodeOptions().getSpacing();
      param.spacing = space;
      param.labelLeft = opts.getEdgeOptions().getEdgeLabelOrientation().equals(EdgeOptionsSingle.EdgeLabelOrientation.ABOVE_LEFT);
      param.edgeLabelOr = opts.getEdgeOptions().isEdgeLabelOrientationVariable();
      param.edgeLabelStart = opts.getEdgeOptions().getEdgeLabelPosition().equals(EdgeOptionsSingle.EdgeLabelPosition.START);
      param.edgeLabelPos = opts.getEdgeOptions().isEdgeLabelPositionVariable();
      param.alignBySelected = opts.isAlignBySelected();
    }

    @Override
    public boolean isEdgeLabelLeft() {
      return labelLeft;
    }

    @Override
    public boolean isEdgeLabelOrVar() {
      return edgeLabelOr;
    }

    @Override
    public boolean isEdgeLabelStart() {
      return edgeLabelStart;
    }

    @Override
    public boolean isEdgeLabelPosVar() {
      return edgeLabelPos;
    }

    @Override
    public double getHorizontalBoundsGap() {
      return spacing;
    }

    @Override
    public double getVerticalBoundsGap() {
      return spacing;
    }

    @Override
    public double getSwgNodeHeight() {
      // Fixed base height; compound node height and dummy port size are derived from it.
      return 160.0;
    }

    @Override
    public double getSwgNodeWidth() {
      return nodeWidth;
    }

    @Override
    public double getEdgeLabelWidth() {
      return elWidth;
    }

    @Override
    public double getCompoundNodeHeight() {
      // With split ports 2 × 160 = 320, otherwise 1.5 × 160 = 240.
      return splitPorts ? 2.0 * getSwgNodeHeight() : 1.5 * getSwgNodeHeight();
    }

    @Override
    public double getDummyPortSize() {
      // With split ports 160, otherwise 0.25 × 160 = 40.
      return splitPorts ? getSwgNodeHeight() : 0.25 * getSwgNodeHeight();
    }

    @Override
    public double getCompoundNodeWidth() {
      // Twice the node width; the default 640 gives 1280.
      return 2.0 * getSwgNodeWidth();
    }

    @Override
    public boolean isDymanicWidth() {
      return true;
    }

    @Override
    public boolean isDynamicNodeWidth() {
      return true;
    }

    @Override
    public boolean isLeftRight() {
      return leftRight;
    }

    @Override
    public boolean isSplitPorts() {
      return splitPorts;
    }

    public boolean isAlignBySelected() {
      return alignBySelected;
    }
  }

  /**
   * Plugs into LayoutReplacer the steps that remove objects from a selection, make placeholder
   * layouts and show layouts, and feeds data change events into its clear.
   */
  private class HistoryDataDataClient extends LayoutReplacer<SwgSelection, SwgSelectionLayout> implements DataClient<IfcaData> {

    @Override
    protected boolean removeNetObject(SwgSelection selection, Object no) {
      // Removes the first selection entry whose object equals no. The selection is opened for the
      // removal and closed again. Returns whether anything was removed.
      Optional<SelectedSignalPathObject> oso = selection.streamSelection().filter(s -> s.getObject().equals(no)).findFirst();
      boolean clear = oso.isPresent();
      if (clear) {
        selection.setClosed(false);
        selection.removeObject(oso.get());
        selection.setClosed(true);
      }
      return clear;
    }

    @Override
    protected SwgSelectionLayout createDummyLayout(SwgSelection selection) {
      return new DummyLayout(selection);
    }

    @Override
    protected boolean canHaveLayout(SwgSelection selection) {
      // A selection holding no objects cannot be laid out.
      return selection.getSelection().length > 0;
    }

    @Override
    protected void doLayout(SwgSelection selection, SwgSelectionLayout layout) {
      // A null selection empties the view; a null layout asks the module for a new layout;
      // otherwise the given layout is shown.
      if (selection == null) {
        setNewLayout(null, false);
      } else if (layout == null) {
        layoutSelection(selection);
      } else {
        setNewLayout(layout, false);
      }
    }

    public void dataIsChanging(DataChangeEvent<IfcaData> dataChangeEvent) {
      // Only events at progress Changed are handled; earlier stages of a change are ignored.
      if (dataChangeEvent.getProgress() == DataChangeProgress.Changed) {
        connectionChanged(dataChangeEvent.getData());
      }
    }

    private void connectionChanged(Collection<IfcaData> changes) {
      // The clear flag is true if any changed object is a SignalPath or a Ppv. It goes to
      // LayoutReplacer.clear with the deleted objects.
      boolean clear = changes.stream().map(IfcaData::getData)
          .anyMatch(netObject -> netObject instanceof SignalPath || netObject instanceof Ppv);
      clear(getLayoutHandler(), clear, getDeletedNetObjects(changes));
    }

    private List<NetObject> getDeletedNetObjects(Collection<IfcaData> changedIfcaData) {
      // Collects the objects whose current state is Deleted.
      return changedIfcaData.stream().filter(d -> d.getCurrentDataState() == DataState.Deleted).map(IfcaData::getData).collect(Collectors.toList());
    }
  }

  /**
   * Placeholder layout for a selection: it starts with an empty graph list, is not loading, and
   * reports hasLayout as true.
   */
  public static class DummyLayout extends SwgSelectionLayout {

    protected DummyLayout(SwgSelection sel) {
      super(new ArrayList<>(2));
      init(sel);
    }

    private void init(SwgSelection sel) {
      setSelection(sel);
      setLoading(false);
    }

    @Override
    public boolean hasLayout() {
      return true;
    }
  }

}
