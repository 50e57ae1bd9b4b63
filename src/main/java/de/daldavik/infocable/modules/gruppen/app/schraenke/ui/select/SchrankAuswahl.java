/*
 * Shows a modal picker of GESTELL and SCHRANK instances and returns the rows the user selects.
 * getNetObjects places the dialog at the ribbon Add button. getSelection then loads all instances
 * of both structures except the excluded ones, sorts them by name, wraps each in a
 * NetObjectLocality and hands the list to the table model. While the dialog is open, a viewport
 * listener adds TKNs and localities only for the rows currently on screen, so the database work
 * follows scrolling rather than list size. The single instance keeps one lazily built dialog, so
 * filter settings carry over between calls.
 */
package de.daldavik.infocable.modules.gruppen.app.schraenke.ui.select;

import de.daldavik.core.util.debug.LoggingHandler;
import de.daldavik.ifca.core.ui.dialog.ActionType;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.database.methods.catalog.StructureMethods;
import de.daldavik.infocable.database.methods.infrastructure.LocalityMethods;
import de.daldavik.infocable.database.methods.instance.InstanceMethods;
import de.daldavik.infocable.database.methods.instance.tkn.TknMethods;
import de.daldavik.infocable.model.core.NetObject;
import de.daldavik.infocable.model.core.NetObjectLocality;
import de.daldavik.infocable.model.instance.Instance;
import de.daldavik.infocable.modules.gruppen.app.schraenke.ui.ribbon.SchrankEditButtons;

import java.awt.Point;
import java.sql.SQLException;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import javax.swing.event.ChangeListener;

/**
 * Hierüber wird die Anzeige der InfoCABLE-Netzobjekte, des Typs SCHRANK
 * oder GESTELL, gesteuert.
 *
 */
public class SchrankAuswahl {

    //<editor-fold defaultstate="collapsed" desc="Fields">
    private static final Logger LOG;

    static {
        LOG = Logger.getLogger(SchrankAuswahl.class.getName());
        LOG.addHandler(LoggingHandler.getInstance());
    }

    private SchrankAuswahlDialog schrankAuswahlDialog;
    //</editor-fold>

    /**
     * Statt einem Enum, wird hier, ein klassisches Singleton Design Pattern, verwendet.
     */
    private SchrankAuswahl() {
    }

    /**
     * Returns the one shared instance; the dialog it holds is reused by every call of
     * getNetObjects.
     */
    public static SchrankAuswahl getInstance() {
        return SchrankAuswahlHolder.INSTANCE;
    }

    /**
     * Initialization-on-demand-Holder. Die Klasse wird erst beim ersten Zugriff
     * in getInstance() geladen.
     */
    private static class SchrankAuswahlHolder {

        private static final SchrankAuswahl INSTANCE = new SchrankAuswahl();
    }

    /**
     * The Add ribbon button must be showing on screen, because getLocationOnScreen fails for a
     * component that is not. The dialog's top-left corner is placed at that button. Returns the
     * selected net objects, or the empty list when the dialog is not closed with OK.
     */
    public List<NetObject> getNetObjects(IfcaDatabase db, List<NetObject> excluded) throws SQLException {
        Point screenLocation = SchrankEditButtons.Add.getRibbonAbstractButton().getLocationOnScreen();
        this.getSchrankAuswahlDialog().setLocation(screenLocation);
        return this.getSelection(db, excluded);
    }

    private List<NetObject> getSelection(IfcaDatabase db, List<NetObject> excluded) throws SQLException {
        List<NetObjectLocality> netObjectLocalities = this.mapNetObjectLocalities(this.selectRackInstances(db, excluded));
        // Kept in a variable so the very same listener object can be removed after the dialog
        // closes; otherwise each call would leave behind another listener that keeps querying the
        // database on scroll.
        ChangeListener changeListener = evt -> this.updateNetObjectLocalities(db);

        this.getSchrankAuswahlTable().getModel().setList(netObjectLocalities);
        this.getSchrankAuswahlDialog().getSchrankAuswahlScrollPane().getViewport().addChangeListener(changeListener);
        // Fills the rows visible on first display, before any scroll event has happened.
        this.updateNetObjectLocalities(db);
        // The dialog is application modal, so this call blocks until the user closes it; the
        // viewport listener is active only during that time.
        this.getSchrankAuswahlDialog().setVisible(true);
        this.getSchrankAuswahlDialog().getSchrankAuswahlScrollPane().getViewport().removeChangeListener(changeListener);

        if (this.getSchrankAuswahlDialog().getCloseActionType() == ActionType.OK) {
            return this.getSelectedNetObjects();
        } else {
            return NetObject.EMPTY_NET_OBJECT_LIST;
        }
    }

    /**
     * Collects GESTELL instances first and then adds SCHRANK instances. It drops each instance
     * contained in excluded (by equals) and sorts by name ignoring case, so "b1", "A2", "a3"
     * become "A2", "a3", "b1".
     */
    private List<NetObject> selectRackInstances(IfcaDatabase db, List<NetObject> excluded) throws SQLException {
        InstanceMethods instanceMethods = InstanceMethods.getInstance(db);
        StructureMethods structureMethods = StructureMethods.getInstance(db);
        Collection<Instance> instances = instanceMethods.getInstances(structureMethods.getStructure("GESTELL"));
        instances.addAll(instanceMethods.getInstances(structureMethods.getStructure("SCHRANK")));
        return instances.stream().filter(instance -> !excluded.contains(instance)).sorted((i1, i2) -> Objects.compare(i1.getName(), i2.getName(), String.CASE_INSENSITIVE_ORDER)).collect(Collectors.toList());
    }

    private List<NetObjectLocality> mapNetObjectLocalities(List<NetObject> netObjects) {
        return netObjects.stream().map(NetObjectLocality::new).collect(Collectors.toList());
    }

    /**
     * Runs on each viewport change: adds TKNs to the visible rows, localizes them, then repaints
     * so the new locality values appear. A database error is logged, and the table keeps what it
     * already had.
     */
    private void updateNetObjectLocalities(IfcaDatabase db) {
        try {
            Collection<NetObjectLocality> netObjectLocalities = this.getSchrankAuswahlTable().getVisibleNetObjectLocalities();
            //<editor-fold defaultstate="collapsed" desc="Nur sichtbare Netzobjekte behandeln">
            //Es werden nur die sichtbaren Netzobjekte um TKNs ergänzt und lokalisiert.
            this.addTknInstances(db, netObjectLocalities);
            this.updateNetObjectLocalities(db, netObjectLocalities);
            //</editor-fold>
            this.getSchrankAuswahlTable().revalidate();
            this.getSchrankAuswahlTable().repaint();
        } catch (SQLException ex) {
            LOG.log(Level.SEVERE, ex.getLocalizedMessage(), ex);
        }

    }

    //<editor-fold defaultstate="collapsed" desc="Füllt die NetObjectLocality-Instanzen auf">
    private void addTknInstances(IfcaDatabase ifcaDb, Collection<NetObjectLocality> netObjectLocalities) throws SQLException {
        // Every row holds an Instance, since selectRackInstances yields only instances, so the
        // cast holds; the TKN lookup is done once for all visible rows together.
        TknMethods.getInstance(ifcaDb).addTknInstances(netObjectLocalities.stream().map(netObjectLocality -> (Instance) netObjectLocality.getNetObject()).collect(Collectors.toList()));
    }

    private void updateNetObjectLocalities(IfcaDatabase ifcaDb, Collection<NetObjectLocality> netObjectLocalities) throws SQLException {
        for (NetObjectLocality netObjectLocality : netObjectLocalities) {
            this.setLocalities(ifcaDb, netObjectLocality); // localize the netobject
        }
    }

    /**
     * An instance that has a TKN added is localized through that TKN; otherwise the instance
     * itself is localized. The result replaces the row's localities, so scrolling back to a row
     * fetches them again.
     */
    private void setLocalities(IfcaDatabase ifcaDb, NetObjectLocality netObjectLocality) throws SQLException {
        Instance instance = (Instance) netObjectLocality.getNetObject();
        if (instance.isTknAdded()) {
            netObjectLocality.setLocalities(LocalityMethods.getInstance(ifcaDb).localize(instance.getTkn()));
        } else {
            netObjectLocality.setLocalities(LocalityMethods.getInstance(ifcaDb).localize(instance));
        }
    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="Ermittelt, die vom Benutzer selektierten Netzobjekte">
    private List<NetObject> getSelectedNetObjects() {
        // Selected rows are view indices in sorted and filtered order. Each is mapped to its model
        // index before the NetObjectLocality is looked up, so under a filter view row 0 may be
        // model row 7.
        return IntStream.of(this.getSchrankAuswahlTable().getSelectedRows()).map(this.getSchrankAuswahlTable()::convertRowIndexToModel).mapToObj(this.getSchrankAuswahlTable().getModel().unmodifiableList()::get).map(NetObjectLocality::getNetObject).collect(Collectors.toList());
    }
    //</editor-fold>

    private SchrankAuswahlTable getSchrankAuswahlTable() {
        return this.getSchrankAuswahlDialog().getSchrankAuswahlTable();
    }

    /**
     * Created on first use and then kept, so the same dialog, table and filter are shown for each
     * selection.
     */
    private SchrankAuswahlDialog getSchrankAuswahlDialog() {
        if (Objects.isNull(this.schrankAuswahlDialog)) {
            this.schrankAuswahlDialog = new SchrankAuswahlDialog();
        }
        return this.schrankAuswahlDialog;
    }
}
