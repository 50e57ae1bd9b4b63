/*
 * Reads and writes phone installations in the TELANSCHL table, along with their links to locations
 * (TAS_ORT), signal paths (TAS_SWG) and contacts (TAS_AP). Loaded objects are kept in the shared
 * InstanceFactory cache. Lookups by id check that cache first and query the database only on a
 * miss, so callers asking for the same id get the same PhoneInstance object. Statements come from
 * the database's pool of named prepared statements, so each method is either synchronized or locks
 * the statement itself while it sets parameters and reads results. insertPhoneInstance reads its
 * row back through getPhoneInstance, and updatePhoneInstances runs delete, then insert, then
 * rebuilds the signal path's list.
 */
package de.daldavik.infocable.database.methods.instance;

import de.daldavik.core.database.Database;
import de.daldavik.core.database.IdIterator;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.database.IfcaDatabaseMethods;
import de.daldavik.infocable.database.methods.infrastructure.InfraStructureMethods;
import de.daldavik.infocable.database.methods.infrastructure.ZoneMethods;
import de.daldavik.infocable.database.methods.organisation.OrganisationMethods;
import de.daldavik.infocable.model.Project;
import de.daldavik.infocable.model.connect.SignalPath;
import de.daldavik.infocable.model.core.AbstractNetObject;
import de.daldavik.infocable.model.factory.InstanceFactory;
import de.daldavik.infocable.model.infrastructure.Building;
import de.daldavik.infocable.model.infrastructure.Floor;
import de.daldavik.infocable.model.infrastructure.VirtualRoom;
import de.daldavik.infocable.model.infrastructure.zone.Zone;
import de.daldavik.infocable.model.instance.PhoneInstance;
import de.daldavik.infocable.model.organisation.Contact;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Die Klasse kapselt den Datenbankzugriff für Telefonanlagen.
 *
 */
public class PhoneInstanceMethods extends IfcaDatabaseMethods {

    /**
     * Returns the methods object already registered with this database. Only when none exists does
     * it construct one and hand it to addDatabaseMethods, whose result becomes the return value.
     */
    public static PhoneInstanceMethods getInstance(Database database) {
        return Optional.ofNullable(database.getDatabaseMethods(PhoneInstanceMethods.class))
            .orElseGet(() -> database.addDatabaseMethods(new PhoneInstanceMethods(database)));
    }

    /**
     * Private, so getInstance is the only way to obtain an instance for a database.
     */
    private PhoneInstanceMethods(Database database) {
        super(database);
    }

    /**
     * Eine vorhandene Telefonanlage löschen.
     *
     * @param phone die Telefonanlage, die gelöscht werden soll.
     *
     * @return 1, wenn die Telefonanlage gelöscht wurde.
     *
     * @throws SQLException
     */
    public synchronized int deletePhoneInstance( PhoneInstance phone ) throws SQLException {
        String sql = "DELETE FROM INFOCABLE.TELANSCHL~ where TAS_ID=?";
        IfcaDatabase ifcadb = getDatabase();
        // The pool key is built from the simple class name plus a suffix, giving
        // "PhoneInstanceMethods.deletePhoneInstance.phone". The other methods use their own keys,
        // so each SQL text has a separate pooled statement.
        PreparedStatement ps = ifcadb.getPreparedStatement(this.getClass()
                .getSimpleName() + ".deletePhoneInstance.phone",
            ifcadb.prepareSql( sql ) );
        ps.setLong( 1, phone.getId() );
        // The cache entry is removed before the row is deleted. The result is the executeUpdate
        // count: 1 when the row existed, 0 when no row had this id.
        InstanceFactory factory = InstanceFactory.getFactory( ifcadb, InstanceFactory.class );
        factory.removePhoneInstance( phone.getId() );
        return ps.executeUpdate();
    }

    /*
     * Die übergebenen Informationen zu einer Telefonanlage zurückgeben.
     *
     * Wenn bereits ein Objekt für diese Telefonanlage existiert, so bekommt man
     * diese Instanz zurück, andernfalls wird die Telefonanlage mit ihren
     * Informationen aus der Datenbank geliefert.
     *
     * @param tasId die ID der Telefonanlage.
     *
     * @return das Datenobjekt für die Telefonanlage.
     *
     * @throws SQLException falls ein Datenbankfehler aufgetreten ist.
     */
    public PhoneInstance getPhoneInstance( long tasId ) throws SQLException {
        IfcaDatabase ifcadb = getDatabase();
        InstanceFactory factory = InstanceFactory.getFactory( ifcadb, InstanceFactory.class );
        // A cache hit returns the shared object at once. Only a miss reaches the query below.
        PhoneInstance phoneInstance = factory.getPhoneInstance( tasId );
        if ( phoneInstance == null ) {
            String sql = "select TAS_ID, TAS_NAME, TAS_BESCHR, TAS_INSTALLDATUM from INFOCABLE.TELANSCHL~ where ?=TAS_ID";
            PreparedStatement ps = ifcadb.getPreparedStatement( "PhoneInstanceMethods.getPhoneInstance", ifcadb.prepareSql( sql ) );
            // Locking the pooled statement keeps another thread from changing its parameter
            // between setObject and executeQuery.
            synchronized ( ps ) {
                ps.setObject( 1, tasId );
                try ( ResultSet rs = ps.executeQuery() ) {
                    // An unknown id leaves phoneInstance null, and null is returned.
                    if ( rs.next() ) {
                        phoneInstance = new PhoneInstance( rs.getLong( 1 ), rs.getString( 2 ), rs.getString( 3 ), rs.getTimestamp( 4 ) );

                        // The new object is put into the cache first.
                        // OrganisationMethods.getContacts is then called with it before it is
                        // returned.
                        factory.putPhoneInstance( phoneInstance );
                        OrganisationMethods.getInstance( ifcadb ).getContacts( phoneInstance );
                    }
                }
            }
        }
        return phoneInstance;
    }

    /**
     * Alle ggf. vorhandenen Phoneanlage-Eintragen aus dieser Tabelle
     * extrahieren.
     *
     * @return ein Stream aller Phoneanlagen, ggf. leer.
     *
     * @throws SQLException falls ein Datenbankfehler aufgetreten ist.
     */
    public synchronized Stream<PhoneInstance> getPhoneInstances() throws SQLException {
        // Returns a lazy stream ordered by TAS_NAME. Rows are turned into objects and put into the
        // factory only as the caller consumes the stream. Unlike the other loaders, this one
        // builds a new object for every row without first checking the cache.
        String sql = "select * from INFOCABLE.TELANSCHL~ order by TAS_NAME";
        IfcaDatabase ifcadb = getDatabase();
        InstanceFactory factory = InstanceFactory.getFactory( ifcadb, InstanceFactory.class );
        ResultSet rs = ifcadb.getPreparedStatement( "PhoneInstanceMethods.getPhoneInstances", ifcadb.prepareSql( sql ) )
            .executeQuery();
        return resultSet2Stream( rs ).map( this::createPhoneInstance ).peek( factory::putPhoneInstance );
    }

    /**
     * Alle Phoneanlagen-Eintrage des Projektes auflisten.
     *
     * @param project das Projekt
     * @return die Telefonanlagen des Projektes
     * @throws SQLException
     */
    public List<PhoneInstance> getPhoneInstances( Project project ) throws SQLException {
        List<PhoneInstance> phoneInstances = new ArrayList<>( 2 );
        IfcaDatabase ifcadb = getDatabase();
        InstanceFactory factory = InstanceFactory.getFactory( ifcadb, InstanceFactory.class );
        // Selects the phones whose PLV_ID is any planning variant that PVARIANT lists for the
        // project id.
        String sql = "select * from INFOCABLE.TELANSCHL~ where PLV_ID in (select PLV_ID from PVARIANT where PRO_ID=?)";
        PreparedStatement ps = ifcadb.getPreparedStatement( "PhoneInstanceMethods.getPhoneInstances.Project", ifcadb.prepareSql( sql ) );
        synchronized ( ps ) {
            ps.setObject( 1, project.getId() );
            try ( ResultSet rs = ps.executeQuery() ) {
                while ( rs.next() ) {
                    long tasId = rs.getLong( "TAS_ID" );
                    // An object already in the cache is reused, so it wins over the row just read;
                    // only ids not yet cached are built and put. Contacts are not loaded on this
                    // path, unlike in getPhoneInstance.
                    PhoneInstance phoneInstance = factory.getPhoneInstance( tasId );
                    if ( phoneInstance == null ) {
                        phoneInstance = new PhoneInstance(
                            tasId,
                            rs.getString( "TAS_NAME" ),
                            rs.getString( "TAS_BESCHR" ),
                            rs.getTimestamp( "TAS_INSTALLDATUM" ) );
                        factory.putPhoneInstance( phoneInstance );
                    }
                    phoneInstances.add( phoneInstance );
                }
            }
        }

        return phoneInstances;
    }

    /**
     * Eine neue Telefonanlage einfügen.
     *
     * @param name der Bezeichner
     * @param description die Beschreibung
     * @param installation das Installationsdatum
     *
     * @return die hinzugefügte Telefonanlage
     *
     * @throws SQLException falls ein Datenbankfehler aufgetreten ist.
     */
    public synchronized PhoneInstance insertPhoneInstance( String name, String description, Timestamp installation ) throws SQLException {
        String sql = "insert into INFOCABLE.TELANSCHL~ (TAS_ID, TAS_NAME, TAS_BESCHR, TAS_INSTALLDATUM) values (?, ?, ?, ? )";
        IfcaDatabase ifcadb = getDatabase();
        PreparedStatement ps = ifcadb.getPreparedStatement( this.getClass()
                .getSimpleName() + ".insertPhoneInstance",
            ifcadb.prepareSql( sql ) );

        // The id is obtained from getPrimaryKey for TELANSCHL before the insert and bound
        // explicitly as TAS_ID.
        long id = ifcadb.getPrimaryKey( "TELANSCHL" );
        ps.setLong( 1, id );
        ps.setString( 2, name );
        ps.setString( 3, description );
        ps.setTimestamp( 4, installation );
        ps.executeUpdate();

        // The return value comes through getPhoneInstance, so the caller gets the object held in
        // the cache for the new id.
        return getPhoneInstance( id );
    }

    /**
     * Die Daten einer vorhandenen Telefonanlage updaten.
     *
     * @param phone die Telefonanlage mit den zu ändernden Informationen.
     *
     * @return die aktualisierte Telefonanlage oder null, falls kein Datensatz geändert wurde
     *
     * @throws SQLException falls ein Datenbankfehler aufgetreten ist.
     */
    public synchronized PhoneInstance updatePhoneInstance( PhoneInstance phone ) throws SQLException {
        String sql = "update INFOCABLE.TELANSCHL~ set TAS_NAME=?, TAS_BESCHR=?, TAS_INSTALLDATUM=? where TAS_ID=?";
        IfcaDatabase ifcadb = getDatabase();
        PreparedStatement ps = ifcadb.getPreparedStatement( this.getClass()
                .getSimpleName() + ".updatePhoneInstance",
            ifcadb.prepareSql( sql ) );

        // The new values come from the passed object; TAS_ID selects the row and is bound last,
        // matching the order of the placeholders.
        ps.setString( 1, phone.getName() );
        ps.setString( 2, phone.getDescription() );
        ps.setTimestamp( 3, phone.getInstallation() );
        ps.setLong( 4, phone.getId() );

        // The passed object is put into the cache before the update runs. It is returned only when
        // exactly one row changed; with 0 rows, for example when the id no longer exists, the
        // result is null while the cache entry has already been set.
        InstanceFactory.getFactory( ifcadb, InstanceFactory.class ).putPhoneInstance( phone );
        return ps.executeUpdate() == 1 ? phone : null;
    }

    /**
     * Löscht die Standort-Information der angegebenen Telefonanlage.
     *
     * @param phone die Telefonanlage.
     */
    public synchronized void deleteLocation( PhoneInstance phone ) throws SQLException {
        // Removes every location link of the phone. A phone without a location makes this a no-op.
        String sql = "delete from TAS_ORT~ where TAS_ID=?";
        IfcaDatabase ifcadb = getDatabase();
        PreparedStatement ps = ifcadb.getPreparedStatement( "PhoneInstanceMethods.deleteLocation", ifcadb.prepareSql( sql ) );
        ps.setLong( 1, phone.getId() );
        ps.executeUpdate();
    }

    /**
     * Sucht den Standort einer Telefonanlage
     *
     * @param phone Telefonanlage
     * @return Building | Floor | VirtualRoom | Zone oder null
     */
    public synchronized Object getLocation( PhoneInstance phone ) throws SQLException {
        IfcaDatabase ifcadb = getDatabase();
        String sql = "select * from TAS_ORT~ where TAS_ID=?";
        PreparedStatement ps = ifcadb.getPreparedStatement( "PhoneInstanceMethods.getLocation", ifcadb.prepareSql( sql ) );
        ps.setLong( 1, phone.getId() );
        ResultSet rs = ps.executeQuery();
        // rs.first() moves to the first row; when there is none, the phone has no location and
        // null is returned. If several rows exist, only the first is used.
        if ( !rs.first() ) {
            return null;
        }

        // ORT_TAB names the table that ORT_ID refers to, which decides which lookup below resolves
        // it.
        long logId = rs.getLong( "ORT_ID" );
        String logTab = rs.getString( "ORT_TAB" );

        // Dispatches on the tag written by insertLocation: GEBAEUDE gives a Building, ETAGE a
        // Floor, NGRAUM a VirtualRoom and ZONE a Zone. Any other tag yields null. These strings
        // must stay identical to the ones used by the overloads below.
        return logTab.equals( "GEBAEUDE" ) ? InfraStructureMethods.getInstance( ifcadb ).getBuilding( logId ) :
            logTab.equals( "ETAGE" ) ? InfraStructureMethods.getInstance( ifcadb ).getFloor( logId ) :
            logTab.equals( "NGRAUM" ) ? InfraStructureMethods.getInstance( ifcadb ).getVirtualRoom( logId ) :
            logTab.equals( "ZONE" ) ? ZoneMethods.getInstance( ifcadb ).getZoneById( logId ) :
            null;
    }

    /**
     * Verbindet eine Telefonanlage mit einem Gebäude.
     *
     * @param phone
     * @param location
     */
    public void insertLocation( PhoneInstance phone, Building location ) throws SQLException {
        // Each public overload fixes the ORT_TAB tag for its location type; getLocation later uses
        // that tag to pick the lookup.
        insertLocation( phone.getId(), location.getId(), "GEBAEUDE" );
    }

    /**
     * Verbindet eine Telefonanlage mit einer Etage
     *
     * @param phone
     * @param location
     */
    public void insertLocation( PhoneInstance phone, Floor location ) throws SQLException {
        insertLocation( phone.getId(), location.getId(), "ETAGE" );
    }

    /**
     * Verbindet eine Telefonanlage mit einer Zone
     *
     * @param phone
     * @param location
     */
    public void insertLocation( PhoneInstance phone, Zone location ) throws SQLException {
        insertLocation( phone.getId(), location.getId(), "ZONE" );
    }

    /**
     * Verbindet eine Telefonanlage mit einem virtuellen Raum.
     *
     * @param phone
     * @param location
     */
    public void insertLocation( PhoneInstance phone, VirtualRoom location ) throws SQLException {
        insertLocation( phone.getId(), location.getId(), "NGRAUM" );
    }

    /**
     * Verbindet eine Telefonanlage mit einem definierten Standort
     *
     * @param phoneId
     * @param locId
     * @param tab
     */
    private synchronized void insertLocation( long phoneId, long locId, String tab ) throws SQLException {
        // Adds a new link row and removes none. Existing links are removed only by deleteLocation.
        String sql = "insert into TAS_ORT~ (TAS_ID, ORT_ID, ORT_TAB) values (?, ?, ?)";
        IfcaDatabase ifcadb = getDatabase();
        PreparedStatement ps = ifcadb.getPreparedStatement("PhoneInstanceMethods.insertLocation", ifcadb.prepareSql( sql ) );
        ps.setLong( 1, phoneId );
        ps.setLong( 2, locId );
        ps.setString( 3, tab );
        ps.executeUpdate();
    }

    /**
     * Bestimmt alle Telefonanlagen, die zu einem Signalweg gehören (werden
     * nur einmal aus der Datenbank geladen)
     * @param swg der Signalweg
     * @return die Telefonanlagen
     */
    public Collection<PhoneInstance> getPhoneInstances( SignalPath swg ) throws SQLException {
        // The flag on the signal path limits the table read to the first call per SignalPath
        // object. Later calls only return its in-memory collection.
        if ( !swg.havePhoneInstancesBeenAdded() ) {
            IfcaDatabase ifcadb = getDatabase();
            String sql = "select TAS_ID from INFOCABLE.TAS_SWG~ where ?=SWG_ID";
            PreparedStatement ps = ifcadb.getPreparedStatement("PhoneInstanceMethods.getPhoneInstances.SignalPath", ifcadb.prepareSql( sql ) );
            synchronized ( ps ) {
                ps.setObject( 1, swg.getId() );
                try ( ResultSet rs = ps.executeQuery() ) {
                    while ( rs.next() ) {
                        // Each id is resolved through getPhoneInstance, so cached objects are
                        // reused and missing ones are loaded together with their contacts.
                        swg.addPhoneInstance( getPhoneInstance( rs.getLong( 1 ) ) );
                    }
                }
                // Called after all rows have been added, inside the lock, even when no row
                // matched.
                swg.initPhoneInstances();
            }
        }

        return swg.getPhoneInstances();
    }

    /**
     * Bestimmt alle Telefonanlagen zu einem Ansprechpartner
     * @param contact der Ansprechpartner
     * @return die Telefonanlagen
     */
    public Collection<PhoneInstance> getPhoneInstances( Contact contact ) throws SQLException {
        // Unlike the signal path variant, there is no loaded flag. Each call queries again and
        // passes every linked phone to contact.addPhoneInstance, so whether repeats are dropped
        // depends on Contact.
        IfcaDatabase ifcadb = getDatabase();
        String sql = "select TAS_ID from INFOCABLE.TAS_AP~ where ?=AP_ID";
        PreparedStatement ps = ifcadb.getPreparedStatement("PhoneInstanceMethods.getPhoneInstances.Contact", ifcadb.prepareSql( sql ) );
        synchronized ( ps ) {
            ps.setObject( 1, contact.getId() );
            try ( ResultSet rs = ps.executeQuery() ) {
                while ( rs.next() ) {
                    contact.addPhoneInstance( getPhoneInstance( rs.getLong( 1 ) ) );
                }
            }
        }

        return contact.getPhoneInstances();
    }

    /**
     * The name is bound as a LIKE pattern as given, so callers supply any wildcards, e.g. "%abc%".
     * The lazy stream yields one TAS_ID per matching TAS_AP row, so a phone linked to two matching
     * contacts appears twice.
     */
    public synchronized Stream<Long> searchPhoneInstanceByContactName( String name ) throws SQLException {
        IfcaDatabase ifcadb = getDatabase();
        String[] sql = {
            "select * from TAS_AP~ a",
            "inner join APARTNER on APARTNER.AP_ID = a.AP_ID",
            "where APARTNER.AP_NAME like ?"
        };
        PreparedStatement ps = ifcadb.getPreparedStatement("PhoneInstanceMethods.searchPhoneInstanceByContactName.str",
            ifcadb.prepareSql( String.join( " ", sql ) ) );
        ps.setString( 1, name );
        return resultSet2Stream( ps.executeQuery() ).map(
            rs -> {
                try {
                    return rs.getLong( "TAS_ID" );
                }
                catch ( SQLException e ) {
                    // A failed column read yields 0L for that row instead of ending the stream.
                    e.printStackTrace();
                    return 0L;
                }
            }
        );
    }

    /**
     * Makes the signal path's links equal phoneInstances. The delete and insert steps both compare
     * against the old in-memory list, so that list is replaced only after both have run. Example:
     * old {A, B}, new {B, C} deletes A, inserts C and leaves the list as {B, C}.
     */
    public void updatePhoneInstances(SignalPath signalpath, Collection<PhoneInstance> phoneInstances, boolean isDisAccociateEmployees) throws SQLException {
        deletePhoneInstances( signalpath, phoneInstances, isDisAccociateEmployees );
        insertPhoneInstances( signalpath, phoneInstances);
        signalpath.getPhoneInstances().clear();
        phoneInstances.forEach( p->signalpath.getPhoneInstances().add( p ) );
    }

    private void deletePhoneInstances(SignalPath signalpath, Collection<PhoneInstance> phoneInstances, boolean isDisAccociateEmployees) throws SQLException {
        IfcaDatabase ifcadb = getDatabase();
        // The removed phones are those in the current list but absent from the new collection,
        // compared with contains and therefore equals.
        Collection<PhoneInstance> deleted = signalpath.getPhoneInstances().stream().filter( c -> !phoneInstances.contains( c ) ).collect( Collectors.toList() );
        // With the flag set, the contact links of each removed phone are deleted in the database
        // and cleared in memory as well.
        if ( isDisAccociateEmployees ) {
            OrganisationMethods organisationMethods = OrganisationMethods.getInstance( ifcadb );
            for ( PhoneInstance phoneInstance : deleted ) {
                organisationMethods.deleteContacts( phoneInstance );
                phoneInstance.getContacts().clear();
            }
        }

        String format = "delete INFOCABLE.TAS_SWG~ where %d=SWG_ID and TAS_ID in (%s)";
        // Each nextIds() result fills the IN list, and the signal path id fills %d, so one DELETE
        // runs per chunk. With nothing removed, the loop does not run.
        IdIterator<Long> idIterator = new IdIterator<>( deleted.stream().map( AbstractNetObject::getId ) );
        while ( idIterator.hasNext() ) {
            String sql = String.format( format, signalpath.getId(), idIterator.nextIds() );
            // A fresh Statement is created for each chunk and closed by try-with-resources.
            try (Statement s = ifcadb.createStatement() ) {
                s.execute(ifcadb.prepareSql( sql ) );
            }
        }

    }

    private void insertPhoneInstances(SignalPath signalpath, Collection<PhoneInstance> phoneInstances) throws SQLException {
        IfcaDatabase ifcadb = getDatabase();
        // Only phones not already in the current list are inserted, so existing links are not
        // written twice.
        Collection<PhoneInstance> inserted = phoneInstances.stream().filter( c -> !signalpath.getPhoneInstances().contains( c ) ).collect( Collectors.toList() );
        String sql = "insert into INFOCABLE.TAS_SWG~ (SWG_ID, TAS_ID) values (?, ?)";

        PreparedStatement ps = ifcadb.getPreparedStatement( this.getClass().getSimpleName() + ".insertPhoneInstances", ifcadb.prepareSql( sql ) );
        synchronized ( ps ) {
            // The signal path id is bound once; only the phone id changes per execute, all while
            // the statement is locked.
            ps.setLong( 1, signalpath.getId() );
            for ( PhoneInstance phoneInstance : inserted ) {
                ps.setLong( 2, phoneInstance.getId() );
                ps.execute();
            }
        }
    }

    /**
     * Maps the current row to a new PhoneInstance by column name. On SQLException it logs the
     * error and returns null.
     */
    private PhoneInstance createPhoneInstance( ResultSet rs ) {
        PhoneInstance phoneInstance = null;
        try {
            phoneInstance = new PhoneInstance(
                        rs.getLong( "TAS_ID" ),
                        rs.getString( "TAS_NAME" ),
                        rs.getString( "TAS_BESCHR" ),
                        rs.getTimestamp( "TAS_INSTALLDATUM" ) );
        }
        catch(SQLException e) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, e);
        }
        return phoneInstance;
    }
}
