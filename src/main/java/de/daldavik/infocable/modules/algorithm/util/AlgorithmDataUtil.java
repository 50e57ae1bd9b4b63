package de.daldavik.infocable.modules.algorithm.util;

import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.model.catalog.CatalogObject;
import de.daldavik.infocable.model.instance.Instance;
import de.daldavik.infocable.model.naming.AlgoCounter;
import de.daldavik.infocable.model.naming.AlgoPosition;
import de.daldavik.infocable.model.naming.Algorithm;
import de.daldavik.infocable.model.naming.PositionDisplay;
import de.daldavik.infocable.model.naming.node.NamingTreeTableNode;
import de.daldavik.infocable.model.naming.node.NamingTreeTableNodeFactory;
import de.daldavik.infocable.modules.algorithm.AlgorithmHandler;
import de.daldavik.infocable.modules.algorithm.ui.InitializationDialog;

import java.awt.Color;
import java.awt.Component;
import java.awt.Window;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Objects;
import java.util.function.Consumer;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import javax.swing.SwingUtilities;

public class AlgorithmDataUtil {

    /**
     * Privater Konstruktor verhindert die Instanzierung.
     */
    private AlgorithmDataUtil() {
    }
   /**
     * Abarbeitug eines Algorithmus. Bei der Nutzung eines Algorithmus werden
     * Startwerte ermittelt.
     *
     * @param database Aktuelle Datenbank.
     * @param algorithm Aktuell verwendeter Algorithmus, kann null sein.
     * @param consumeAlgorithmStartValues Nimmt die angezeigten Startwerte
     * auf.
     * @param consumeAlgorithm Informiert den Verbraucher, ob ein Algorithmus
     * verwendet wird.
     */
    public static void handleAlgorithm(IfcaDatabase database, Algorithm algorithm,
            Consumer<PositionDisplay> consumeAlgorithmStartValues,
            Consumer<Boolean> consumeAlgorithm) {
        
        // A null algorithm leaves both consumers uncalled, so the caller keeps its previous
        // display and flag.
        if (Objects.nonNull(algorithm)) {
            // Only a positive algorithm id counts as naming by algorithm.
            boolean useAlgorithm = isNameByAlgorithm(algorithm);
            // When the algorithm is not used, its start values are cleared so the display built
            // below is empty.
            if (useAlgorithm) {
                // Startwerte des Algorithmus
                AlgorithmHandler.getInstance(database).getStartValues(algorithm);
            } else {
                // Startwerte des Algorithmus lschen
                algorithm.getStartValues().clear();
            }
            // Startwerte des Algorithmus anzeigen
            handleStartValues(algorithm, consumeAlgorithmStartValues);
            // Algorithmus wird verwendet und die Startwerte
            // sind vollstndig, dann Algorithmus einsetzen
            consumeAlgorithm.accept(useAlgorithm && !AlgorithmHandler.getInstance(database)
                    .checkStartValues(algorithm.getStartValues()));
        }
    }

    /**
     * Zeigt bei vorhandenen Startwerten den Startwert-Dialog an und
     * initialisiert danach die Anzeige.
     *
     * @param component Komponente, deren Fenster Parent des Dialogs wird.
     * @param algorithm Zugeordneter Algorithmus.
     * @param consumeAlgorithmStartValues Nimmt die angzeigten Startwerte auf.
     */
    public static void initStartValues(Component component, Algorithm algorithm,
            Consumer<PositionDisplay> consumeAlgorithmStartValues) {
        
        // sind Startwerte vorhanden?
        if (!algorithm.getStartValues().isEmpty()) {
            // A Window is used directly as dialog parent; any other component is replaced by its
            // window ancestor, which may be null for a component not yet in a window.
            Window window = component instanceof Window ? (Window) component : SwingUtilities.getWindowAncestor(component);
            // Startwerte per Dialog bearbeiten
            initStartValues(window, algorithm.getStartValues());
            // Startwerte anzeigen
            handleStartValues(algorithm, consumeAlgorithmStartValues);
        }
    }

    /**
     * Startwerte initialisieren.
     *
     * @param parent Parent-Frame für modalen Dialog
     * @param startValues Liste der Startwerte.
     * @return True, wenn die Werte InitDialog akzeptiert wurden, anderenfalls
     * false.
     */
    public static boolean initStartValues(Window parent, LinkedHashMap<AlgoPosition, String> startValues) {
        // The dialog works on the passed map itself, so edits show up in the caller's start
        // values.
        InitializationDialog initializationDialog = new InitializationDialog(parent, startValues);
        // Only a doModal result of 0 counts as accepted; every other result returns false.
        boolean ok = initializationDialog.doModal() == 0;
        // The dialog is disposed on every path before returning.
        initializationDialog.dispose();
        return ok;
    }
    /**
     * Ermittelt die Anzeige für die Liste der Startwerte.
     *
     * @param algorithm Aktuell verwendeter Algorithmus.
     * @param consumeAlgorithmStartValues Nimmt die anzuzeigenden Daten auf.
     */
    private static void handleStartValues(Algorithm algorithm, Consumer<PositionDisplay> consumeAlgorithmStartValues) {
        // White is only the fallback; getPositionDisplay replaces it whenever start values exist.
        Color bg = Color.WHITE;
        // Text erzeugen
        PositionDisplay positionDisplay = PositionUtil.getPositionDisplay(bg, algorithm.getStartValues());
        consumeAlgorithmStartValues.accept(positionDisplay);
    }

    /**
     * Liefert den Status, ob der zugeordneter Algorithmus zur Namensbildung
     * verwendet wird/wurde oder nicht.
     *
     * @param algorithm Aktuell verwendeter Algorithmus, kann null sein.
     * @return Ergebnis der Ermittlung oder Zuordnung des Algorithmus.
     */
    public static boolean isNameByAlgorithm(Algorithm algorithm) {
        // Null or a non-positive id yields false.
        boolean nameByAlgorithm = false;
        if (Objects.nonNull(algorithm)) {
            nameByAlgorithm = algorithm.getAlgId() > 0;
        }
        return nameByAlgorithm;
    }
    /**
     * Ermittelt Namensvorschlge fr InstancePorts per Algorithmus. Wenn der
     * Algorithmus verwendet werden kann, werden die Namensvorschlge
     * in das resultierende Array geschrieben.
     *
     * @param db Aktuelle Datenbank.
     * @param catalogObject Aktuell verwendetes Catalog-Objekt des Splitters.
     * @param algorithm Aktuell verwendeter Algorithmus.
     * @param namesOut Liefert die Namensvorschlge. Die Indizes haben dieselbe
     * Anzahl wie die InstancePorts, die den Namen bekommen sollen.
     */
    public static void getInstanceNamesByAlgorithm(IfcaDatabase db, CatalogObject catalogObject, Algorithm algorithm,
            String[] namesOut) {

        // Dummy-Knoten je Name, catalogObject wird nur fr die Instanz bergeben
        List<NamingTreeTableNode> namingNodes = IntStream.range(0, namesOut.length)
                .mapToObj(index  -> NamingTreeTableNodeFactory.createDummy(new Instance(-index, "", catalogObject)))
                .collect(Collectors.toList());
        // Each dummy node gets a distinct non-positive instance id (0, -1, -2, ...). If naming
        // fails, namesOut stays as the caller filled it.
        if (AlgorithmHandler.getInstance(db).nameByAlgorithm(namingNodes, algorithm, AlgoCounter.RESET)) {
            for (int i = 0; i < namesOut.length; i++) {
                // Node i maps to namesOut[i] because the list was built in index order.
                namesOut[i] = namingNodes.get(i).getPreview();
            }
        }
    }
}
