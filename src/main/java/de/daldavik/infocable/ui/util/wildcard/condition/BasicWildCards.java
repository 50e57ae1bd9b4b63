/*
 * Turns the user wildcards * and ? into the SQL LIKE wildcards % and _. A backslash right before
 * either one makes it literal. The whole column value must match the pattern, with no implicit %
 * padding.
 */
package de.daldavik.infocable.ui.util.wildcard.condition;

import de.daldavik.infocable.ui.util.wildcard.control.Condition;

import java.util.Objects;
import java.util.stream.IntStream;

public class BasicWildCards extends Literal {


  public BasicWildCards(final String columnName, final Condition condition) {
    super(columnName, condition);
  }

  @Override
  public String createCondition() {
    final String searchExpression = createSearchExpression();
    // This must happen inside createCondition, before SearchCondtion.getCondition reads isMasked.
    // If any character changed, ESCAPE '\' is appended.
    setMasked(!Objects.equals(searchExpression, getKeyword()));
    // Passing true selects the form without surrounding '%' || ... || '%', whatever the wholeWords
    // flag says.
    return String.format(getSimpleSearchFormat(true), getColumnName(),
            apostrophSafe(searchExpression));
  }


  @Override
  protected String createSearchExpression() {
    final String expression = getKeyword();
    StringBuilder stringBuilder = new StringBuilder(2);
    IntStream.range(0, expression.length()).mapToObj(expression::charAt)
            .forEach(c -> substituteBasicWithOracleWildCards(stringBuilder, c));

    return stringBuilder.toString();
  }

  private void substituteBasicWithOracleWildCards(final StringBuilder stringBuilder,
          final char c) {
    // Example: keyword ab\*c* appends a, b and the backslash; the next * overwrites that
    // backslash, giving ab*; then c is added and the last * becomes %, so the result is ab*c%.
    if ((c == '*') || (c == '?')) {
      if ((stringBuilder.length() != 0)
              && (stringBuilder.charAt(stringBuilder.length() - 1) == '\\')) {
        stringBuilder.setCharAt(stringBuilder.length() - 1, c);
      } else {
        stringBuilder.append(getOracleWildCard(c));
      }
    } else {
      stringBuilder.append(c);
    }
  }

  private char getOracleWildCard(final char basicWildCard) {
    if (basicWildCard == '*') {
      return '%';
    }
    if (basicWildCard == '?') {
      return '_';
    }
    return basicWildCard;
  }

}
