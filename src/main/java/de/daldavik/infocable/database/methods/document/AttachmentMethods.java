/*
 * Reads, adds and removes file attachments linked to net objects, and gathers them across instance
 * hierarchies. Each attachment row in DATEIZUORDN is joined to its owner through a link table
 * chosen by the owner's class; instances also pick up catalog files of their catalog object.
 * Stored paths are split by the AttachmentSplitPath default method into relative path and file
 * name. Base paths come from AttachmentFactory and are loaded from EX_BASEPATH when it has none
 * for an id. Prepared statements are fetched under fixed keys and locked while their parameters
 * are set and run.
 */
package de.daldavik.infocable.database.methods.document;

import de.daldavik.core.database.Database;
import de.daldavik.core.database.IdIterator;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.database.IfcaDatabaseMethods;
import de.daldavik.infocable.database.methods.instance.InstanceHierarchyMethods;
import de.daldavik.infocable.database.methods.instance.cable.CoreInstanceMethods;
import de.daldavik.infocable.database.methods.instance.cable.WireInstanceMethods;
import de.daldavik.infocable.database.methods.instance.port.PortInstanceMethods;
import de.daldavik.infocable.model.catalog.CatalogObject;
import de.daldavik.infocable.model.connect.SignalPath;
import de.daldavik.infocable.model.constants.StructureConstants;
import de.daldavik.infocable.model.core.IfcaDatabaseObject;
import de.daldavik.infocable.model.core.NetObject;
import de.daldavik.infocable.model.document.Attachment;
import de.daldavik.infocable.model.document.AttachmentType;
import de.daldavik.infocable.model.document.ExternalBasePath;
import de.daldavik.infocable.model.factory.AttachmentFactory;
import de.daldavik.infocable.model.infrastructure.Warehouse;
import de.daldavik.infocable.model.instance.CoreInstance;
import de.daldavik.infocable.model.instance.Instance;
import de.daldavik.infocable.model.instance.InstanceChildInstance;
import de.daldavik.infocable.model.instance.Wire;
import de.daldavik.infocable.model.instance.group.GroupInstance;
import de.daldavik.infocable.model.instance.port.PortInstance;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

public final class AttachmentMethods extends IfcaDatabaseMethods implements AttachmentSplitPath {

    /**
     * Private so that callers go through getInstance, which keeps one registered object per
     * Database.
     */
    private AttachmentMethods( Database db ){
        super(db);
    }

    /**
     * Returns the object already registered on the database, or creates and registers one on first
     * use.
     */
    public static AttachmentMethods getInstance(Database db){
        AttachmentMethods attachmentMethods = db.getDatabaseMethods( AttachmentMethods.class );
        if( Objects.isNull(attachmentMethods) ) {
            attachmentMethods = new AttachmentMethods( db );
            db.addDatabaseMethods( attachmentMethods );
        }
        return attachmentMethods;
    }

    /**
     * Get the attachments of this object
     * @return a collection of Attachments
     */
    public Collection<Attachment> getAttachmentsOfNetObject( NetObject netObject ) throws SQLException {
        // Instances take the union query that also returns catalog files; every other type uses
        // its own link table.
        if( Instance.class.isAssignableFrom(netObject.getClass()) )
            return getAttachmentsOfInstanceFromDatabase(( Instance ) netObject );
        return getAttachmentsOfNetObjectFromDatabase( netObject );
    }

    /**
     * The first branch returns attachments linked to this instance (DOC_TYPE 0), the second
     * returns files linked to its catalog object (DOC_TYPE 1). Both parts expose the same column
     * order, which the row loop depends on.
     */
    private List<Attachment> getAttachmentsOfInstanceFromDatabase( Instance instance) throws SQLException {
        List<Attachment> list = new ArrayList<>(2);
        CatalogObject co = instance.getCatalogObject();
        String sql = "select d.DZU_ID, DZU_NAME, EXB_ID, 0 DOC_TYPE from INFOCABLE.DATEIZUORDN~ d, INFOCABLE.KTI_DZU~ k where KTI_ID=? and k.DZU_ID=d.DZU_ID"
                + " union all select d.EXD_ID, EXD_NAME, EXB_ID, 1 DOC_TYPE from EX_DATEI d, EX_DATEI_KT k where KT_ID=? and k.EXD_ID=d.EXD_ID";
        IfcaDatabase db = getDatabase();
        AttachmentFactory factory = AttachmentFactory.getFactory(db, AttachmentFactory.class);
        PreparedStatement ps = db.getPreparedStatement(this.getClass().getSimpleName()+".getDocuments.instance", db.prepareSql(sql));
        // The statement is fetched under a fixed key and may be reused, so binding and executing
        // are done under one lock to keep other threads' parameters out.
        synchronized( ps ){
            ps.setObject(1, instance.getId());
            ps.setObject(2, co.getId());
            try(ResultSet rs = ps.executeQuery() ) {
                while (rs.next()) {
                    long id = rs.getLong(1);
                    String path = rs.getString(2);
                    // With an empty base path the stored name splits into directory part and file
                    // name; for "docs/a.pdf" with '/' as separator this gives "", "docs/" and
                    // "a.pdf". A name without a separator yields "" as relative path and the whole
                    // name as file name.
                    List<String> pathParts = splitPath(path, "");
                    int ordinal = rs.getInt(4);
                    // DOC_TYPE is matched against the enum ordinals; a value with no matching
                    // ordinal falls back to CATALOG.
                    AttachmentType attType = Arrays.stream(AttachmentType.values())
                            .filter(d -> d.ordinal() == ordinal).findFirst().orElse(AttachmentType.CATALOG);
                    Attachment attachment = factory.createDocument(instance, id, attType,
                            getBasePathById(rs.getLong(3)), pathParts.get(1), pathParts.get(2));
                    list.add(attachment);
                }
            }
        }
        return list;
    }

     /**
      * Handles non-instance owners; every row found here is typed INSTANCE regardless of owner
      * type.
      */
     private List<Attachment> getAttachmentsOfNetObjectFromDatabase(NetObject netObject) throws SQLException {
         List<Attachment> list = new ArrayList<>(2);
         IfcaDatabase ifcaDB = getDatabase();
         AttachmentFactory factory = AttachmentFactory.getFactory(ifcaDB, AttachmentFactory.class);
         // Throws IllegalArgumentException for owner classes that have no link table.
         String[] names = getDatabaseNamesOfDatabaseObject(netObject);
         PreparedStatement ps = getGatheringStatement(names[0], names[1]);
         synchronized( ps ) {
             ps.setLong(1, netObject.getId());
             try( ResultSet rs = ps.executeQuery() ){
                 while( rs.next() ) {
                     long id = rs.getLong(1);
                     String path = rs.getString(2);
                     List<String> pathParts = splitPath(path, "");
                     Attachment doc = factory.createDocument(netObject, id, AttachmentType.INSTANCE, getBasePathById(rs.getLong(3)), pathParts.get(1), pathParts.get(2));
                     list.add(doc);
                 }
             }
         }
         return list;
     }

     /**
      * Maps an owner class to its link table and owner-id column. Checks run in order and the
      * first assignable class wins, so a class matching several branches gets the earliest one.
      * Any other class throws IllegalArgumentException carrying the class name.
      */
     private String[] getDatabaseNamesOfDatabaseObject( IfcaDatabaseObject databaseObject ){
         Class objectClass = databaseObject.getClass();
         String tableName;
         String columnName;
         if( Instance.class.isAssignableFrom(objectClass) ){
                 tableName = "KTI_DZU";
                 columnName = "KTI_ID";
         }
         else if( GroupInstance.class.isAssignableFrom(objectClass) ){
                 tableName = "GRP_DZU";
                 columnName = "GRP_ID";
         }
         else if( Warehouse.class.isAssignableFrom(objectClass) ){
                 tableName = "KTI_DZU";
                 columnName = "KTI_ID";
         }
         else if( Wire.class.isAssignableFrom(objectClass) ){
                 tableName = "LTI_DZU";
                 columnName = "LTI_ID";
         }
         else if( CoreInstance.class.isAssignableFrom(objectClass) ) {
             tableName = "AEI_DZU";
             columnName = "AEI_ID";
         }
         else if( PortInstance.class.isAssignableFrom(objectClass) ) {
             tableName = "POI_DZU";
             columnName = "POI_ID";
         }
         else if( SignalPath.class.isAssignableFrom(objectClass) ) {
             tableName = "SWG_DZU";
             columnName = "SWG_ID";
         }
         else {
             throw new IllegalArgumentException( Objects.toString(objectClass, "null") );
         }
         return new String[]{ tableName, columnName };
     }

    /**
     * The table and column names are inserted into the SQL text, so they must come from
     * getDatabaseNamesOfDatabaseObject. The statement key includes the table name, giving each
     * link table its own cached statement.
     */
    private PreparedStatement getGatheringStatement( String tableName, String columnName ) throws SQLException {
        IfcaDatabase ifcaDB = getDatabase();
        String sql = String.format("select d.DZU_ID, DZU_NAME, EXB_ID from INFOCABLE.DATEIZUORDN~ d, INFOCABLE.%s~ x where %s=? and x.DZU_ID=d.DZU_ID",
                tableName, columnName);
        return ifcaDB.getPreparedStatement(this.getClass().getSimpleName()+".getDocuments."+tableName, ifcaDB.prepareSql(sql) );
    }

    /**
     * Add a new attachment to the database.
     * @param netObject NetObject
     * @param pathToNewFile path to the new attachment/file
     * @return the added attachment
     */
    public Attachment addDocument(NetObject netObject, ExternalBasePath currentBasePath, String pathToNewFile ) throws SQLException {
        String sql = "insert into INFOCABLE.DATEIZUORDN~ (DZU_ID, EXB_ID, DZU_NAME) values (?, ?, ?)";
        IfcaDatabase ifcaDB = getDatabase();
        // The new key is taken before any insert because both the attachment row and the link row
        // need it.
        long dzu_id = ifcaDB.getPrimaryKey("DATEIZUORDN");
        AttachmentFactory factory = AttachmentFactory.getFactory(ifcaDB, AttachmentFactory.class);
        String[] names = getDatabaseNamesOfDatabaseObject( netObject );
        String relativePath = splitPath( pathToNewFile, currentBasePath.getPath() ).get( 1 );
        // The stored name is the path without its base path. With base "/srv/" and file
        // "/srv/x/a.pdf" this is "x/" plus "a.pdf", giving "x/a.pdf".
        String dzu_name = relativePath+splitPath( pathToNewFile, currentBasePath.getPath() ).get( 2 );
        PreparedStatement ps = ifcaDB.getPreparedStatement( this.getClass().getSimpleName()+".addDocuments.dateizuordn", ifcaDB.prepareSql(sql));
        synchronized( ps ) {
            ps.setLong( 1, dzu_id );
            ps.setLong( 2, currentBasePath.getId() );
            ps.setString( 3, dzu_name );
            ps.execute();
        }
        // The link row is written second because it refers to the DZU_ID inserted just above.
        ps = getInsertStatement(names[0], names[1]);
        synchronized( ps ) {
            ps.setLong( 1, netObject.getId() );
            ps.setLong( 2, dzu_id );
            ps.execute();
        }
       // The returned attachment is built from the values just written, without reading them back.
       return factory.createDocument( netObject, dzu_id, AttachmentType.INSTANCE,  currentBasePath , relativePath,
               splitPath( pathToNewFile, currentBasePath.getPath() ).get( 2 ) );
    }

    /**
     * Return an insert Statement: insert into INFOCABLE.tableName (columnName, DZU_ID) values (?, ?)
     * Parameter 1 is the Id of the owner, parameter 2 the Id of the Attachment
     * @param tableName Name of the Table
     * @param columnName Name of the columns
     * @return the Statement
     */
    private PreparedStatement getInsertStatement( String tableName, String columnName ) throws SQLException {
        IfcaDatabase db = getDatabase();
        String sql = String.format("insert into INFOCABLE.%s~ (%s, DZU_ID) values (?, ?)", tableName, columnName);
        return db.getPreparedStatement( AttachmentMethods.class+".getInsertStatement."+tableName, db.prepareSql(sql) );
    }

    /**
     * The link table is chosen from the owner's class, and rows there with this DZU_ID are
     * deleted. The attachment is then also removed from the factory.
     */
    public void removeAttachment( Attachment attachment ) throws SQLException {
        IfcaDatabase db = getDatabase();
        String format = "delete from INFOCABLE.%s~ where DZU_ID=?";
        String tableName =  getDatabaseNamesOfDatabaseObject( attachment.getOwner() )[0];
        String sql = String.format(format, tableName);
        PreparedStatement ps = db.getPreparedStatement(this.getClass().getSimpleName()+".removeDocuments."+tableName, db.prepareSql(sql));
        synchronized( ps ) {
            ps.setObject(1, attachment.getId());
            ps.execute();
        }
        AttachmentFactory.getFactory(getDatabase(), AttachmentFactory.class).removeInstanceDocument(attachment.getId());
    }

    /**
     * gets a ExternalBasePath from the database by its id
     * @param exbId
     * @return the base path
     * @throws SQLException
     */
    public ExternalBasePath getBasePathById( long exbId ) throws SQLException {
        AttachmentFactory attachmentFactory = AttachmentFactory.getFactory(getDatabase(), AttachmentFactory.class );
        ExternalBasePath externalBasePath = attachmentFactory.getExternalBasePath( exbId );
        if( Objects.isNull( externalBasePath ) ){
            externalBasePath = getBasePathFromDatabase( exbId );
            attachmentFactory.putExternalBasePath( externalBasePath );
        }
        return externalBasePath;
    }

    /**
     * Returns null when no row has the given id.
     */
    private ExternalBasePath getBasePathFromDatabase( long exbId ) throws SQLException {
        IfcaDatabase db = getDatabase();
        String sql = "select EXB_ID, EXB_PATH, EXB_NAME from EX_BASEPATH where EXB_ID=?";
        PreparedStatement ps = db.getPreparedStatement( getClass().getSimpleName()+".getBasePathFromDatabase", db.prepareSql(sql) );
        synchronized( ps ){
            ps.setObject( 1, exbId );
            try( ResultSet rs = ps.executeQuery() ) {
                if( rs.next() )
                    return new ExternalBasePath(rs.getLong(1), rs.getString(2), rs.getString(3));
            }
        }
        return null;
    }

    /**
     * Lists only base paths whose EXB_PURPOSE has bit 1 set, read straight from the database
     * without going through the factory.
     */
    public List<ExternalBasePath> getBasePaths() throws SQLException{
        String sql = "select EXB_ID, EXB_PATH, EXB_NAME from EX_BASEPATH where BITAND(EXB_PURPOSE, 1) = 1";
        IfcaDatabase db = getDatabase();
        PreparedStatement ps = db.getPreparedStatement( this.getClass().getSimpleName()+".getBasePaths", db.prepareSql(sql) );
        List<ExternalBasePath> paths = new ArrayList<>(2);
        synchronized( ps ){
            try( ResultSet rs = ps.executeQuery() ){
                while( rs.next() ) {
                    ExternalBasePath basePath = new ExternalBasePath(rs.getLong(1), rs.getString(2), rs.getString(3));
                    paths.add(basePath);
                }
            }
        }
        return paths;
    }

    /**
     * Joins the root-instance ids of instances with their own attachments and of instances whose
     * ports have attachments, then drops duplicates. An SQLException is logged and turns into an
     * empty list.
     */
    public Collection<Long> getRootDocumentHolderIds(){
        try {
            // get all Instance with Documents
            Collection<Long> ktiIds = selectKtiIdFromKtiDzu();
            ktiIds.addAll( selectKtiIdFromPoiDzu() );
            return ktiIds.stream().distinct().collect( Collectors.toList() );
        } catch (SQLException ex) {
            Logger.getLogger(AttachmentMethods.class.getName()).log(Level.SEVERE, null, ex);
        }
        return Collections.emptyList();
    }

    /**
     * Without a planning context nothing is queried and the list stays empty. Otherwise each
     * linked KTI_ID is mapped to its root instance through p_get.getRootInstance, so duplicates
     * are possible.
     */
    private Collection<Long> selectKtiIdFromKtiDzu() throws SQLException {
        Collection<Long> ktiIds = new ArrayList<>(2);
        IfcaDatabase db = getDatabase();
        if( Objects.nonNull( db.getPlanning() ) ){
            String sql = "select p_get.getRootInstance(KTI_ID, PLV_ID) from INFOCABLE.KTI_DZU~";
            try(Statement s=db.createStatement(); ResultSet rs=s.executeQuery(db.prepareSql(sql)) ){
                while( rs.next() )
                    ktiIds.add(rs.getLong(1));
            }
        }
        return ktiIds;
    }

    /**
     * Same as the instance query, but starts from port attachments and maps each port's owning
     * KTI_ID to its root instance.
     */
    private Collection<Long> selectKtiIdFromPoiDzu() throws SQLException {
        Collection<Long> ktiIds = new ArrayList<>(2);
        IfcaDatabase db = getDatabase();
        if( Objects.nonNull( db.getPlanning() ) ) {
            String sql = "select p_get.getRootInstance(p.KTI_ID, p.PLV_ID) from INFOCABLE.POI~ p, INFOCABLE.POI_DZU~ pd where pd.POI_ID=p.POI_ID";
            try (Statement s = db.createStatement(); ResultSet rs = s.executeQuery(db.prepareSql(sql))) {
                while (rs.next())
                    ktiIds.add(rs.getLong(1));
            }
        }
        return ktiIds;
    }

    /**
     * Walks the built-in hierarchy of the root and collects attachments of every installed child
     * instance. Cable installations (StructureConstants KABEL) add wire and core attachments.
     * Other installations add port attachments and recurse into their own children. The result is
     * sorted case-insensitively by attachment name, and nothing is collected without a planning
     * context.
     */
    public Collection<Attachment> getAllChildDocumentsFromRootInstance( Instance rootInstance) throws SQLException {
        Collection<Attachment> documents = new ArrayList<>(2);
        if( Objects.nonNull( getDatabase().getPlanning() ) ) {
            InstanceHierarchyMethods hierarchyMethods = InstanceHierarchyMethods.getInstance(getDatabase());
            // Loads the hierarchy into rootInstance so that getAllChildren below returns its
            // children.
            hierarchyMethods.getBuiltInHierarchy(rootInstance);
            for (InstanceChildInstance child : rootInstance.getAllChildren()) {
                Instance installation = child.getInstallation();
                // Children without an installation are skipped.
                if( Objects.nonNull(installation) ) {
                    documents.addAll(getAttachmentsOfNetObject(installation) );
                    if( StructureConstants.testInstance(installation, "KABEL") )
                        documents.addAll( getDocumentsFromWireAndCoreInstances(installation));
                    else
                        documents.addAll( getDocumentsFromInstallation(installation) );
                }
            }
        }
        return documents.stream().sorted( (d1, d2) -> String.CASE_INSENSITIVE_ORDER.compare( d1.getName(), d2.getName())).collect( Collectors.toList() );
    }

    /**
     * Adds port attachments of the installation, then the attachments of everything below it
     * through the recursive root walk.
     */
    private Collection<Attachment> getDocumentsFromInstallation( Instance installation ) throws SQLException {
        Collection<Attachment> documents = getDocumentsFromInstancePortInstances(installation);
        documents.addAll(getAllChildDocumentsFromRootInstance(installation));
        return documents;
    }

    /**
     * Collects attachments of every port instance that PortInstanceMethods returns for the
     * instance.
     */
    public Collection<Attachment> getDocumentsFromInstancePortInstances( Instance instance) throws SQLException {
        Collection<Attachment> documents = new ArrayList<>(2);
        PortInstanceMethods portInstanceMethods = PortInstanceMethods.getInstance(getDatabase() );
        for( PortInstance portInstance: portInstanceMethods.getInstancePortInstances(instance) )
            documents.addAll( getAttachmentsOfNetObject(portInstance) );
        return documents;
    }


    /**
     * For a cable, joins the attachments of its wires with those of its core instances.
     */
    public Collection<Attachment> getDocumentsFromWireAndCoreInstances( Instance cableInstance ) throws SQLException {
        Collection<Attachment> documents = getDocumentsFromWireInstance(cableInstance);
        documents.addAll( getDocumentsFromCoreInstances(cableInstance) );
        return documents;
    }

    public Collection<Attachment> getDocumentsFromWireInstance( Instance cableInstance) throws SQLException {
        Collection<Attachment> documents = new ArrayList<>(2);
        WireInstanceMethods wireInstanceMethods = WireInstanceMethods.getInstance(getDatabase() );
        for( Wire wire: wireInstanceMethods.getWires(cableInstance) )
            documents.addAll( getAttachmentsOfNetObject(wire) );
        return documents;
    }

    public Collection<Attachment> getDocumentsFromCoreInstances( Instance cableInstance) throws SQLException {
        Collection<Attachment> documents = new ArrayList<>(2);
        CoreInstanceMethods coreInstanceMethods = CoreInstanceMethods.getInstance(getDatabase() );
        for( CoreInstance coreInstance: coreInstanceMethods.getCoreInstancesFromCable(cableInstance) )
            documents.addAll( getAttachmentsOfNetObject(coreInstance) );
        return documents;
    }

    /**
     * Returns the ids from instanceIds that have an attachment of their own, or whose catalog type
     * has catalog files in EX_DATEI_KT. The ids are queried in batches, each batch formatted into
     * the IN list, and no query runs when the iterator yields nothing.
     */
    public Collection<Long> getDocumentHolderIdsOfKtiIds( Collection<Long> instanceIds) throws SQLException {
        Collection<Long> docHolderIds = new ArrayList<>(2);
        IfcaDatabase db = getDatabase();
        IdIterator<Long> iterator = new IdIterator(instanceIds.stream());
        String format =
                "  select i.KTI_ID, i.KT_ID" +
                "   from INFOCABLE.KTI~ i" +
                "   where i.KTI_ID in (%s)" +
                "     and (i.KTI_ID in (select KTI_ID from INFOCABLE.KTI_DZU~)" +
                "       or i.KT_ID in (select KT_ID from INFOCABLE.EX_DATEI_KT))";
        while( iterator.hasNext() ) {
            String sql = String.format(format, iterator.nextIds());
            try( Statement s = db.createStatement(); ResultSet rs = s.executeQuery(db.prepareSql(sql)) ) {
                while (rs.next())
                    docHolderIds.add(rs.getLong(1));
            }
        }
        return docHolderIds;
    }

    /**
     * Returns a new empty list on every call.
     */
    public List<NetObject> getAllAttachmentOwners(){
        return new ArrayList<>(2);
    }

}
