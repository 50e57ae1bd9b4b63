package de.daldavik.infocable.modules;

import de.daldavik.cafm.geom.app.view.JSceneViewPanel;
import de.daldavik.cafm.geom.app.view.ui.frame.FrameType;
import de.daldavik.cafm.geom.oda.view.JOdaSceneViewPanel;
import de.daldavik.cafm.geom.scene.entity.SceneObject;
import de.daldavik.cafm.geom.scene.properties.InstanceSupplier;
import de.daldavik.core.ui.Statusbar;
import de.daldavik.core.ui.desktop.DesktopPane;
import de.daldavik.core.ui.ribbon.RibbonAction;
import de.daldavik.core.ui.ribbon.RibbonStatusbar;
import de.daldavik.core.util.ImgSize;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.geom.oda.export.OdaExportPopupMenu;
import de.daldavik.infocable.geom.util.SceneObjectWizard;
import de.daldavik.infocable.modules.connections.ConnectionRibbonTask;
import de.daldavik.infocable.ui.popup.ClipboardNetObjectPopupMenuFunction;
import de.daldavik.infocable.ui.popup.NetObjectPopupMenuFunctionCollector;
import de.daldavik.infocable.ui.util.icon.IconName;
import de.daldavik.infocable.ui.util.icon.IfcaImg;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Point;
import java.beans.PropertyVetoException;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.function.Supplier;

import javax.swing.JInternalFrame;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

/**
 * The main window: the ribbon of the program's tasks above a desktop pane for the views, and a
 * status bar below. The popup menus of the views offer the functions of its collector.
 */
public class IfcaMainWindow extends IfcaWindow
{
  private static final long serialVersionUID = 1L;

  private DesktopPane desktopPane;

  private Statusbar statusbar;

  private NetObjectPopupMenuFunctionCollector netObjectPopupMenuFunctionCollector;

  public IfcaMainWindow(String name, IfcaDatabase database)
  {
    super(name,database);
  }

  @Override
  protected void init(Object... o)
  {
    this.desktopPane = new DesktopPane();
    this.statusbar = new RibbonStatusbar();
    this.netObjectPopupMenuFunctionCollector = new NetObjectPopupMenuFunctionCollector()
    {
      /**
       * The views offer the scene objects selected in them; the functions take their net objects.
       */
      @Override
      public List<Component> getPopupMenuComponents(Component component, Point point, Object[] popupData)
      {
        // Popup data that is an InstanceSupplier must be a SceneObject for the cast; its net
        // object replaces it, and data without a net object is dropped. Other data passes
        // unchanged.
        return(super.getPopupMenuComponents(component,point,Arrays.stream(popupData)
          .map(o -> o instanceof InstanceSupplier ? SceneObjectWizard.getNetObject((SceneObject)o) : o).filter(Objects::nonNull).toArray()));
      }
    };
    this.netObjectPopupMenuFunctionCollector.addNetObjectPopupMenuFunction(new ClipboardNetObjectPopupMenuFunction());
    this.getContentPane().setLayout(new BorderLayout());
    this.getContentPane().add(this.desktopPane,BorderLayout.CENTER);
    this.getContentPane().add(this.statusbar,BorderLayout.SOUTH);
  }

  @Override
  protected void createRibbon()
  {
    // The tasks follow those of IfcaWindow, in this order.
    super.createRibbon();
    ConnectionRibbonTask.install(this);
    DataRibbonTask.install(this);
    ViewRibbonTask.install(this);
  }

  public IfcaDatabase getIfcaDatabase()
  {
    return((IfcaDatabase)this.getDatabase());
  }

  public DesktopPane getDesktopPane()
  {
    return(this.desktopPane);
  }

  public Statusbar getStatusbar()
  {
    return(this.statusbar);
  }

  /**
   * An action of the ribbon with the text as its tooltip and the icon in both sizes.
   */
  public static RibbonAction createRibbonAction(String text, IconName iconName)
  {
    return(new RibbonAction(text,IfcaImg.getIcon(iconName,ImgSize.SMALL),IfcaImg.getIcon(iconName,ImgSize.LARGE),text));
  }

  /**
   * The functions that the popup menus of the views offer for the net objects picked in them.
   */
  public NetObjectPopupMenuFunctionCollector getNetObjectPopupMenuFunctionCollector()
  {
    return(this.netObjectPopupMenuFunctionCollector);
  }

  /**
   * Shows the view of the supplier in a new frame of the desktop pane, maximized and selected. A
   * frame of a single kind replaces the open one; a frame that is not duplicable is selected again
   * when one of its kind shows the same title. A scene view gets the popup menu functions and is
   * disposed with its frame.
   */
  public JInternalFrame showFrame(FrameType frameType, String title, Supplier<Component> supplier)
  {
    JInternalFrame[] open = this.desktopPane.getFrames(frameType);
    // A duplicable type never reuses a frame; otherwise the first open frame with an equal title
    // is reused, a null title matching only a null title.
    JInternalFrame frame = frameType.isDuplicable() ? null
      : Arrays.stream(open).filter(f -> Objects.equals(f.getTitle(),title)).findFirst().orElse(null);

    if(frame == null)
    {
      if(frameType.isSingleFrame())
      {
        // Reached only without reuse: a single-frame type closes all its open frames before the
        // new one.
        Arrays.stream(open).forEach(JInternalFrame::doDefaultCloseAction);
      }

      // The supplier is called only when a new frame is made, so a caller can tell from the
      // returned frame's view whether its own view was taken.
      Component view = supplier.get();
      // Resizable, closable, maximizable and iconifiable.
      frame = new JInternalFrame(title,true,true,true,true);
      // Disposing on close makes the frame count as closed and fires internalFrameClosed, where
      // the scene view is disposed.
      frame.setDefaultCloseOperation(JInternalFrame.DISPOSE_ON_CLOSE);
      frame.add(view);

      if(view instanceof JSceneViewPanel)
      {
        JSceneViewPanel<?,?> sceneView = (JSceneViewPanel<?,?>)view;
        sceneView.getPopupSupport().addPopupMenuFunction(this.netObjectPopupMenuFunctionCollector);

        if(view instanceof JOdaSceneViewPanel)
        {
          sceneView.getPopupSupport().addPopupMenuFunction(new OdaExportPopupMenu());
        }

        frame.addInternalFrameListener(new InternalFrameAdapter()
        {
          @Override
          public void internalFrameClosed(InternalFrameEvent e)
          {
            sceneView.dispose();
          }
        });
      }

      this.desktopPane.addFrame(frame,frameType);
      // Sized to the desktop pane before it shows; setMaximum follows.
      frame.setSize(this.desktopPane.getSize());
      frame.setVisible(true);
    }

    try
    {
      // New and reused frames alike are maximized and selected; the selected frame is the one
      // ViewRibbonTask takes its selection from.
      frame.setMaximum(true);
      frame.setSelected(true);
    }
    catch(PropertyVetoException e)
    {
      // A vetoed frame stays as it is.
    }

    return(frame);
  }
}
