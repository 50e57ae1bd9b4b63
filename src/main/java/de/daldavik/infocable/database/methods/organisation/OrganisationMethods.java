/*
 * Loads contacts, companies and addresses from the INFOCABLE tables and maintains the links
 * between phone instances and contacts. Single lookups by id go through getContact, getCompany and
 * getAddress, which first ask the database's OrganisationFactory and only query when it returns
 * null, so a contact row pulls in its company and a company row its address. Most queries use
 * prepared statements fetched from the database under a per-method key, and each such statement is
 * locked while its parameters are set, it is executed and its rows are read, because the same
 * statement object serves later calls. Objects are obtained through getInstance, which registers
 * one per database.
 */
package de.daldavik.infocable.database.methods.organisation;

import de.daldavik.core.database.Database;
import de.daldavik.core.database.IdIterator;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.database.IfcaDatabaseMethods;
import de.daldavik.infocable.model.catalog.CatalogObject;
import de.daldavik.infocable.model.factory.OrganisationFactory;
import de.daldavik.infocable.model.instance.Instance;
import de.daldavik.infocable.model.instance.PhoneInstance;
import de.daldavik.infocable.model.organisation.Address;
import de.daldavik.infocable.model.organisation.Company;
import de.daldavik.infocable.model.organisation.Contact;
import de.daldavik.infocable.model.records.ApSex;
import de.daldavik.infocable.model.records.FiArt;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

/**
 * Methoden für Mitarbeiter und Firmen.
 */

public class OrganisationMethods extends IfcaDatabaseMethods {
    
    
    /**
     * Gibt die Klasse OrganisationMethods für die übrgebene Datenbankverbindung zurück.
     * @param database Datenbank
     * @return Klasse OrganisationMethods für database
     */
    
    public static OrganisationMethods getInstance(final Database database) {
        // Looks up the object already registered on the database and only builds and registers a
        // new one when that lookup yields null; orElseGet keeps the constructor from running when
        // one exists.
        return Optional.ofNullable(database.getDatabaseMethods(OrganisationMethods.class))
                .orElseGet(()-> database.addDatabaseMethods(new OrganisationMethods(database)));
    }

    /**
     * Private so that callers go through getInstance and the registration on the database.
     */
    private OrganisationMethods(final Database database) {
        super(database);
    }

    /**
     * Gibt alle Kontakte in der Datenbank zurück.
     * @return alle Kontakte 
     * @throws SQLException SQLException
     */
    
    public Collection<Contact> getContacts() throws SQLException {
        // Rows are ordered by AP_NAME (column 2), so the list comes back sorted by name; only
        // partners that also have a MITARBEITER row are returned.
        var contacts =  new ArrayList<Contact>(2);
        IfcaDatabase db = getDatabase();
        String sql = "select a.AP_ID, a.AP_NAME from INFOCABLE.APARTNER a, INFOCABLE.MITARBEITER m where m.AP_ID=a.AP_ID order by 2";
        try(Statement s = db.createStatement();
                ResultSet rs = s.executeQuery(sql)) {
            while (rs.next()) {
                // Each id is resolved through getContact, which may answer from the factory
                // without a further query.
                var contact = getContact(rs.getLong(1));
                contacts.add(contact);
            }
        }
        return contacts;
    }
    
    /**
     * Gibt alle Kontakte zurück, die zu einem Anschluss gehören. 
     * @param phoneInstance Telefonanschluss
     * @return alle Kontakte des Telefonanschlusses
     * @throws SQLException SQLException
     */
    
    public Collection<Contact> getContacts(PhoneInstance phoneInstance) throws SQLException {
        IfcaDatabase ifcadb = getDatabase();
        // The "~" form of the table name is passed through prepareSql before the statement is
        // created, as in the other TAS_AP~ and KTI~ queries.
        var sql = "select AP_ID from INFOCABLE.TAS_AP~ where ?=TAS_ID";
        var ps = ifcadb.getPreparedStatement("PhoneInstanceMethods.getContacts.PhoneInstance", ifcadb.prepareSql(sql));
        // The statement is shared under its key, so it is locked until the rows are read to keep
        // another thread from rebinding the parameter in between.
        synchronized(ps) {
            ps.setObject(1, phoneInstance.getId());
            try (ResultSet rs = ps.executeQuery()) {
                while(rs.next()) {
                    // Contacts are added to the instance itself; the return value is the
                    // instance's own collection after initContacts, not a new list.
                    phoneInstance.addContact(getContact(rs.getLong(1)));
                }
            }
            phoneInstance.initContacts();
        }
        return phoneInstance.getContacts();
    }
    
    /**
     * Locks this object rather than the statement; returns null when the contact has no
     * MITARBEITER row, otherwise the four columns read by name.
     */
    public synchronized Contact.ExtendedData getExtendedContactData(Contact contact) throws SQLException {
        var ps = getDatabase().getPreparedStatement(OrganisationMethods.class + "#getExtendedContactData", 
                "select * from MITARBEITER where AP_ID=?");
        ps.setLong(1, contact.getId());
        ResultSet rs = ps.executeQuery();
        return rs.next() ? new Contact.ExtendedData(rs.getString("MI_PERSNR"), rs.getString("MI_ORGBEREICH"),
                rs.getString("MI_KOST"), rs.getDate("MI_INSTALLDATUM")) : null;
    }
    
    /**
     * Löscht alle Kontaktdaten eines Anschlusses. 
     * @param phoneInstance Telefonanschluss 
     * @throws SQLException SQLException
     */
    
    public void deleteContacts(PhoneInstance phoneInstance) throws SQLException {
        IfcaDatabase ifcadb = getDatabase();
        // Removes every TAS_AP link row of the instance at once; the instance's in-memory contact
        // collection is left unchanged.
        var sql = "delete INFOCABLE.TAS_AP~ where ?=TAS_ID";
        var ps = ifcadb.getPreparedStatement(OrganisationMethods.class + "#deleteContacts", ifcadb.prepareSql( sql));
        synchronized(ps) {
            ps.setLong(1, phoneInstance.getId());
            ps.execute();
        }
    }
    
    /**
     * Setzt die Kontaktdaten eines Telefonanschlusses. <p>
     * Die Kontaktdaten aller Einträge im Feld phoneInstance.getContacts, 
     * die nicht in contacts enthalten sind, werden gelöscht, alle Objekte in contacts, 
     * die nicht in phoneInstance.getContacts stehen, eingefügt. Das Feld 
     * phoneInstance.getContacts wird entsprechend aktualisiert, so dass es zum 
     * Schluss wieder contacts entsprecht. Diese Methode führt 
     * phoneInstance.getContacts.clear auch dann durch, wenn keine Änderungen 
     * vorgenommen wurden.
     * @param phoneInstance Telefonanschluss
     * @param contacts Kontaktdaten des Telefonanschlusses
     * @throws SQLException SQLException
     */
    
    public void updateContacts(PhoneInstance phoneInstance, Collection<Contact> contacts) throws SQLException {
        // Both helpers compare against phoneInstance.getContacts() as it was before this call, so
        // they must run before the collection is cleared; clearing first would make every contact
        // look new and delete nothing. Example: current {A, B}, wanted {B, C} deletes A, inserts
        // C, and the collection ends as B, C.
        deleteContacts(phoneInstance, contacts);
        insertContacts(phoneInstance, contacts);
        phoneInstance.getContacts().clear();
        contacts.forEach(c -> phoneInstance.getContacts().add(c));
    }

    private void deleteContacts(PhoneInstance phoneInstance, Collection<Contact> contacts) throws SQLException {
        IfcaDatabase ifcadb = getDatabase();
        // Contacts held by the instance but absent from the wanted collection; contains relies on
        // Contact equality.
        var deleted = phoneInstance.getContacts().stream().filter(c -> !contacts.contains(c)).
                collect(Collectors.toList());
        // The phone id and the id list are written into the SQL text rather than bound, so %d
        // needs a numeric id and the list comes from the IdIterator.
        String format = "delete INFOCABLE.TAS_AP~ where %d=TAS_ID and AP_ID in (%s)";
        var idIterator = new IdIterator<Long>(deleted.stream().map(Contact::getId));
        // One delete statement is built and run for each id string nextIds returns; with no
        // removed contacts the loop body never runs.
        while(idIterator.hasNext()) {
            String sql = String.format(format, phoneInstance.getId(), idIterator.nextIds());
            try (Statement s = ifcadb.createStatement()) {
                s.execute(ifcadb.prepareSql(sql));
            }
        }
    }
    
    private void insertContacts(PhoneInstance phoneInstance, Collection<Contact> contacts) throws SQLException {
        IfcaDatabase ifcadb = getDatabase();
        // Contacts in the wanted collection that the instance does not yet hold; each gets one
        // insert row.
        var inserted = contacts.stream().filter(c -> !phoneInstance.getContacts().contains(c))
                .collect(Collectors.toList());
        String sql = "insert into INFOCABLE.TAS_AP~ (TAS_ID, AP_ID) values (?, ?)";
        var ps = ifcadb.getPreparedStatement(OrganisationMethods.class + "#insertContacts", ifcadb.prepareSql(sql));
        synchronized(ps) {
            // The phone id is bound once, and only the second parameter changes for each inserted
            // contact.
            ps.setLong(1, phoneInstance.getId());
            for (Contact contact : inserted) {
                ps.setLong(2, contact.getId());
                ps.execute();
            }
        }
    }
    
    /**
     * Gibt alle Projektmitglieder zurück. 
     * @return alle Projektmitglieder
     * @throws SQLException SQLException 
     */
    
    public List<Contact> getProMitgl() throws SQLException {
        var contacts = new ArrayList<Contact>(2);
        IfcaDatabase db = getDatabase();
        
        // Rows of the current planning variant and of the variant it references through PLV_ID_VG
        // are both matched, so one partner can appear more than once; NLSSORT with BINARY_CI sorts
        // names case-insensitively.
        String sql = "select a.AP_ID, AP_NAME, MITGL from INFOCABLE.APARTNER a, INFOCABLE.MITARBEITER m, "
                + "    INFOCABLE.PRO_MITGL p, INFOCABLE.PVARIANT v where v.PLV_ID=? and (v.PLV_ID=p.PLV_ID or PLV_ID_VG=p.PLV_ID) "
                + "and p.AP_ID=m.AP_ID and m.AP_ID=a.AP_ID order by NLSSORT(AP_NAME, 'NLS_SORT=BINARY_CI')";
        var ps = db.getPreparedStatement(OrganisationMethods.class + "#getProMitgl", sql);   
        synchronized(ps) {
            // The variant id comes from the planning currently set on the database.
            ps.setObject(1, db.getPlanning().getPlvId());
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    var apId = rs.getLong(1); //AP_ID
                    // Keeps only the first row per AP_ID, so a partner listed in both variants
                    // gets the MITGL value of whichever row sorts first; the check scans the list,
                    // one pass per row.
                    if (contacts.stream().noneMatch(c -> c.getId() == apId)) {
                        Contact contact = getContact(rs.getLong(1)); //AP_ID
                        // Stores the database user name from MITGL on the contact, which the plain
                        // id lookup does not fill in.
                        contact.setDbuser(rs.getString(3)); //MITGL
                        contacts.add(contact);
                    }
                }
            }
        }
        return contacts;
    }
    
    /**
     * Gibt den Kontakt für den übergebenen Datenbankbenutzer zurück. 
     * @param databaseUserName Datenbankbenutzer 
     * @return Kontakt
     * @throws SQLException SQLException
     */
    
    public Contact getContactFromDatabaseUserName(String databaseUserName) throws SQLException {
        Contact contact = null;
        IfcaDatabase db = getDatabase();
        // Restricted to the project currently set on the database; only the first AP_ID found is
        // used and null is returned when none matches.
        String sql = "select distinct AP_ID from INFOCABLE.PRO_MITGL where PRO_ID=? and MITGL=?";
        var ps = db.getPreparedStatement(OrganisationMethods.class + "#getContactFromDatabaseUserName", sql);
        synchronized(ps) {
            ps.setLong(1, db.getProject().getId());
            ps.setString(2, databaseUserName);
            try (ResultSet rs = ps.executeQuery()) {
                if (rs.next()) {
                    contact = getContact(rs.getLong(1)); //AP_ID
                    // The given user name, not a column, is stored as the contact's database user.
                    contact.setDbuser(databaseUserName);
                }
            }
        }
        return contact;
    }
    
    /**
     * Gibt den Kontak für die übergebene Anlageninstanz zurück. 
     * @param instance Instanz
     * @return Kontakt
     */
    
    public Contact getContact(Instance instance) {
        Contact contact = null;
        try {
            IfcaDatabase db = getDatabase();
            // Only the first linked partner of the instance is returned; with no link the result
            // stays null.
            String sql = "select AP_ID from INFOCABLE.KTI_AP~ where KTI_ID=?";
            var ps = db.getPreparedStatement(OrganisationMethods.class + "#getContactByInstance", db.prepareSql(sql));
            synchronized(ps) {
                ps.setObject(1, instance.getId());
                try (ResultSet rs = ps.executeQuery()) {
                    if (rs.next()) {
                       contact = getContact(rs.getLong(1));
                    }
                }
            }
        } catch (SQLException ex) {
            // A failed query is logged and yields null, so callers see the same result as for an
            // instance without contact.
            Logger.getLogger(OrganisationMethods.class.getName()).log(Level.SEVERE, null, ex);
        }
        return contact;
    }
    
    /**
     * Gibt den Kontakt für die übergebene Id zurück. 
     * @param apId Id
     * @return Kontakt
     * @throws SQLException SQLException
     */
    
    public Contact getContact(long apId) throws SQLException {
        IfcaDatabase ifcadb = getDatabase();
        // The factory is consulted first; the APARTNER query runs only when it has no contact for
        // this id.
        OrganisationFactory factory = OrganisationFactory.getFactory(ifcadb, OrganisationFactory.class);
        Contact contact = factory.getContact(apId);
        if (contact == null) {
            String sql = "select AP_ID, AP_NAME,  AP_VNAME, AP_SEX, AP_TITEL, "
                    + "      AP_TELEFON,  AP_TELEFAX, AP_EMAIL, AP_FUNKTION, FI_ID from INFOCABLE.APARTNER where ?=AP_ID";
            var ps = ifcadb.getPreparedStatement(OrganisationMethods.class + "#getContact", sql);   
            synchronized(ps) {
                ps.setObject(1, apId);
                try (ResultSet rs = ps.executeQuery()) {
                    if (rs.next()) {
                        // The company is resolved before the contact is created because
                        // createContact takes it as an argument.
                        Company company = getCompany(rs.getLong(10));//FI_ID
                        char apSex;
                        // A null AP_SEX is mapped to the Unknown symbol; otherwise only the first
                        // character of the stored value is used.
                        if (rs.getObject(4) == null) {//AP_SEX
                            apSex = ApSex.Unknown.getSymbol();
                        } else {
                            apSex = rs.getString(4).charAt(0);//AP_SEX
                        }
                         contact = factory.createContact(rs.getLong(1), //AP_ID
                                rs.getString(2),  //AP_NAME
                                rs.getString(3), //AP_VNAME
                                apSex, 
                                rs.getString(5), //AP_TITEL
                                rs.getString(6), //AP_TELEFON
                                rs.getString(7), //AP_TELEFAX
                                rs.getString(8), //AP_EMAIL 
                                rs.getString(9), //AP_FUNKTION 
                                company);
                    }
                }
            }
        }
        return contact;
    }
    
    /**
     * Gibt die Firma zurück, die für die Instanz von fiArt ist. 
     * @param instance Instanz
     * @param fiArt Lieferant oder Hersteller
     * @return Firma, die für die Instanz von Art fiArt ist
     */
    
    public Company getCompany(Instance instance, FiArt fiArt) {
        // Non-short-circuit OR; with assertions disabled nothing is checked here.
        assert fiArt.isManufacturer() | fiArt.isSupplier();
        Company company = null;
        try {
            IfcaDatabase db = getDatabase();
            PreparedStatement ps = null;
            // Only the selected column and cache key differ: Supplier reads LI_ID, Manufacturer
            // reads HE_ID from the same KTI~ row.
            switch(fiArt) {
                case Supplier -> {
                    String sql = "select LI_ID from INFOCABLE.KTI~ where KTI_ID=?";
                    ps = db.getPreparedStatement(OrganisationMethods.class + "#getSupplierByInstance", db.prepareSql(sql));
                }
                case Manufacturer -> {
                    String sql = "select HE_ID from INFOCABLE.KTI~ where KTI_ID=?";
                    ps = db.getPreparedStatement(OrganisationMethods.class + "#getManufacturerByInstance", db.prepareSql(sql));
                }
            }
            synchronized(ps) {
                ps.setLong(1, instance.getId());
                try (ResultSet rs = ps.executeQuery()) {
                    if (rs.next()) {
                        // The value is read once only so that wasNull can report whether the
                        // column was null; getLong alone would return 0 for null.
                        rs.getLong(1);
                        if (!rs.wasNull()) {
                           // Only a non-null id leads to a company lookup, otherwise the result
                           // stays null.
                           company = getCompany(rs.getLong(1));
                        }
                    }
                }
            }
        } catch (SQLException ex) {
            // As with getContact(Instance), a query error is logged and produces null.
            Logger.getLogger(OrganisationMethods.class.getName()).log(Level.SEVERE, null, ex);
        }
        return company;
    }
    
    /**
     * Gibt die Firma für die übergebene Id zurück. 
     * @param fiId Id
     * @return Firma
     * @throws SQLException SQLException
     */
    
    public Company getCompany(long fiId) throws SQLException {
        IfcaDatabase ifcadb = getDatabase();
        // The factory is consulted first; FIRMA is queried only when it holds no company for this
        // id.
        OrganisationFactory factory = OrganisationFactory.getFactory(ifcadb, OrganisationFactory.class);
        Company company = factory.getCompany(fiId);
        if (company == null) {
            String sql = "select FI_ID, FI_NAME, AR_ID, FI_ART from INFOCABLE.FIRMA where ?=FI_ID";
            var ps = ifcadb.getPreparedStatement(OrganisationMethods.class + "#getCompany", sql);
            synchronized(ps) {
                ps.setObject(1, fiId);
                try (ResultSet rs = ps.executeQuery()) {
                    if (rs.next()) {
                        Address address;
                        // Read as Number through getObject so a null AR_ID can be told apart from
                        // 0, which getLong would return; a null leaves the company without
                        // address.
                        Number arId = (Number)rs.getObject(3); //AR_ID
                        if (arId != null) {
                            address = getAddress(arId.longValue());
                        } else {
                            address = null;
                        }
                        // Column 4 (FI_ART) is passed on as its raw string.
                        company = factory.createCompany(rs.getLong(1), rs.getString(2), address, rs.getString(4));
                    }
                }
            }
        }
        return company;
    }
    
    /**
     * Gibt die Adresse für die übergebene Adress-Id zurück. 
     * @param arId Adress-Id
     * @return Adresse 
     * @throws SQLException SQLException
     */
    
    public Address getAddress(long arId) throws SQLException {
        IfcaDatabase ifcadb = getDatabase();
        OrganisationFactory factory = OrganisationFactory.getFactory(ifcadb, OrganisationFactory.class);
        Address address = factory.getAddress(arId);
        // Same pattern as the other id lookups: the factory answers first and ADRESSEN is queried
        // only on null; an unknown id returns null.
        if (Objects.isNull(address)) {
            String sql = "select AR_ID, AR_STRASZE, AR_ORT from INFOCABLE.ADRESSEN where ?=AR_ID";
            var ps = ifcadb.getPreparedStatement(OrganisationMethods.class + "#getAddress", sql);
            synchronized(ps) {
                ps.setObject(1, arId);
                try (ResultSet rs = ps.executeQuery()) {
                    if (rs.next()) {
                        address = factory.createAddress(rs.getLong(1), //AR_ID
                                rs.getString(2), //AR_STRASZE
                                rs.getString(3));//AR_ORT
                    }
                }
            }
        }
        return address;
    }
   
    /**
     * Gibt alle Firmen zurück, die für den Katalogeintrag Hersteller sind. 
     * @param catalogObject Katalogeintrag
     * @return Firmen, die für den Katalogeintrag Hersteller sind
     * @throws SQLException SQLException
     */
    
    public Collection<Company> getManufacturer(CatalogObject catalogObject) throws SQLException {
        var companies = new ArrayList<Company>(2);
        IfcaDatabase db = getDatabase();
        // FIRMA is joined so the result can be ordered by company name; each HE_ID is then
        // resolved through getCompany.
        String sql = "select HE_ID from INFOCABLE.FIRMA, INFOCABLE.KT_HE where KT_ID=? and HE_ID=FI_ID order by FI_NAME";
        var ps = db.getPreparedStatement(OrganisationMethods.class + "#getManufacturer", sql);
        synchronized(ps) {
            ps.setObject(1, catalogObject.getId());
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    companies.add(getCompany(rs.getLong(1)));
                }
            }
        }
        return companies;
    }
    
    /**
     * Gibt den Hersteller zurück, dessen Katalogobjekt zuletzt für ein Objekt verwendet wurde.
     * @param catalogObject Katalogobjekt
     * @return Hersteller
     * @throws SQLException SQLException
     */
    
    public Company getLastManufacturer(CatalogObject catalogObject) throws SQLException {
        Company company = null;
        IfcaDatabase db = getDatabase();
        // Groups the catalog object's instances by manufacturer and sorts by each group's latest
        // PLV_TIME, so the first row is the manufacturer used most recently; with no instances
        // null is returned.
        String sql = "select HE_ID, max(PLV_TIME) from INFOCABLE.KTI~ where KT_ID=? group by HE_ID order by 2 desc";
        var ps = db.getPreparedStatement(OrganisationMethods.class + "#getLastManufacturer", db.prepareSql(sql));
        synchronized(ps) {
            ps.setObject(1, catalogObject.getId());
            try (ResultSet rs = ps.executeQuery()) {
                if (rs.next()) {
                    company = getCompany(rs.getLong(1));
                }
            }
        }
        return company;
    }
    
    /**
     * Gibt die Firmen zurück, die, für das Katalogobjekt Lieferant sind. 
     * @param catalogObject Katalogobjekt
     * @return Lieferant 
     * @throws SQLException SQLException
     */
    
    public Collection<Company> getSupplier(CatalogObject catalogObject) throws SQLException {
        var companies = new ArrayList<Company>(2);
        IfcaDatabase db = getDatabase();
        // Same as getManufacturer but over the KT_LI table and LI_ID, ordered by company name.
        String sql = "select LI_ID from INFOCABLE.FIRMA, INFOCABLE.KT_LI where KT_ID=? and LI_ID=FI_ID order by FI_NAME";
        var ps = db.getPreparedStatement(OrganisationMethods.class + "#getSupplier", sql);
        synchronized(ps) {
            ps.setObject(1, catalogObject.getId());
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                   companies.add(getCompany(rs.getLong(1)));
                }
            }
        }
        return companies;
    }
    
    /**
     * Gibt den Lieferanten zurück, an den zuletzt ein Objekt bestellt wurde, für das das 
     * Katalogobjekt verwendet wurde. 
     * @param catalogObject Katalogobjekt
     * @return letzter Lieferant 
     * @throws SQLException SQLException
     */
    
    public Company getLastSupplier(CatalogObject catalogObject) throws SQLException {
        Company company = null;
        IfcaDatabase db = getDatabase();
        // Groups by supplier and sorts by the latest PLV_TIME of each group, so only the most
        // recently used supplier is taken from the first row.
        String sql = "select LI_ID, max(PLV_TIME) from INFOCABLE.KTI~ where KT_ID=? group by LI_ID order by 2 desc";
        var ps = db.getPreparedStatement(OrganisationMethods.class + "#getLastSupplier", db.prepareSql(sql));
        synchronized(ps) {
            ps.setObject(1, catalogObject.getId());
            try (ResultSet rs = ps.executeQuery()) {
                if (rs.next()) {
                   company = getCompany(rs.getLong(1));
                }
            }
        }
        return company;
    }
}
