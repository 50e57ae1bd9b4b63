/*
 * Places the occupied ports of a schema component into four corner areas of the view, and checks
 * whether the grid leaves enough free cells for them. assignPortsToAreas first gets per-area
 * quotas from the NumberOfPortsPerAreaCounter, which must be set through setCounter. It then
 * assigns each port to the position computed from the full port list. Ports in a middle position
 * are held back and used to top up the corner areas on their side up to those quotas.
 * assignmentIsValid compares, for each non-middle position, the grid cells clear of the bounds
 * around the port area with the number of ports there.
 */
package de.daldavik.infocable.modules.schema.serverschema.portassigner;

import de.daldavik.infocable.modules.schema.serverschema.NoValidServerSchemeFoundException;
import de.daldavik.infocable.modules.schema.serverschema.SchemaComponent;
import de.daldavik.infocable.modules.schema.serverschema.ServerSchemeComponent;
import de.daldavik.infocable.modules.schema.serverschema.gridlayout.J2DGridLayoutNode;
import de.daldavik.infocable.modules.schema.serverschema.gridlayout.J2DGridLayoutNodeCollector;
import de.daldavik.infocable.modules.schema.serverschema.gridlayout.J2DRectangleServerSchema;
import de.daldavik.infocable.modules.schema.serverschema.gridlayout.PositionInView;
import de.daldavik.infocable.modules.schema.serverschema.nodes.J2DNodeHolder;
import de.daldavik.infocable.modules.schema.serverschema.nodes.J2DServerPortNode;
import de.daldavik.infocable.modules.schema.serverschema.splittingposition.NumberOfPortsPerArea;
import de.daldavik.infocable.modules.schema.serverschema.splittingposition.NumberOfPortsPerAreaCounter;
import de.daldavik.infocable.modules.schema.serverschema.textareaplacer.PositionInViewUtil;

import java.awt.geom.Rectangle2D;
import java.util.LinkedList;
import java.util.List;

public class PortAreaAssignerImpl<E extends J2DServerPortNode> implements PortAreaAssigner<E> {

    /**
     * Supplies the per-area quotas read by placeMiddleNodes; null until setCounter is called.
     */
    private NumberOfPortsPerAreaCounter counter;

    @Override
    public J2DNodeHolder<E> assignPortsToAreas(SchemaComponent scomp) {
        NumberOfPortsPerArea portsPerArea = counter.count(scomp.getOccupiedPortNodesForThisComponent());
        return calculatePositionForServerNode(scomp.getOccupiedPortNodesForThisComponent(), portsPerArea);
    }

    public void setCounter(NumberOfPortsPerAreaCounter counter) {
        this.counter = counter;
    }

    /**
     * Skips unoccupied nodes; nodes whose position is not middle go straight into the holder,
     * while middle ones are split by side so they can later fill the corners on that side in list
     * order.
     */
    protected J2DNodeHolder<E> calculatePositionForServerNode(List<E> portNodes, NumberOfPortsPerArea counter) {
        J2DNodeHolder<E> servernodeHolder = new J2DNodeHolder<>();
        servernodeHolder.init();
        LinkedList<E> middleLeftNodes = new LinkedList<>();
        LinkedList<E> middleRightNodes = new LinkedList<>();
        for (E portNode : portNodes) {
            if (!portNode.isOccupied())
                continue;
            PositionInView boxPosition = PositionInViewUtil.calculatePositionInView(portNode, portNodes);
            if (!PositionInView.isMiddle(boxPosition)) {
                servernodeHolder.addNode(portNode, boxPosition);
            } else {
                // mittlere Ports zunächst nach linker/rechter Seite sammeln
                if (PositionInView.isLeft(boxPosition))
                    middleLeftNodes.add(portNode);
                else
                    middleRightNodes.add(portNode);
            }
        }
        // Middle nodes are placed last so that each quota gap is measured against what the corners
        // already hold directly.
        placeMiddleNodes(middleLeftNodes, middleRightNodes, servernodeHolder, portNodes, counter);
        return servernodeHolder;
    }

    @Override
    public boolean assignmentIsValid(SchemaComponent<E> noderegion) throws NoValidServerSchemeFoundException {

        J2DGridLayoutNodeCollector gridLayoutNodeCollector = noderegion.getGridLayoutForTextAreas();

        PositionInView positionOfNotValidArea = null;
        // The body runs only once: any shortfall returns false, and NONE leaves the loop and
        // yields true. Example: 6 free cells and 8 ports in one area give -2, so that area is
        // reported and the result is false.
        do {
            NumberOfPortsPerArea diff = countDiff(gridLayoutNodeCollector, noderegion);
            positionOfNotValidArea = checkIfGridLayoutHasEnoughValidGrids(diff);

            if (positionOfNotValidArea != PositionInView.NONE){
                return false;
            }
        } while (positionOfNotValidArea != PositionInView.NONE);

        return true;
    }

    /**
     * Each entry is free cells minus ports for that position; middle positions and NONE are left
     * unset.
     */
    private NumberOfPortsPerArea countDiff(J2DGridLayoutNodeCollector gridLayoutNodeCollector, SchemaComponent component) {
        NumberOfPortsPerArea diff = new NumberOfPortsPerArea();
        for (PositionInView position : PositionInView.values()) {
            if (!PositionInView.isMiddle(position) && position != PositionInView.NONE) {
                J2DGridLayoutNode gridNode = gridLayoutNodeCollector.getNodes(position);
                int numberOfValidGrids = countNumberOfValidGrid(gridNode, component);
                int numberOfPortInArea = component.numberOfPortsInArea(position);
                diff.setNumberOfPortsForPosition(position, numberOfValidGrids - numberOfPortInArea);
            }
        }
        return diff;
    }

    private int countNumberOfValidGrid(J2DGridLayoutNode gridNode, SchemaComponent component) {
        int numberOfValidGrids = 0;

        ((ServerSchemeComponent)component).getBoundsAroundPortArea();
        J2DRectangleServerSchema[][] grids = gridNode.getJ2DChildNodes();

        // A cell counts as free when its rectangle does not intersect the bounds around the
        // component's port area; in a 3x4 grid with 5 intersecting cells the result is 7.
        for (int i = 0; i < grids.length; i++) {
            for (int j = 0; j < grids[i].length; j++) {
                J2DRectangleServerSchema rect = grids[i][j];
                Rectangle2D.Double notValidAreaRect = ((ServerSchemeComponent)component).getBoundsAroundPortArea();
                if (!rect.getRectangle().intersects(notValidAreaRect))
                    numberOfValidGrids++;
            }
        }

        return numberOfValidGrids;
    }

    /**
     * Returns the first real area, in valuesOfRealAreas order, with a negative difference; zero
     * means an exact fit and passes.
     */
    public PositionInView checkIfGridLayoutHasEnoughValidGrids(NumberOfPortsPerArea diff) {
        // Abfrage prüfen, ob genügend Grids rauskommen
        for (PositionInView position : PositionInView.valuesOfRealAreas()) {
            int dif = diff.getNumberOfPortsForPosition(position);
            if (dif < 0) {
                // zu wenige gültige Grids für diese Position
                return position;
            }
        }
        return PositionInView.NONE;
    }

    /**
     * Each corner takes up to its quota minus what it already holds, in the order upper left,
     * lower left, upper right, lower right. Left middle nodes feed only the left corners, and
     * right middle nodes only the right corners. Example: an upper-left quota of 5 with 3 already
     * placed pulls up to 2 left middle nodes, and the rest go to the lower left. If a corner
     * already exceeds its quota the loop does not run, and middle nodes left after all quotas stay
     * unplaced.
     */
    private void placeMiddleNodes(LinkedList<E> middleLeftNodes, LinkedList<E> middleRightNodes, J2DNodeHolder<E> servernodeHolder, List<E> portNodes, NumberOfPortsPerArea counter) {
        int size = servernodeHolder.getUpperLeftArea().size();

        for (int i = 0; i < counter.getLeftUpper() - size; i++) {
            // This check keeps pollFirst from adding null to the area when fewer middle nodes than
            // gaps remain.
            if (!middleLeftNodes.isEmpty()) {
                servernodeHolder.getUpperLeftArea().add(middleLeftNodes.pollFirst());
            }
        }

        size = servernodeHolder.getLowerLeftArea().size();

        for (int i = 0; i < counter.getLeftLower() - size; i++) {
            if (!middleLeftNodes.isEmpty()) {
                servernodeHolder.getLowerLeftArea().add(middleLeftNodes.pollFirst());
            }
        }

        size = servernodeHolder.getUpperRightArea().size();

        for (int i = 0; i < counter.getRightUpper() - size; i++) {
            if (!middleRightNodes.isEmpty()) {
                servernodeHolder.getUpperRightArea().add(middleRightNodes.pollFirst());
            }
        }

        size = servernodeHolder.getLowerRightArea().size();

        for (int i = 0; i < counter.getRightLower() - size; i++) {
            if (!middleRightNodes.isEmpty()) {
                servernodeHolder.getLowerRightArea().add(middleRightNodes.pollFirst());
            }
        }
    }
}
