/*
 * Builds a Java2D node tree for a rack view of an installation from database records.
 * getInstallation wraps an Instance in a J2DInstance carrying its catalog object's rack-view
 * symbol, then hands it to loadDetails, which runs the requested detail loaders in the order
 * given. Child loading reads slots and mounted installations and nests them by calling
 * getInstallation again with the same details, so the whole mounting hierarchy below gets the same
 * detail level. Port loading adds port instance, pin group and pin nodes with TOP-view symbols.
 * One object per Database is shared through getInstance.
 */
package de.daldavik.infocable.geom.j2d.db.rack;

import de.daldavik.core.database.Database;
import de.daldavik.dxf.core.DXFDocument;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.database.IfcaDatabaseMethods;
import de.daldavik.infocable.database.methods.catalog.PortMethods;
import de.daldavik.infocable.database.methods.geom.DXFCellsDatabaseMethods;
import de.daldavik.infocable.database.methods.instance.InstanceMethods;
import de.daldavik.infocable.database.methods.instance.port.PortInstanceMethods;
import de.daldavik.infocable.database.methods.instance.slot.SlotInstanceMethods;
import de.daldavik.infocable.geom.j2d.db.J2DSymbolFactory;
import de.daldavik.infocable.geom.j2d.model.node.J2DPin;
import de.daldavik.infocable.geom.j2d.model.node.J2DPortInstance;
import de.daldavik.infocable.geom.j2d.model.node.J2DSlotInstance;
import de.daldavik.infocable.geom.j2d.model.node.instance.J2DInstance;
import de.daldavik.infocable.geom.util.NodeCollectorUtil;
import de.daldavik.infocable.model.catalog.CatalogObject;
import de.daldavik.infocable.model.catalog.Pin;
import de.daldavik.infocable.model.catalog.PinType;
import de.daldavik.infocable.model.catalog.Port;
import de.daldavik.infocable.model.catalog.PortType;
import de.daldavik.infocable.model.factory.CatalogFactory;
import de.daldavik.infocable.model.instance.Instance;
import de.daldavik.infocable.model.instance.InstanceChildInstance;
import de.daldavik.infocable.model.instance.SlotInstance;
import de.daldavik.infocable.model.instance.port.PortInstance;
import de.daldavik.infocable.model.records.PointOfView;
import de.daldavik.j2d.J2DDXFDocument;

import java.io.IOException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Collection;
import java.util.Objects;
import java.util.function.Predicate;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import javax.vecmath.Point3d;

public class J2DRackInstallationMethods extends IfcaDatabaseMethods {

  /**
   * Private so that callers go through getInstance and reuse the object registered with the
   * database.
   */
  private J2DRackInstallationMethods(Database database) {
    super(database);
  }
  
  /**
   * Returns the object already registered with the database, or creates one and registers it on
   * the first call, so later calls get the same object.
   */
  public static J2DRackInstallationMethods getInstance (Database database) {
    J2DRackInstallationMethods m =
        database.getDatabaseMethods (J2DRackInstallationMethods.class);
    if (m == null) {
       database.addDatabaseMethods (m = new J2DRackInstallationMethods (database));
    }
    return m;
  }
  
  /**
   * Adds port instance and pin nodes below the given node: first the visible port instances that
   * pass the filter, then any visible catalog pins that no pin group has yet turned into a J2DPin
   * node.
   */
  private void loadPortInstances (J2DInstance j2DInstance) throws SQLException, IOException {
    IfcaDatabase db = getDatabase();
    // PI
    Instance instance = j2DInstance.getInstance();
    PortInstanceMethods portInstanceMethods = PortInstanceMethods.getInstance (db);
    // Loads the port instances of this instance; the symbol building below runs only when the
    // instance then reports its port instances as added.
    portInstanceMethods.addPortInstances (Arrays.asList (instance));
    if (instance.isPortInstanceAdded()) {
       // visible pi, pig & pins 
       DXFCellsDatabaseMethods cellsMethods = DXFCellsDatabaseMethods.getInstance (db);
       CatalogFactory catalogFactory = CatalogFactory.getFactory (db, CatalogFactory.class);
       // Finds the pin types (NT_ID) linked to one pin whose PT_NT_ANZ equals the group's pin
       // count, i.e. pin types built for a group of exactly that size.
       String sql = "select pt.NT_ID from INFOCABLE.PT_NT pt, INFOCABLE.PN_NT t where "
              + "t.PN_ID=? and t.NT_ID=pt.NT_ID and PT_NT_ANZ=?";
       // The statement is fetched lazily, only once the first pin group is met, and then reused
       // for every later group in the loop.
       PreparedStatement ps = null;
       // Accepts a visible port instance only when every J2DPortInstance already among the node's
       // children wraps that same port instance; with no such children, every visible port
       // instance passes.
       Predicate<PortInstance> predicate = poi -> poi.isVisible() &&
               Arrays.stream(j2DInstance.getSceneGraphChildren())
                .filter (J2DPortInstance.class::isInstance)
                .noneMatch (j2DNode -> !Objects.equals(poi,
                                                 ((J2DPortInstance)j2DNode).getInstance()));
       for (PortInstance portInstance: instance.getPortInstances(predicate )) {
           // A pin group gets one J2DPortInstance without its own symbol; its pins become J2DPin
           // children, one per pin for each matching pin type.
           if (portInstance.isPinGroup()) {
              // PIG
              J2DPortInstance j2dPoi = new J2DPortInstance (portInstance);
              // 1. search PN_NT  for first PN/pin
              if (ps == null) {
                 ps = db.getPreparedStatement ("J2DRackInstallationMethods.loadPortInstances",
                                              sql);
              }
              // check graphics
              synchronized (ps) {
                // The first pin of the group stands for the whole group; an empty group makes
                // next() throw NoSuchElementException.
                ps.setObject (1, portInstance.getPins().iterator().next().getId()); // pn_id
                ps.setObject (2, portInstance.getPinCount());
                try (ResultSet rs = ps.executeQuery()) {
                    // Each matching pin type adds a full set of pin symbols: two matching types
                    // for a group of four pins give eight J2DPin children.
                    while (rs.next()) {
                      // search NT for symbol
                      PinType pinType = catalogFactory.getPinType (rs.getLong (1));
                      // TOP view
                      DXFDocument dxfDocument = cellsMethods.getDXFDocument (pinType.getSymbol(),
                                                                          PointOfView.TOP);
                      // A pin type without a TOP symbol is logged and skipped, so it adds no pins.
                      if (dxfDocument == null) {
                          Logger.getLogger (J2DRackInstallationMethods.class.getName())
                                .log (Level.SEVERE, "pinSymbol is null for nt_id={0}",
                                                     pinType.getId());
                        continue;
                      }
                      // add a pin symbol for every pin of the group
                      for (Pin pin: portInstance.getPins()) {
                          J2DPin j2dPin = new J2DPin (
                                     pin, pin.getInstallation (pinType),
                                    new J2DDXFDocument (dxfDocument, 100000.0));
                          j2dPin.setUserData (pin);
                          j2dPoi.addChild (j2dPin);
                      }
                    }
                }
              }
              // The pin group node is added even when no pin type matched or had a symbol, leaving
              // it without pin children.
              j2dPoi.setUserData (portInstance);
              j2DInstance.addChild (j2dPoi);

           } else {
              // go directly to poi
              PortMethods portMethods = PortMethods.getInstance (db);
              // A plain port instance is drawn through the port's catalog entry: one
              // J2DPortInstance per port type that has a TOP symbol, placed by that type's
              // installation.
              Port port = portMethods.getPortInstancePort (portInstance);
              // add all TOP port symbols
              for (PortType portType: port.getPortTypes()) {
                  // TOP view
                  DXFDocument dxfDocument = cellsMethods.getDXFDocument (portType.getSymbol(),
                                                                         PointOfView.TOP);
                  if (dxfDocument == null) {
                      Logger.getLogger (J2DRackInstallationMethods.class.getName())
                            .log (Level.SEVERE, "portSymbol is null for poId={0}", port.getId());
                    continue;
                  }
                  // Several port types give several nodes for the same port instance, e.g. two
                  // types with symbols give two sibling nodes.
                  J2DPortInstance j2dPoi = new J2DPortInstance (
                          portInstance,port.getInstallation (portType),
                          new J2DDXFDocument (dxfDocument, 100000.0));
                  j2dPoi.setUserData (portInstance);
                  j2DInstance.addChild (j2dPoi);
              }
            }
       }
    }
    // Runs whether or not port instances were added, and covers visible pins of the catalog object
    // that the pin group pass did not draw.
    if (instance.getCatalogObject().getPinCount() > 0) {
    // visible catalog pins not yet added as part of a pin group
       CatalogObject catalogObject = instance.getCatalogObject();
       Collection<Pin> pins = catalogObject.getPins()
                .stream().filter (Pin::isVisible).collect (Collectors.toList());
       // Finds the J2DPin nodes already present in the subtree for these pins; the cast assumes
       // every collected node is a J2DPin.
       Collection<J2DPin> grpPins =  NodeCollectorUtil
                    .collectIfcaNodes(j2DInstance, pins.toArray (new Pin[pins.size()]))
                    .stream().map (J2DPin.class::cast).collect (Collectors.toList());
       // Only when some visible pins still lack a node: with six visible pins and four already
       // drawn in groups, the two remaining get symbols.
       if (pins.size() > grpPins.size()) {
           // create pin symbols
           DXFCellsDatabaseMethods cellsMethods = DXFCellsDatabaseMethods.getInstance (db);
           // Drops pins that already have a node by matching each J2DPin's pin against the list,
           // so no pin is drawn twice.
           grpPins.stream().map (j2DPin -> j2DPin.getInstance())
                           .forEach (pins::remove);
           for (Pin pin: pins) {
              for (PinType pinType: pin.getPinTypes()) {
                  // TOP view
                  DXFDocument dxfDocument = cellsMethods.getDXFDocument (pinType.getSymbol(),
                                                                          PointOfView.TOP);
                  if (dxfDocument == null) {
                      Logger.getLogger (J2DRackInstallationMethods.class.getName())
                            .log (Level.SEVERE, "pinSymbol is null for nt_id={0}",
                                                 pinType.getId());
                    continue;
                  }
                  // Ungrouped pins hang directly below the instance node, one node per pin type
                  // with a TOP symbol.
                  J2DPin j2dPin = new J2DPin (pin,pin.getInstallation (pinType),
                                             new J2DDXFDocument (dxfDocument, 100000.0));
                  j2dPin.setUserData (pin);
                  j2DInstance.addChild (j2dPin);
              }
           }
       }
    }
  }

  /**
   * Reads the child rows of parent and adds each as an InstanceChildInstance; the (+) outer join
   * also returns children without a KTI_EINBAU row, whose mounting columns are then NULL and read
   * by getDouble as 0.
   */
  private void loadInstallations (Instance parent) throws SQLException {
    IfcaDatabase db = getDatabase();
    String sql = "select ii.KTI_ID_CH, KTI_KTI_EINBAU, "
            + "      KIE_DIFFBREI, KIE_DIFFHOE, KIE_WINKEL "
            + "from INFOCABLE.KTI_EINBAU e, INFOCABLE.KTI_KTI~ ii where "
            + "?=ii.KTI_ID and ii.KTI_ID_CH=e.KTI_ID_CH(+)";
        // all installations
    PreparedStatement ps = db.getPreparedStatement ("J2DRackInstallationMethods.loadInstallations",
                                                    db.prepareSql(sql));
    // uses object ids !
    synchronized (ps) {
        // The parent's object id is the only parameter; all statement use stays inside the lock.
        ps.setObject (1, parent.getId());
        try (ResultSet rs = ps.executeQuery()) {
            // InstanceMethods is fetched only when at least one child row exists; the do-while
            // then handles the first row already positioned by next().
            if (rs.next()) {
               InstanceMethods instanceMethods = InstanceMethods.getInstance (db);
               do {
                 InstanceChildInstance child = new InstanceChildInstance(

                              parent, instanceMethods.getInstanceById (rs.getLong (1)),
                              "j".equalsIgnoreCase (rs.getString(2)));
                 parent.addChildInstance (child);
                 // Only visible children get a mounting point (columns 3 and 4 as x and y, z fixed
                 // at 0) and an angle from column 5.
                 if (child.isVisible()) {
                    child.getInstallation().setMountingPoint (
                            new Point3d(rs.getDouble (3),
                                        rs.getDouble (4), 0));
                    child.getInstallation().setAngle (rs.getDouble (5));
                 }
               } while (rs.next());
           }
        }
    }
  }

  /**
   * Nests the visible children of the parent below the node: installations go straight below it,
   * slots get a J2DSlotInstance that holds a mounted installation if there is one.
   */
  private void loadChildInstances (J2DInstance j2dParent,DetailsToLoad ...details)
                                    throws SQLException, IOException {
    // installation of installations
    Instance parent = j2dParent.getInstance();
    // The database is read only when the parent does not yet report its children as added, so
    // loading the same parent again does not query slots and installations again.
    if (!parent.isChildrenAdded()) {

        IfcaDatabase db = getDatabase();
        SlotInstanceMethods slotInstanceMethods = SlotInstanceMethods.getInstance (db);
        // select all inserted slots
        slotInstanceMethods.getSlotInstances(parent);
        loadInstallations (parent);
    }
    if (parent.numChildren() > 0) {
        // include slots & installations
       // add installations below {parent} to {j2dParent}
       for (InstanceChildInstance childInstance: parent.getChildren (child -> child.isVisible())) {
            if (childInstance.isInstalltion()) {
                // directly add installation
                j2dParent.addChild (getInstallation (childInstance.getInstallation(), details));
            } else {
                SlotInstance slotInstance = childInstance.getSlotInstance();
                Instance slotObject = slotInstance.getSlotObject();
                  // A slot node is added even when the slot is empty, so empty slots still appear
                  // in the view.
                  J2DSlotInstance j2DSlotInstance = new J2DSlotInstance (slotInstance);
                  j2dParent.addChild (j2DSlotInstance);
                if (slotObject != null) {
                    // sub-installation is mounted
                    j2DSlotInstance.addChild (getInstallation (childInstance.getInstallation(), details));
                }
            }
       }
    }
  }
  
  /**
   * Runs each requested loader in order: with (ChildInstances, PortInstances) children are built
   * first, each loading both kinds, then the ports of this node. A repeated entry runs that loader
   * again, and an empty list adds nothing.
   */
  public void loadDetails (J2DInstance j2dBuilIn,DetailsToLoad ...details)
                              throws SQLException, IOException{
      for (DetailsToLoad detail: details) {
          switch (detail) {
              case ChildInstances:loadChildInstances(j2dBuilIn, details);break;
              case PortInstances:loadPortInstances(j2dBuilIn);break;
          }
      }
  }

  
  /**
   * Creates the node for an installation with its rack-view symbol, stores the instance as user
   * data and loads the requested details; loadDetails may call back here for each child.
   */
  public J2DInstance getInstallation (Instance installation,
                                      DetailsToLoad... details)
                          throws SQLException,IOException {
    J2DInstance j2dInstallation = new J2DInstance(
              installation, getJ2DDXFDocument (installation.getCatalogObject()));
    j2dInstallation.setUserData (installation);
    loadDetails(j2dInstallation, details);
    return j2dInstallation;
  }
  
  /**
   * The rack-view symbol comes from the J2DSymbolFactory bound to this database.
   */
  private J2DDXFDocument getJ2DDXFDocument (CatalogObject catalogObject) throws SQLException, IOException {
      J2DSymbolFactory j2DSymbolFactory =
              J2DSymbolFactory.getFactory (getDatabase(), J2DSymbolFactory.class);
      return j2DSymbolFactory.getRackViewSymbol (catalogObject);
  }
}
