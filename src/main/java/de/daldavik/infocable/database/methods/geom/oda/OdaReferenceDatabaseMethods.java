/*
 * Stores and reads DXF drawing references in database tables. DXF_REFERENCE holds the name, size,
 * time and drawing bytes in a blob. DXF_REF_LOGICAL holds placement, the layer-visibility string,
 * the parent name and the visible flag, and DXF_REF_LAYERNAME holds one row per layer. CPF_DXF
 * ties a top-level reference to a locality. Creation must call addReference first, because every
 * later insert needs the DR_ID it assigns. Reads go through OdaDxfReferenceFactory so that
 * references it already holds are reused, and each statement cached by the database is locked
 * while its parameters are bound and run.
 */
package de.daldavik.infocable.database.methods.geom.oda;

import com.opendesign.core.OdError;
import com.opendesign.td.OdDbBlockReference;
import com.opendesign.td.OdDbBlockTableRecord;
import com.opendesign.td.OdDbDatabase;
import com.opendesign.td.OpenMode;

import de.daldavik.core.database.Database;
import de.daldavik.core.util.FileUtil;
import de.daldavik.core.util.ThreadUtil;
import de.daldavik.core.util.debug.LoggingHandler;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.database.IfcaDatabaseMethods;
import de.daldavik.infocable.database.methods.infrastructure.InfraStructureMethods;
import de.daldavik.infocable.geom.oda.file.IfcaProjects;
import de.daldavik.infocable.geom.oda.model.factories.net.reference.OdaAddReferenceUtil;
import de.daldavik.infocable.geom.oda.model.factories.net.reference.OdaDxfReferenceFactory;
import de.daldavik.infocable.geom.oda.model.net.referenceLoader.ReferenceLoader;
import de.daldavik.infocable.geom.oda.model.object.dxf.DxfRefLayername;
import de.daldavik.infocable.geom.oda.model.object.dxf.DxfReference;
import de.daldavik.infocable.model.infrastructure.Locality;
import de.daldavik.oda.core.db.util.OdaGeomUtil;
import de.daldavik.oda.core.exception.OdErrorLogger;
import de.daldavik.oda.memory.OdaMemoryTransaction;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.vecmath.Point3d;

/**
 * Query and update methods for DXF references, bound to one Database; the constructor is private,
 * so instances come from getInstance.
 */
public class OdaReferenceDatabaseMethods extends IfcaDatabaseMethods {
  private static final Logger LOG=Logger.getLogger(OdaReferenceDatabaseMethods.class.getName());
  static {
    // Sends this class's records, including the SEVERE entries from methods that catch SQL and IO
    // errors, to the shared application handler.
    LOG.addHandler(LoggingHandler.getInstance());
  }
  private OdaReferenceDatabaseMethods(Database database) { super(database); }
  /**
   * Returns the instance already registered with the database, and creates and registers one only
   * when none is found, so later calls with the same database reuse it.
   */
  public static OdaReferenceDatabaseMethods getInstance(Database database) {
    OdaReferenceDatabaseMethods odaReferenceDatabaseMethods=database.getDatabaseMethods(OdaReferenceDatabaseMethods.class);
    if(Objects.isNull(odaReferenceDatabaseMethods)) {
      odaReferenceDatabaseMethods=new OdaReferenceDatabaseMethods(database);
      database.addDatabaseMethods(odaReferenceDatabaseMethods);
    }
    return odaReferenceDatabaseMethods;
  }

  /**
   * Builds one of three queries: the CPF_DXF link only, the floor link only, or both joined by
   * UNION. For example, with CPF_DXF present and etgId 5, both halves run with four parameters;
   * with CPF_DXF present and etgId 0, only the CPF_DXF half runs.
   */
  public Collection<DxfReference> getDrawingReferences(Locality locality) throws SQLException, InterruptedException {
    Collection<DxfReference> drawingReferences=new ArrayList<>(2);
    long etgId=locality.getEtgId();
    long cpfId=locality.getCpfId();
    IfcaDatabase db=getDatabase();
    // Checks the schema on each call; the CPF_DXF half is added only when that table exists in
    // INFOCABLE.
    boolean cpfDxfExists=db.objectExists("CPF_DXF","INFOCABLE","TABLE");
    String sql="";
    String key=".floor";
    if(cpfDxfExists) {
      sql="select r.DR_ID, r.DR_NAME, "+
        "       l.DRL_LOGNAME, "+
        "       l.DRL_ORIGIN_X, l.DRL_ORIGIN_Y, l.DRL_ORIGIN_Z, "+
        "       l.DRL_ROTATION, l.DRL_SCALE, l.DRL_LEVELS, l.DRL_VISIBLE ,r.PRO_ID "+
        "from DXF_REFERENCE r, DXF_REF_LOGICAL l, CPF_DXF c "+
        "where c.ETG_ID=? and c.CPF_ID=? and c.DR_ID=l.DR_ID and l.DR_ID=r.DR_ID";
      key=".area";
    }
    if(etgId>0) {
      if(cpfDxfExists) { sql+=" union "; }
      sql+="select r.DR_ID, r.DR_NAME, "+
          "       l.DRL_LOGNAME, "+
          "       l.DRL_ORIGIN_X, l.DRL_ORIGIN_Y, l.DRL_ORIGIN_Z, "+
          "       l.DRL_ROTATION, l.DRL_SCALE, l.DRL_LEVELS, l.DRL_VISIBLE, r.PRO_ID "+
          "from DXF_REFERENCE r, DXF_REF_LOGICAL l, ETAGE e "+
          "where e.ETG_ID=? and l.CPF_ID=? and e.ETG_VEKTOR_DWG=l.DRL_LOGNAME and l.DR_ID=r.DR_ID";
      key=".floor";
    }
    // The key suffix is part of the cache key, so the SQL texts of different shapes are held as
    // separate prepared statements.
    PreparedStatement ps=db.getPreparedStatement(OdaReferenceDatabaseMethods.class+".getDrawingReferences"+key,sql);
    // The prepared statement is shared through the database cache, so binding and running must not
    // interleave with another thread using it.
    synchronized(ps) {
      // Both halves take ETG_ID first and CPF_ID second, so these two binds serve either single
      // query; the UNION form needs the second pair as well.
      ps.setLong(1,etgId);
      ps.setLong(2,cpfId);
      if(cpfDxfExists&&etgId>0) {
        ps.setLong(3,etgId);
        ps.setLong(4,cpfId);
      }
      try(ResultSet rs=ps.executeQuery()) {
        OdaDxfReferenceFactory drawingReferenceFactory=OdaDxfReferenceFactory.getInstance();
        while(rs.next()) {
          long drId=rs.getLong(1);
          // A reference the factory already holds is returned as it is, and the rest of its row is
          // not read; only unknown ids are built from the row.
          DxfReference dxfReference=drawingReferenceFactory.getDxfReference(drId);
          if(Objects.isNull(dxfReference)) {
            // Lets a cancelled loading thread stop before each new reference is built; references
            // found in the factory skip this check.
            ThreadUtil.checkCurrentThreadIsntInterrupted();
            String name=rs.getString(2);
            String logName=rs.getString(3);
            double x=rs.getDouble(4);
            double y=rs.getDouble(5);
            double z=rs.getDouble(6);
            double angle=rs.getDouble(7);
            double scale=rs.getDouble(8);
            String vLayer=rs.getString(9);
            // PRO_ID, column 11, is used only to look up the project directory.
            long proId=rs.getLong(11);
            dxfReference=drawingReferenceFactory.createDrawingReference(drId,cpfId,etgId,name,logName);
            dxfReference.setTransform(x,y,z,angle,scale);
            dxfReference.setLocality(locality);
            addProjektName(dxfReference,proId);
            if(vLayer!=null&&vLayer.length()>0) { }
            // Any positive DRL_VISIBLE counts as visible, so 1 gives true and 0 gives false.
            boolean visible=rs.getInt(10)>0;
            dxfReference.setVisible(visible);
          }
          // UNION drops rows that are identical in both halves, so a reference found through both
          // links is added once.
          drawingReferences.add(dxfReference);
        }
      }
    }
    return drawingReferences;
  }

  /**
   * Sets the project directory from PROJEKT; when no row matches, the reference is left unchanged.
   */
  private void addProjektName(DxfReference reference,long proId) throws SQLException {
    Database db=getDatabase();
    String sql="select PRO_VERZEICH from PROJEKT where PRO_ID=?";
    PreparedStatement ps=db.getPreparedStatement(OdaReferenceDatabaseMethods.class+".addProjektName",sql);
    synchronized(ps) {
      ps.setLong(1,proId);
      try(ResultSet rs=ps.executeQuery()) {
        if(rs.next()) {
          String proj_verzeich=rs.getString(1);
          reference.setProjVerzeich(proj_verzeich);
        }
      }
    }
  }

  /**
   * Loads the stored drawing of one reference into the given ODA database. If no row exists for
   * the DR_ID, nothing happens, and a null blob throws NullPointerException carrying the message.
   * The blob stream is closed as soon as loadReferences returns, so the loader must read it during
   * the call.
   */
  public void readDXFDocument(DxfReference reference,OdDbDatabase odaDatabase,String message,String key) throws SQLException,IOException {
    Database db=getDatabase();
    String sql="select DR_DATA from DXF_REFERENCE where DR_ID=?";
    PreparedStatement ps=db.getPreparedStatement(OdaReferenceDatabaseMethods.class+".readDXFDocument",sql);
    synchronized(ps) {
      ps.setLong(1,reference.getDrId());
      try(ResultSet rs=ps.executeQuery()) {
        if(rs.next()) {
          Blob blob=Objects.requireNonNull(rs.getBlob(1),message);
          try(InputStream inputStream=blob.getBinaryStream()) {
            loadReferences(inputStream,reference,odaDatabase,key);
          }
        }
      }
    }
  }

  /**
   * Key "Default" loads the reference with its stored visibility, and "Manager" forces it visible
   * first; any other key loads nothing, and a null key throws.
   */
  private void loadReferences(InputStream inputStream,DxfReference dxfReference,OdDbDatabase odaDatabase,String key) throws SQLException {
    if(Objects.nonNull(inputStream)) {
      if(key.equals("Default")) {
        ReferenceLoader.getInstance().loadDxfReference(getDatabase(),odaDatabase,inputStream,dxfReference);
      } else if(key.equals("Manager")) {
        dxfReference.setVisible(true);
        ReferenceLoader.getInstance().loadDxfReference(getDatabase(),odaDatabase,inputStream,dxfReference);
      }
    }
  }

  /**
   * Turns the stored DRL_LEVELS string into layer numbers and marks each listed layer row as on
   * when its number is in that list. For example, a layer numbered 2 is on only if 2 is among the
   * parsed numbers.
   */
  public List<DxfRefLayername> getDxfRefLayernames(long drId, String drlLevels) throws SQLException {
    List<DxfRefLayername> dxfRefLayernames=new ArrayList<>(2);
    IfcaDatabase db=getDatabase();
    String sql="select DRN_NAME, DRN_LAYER from DXF_REF_LAYERNAME WHERE DR_ID = ?";
    PreparedStatement ps=db.getPreparedStatement(OdaReferenceDatabaseMethods.class+".getNamesOfLevels",sql);
    List<Integer> drnLayers=DxfRefLayername.getDrnLayers(drlLevels);
    synchronized(ps) {
      ps.setLong(1,drId);
      try(ResultSet rs=ps.executeQuery()) {
        while(rs.next()) {
          String drnName=rs.getString(1);
          // Names containing "|", which DXF uses for layers that belong to an external reference,
          // are left out.
          if(!drnName.contains("|")) {
            int drnLayer=rs.getInt(2);
            // Layer 0 named "DEFAULT" in any letter case is shown as "0"; a "DEFAULT" on any other
            // layer number keeps its name.
            if(drnLayer==0&&drnName.toUpperCase().equals("DEFAULT")) drnName="0";
            DxfRefLayername dxfRefLayername=new DxfRefLayername(drId,drnName,drnLayer,drnLayers.contains(drnLayer));
            dxfRefLayernames.add(dxfRefLayername);
          }
        }
      }
    }
    return dxfRefLayernames;
  }

  /**
   * Deletes the reference and every descendant in one transaction. Any SQLException rolls back all
   * deletes so far, logs the error and returns false instead of throwing.
   */
  public boolean deleteReferences(DxfReference reference) {
    try {
      getDatabase().startTransaction();
      for(DxfReference dxfReference:getOdaDrawingReferences(reference)) { deleteDXF_REFERENCE(dxfReference.getDrId()); }
      getDatabase().commitTransaction();
      return true;
    } catch(SQLException ex) {
      getDatabase().rollbackTransaction();
      LOG.log(Level.SEVERE,ex.getLocalizedMessage(),ex);
      return false;
    }
  }

  /**
   * Breadth-first collection of the reference and all its descendants, found through
   * DRL_PARENTNAME, which matches a parent's DR_NAME in the same project. The result always
   * starts with the given reference.
   */
  private Collection<DxfReference> getOdaDrawingReferences(DxfReference dxfReference) throws SQLException {
    List<DxfReference> odaDrawingReferences=new ArrayList<>(2);
    IfcaDatabase db=getDatabase();
    String format="select sub.DR_ID, sub.DR_NAME from INFOCABLE.DXF_REFERENCE sub, "+
        " INFOCABLE.DXF_REF_LOGICAL l, "+
        "INFOCABLE.DXF_REFERENCE ref "+
        "where ref.DR_ID=%d and ref.DR_NAME=l.DRL_PARENTNAME and l.DR_ID=sub.DR_ID and sub.PRO_ID=ref.PRO_ID";
    // The given reference is placed first, and the loop below appends children while it walks. For
    // example, A with children B and C, where B has child D, gives A, B, C, D.
    odaDrawingReferences.add(dxfReference);
    for(int i=0; i<odaDrawingReferences.size(); i++) {
      // One query per collected reference, with the id written into the SQL text by %d; the loop
      // ends once no later entry yields new children.
      String sql=String.format(format,odaDrawingReferences.get(i).getDrId());
      try(Statement s=db.createStatement(); ResultSet rs=s.executeQuery(sql)) {
        while(rs.next()) {
          // Children carry only their id and name, with an empty third value and no locality,
          // which is all the delete needs.
          odaDrawingReferences.add(new DxfReference(rs.getLong(1),rs.getString(2),"",null)); //FIXME: null ersetzen
        }
      }
    }
    return odaDrawingReferences;
  }

  /**
   * Deletes the row and evicts the id from the factory, so later lookups do not return a deleted
   * reference. It does not commit; the caller owns the transaction.
   */
  private void deleteDXF_REFERENCE(long drId) throws SQLException {
    IfcaDatabase db=getDatabase();
    String sql="delete from DXF_REFERENCE where DR_ID=?";
    PreparedStatement ps=db.getPreparedStatement(OdaReferenceDatabaseMethods.class+".deleteReference",sql);
    synchronized(ps) {
      ps.setLong(1,drId);
      ps.execute();
      OdaDxfReferenceFactory.getInstance().removeDrawingReference(drId);
    }
  }

  /**
   * Stores a new top-level reference and its direct external references. addReference assigns the
   * DR_ID first. The layer rows, the logical row with a null parent and the CPF_DXF link all use
   * that id, and the external references are added last because they link to the stored parent.
   */
  public void createDXFReference(DxfReference dxfReference,File file) throws SQLException,IOException {
    OdaAddReferenceUtil odaAddReferenceUtil=new OdaAddReferenceUtil(file);
    dxfReference.setParrentFilePathName(file.getPath());
    addReference(dxfReference,file);
    List<String> logicalNames=odaAddReferenceUtil.getLogicalNames();
    List<DxfRefLayername> dxfRefLayernames=insertIntoDxfRefLayername(odaAddReferenceUtil,dxfReference);
    insertIntoDxfRefLogical(dxfReference,null,dxfRefLayernames);
    addCpfDxf(dxfReference);
    addXRef(dxfReference,odaAddReferenceUtil,logicalNames,file);
  }

  /**
   * Walks the external references of the file inside a memory transaction that is closed at the
   * end. An SQL or IO error on one reference is logged and the walk goes on, while an OdError ends
   * the whole walk and is logged.
   */
  private void addXRef(DxfReference dxfReference,OdaAddReferenceUtil odaAddReferenceUtil,List<String> logicalNames,File file) {
    try(OdaMemoryTransaction odaMemoryTransaction=new OdaMemoryTransaction()) {
      odaAddReferenceUtil.getExternalReferences(OpenMode.kForRead,odDbBlockReference -> {
        try {
          createDXF_XRef(dxfReference,file,odDbBlockReference);
        } catch(SQLException|IOException ex) {
          LOG.log(Level.SEVERE,ex.getLocalizedMessage(),ex);
        }
      });
    } catch(OdError err) {
      OdErrorLogger.logOdError(err);
    }
  }

  /**
   * Stores one external reference as a child of the given parent. Nested references inside the
   * child file are not read here.
   */
  private void createDXF_XRef(DxfReference parentDrawingReference,File parentFile,OdDbBlockReference odDbBlockReference) throws SQLException,IOException {
    Point3d position=OdaGeomUtil.cnvToPoint3d(odDbBlockReference.position());
    OdDbBlockTableRecord odDbBlockTableRecord=OdDbBlockTableRecord.cast(odDbBlockReference.blockTableRecord().safeOpenObject(OpenMode.kForRead));
    String pathName=odDbBlockTableRecord.pathName();
    // The whole path is lowercased and ".dwg" becomes ".dxf", so "Sub\Floor1.DWG" turns into
    // "sub\floor1.dxf". It is tried first as given, then relative to the parent file's folder.
    String name=pathName.toLowerCase().replace(".dwg",".dxf");
    File file=new File(name);
    if(!file.exists()) {
      file=new File(parentFile.getParent(),pathName.toLowerCase().replace(".dwg",".dxf"));
    }
    if(file.exists()) { //FIXME: else-teil
      String newPathName=file.getPath();
      String pathNameModified=IfcaProjects.getDrName(newPathName);
      // DR_ID stays 0 until addReference assigns the sequence value.
      DxfReference dxfReference=new DxfReference(0,pathNameModified,odDbBlockTableRecord.getName(),parentDrawingReference.getLocality());
      // X and Y come from the insertion point, while Z is taken from the parent's origin.
      dxfReference.setOrigin(new Point3d(position.getX(),position.getY(),parentDrawingReference.getOrigin().getZ()));
      dxfReference.setAngle(odDbBlockReference.rotation());
      // Only the X scale factor is kept, as one uniform scale.
      dxfReference.setScale(odDbBlockReference.scaleFactors().getSx());
      dxfReference.setLogName(odDbBlockTableRecord.getName());
      // An unloaded external reference is stored as invisible.
      dxfReference.setVisible(!odDbBlockTableRecord.isUnloaded());
      // The parent link must be set before addReference, which puts only references without a
      // parent into the factory; children therefore stay out of it.
      dxfReference.setParentDxfReference(parentDrawingReference);
      parentDrawingReference.addChild(dxfReference);
      OdaAddReferenceUtil odaAddReferenceUtil=new OdaAddReferenceUtil(file);
      addReference(dxfReference,file);
      List<DxfRefLayername> dxfRefLayernames=insertIntoDxfRefLayername(odaAddReferenceUtil,dxfReference);
      // Writes the parent's DR_NAME as its file name, which then goes into DRL_PARENTNAME;
      // getOdaDrawingReferences finds children by this value.
      setFilePathForParent(parentDrawingReference);
      insertIntoDxfRefLogical(dxfReference,parentDrawingReference.getOperatorDatabaseFileName(),dxfRefLayernames);
    }
  }

  /**
   * Replaces the stored drawing and metadata of an existing reference; SQL and IO errors are
   * logged, not thrown.
   */
  public void updateMainReference(DxfReference mainReference,File dxfFileParent) {
    try {
      updateReferenceBlob(mainReference,dxfFileParent);
    } catch(SQLException|IOException ex) {
      LOG.log(Level.SEVERE,ex.getLocalizedMessage(),ex);
    }
  }

  /**
   * Wraps createSub_DXF_XRef and logs its SQL and IO errors instead of throwing them.
   */
  public void addSubReference(DxfReference originalReference,DxfReference subDrawingReference,OdaAddReferenceUtil odaAddReferenceUtil,File subRefFile) {
    try {
      createSub_DXF_XRef(originalReference,subDrawingReference,subRefFile);
    } catch(SQLException|IOException ex) {
      LOG.log(Level.SEVERE,ex.getLocalizedMessage(),ex);
    }
  }

  /**
   * Adds a reference for subRefFile as a sibling of originalReference under the same parent,
   * copying its origin, rotation and scale. The original must have a parent, or
   * setFilePathForParent fails on null. Nothing is stored when the file does not exist.
   */
  public void createSub_DXF_XRef(DxfReference originalReference,DxfReference subDrawingReference,File subRefFile) throws SQLException,IOException {
    Point3d location=originalReference.getOrigin();
    double rotation=originalReference.getAngle();
    double scale=originalReference.getScale();
    String logName=subDrawingReference.getLogName();
    if(subRefFile.exists()) { //FIXME: else-teil
      DxfReference reference=new DxfReference(0,subDrawingReference.getDrName(),subDrawingReference.getLogName(),originalReference.getLocality());
      reference.setOrigin(new Point3d(location.getX(),location.getY(),originalReference.getOrigin().getZ()));
      reference.setAngle(rotation);
      reference.setScale(scale);
      reference.setLogName(logName);
      // Sub-references are always stored as visible.
      reference.setVisible(true);
      DxfReference parentDrawing=originalReference.getParentDxfReference();
      setFilePathForParent(parentDrawing);
      reference.setParentDxfReference(parentDrawing);
      originalReference.copyChildTransform(reference);
      parentDrawing.addChild(reference);
      OdaAddReferenceUtil odaAddReferenceUtil=new OdaAddReferenceUtil(subRefFile);
      addReference(reference,subRefFile);
      List<DxfRefLayername> dxfRefLayernames=insertIntoDxfRefLayername(odaAddReferenceUtil,reference);
      // Uses the variant that writes the plain origin and turns every layer on.
      addRefLogicalDeleteOffLayerFunction(reference,reference.getParentDxfReference().getOperatorDatabaseFileName(),dxfRefLayernames);
    }
  }

  /**
   * Deletes only this one row and evicts it from the factory; unlike deleteReferences it neither
   * walks descendants nor opens a transaction.
   */
  public void deleteSub_DXF_XRef(DxfReference origReference) {
    try {
      deleteDXF_REFERENCE(origReference.getDrId());
    } catch(SQLException e) {

    }
  }

  /**
   * The value set here is what child rows store as DRL_PARENTNAME.
   */
  private void setFilePathForParent(DxfReference parent) {
    parent.setOperatorDatabaseFileName(parent.getDrName());
  }

  /**
   * The PL/SQL block inserts the row with the next sequence value and an empty blob, then returns
   * CURRVAL through parameter 5. The row is then selected FOR UPDATE to lock it and get a writable
   * blob.
   */
  private void addReference(DxfReference dxfReference,File file) throws SQLException,IOException {
    IfcaDatabase db=getDatabase();
    String sql="begin  insert into DXF_REFERENCE (DR_ID,PRO_ID,DR_NAME,DR_TIME,DR_SIZE,DR_DATA) "+
        " select S_DXF_REFERENCE.NEXTVAL, ?, ?, ?, ?, EMPTY_BLOB() from dual; "+
        " ? := S_DXF_REFERENCE.CURRVAL;"+
        "end;";
    CallableStatement cs=db.prepareCall(OdaReferenceDatabaseMethods.class+".createDXFReference.DXF_REFERENCE",sql);
    OdaDxfReferenceFactory drawingReferenceFactory=OdaDxfReferenceFactory.getInstance();
    synchronized(cs) {
      // PRO_ID comes from the project of the current planning.
      cs.setLong(1,db.getPlanning().getProject().getId());

      cs.setString(2,dxfReference.getDrName());
      // DR_TIME and DR_SIZE record the file's modification time and length in bytes.
      cs.setDate(3,new Date(file.lastModified()));
      cs.setLong(4,file.length());
      cs.registerOutParameter(5, Types.INTEGER);
      cs.execute();
      dxfReference.setDrId(cs.getLong(5));

      // Only references without a parent go into the factory.
      if(!dxfReference.hasParentDxfReference()) {
        drawingReferenceFactory.putDrawingReference(dxfReference);
      }
    }
    sql="select DR_DATA from DXF_REFERENCE where DR_ID=? for update";
    PreparedStatement ps=db.getPreparedStatement(OdaReferenceDatabaseMethods.class+".createDXFReference.DR_DATA",sql);
    synchronized(ps) {
      ps.setLong(1,dxfReference.getDrId());
      try(ResultSet rs=ps.executeQuery()) {
        if(rs.next()) {
          Blob blob=rs.getBlob(1);
          byte[] buffer=new byte[1024];
          int bytesRead;
          // Blob positions start at 1 and advance by the bytes written. For 2500 bytes the writes
          // start at 1, 1025 and 2049, ending at offset 2501.
          long offset=1;
          // The bytes written are those of the stream FileUtil.getZipInputStream returns for the
          // file; odaExportDXFReference later reads the blob as a ZIP archive.
          try(InputStream zIs=FileUtil.getZipInputStream(file, file.getName())) {
            while((bytesRead=zIs.read(buffer))!=-1) {
              offset=offset+blob.setBytes(offset,buffer,0,bytesRead);
            }
          }
        }
      }
    }
  }

  /**
   * Updates project, time and size, then overwrites the blob in place from position 1.
   */
  private void updateReferenceBlob(DxfReference dxfReference,File file) throws SQLException,IOException {
    IfcaDatabase db=getDatabase();
    String sql="update DXF_REFERENCE set PRO_ID=?, DR_TIME=?, DR_SIZE=?" + "WHERE DR_ID = ?";
    PreparedStatement ps1=db.getPreparedStatement(OdaReferenceDatabaseMethods.class+"#updateReferenceBlob"+".updateInfo",sql);
    synchronized(ps1) {
      // Parameter 4 is bound first, but only the index matters, not the order of binding.
      ps1.setLong(4,dxfReference.getDrId());

      ps1.setLong(1,db.getPlanning().getProject().getId());
      ps1.setDate(2,new Date(file.lastModified()));
      ps1.setLong(3,file.length());
      ps1.executeUpdate();
    }
    sql="select DR_DATA from DXF_REFERENCE where DR_ID=? for update";
    PreparedStatement ps=db.getPreparedStatement(OdaReferenceDatabaseMethods.class+".updateReferenceBlob.DR_DATA",sql);
    synchronized(ps) {
      ps.setLong(1,dxfReference.getDrId());
      try(ResultSet rs=ps.executeQuery()) {
        if(rs.next()) {
          Blob blob=rs.getBlob(1);
          byte[] buffer=new byte[1024];
          int bytesRead;
          long offset=1;
          try(InputStream zIs=FileUtil.getZipInputStream(file, file.getName())) {
            while((bytesRead=zIs.read(buffer))!=-1) {
              offset=offset+blob.setBytes(offset,buffer,0,bytesRead);
            }
          }
          // Cuts off stale bytes left from longer earlier content. For example, old 3000 bytes and
          // new 2500 end at offset 2501, giving truncate(2500).
          blob.truncate(offset-1);
        }
      }
    }
  }

  /**
   * Inserts one row per layer read from the file, with DR_ID bound once for all of them, and
   * returns the same list for the DRL_LEVELS value. It must run after addReference has set the
   * DR_ID; an empty list inserts nothing.
   */
  private List<DxfRefLayername> insertIntoDxfRefLayername(OdaAddReferenceUtil odaAddReferenceUtil,DxfReference dxfReference) throws SQLException {
    IfcaDatabase db=getDatabase();
    String sql="insert into INFOCABLE.DXF_REF_LAYERNAME (DR_ID, DRN_NAME, DRN_LAYER) values (?, ?, ?)";
    PreparedStatement ps=db.getPreparedStatement(OdaReferenceDatabaseMethods.class+"#insertIntoDxfRefLayername",sql);
    List<DxfRefLayername> dxfRefLayernames;
    synchronized(ps) {
      ps.setLong(1,dxfReference.getDrId());
      dxfRefLayernames=odaAddReferenceUtil.getDxfRefLayernames(dxfReference.getDrId());
      for(DxfRefLayername dxfRefLayername:dxfRefLayernames) {
        ps.setString(2,dxfRefLayername.getDrnName());
        ps.setInt(3,dxfRefLayername.getDrnLayer());
        ps.execute();
      }
    }
    return dxfRefLayernames;
  }

  /**
   * Writes the logical row with the plain origin rather than the virtual one. DRL_NESTDEPTH is
   * fixed at 0.
   */
  private void addRefLogicalDeleteOffLayerFunction(DxfReference dxfReference,String parentName,List<DxfRefLayername> dxfRefLayernames) throws SQLException {
    IfcaDatabase db=getDatabase();
    String sql="insert into DXF_REF_LOGICAL " +
        " (DR_ID,CPF_ID,DRL_LOGNAME,DRL_PARENTNAME, " +
        " DRL_ORIGIN_X,DRL_ORIGIN_Y,DRL_ORIGIN_Z, " +
        " DRL_ROTATION,DRL_SCALE,DRL_NESTDEPTH,DRL_LEVELS, DRL_VISIBLE) " +
        "values (?,?,?,?,?,?,?,?,?,0,?,?)";
    PreparedStatement ps=db.getPreparedStatement(OdaReferenceDatabaseMethods.class+"#addRefLogical",sql);
    synchronized(ps) {
      ps.setLong(1,dxfReference.getDrId());
      ps.setLong(2,dxfReference.getCpfId());
      ps.setObject(3,dxfReference.getLogName());
      ps.setObject(4,parentName);
      ps.setDouble(5,dxfReference.getOrigin().getX());
      ps.setDouble(6,dxfReference.getOrigin().getY());
      ps.setDouble(7,dxfReference.getOrigin().getZ());
      ps.setDouble(8,dxfReference.getAngle());
      ps.setDouble(9,dxfReference.getScale());
      // Marks every layer as on as one range; five layers give "0-4".
      ps.setString(10, "0" + "-" + (dxfRefLayernames.size() - 1));
      ps.setInt(11,dxfReference.isVisible()?1:0);
      ps.execute();
    }
  }

  /**
   * Writes the logical row with the virtual origin and DRL_LEVELS built from the layer list.
   * DRL_NESTDEPTH is fixed at 0.
   */
  private void insertIntoDxfRefLogical(DxfReference dxfReference,String parentName,List<DxfRefLayername> dxfRefLayernames) throws SQLException {
    IfcaDatabase db=getDatabase();
    String sql="insert into DXF_REF_LOGICAL " +
        "  (DR_ID,CPF_ID,DRL_LOGNAME,DRL_PARENTNAME, " +
        "DRL_ORIGIN_X,DRL_ORIGIN_Y,DRL_ORIGIN_Z, " +
        "  DRL_ROTATION,DRL_SCALE,DRL_NESTDEPTH,DRL_LEVELS, DRL_VISIBLE)" +
        "values (?, ?, ?, ?, ?, ?, ?, ?, ?, 0, ?, ?)";
    PreparedStatement ps=db.getPreparedStatement(OdaReferenceDatabaseMethods.class+"#addRefLogical",sql);
    synchronized(ps) {
      ps.setLong(1,dxfReference.getDrId());
      ps.setLong(2,dxfReference.getCpfId());
      ps.setObject(3,dxfReference.getLogName());
      // parentName is null for a top-level reference, as createDXFReference passes it.
      ps.setObject(4,parentName);
      ps.setDouble(5,dxfReference.getVirtualOrigin().getX());
      ps.setDouble(6,dxfReference.getVirtualOrigin().getY());
      ps.setDouble(7,dxfReference.getVirtualOrigin().getZ());
      ps.setDouble(8,dxfReference.getAngle());
      ps.setDouble(9,dxfReference.getScale());
      ps.setString(10, DxfRefLayername.getDrlLevels(dxfRefLayernames));
      ps.setInt(11,dxfReference.isVisible()?1:0);
      ps.execute();
    }
  }

  /**
   * Links a reference to its locality; getDrawingReferences, getDxfReferenceLocality and
   * getDxfReference all join through this table.
   */
  private void addCpfDxf(DxfReference reference) throws SQLException {
    IfcaDatabase db=getDatabase();
    String sql="insert into CPF_DXF (CPF_ID,ETG_ID,DR_ID) values (?,?,?)";
    PreparedStatement ps=db.getPreparedStatement(OdaReferenceDatabaseMethods.class+"#addCpfDxf", sql);
    synchronized(ps) {
      ps.setLong(1,reference.getCpfId());
      ps.setLong(2,reference.getEtgId());
      ps.setLong(3,reference.getDrId());
      ps.execute();
    }
  }

  /**
   * Reads the blob as a ZIP archive and copies the first entry whose name ends in ".dxf" to the
   * stream. The suffix check is case-sensitive; when no entry matches, nothing is written.
   */
  public void odaExportDXFReference(DxfReference reference,OutputStream outputStream,String message) throws SQLException,IOException,InterruptedException {
    Database db=getDatabase();
    String sql="select DR_DATA from DXF_REFERENCE where DR_ID=?";
    PreparedStatement ps=db.getPreparedStatement(OdaReferenceDatabaseMethods.class+".exportDXFReference",sql);
    synchronized(ps) {
      ps.setLong(1,reference.getDrId());
      try(ResultSet rs=ps.executeQuery()) {
        if(rs.next()) {
          Blob blob=Objects.requireNonNull(rs.getBlob(1),message);
          try(ZipInputStream inputStream=new ZipInputStream(blob.getBinaryStream())) {
            for(ZipEntry entry=inputStream.getNextEntry();entry!=null;entry=inputStream.getNextEntry()) {
              if(entry.getName().endsWith(".dxf")) {
                FileUtil.copy(inputStream,outputStream);
                break;
              }
            }
          }
        }
      }
    }
  }

  /**
   * Only stored references, those with a DR_ID above 0, are updated; SQL errors are logged, not
   * thrown.
   */
  public void updateDxfReferenceVisibility(DxfReference reference,boolean visible) {
    try {
      long drId=reference.getDrId();
      if(drId>0) {
        Database db=getDatabase();
        String sql="update DXF_REF_LOGICAL set DRL_VISIBLE=? where DR_ID=?";
        PreparedStatement ps=db.getPreparedStatement(OdaReferenceDatabaseMethods.class+"#updateDxfReferenceVisibility",sql);
        synchronized(ps) {
          ps.setInt(1,visible?1:0);
          ps.setLong(2,drId);
          ps.executeUpdate();
        }
      }
    } catch(SQLException ex) {
      LOG.log(Level.SEVERE,ex.getLocalizedMessage(),ex);
    }
  }

  /**
   * Stores the current layer states as a DRL_LEVELS string, the format getDxfRefLayernames parses
   * back; unsaved references, those with a DR_ID of 0 or less, are skipped.
   */
  public void updateDxfReferenceLayerVisibility(DxfReference dxfReference) {
    try {
      long drId=dxfReference.getDrId();
      if(drId>0) {
        Database db=getDatabase();
        String sql="update DXF_REF_LOGICAL set DRL_LEVELS=? where DR_ID=?";
        PreparedStatement ps=db.getPreparedStatement(OdaReferenceDatabaseMethods.class+"#updateDxfReferenceLayerVisibility",sql);
        synchronized(ps) {
          String drlLevels=DxfRefLayername.getDrlLevels(dxfReference.getDxfRefLayernames());
          ps.setString(1,drlLevels);
          ps.setLong(2,drId);
          ps.executeUpdate();
        }
      }
    } catch(SQLException ex) {
      LOG.log(Level.SEVERE,ex.getLocalizedMessage(),ex);
    }
  }

  /**
   * Writes the plain origin, rotation, scale and logical name back to every logical row of this
   * DR_ID; SQL errors are thrown to the caller.
   */
  public void updateReference(DxfReference reference) throws SQLException {
    Database db=getDatabase();
    String sql="update DXF_REF_LOGICAL set DRL_ORIGIN_X=?, DRL_ORIGIN_Y=?, DRL_ORIGIN_Z=?, "+
      "      DRL_ROTATION=?, DRL_SCALE=?, DRL_LOGNAME=? where DR_ID=?";
    PreparedStatement ps=db.getPreparedStatement(OdaReferenceDatabaseMethods.class+"#updateReference",sql);
    synchronized(ps) {
      ps.setDouble(1,reference.getOrigin().getX());
      ps.setDouble(2,reference.getOrigin().getY());
      ps.setDouble(3,reference.getOrigin().getZ());
      ps.setDouble(4,reference.getAngle());
      ps.setDouble(5,reference.getScale());
      ps.setString(6,reference.getLogName());
      ps.setLong(7, reference.getDrId());
      ps.executeUpdate();
    }
  }

  /**
   * Uses only the first matching row, so a name linked to several localities yields whichever the
   * database returns first; the result is null when none matches.
   */
  public Locality getDxfReferenceLocality(String drName) throws SQLException {
    IfcaDatabase db=getDatabase();
    String sql="select c.CPF_ID, c.ETG_ID "+
        " from INFOCABLE.CPF_DXF c, "+
        "INFOCABLE.DXF_REFERENCE ref "+
        "where ref.DR_NAME=? and ref.DR_ID=c.DR_ID";
    PreparedStatement ps=db.getPreparedStatement(OdaReferenceDatabaseMethods.class+"#getDxfReferenceLocality",sql);
    synchronized(ps) {
      ps.setString(1,drName);
      try(ResultSet rs=ps.executeQuery()) {
        if(rs.next()) {
          InfraStructureMethods infraStructureMethods=InfraStructureMethods.getInstance(db);
          return infraStructureMethods.getLocality(rs.getLong(1),rs.getLong(2));
        }
      }
    }
    return null;
  }

  /**
   * Finds the id by name within the locality and returns the factory's object for it. The result
   * is null when no row matches, and also when the factory holds no object for the id found.
   */
  public DxfReference getDxfReference(String drName,Locality locality) throws SQLException {
    IfcaDatabase db=getDatabase();
    String sql="select ref.DR_ID "+
        " from INFOCABLE.CPF_DXF c, "+
        "INFOCABLE.DXF_REFERENCE ref "+
        "where ref.DR_NAME=? and ref.DR_ID=c.DR_ID and c.CPF_ID=? and c.ETG_ID=?";
    PreparedStatement ps=db.getPreparedStatement(OdaReferenceDatabaseMethods.class+"#getOdaDrawingReference",sql);
    synchronized(ps) {
      ps.setString(1,drName);
      ps.setLong(2,locality.getCpfId());
      ps.setLong(3,locality.getEtgId());
      try(ResultSet rs=ps.executeQuery()) {
        if(rs.next()) {
          return OdaDxfReferenceFactory.getInstance().getDxfReference(rs.getLong(1));
        }
      }
    }
    return null;
  }
}
