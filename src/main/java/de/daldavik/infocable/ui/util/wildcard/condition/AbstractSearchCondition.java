/*
 * Holds what every search condition shares: the column name, plus the keyword, case and whole-word
 * flags, copied from the Condition at construction. Later changes to that Condition are therefore
 * not seen by this object.
 */
package de.daldavik.infocable.ui.util.wildcard.condition;

import de.daldavik.infocable.ui.util.wildcard.control.Condition;

import java.util.Optional;

/**
 * Implementation of a condition.
 *
 */
abstract class AbstractSearchCondition implements SearchCondtion {

  private final String keyword;
  private final boolean matchCase;
  private final boolean wholeWords;
  private final String columnName;

  AbstractSearchCondition(final String column, final Condition search2Control) {
    super();
    this.columnName = column;
    this.keyword = search2Control.getContainingText();
    this.matchCase = search2Control.matchCase();
    this.wholeWords = search2Control.wholeWords();
  }

  /**
   * @return the columnName
   */
  String getColumnName() {
    return columnName;
  }

  /**
   * @return the keyword
   */
  String getKeyword() {
    return keyword;
  }

  /**
   * @return the matchCase
   */
  boolean isMatchCase() {
    return matchCase;
  }

  /**
   * @return the wholeWords
   */
  boolean isWholeWords() {
    return wholeWords;
  }

  /**
   * Doubles each single quote so the text can sit inside an SQL string literal, for example O'Neil
   * becomes O''Neil. A null input is returned as null.
   */
  String apostrophSafe(final String text) {
    return Optional.ofNullable(text).map(txt -> txt.replaceAll("\'", "''")).orElse(text);
  }




}
