/*
 * Models a contact person who belongs to a company, with personal and communication fields,
 * optional phone instances and lazily loaded extended data. Phone instances are kept in a list
 * that is created on the first add and ignores duplicates; callers can read it whole or through a
 * filter. Extended data is fetched from the database through OrganisationMethods on the first
 * getExtendedData call and then cached together with a loaded flag. setExtendedData forces a fresh
 * fetch.
 */
package de.daldavik.infocable.model.organisation;

import de.daldavik.core.database.Database;
import de.daldavik.core.filter.ObservableFilter;
import de.daldavik.infocable.database.methods.organisation.OrganisationMethods;
import de.daldavik.infocable.model.instance.PhoneInstance;
import de.daldavik.infocable.model.records.ApSex;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Optional;
import java.util.function.Predicate;
import java.util.stream.Collectors;

public class Contact {

    private long id = 0;
    private String name = null;
    private String fName = null;
    private String dbuser = null;
    private ApSex apSex = ApSex.Unknown;
    private String title = null;
    private String phone = null;
    private String fax = null;
    private String email = null;
    private String function = null;
    
    private Company company = null;
    private Collection<PhoneInstance> phoneInstances = null;
    private ExtendedData extendedData = null;
    /**
     * Set only after a fetch succeeds, so a cached null result is not queried again, while a
     * failed fetch leaves the flag false and the next call retries.
     */
    private boolean extendedDataLoaded = false;

    /**
     * The Character is unboxed for ApSex.getApSex, so it must not be null.
     */
    public Contact(long id, String name, String fName, Character apSex, String title, String phone, String fax, String email, String function, Company company) {
        this(id, name, fName, ApSex.getApSex(apSex.charValue()), title, phone, fax, email, function, company);
    }

    public Contact(long id, String name, String fName, ApSex apSex, String title, String phone, String fax, String email, String function, Company company) {
        super();
        this.id = id;
        this.name = name;
        this.fName = fName;
        this.apSex = apSex;
        this.title = title;
        this.phone = phone;
        this.fax = fax;
        this.email = email;
        this.function = function;
        this.company = company;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getfName() {
        return fName;
    }

    public void setfName(String fName) {
        this.fName = fName;
    }

    public ApSex getApSex() {
        return apSex;
    }

    public void setApSex(ApSex apSex) {
        this.apSex = apSex;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getFax() {
        return fax;
    }

    public void setFax(String fax) {
        this.fax = fax;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getFunction() {
        return function;
    }

    public void setFunction(String function) {
        this.function = function;
    }

    public Company getCompany() {
        return company;
    }

    public void setCompany(Company company) {
        this.company = company;
    }
    
    public void setDbuser(String dbuser) {
        this.dbuser = dbuser;
    }
    
    /**
     * Maps a null user to an empty string so callers need no null check.
     */
    public String getDbuser() {
        return Optional.ofNullable(dbuser).orElse("");
    }
   
    public Collection<PhoneInstance> getPhoneInstances() {
        return getPhoneInstances((ObservableFilter<PhoneInstance>)null);
    }

    /**
     * Without a filter this returns the stored collection itself, or an empty list if nothing was
     * ever added. With a filter it returns a new list of the matching entries, each tested through
     * the filter used as a Predicate.
     */
    public Collection<PhoneInstance> getPhoneInstances(ObservableFilter<PhoneInstance> filter) {
        Collection<PhoneInstance> phones = Optional.ofNullable(phoneInstances).orElse(Collections.emptyList());
        return filter != null ? phones.stream().filter(((Predicate<PhoneInstance>) filter)::test).collect(Collectors.toList()) : phones;
    }
    
    /**
     * Starts with room for two entries. Duplicates are found with contains, so equality follows
     * PhoneInstance.equals. The first add skips the check because the new list is empty.
     */
    public void addPhoneInstance(PhoneInstance phone) {
        if (phoneInstances == null) {
            phoneInstances = new ArrayList<>(2);
        } else if (phoneInstances.contains(phone)) {
            return;
        }
        phoneInstances.add(phone);
    }
    
    public boolean isExtendDataLoaded() {
        return extendedDataLoaded;
    }
    
    /**
     * Loads on first use only; later calls return the cached value, even when it is null, until
     * setExtendedData is called again.
     */
    public ExtendedData getExtendedData(Database db) throws SQLException {
        if (!isExtendDataLoaded()) {
            setExtendedData(db);
        }
        return extendedData;
    }
    
    /**
     * Always queries the database and replaces any cached value; if the query throws, the old
     * value and the flag stay as they were.
     */
    public void setExtendedData(Database db) throws SQLException {
        extendedData = OrganisationMethods.getInstance(db).getExtendedContactData(this);
        extendedDataLoaded = true;
    }

    /**
     * Holder with final fields for the extra contact data returned by the extended-data query.
     */
    public static class ExtendedData{
        private final String personnelNo;
        private final String organisation;
        private final String costCenter;
        private final Date install;
        public ExtendedData(String personnelNo, String organisation, String costCenter, Date install) {
            super();
            this.personnelNo = personnelNo;
            this.organisation = organisation;
            this.costCenter = costCenter;
            this.install = install;
        }
        public String getPersonnelNo() {
            return personnelNo;
        }
        public String getOrganisation() {
            return organisation;
        }
        public String getCostCenter() {
            return costCenter;
        }
        public Date getInstall() {
            return install;
        }

    }

    
}
