package de.daldavik.core.util.string;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * String helpers.
 */
public final class StringHelper
{
  private static final Map<String,Pattern> PATTERNS = new ConcurrentHashMap<>();

  private StringHelper()
  {
  }

  /**
   * The regular expression compiled to ignore case; a text that is no valid expression, such as a
   * search text typed by a user, is matched literally. Compiled patterns are kept.
   */
  public static Pattern compileRegex(String regex)
  {
    return(PATTERNS.computeIfAbsent(regex,r ->
    {
      try
      {
        return(Pattern.compile(r,Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE));
      }
      catch(PatternSyntaxException e)
      {
        return(Pattern.compile(Pattern.quote(r),Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE));
      }
    }));
  }
}
