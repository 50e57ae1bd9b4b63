/*
 * Pushes port occupancy changes and patch-panel area hatching into the first open rack view found
 * through SceneViewObserver, and refreshes ports in the tree. Every occupancy path builds
 * PortInstance objects that carry only an id and an occupancy, and funnels them into
 * updatePoiInRackView(Collection). That method walks all J2DPortInstance nodes of the view's
 * scene, copies the occupancy onto nodes with matching ids, and then repaints once.
 * updatePoiBelegtInTreeAndRack first writes the occupancy through PortOccupyMethods, then updates
 * the tree and rack for each port it reports back. When no rack view is open, the rack changes are
 * dropped.
 */
package de.daldavik.infocable.modules.connections.connect.util;

import de.daldavik.cafm.geom.j2d.model.J2DModel;
import de.daldavik.cafm.geom.j2d.model.J2DNode;
import de.daldavik.cafm.geom.j2d.util.J2DNodeIterator;
import de.daldavik.cafm.geom.j2d.view.J2DView;
import de.daldavik.cafm.geom.scene.view.SceneViewObserver;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.database.methods.instance.port.PortOccupyMethods;
import de.daldavik.infocable.geom.j2d.model.node.J2DPortInstance;
import de.daldavik.infocable.geom.j2d.view.J2DIfcaView;
import de.daldavik.infocable.geom.j2d.view.rack.J2DRackView;
import de.daldavik.infocable.geom.j2d.view.rack.ppv.PpvLoader;
import de.daldavik.infocable.model.connect.Ppv;
import de.daldavik.infocable.model.instance.port.PortInstance;
import de.daldavik.infocable.model.records.PortOccupy;
import de.daldavik.infocable.modules.connections.ConnectionModule;
import de.daldavik.infocable.modules.connections.connect.db.ConnectionStatements;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Aktualisiert Port-Belegungen und Flächenschraffierungen in der
 * Gestellansicht {@code J2DRackView} sowie Ports im Baum.
 */
public class UpdatePoi {

    /**
     * Only static methods exist, so instances are never needed.
     */
    private UpdatePoi() {
    }

    /**
     * Ändert den Belegungsstatus von einem Port in der
     * {@code J2DRackView}.
     * 
     * @param poiId long
     * @param poiBelegt String
     */
    public static void updatePoiInRackView(long poiId, String poiBelegt) {
        // Only the first character of poiBelegt is read, so the string must not be empty.
        Collection<PortInstance> pois = new ArrayList<>(2);
        PortInstance poi = new PortInstance(poiId);
        poi.setPortOccupy(PortOccupy.getOccupied(poiBelegt.charAt(0)));
        pois.add(poi);
        updatePoiInRackView(pois);
    }

    /**
     * Ändert den Belegungsstatus von mehreren Ports in der
     * {@code J2DRackView}.
     * 
     * @param pois Collection&lt;PortInstance&gt;
     */
    public static void updatePoiInRackView(Collection<PortInstance> pois) {
        // Only the first rack view from the observer stream is touched; with none open, nothing
        // happens.
        SceneViewObserver.getInstance()
                .stream(J2DRackView.class)
                .findFirst()
                .ifPresent(rackView -> {
                    setPoiBelegt(rackView, pois);
                    // Nodes are only invalidated during the loop, so one revalidate and repaint
                    // covers all changed ports.
                    rackView.revalidateRepaint();
                });

    }

    /**
     * Überträgt die Belegung auf die passenden Ports der Ansicht.
     * 
     * @param view J2DView Enthält J2DModel
     * @param pois Collection&lt;PortInstance&gt;
     */
    private static void setPoiBelegt(J2DView view, Collection<PortInstance> pois) {
        // The cost is nodes times pois. The break takes the first entry with a matching id, so if
        // pois holds the same id twice, the earlier one wins. The node's own PortInstance is
        // changed in place.
        for (J2DPortInstance j2DPortInstance : new PoiIterator(view.getSceneModel().getSceneRoot())) {
            PortInstance p = j2DPortInstance.getInstance();
            for (PortInstance poi : pois) {
                if (poi.getId() == p.getId()) {
                    p.setPortOccupy(poi.getPortOccupy());
                    j2DPortInstance.invalidate();
                    break;
                }
            }
        }
    }

    /**
     * Entfernt die Flächenschraffierungen der "Ppv" aus der 'J2DRackView'.
     * @param ppvs Collection&lt;Ppv&gt;
     */
    public static void removePpv(Collection<Ppv> ppvs) {
        J2DIfcaView view = (J2DIfcaView) SceneViewObserver.getInstance().stream(J2DRackView.class).findFirst().orElse(null);
        if (view != null) {
            // A new loader is built for each call on the current view.
            PpvLoader ppvLoader = new PpvLoader(view);
            ppvLoader.remove(ppvs);
        }
    }

    /**
     * Fügt die Flächenschraffierungen der "Ppv" in die
     * {@code J2DRackView} ein.
     * 
     * @param ppvs Collection&lt;Ppv&gt;
     */
    public static void addPpv(Collection<Ppv> ppvs) {
        try {
            J2DIfcaView view = (J2DIfcaView) SceneViewObserver.getInstance().stream(J2DRackView.class).findFirst().orElse(null);
            if (view != null) {
                PpvLoader ppvLoader = new PpvLoader(view);
                ppvLoader.add(ppvs);
            }
        } catch (InterruptedException ex) {
            // An interruption during loading is logged at SEVERE, and the method then returns
            // normally without adding anything.
            Logger.getLogger(UpdatePoi.class.getName()).log(Level.SEVERE, ex.getLocalizedMessage(), ex);
        }
    }

    /**
     * Aktualisiert die Belegung der Transit-Ports zu einem Port in der
     * Rackansicht. Nur eingebaute Ports werden berücksichtigt.
     * 
     * @param poi_id Id des Ports
     * @throws SQLException 
     */
    public static void updatePoiTransitInRackView(long poi_id) throws SQLException {
        // The stored query template receives the port id through its format placeholder.
        String query = String.format(ConnectionStatements.getQuery("selTransPois"), poi_id);
        IfcaDatabase db = ConnectionModule.getInstance().getConnectionSupport().getDatabase();
        try (Statement s = db.createStatement();
                ResultSet rs = s.executeQuery(db.prepareSql(query))) {
            if (rs != null) {
                Collection<PortInstance> pois = new ArrayList<>(2);
                while (rs.next()) {
                    long poiId = rs.getLong("POI_ID");
                    String belegt = rs.getString("POI_BELEGT");
                    String einbau = rs.getString("POI_EINBAU");
                    // Rows whose POI_EINBAU starts with 'n' or 'N' are skipped, so only installed
                    // transit ports reach the view. For example, "N" is dropped and "J" is kept.
                    if (einbau.toLowerCase().charAt(0) != 'n') {
                        PortInstance poi = new PortInstance(poiId);
                        poi.setPortOccupy(PortOccupy.getOccupied(belegt.charAt(0)));
                        pois.add(poi);
                    }
                }
                // The rack view is left untouched when no installed transit port was found.
                if (pois.size() > 0) {
                    updatePoiInRackView(pois);
                }
            }
        }
    }

    /**
     * The database update runs for both ends first and fills poiList with the ports it changed.
     * Only those ports are then refreshed.
     */
    public static void updatePoiBelegtInTreeAndRack(PortInstance first, PortInstance second, PortOccupy belegt) throws SQLException {
        List<PortInstance> poiList = new ArrayList<>(2);
        IfcaDatabase db = ConnectionModule.getInstance().getConnectionSupport().getDatabase();
        PortOccupyMethods pom = PortOccupyMethods.getInstance(db);
        pom.updatePoiBelegt(first, belegt, poiList);
        pom.updatePoiBelegt(second, belegt, poiList);
        if (poiList.size() > 0) {
            Collection<PortInstance> pois = new ArrayList<>(2);
            for (PortInstance poi : poiList) {
                ConnectionModule.getInstance().getConnectionSupport().updatePoiInTree(poi);
                // An invisible port has no node of its own, so its transit ports are queried and
                // shown instead, with one query per such port.
                if (!poi.isVisible()) {
                    updatePoiTransitInRackView(poi.getId());
                } else {
                    pois.add(poi);
                }
            }
            // Visible ports are applied in one batch. This call also repaints when the batch is
            // empty.
            updatePoiInRackView(pois);
        }
    }

    /**
     * Iterator für alle Ports, die in einer Node enthalten sind. 
     */
    private static class PoiIterator extends J2DNodeIterator<J2DPortInstance> {

        public PoiIterator(J2DNode root) {
            // The filter lets the iterator yield only J2DPortInstance nodes below root.
            super(root, J2DPortInstance.class::isInstance);
        }

    }

}
