/*
 * Chooses the SQL condition builder for a Condition by its ConditionType and returns the finished
 * WHERE fragment.
 */
package de.daldavik.infocable.ui.util.wildcard.condition;

import de.daldavik.infocable.ui.util.wildcard.control.Condition;
import de.daldavik.infocable.ui.util.wildcard.control.ConditionType;

import java.util.Arrays;
import java.util.Objects;
import java.util.function.BiFunction;

/**
 * Static factory class to create database search conditions.
 *
 */
public class DatabaseSearchCondition {

  //packe all implementations here
  private static enum Conditions implements BiFunction<String, Condition, SearchCondtion> {
    /**
     * Each constant builds its implementation only for its own ConditionType and returns null
     * otherwise, so exactly one constant can answer for a given type.
     */
    Literal {
      @Override
      public SearchCondtion apply(String u, Condition t) {
        if (t.getConditionType() == ConditionType.Literal) {
          return new Literal(u, t);
        }
        return null;
      }
    },
    BasicWildCards {
      @Override
      public SearchCondtion apply(String u, Condition t) {
        if (t.getConditionType() == ConditionType.BasicWildCards) {
          return new BasicWildCards(u, t);
        }
        return null;
      }

    },
    RegularExpression {
      @Override
      public SearchCondtion apply(String u, Condition t) {
        if (t.getConditionType() == ConditionType.RegularExpression) {
          return new RegularExpression(u, t);
        }
        return null;
      }
    };
  }

  //this class is not needed for instantiating
  private DatabaseSearchCondition() {}


  /**
   * The constants are tried in order and the first non-null result produces the SQL. If none
   * matches, for example with a null type, the fallback is column='text' with apostrophes doubled,
   * and String.valueOf turns null text into "null". Because orElse is used, the fallback string is
   * built on every call.
   */
  public static String getSearchCondition(final String columnName, final Condition condition) {
    return Arrays.stream(Conditions.values()).map(value -> value.apply(columnName, condition))
            .filter(Objects::nonNull).findFirst().map(SearchCondtion::getCondition).orElse(String
                    .format("%s='%s'", columnName,
                            String.valueOf(condition.getContainingText()).replace("'", "''")));
  }

}
