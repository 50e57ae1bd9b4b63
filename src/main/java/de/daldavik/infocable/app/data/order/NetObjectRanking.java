/*
 * Ranks a change record by the type of its data object: Tkn is 1, PathWay is 2 and PathWaySection
 * is 3. Any other object, or a null one, gets 6, the sum of the ranks. For deleted records the
 * matched rank is negated, so the order reverses among deleted records.
 */
package de.daldavik.infocable.app.data.order;

import de.daldavik.core.app.data.records.DataState;
import de.daldavik.infocable.app.data.IfcaData;
import de.daldavik.infocable.model.instance.pathway.PathWay;
import de.daldavik.infocable.model.instance.pathway.PathWaySection;
import de.daldavik.infocable.model.instance.tkn.Tkn;

import java.util.Arrays;

public enum NetObjectRanking implements Ranking {

    Tkn{
        @Override
        public boolean test(IfcaData ifcaData) {
            return ifcaData.getData() instanceof Tkn;
        }
    },
    PathWay{
        @Override
        public boolean test(IfcaData ifcaData) {
            return ifcaData.getData() instanceof PathWay;
        }
    },
    PathWaySection{
        @Override
        public boolean test(IfcaData ifcaData) {
            return ifcaData.getData() instanceof PathWaySection;
        }
    };

    @Override
    public int getRanking(){
        return this.ordinal()+1;
    }

    /**
     * The sum 1+2+3 = 6 puts unmatched types after every known one. It is not negated for deleted
     * records, because the fallback runs outside the mapping.
     */
    private static final int DEFAULT = Arrays.stream(NetObjectRanking.values())
            .mapToInt(NetObjectRanking::getRanking)
            .sum();

    public static int getRanking(IfcaData ifcaData){
        return Arrays.stream(NetObjectRanking.values())
                .filter(value->value.test(ifcaData))
                .findFirst()
                .map(value->{
                    final int iranking;
                    // Example: a deleted PathWaySection gets -3 and sorts before a deleted PathWay
                    // at -2, which in turn sorts before a deleted Tkn at -1.
                    if(ifcaData.getCurrentDataState()== DataState.Deleted){
                        // deleted elements get reversed (negative) ranks
                        iranking = value.getRanking() * -1;
                    }else{
                        iranking = value.getRanking();
                    }
                    return iranking;
                })
                .orElseGet(()-> DEFAULT);
    }
}
