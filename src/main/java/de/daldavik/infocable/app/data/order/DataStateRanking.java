/*
 * Ranks a change record by its data state, so that sorting puts new records first, then updated
 * ones, then deleted ones. Each constant is both a predicate and a rank equal to its position plus
 * one. The static getRanking returns the rank of the first constant whose test matches.
 */
package de.daldavik.infocable.app.data.order;

import de.daldavik.core.app.data.records.DataState;
import de.daldavik.infocable.app.data.IfcaData;

import java.util.Arrays;
import java.util.stream.Stream;

public enum DataStateRanking implements Ranking {

    New {
        @Override
        public boolean test(IfcaData ifcaData) {
            return ifcaData.getCurrentDataState()==DataState.New;
        }
    },
    Updated {
        @Override
        public boolean test(IfcaData ifcaData) {
            // Updated matches whatever neither New nor Deleted matches. Skipping itself keeps its
            // test from calling itself recursively.
            return  Stream.of(DataStateRanking.values())
                    .filter(dataState->dataState!=this)
                    .noneMatch(predicate -> predicate.test(ifcaData));
        }
    },
    Deleted {
        @Override
        public boolean test(IfcaData ifcaData) {
            return ifcaData.getCurrentDataState() == DataState.Deleted;
        }
    };

    @Override
    public int getRanking(){
        return this.ordinal() + 1;
    }

    /**
     * Sum of all ranks, 1+2+3 = 6, used when no constant matches.
     */
    private static final int DEFAULT = Arrays.stream(DataStateRanking.values())
            .mapToInt(DataStateRanking::getRanking)
            .sum();

    public static int getRanking(IfcaData ifcaData){
        return Arrays.stream(DataStateRanking.values())
                .filter(value -> value.test(ifcaData))
                .findFirst()
                .map(DataStateRanking::getRanking)
                .orElseGet(()-> DEFAULT);
    }

}
