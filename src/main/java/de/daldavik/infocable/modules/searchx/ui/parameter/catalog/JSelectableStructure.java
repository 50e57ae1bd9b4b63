/*
 * Drop-down of catalog structures whose content accept replaces with the children of a given
 * parent structure, always headed by the NO_STRUCTURE placeholder, which stands for no
 * restriction.
 */
package de.daldavik.infocable.modules.searchx.ui.parameter.catalog;

import de.daldavik.ifca.core.ui.selectable.JSelectable;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.database.methods.catalog.StructureMethods;
import de.daldavik.infocable.model.catalog.Structure;

import java.awt.Component;
import java.util.List;
import java.util.function.BiConsumer;

import javax.swing.DefaultComboBoxModel;

/**
 *
 * JSelectableStructure shows the catalog-structure objects.
 *
 */
class JSelectableStructure extends JSelectable<Structure> implements BiConsumer<IfcaDatabase, Structure> {

    private static final long serialVersionUID = 4774172219034368890L;

    /**
     * Shared placeholder, also compared by the renderer and by SearchXCatalog; it is built with 0
     * as its first constructor argument.
     */
    static final Structure NO_STRUCTURE = new Structure(0, "", null);

    JSelectableStructure(Component owner) {
        super(owner, new DefaultComboBoxModel(), new JSelectableStructurRenderer());
    }

    @Override
    public void accept(IfcaDatabase db, Structure parentStructure) {
        var structures = getStructures(db, parentStructure);
        // A new model is built on each call rather than changing the old one, and it starts with
        // its first element, the placeholder, selected.
        setModel(new DefaultComboBoxModel<>(structures));
    }

    private Structure[] getStructures(IfcaDatabase db, Structure parentStructure) {

        final StructureMethods structureMethods = StructureMethods.getInstance(db);
        final List<Structure> structures = structureMethods.getChildren(parentStructure);
        // The insert goes at index 0, so the list returned by getChildren must allow adding.
        structures.add(0, NO_STRUCTURE);
        return structures.toArray(new Structure[structures.size()]);
    }
}
