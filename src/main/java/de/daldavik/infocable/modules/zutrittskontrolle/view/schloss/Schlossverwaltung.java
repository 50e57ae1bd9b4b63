package de.daldavik.infocable.modules.zutrittskontrolle.view.schloss;

import de.daldavik.core.app.exit.Exit;
import de.daldavik.core.app.exit.ExitListener;
import de.daldavik.core.database.Database;
import de.daldavik.core.ui.pane.tabbedpane.SplitTabbedPane;
import de.daldavik.infocable.model.instance.Instance;
import de.daldavik.infocable.modules.zutrittskontrolle.view.AbstractVerwaltung;
import de.daldavik.infocable.modules.zutrittskontrolle.view.NamePanel;
import de.daldavik.infocable.modules.zutrittskontrolle.view.Zutrittszeiten;

import java.util.Collection;

/**
 * Die Schlossverwaltung dient der Verwaltung der Schlösser und deren Zuordnungen und Zutrittszeiten.<br><br>
 * Sie stellt die Schlösser der Verwaltung, die zugeordneten Schlüssel sowie die Zutrittszeiten dar.
 */
public class Schlossverwaltung extends AbstractVerwaltung {

    private static final long serialVersionUID = -5303019947271567238L;

    private static final String KEY_TP = "SplitTabbedPane";
    /**
     * These keys identify the two tab components so that SplitTabbedPane can save and restore
     * their layout.
     */
    private static final String KEY_STP_SS = "Schlossverwaltung.STP.SS";
    private static final String KEY_STP_ZU = "Schlossverwaltung.STP.ZU";
    private static final String DIALOGBRANCH = "AccessControl/LockManagement";

    private Zutrittszeiten zutrittszeiten;
    private SchlossZuordnung schlossZuordnung;

    /**
     * Instanziiert ein neues Objekt des Typs Schlossverwaltung.
     *
     * @param namePanel Ein NamePanel, das den gewählten Datensatz darstellt
     */
    public Schlossverwaltung(final NamePanel namePanel) {
        super(namePanel, new SchlossPanel(), DIALOGBRANCH);
    }

    /**
     * Erzeugt das im Panel-View dargestellte TabbedPane.
     *
     * @return Das TabbedPane für die Darstellung der Inhalte
     */
    @Override
    protected SplitTabbedPane createTabbedPane() {
        // TabbedPane erzeugen
        tabbedPane = new SplitTabbedPane();

        // Schlosszuordnung erzeugen
        schlossZuordnung = new SchlossZuordnung(this);
        schlossZuordnung.putClientProperty(SplitTabbedPane.COMPONENT_KEY, KEY_STP_SS);

        // Zutrittszeiten erzeugen
        zutrittszeiten = new Zutrittszeiten(this);
        zutrittszeiten.putClientProperty(SplitTabbedPane.COMPONENT_KEY, KEY_STP_ZU);

        // Tabs zuweisen
        tabbedPane.addTab(RESOURCE.getString("0547a2cd-fcab-4f14-aed1-3a4de378399b"), schlossZuordnung);
        tabbedPane.addTab(RESOURCE.getString("2cbada92-dde1-4328-92b9-186588b33edb"), zutrittszeiten);

        // Konfiguration der Darstellung wiederherstellen
        final String config = appData.getProperty(KEY_TP);
        if (config != null) {
            tabbedPane.setConfiguration(config);
        }

        // Konfiguration der Darstellung beim Beenden sichern
        Exit.addExitListener(new ExitListener() {

            @Override
            public void beforeExit() {
                final String config = tabbedPane.getConfiguration();
                appData.setProperty(KEY_TP, config);
            }

            @Override
            public void exit() {
                // keine Aktion
            }
        });

        return tabbedPane;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void tableSelectionChangedV(final Object obj, final String type, final boolean setName) {
        // The base class updates first, then the assignment tab and the access times are reloaded
        // for the new lock.
        super.tableSelectionChangedV(obj, type, setName);
        schlossZuordnung.tableSelectionChanged(obj);
        zutrittszeiten.initPeriods(getObjectId(obj));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setObject(final Object obj) {
        // The name panel is given the type "MITARBEITER", while the selection handler uses the
        // type passed in by its caller.
        namePanel.setName(obj, "MITARBEITER");
        tablePanel.setObject(obj);
        if (obj instanceof Instance) {
            final Instance mitarbeiter = (Instance) obj;
            zutrittszeiten.initPeriods(mitarbeiter.getId());
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void databaseConnected(final Database database) {
        super.databaseConnected(database);
        // Access times depend on database data, so they are reloaded on every connect and whenever
        // the planning changes.
        zutrittszeiten.initTimes();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void planningChanged() {
        super.planningChanged();
        zutrittszeiten.initTimes();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void refreshSelectedV(final Collection<Object[]> objects) {
        tablePanel.refreshSelection(objects);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void refreshV() {
        tablePanel.refresh();
    }
}
