/*
 * Assigns each port of an analyzed port group a grid position {row, column} inside its label. The
 * heads of columns and rows are the keys of the group's column and row maps. Each port gets the
 * index of the first head whose list contains it. A second pass then renumbers the rows within
 * every column as 0, 1, 2… in their existing order, so gaps from rows a column lacks disappear.
 * The returned map holds one int[] per PortInstance, with the row at index 0 and the column at
 * index 1. The second pass changes those arrays in place.
 */
package de.daldavik.infocable.modules.patchassitent.schemecreator.unsystematic;

import de.daldavik.infocable.geom.j2d.model.node.J2DPortInstance;
import de.daldavik.infocable.model.instance.port.PortInstance;
import de.daldavik.infocable.modules.patchassitent.input.AnalyzedPortGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class PositionInLabelCalculator {


    /**
     * The compaction has to run after the first pass because it reorders and renumbers the row
     * indices that pass produced.
     */
    public Map<PortInstance, int[]> calculateRowsAndColumns(AnalyzedPortGroup analyzedPortGroups) {
        Map<J2DPortInstance, List<J2DPortInstance>> columns = analyzedPortGroups.getPortColumns();
        ArrayList<J2DPortInstance> headsOfColumns = getValues(columns);
        sortColumns(headsOfColumns);


        Map<J2DPortInstance, List<J2DPortInstance>> rows = analyzedPortGroups.getPortRows();
        ArrayList<J2DPortInstance> headsOfRows = getValues(rows);
        // Rows are ordered by descending y, so the head with the largest y gets row 0.
        sortRows(headsOfRows);
        Map <PortInstance,int[]> rowsAndColumns = calculateRowsAndColumns(analyzedPortGroups, headsOfColumns, headsOfRows);
        deleteEmptyLabelsInColumns(analyzedPortGroups,rowsAndColumns);

        return rowsAndColumns;
    }

    /**
     * A port that appears in no head's list gets the head count as its index, which is one past
     * the last valid index.
     */
    private Map<PortInstance, int[]> calculateRowsAndColumns(AnalyzedPortGroup analyzedPortGroup, ArrayList<J2DPortInstance> headsOfColumns, ArrayList<J2DPortInstance> headsOfRows) {
        Map <PortInstance,int[]> rowsAndColumns = new HashMap<>(2);
        for (J2DPortInstance j2dPortInstance : analyzedPortGroup.getPorts()){
            PortInstance portInstance = j2dPortInstance.getInstance();
            int row = calculateRowInPortGroup(j2dPortInstance, analyzedPortGroup, headsOfRows);
            int column = calculateColumnInPortGroup(j2dPortInstance,analyzedPortGroup, headsOfColumns);
            int[] columnsAndRows = new int[] {row,column};
            rowsAndColumns.put(portInstance,columnsAndRows);
        }
        return rowsAndColumns;
    }

    /**
     * Handles each column index from 0 to n-1. For example, a column whose ports sit in rows 0, 2
     * and 5 ends with rows 0, 1 and 2. Ports carrying the out-of-range column n are never visited
     * and keep their row.
     */
    private void deleteEmptyLabelsInColumns(AnalyzedPortGroup analyzedPortGroups, Map <PortInstance,int[]> rowsAndColumns) {
        int numberOfColumns = analyzedPortGroups.getPortColumns().size();

        for (int i = 0; i < numberOfColumns; i++){
          List <PortInstance> instancesInColumnSorted = instancesInColumnSorted(i,rowsAndColumns);
            resetRowNumber( instancesInColumnSorted, rowsAndColumns);
        }

    }

    /**
     * Writes each port's list position into index 0 of its array; those arrays are the map's
     * values, so the caller sees the new rows.
     */
    private void resetRowNumber(List <PortInstance> instancesInColumnSorted, Map<PortInstance,int[]> rowsAndColumns){
        int count =0;
        for (PortInstance portInstance : instancesInColumnSorted){
            int[] rowAndColumn = rowsAndColumns.get(portInstance);
            rowAndColumn[0] = count;
            count++;
        }


    }
    /**
     * Builds the column list by insertion sort. Ports with equal rows stay in the iteration order
     * of the HashMap key set.
     */
    private List <PortInstance> instancesInColumnSorted( int column, Map<PortInstance, int[]> rowsAndColumns){
        List<PortInstance> instancesInColumn = new LinkedList<>();
        for (PortInstance portInstance : rowsAndColumns.keySet()){
            int columnofPortInstance = rowsAndColumns.get(portInstance)[1];
            if (column == columnofPortInstance){
                int currentRowNumber = calculateCurrentRow(instancesInColumn, rowsAndColumns,rowsAndColumns.get(portInstance)[0] );
                instancesInColumn.add(currentRowNumber, portInstance);
            }
        }


        return instancesInColumn;
    }

    /**
     * Returns how many leading entries have a row not greater than the new one, which is where the
     * new port is inserted. For example, with listed rows [0, 3], inserting row 2 gives position
     * 1.
     */
    private int calculateCurrentRow(List <PortInstance> instancesInColumn, Map<PortInstance, int[]> rowsAndColumns, int rowOfPortToInsert){
        int row = 0;
        for (PortInstance portInstance: instancesInColumn){
            int rowOfPortInstance = rowsAndColumns.get(portInstance)[0];
            if (rowOfPortInstance > rowOfPortToInsert){
                return row;
            }
            row++;
        }
        return row;
    }


    /**
     * Only the head ports are kept; each lookup fetches a head's member list from the group's map
     * again.
     */
    private ArrayList<J2DPortInstance> getValues(Map<J2DPortInstance, List<J2DPortInstance>> columnsOrRows){
        return new ArrayList<>(columnsOrRows.keySet());
    }

    private void sortColumns(ArrayList<J2DPortInstance> columns){
        Comparator<J2DPortInstance> xComparator = (p1, p2) -> Double.compare(p1.getBounds2D(false).getX(), p2.getBounds2D(false).getX());
        columns.sort(xComparator);

    }

    private void sortRows(ArrayList<J2DPortInstance> rows){
        Comparator <J2DPortInstance> yComparator = (p1,p2) -> Double.compare(p2.getBounds2D(false).getY(), p1.getBounds2D(false).getY());
        rows.sort(yComparator);
    }

    /**
     * Linear scan using List.contains, so the cost grows with the number of heads times the row
     * length for every port.
     */
    private int calculateRowInPortGroup(J2DPortInstance portInstanceToSearch, AnalyzedPortGroup analyzedPortGroup, ArrayList<J2DPortInstance> headsOfRows){
        int count=0;
        for (J2DPortInstance j2dPortInstance : headsOfRows){
            List <J2DPortInstance> row = analyzedPortGroup.getPortRows().get(j2dPortInstance);
            if (row.contains(portInstanceToSearch)){
                return count;
            }
            count++;
        }

        return count;
    }
    private int calculateColumnInPortGroup(J2DPortInstance portInstanceToSearch, AnalyzedPortGroup analyzedPortGroup, ArrayList<J2DPortInstance> headsOfColumns){
        int count=0;
        // Sorts the shared head list in place on every call, so column indices follow the
        // PortInstanceComparator order rather than the earlier x order.
        Collections.sort(headsOfColumns,new PortInstanceComparator());

        for (J2DPortInstance j2dPortInstance : headsOfColumns){
            List <J2DPortInstance> column = analyzedPortGroup.getPortColumns().get(j2dPortInstance);
            if (column.contains(portInstanceToSearch)){
                return count;
            }
           count++;
        }

        return count;
    }


}
