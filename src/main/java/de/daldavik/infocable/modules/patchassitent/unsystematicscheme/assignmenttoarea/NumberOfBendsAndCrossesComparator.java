package de.daldavik.infocable.modules.patchassitent.unsystematicscheme.assignmenttoarea;

import de.daldavik.infocable.modules.patchassitent.unsystematicscheme.shortestpath.GridNode;

import java.util.Comparator;

/**
 * Used to compare the amount of bends of a {@link GridNode} so that those with lower number
 * of bends will have more priority. On equal bends the lower number of crosses comes first.
 */
public class NumberOfBendsAndCrossesComparator implements Comparator<GridNode> {

    @Override
    public int compare(GridNode node1, GridNode node2) {
        // Fewer bends always wins. The number of crosses only breaks ties in bends, so one extra
        // bend outweighs any number of crosses.
        int compareBends = Integer.compare(
                node1.getNumberOfBendsFromSource(),
                node2.getNumberOfBendsFromSource());
        
        if (compareBends != 0) {
            return compareBends;
        }
        
        return Integer.compare(
                node1.getNumberOfCrosses(),
                node2.getNumberOfCrosses());
    }
}
