/*
 * Drop-down of contacts loaded through the organisation methods, headed by the NO_CONTACT
 * placeholder for no restriction. accept replaces the model on each call. A failing query is
 * logged and leaves an empty list, with no placeholder either.
 */
package de.daldavik.infocable.modules.searchx.ui.parameter.instance;

import de.daldavik.core.util.debug.LoggingHandler;
import de.daldavik.ifca.core.ui.selectable.JSelectable;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.database.methods.organisation.OrganisationMethods;
import de.daldavik.infocable.model.organisation.Contact;
import de.daldavik.infocable.model.records.ApSex;

import java.awt.Component;
import java.sql.SQLException;
import java.util.List;
import java.util.function.Consumer;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.DefaultComboBoxModel;

/**
 * Selectable list of contacts.
 *
 */
class JSelectableContact extends JSelectable<Contact> implements Consumer<IfcaDatabase> {

    private static final long serialVersionUID = 4774172219034368890L;
    private static final Logger LOG = Logger.getLogger(JSelectableContact.class.getName());

    static {
        // Every log record of this class also goes to the shared LoggingHandler.
        LOG.addHandler(LoggingHandler.getInstance());
    }
    
    /**
     * Shared placeholder that the renderer compares against; it is built with 0 as its first
     * argument and ApSex.Unknown.
     */
    static final Contact NO_CONTACT = new Contact(0, null, null, ApSex.Unknown, null, null, null, null, null, null);
  
    JSelectableContact(Component owner) {
        super(owner, new DefaultComboBoxModel(), new JSelectableContactRenderer());
    }

    @Override
    public void accept(IfcaDatabase db) {
        var contacts = getContacts(db);
        // When the array is non-empty, the new model selects its first element, the placeholder.
        setModel(new DefaultComboBoxModel<>(contacts));
    }

    private Contact[] getContacts(IfcaDatabase db) {
        try {
            final OrganisationMethods organisationMethods = OrganisationMethods.getInstance(db);
            final List<Contact> contacts = organisationMethods.getProMitgl();
            // The insert at index 0 needs a list from getProMitgl that allows adding.
            contacts.add(0, NO_CONTACT);
            return contacts.toArray(new Contact[contacts.size()]);
        } catch (SQLException ex) {
            //return no contacts
            LOG.log(Level.SEVERE, ex.getLocalizedMessage(), ex);
            // The model then has no entries at all, so nothing can be selected.
            return new Contact[0];
        }
    }

}
