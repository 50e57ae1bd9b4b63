/*
 * Drop-down of status values read through FlagMethods, headed by NO_STATUS for no restriction.
 * accept replaces the model on each call. A failing query is logged and leaves the list empty,
 * without the placeholder.
 */
package de.daldavik.infocable.modules.searchx.ui.parameter.instance;

import de.daldavik.ifca.core.ui.selectable.JSelectable;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.database.methods.flag.FlagMethods;
import de.daldavik.infocable.model.status.Status;

import java.awt.Component;
import java.sql.SQLException;
import java.util.List;
import java.util.function.Consumer;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.DefaultComboBoxModel;

/**
 *
 * Status-selectable component for the search-mask.
 *
 */
class JSelectableStatus extends JSelectable<Status> implements Consumer<IfcaDatabase> {

    private static final long serialVersionUID = -3659738288645792757L;
    /**
     * Unlike the contact and craft lists, this logger gets no extra handler attached.
     */
    private static final Logger LOG = Logger.getLogger(JSelectableStatus.class.getName());

    /**
     * Placeholder that the renderer matches via Objects.equals; it is built with 0L as its first
     * argument.
     */
    static final Status NO_STATUS = new Status(0l, null, null, null, null);

    JSelectableStatus(Component owner) {
        super(owner, new DefaultComboBoxModel(), new JSelectableStatusRenderer());
    }

    @Override
    public void accept(IfcaDatabase db) {
        final var status = getStatus(db);
        setModel(new DefaultComboBoxModel<>(status));
    }

    private Status[] getStatus(IfcaDatabase db) {

        try {
            final FlagMethods flagMethods = FlagMethods.getInstance(db);
            final List<Status> status = flagMethods.getAllStatus();
            // getAllStatus must return a list that accepts an insert at index 0; the new model
            // then selects this placeholder first.
            status.add(0, NO_STATUS);
            return status.toArray(new Status[status.size()]);

        } catch (SQLException ex) {
            //return no status
            LOG.log(Level.SEVERE, ex.getLocalizedMessage(), ex);
            // The model then has no entries at all, so nothing can be selected.
            return new Status[0];
        }

    }

}
