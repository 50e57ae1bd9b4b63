package de.daldavik.infocable.ui.util.wildcard.condition;

/**
 * This class provides SQL search conditions.
 *
 */
@FunctionalInterface
public interface SearchCondtion {

  /**
   * Creates the string for a search condition, because e.g. substituting wild cards, mask
   * characters and so on.
   * <p>
   *
   * @return the condition to be used in a database query
   */
  public default String getCondition() {
    // The ESCAPE clause is needed only when the search expression contains backslash escapes.
    String condition = createCondition();
    if (isMasked()) {
      condition += " ESCAPE '\\'";
    }
    return condition;
  }

  public String createCondition();

  /**
   * For basic wild cards you need a escape character
   */
  public default boolean isMasked() {
    return false;
  }

}
