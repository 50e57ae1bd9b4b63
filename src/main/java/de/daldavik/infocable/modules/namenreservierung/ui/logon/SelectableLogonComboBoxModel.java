/*
 * Keeps one shared list of project logons for every logon chooser. The list is rebuilt from the
 * database whenever the planning changes. setIfcaDatabase must be called first: it stores the
 * database, listens for planning changes, and loads at once if a connection exists. Each reload
 * puts the LogonAll placeholder first, then the logons with write rights sorted by database user.
 * It then selects the logon of the connected user.
 */
package de.daldavik.infocable.modules.namenreservierung.ui.logon;

import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.database.methods.LogonMethods;
import de.daldavik.infocable.model.Logon;
import de.daldavik.infocable.model.Planning;
import de.daldavik.infocable.model.Project;
import de.daldavik.infocable.model.ProjectRight;
import de.daldavik.oda.core.exception.OdErrorLogger;

import java.sql.SQLException;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.swing.DefaultComboBoxModel;

/**
 * Klasse für das Model der Logon Auswahl Komponente.
 * 
 */
class SelectableLogonComboBoxModel extends DefaultComboBoxModel<Logon> {

    private static final long serialVersionUID = 6131129940178274318L;
    
    /**
     * This is the database set by the last call to setIfcaDatabase; update and getProMitglLogon
     * read it, so neither works before that call.
     */
    private transient IfcaDatabase ifcaDatabase;

    private SelectableLogonComboBoxModel() {
    }

    /**
     * Methode, um die Singleton Instanz dieser Klasse zu erhalten
     * @return Singleton Instanz
     */
    static SelectableLogonComboBoxModel getInstance() {
        return SelectableLogonComboBoxModelHolder.INSTANCE;
    }

    /**
     * Static Subklasse, welche durch die static initialization nur beim ersten Zugriff
     * instantiiert und anschliessend nicht ersetzt wird
     */
    private static class SelectableLogonComboBoxModelHolder {

        private static final SelectableLogonComboBoxModel INSTANCE = new SelectableLogonComboBoxModel();
    }
    
    /**
     * Setter für die IFCA Datenbank
     * @param ifcaDatabase IFCA Datenbank
     */
    void setIfcaDatabase(IfcaDatabase ifcaDatabase) {
        // A null database or the one already set is ignored, so a listener is never registered
        // twice for the same database.
        if (Objects.nonNull(ifcaDatabase) && !Objects.equals(this.ifcaDatabase, ifcaDatabase)) {
            this.ifcaDatabase = ifcaDatabase;
            this.ifcaDatabase.addPropertyChangeListener(
                    "OprDatabase.Planning",
                    evt -> update((Planning) evt.getNewValue())
            );
            
            // Loads at once if already connected; otherwise the first planning change event fills
            // the list.
            if (this.ifcaDatabase.isConnected()) {
                update(this.ifcaDatabase.getPlanning());
            }
        }
    }
    
    private void update(Planning planning) {
        try {
            // A null planning, or a planning without a project, passes a null project to the
            // query.
            List<Logon> logons = getProMitglLogon(Optional.ofNullable(planning)
                .map(Planning::getProject)
                .orElse(null)
            );
            
            // The query above runs before the model is cleared, so an SQLException leaves the
            // previous entries in place.
            removeAllElements();
            logons.add(0, LogonAll.getInstance());            
            addAll(logons);
            // The placeholder is skipped before getDbUser is called. The user match ignores case,
            // so "ADMIN" selects the logon "admin". Without a match, no entry is selected here.
            logons.stream()
                .filter(logon -> !Objects.equals(logon, LogonAll.getInstance()) &&
                                 logon.getDbUser().equalsIgnoreCase(ifcaDatabase.getDatabaseInfo().getUser()))
                .findFirst()
                .ifPresent(this::setSelectedItem);               
        } catch (SQLException ex) {
            OdErrorLogger.logThrowable(ex);
        }
    }    
    
    private List<Logon> getProMitglLogon(Project project) throws SQLException {
        LogonMethods logonMethods = LogonMethods.getInstance(ifcaDatabase);
        // Keeps only logons with write rights and sorts them by database user, ignoring case, so
        // "anna", "Bert", "carl" stay in that order.
        return logonMethods
            .getProMitglLogons(project)
            .stream()
            .filter((Logon logon) -> logon.getProjectRight() == ProjectRight.WRITE)
            .sorted((l1, l2) -> Objects.compare(l1.getDbUser(), l2.getDbUser(), String.CASE_INSENSITIVE_ORDER))
            .collect(Collectors.toList());
    }    
}
