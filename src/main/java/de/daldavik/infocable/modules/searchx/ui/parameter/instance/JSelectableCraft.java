/*
 * Drop-down of crafts read through FlagMethods, headed by the NO_CRAFT placeholder for no
 * restriction. accept swaps in a fresh model on each call. An SQLException is logged at SEVERE and
 * yields an empty list without the placeholder.
 */
package de.daldavik.infocable.modules.searchx.ui.parameter.instance;

import de.daldavik.core.util.debug.LoggingHandler;
import de.daldavik.ifca.core.ui.selectable.JSelectable;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.database.methods.flag.FlagMethods;
import de.daldavik.infocable.model.craft.Craft;

import java.awt.Component;
import java.sql.SQLException;
import java.util.List;
import java.util.function.Consumer;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.DefaultComboBoxModel;

class JSelectableCraft extends JSelectable<Craft> implements Consumer<IfcaDatabase> {

    private static final long serialVersionUID = 4774172219034368890L;
    private static final Logger LOG = Logger.getLogger(JSelectableCraft.class.getName());

    static {
        LOG.addHandler(LoggingHandler.getInstance());
    }
    
    /**
     * Placeholder that the renderer compares against via Objects.equals; it is built with 0 as its
     * first argument.
     */
    static final Craft NO_CRAFT = new Craft(0, null, null, null, null);

    JSelectableCraft(Component owner) {
        super(owner, new DefaultComboBoxModel(), new JSelectableCraftRenderer());
    }

    @Override
    public void accept(IfcaDatabase db) {
        var crafts = getCrafts(db);
        // A non-empty array leaves the placeholder selected in the new model.
        setModel(new DefaultComboBoxModel<>(crafts));
    }

    private Craft[] getCrafts(IfcaDatabase db) {
        try {
            final FlagMethods flagMethods = FlagMethods.getInstance(db);
            final List<Craft> crafts = flagMethods.getAllCrafts();
            // getAllCrafts must return a list that accepts an insert at index 0.
            crafts.add(0, NO_CRAFT);
            return crafts.toArray(new Craft[crafts.size()]);
        } catch (SQLException ex) {
            //return no crafts
            LOG.log(Level.SEVERE, ex.getLocalizedMessage(), ex);
            // The model then has no entries at all, so nothing can be selected.
            return new Craft[0];
        }
    }

}
