/*
 * Builds the views tab of the main window's ribbon in three bands and carries out its buttons.
 * Most buttons read the selection of the frame selected in the desktop pane: getSelection maps its
 * scene objects to distinct net objects, and getSelectedInstances narrows these to instances of
 * given structures. Views open through IfcaMainWindow.showFrame, which can hand back an already
 * open frame, so each caller reads the view as the frame's first content component and loads it
 * only where that fits. Schemes built as J2D node trees go through showJ2DScheme, and errors are
 * shown in message dialogs rather than thrown on.
 */
package de.daldavik.infocable.modules;

import com.opendesign.td.OdDbDatabase;

import de.daldavik.cafm.geom.app.view.JSceneViewPanel;
import de.daldavik.cafm.geom.j2d.model.J2DNode;
import de.daldavik.cafm.geom.j2d.model.J2DTransformGroup;
import de.daldavik.cafm.geom.j2d.model.loader.UserModelLoaderListener2D;
import de.daldavik.cafm.geom.j2d.view.J2DView;
import de.daldavik.cafm.geom.oda.view.JOdaSceneViewPanel;
import de.daldavik.cafm.geom.scene.entity.SceneType;
import de.daldavik.cafm.geom.scene.view.SceneViewDimension;
import de.daldavik.core.app.Version;
import de.daldavik.core.app.commands.CommandException;
import de.daldavik.core.ui.ribbon.RibbonAction;
import de.daldavik.core.ui.ribbon.RibbonBand;
import de.daldavik.core.ui.ribbon.RibbonButton;
import de.daldavik.core.ui.ribbon.RibbonTask;
import de.daldavik.core.util.FileUtil;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.geom.app.selection.TypeOfEditing;
import de.daldavik.infocable.geom.app.view.rack.res.RackResourceUtil;
import de.daldavik.infocable.geom.app.view.ui.frame.IfcaFrameType;
import de.daldavik.infocable.geom.j2d.model.J2DIfcaModel;
import de.daldavik.infocable.geom.j2d.model.node.instance.J2DInstance;
import de.daldavik.infocable.geom.j2d.view.net.J2DNetView;
import de.daldavik.infocable.geom.j2d.view.rack.J2DRackView;
import de.daldavik.infocable.geom.j2d.view.schema.AbstractLayoutLoader;
import de.daldavik.infocable.geom.j2d.view.schema.DefaultSvgIconHandler;
import de.daldavik.infocable.geom.j2d.view.symbol.SymbolView;
import de.daldavik.infocable.geom.oda.export.OdaConvertCommandInterpreter;
import de.daldavik.infocable.geom.oda.export.OdaSVGExport;
import de.daldavik.infocable.geom.oda.file.OdaFileFilter;
import de.daldavik.infocable.geom.oda.model.factories.OdaManholeViewOdDbDatabaseFactory;
import de.daldavik.infocable.geom.oda.model.factories.OdaRackViewOdDbDatabaseFactory;
import de.daldavik.infocable.geom.oda.model.front.OdaFrontModel;
import de.daldavik.infocable.geom.oda.model.front.loader.core.OdaFrontLoaderUtil;
import de.daldavik.infocable.geom.oda.model.net.loader.OdaNetViewLoaderUtil;
import de.daldavik.infocable.geom.oda.view.front.AbstractOdaFrontView;
import de.daldavik.infocable.geom.oda.view.front.OdaRackView;
import de.daldavik.infocable.geom.oda.view.front.OdaSchachtView;
import de.daldavik.infocable.geom.oda.view.net.OdaNetView;
import de.daldavik.infocable.geom.util.SceneObjectWizard;
import de.daldavik.infocable.model.catalog.CatalogObject;
import de.daldavik.infocable.model.connect.SignalPath;
import de.daldavik.infocable.model.constants.StructureConstants;
import de.daldavik.infocable.model.core.NetObject;
import de.daldavik.infocable.model.infrastructure.Locality;
import de.daldavik.infocable.model.instance.Instance;
import de.daldavik.infocable.model.schema.Layouter;
import de.daldavik.infocable.modules.localities.ProjectLocalities;
import de.daldavik.infocable.modules.patchassitent.database.DatabaseMethodsPatchAssistent;
import de.daldavik.infocable.modules.patchassitent.input.PatchAssistentInput.PatchAssistentActionType;
import de.daldavik.infocable.modules.patchassitent.input.PatchAssistentInputCreatorDatabase;
import de.daldavik.infocable.modules.patchassitent.schemecreator.J2DPatchAssistentComponentHolder;
import de.daldavik.infocable.modules.patchassitent.schemecreator.NoValidPatchAssistentSchemeFoundException;
import de.daldavik.infocable.modules.patchassitent.schemecreator.PatchAssistentSchemeCreatorFactory;
import de.daldavik.infocable.modules.patchassitent.toSVG.SvgConverter;
import de.daldavik.infocable.modules.schema.portnodecreator.J2DPortNodeCreatorFactory;
import de.daldavik.infocable.modules.schema.serverschema.J2DServerSchemeComponent;
import de.daldavik.infocable.modules.schema.serverschema.NoValidServerSchemeFoundException;
import de.daldavik.infocable.modules.schema.serverschema.ServerComponentsGroupCreatorImpl;
import de.daldavik.infocable.modules.schema.serverschema.ServerSchemeComponentHolderCalculator;
import de.daldavik.infocable.modules.schema.serverschema.ServerSchemeComponentsGroup;
import de.daldavik.infocable.modules.schema.serverschema.boundscalculator.BoundsForServerScheme;
import de.daldavik.infocable.modules.schema.serverschema.boundscalculator.BoundsForServerSchemeCalculatorFactory;
import de.daldavik.infocable.modules.schema.serverschema.boundscalculator.BoundsForServerSchemeCalculatorImpl;
import de.daldavik.infocable.modules.schema.serverschema.instancelabels.LabelTypeFactory;
import de.daldavik.infocable.modules.schema.serverschema.linecalculator.J2DPath;
import de.daldavik.infocable.modules.schema.serverschema.nodes.J2DServerPortNodeImpl;
import de.daldavik.infocable.modules.signalpath.list.SignalpathListModule;
import de.daldavik.infocable.modules.signalpath.schema.SignalPathWindow;
import de.daldavik.infocable.modules.signalpath.schema.ppv.PPVPopupMenuFunctionCollector;
import de.daldavik.infocable.modules.signalpath.schema.ppv.PPVSchemaModule;
import de.daldavik.infocable.modules.signalpath.schema.ppv.gui.PPVLayoutPopupMenuFunction;
import de.daldavik.infocable.modules.signalpath.schema.ppv.j2d.view.PPVLayoutView;
import de.daldavik.infocable.modules.signalpath.schema.ppv.model.PPVSelection;
import de.daldavik.infocable.modules.signalpath.schema.single.SignalPathModule;
import de.daldavik.infocable.modules.signalpath.schema.single.SignalpathPopupMenuFunctionCollector;
import de.daldavik.infocable.modules.signalpath.schema.single.SwgLayouter;
import de.daldavik.infocable.modules.signalpath.schema.single.gui.LayoutPopupMenu;
import de.daldavik.infocable.modules.signalpath.schema.single.j2d.model.factories.SwgEdgePrelabelFactory;
import de.daldavik.infocable.modules.signalpath.schema.single.j2d.view.LayoutView;
import de.daldavik.infocable.modules.signalpath.schema.single.j2d.view.LayoutViewOptions;
import de.daldavik.infocable.modules.signalpath.schema.single.j2d.view.SwgLayoutLoader;
import de.daldavik.infocable.modules.signalpath.schema.single.model.SwgLayout.SwgSelectionLayout;
import de.daldavik.infocable.modules.signalpath.selection.model.SwgSelection;
import de.daldavik.infocable.modules.symbol.JOdaSymbolView;
import de.daldavik.infocable.ui.util.icon.IconName;
import de.daldavik.infocable.ui.util.text.IfcaStringConverter;

import java.awt.Component;
import java.awt.GridLayout;
import java.awt.event.ActionListener;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.ResourceBundle;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JInternalFrame;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileNameExtensionFilter;

import javax.vecmath.Point3d;

import org.apache.batik.transcoder.TranscoderException;

/**
 * The views task of the main window: the net views of a locality of the project, and the views and
 * schemes of the objects selected in the active view: rack and manhole views, signal-path and
 * patch-panel schemes, the signal-path list, the symbols of a catalogue object, the work-order
 * scheme of the patch assistant and the port schema of racks; and the conversion of DGN drawings
 * and the export of a work-order scheme.
 */
public class ViewRibbonTask extends RibbonTask
{
  private static final long serialVersionUID = 1L;

  /**
   * Looked up beside SignalPathModule's package under the base name "signalpath"; it gives the
   * text of the signal-path button.
   */
  private static final ResourceBundle SIGNALPATH_RESOURCE = ResourceBundle.getBundle
  (
    FileUtil.getPackagePath(SignalPathModule.class.getName()) + "/signalpath"
  );

  /**
   * Looked up beside PPVSchemaModule's package under the base name "resource"; its text labels
   * both the patch-panel button and its frame.
   */
  private static final ResourceBundle PPV_RESOURCE = ResourceBundle.getBundle
  (
    FileUtil.getPackagePath(PPVSchemaModule.class.getName()) + "/resource"
  );

  /**
   * Source of the database, the desktop pane and its frames for every button.
   */
  private final IfcaMainWindow window;

  private ViewRibbonTask(IfcaMainWindow window)
  {
    super(IfcaWindow.RESOURCE.getString("3dba0e2a-35b4-414a-9563-498c4110675f"));
    this.window = window;
    IfcaDatabase db = window.getIfcaDatabase();
    // Labels for the 3D and 2D buttons, empty where the converter has no text; they also end the
    // labels of the rack buttons.
    String threeD = IfcaStringConverter.getText(SceneViewDimension.ThreeDimensional).orElse("");
    String twoD = IfcaStringConverter.getText(SceneViewDimension.TwoDimensional).orElse("");

    RibbonBand net = this.getBand(IfcaWindow.RESOURCE.getString("52f3253d-2f11-466f-9469-c39acd872485"),true);
    // The localities box sits in the net band; its selected item, possibly null, is what the 3D
    // and 2D buttons open.
    ProjectLocalities localities = new ProjectLocalities(this,db,false);
    net.add(localities);
    net.add(button(threeD,IconName.INFRASTRUCTURE,e -> this.showNetView((Locality)localities.getSelectedItem(),true)));
    net.add(button(twoD,IconName.FLOOR,e -> this.showNetView((Locality)localities.getSelectedItem(),false)));
    // The map background buttons act only when the selected frame shows an OdaNetView; for any
    // other view, or none, they do nothing.
    net.add(button(IfcaWindow.RESOURCE.getString("3cb0b9f1-bc43-4a72-acb6-0d74b2c56e35"),IconName.INFRASTRUCTURE,e -> this.getSelectedView()
      .filter(OdaNetView.class::isInstance).ifPresent(view -> MapBackground.show((OdaNetView)view))));
    net.add(button(IfcaWindow.RESOURCE.getString("890162cf-ac66-4276-adc5-cb5328f56982"),IconName.OSM_REMOVE,e -> this.getSelectedView()
      .filter(OdaNetView.class::isInstance).ifPresent(view -> MapBackground.hide((OdaNetView)view))));

    RibbonBand objects = this.getBand(IfcaWindow.RESOURCE.getString("43a9502c-1861-4cd0-8b04-1307d7c5c657"),true);
    String rack = RackResourceUtil.getString("e6ca9a9d-4675-441e-9a65-940d630f4c2c");
    // Rack labels join the rack text and the dimension text with a space, e.g. rack text "Rack"
    // and 2D text "2D" give "Rack 2D".
    objects.add(button(rack + " " + twoD,IconName.INSTANCE,e -> this.showRackView()));
    // A fresh view and drawing database are made on each press, and the selection is narrowed to
    // cabinets and racks before showFrontView opens the frame.
    objects.add(button(rack + " " + threeD,IconName.ODA,e -> this.showFrontView(IfcaFrameType.ODA_RACK_FRAME,new OdaRackView(),SceneType.Rack,
      OdaRackViewOdDbDatabaseFactory.getFactory(db,OdaRackViewOdDbDatabaseFactory.class).createOdDbDatabase(),
      this.getSelectedInstances(StructureConstants.ST_CABINET,StructureConstants.ST_RACK))));
    objects.add(button(IfcaWindow.RESOURCE.getString("51fb1d26-01c1-410d-8a06-b4271c010de3"),IconName.SCHACHT,e -> this.showFrontView(IfcaFrameType.ODA_SCHACHT_FRAME,
      new OdaSchachtView(),SceneType.Schacht,OdaManholeViewOdDbDatabaseFactory.getFactory(db,OdaManholeViewOdDbDatabaseFactory.class)
      .createOdDbDatabase(),this.getSelectedInstances(StructureConstants.ST_SCHACHT))));
    objects.add(button(SIGNALPATH_RESOURCE.getString("4cb8d36a-dc29-49a7-9b40-2cbe739aba11"),IconName.SIGNALPATH,e -> this.showSignalPathSchema()));
    objects.add(button(PPV_RESOURCE.getString("e7b4a171-f853-46fc-af87-da3f02bca90a"),IconName.PPV,e -> this.showPpvSchema()));
    // The report data are loaded for the selection; the signal paths come back through the
    // listener added below.
    objects.add(button(IfcaWindow.RESOURCE.getString("f470bbc8-77f7-4606-9394-a9a633d6e993"),IconName.REPORT,e ->
      SignalpathListModule.getInstance().loadSignalpathReportData(db,window,this.getSelection())));
    objects.add(button(IfcaWindow.RESOURCE.getString("9c67aa46-b9e3-4ffc-b7b7-b5e73d35fd09"),IconName.SYMBOLS,e -> this.showSymbols()));
    objects.add(button(TypeOfEditing.PatchAssistentInstall.getText(),IconName.PATCH_ASSISTENT,e -> this.showPatchAssistent(PatchAssistentActionType.INSTALL)));
    objects.add(button(TypeOfEditing.PatchAssistentExchange.getText(),IconName.PATCH_ASSISTENT,e -> this.showPatchAssistent(PatchAssistentActionType.EXCHANGE)));
    objects.add(button(IfcaWindow.RESOURCE.getString("6d1f3c52-4a8e-4b7f-9c21-0e5a7b3d9f14"),IconName.SCHEMA,e -> this.showServerSchema()));
    // invokeLater puts the list dialog on the event thread whatever thread the listener is called
    // on.
    SignalpathListModule.getInstance().addListener((selection,signalpaths) -> SwingUtilities.invokeLater(() -> this.showSignalPaths(signalpaths)));

    RibbonBand drawings = this.getBand(IfcaWindow.RESOURCE.getString("9adf3b45-9c6b-4a38-90c4-87b3683632af"),true);
    drawings.add(button(OdaFileFilter.DGN.getText(),IconName.ODA,e -> this.convertDgn()));
    // The SVG export acts only on an ODA scene view and writes out its drawing database.
    drawings.add(button(OdaFileFilter.SVG.getText(),IconName.ODA,e -> this.getSelectedView().filter(JOdaSceneViewPanel.class::isInstance)
      .ifPresent(view -> OdaSVGExport.export(window,((JOdaSceneViewPanel<?,?>)view).getOdDbDatabase(),OdaFileFilter.SVG))));
    drawings.add(button(IfcaWindow.RESOURCE.getString("b3e8a0d7-5c14-4f6e-8a92-7d0c1e4f6b35"),IconName.SAVE,e -> this.exportScheme()));
  }

  /**
   * Adds the views task to the main window's ribbon.
   */
  public static void install(IfcaMainWindow window)
  {
    ViewRibbonTask rt = new ViewRibbonTask(window);
    window.getRibbon().addTab(rt.getName(),rt);
  }

  /**
   * The text serves as both label and tooltip, as createRibbonAction builds it.
   */
  private static RibbonButton button(String text, IconName iconName, ActionListener listener)
  {
    RibbonAction action = IfcaMainWindow.createRibbonAction(text,iconName);
    action.addActionListener(listener);
    return(new RibbonButton(action));
  }

  /**
   * The net objects selected in the view of the frame selected in the desktop pane.
   */
  private List<NetObject> getSelection()
  {
    // With no selected frame, or one that is not a scene view, the list is empty; null net objects
    // are dropped and duplicates merged, so two scene objects of one net object count once.
    return(this.getSelectedView().filter(JSceneViewPanel.class::isInstance)
      .map(view -> ((JSceneViewPanel<?,?>)view).getSceneSelectionModel().getSelectedObjects().stream().map(SceneObjectWizard::getNetObject))
      .orElse(Stream.empty()).filter(Objects::nonNull).distinct().collect(Collectors.toList()));
  }

  /**
   * The view of the frame selected in the desktop pane.
   */
  private Optional<Component> getSelectedView()
  {
    // Empty when no frame is selected.
    return(Optional.ofNullable(this.window.getDesktopPane().getSelectedFrame()).map(ViewRibbonTask::viewOf));
  }

  private static Component viewOf(JInternalFrame frame)
  {
    // showFrame adds the view to the frame's content pane, so it is the first component there.
    return(frame.getContentPane().getComponent(0));
  }

  private Instance[] getSelectedInstances(String... structures)
  {
    // Keeps only the instances that StructureConstants.testInstance accepts for the given
    // structures, in the order of the selection.
    return(this.getSelection().stream().filter(Instance.class::isInstance).map(Instance.class::cast)
      .filter(i -> StructureConstants.testInstance(i,structures)).toArray(Instance[]::new));
  }

  /**
   * Shows the net view of the locality, in 3D with its drawings or in 2D.
   */
  private void showNetView(Locality locality, boolean threeDimensional)
  {
    // No locality chosen, no view.
    if(locality == null)
    {
      return;
    }

    // The title decides reuse: for a frame type that is not duplicable, an open frame with the
    // same title is selected again and the supplier is not called, so the model is not loaded
    // twice.
    String title = IfcaStringConverter.getExportText(locality).orElse("");

    if(threeDimensional)
    {
      // The 3D model is built and loaded inside the supplier, so only for a new frame.
      this.window.showFrame(IfcaFrameType.ODA_NET_VIEW_FRAME,title,() ->
      {
        OdaNetView view = new OdaNetView();
        view.setSceneModel(OdaNetViewLoaderUtil.createOdaNetViewModel(locality));
        OdaNetViewLoaderUtil.loadOdaNetModel(view,true,true);
        return(view);
      });
    }
    else
    {
      this.window.showFrame(IfcaFrameType.NET_VIEW_FRAME2D,title,() ->
      {
        // The 2D view takes its database from the main window through this override.
        J2DNetView view = new J2DNetView()
        {
          private static final long serialVersionUID = 1L;

          @Override
          public IfcaDatabase getDatabase()
          {
            return(ViewRibbonTask.this.window.getIfcaDatabase());
          }
        };
        view.setRootObject(locality);
        return(view);
      });
    }
  }

  /**
   * Adds the selected racks to the rack view.
   */
  private void showRackView()
  {
    // The racks are read before showFrame, which selects the rack frame; after it, getSelection
    // would read the rack view instead.
    Instance[] racks = this.getSelectedInstances(StructureConstants.ST_CABINET,StructureConstants.ST_RACK);
    JInternalFrame frame = this.window.showFrame(IfcaFrameType.RACK_VIEW_FRAME_2D,RackResourceUtil.getString("e6ca9a9d-4675-441e-9a65-940d630f4c2c"),() ->
      new J2DRackView()
      {
        private static final long serialVersionUID = 1L;

        @Override
        public IfcaDatabase getDatabase()
        {
          return(ViewRibbonTask.this.window.getIfcaDatabase());
        }
      });
    // Each rack goes into the view of the frame returned, new or already open; an empty selection
    // leaves the view as it is.
    Arrays.stream(racks).forEach(((J2DRackView)viewOf(frame))::setRootObject);
  }

  /**
   * Shows the front view in a new frame and loads the root instances into it; an open frame of them is selected again.
   */
  private void showFrontView(IfcaFrameType frameType, AbstractOdaFrontView<?> view, SceneType sceneType, OdDbDatabase odDbDatabase, Instance[] roots)
  {
    // The title names the roots, e.g. roots with texts "A1" and "B2" give "A1, B2"; a root without
    // text adds an empty part.
    String title = Arrays.stream(roots).map(i -> IfcaStringConverter.getText(i).orElse("")).collect(Collectors.joining(", "));

    // An open frame with this title keeps its own view, so the identity test fails and the new
    // view and database are not loaded; only a frame made from this view gets the model.
    if(viewOf(this.window.showFrame(frameType,title,() -> view)) == view)
    {
      view.setSceneModel(new OdaFrontModel(sceneType,odDbDatabase,this.window.getIfcaDatabase(),roots));
      OdaFrontLoaderUtil.loadOdaFrontViewModel(view,true,true);
    }
  }

  /**
   * Shows the signal-path schema of the selected objects in a window of its own.
   */
  private void showSignalPathSchema()
  {
    IfcaDatabase db = this.window.getIfcaDatabase();
    // Built with the program's name and the name of SceneType.Layout.
    LayoutView view = new LayoutView(Version.getCurrentVersion().getAppName(),SceneType.Layout.name())
    {
      private static final long serialVersionUID = 1L;

      @Override
      protected Layouter<SwgSelectionLayout> createLayouter()
      {
        // The layouter and the loader each get their own edge prelabel factory from the same cable
        // options.
        return(new SwgLayouter<>(LayoutViewOptions.getInstance(),new SwgEdgePrelabelFactory(LayoutViewOptions.getInstance().getCableOptions())));
      }

      @Override
      protected UserModelLoaderListener2D createLayoutLoader()
      {
        SwgLayoutLoader loader = new SwgLayoutLoader(new SwgEdgePrelabelFactory(LayoutViewOptions.getInstance().getCableOptions()));
        loader.setIconHandler(DefaultSvgIconHandler.getInstance());
        // The loader draws its icons through the shared SVG icon handler and is wrapped for this
        // view.
        return(new AbstractLayoutLoader<>(this,loader));
      }

      @Override
      public IfcaDatabase getDatabase()
      {
        return(db);
      }
    };
    // The view's popup menu gets the layout functions through the signal-path collector.
    SignalpathPopupMenuFunctionCollector collector = new SignalpathPopupMenuFunctionCollector();
    collector.addNetObjectPopupMenuFunction(new LayoutPopupMenu(view));
    view.getPopupSupport().addPopupMenuFunction(collector);

    // The window takes the main window's size, is centred on it and is shown before the selection
    // is laid out into the view.
    SignalPathWindow spw = new SignalPathWindow(view);
    spw.setSize(this.window.getSize());
    spw.setLocationRelativeTo(this.window);
    spw.setVisible(true);
    view.layoutSelection(new SwgSelection(this.getSelection(),true));
  }

  /**
   * Shows the patch-panel schema of the selected objects, taken before its frame becomes the selected one.
   */
  private void showPpvSchema()
  {
    IfcaDatabase db = this.window.getIfcaDatabase();
    // Read here, since once the patch-panel frame is selected getSelection would read that view.
    List<NetObject> selection = this.getSelection();
    JInternalFrame frame = this.window.showFrame(IfcaFrameType.PPV_SCHEMA_FRAME_2D,PPV_RESOURCE.getString("e7b4a171-f853-46fc-af87-da3f02bca90a"),() ->
    {
      PPVLayoutView view = new PPVLayoutView()
      {
        private static final long serialVersionUID = 1L;

        @Override
        public IfcaDatabase getDatabase()
        {
          return(db);
        }
      };
      // The popup menu gets the patch-panel layout functions through the collector; this happens
      // only for a new frame.
      PPVPopupMenuFunctionCollector collector = new PPVPopupMenuFunctionCollector();
      collector.addNetObjectPopupMenuFunction(new PPVLayoutPopupMenuFunction(view));
      view.getPopupSupport().addPopupMenuFunction(collector);
      return(view);
    });
    ((PPVLayoutView)viewOf(frame)).layoutSelection(new PPVSelection(selection));
  }

  /**
   * Shows the signal paths of the list made for the reports.
   */
  private void showSignalPaths(Collection<SignalPath> signalpaths)
  {
    // One line per signal path, empty where it has no text, in the collection's order.
    JList<String> list = new JList<>(signalpaths.stream().map(sp -> IfcaStringConverter.getText(sp).orElse("")).toArray(String[]::new));
    JOptionPane.showMessageDialog(this.window,new JScrollPane(list),IfcaWindow.RESOURCE.getString("f470bbc8-77f7-4606-9394-a9a633d6e993"),
      JOptionPane.PLAIN_MESSAGE);
  }

  /**
   * Shows the symbols of the catalogue object of the selected instance, as drawn in 3D and in 2D.
   */
  private void showSymbols()
  {
    IfcaDatabase db = this.window.getIfcaDatabase();
    // The first selected instance that has a catalogue object; without one the views get no
    // object.
    CatalogObject catalogObject = this.getSelection().stream().filter(Instance.class::isInstance)
      .map(i -> ((Instance)i).getCatalogObject()).filter(Objects::nonNull).findFirst().orElse(null);
    JOdaSymbolView odaSymbolView = new JOdaSymbolView(db);
    SymbolView symbolView = new SymbolView(db);
    JDialog dialog = new JDialog(this.window,IfcaWindow.RESOURCE.getString("9c67aa46-b9e3-4ffc-b7b7-b5e73d35fd09"));
    // One row of two cells: the ODA symbol view on the left, the 2D symbol view on the right.
    dialog.getContentPane().setLayout(new GridLayout(1,2));
    dialog.getContentPane().add(odaSymbolView);
    dialog.getContentPane().add(symbolView);
    dialog.setSize(800,400);
    dialog.setLocationRelativeTo(this.window);
    // A JDialog is modeless by default, so setVisible returns at once and the views get the
    // catalogue object afterwards.
    dialog.setVisible(true);

    if(catalogObject != null)
    {
      // The object is shown for every scene type.
      odaSymbolView.setIfcaDatabaseObject(catalogObject,SceneType.values());
      symbolView.setCatalogObject(catalogObject);
    }
  }

  /**
   * Shows the work-order scheme of the patch assistant for the instance selected in the active view:
   * the instance in its rack with the patches of the planning at its ports.
   */
  private void showPatchAssistent(PatchAssistentActionType actionType)
  {
    IfcaDatabase db = this.window.getIfcaDatabase();
    // Only the first selected instance counts; with none, nothing is shown.
    Optional<Instance> instance = this.getSelection().stream().filter(Instance.class::isInstance).map(Instance.class::cast).findFirst();

    try
    {
      if(instance.isPresent())
      {
        // The input is read from the database for the instance and the action type, then turned
        // into the scheme's components.
        J2DPatchAssistentComponentHolder holder = PatchAssistentSchemeCreatorFactory.buildStandardSchemeCreator(db)
          .createJ2DPatchAssistentComponents(new PatchAssistentInputCreatorDatabase(db,actionType).create(instance.get()));
        J2DTransformGroup root = new J2DTransformGroup();
        // The scheme's scene-graph children come first, then the title page's components, all
        // under one root.
        Stream.concat(Arrays.stream(holder.getSceneGraphChildren()),holder.getComponentsForTitlePage().stream()).forEach(root::addChild);
        this.showJ2DScheme(IfcaFrameType.PATCH_ASSISTENT_FRAME_2D,IfcaStringConverter.getText(instance.get()).orElse(""),root);
      }
    }
    catch(NoValidPatchAssistentSchemeFoundException | RuntimeException e)
    {
      // Shown with the exception's localized message and no dialog title.
      JOptionPane.showMessageDialog(this.window,e.getLocalizedMessage(),null,JOptionPane.ERROR_MESSAGE);
    }
  }

  /**
   * Shows the port schema of each component in the selected racks, the patch reference of its
   * occupied ports beside them, one view of the component after the other.
   */
  private void showServerSchema()
  {
    // Read before showFrame selects the schema frame, which would change what getSelection reads.
    Instance[] racks = this.getSelectedInstances(StructureConstants.ST_CABINET,StructureConstants.ST_RACK);
    J2DTransformGroup root = new J2DTransformGroup();

    try
    {
      for(Instance rack : racks)
      {
        // Each rack is built by the patch assistant's database methods; its children that are not
        // J2DInstance nodes are skipped.
        for(J2DNode component : DatabaseMethodsPatchAssistent.createRack(rack,this.window.getIfcaDatabase()).getSceneGraphChildren())
        {
          ServerSchemeComponentsGroup group = component instanceof J2DInstance ? this.createServerScheme((J2DInstance)component) : null;

          if(group != null)
          {
            // Every view of the group is placed by the bounds of the group's server frame.
            Rectangle2D frame = group.getBoundsOfServerFrame();

            // each view of the group, one after the other
            for(J2DServerSchemeComponent page : group.getServerSchemeComponents())
            {
              // The next view starts where root's bounds end on the right, or at the frame's own x
              // while root has no bounds; e.g. frame x 10 and root bounds ending at 210 give x
              // 210.
              double x = Optional.ofNullable(root.getBounds2D(false)).map(Rectangle2D::getMaxX).orElse(frame.getX());
              J2DTransformGroup view = new J2DTransformGroup();
              // The shift moves the frame's left edge to x, by 200 in the example, with y
              // unchanged.
              view.setTranslation(new Point3d(x - frame.getX(),0,0));
              view.setBounds(new Rectangle2D.Double(x,frame.getY(),frame.getWidth(),frame.getHeight()));
              view.addChild(page);
              root.addChild(view);
            }
          }
        }
      }

      // The title joins the rack texts with ", "; without racks an empty scheme is still shown.
      this.showJ2DScheme(IfcaFrameType.SERVER_SCHEMA_FRAME_2D,Arrays.stream(racks).map(i -> IfcaStringConverter.getText(i).orElse(""))
        .collect(Collectors.joining(", ")),root);
    }
    catch(InterruptedException | NoValidServerSchemeFoundException | RuntimeException e)
    {
      JOptionPane.showMessageDialog(this.window,e.getLocalizedMessage(),null,JOptionPane.ERROR_MESSAGE);
    }
  }

  /**
   * The port schema of the component, or null for a component without ports: the group of its
   * views, each with as many occupied ports as the text areas around the port area take.
   */
  private ServerSchemeComponentsGroup createServerScheme(J2DInstance component) throws InterruptedException, NoValidServerSchemeFoundException
  {
    // the component's port nodes in the scheme's millimetres, as the views copy them, so that the views are sized and placed for them
    List<J2DServerPortNodeImpl> componentNodes = J2DPortNodeCreatorFactory.createDefaultJ2DServerPortNodeImpl()
      .portNodesForDatabaseInstance(this.window.getIfcaDatabase(),component,null,null);
    List<J2DServerPortNodeImpl> portNodes = componentNodes.stream().map(J2DServerPortNodeImpl::copyNode).collect(Collectors.toList());

    // No ports, no scheme.
    if(portNodes.isEmpty())
    {
      return(null);
    }

    ServerSchemeComponentHolderCalculator calculator = new ServerSchemeComponentHolderCalculator();
    // The group is built from the port copies with the default label types for this component.
    ServerSchemeComponentsGroup group = calculator.create(portNodes,LabelTypeFactory.createDefault(),component);
    group.setJ2dInstance(component);
    BoundsForServerSchemeCalculatorImpl boundsCalculator = BoundsForServerSchemeCalculatorFactory.createCalculator();
    // The bounds are calculated twice: here before the occupied ports are spread over the views,
    // and again below afterwards, where the result is kept.
    boundsCalculator.calculateBounds(group);

    // With no occupied port the spreading over views and the assignment are skipped.
    if(group.getNumberOfOccupiedPortNodes() > 0)
    {
      group.setNumberOfOccupiedPortsPerView(calculator.calculateNumberOfOccupiedNodesPerView(group));
      calculator.assignNodesToComponent(group);
    }

    // Hands the group's constants to each of its components.
    group.setConstantsForAllComponents(group.getConstants());
    BoundsForServerScheme bounds = boundsCalculator.calculateBounds(group);
    group.setBoundsForServerScheme(bounds);
    group.setJ2DInstanceForAllComponents(component);
    // Every component gets the same bounds object.
    group.getServerSchemeComponents().forEach(c -> c.setCopyOfBoundsForServerScheme(bounds));
    // The result is the group made by the group creator, not the one built above.
    ServerSchemeComponentsGroup scheme = new ServerComponentsGroupCreatorImpl().calculateComponentGroup(group);
    // the lines get their symbols as the patch assistant's do, so that they are drawn
    scheme.getServerSchemeComponents().forEach(c -> Arrays.stream(c.getSchemeComponent().getPortLines().getSceneGraphChildren())
      .filter(J2DPath.class::isInstance).forEach(path -> ((J2DPath)path).createJ2DLineSymbol()));
    return(scheme);
  }

  /**
   * Shows the scheme in a frame of the type, fitted to the view; its model gives the instances it
   * draws the database.
   */
  private void showJ2DScheme(IfcaFrameType frameType, String title, J2DNode root)
  {
    // The model draws in the Rack scene type; the empty body makes an instance of the model class.
    J2DIfcaModel model = new J2DIfcaModel(SceneType.Rack)
    {
    };
    model.setDatabase(this.window.getIfcaDatabase());
    model.setSceneRoot(root);
    // For an open frame with the same title, the model of its view is replaced.
    J2DView view = (J2DView)viewOf(this.window.showFrame(frameType,title,J2DView::new));
    view.setSceneModel(model);
    // Deferred so fitting runs after the events already queued, such as the new frame's layout.
    SwingUtilities.invokeLater(view::fitView);
  }

  /**
   * Exports the patch-assistant scheme of the selected frame to SVG, PNG, JPEG or TIFF, as chosen in
   * a file dialog.
   */
  private void exportScheme()
  {
    // Only a selected patch-assistant frame is exported; otherwise the button does nothing.
    Arrays.stream(this.window.getDesktopPane().getFrames(IfcaFrameType.PATCH_ASSISTENT_FRAME_2D)).filter(JInternalFrame::isSelected).findFirst()
      .map(frame -> ((J2DView)viewOf(frame)).getSceneModel().getSceneRoot()).ifPresent(root ->
    {
      JFileChooser chooser = new JFileChooser();
      chooser.setAcceptAllFileFilterUsed(false);
      // The filters offer only these four formats, each by its own extension.
      Stream.of("svg","png","jpeg","tiff").forEach(format -> chooser.addChoosableFileFilter(new FileNameExtensionFilter(format,format)));

      if(chooser.showSaveDialog(this.window) == JFileChooser.APPROVE_OPTION)
      {
        // The format is the single extension of the chosen filter.
        String format = ((FileNameExtensionFilter)chooser.getFileFilter()).getExtensions()[0];
        SvgConverter svg = new SvgConverter();
        // The predicate takes every node.
        svg.addElements((J2DTransformGroup)root,node -> true,true);

        try
        {
          // A trailing extension of the chosen format is cut off, e.g. "plan.png" with png becomes
          // "plan"; "plan" stays as it is.
          svg.output(chooser.getSelectedFile().getPath().replaceFirst("\\." + format + "$",""),format);
        }
        catch(TranscoderException | IOException e)
        {
          JOptionPane.showMessageDialog(this.window,e.getLocalizedMessage(),null,JOptionPane.ERROR_MESSAGE);
        }
      }
    });
  }

  /**
   * Converts a DGN drawing, chosen in a file dialog, to DWG.
   */
  private void convertDgn()
  {
    try
    {
      new OdaConvertCommandInterpreter(this.window).execute(List.of("dgn"));
    }
    catch(CommandException e)
    {
      // An error of the command is shown in a message dialog.
      JOptionPane.showMessageDialog(this.window,e.getLocalizedMessage(),null,JOptionPane.ERROR_MESSAGE);
    }
  }
}
