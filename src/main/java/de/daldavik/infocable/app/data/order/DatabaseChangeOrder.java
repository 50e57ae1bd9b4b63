/*
 * Static helpers that sort change records with the shared comparator, first by data state and then
 * by net-object type. A null list or array argument is left untouched.
 */
package de.daldavik.infocable.app.data.order;

import de.daldavik.infocable.app.data.IfcaData;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;

public class DatabaseChangeOrder {

    private DatabaseChangeOrder(){
    }

    public static List<IfcaData> getSorted(IfcaData[] changedData) {
        // Arrays.asList is a fixed-size view backed by the given array, so sorting it also
        // reorders the caller's array.
        List<IfcaData> changedDataList = Arrays.asList(changedData);
        sortIfcaDataList(changedDataList);
        return changedDataList;
    }

    public static void sortIfcaDataList(List<IfcaData> ifcaDataList){
        if(Objects.nonNull(ifcaDataList)) {
            ifcaDataList.sort(IfcaDataComparator.getInstance());
        }
    }

    public static void sortIfcaDataArray(IfcaData[] ifcaDataArray){
        if(Objects.nonNull(ifcaDataArray)) {
            Arrays.sort(ifcaDataArray, IfcaDataComparator.getInstance());
        }
    }
}
