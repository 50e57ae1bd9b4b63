/*
 * Provides a combo-box selector of localities and rebuilds its list from a collection of TKN
 * locations. Each location is mapped to its locality through the database helper, then nulls and
 * duplicates are dropped and the rest sorted case-insensitively by display text. An item listener
 * remembers the last selected locality, and setLocations uses it to restore the selection after
 * the model is replaced.
 */
package de.daldavik.infocable.modules.localities;

import de.daldavik.ifca.core.ui.selectable.JSelectable;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.database.IfcaDatabaseCompound;
import de.daldavik.infocable.database.methods.instance.tkn.TknLocationMethods;
import de.daldavik.infocable.model.infrastructure.Locality;
import de.daldavik.infocable.model.instance.tkn.TknLocation;
import de.daldavik.infocable.ui.util.text.IfcaStringConverter;

import java.awt.Component;
import java.awt.event.ItemEvent;
import java.util.Collection;
import java.util.Objects;
import java.util.stream.Stream;

import javax.swing.DefaultComboBoxModel;

public class LocalitySelectable extends JSelectable<Locality> implements IfcaDatabaseCompound {

    private static final long serialVersionUID = 8404681092513198677L;

    private final IfcaDatabase ifcaDatabase;
    /**
     * Set only by SELECTED item events and never cleared, so it can refer to a locality missing
     * from the current model.
     */
    private Locality lastSelectedLocality;

    public LocalitySelectable(Component owner, IfcaDatabase ifcaDatabase) {
        // The starting model is empty; entries appear only once setLocations is called.
        super(owner, new DefaultComboBoxModel(), new LocalityRenderer());
        this.ifcaDatabase = ifcaDatabase;
        addItemListener(evt -> {
            if (evt.getStateChange() == ItemEvent.SELECTED) {
                lastSelectedLocality = (Locality) evt.getItem();
            }
        });
    }

    /**
     * Builds a fresh model on every call instead of editing the current one. It returns false when
     * nothing was selected before, otherwise whatever setSelectedItem reports for the remembered
     * locality.
     */
    public boolean setLocations(Collection<TknLocation> tknLocations) {
        DefaultComboBoxModel<Locality> comboBoxModel = new DefaultComboBoxModel<>();
        streamTknLocationLocalities(tknLocations)
                .sorted(IfcaStringConverter.caseInsensitiveOrder())
                .forEach(comboBoxModel::addElement);
        setModel(comboBoxModel);
        return Objects.nonNull(lastSelectedLocality) && setSelectedItem(lastSelectedLocality);
    }

    private Stream<Locality> streamTknLocationLocalities(Collection<TknLocation> tknLocations) {
        TknLocationMethods tknLocationMethods = TknLocationMethods.getInstance(getDatabase());
        return tknLocations.stream()
                .map(tknLocationMethods::getTknLocationLocality)
                .filter(Objects::nonNull)
                .distinct();
    }

    @Override
    public IfcaDatabase getDatabase() {
        return ifcaDatabase;
    }

}
