/*
 * Loads catalog ports, port types, protocols, pins, pin types and port-to-port links from the
 * INFOCABLE tables and attaches them to model objects built by CatalogFactory. Most loaders first
 * check an "added" flag or the factory cache, and query only when that check fails. Batch loaders
 * feed id lists through IdIterator, which turns them into chunks for SQL IN clauses with one query
 * per chunk. Single-row loaders share prepared statements that the Database keeps under string
 * keys, and they lock each statement while setting parameters and reading results. Ports are
 * created first and then get their protocols and then their port types; id lookups that miss the
 * cache load every port or pin of the owning catalog object.
 */
package de.daldavik.infocable.database.methods.catalog;

import de.daldavik.core.database.Database;
import de.daldavik.core.database.IdIterator;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.database.IfcaDatabaseMethods;
import de.daldavik.infocable.model.catalog.CatalogObject;
import de.daldavik.infocable.model.catalog.Pin;
import de.daldavik.infocable.model.catalog.PinInstallation;
import de.daldavik.infocable.model.catalog.PinType;
import de.daldavik.infocable.model.catalog.Port;
import de.daldavik.infocable.model.catalog.PortInstallation;
import de.daldavik.infocable.model.catalog.PortMatrix;
import de.daldavik.infocable.model.catalog.PortType;
import de.daldavik.infocable.model.catalog.Protocol;
import de.daldavik.infocable.model.core.AbstractCatalogEntity;
import de.daldavik.infocable.model.core.AbstractNetObject;
import de.daldavik.infocable.model.factory.CatalogFactory;
import de.daldavik.infocable.model.instance.Instance;
import de.daldavik.infocable.model.instance.port.PortInstance;
import de.daldavik.infocable.model.records.Electrical;
import de.daldavik.infocable.model.records.Location;
import de.daldavik.infocable.model.records.Sex;
import de.daldavik.infocable.model.records.Shield;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.vecmath.Point3d;

/**
 * Holds no state of its own; each query goes through the database returned by getDatabase().
 */
public class PortMethods extends IfcaDatabaseMethods {
    
    /**
     * Private so that callers go through getInstance, which keeps one registered instance per
     * Database.
     */
    private PortMethods(Database database){
        super(database);
    }
    
    /**
     * Returns the instance already registered with the database; if none exists, it creates one
     * and registers it so that later calls find it.
     */
    public static PortMethods getInstance(Database database){
        PortMethods portMethods=database.getDatabaseMethods(PortMethods.class);
        if(Objects.isNull(portMethods)){
            portMethods=new PortMethods(database);
            database.addDatabaseMethods(portMethods);
        }
        return portMethods;
    }
    
    /**
     * Does nothing when the catalog object already reports its ports as added. Rows are read in
     * PO_NAME, then PO_LAGE order, and each port is added to the object in that order. After that,
     * protocols and port types are loaded in one batch for just the ports created here.
     */
    public void addPorts(CatalogObject catalogObject) throws SQLException {
        if(!catalogObject.isPortsAdded(null)) {
            IfcaDatabase db=getDatabase();
            String sql="select PO_ID, PO_NAME, PO_BESCHR, PO_LAGE,"
              + "       PO_EINBAU, PO_EPORT, PO_MAXBELEGT from INFOCABLE.PORT"
              + " where KT_ID=%d order by PO_NAME, PO_LAGE";
            // The id is a long formatted with %d, so only digits reach the SQL text.
            sql=String.format(sql,catalogObject.getId());
            try(Statement s=db.createStatement();
                ResultSet rs=s.executeQuery(sql)){
                // The factory and list are set up only when at least one row exists. With no rows,
                // no ports are added and no follow-up queries run.
                if(rs.next()){
                    CatalogFactory factory=CatalogFactory.getFactory(getDatabase(),
                      CatalogFactory.class);
                    List<Port> ports=new ArrayList<>(2);
                    do{
                        // PO_LAGE and PO_EPORT are passed on as their first character. PO_EINBAU
                        // is true only for "j" in either case, so "J" gives true and "n" gives
                        // false.
                        String eport=rs.getString(6).toLowerCase();
                        Port port=factory.createPort(rs.getLong(1),rs.getString(2),
                          rs.getString(3),Location.getLocation(rs.getString(4).charAt(0)),
                          "j".equals(rs.getString(5).toLowerCase()),
                          Electrical.getElectrical(eport.toCharArray()[0]),rs.getInt(7),catalogObject);
                        catalogObject.addPort(port);
                        ports.add(port);
                    }while(rs.next());
                    setPortTypesAndProtocols(ports);
                }
            }
        }
    }
    
    /**
     * Batch form of addPorts. Only objects whose ports are not yet added contribute ids, and each
     * id chunk from IdIterator becomes one query. Protocols and port types are then requested for
     * the ports of every passed object, including objects that were already loaded; the later
     * steps skip ports whose data is already present.
     */
    public void addPortsToCatalogObjects(Collection<CatalogObject> catalogObjects)
      throws SQLException{
        Collection<Port> ports=new ArrayList<>(2);
        IfcaDatabase db=getDatabase();
        String format="select KT_ID, PO_ID, PO_NAME, PO_BESCHR, PO_LAGE,"
          + "       PO_EINBAU, PO_EPORT, PO_MAXBELEGT from INFOCABLE.PORT"
          + " where KT_ID in (%s) order by PO_NAME, PO_LAGE";
        IdIterator<Long> ktIds=new IdIterator<>(catalogObjects.stream()
          .filter((kt) -> (!kt.isPortsAdded(null))).map(CatalogObject::getId));
        while(ktIds.hasNext()){
            // nextIds() supplies the comma-separated id list for %s.
            String sql=String.format(format,ktIds.nextIds());
            try(Statement s=db.createStatement();
                ResultSet rs=s.executeQuery(sql)){
                CatalogFactory factory=CatalogFactory.getFactory(getDatabase(),CatalogFactory.class);
                while(rs.next()){
                    long ktId=rs.getLong(1);
                    // Each KT_ID is matched back with a linear search over the whole collection.
                    // The id came from that same collection's filtered stream, so get() finds a
                    // match.
                    CatalogObject catalogObject=catalogObjects.stream()
                      .filter((kt) -> (kt.getId()==ktId)).findFirst().get();
                    // Unlike addPorts, the PO_EPORT value is not lowercased before its first
                    // character goes to Electrical.getElectrical.
                    String eport=rs.getString(7);
                    Port port=factory.createPort(rs.getLong(2),rs.getString(3),
                      rs.getString(4),Location.getLocation(rs.getString(5).charAt(0)),
                      "j".equalsIgnoreCase(rs.getString(6)),Electrical.
                        getElectrical(eport.toCharArray()[0]),rs.getInt(8),catalogObject);
                    catalogObject.addPort(port);
                }
            }
        }
        // Gathers ports from all given objects, not only from those loaded above.
        catalogObjects.stream().forEach((kt) -> {
            kt.getPorts().forEach(ports::add);
        });
        setPortTypesAndProtocols(ports);
    }
    
    /**
     * Protocols are loaded before port types, and both receive the same array.
     */
    private void setPortTypesAndProtocols(Collection<Port> ports) throws SQLException {
        Port[] pA=ports.toArray(new Port[ports.size()]);
        getProtocols(pA);
        getPortTypes(pA);
    }
    
    /**
     * Loads protocols only for ports not yet flagged as having them. The rows are sorted by PO_ID,
     * so all protocols of one port arrive together.
     */
    public void getProtocols(Port... ports) throws SQLException {
        List<Port> portList=Arrays.stream(ports).filter((po) -> (!po.isProtcolAdded()))
          .collect(Collectors.toList());
        if(portList.size()>0){
            IfcaDatabase db=getDatabase();
            CatalogFactory catalogFactory=CatalogFactory.getFactory(db,CatalogFactory.class);
            // Keeps the port matched on the previous row, across chunks too, so the list is
            // searched only when PO_ID changes. Rows (5,a), (5,b), (7,c) cause two searches: one
            // for 5 and one for 7.
            Port port=null;
            IdIterator<Long> poIdIterator=new IdIterator<>(portList.stream().
              map(AbstractCatalogEntity::getId));
            String format="select PO_ID, pr.PR_ID, pr.PR_NAME, pr.PR_BESCHR"
              + " from INFOCABLE.PROTOKOLL pr, INFOCABLE.PO_PR pp"
              + " where PO_ID in (%s) and pp.PR_ID=pr.PR_ID"
              + " order by PO_ID, PR_NAME";
            while(poIdIterator.hasNext()){
                String sql=String.format(format,poIdIterator.nextIds());
                try(Statement s=db.createStatement();
                    ResultSet rs=s.executeQuery(sql)){
                    while(rs.next()){
                        if(port==null||port.getId()!=rs.getLong(1)){
                            long poId=rs.getLong(1);
                            // PO_ID is limited to the ids of portList, so a matching port exists.
                            port=portList.stream()
                              .filter((po) -> (po.getId()==poId)).findFirst().get();
                        }
                        Protocol protocol=catalogFactory.createProtocol(rs.getLong(2),
                          rs.getString(3),rs.getString(4));
                        port.addProtcol(protocol);
                    }
                }
            }
        }
    }
    
    
    /**
     * Loads port types only for ports not yet flagged. The first half of the union returns links
     * that have no PORTEINBAU row and gives them zero offsets and angle. The second half returns
     * links that do have such a row, along with its width offset, height offset and angle. Rows
     * are sorted by PO_ID, PT_TYP, PT_SEX and PT_SCHIRM, so the rows of each port stay together.
     */
    public void getPortTypes(Port... ports) throws SQLException {
        List<Port> portList=Stream.of(ports).filter((po) -> (!po.isPortTypesAdded())).
          collect(Collectors.toList());
        if(portList.size()>0){
            CatalogFactory catalogFactory=CatalogFactory.getFactory(getDatabase(),CatalogFactory.class);
            Port port=null;
            IdIterator<Long> poIdIterator=new IdIterator<>(portList.stream().
              map(AbstractCatalogEntity::getId));
            String format="select p.PO_ID, t.PT_ID, t.PT_TYP, t.PT_SEX,"
              + " t.PT_SCHIRM, t.SYMBOL, t.PT_BESCHR, t.PT_PINS,"
              + "       .0, .0, .0 from INFOCABLE.PORTTYP t, INFOCABLE.PO_PT p"
              + " where p.PO_ID in (%s) and p.PT_ID=t.PT_ID and not exists"
              + "  (select PO_ID from INFOCABLE.PORTEINBAU where"
              + " p.PO_ID=PO_ID and t.PT_ID=PT_ID)"
              + " union all"
              + " select p.PO_ID, t.PT_ID, t.PT_TYP, t.PT_SEX, t.PT_SCHIRM,"
              + " t.SYMBOL, t.PT_BESCHR, t.PT_PINS, "
              + "       PE_DIFFBREI, PE_DIFFHOE, PE_WINKEL from"
              + " INFOCABLE.PORTEINBAU e, INFOCABLE.PORTTYP t,"
              + " INFOCABLE.PO_PT p"
              + " where p.PO_ID in (%s) and p.PT_ID=t.PT_ID and"
              + " p.PO_ID=e.PO_ID and t.PT_ID=e.PT_ID order by 1, 3, 4, 5";
            while(poIdIterator.hasNext()){
                String nextIds=poIdIterator.nextIds();
                // The same id chunk fills both IN clauses, so the two halves of the union cover
                // the same ports.
                String sql=String.format(format,nextIds,nextIds);
                try(Statement s=getDatabase().createStatement();
                    ResultSet rs=s.executeQuery(sql)){
                    while(rs.next()){
                        // Searches again only when the port id changes, as in getProtocols.
                        if(port==null||port.getId()!=rs.getLong(1)){
                            long poId=rs.getLong(1);
                            port=portList.stream().filter((po) -> (po.getId()==poId)).
                              findFirst().get();
                        }
                        PortType portType=catalogFactory.createPortType(rs.getLong(2),
                          rs.getString(3),rs.getString(7),
                          Sex.getSex(rs.getString(4).charAt(0)),
                          Shield.getShield(rs.getInt(5)),rs.getString(6),rs.getInt(8));
                        port.addPortType(portType);
                        // Installations are recorded only for visible ports. They take a 2D offset
                        // with z set to 0, plus the angle from column 11.
                        if(port.isVisible()){
                            port.addInstallation(new PortInstallation(portType,
                              new Point3d(rs.getDouble(9),rs.getDouble(10),0.),
                              rs.getDouble(11)));
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Looks in the factory cache first. On a miss with a positive id, it finds the owning catalog
     * object and loads all of that object's ports with addPorts, then reads the cache again. The
     * result is null for ids of zero or below and for unknown ids.
     */
    public Port getPort(long poId) throws SQLException{
        CatalogFactory catalogFactory=CatalogFactory.getFactory(getDatabase(),CatalogFactory.class);
        Port port=catalogFactory.getPort(poId);
        if(port==null&&poId>0){
            String sql="select KT_ID from PORT where PO_ID=?";
            PreparedStatement ps=getDatabase().getPreparedStatement(PortMethods.class+"#getPortByPoId",sql);
            // The lock on this shared statement is held while addPorts and the catalog object
            // lookup run.
            synchronized(ps){
                ps.setLong(1,poId);
                try(ResultSet rs=ps.executeQuery()){
                    if(rs.next()){
                        CatalogObjectMethods catalogObjectMethods=CatalogObjectMethods.getInstance(getDatabase());
                        addPorts(catalogObjectMethods.getCatalogObject(rs.getLong(1)));
                        port=catalogFactory.getPort(poId);
                    }
                }
            }
        }
        return port;
    }
    
    /**
     * Loads the catalog port behind a port instance only when the instance has none set. The
     * instance's POI_ID row supplies the PO_ID. Only the port row is read here, and this method
     * does not request protocols or port types.
     */
    public Port getPortInstancePort(PortInstance portInstance) throws SQLException {
        if(Objects.isNull(portInstance.getPort())){
            IfcaDatabase db=getDatabase();
            String sql="select po.PO_ID, po.PO_NAME, po.PO_BESCHR, po.PO_LAGE,"
              + "       po.PO_EINBAU, po.PO_EPORT, po.PO_MAXBELEGT from"
              + " INFOCABLE.PORT po, INFOCABLE.POI~ poi"
              + " where POI_ID=? and poi.PO_ID=po.PO_ID";
            // db.prepareSql runs on the SQL text before the statement is prepared and stored under
            // the class-name key.
            PreparedStatement ps=db.getPreparedStatement(PortMethods.class.getName()+
              ".getPortInstancePort",db.prepareSql(sql));
            synchronized(ps){
                ps.setLong(1,portInstance.getId());
                try(ResultSet rs=ps.executeQuery()){
                    if(rs.next()){
                        CatalogFactory catalogFactory=CatalogFactory.getFactory(getDatabase(),
                          CatalogFactory.class);
                        String eport=rs.getString(6).toLowerCase();
                        Port port=catalogFactory.createPort(rs.getLong(1),rs.getString(2),
                          rs.getString(3),Location.getLocation(rs.getString(4).charAt(0)),
                          "j".equals(rs.getString(5).toLowerCase()),
                          Electrical.getElectrical(eport.toCharArray()[0]),rs.getInt(7),
                          portInstance.getParentInstance().getCatalogObject());
                        portInstance.setPort(port);
                    }
                }
            }
        }
        return portInstance.getPort();
    }
    
    /**
     * Returns the cached port type, or else reads it by primary key and creates it through the
     * factory. The result is null when no row exists.
     */
    public PortType getPortType(long ptId) throws SQLException {
        IfcaDatabase db=getDatabase();
        CatalogFactory catalogFactory=CatalogFactory.getFactory(db,CatalogFactory.class);
        PortType portType=catalogFactory.getPortType(ptId);
        if(portType==null){
            String sql="select pt.PT_ID, pt.PT_TYP, pt.PT_SEX, pt.PT_SCHIRM,"
              + " pt.SYMBOL, pt.PT_BESCHR, pt.PT_PINS"
              + " from INFOCABLE.PORTTYP pt where pt.PT_ID=? order by PT_TYP, PT_SEX, PT_SCHIRM";
            PreparedStatement ps=db.getPreparedStatement(getClass().getSimpleName()+
              ".getPortTypeByPtId",sql);
            synchronized(ps){
                ps.setLong(1,ptId);
                try(ResultSet rs=ps.executeQuery()){
                    if(rs.next()){
                        portType=catalogFactory.createPortType(rs.getLong(1),
                          rs.getString(2),rs.getString(6),
                          Sex.getSex(rs.getString(3).charAt(0)),Shield.getShield(rs.getInt(4)),
                          rs.getString(5),rs.getInt(7));
                    }
                }
            }
        }
        return portType;
    }
    
    /**
     * Follows the same cache-then-query pattern as getPortType, and returns null for an unknown
     * PR_ID.
     */
    public Protocol getProtocol(long prId) throws SQLException {
        IfcaDatabase db=getDatabase();
        CatalogFactory catalogFactory=CatalogFactory.getFactory(db,CatalogFactory.class);
        Protocol protocol=catalogFactory.getProtocol(prId);
        if(Objects.isNull(protocol)){
            String sql="select pr.PR_ID, pr.PR_NAME, pr.PR_BESCHR"
              + " from INFOCABLE.PROTOKOLL pr where pr.PR_ID=?";
            PreparedStatement ps=db.getPreparedStatement(getClass().getSimpleName()+
              ".getProtocolByPrId",sql);
            synchronized(ps){
                ps.setLong(1,prId);
                try(ResultSet rs=ps.executeQuery()){
                    if(rs.next()){
                        protocol=catalogFactory.createProtocol(rs.getLong(1),
                          rs.getString(2),rs.getString(3));
                    }
                }
            }
        }
        return protocol;
    }
    
    /**
     * Returns the pins of the parent instance's catalog object that have no PINGRUPPE~ row for
     * this instance, keeping the order of getPins. When the catalog object has no pins, no query
     * runs and the result is empty.
     */
    public Collection<Pin> selectUngroupedPins(Instance parentInstance) throws SQLException {
        ArrayList<Long> ungroupedPnIds=new ArrayList<>(2);
        Collection<Pin> pins=getPins(parentInstance.getCatalogObject());
        if(pins.size()>0){
            IfcaDatabase db=getDatabase();
            IdIterator<Long> pnIds=new IdIterator<>(pins.stream().
              map(AbstractNetObject::getId));
            String format="select PN_ID from INFOCABLE.PIN p"
              + " where p.PN_ID in (%s) and not exists"
              + "  (select g.POI_ID from INFOCABLE.PINGRUPPE~ g"
              + " where g.KTI_ID=%d and p.PN_ID=g.PN_ID)";
            while(pnIds.hasNext()){
                // Each chunk of pin ids is combined with the instance id (KTI_ID). The whole text
                // then goes through db.prepareSql.
                String sql=String.format(format,pnIds.nextIds(),parentInstance.getId());
                try(Statement s=db.createStatement();
                    ResultSet rs=s.executeQuery(db.prepareSql(sql))){
                    while(rs.next()){
                        ungroupedPnIds.add(rs.getLong(1));
                    }
                }
            }
        }
        // contains() scans the id list for each pin, so the cost grows with pins times ungrouped
        // ids.
        return pins.stream()
          .filter((pin) -> (ungroupedPnIds.contains(pin.getId()))).collect(Collectors.toList());
    }
    
    /**
     * Reads the pins only when the catalog object is not flagged as having them, and loads each
     * pin's pin types right after creating it. The result is always read back from
     * catalogObject.getPins().
     */
    public Collection<Pin> getPins(CatalogObject catalogObject) throws SQLException {
        if(!catalogObject.isPinsAdded()){
            IfcaDatabase db=getDatabase();
            String sql="select PN_ID, PN_NAME, PN_EINBAU, PN_LAGE"
              + " from INFOCABLE.PIN where KT_ID=?";
            PreparedStatement ps=getDatabase().getPreparedStatement(PortMethods.class+"#getPinsByCatalogObject",sql);
            synchronized(ps){
                ps.setLong(1,catalogObject.getId());
                try(ResultSet rs=ps.executeQuery()){
                    if(rs.next()){
                        CatalogFactory catalogFactory=CatalogFactory.getFactory(db,CatalogFactory.class);
                        do{
                            // PN_LAGE becomes a Location through its first character. PN_EINBAU is
                            // true for "j" in either case.
                            Location location=Location.getLocation(rs.getString(4).toCharArray()[0]);
                            boolean visible="j".equalsIgnoreCase(rs.getString(3));
                            Pin pin=catalogFactory.createPin(rs.getLong(1),rs.getString(2),
                              location,visible,catalogObject);
                            getPinTypes(pin);
                        }while(rs.next());
                    }
                }
            }
        }
        return catalogObject.getPins();
    }
    
    /**
     * Tries the cache first, then loads every pin of the owning catalog object and picks the one
     * with this id. The result is null when the PN_ID has no row or is missing from the loaded
     * pins.
     */
    public Pin getPinById(long pnId) throws SQLException {
        IfcaDatabase db=getDatabase();
        CatalogFactory catalogFactory=CatalogFactory.getFactory(db,CatalogFactory.class);
        Pin pin=catalogFactory.getPin(pnId);
        if(Objects.isNull(pin)){
            String sql="select KT_ID from INFOCABLE.PIN where PN_ID=?";
            PreparedStatement ps=getDatabase().getPreparedStatement(getClass().getName()+
              ".getPinById",sql);
            synchronized(ps){
                ps.setLong(1,pnId);
                try(ResultSet rs=ps.executeQuery()){
                    if(rs.next()){
                        CatalogObjectMethods catalogObjectMethods=CatalogObjectMethods.getInstance(db);
                        CatalogObject catalogObject=catalogObjectMethods.getCatalogObject(rs.getLong(1));
                        pin=getPins(catalogObject).stream()
                          .filter((pn) -> (pn.getId()==pnId)).findFirst().orElse(null);
                    }
                }
            }
        }
        return pin;
    }
    
    /**
     * Reads pin types only when the pin is not flagged as having them, and returns
     * pin.getPinTypes() in every case.
     */
    public Collection<PinType> getPinTypes(Pin pin) throws SQLException {
        if(!pin.isPinTypesAdded()){
            IfcaDatabase db=getDatabase();
            // Visible pins outer join PINEINBAU to get installation offsets, 0 for pin types that
            // have no installation row. Invisible pins only read the type columns.
            String sql=pin.isVisible()
              ?"select typ.NT_ID, NT_TYP, NT_BESCHR, SYMBOL,"
              + "        PN_DIFFBREI, PN_DIFFHOE, PN_WINKEL from"
              + " INFOCABLE.PINEINBAU e, INFOCABLE.PINTYP typ,"
              + "     INFOCABLE.PN_NT nt where nt.PN_ID=? and nt.NT_ID=typ.NT_ID"
              + " and nt.PN_ID=e.PN_ID(+) and nt.NT_ID=e.NT_ID(+)"
              :"select typ.NT_ID, NT_TYP, NT_BESCHR, SYMBOL from"
              + " INFOCABLE.PINTYP typ, INFOCABLE.PN_NT nt where"
              + " PN_ID=?"
              + " and nt.NT_ID=typ.NT_ID";
            // The visibility flag is part of the statement key, so each of the two SQL variants
            // keeps its own prepared statement.
            PreparedStatement ps=db.getPreparedStatement(PortMethods.class+"#getPinTypesByPin."+
              pin.isVisible(),sql);
            synchronized(ps){
                ps.setLong(1,pin.getId());
                try(ResultSet rs=ps.executeQuery()){
                    if(rs.next()){
                        CatalogFactory catalogFactory=CatalogFactory.getFactory(db,CatalogFactory.class);
                        do{
                            PinType pinType=catalogFactory.createPinType(rs.getLong(1),
                              rs.getString(2),rs.getString(3),rs.getString(4));
                            pin.addPinType(pinType);
                            // The extra columns exist only in the visible-pin query. JDBC
                            // getDouble yields 0.0 for an SQL NULL, which is why the outer-joined
                            // rows become zero offsets here.
                            if(pin.isVisible()){
                                pin.addInstallation(new PinInstallation(pinType,
                                  new Point3d(rs.getDouble(5),rs.getDouble(6),0.),
                                  rs.getDouble(7)));
                            }
                        }while(rs.next());
                    }
                }
            }
        }
        return pin.getPinTypes();
    }
    
    /**
     * Returns every distinct port type linked through PT_NT to any pin type of any pin that has
     * the same catalog object and location as this pin, not just to this pin. Each id is resolved
     * through getPortType, which may run another query.
     */
    public List<PortType> getPortTypes(Pin pin) throws SQLException {
        List<PortType> portTypes=new ArrayList<>(2);
        IfcaDatabase db=getDatabase();
        String sql="select distinct PT_NT.PT_ID from PIN p, PN_NT, PT_NT"
          + " where KT_ID=? and PN_LAGE=? and p.PN_ID=PN_NT.PN_ID"
          + " and PN_NT.NT_ID=PT_NT.NT_ID";
        PreparedStatement ps=db.getPreparedStatement(PortMethods.class+"#getPortTypeByPin",sql);
        synchronized(ps){
            ps.setLong(1,pin.getParent().getId());
            // The location is bound as its one-character symbol, the same form as PN_LAGE.
            ps.setString(2,String.valueOf(pin.getLocation().getSymbol()));
            try(ResultSet rs=ps.executeQuery()){
                while(rs.next()){
                    portTypes.add(getPortType(rs.getLong(1)));
                }
            }
        }
        return portTypes;
    }
    
    /**
     * Finds a pin that is linked to this one in PN_PN, with the pin on either side of the pair.
     * Only the first row is used. The linked pin is created with this pin's parent and its pin
     * types are loaded; when there is no link, the result is null.
     */
    public Pin getTransitPin(Pin pin) throws SQLException {
        Pin transit=null;
        IfcaDatabase db=getDatabase();
        String sql="select PN_ID, PN_NAME, PN_EINBAU, PN_LAGE from"
          + " PIN, PN_PN where (?, PN_ID) in ((PN_ID_1, PN_ID_2), (PN_ID_2, PN_ID_1))";
        PreparedStatement ps=getDatabase().getPreparedStatement(PortMethods.class+"#getTransitPin",sql);
        synchronized(ps){
            ps.setLong(1,pin.getId());
            try(ResultSet rs=ps.executeQuery()){
                if(rs.next()){
                    CatalogFactory catalogFactory=CatalogFactory.getFactory(db,CatalogFactory.class);
                    Location location=Location.getLocation(rs.getString(4).toCharArray()[0]);
                    boolean visible="j".equalsIgnoreCase(rs.getString(3));
                    transit=catalogFactory.createPin(rs.getLong(1),rs.getString(2),
                      location,visible,pin.getParent());
                    getPinTypes(transit);
                }
            }
        }
        return transit;
    }
    
    /**
     * Returns PT_NT_ANZ for the given port type and pin type pair, or 0 when no such pair is
     * stored.
     */
    public int getPinCount(PortType portType,PinType pinType) throws SQLException {
        int count=0;
        IfcaDatabase db=getDatabase();
        String sql="select PT_NT_ANZ from PT_NT where PT_ID=? and NT_ID=?";
        PreparedStatement ps=db.getPreparedStatement(PortMethods.class+
          "#getPinCountByPortTypeAndPinType",sql);
        synchronized(ps){
            ps.setLong(1,portType.getId());
            ps.setLong(2,pinType.getId());
            try(ResultSet rs=ps.executeQuery()){
                if(rs.next()){
                    count=rs.getInt(1);
                }
            }
        }
        return count;
    }
    
    /**
     * Asks the factory for a matrix for the catalog object and fills it from V_PO_PO only when it
     * is not yet flagged as filled. Each id in a pair goes through getPort, which may load all
     * ports of an object and returns null for ids that are not found.
     */
    public PortMatrix getPortMatrix(CatalogObject catalogObject) throws SQLException {
        IfcaDatabase db=getDatabase();
        CatalogFactory catalogFactory=CatalogFactory.getFactory(db,CatalogFactory.class);
        PortMatrix portMatrix=catalogFactory.createPortMatrix(catalogObject);
        if(!portMatrix.isPortPortsAdded()){
            String sql="select PO_ID_1, PO_ID_2 from V_PO_PO where KT_ID=?";
            PreparedStatement ps=db.getPreparedStatement(PortMethods.class+"#getPortMatrix",sql);
            synchronized(ps){
                ps.setLong(1,catalogObject.getId());
                try(ResultSet rs=ps.executeQuery()){
                    while(rs.next()){
                        Port port1=getPort(rs.getLong(1));
                        Port port2=getPort(rs.getLong(2));
                        portMatrix.addPortPort(port1,port2);
                    }
                }
            }
        }
        return portMatrix;
    }
    
    /**
     * Collects the port at the other end of every V_PO_PO pair that contains this port. For port
     * 12, the rows (12,30) and (30,12) both give port 30, so that port appears twice. A row
     * (12,12) gives port 12 itself.
     */
    public Collection<Port> getTransitPorts(Port port) throws SQLException {
        Collection<Port> transitPorts=new ArrayList<>(2);
        IfcaDatabase db=getDatabase();
        String sql="select PO_ID_1, PO_ID_2 from V_PO_PO where ? in (PO_ID_1, PO_ID_2)";
        PreparedStatement ps=db.getPreparedStatement(PortMethods.class+"#getTransitPorts",sql);
        synchronized(ps){
            ps.setLong(1,port.getId());
            try(ResultSet rs=ps.executeQuery()){
                while(rs.next()){
                    long id1=rs.getLong(1);
                    long id2=rs.getLong(2);
                    // A transit port that is not in the factory cache yet is loaded with its
                    // catalog object.
                    Port transitPort=getPort(port.getId()==id1?id2:id1);
                    transitPorts.add(transitPort);
                }
            }
        }
        return transitPorts;
    }

}
