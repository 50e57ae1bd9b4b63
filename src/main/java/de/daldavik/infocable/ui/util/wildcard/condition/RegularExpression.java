/*
 * Builds an Oracle REGEXP_LIKE test with the keyword as the pattern, where only apostrophes are
 * doubled. The final getCondition bypasses the default ESCAPE handling, and 'c' or 'i' selects
 * case-sensitive or case-insensitive matching.
 */
package de.daldavik.infocable.ui.util.wildcard.condition;

import de.daldavik.infocable.ui.util.wildcard.control.Condition;

class RegularExpression extends AbstractSearchCondition {

  RegularExpression(String column, Condition condition) {
    super(column, condition);
  }

  @Override
  public final String getCondition() {
    // createCondition already escapes apostrophes
    return String.format("REGEXP_LIKE(%s, '%s', '%s')", getColumnName(),
            createCondition(), getCaseFormat());
  }

  @Override
  public String createCondition() {
    return apostrophSafe(getKeyword());
  }

  private String getCaseFormat() {
    if (isMatchCase()) {
      return "c";
    }
    return "i";
  }

}
