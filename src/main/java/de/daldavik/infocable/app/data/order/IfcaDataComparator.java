/*
 * Orders change records by data-state rank and breaks ties by net-object rank, using one shared
 * instance. For example, a new Tkn (1, 1) comes before a new PathWay (1, 2), and a new PathWay (1,
 * 2) comes before an updated Tkn (2, 1).
 */
package de.daldavik.infocable.app.data.order;

import de.daldavik.infocable.app.data.IfcaData;

import java.util.Comparator;

class IfcaDataComparator implements Comparator<IfcaData> {

    private IfcaDataComparator(){
    }

    public static IfcaDataComparator getInstance(){
        return IfcaDataComparatorHolder.INSTANCE;
    }

    /**
     * The holder class creates the single instance on the first getInstance call.
     */
    private static class IfcaDataComparatorHolder{
        private static final IfcaDataComparator INSTANCE = new IfcaDataComparator();
    }

    @Override
    public int compare(IfcaData d1, IfcaData d2) {

        int rc = Integer.compare(DataStateRanking.getRanking(d1), DataStateRanking.getRanking(d2));

        if (rc == 0) {
            rc = Integer.compare(NetObjectRanking.getRanking(d1), NetObjectRanking.getRanking(d2));
        }

        return rc;
    }
}
