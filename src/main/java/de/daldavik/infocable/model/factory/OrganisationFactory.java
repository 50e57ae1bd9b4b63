/*
 * Caches addresses, companies and contacts by id, using one lazily created Hashtable per kind.
 * Each create method returns the cached object for its id and builds and stores a new one only on
 * a miss, so arguments passed for an existing id are ignored. Companies take a built Address and
 * contacts a built Company, which callers obtain first, for example through createAddress. clear()
 * empties the tables created so far after the base class clears its own state.
 */
package de.daldavik.infocable.model.factory;

import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.model.organisation.Address;
import de.daldavik.infocable.model.organisation.Company;
import de.daldavik.infocable.model.organisation.Contact;

import java.util.Arrays;
import java.util.Hashtable;
import java.util.Optional;

public class OrganisationFactory extends IfcaFactory {

    /**
     * Unlike HashMap, Hashtable throws NullPointerException on a null key or value.
     */
    private Hashtable<Long, Address> addresses = null;
    private Hashtable<Long, Company> companies = null;
    private Hashtable<Long, Contact> contacts = null;

    public OrganisationFactory(IfcaDatabase database) {
        super(database);
    }

    @Override
    protected void clear() {
        super.clear();
        // Tables never created are still null and are skipped; tables that exist are emptied but
        // kept.
        Arrays.asList(addresses, companies, contacts)
                .stream()
                .filter(t -> t != null)
                .forEach(Hashtable::clear);
    }

    public Contact getContact(long id) {
        // Returns null both when no table exists yet and when the id is absent.
        return Optional.ofNullable(contacts).map(cs -> cs.get(id)).orElse(null);
    }

    public void putContact(Contact contact) {
        if (contacts == null) {
            contacts = new Hashtable<>();
        }
        contacts.put(contact.getId(), contact);
    }

    public Contact removeContact(long id) {
        return Optional.ofNullable(contacts).map(cs -> cs.remove(id)).orElse(null);
    }

    public Contact createContact(long id, String name, String fName,
            Character apSex, String title, String phone, String fax, String email, String function, Company company) {
        // The supplier runs only on a miss, so a cached contact keeps its original fields and
        // company.
        return Optional.ofNullable(getContact(id)).orElseGet(() -> {
            Contact c = new Contact(id, name, fName, apSex, title, phone, fax, email, function, company);
            putContact(c);
            return c;
        });
    }

    public Address getAddress(long id) {
        return Optional.ofNullable(addresses).map(as -> as.get(id)).orElse(null);
    }

    public void putAddress(Address address) {
        if (addresses == null) {
            addresses = new Hashtable<>();
        }
        addresses.put(address.getId(), address);
    }

    public Address removeAddress(long id) {
        return Optional.ofNullable(addresses).map(as -> as.remove(id)).orElse(null);
    }

    public Address createAddress(long id, String address, String city) {
        return Optional.ofNullable(getAddress(id)).orElseGet(() -> {
            Address a = new Address(id, address, city);
            putAddress(a);
            return a;
        });
    }

    public Company getCompany(long id) {
        return Optional.ofNullable(companies).map(cs -> cs.get(id)).orElse(null);
    }

    public void putCompany(Company company) {
        if (companies == null) {
            companies = new Hashtable<>();
        }
        companies.put(company.getId(), company);
    }

    public Company removeCompany(long id) {
        return Optional.ofNullable(companies).map(cs -> cs.remove(id)).orElse(null);
    }

    public Company createCompany(long id, String name, Address address, String fiArt) {
        return Optional.ofNullable(getCompany(id)).orElseGet(() -> {
            Company c = new Company(id, name, address, fiArt);
            putCompany(c);
            return c;
        });
    }

}
