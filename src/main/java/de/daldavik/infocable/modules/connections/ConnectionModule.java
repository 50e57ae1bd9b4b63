package de.daldavik.infocable.modules.connections;

import de.daldavik.cafm.geom.app.view.JSceneViewPanel;
import de.daldavik.cafm.geom.scene.entity.SceneObject;
import de.daldavik.cafm.geom.scene.entity.SceneType;
import de.daldavik.cafm.geom.scene.view.SceneViewObserver;
import de.daldavik.core.util.FileUtil;
import de.daldavik.infocable.geom.util.SceneViewUtil;
import de.daldavik.infocable.modules.connections.patch.PatchDialog;

import java.awt.Component;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.ResourceBundle;
import java.util.stream.Collectors;

import javax.swing.JOptionPane;

/**
 * Lazily created singleton holding the shared patch resource bundle and the connection support.
 */
public class ConnectionModule {

    /**
     * Die Ressource als gemeinsamer Resource-Pool.
     */
    public static final ResourceBundle RESOURCE;

    static {
        // inicialize static attributes of the class
        RESOURCE = ResourceBundle.getBundle(FileUtil.getPackagePath(PatchDialog.class.getName()) + "/patch");
    }
    //----------------------------- beer instance
    private static ConnectionModule module = null;

    //----------------------------- anfang attribute
    private ConnectionSupport connectionSupport;
    
    //----------------------------- anfang methoden
    //---------------------------- beer production
    public static ConnectionModule getInstance() {
        // Lazy creation is not synchronized, so first calls from several threads could create
        // separate instances.
        if (module == null) {
            module = new ConnectionModule();
        }
        return module;
    }
    //---------------- beer properties/getter und setter

    /**
     * Unterstützung für Funktionen der Beschaltung.
     *
     * @return Implementation der Unterstützung.
     */
    public ConnectionSupport getConnectionSupport() {
        // Stays null until setConnectionSupport is called.
        return connectionSupport;
    }

    /**
     * Unterstützung für Funktionen der Beschaltung.
     *
     * @param connectionSupport Implementation der Unterstützung.
     */
    public void setConnectionSupport(ConnectionSupport connectionSupport) {
        this.connectionSupport = connectionSupport;
    }

    //------------------------------ beer methods ------------------------------------
    /**
     * Sammelt alle selektierten Elemente, die verbunden werden können.
     *
     * @return Selektierte Rack-, Schacht- und Netz-Elemente.
     */
    public Collection<SceneObject> getAllSelectedSceneObjects() {
        // selektierte Objekte suchen
        Collection<SceneObject> selectedObjects
                = SceneViewObserver.getInstance()
                        .stream(JSceneViewPanel.class, SceneType.Net, SceneType.Rack, SceneType.Schacht)
                        .map(viewPanel -> viewPanel.getSceneSelectionModel())
                        .flatMap(selectionModel -> selectionModel.getSelectedObjects().stream())
                        .collect(Collectors.toCollection(LinkedHashSet::new));
        // ggf. Objekte suchen, die überflüssig sind
        selectedObjects.removeAll(SceneViewUtil.getRedundantObjects(selectedObjects));
        // Objects reported as redundant by SceneViewUtil are removed first, so the result may be
        // smaller than the raw selection.
        return selectedObjects;
    }
    /**
     * Kemmeldung, dass keine Rackview vorhanden sind, die benutzt werden kann.
     *
     * @param parent Parent-Komponente für ein modales Informfenster.
     */
    public void showMsgNoRackview(Component parent) {
        JOptionPane.showMessageDialog(parent, RESOURCE.getString("373d754f-cc5e-463f-99cd-827e504cbff1"),
                RESOURCE.getString("b7d29f43-f26e-4ca0-9144-26616ee5d787"), JOptionPane.INFORMATION_MESSAGE);
    }
    /**
     * Kemmeldung, dass keine Netview vorhanden sind, die benutzt werden kann.
     *
     * @param parent Parent-Komponente für ein modales Informfenster.
     */
    public void showMsgNoNetview(Component parent) {
        // The net-view and general messages share the same title key.
        JOptionPane.showMessageDialog(parent, RESOURCE.getString("c8a0d0e7-aff5-4d74-91b3-49d35267abcd"),
                RESOURCE.getString("508ec8d1-b461-4d8c-947c-19139fdfea2d"), JOptionPane.INFORMATION_MESSAGE);
    }
    /**
     * Kemmeldung, dass keine View vorhanden sind, die verwendbar sind.
     *
     * @param parent Parent-Komponente für ein modales Informfenster.
     */
    public void showMsgNoView(Component parent) {
        JOptionPane.showMessageDialog(parent, RESOURCE.getString("d4141a2e-7e4a-4840-8e66-ed342bc2f571"),
                RESOURCE.getString("508ec8d1-b461-4d8c-947c-19139fdfea2d"), JOptionPane.INFORMATION_MESSAGE);
    }
}
