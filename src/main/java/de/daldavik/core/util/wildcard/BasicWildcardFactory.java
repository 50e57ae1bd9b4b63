package de.daldavik.core.util.wildcard;

import java.util.regex.Pattern;

/**
 * Basic wildcards as users type them: "*" for any text, "?" for any single character; every other
 * character stands for itself.
 */
public final class BasicWildcardFactory
{
  private BasicWildcardFactory()
  {
  }

  /**
   * A pattern, ignoring case, that finds the wildcard text within a text; the empty text finds
   * everything.
   */
  public static Pattern convertBasicWildcardToPattern(String wildcard)
  {
    StringBuilder regex = new StringBuilder();
    StringBuilder literal = new StringBuilder();

    for(char c : String.valueOf(wildcard).toCharArray())
    {
      if(c == '*' || c == '?')
      {
        if(literal.length() > 0)
        {
          regex.append(Pattern.quote(literal.toString()));
          literal.setLength(0);
        }

        regex.append(c == '*' ? ".*" : ".");
      }
      else
      {
        literal.append(c);
      }
    }

    if(literal.length() > 0)
    {
      regex.append(Pattern.quote(literal.toString()));
    }

    return(Pattern.compile(regex.toString(),Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE | Pattern.DOTALL));
  }

  /**
   * The wildcard text as a pattern of Oracle's LIKE: "*" becomes "%", "?" becomes "_".
   */
  public static String createOracleSearchExpression(String wildcard)
  {
    return(wildcard.replace('*','%').replace('?','_'));
  }
}
