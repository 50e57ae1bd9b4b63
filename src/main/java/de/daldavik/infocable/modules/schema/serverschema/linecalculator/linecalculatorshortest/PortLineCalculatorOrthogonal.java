package de.daldavik.infocable.modules.schema.serverschema.linecalculator.linecalculatorshortest;

import de.daldavik.cafm.geom.j2d.model.J2DGroup;
import de.daldavik.infocable.modules.schema.serverschema.PortNodeUtil;
import de.daldavik.infocable.modules.schema.serverschema.SchemaComponent;
import de.daldavik.infocable.modules.schema.serverschema.ServerSchemeComponent;
import de.daldavik.infocable.modules.schema.serverschema.gridlayout.J2DRectangleServerSchema;
import de.daldavik.infocable.modules.schema.serverschema.linecalculator.J2DPath;
import de.daldavik.infocable.modules.schema.serverschema.linecalculator.J2DPathUtil;
import de.daldavik.infocable.modules.schema.serverschema.linecalculator.PortLineCalculator;
import de.daldavik.infocable.modules.schema.serverschema.nodes.J2DServerPortNode;
import de.daldavik.infocable.modules.schema.serverschema.nodes.J2DServerPortNodeImpl;
import de.daldavik.infocable.modules.schema.serverschema.pathbuilder.simpleorthogonalpath.NoValidPathFound;
import de.daldavik.infocable.modules.schema.serverschema.pathbuilder.simpleorthogonalpath.PathBuilderOrthogonalSimple;

import java.util.HashMap;
import java.util.List;

/**
 *
 * Implementierung des Interfaces {@link PortLineCalculator} mit dem orthogonalen Algorithmus
 * Mit diesem werden die Linien für die Ports berechnet, die das nähste Objekt anfahren.
 *
 * Die Portline zwischen 2 Ports wird in 2 Abschnitte unterteilt: der erste von Port bis Mitte der Komponente und der zweite von der anderen Seite der Mitte bis zum zweiten Port.
 * Diese Einteilung macht es leichter, Leitungen zu erzeugen, da auf Leitungen, die zur Mitte der Component führen, keine Leitungen zwischen Ports erzeuget werden dürfen
 * (und andersherum).
 *
 * Der Algorithmus wird anhand der TextAreas, die von Ports anfahren, verwendet.
 * Dabei wird die Orientation (oben, links,...) des Ports betrachtet, bei dem die Leitung startet.
 *
 * Hinweise zur Vorgehensweise:
 * <b>Leitung von Port bis Mitte der Shotgunschale:</b> Beginnend von einer Textarea wird immer weiter in Richtung links, rechts, oben, unten verlaufen.
 * Je nach Richtung muss also ein anderer Punkt evaluiert werden. Ist in Richtung rechts, so muss die Leitung in Richtung Mitte der Shotgunschale abbiegen, sobald die x-Koordinate
 * der Rechtecks gegeben ist. Ist in Richtung unten, so muss abgebogen werden, sobald die y-Koordinaten gleich ist.
 * Ist das Ziel des Linienabschnittes in Richtung links oder rechts (also die J2dServerPortNode an der Orientation links oder rechts liegt, so muss auf ein Rechteck gefahren
 * werden, das sich unten am nähsten befindet. Bei einem Ziel in Richtung oben oder unten muss auf einem Feld gefahren werden, das x-Koordinaten am nähsten hat.
 * Die übrigen Pfade können fest sein. Leitung wird verkürzt, sobald das Ziel erreicht oder ein Block passiert wird. Dabei ist es egal, ob Block belegt ist oder nicht.
 * Die Koordinaten sind abhängig von der Position (links, rechts, oben, unten)
 *
 * Begrenzt werden die Blöcke durch J2DRectangleServerSchemes. Dabei sind die Mittelpunkte der obere rechte, untere linke,... Punkt.
 * Deswegen müssen zum Beispiel bei einem Linienabschnitt, der in Richtung rechts verläuft, 1/2 einer Blockgröße dazugerechnet werden.
 * <b>Leitung zwischen Ports:</b> Die Leitung startet im nächsten Block einem PortNode von einer TextArea und endet im nächsten Block. Linienkomponenten
 * gehen dabei immer nach höchstens 90 - Grad Ecken.
 */
public class PortLineCalculatorOrthogonal implements PortLineCalculator {

    /**
     * Dieser PathBuilder bildet das Herzstück PortLineCalculators.
     * Wird eine neue Leitung berechnet, wird sie mithilfe dieses PathBuilders berechnet.
     */
    private PathBuilderOrthogonalSimple pathBuilder;
    /**
     * Target - Punkte für die Leitungen in die Mitte der Shotgun
     */
    private TargetCalculatorHorizontalShortest targetCalculator;
    /**
     * Berechnet Linien von der TextArea bis in die Mitte der Shotgunschale hinein
     */
    private PortLineCalculatorFromTextAreaToMiddle portLineFromTextAreaCalculator;
    /**
     * Berechnet Linien zwischen den Ports
     */
    private PortLineCalculatorPathFromPortNodeToMiddle portLineFromPortCalculator;

    @Override
    public J2DGroup calculateLines(SchemaComponent<J2DServerPortNode> serverSchemeComponent) throws NoValidPathFound {
        // Must run first, because both calculators and the target calculator need the grid and the
        // component before they compute anything.
        initCalculators((ServerSchemeComponent) serverSchemeComponent);
        PortNodeHolderForPathCalculation portNodeHolder = calculatePortNodeHolder((ServerSchemeComponent) serverSchemeComponent);
        // The first parts must be computed before the second parts; they block grid rectangles and
        // supply each node's target point.
        HashMap<J2DServerPortNodeImpl,J2DPath> firstPartOfPaths = portLineFromTextAreaCalculator.calculatePaths((ServerSchemeComponent) serverSchemeComponent, portNodeHolder);
        // Must run before the second part, which routes from the dummy points set here.
        setTargetForPaths(portNodeHolder, firstPartOfPaths);

        HashMap<J2DServerPortNodeImpl,J2DPath> secondPartOfPaths = portLineFromPortCalculator.calculatePaths(portNodeHolder);
        // Both maps are keyed by the same port node, so each node's two sections are joined into
        // one line.
        J2DGroup paths = J2DPathUtil.joinPaths(firstPartOfPaths, secondPartOfPaths);

        return paths;
    }

    private void initCalculators(ServerSchemeComponent serverSchemeComponent) {
        // A single grid array is created per call and handed to every calculator, so rectangles
        // blocked by one stage stay blocked for the next.
        J2DRectangleServerSchema[][] rectangles = serverSchemeComponent.getGridLayoutsLineArea().unionGridLayoutNodes();

        portLineFromTextAreaCalculator.setRectangles(rectangles);
        portLineFromPortCalculator.setRectangles(rectangles);

        // The target calculator needs the grid and the component before the first part runs,
        // because it is called for each node there.
        targetCalculator.setRectangles(rectangles);
        targetCalculator.setComponent(serverSchemeComponent);

        portLineFromPortCalculator.setComponent(serverSchemeComponent);

    }

    /**
     * Hält für jede Orientation die zugehörigen Ports, an denen eine Leitung auch
     * vorbeiführen kann / ausgehen kann.
     * @param component
     * @return
     */
    private PortNodeHolderForPathCalculation calculatePortNodeHolder(ServerSchemeComponent component) {
        PortNodeHolderForPathCalculation portNodeHolder = new PortNodeHolderForPathCalculation();

        List<J2DServerPortNodeImpl> portNodesLeft = PortNodeUtil.calculatePortNodesOnLeftPosition(component);
        List<J2DServerPortNodeImpl> portNodesAbove = PortNodeUtil.calculatePortNodesOnAbovePosition(component);
        List<J2DServerPortNodeImpl> portNodesBelow = PortNodeUtil.calculatePortNodesOnBelowPosition(component);
        List<J2DServerPortNodeImpl> portNodesRight = PortNodeUtil.calculatePortNodesOnRightPosition(component);

        portNodeHolder.setPortsLeftToPortArea(portNodesLeft);
        portNodeHolder.setPortsAboveToPortArea(portNodesAbove);
        portNodeHolder.setPortsBelowToPortArea(portNodesBelow);
        portNodeHolder.setPortsRightToPortArea(portNodesRight);

        return portNodeHolder;

    }

    private void setTargetForPaths(PortNodeHolderForPathCalculation portNodeHolder, HashMap<J2DServerPortNodeImpl, J2DPath> firstPartOfPathes) {
        List<J2DServerPortNodeImpl> portNodes = portNodeHolder.getAllNodes();
        //Pro Node kann nur ein Zielpunkt gesetzt werden

        for (J2DServerPortNodeImpl node : portNodes) {
            // Every node from the holder is expected to have a first-part path; if the map has no
            // entry, getTargetPoint is called on null and fails.
            J2DPath pathFirstPart = firstPartOfPathes.get(node);
            // The end point of the first part becomes the start point the second-part calculator
            // works from.
            node.setDummyPointForPathCalculation(pathFirstPart.getTargetPoint());
        }
    }

    public void setPortLineCalculatorFromTextAreaToMiddle(PortLineCalculatorFromTextAreaToMiddle firstPartCalculator) {
        this.portLineFromTextAreaCalculator = firstPartCalculator;
    }

    @Override
    public void setTargetCalculator(TargetCalculatorHorizontalShortest targetCalculator) {
        this.targetCalculator = targetCalculator;
    }

    public void setPathBuilder(PathBuilderOrthogonalSimple pathBuilder) {
        this.pathBuilder= pathBuilder;
    }

    public void setPortLineCalculatorPathFromPortNodeToMiddle(PortLineCalculatorPathFromPortNodeToMiddle portLineFromPortCalculator) {
        this.portLineFromPortCalculator = portLineFromPortCalculator;
    }

}
