/*
 * Row filter for the rack table. It keeps a row only if the first column holds an Instance of one
 * of the chosen structure names and that instance's name contains a match for the wildcard
 * pattern. Both settings change through setters that notify the registered Update callbacks, which
 * the table uses to re-sort and so re-apply the filter.
 */
package de.daldavik.infocable.modules.gruppen.app.schraenke.ui.select;

import de.daldavik.core.util.function.Update;
import de.daldavik.infocable.model.constants.StructureConstants;
import de.daldavik.infocable.model.instance.Instance;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.regex.Pattern;

import javax.swing.RowFilter;
import javax.swing.table.TableModel;

class SchrankAuswahlFilter extends RowFilter<TableModel, Integer> {

    //<editor-fold defaultstate="collapsed" desc="Fields">
    private final transient List<Update> updates;
    private Pattern rowFilterPattern;
    private String[] structureChildNames;
    //</editor-fold>

    SchrankAuswahlFilter(String[] stuctureChildNames) {
        this.updates = new ArrayList<>(2);
        // A null array becomes an empty one. With no names, includeInstances is false for every
        // row, so the table shows nothing, for example when both toggles are off.
        this.structureChildNames = Optional.ofNullable(stuctureChildNames).orElseGet(() -> new String[0]);
    }

    void setFilterPattern(Pattern rowFilterPattern) {
        this.rowFilterPattern = rowFilterPattern;
        this.fireUpdate();
    }

    void setStructureChildNames(String[] structureChildNames) {
        this.structureChildNames = Optional.ofNullable(structureChildNames).orElseGet(() -> new String[0]);
        this.fireUpdate();
    }

    public void addUpdate(Update aThis) {
        // The list is guarded by its own lock, and an Update already present is not added twice.
        synchronized (this.updates) {
            if (!this.updates.contains(aThis)) {
                this.updates.add(aThis);
            }
        }
    }

    public void removeUpdate(Update aThis) {
        synchronized (this.updates) {
            this.updates.remove(aThis);
        }
    }

    private void fireUpdate() {
        // Iterates over a copy taken under the lock, so callbacks run outside the lock and may add
        // or remove Updates meanwhile.
        for (Update update : this.getUpdates()) {
            update.update();
        }
    }

    private Update[] getUpdates() {
        synchronized (this.updates) {
            return this.updates.toArray(new Update[this.updates.size()]);
        }
    }

    @Override
    public boolean include(RowFilter.Entry<? extends TableModel, ? extends Integer> entry) {
        if (this.includeInstances(entry.getValue(0))) {
            // The name check runs only for rows that passed the structure test, so the cast to
            // Instance holds.
            return this.matchesRegularExpression(((Instance) entry.getValue(0)).getName());
        }
        return false;
    }

    private boolean includeInstances(Object value) {
        return value instanceof Instance && Arrays.stream(this.structureChildNames).anyMatch(structureChildName -> StructureConstants.testInstance((Instance) value, structureChildName));
    }

    private boolean matchesRegularExpression(String groupName) {
        if (Objects.nonNull(this.rowFilterPattern)) {
            try {
                // find matches anywhere in the name, so pattern "A1" keeps "RACK-A1-02". If
                // matching throws, the row is kept; without a pattern every row matches.
                return this.rowFilterPattern.matcher(groupName).find();
            } catch (Exception e) {
                return true;
            }
        } else {
            return true;
        }
    }
}
