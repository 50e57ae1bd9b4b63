/*
 * Searches for the keyword as plain text. The LIKE wildcards _ and % and the backslash are escaped
 * with a backslash, so they match literally.
 */
package de.daldavik.infocable.ui.util.wildcard.condition;

import de.daldavik.infocable.ui.util.wildcard.control.Condition;

import java.util.Objects;
import java.util.stream.IntStream;

/**
 * Realizes a pure textual comparison of columns.
 */
class Literal extends AbstractSearchCondition {

  /**
   * False until createCondition runs; afterwards it tells whether the last call had to escape
   * anything.
   */
  private boolean masked;

  Literal(final String columnName, final Condition condition) {
    super(columnName, condition);
  }


  @Override
  public boolean isMasked() {
    return masked;
  }

  @Override
  public String createCondition() {
    final String searchExpression = createSearchExpression();
    setMasked(!Objects.equals(searchExpression, getKeyword()));
    // Example: keyword a_b, with match case and whole words off, gives lower(NAME) like '%' ||
    // lower('a\_b') || '%'. Because masking changed the text, getCondition then appends ESCAPE
    // '\'.
    return String.format(getSimpleSearchFormat(isWholeWords()), getColumnName(),
            apostrophSafe(searchExpression));
  }

  protected String createSearchExpression() {
    StringBuilder stringBuilder = new StringBuilder(2);
    IntStream.range(0, getKeyword().length()).mapToObj(getKeyword()::charAt)
            .forEach(c -> maskOracleWildCards(stringBuilder, c));
    return stringBuilder.toString();

  }


  /**
   * The %% must stay doubled because this result is formatted again with the column and
   * expression, which turns it into a single %.
   */
  protected String getSimpleSearchFormat(final boolean wholeWords) {
    String matchCaseFormat = getMatchCaseFormat();
    if (wholeWords) {
      return String.format(matchCaseFormat, "%s") + " like "
              + String.format(matchCaseFormat, "'%s'");
    }
    return String.format(matchCaseFormat, "%s") + " like '%%' || "
            + String.format(matchCaseFormat, "'%s'") + " || '%%'";
  }

  protected final String getMatchCaseFormat() {
    if (isMatchCase()) {
      return "%s";
    }
    // Without match case, lower() is applied to both the column and the literal.
    return "lower(%s)";
  }

  protected void setMasked(final boolean b) {
    this.masked = b;
  }

  private void maskOracleWildCards(final StringBuilder stringBuilder, final char c) {
    if ((c == '_') || (c == '%') || (c == '\\')) {
      stringBuilder.append('\\');
    }
    stringBuilder.append(c);
  }

}
