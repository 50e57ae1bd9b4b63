package de.daldavik.infocable.modules;

import de.daldavik.cafm.geom.scene.entity.SceneType;
import de.daldavik.cafm.geom.scene.view.SceneViewObserver;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.geom.app.view.ui.frame.IfcaFrameType;
import de.daldavik.infocable.geom.oda.model.factories.OdaRackViewOdDbDatabaseFactory;
import de.daldavik.infocable.geom.oda.model.front.OdaFrontModel;
import de.daldavik.infocable.geom.oda.model.front.loader.core.OdaFrontLoaderUtil;
import de.daldavik.infocable.geom.oda.view.OdaIfcaView;
import de.daldavik.infocable.geom.oda.view.front.OdaRackView;
import de.daldavik.infocable.model.core.NetObject;
import de.daldavik.infocable.model.instance.Instance;
import de.daldavik.infocable.model.instance.group.GroupInstance;
import de.daldavik.infocable.modules.gruppen.core.model.GroupInstanceOperations;

import java.util.Arrays;
import java.util.Objects;

import javax.swing.JInternalFrame;

/**
 * What the group dialogs do in the main window: the racks of a group in the rack front view of the
 * desktop pane, kept in step while the group is changed or deleted, and the members of a group
 * selected, or brought into sight, in the open net and rack views.
 */
class GroupViewOperations implements GroupInstanceOperations
{
  private final IfcaMainWindow window;

  /**
   * The group and frame of the last rack view opened here; only they are kept in step with the
   * group dialogs. rackFrame is null until the first one opens.
   */
  private GroupInstance rackGroup;

  private JInternalFrame rackFrame;

  GroupViewOperations(IfcaMainWindow window)
  {
    this.window = window;
  }

  @Override
  public OdaRackView openOdaRackView(GroupInstance groupInstance)
  {
    IfcaDatabase db = this.window.getIfcaDatabase();
    this.rackGroup = groupInstance;
    // The view gets its model once it shows in its frame.
    this.rackFrame = this.window.showFrame(IfcaFrameType.RACK_VIEW_FRAME_2D,groupInstance.getName(),OdaRackView::new);
    // Where showFrame selects an open frame of the same title again, this is the view already in
    // it, and that view gets the new model.
    OdaRackView view = this.getRackView();
    view.setSceneModel(new OdaFrontModel(SceneType.Rack,OdaRackViewOdDbDatabaseFactory.getFactory(db,OdaRackViewOdDbDatabaseFactory.class)
      .createOdDbDatabase(),db,getRacks(groupInstance)));
    OdaFrontLoaderUtil.loadOdaFrontViewModel(view,true,true);
    return(view);
  }

  @Override
  public void selectGroupInstanceNetObjects(NetObject[] netObjects)
  {
    // The selection goes to every open net and rack view; only net views are fitted before it in
    // showGroupInstanceNetObjects.
    SceneViewObserver.getInstance().stream(OdaIfcaView.class,SceneType.Net,SceneType.Rack).forEach(v -> v.selectNetObjects(netObjects));
  }

  @Override
  public void showGroupInstanceNetObjects(NetObject[] netObjects)
  {
    SceneViewObserver.getInstance().stream(OdaIfcaView.class,SceneType.Net).forEach(v -> v.fitNetObjects(netObjects));
    this.selectGroupInstanceNetObjects(netObjects);
  }

  /**
   * A new group is shown nowhere yet.
   */
  @Override
  public void groupInstanceCreated(GroupInstance groupInstance)
  {
  }

  /**
   * The rack view of the group shows its racks anew.
   */
  @Override
  public void groupInstanceUpdated(GroupInstance groupInstance)
  {
    if(this.showsRacksOf(groupInstance))
    {
      OdaRackView view = this.getRackView();
      view.getSceneModel().setInstance(Arrays.asList(getRacks(groupInstance)));
      OdaFrontLoaderUtil.loadOdaFrontViewModel(view,false,true);
    }
  }

  /**
   * The rack view of the group is closed.
   */
  @Override
  public void groupInstanceDeleted(GroupInstance groupInstance)
  {
    if(this.showsRacksOf(groupInstance))
    {
      // The frame is disposed on close, and its listener disposes the view.
      this.rackFrame.doDefaultCloseAction();
    }
  }

  private boolean showsRacksOf(GroupInstance groupInstance)
  {
    // A closed frame no longer counts, so a later change or deletion leaves it alone;
    // Objects.equals also holds while rackGroup is null.
    return(this.rackFrame != null && !this.rackFrame.isClosed() && Objects.equals(this.rackGroup,groupInstance));
  }

  private OdaRackView getRackView()
  {
    // Component 0 of the content pane is the view that showFrame added to the frame.
    return((OdaRackView)this.rackFrame.getContentPane().getComponent(0));
  }

  private static Instance[] getRacks(GroupInstance groupInstance)
  {
    // The members are read while holding the group's monitor; only the Instance members become
    // racks of the view.
    synchronized(groupInstance)
    {
      return(groupInstance.stream().filter(Instance.class::isInstance).toArray(Instance[]::new));
    }
  }
}
