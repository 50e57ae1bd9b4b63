package de.daldavik.infocable.database.methods.instance.slot;

import de.daldavik.core.database.Database;
import de.daldavik.core.database.IdIterator;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.database.IfcaDatabaseMethods;
import de.daldavik.infocable.database.methods.catalog.SlotMethods;
import de.daldavik.infocable.database.methods.instance.InstanceMethods;
import de.daldavik.infocable.model.catalog.CatalogObject;
import de.daldavik.infocable.model.catalog.Slot;
import de.daldavik.infocable.model.catalog.SlotType;
import de.daldavik.infocable.model.core.AbstractNetObject;
import de.daldavik.infocable.model.factory.InstanceFactory;
import de.daldavik.infocable.model.instance.Instance;
import de.daldavik.infocable.model.instance.InstanceChildInstance;
import de.daldavik.infocable.model.instance.SlotInstance;
import de.daldavik.infocable.model.instance.pathway.PathWay;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.function.Predicate;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import javax.vecmath.Point3d;

/**
 * Methoden der Klasse {@linkplain SlotInstance}
 */
public class SlotInstanceMethods extends IfcaDatabaseMethods {

   /**
    * Standardkonstruktor
    * @param database InfoCABLE-Datenbank
    */
   private SlotInstanceMethods(Database database){
      super(database);
   }
   
   /**
    * Liefert {@linkplain SlotInstanceMethods}
    * @param database Datenbank
    * @return Methodenobjekt
    */
   public static SlotInstanceMethods getInstance(Database database){
      // One methods object per database; later calls reuse the one registered here.
      SlotInstanceMethods m = database.getDatabaseMethods(SlotInstanceMethods.class);
      if ( m == null ){
         database.addDatabaseMethods(m = new SlotInstanceMethods(database));
      }
      return m;
   }
   
   /**
    * Liefert Slotinstanzen zu Instanzen
    * @param parentInstances Instanzen, zu denen die Slotinstanzen abgefragt werden sollen
    * @return Liste der Slotinstanzen
    * @throws SQLException tritt eine ein
    */
   public Collection<SlotInstance> getSlotInstances(Instance ... parentInstances) throws SQLException{
      IfcaDatabase db = getDatabase();
      IdIterator<Long> ktiIds = new IdIterator<>(Arrays.stream(parentInstances).map(Instance::getId));
      String format = "select s.SLI_ID, KTI_ID, SL_ID, SLI_NAME, "
            + "       SLI_EINBAU, SIE_DIFFBREI, SIE_DIFFHOE, SIE_WINKEL from INFOCABLE.SLI_EINBAU~ se, INFOCABLE.SLI~ s "
            + "where KTI_ID in (%s) and s.SLI_ID=se.SLI_ID(+) ";
      Collection<SlotInstance> slotInstances = new ArrayList<>(2);
      /// Den Instanzen zugeordnete Slotinstanzen zunächst übernehmen
      Predicate<InstanceChildInstance> predicate = t -> !t.isInstalltion();
      for ( Instance parentInstance : parentInstances ){
         parentInstance.getChildren(predicate).forEach(
               cI -> {
                  // A child whose slot instance is missing or has no positive id is dropped from
                  // the parent instead of being reported.
                  if ( Objects.nonNull(cI.getSlotInstance()) && cI.getSlotInstance().getId() > 0 ){
                     slotInstances.add(cI.getSlotInstance());
                  } else {
                     parentInstance.removeChildInstance(cI);
                  }
               });
      }
      // Weitere Slotinstanzen aus der Datenbank laden, bereits bekannte werden ausgeschlossen.
      while ( ktiIds.hasNext() ){
         // Each pass fills the IN clause with the next batch of parent ids from the iterator.
         String sql = String.format(format, ktiIds.nextIds());
         if ( !slotInstances.isEmpty() ){
            // Ids already collected, from children or from earlier batches, are excluded so no
            // slot instance is added twice. The ids are split into lists of at most 1000 items,
            // and each list's toString is stripped of its brackets, so [5, 7] becomes "5, 7".
            List<Long> excludedIds = slotInstances.stream()
                  .map(AbstractNetObject::getId)
                  .collect(Collectors.toList());
            for ( int i = 0; i < excludedIds.size(); i += 1000 ){
               sql = String.format("%s and s.SLI_ID not in (%s)", sql, 
                     excludedIds.subList(i, Math.min(i + 1000, excludedIds.size()))
                           .toString().replaceAll("^\\[|\\]$", "")
               );
            }
         }
         // Ordering by KTI_ID groups rows by parent, so the cached parent below is looked up again
         // only when the id changes.
         sql = sql + " order by KTI_ID";
         sql = db.prepareSql(sql);
         try ( Statement s = db.createStatement();
               ResultSet rs = s.executeQuery(sql);){
            SlotMethods slotMethods = SlotMethods.getInstance(db);
            InstanceFactory instanceFactory = InstanceFactory.getFactory(db,InstanceFactory.class);
            Instance instance = null;
            while ( rs.next() ){
               SlotInstance slotInstance;
               long sliId = rs.getLong(1);
               long ktiId = rs.getLong(2);
               long slId = rs.getLong(3);
               // An instance already held by the factory is reused, and its mounting data is not
               // overwritten from this row.
               slotInstance = instanceFactory.getSlotInstance(sliId);
               // The lookup assumes every KTI_ID in the result belongs to one of the given
               // parents; otherwise instance is null and the addChildInstance call below fails.
               if ( instance == null || instance.getId() != ktiId ) {
                  instance = Arrays.stream(parentInstances).filter(i -> i.getId()==ktiId).findFirst().orElse(null);
               }
               if ( slotInstance == null ){
                  // SLI_EINBAU is compared to "j" ignoring case; a null value there throws here.
                  slotInstance = instanceFactory.createSlotInstance(sliId,rs.getString(4), 
                        rs.getString(5).equalsIgnoreCase("j"), slotMethods.getSlot(slId), instance );
                  // Mounting point and angle are set only for visible slots; with the outer join,
                  // missing SLI_EINBAU rows read as 0.
                  if ( slotInstance.isVisible() ) {
                     slotInstance.setMountingPoint(new Point3d(rs.getDouble(6), rs.getDouble(7), 0d));
                     slotInstance.setMountingAngle(rs.getDouble(8));
                  }
               }
               // Called only for its side effect of loading and caching the slot object on the
               // slot instance.
               getSlotObject(slotInstance);
               instance.addChildInstance(new InstanceChildInstance(instance,slotInstance,slotInstance.isVisible()));
               slotInstances.add(slotInstance);
            }
         }
      }
      return slotInstances;
   }
   
   /**
    * Liefert das Objekt, in das eine Slotinstanz eingebaut ist
    * @param sli die Slotinstanz
    * @return Instanz, in deren Zusammenhang die Slotinstanz steht.
    * Liefert null, wenn keine solche existiert.
    * @throws SQLException tritt eine ein
    */
   public Instance getSlotObject(SlotInstance sli) throws SQLException{
      if ( sli.getSlotObject() == null ){
         IfcaDatabase db = getDatabase();
         // The SQL ends in "~", which prepareSql resolves before the statement is cached.
         String sql = "select KTI_ID_SLOBJ from INFOCABLE.SLI_KTI~ where ?=SLI_ID";
         PreparedStatement ps = db.getPreparedStatement(SlotInstanceMethods.class+"#getSlotObject",db.prepareSql(sql));
         // The cached statement is shared, so parameter setting and execution are locked on it
         // together.
         synchronized (ps){
            ps.setObject(1, sli.getId());
            try ( ResultSet rs = ps.executeQuery();){
               if ( rs.next() ) {
                  InstanceMethods instanceMethods = InstanceMethods.getInstance(db);
                  Instance instance = instanceMethods.getInstanceById(rs.getLong(1));
                  // A path way found as slot object is marked as a path end symbol.
                  if ( instance instanceof PathWay ){
                     ((PathWay)instance).setIsTrassenEndsymbol(true);
                  }
                  // The slot object stays null when no row exists, so the query runs again on the
                  // next call.
                  sli.setSlotObject(instance);
               }
            }
         }
      }
      return sli.getSlotObject();
   }
   
   /**
    * Liefert die durch eine Slot-ID referenzierte Slotinstanz
    * @param sliId Slot-ID
    * @return Slotinstanz
    * @throws SQLException tritt eine ein
    */
   public SlotInstance getSlotInstance( long sliId) throws SQLException {
      IfcaDatabase db = getDatabase();
      InstanceFactory factory = InstanceFactory.getFactory(db,InstanceFactory.class);
      SlotInstance sli = factory.getSlotInstance(sliId);
      if ( sli == null ){
         String sql = "select s.SLI_ID, KTI_ID, SL_ID, SLI_NAME, "
               + "       SLI_EINBAU, SIE_DIFFBREI, SIE_DIFFHOE, SIE_WINKEL from INFOCABLE.SLI_EINBAU~ se, INFOCABLE.SLI~ s "
               + "where s.SLI_ID=? and s.SLI_ID=se.SLI_ID(+) ";
         PreparedStatement ps = db.getPreparedStatement("SlotInstanceMethods.getSlotInstanceBySliId", db.prepareSql(sql));
         synchronized (ps) {
            ps.setObject(1,sliId);
            try ( ResultSet rs = ps.executeQuery();){
               if ( rs.next() ){
                  InstanceMethods instanceMethods = InstanceMethods.getInstance(db);
                  SlotMethods slotMethods = SlotMethods.getInstance(db);
                  // If the join yields several rows, each creates a slot instance and only the
                  // last one is returned.
                  do {
                     Instance kti = instanceMethods.getInstanceById(rs.getLong(2));
                     Slot slot = slotMethods.getSlot(rs.getLong(3));
                     sli = factory.createSlotInstance(rs.getLong(1),rs.getString(4), 
                           rs.getString(5).equalsIgnoreCase("j"), slot, kti );
                     if ( sli.isVisible() ) {
                        sli.setMountingPoint(new Point3d(rs.getDouble(6), rs.getDouble(7), 0));
                        sli.setMountingAngle(rs.getDouble(8));
                     }
                  } while ( rs.next() );
               }
            }
         }
      }
      return sli;
   }
   
   /**
    * Liefert die Slotinstanz, zu der ein Objekt in einer Slothierarchie gehört
    * @param ktiSlotObject Objekt, das in einer Slothierarchie zu einer Slotinstanz gehört
    * @return Slotinstanz, zu der das gegebene Objekt in einer Slothierarchie gehört
    * @throws SQLException tritt eine ein
    */
   public SlotInstance getSlotInstance(Instance ktiSlotObject) throws SQLException {
      SlotInstance slotInstance = null;
      IfcaDatabase db = getDatabase();
      String sql = "select s.SLI_ID, KTI_ID from INFOCABLE.SLI~ s, INFOCABLE.SLI_KTI~ sk where sk.KTI_ID_SLOBJ=? "
            + "and sk.SLI_ID=s.SLI_ID";
      PreparedStatement ps = db.getPreparedStatement(SlotInstanceMethods.class+"#getSlotInstanceByChildInstance",db.prepareSql(sql));
      synchronized (ps) {
         ps.setObject(1,ktiSlotObject.getId());
         try ( ResultSet rs = ps.executeQuery();){
            if ( rs.next() ){
               InstanceFactory factory = InstanceFactory.getFactory(db,InstanceFactory.class);
               long sliId = rs.getLong(1);
               // The factory cache is checked first; the slot hierarchy of the parent is loaded
               // only on a miss.
               slotInstance = factory.getSlotInstance(sliId);
               if ( slotInstance == null ){
                  InstanceMethods instanceMethods = InstanceMethods.getInstance(db);
                  Instance parent = instanceMethods.getInstanceById(rs.getLong(2));
                  // All slot instances of the parent are loaded, and the one whose slot object
                  // equals the given instance is picked; the result is null if none matches.
                  slotInstance = getSlotInstances(parent).stream()
                  .filter(s -> ktiSlotObject.equals(s.getSlotObject()))
                  .findFirst().orElse(null);
               }
            }
         }
      }
      return slotInstance;
   }
   
   /**
    * Aktualisiert die Daten einer Slotinstanz
    * @param sli Slotinstanz
    * @return true, wenn der Vorgang erfolgreich ausgeführt werden konnte, ansonsten false
    */
   public boolean updateSlotInstance(SlotInstance sli){
      boolean b = true;
      try {
         IfcaDatabase db = getDatabase();
         String sql = "update INFOCABLE.SLI~ set SLI_NAME=? where SLI_ID=?";
         sql = db.prepareSql(sql);
         PreparedStatement ps = db.getPreparedStatement(getClass().getSimpleName()+".updateSlotInstance", sql);
         synchronized (ps){
            ps.setString(1, sli.getName());
            ps.setLong(2,sli.getId());
            // Only the name is written; other fields of the slot instance are not persisted here.
            ps.executeUpdate();
         }
      } catch (SQLException e){
         // Errors are logged and reported as false, not thrown.
         b = false;
         Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, e);
      }
      return b;
   }
   
   /**
    * Führt einen Test durch, ob ein bestimmetes Objekt in einen bestimmten Slot eingebaut werden kann.
    * Hierzu muss der Slot sich allerdings entweder in freier geometrischer Lage befinden oder aber einen 
    * freien Einbauplatz besitzen.
    * @param sli Slot
    * @param catalogObject Merkmalskatalogobjekt, das in den Slot eingebaut werden soll
    * @return true, wenn der Einbau möglich ist, ansonsten false 
    * @throws SQLException tritt eine ein
    */
   public boolean slotInstallationTest(SlotInstance sli, CatalogObject catalogObject) throws SQLException {
      boolean b = false;
      // A slot that already holds an object is never free, so the result is false without a query.
      if ( sli.getSlotObject() == null ) {
         SlotMethods methods = SlotMethods.getInstance(getDatabase());
         Collection<SlotType> slotTypes = methods.getSlotTypes(sli.getSlot());
         Collection<SlotType> busTypes = methods.getBusTypes(catalogObject);
         // Installation is possible when any slot type of the slot is among the bus types of the
         // catalog object.
         b = slotTypes.stream().anyMatch(busTypes::contains);
      }
      return b;
   }
}
