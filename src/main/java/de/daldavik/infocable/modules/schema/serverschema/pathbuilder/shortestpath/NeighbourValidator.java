package de.daldavik.infocable.modules.schema.serverschema.pathbuilder.shortestpath;

import de.daldavik.infocable.modules.schema.serverschema.gridlayout.J2DRectangleServerSchema;
import de.daldavik.infocable.modules.schema.serverschema.linecalculator.Direction;
import de.daldavik.infocable.modules.schema.serverschema.pathbuilder.PathComponent;
import de.daldavik.infocable.modules.schema.serverschema.pathbuilder.PathComponentUtil;
import de.daldavik.infocable.modules.schema.serverschema.pathbuilder.simpleorthogonalpath.NoValidPathFound;

public class NeighbourValidator<E extends PathComponent> {

    private final boolean textAreaCrossingAllowed;

    private J2DRectangleServerSchema[][] rectangles;

    private E source;

    public NeighbourValidator(boolean textAreaCrossingAllowed, J2DRectangleServerSchema[][] rectangles) {
        this.textAreaCrossingAllowed = textAreaCrossingAllowed;
        this.rectangles = rectangles;
    }

    /**
     * Überprüft, ob der Nachbar-Component nutzbar ist. Nutzbare Komponenten sind solche, die
     * - innerhalb der 2D Grenzen des Graphen liegen
     * - Bereiche darstellen, die nicht von textarea gekreuzt werden dürfen, bzw. falls sie doch gekreuzt werden dürfen,
     * muss textAreaCrossingAllowed = true sein
     * - noch nicht besucht wurden
     * - nicht belegt sind.
     * @param currentComponent Component zu dem der Nachbar berechnet werden soll
     * @param neighbourComponent der 'Nachbar' der überprüft werden soll
     * @return true, wenn alle Prüfungen zutreffen
     */
    public boolean isValidNeighbour(E currentComponent, E neighbourComponent) throws NoValidPathFound {
        // Bounds are checked first because every later test indexes rectangles with the
        // neighbour's i and j.
        if (!lineareaIsInRectangles(neighbourComponent)){
            // außerhalb des Arrays darf man natürlich nicht gehen
            return false;
        }
        if (isOccupiedByTextarea(neighbourComponent) && !textAreaCrossingAllowed){
            // Textarea darf nicht gekreuzt werden
            return false;
        }

        // From the source itself only an up or down step is accepted, so the line always leaves
        // the source contact point vertically.
        if (currentComponent.equals(source) && !PathComponentUtil.isVerticalNeighbour(currentComponent, neighbourComponent)){
            // die Linie muss von dem Source-Kontaktpunkt aus nach UP oder DOWN beginnen,
            // darf also nicht direkt nach RIGHT oder LEFT gehen
            return false;
        }

        // A component counts as visited once it has a predecessor, so a search has to reset
        // predecessors before it reuses components.
        if (neighbourWasVisited(neighbourComponent)){
            return false;
        }

        if (!lineareaIsInRectangles(neighbourComponent)){
            // außerhalb des Arrays darf man natürlich nicht gehen
            return false;
        }

        Direction direction = PathComponentUtil.computeDirection(currentComponent, neighbourComponent);

        // Any line already in the neighbour, horizontal or vertical, blocks it; crossing lines is
        // not allowed.
        if (isOccupied(neighbourComponent)){
            return false;
        }

        // Only a current cell with no line yet may be left. The two inner checks test the same
        // flags that this condition has just found false, so they never reject and this branch
        // always returns true.
        if (!rectangles[currentComponent.getI()][currentComponent.getJ()].occupiedByLineAreaVertical() &&
                !rectangles[currentComponent.getI()][currentComponent.getJ()].occupiedByLineAreaHorizontal()){
            // erster Schritt, kann also in jede Richtung !!!
            if (Direction.isVertical(direction) &&
                    rectangles[currentComponent.getI()][currentComponent.getJ()].occupiedByLineAreaVertical()){
                // Sackgasse
                return false;
            }
            if (Direction.isHorizontal(direction) &&
                    rectangles[currentComponent.getI()][currentComponent.getJ()].occupiedByLineAreaHorizontal()){
                // Sackgasse
                return false;
            }
            return true;
        }

        // aktuelle Komponente ist bereits von einer Linie belegt
        return false;
    }

    private boolean isOccupiedByTextarea(E neighbourComponent) {
        if (rectangles[neighbourComponent.getI()][neighbourComponent.getJ()].isOccupiedByTextArea())
            return true;
        return false;
    }

    private boolean isNotAllowed(E neighbourComponent) {
        if (rectangles[neighbourComponent.getI()][neighbourComponent.getJ()].isNodeNotAllowedForPath())
            return true;
        return false;
    }

    public boolean isOccupiedByPortArea(E neighbourComponent) {
        if (rectangles[neighbourComponent.getI()][neighbourComponent.getJ()].isOccupiedByPortArea())
            return true;
        return false;
    }

    private boolean isOccupied(E neighbourComponent) {
        if (rectangles[neighbourComponent.getI()][neighbourComponent.getJ()].occupiedByLineAreaHorizontal() ||
                rectangles[neighbourComponent.getI()][neighbourComponent.getJ()].occupiedByLineAreaVertical())
            return true;
        return false;
    }

    private boolean neighbourWasVisited(E neighbourComponent) {
        // This relies on the neighbour object carrying the search state; a newly created component
        // with no predecessor counts as unvisited.
        if (neighbourComponent.getPredecessor() != null)
            return true;
        return false;
    }

    /**
     * Abfrage, ob man auf dem Rechteckgraften zum übergebenen PathComponent gehen kann, oder ob er außerhalb liegt
     *
     * @param area
     * @return
     */
    protected boolean lineareaIsInRectangles(PathComponent area) {
        // The column bound is taken from row 0, so this assumes a rectangular grid with at least
        // one row.
        if (area.getI() < 0 || area.getJ() < 0){
            return false;
        }
        // Example: in a 10 by 20 grid, i must be 0 to 9 and j must be 0 to 19.
        return (area.getI() < rectangles.length && area.getJ() < rectangles[0].length);
    }

    public void setSource(E source) {
        this.source = source;
    }

    /**
     * This replaces the grid used by every later check, so one validator can be reused for each
     * path computation.
     */
    public void setRectangles(J2DRectangleServerSchema[][] rectangles) {
        this.rectangles = rectangles;
    }
}
