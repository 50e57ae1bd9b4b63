/*
 * Checks the rules behind the server scheme's lines: the grid path builder, the invalidator that
 * marks the cells under a finished line, the side-dependent occupancy of a port, and the rotation
 * of a component's bounds. Grids are arrays of 10-unit cells indexed as [row][column], and paths
 * run between LineComponent cells given as (i, j). Once a path is found, invalidating it marks its
 * cells, and later searches on the same grid have to avoid them.
 */
package de.daldavik.infocable.modules.schema.serverschema;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.daldavik.cafm.geom.j2d.model.J2DGroup;
import de.daldavik.infocable.model.instance.port.PortInstance;
import de.daldavik.infocable.model.records.Location;
import de.daldavik.infocable.model.records.PortOccupy;
import de.daldavik.infocable.modules.schema.serverschema.boundscalculator.BoundsForServerScheme;
import de.daldavik.infocable.modules.schema.serverschema.gridlayout.J2DRectangleFactory;
import de.daldavik.infocable.modules.schema.serverschema.gridlayout.J2DRectangleServerSchema;
import de.daldavik.infocable.modules.schema.serverschema.linecalculator.LineComponent;
import de.daldavik.infocable.modules.schema.serverschema.nodes.J2DNodeHolder;
import de.daldavik.infocable.modules.schema.serverschema.nodes.PortInstanceUtil;
import de.daldavik.infocable.modules.schema.serverschema.pathbuilder.RectangleInvalidatorImpl;
import de.daldavik.infocable.modules.schema.serverschema.pathbuilder.shortestpath.NeighbourValidator;
import de.daldavik.infocable.modules.schema.serverschema.pathbuilder.simpleorthogonalpath.NoValidPathFound;
import de.daldavik.infocable.modules.schema.serverschema.pathbuilder.simpleorthogonalpath.PathBuilderOrthogonalSimple;

import java.awt.geom.Rectangle2D;
import java.util.LinkedList;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

/**
 * The rules the server scheme's lines rest on: a path goes around occupied cells, the lines of a
 * finished path block later paths while its ends stay free, and the occupancy of a port depends on
 * the side it is seen from.
 */
class ServerSchemeRulesTest {

    private static J2DRectangleServerSchema[][] grid(int rows, int columns) {
        // Cell [i][j] sits at x = j * 10 and y = i * 10, so the row index grows along y; a 3 by 3
        // grid spans 0 to 30.
        J2DRectangleServerSchema[][] rectangles = new J2DRectangleServerSchema[rows][columns];
        for (int i = 0; i < rows; i++) {
            for (int j = 0; j < columns; j++) {
                rectangles[i][j] = J2DRectangleFactory.createGridRectangleNode(j * 10, i * 10, 10, 10);
            }
        }
        return rectangles;
    }

    private static PathBuilderOrthogonalSimple<LineComponent> builder() {
        PathBuilderOrthogonalSimple<LineComponent> builder = new PathBuilderOrthogonalSimple<>();
        // The validator is built with false, which the text-area test shows keeps a path out of
        // text areas.
        builder.setValdidator(new NeighbourValidator<>(false, null));
        builder.setInvalidator(new RectangleInvalidatorImpl());
        return builder;
    }

    private static List<String> cells(List<LineComponent> path) {
        // Each cell is rendered as "i,j" so that whole paths compare as lists of strings.
        return path.stream().map(c -> c.getI() + "," + c.getJ()).collect(Collectors.toList());
    }

    @Test
    void pathGoesAroundOccupiedCellAndMarksOnlyItsInnerCells() throws NoValidPathFound {
        J2DRectangleServerSchema[][] rectangles = grid(3, 3);
        // Cell 0,1 is blocked horizontally, so the path cannot leave 0,0 to the right along row 0.
        rectangles[0][1].setOccupiedByLineareaHorizontal(true);
        RectangleInvalidatorImpl invalidator = new RectangleInvalidatorImpl();

        List<LineComponent> path = builder().computePath(new LineComponent(0, 0), new LineComponent(2, 2), rectangles);

        // Trace: down from 0,0 to 1,0, right through 1,1 and 1,2, then down to 2,2, which avoids
        // the blocked cell.
        assertEquals(List.of("0,0", "1,0", "1,1", "1,2", "2,2"), cells(path));
        assertTrue(path.get(1).hasVerticalLine());
        assertTrue(path.get(2).hasHorizontalLine() && path.get(3).hasHorizontalLine());
        // The start cell carries no line of either direction.
        assertFalse(path.get(0).hasHorizontalLine() || path.get(0).hasVerticalLine());

        // Marking copies each inner cell's line direction into its occupancy, so 1,0 is taken only
        // vertically and 1,1 only horizontally. Both ends, 0,0 and 2,2, are left free.
        invalidator.invalidateRectangles(path, rectangles);
        assertTrue(rectangles[1][0].occupiedByLineAreaVertical());
        assertFalse(rectangles[1][0].occupiedByLineAreaHorizontal());
        assertTrue(rectangles[1][1].occupiedByLineAreaHorizontal());
        assertFalse(rectangles[0][0].occupiedByLineAreaHorizontal() || rectangles[0][0].occupiedByLineAreaVertical());
        assertFalse(rectangles[2][2].occupiedByLineAreaHorizontal() || rectangles[2][2].occupiedByLineAreaVertical());

        // an end without a line takes its cell in both directions
        invalidator.invalidateRectangle(path.get(path.size() - 1), rectangles);
        // Unlike the batch call, which left 2,2 free, marking the single end cell takes it in both
        // directions.
        assertTrue(rectangles[2][2].occupiedByLineAreaHorizontal() && rectangles[2][2].occupiedByLineAreaVertical());
    }

    @Test
    void markedLineBlocksCrossingPath() throws NoValidPathFound {
        J2DRectangleServerSchema[][] rectangles = grid(3, 3);
        PathBuilderOrthogonalSimple<LineComponent> builder = builder();
        // A straight horizontal line across row 1.
        List<LineComponent> first = builder.computePath(new LineComponent(1, 0), new LineComponent(1, 2), rectangles);
        assertEquals(List.of("1,0", "1,1", "1,2"), cells(first));

        // before the line is marked, the vertical path may cross row 1
        assertEquals(3, builder.computePath(new LineComponent(2, 1), new LineComponent(0, 1), grid(3, 3)).size());

        // Every route from row 2 to row 0 has to cross row 1. Once the first line is marked, the
        // builder finds no route and throws.
        new RectangleInvalidatorImpl().invalidateRectangles(first, rectangles);
        assertThrows(NoValidPathFound.class,
                () -> builder.computePath(new LineComponent(2, 1), new LineComponent(0, 1), rectangles));
    }

    @Test
    void textAreaIsNotCrossedUnlessAllowed() throws NoValidPathFound {
        J2DRectangleServerSchema[][] rectangles = grid(1, 3);
        // With one row, the only route from 0,0 to 0,2 runs through the text area in the middle.
        rectangles[0][1].setOccupiedByTextArea(true);
        assertThrows(NoValidPathFound.class,
                () -> builder().computePath(new LineComponent(0, 0), new LineComponent(0, 2), rectangles));

        PathBuilderOrthogonalSimple<LineComponent> crossing = builder();
        // A validator built with true lets the path cross the text area, giving all three cells.
        crossing.setValdidator(new NeighbourValidator<>(true, null));
        assertEquals(3, crossing.computePath(new LineComponent(0, 0), new LineComponent(0, 2), rectangles).size());
    }

    @Test
    void portOccupancyDependsOnTheSideOfThePort() {
        // As these cases show, the first half of each PortOccupy name counts for the front and the
        // second for the back. CONN_FREE is occupied only at the front, FREE_CONN only at the
        // back, and a null occupancy is never occupied.
        assertFalse(PortInstanceUtil.isOccupied(port(null, Location.FRONT)));
        assertFalse(PortInstanceUtil.isOccupied(port(PortOccupy.FREE_FREE, Location.BACK)));
        assertFalse(PortInstanceUtil.isOccupied(port(PortOccupy.FREE_CONN, Location.FRONT)));
        assertTrue(PortInstanceUtil.isOccupied(port(PortOccupy.CONN_FREE, Location.FRONT)));
        assertFalse(PortInstanceUtil.isOccupied(port(PortOccupy.CONN_FREE, Location.BACK)));
        assertTrue(PortInstanceUtil.isOccupied(port(PortOccupy.FREE_CONN, Location.BACK)));
        assertTrue(PortInstanceUtil.isOccupied(port(PortOccupy.CONN_CONN, Location.FRONT)));
    }

    @Test
    void aRotatedComponentKeepsBothItsPortAreaAndTheAreaAroundIt() {
        BoundsForServerScheme bounds = new BoundsForServerScheme();
        // The component is 100 wide and 40 high, with the port area inside it and a larger area
        // around that.
        bounds.setBoundsOfFrame(new Rectangle2D.Double(0, 0, 100, 40));
        bounds.setBoundsOfView(new Rectangle2D.Double(0, 0, 100, 40));
        bounds.setBoundsOfComponent(new Rectangle2D.Double(0, 0, 100, 40));
        bounds.setBoundsOfPortArea(new Rectangle2D.Double(10, 5, 60, 20));
        bounds.setBoundsAroundPortArea(new Rectangle2D.Double(5, 2, 80, 30));
        ServerSchemeComponent component = new ServerSchemeComponent();
        component.setBoundsForServerScheme(bounds);
        component.setPortNodes(new LinkedList<>());
        J2DNodeHolder textAreas = new J2DNodeHolder();
        textAreas.init();
        component.setTextAreas(textAreas);
        component.setPortLines(new J2DGroup());

        // Rotation swaps width and height, sets the new x to the old y, and sets the new y to 100
        // - x - width. For example, the port area (10, 5, 60, 20) becomes (5, 100 - 10 - 60 = 30,
        // 20, 60), and the area around it, (5, 2, 80, 30), becomes (2, 15, 30, 80).
        J2DServerSchemeComponent rotated = new ServerSchemeComponentRotator()
                .rotateJ2dComponent(new J2DServerSchemeComponent(component));

        BoundsForServerScheme rotatedBounds = rotated.getBoundsForServerScheme();
        assertEquals(new Rectangle2D.Double(0, 0, 40, 100), rotatedBounds.getBoundsOfComponent());
        assertEquals(new Rectangle2D.Double(5, 30, 20, 60), rotatedBounds.getBoundsOfPortArea());
        assertEquals(new Rectangle2D.Double(2, 15, 30, 80), rotatedBounds.getBoundsAroundPortArea());
    }

    /**
     * Sets only the occupancy and the side, the two values PortInstanceUtil.isOccupied is tested
     * on here.
     */
    private static PortInstance port(PortOccupy occupy, Location location) {
        PortInstance poi = new PortInstance(1);
        poi.setPortOccupy(occupy);
        poi.setLocation(location);
        return poi;
    }
}
