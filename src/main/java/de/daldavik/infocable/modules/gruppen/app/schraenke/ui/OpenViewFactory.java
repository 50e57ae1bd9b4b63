package de.daldavik.infocable.modules.gruppen.app.schraenke.ui;

import de.daldavik.core.ui.Disableable;
import de.daldavik.infocable.model.instance.group.GroupInstance;
import de.daldavik.infocable.modules.gruppen.core.model.GroupInstanceOperations;

import java.util.Optional;
import java.util.function.Supplier;

import javax.swing.SwingUtilities;

/**
 * Ein Kapselungsobjekt, um innerhalb eines {@link SwingUtilities#invokeLater(Runnable)}
 * die Methoden des {@link GroupInstanceOperations} auszuführen.
 */
class OpenViewFactory {

    /**
     * Das {@link Disableable}-Objekt, um die Eingaben im zugeordneten Dialog zu sperren.
     */
    private final Disableable disableable;

    /**
     * Das {@link GroupInstanceOperations}-Objekt, welches die Methoden zum Anzeigen der Schrankgruppen
     * bereitstellt.
     */
    private final GroupInstanceOperations groupInstanceOperations;

    /**
     * Ein {@link Supplier}, welcher eine {@link GroupInstance} zurückgibt.
     */
    private final Supplier<GroupInstance> groupInstanceSupplier;

    /**
     * Standardkonstruktor.
     *
     * @param disableable the {@link Disableable}.
     * @param groupInstanceOperations the underlying {@link GroupInstanceOperations}.
     * @param groupInstanceSupplier the wrapped {@link Supplier} of {@link GroupInstance}-Objekte.
     */
    OpenViewFactory(
            Disableable disableable,
            GroupInstanceOperations groupInstanceOperations,
            Supplier<GroupInstance> groupInstanceSupplier) {
        this.disableable = disableable;
        this.groupInstanceOperations = groupInstanceOperations;
        this.groupInstanceSupplier = groupInstanceSupplier;
    }

    /**
     * Führt die {@link GroupInstanceOperations#openOdaRackView(GroupInstance)}-Methode des zugrunde liegenden
     * {@link GroupInstanceOperations}-Objekts innerhalb eine {@link SwingUtilities#invokeLater(Runnable)} aus.
     */
    void openRacks() {
        // A null group instance does nothing, so the dialog is never disabled without a matching
        // re-enable.
        Optional.ofNullable(groupInstanceSupplier.get())
                .ifPresent(groupInstance -> {
                    // Inputs are locked before queuing, so further clicks cannot start a second
                    // open while this one is pending.
                    disableable.setDisabled(true);
                    SwingUtilities.invokeLater(() -> {
                        try {
                            groupInstanceOperations.openOdaRackView(groupInstance);
                        } finally {
                            // Re-enabling in finally keeps the dialog usable even when opening the
                            // view throws.
                            disableable.setDisabled(false);
                        }
                    });
                });
    }

    /**
     * Führt die {@link GroupInstanceOperations#showGroupInstanceInNetView(GroupInstance)}-Methode des zugrunde liegenden
     * {@link GroupInstanceOperations}-Objekts innerhalb eine {@link SwingUtilities#invokeLater(Runnable)} aus.
     */
    void showGroupInstanceInNetView() {
        Optional.ofNullable(groupInstanceSupplier.get())
                .ifPresent(groupInstance -> {
                    // Same lock-then-queue order as openRacks, for the same reason.
                    disableable.setDisabled(true);
                    SwingUtilities.invokeLater(() -> {
                        try {
                            groupInstanceOperations.showGroupInstanceInNetView(groupInstance);
                        } finally {
                            disableable.setDisabled(false);
                        }
                    });
                });
    }

}
