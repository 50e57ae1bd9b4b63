package de.daldavik.infocable.ui.util.text;

import de.daldavik.infocable.model.infrastructure.Locality;

import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.Objects;
import java.util.Optional;
import java.util.function.BiFunction;

/**
 * Static facade that asks each Ifca2String constant in turn and takes the first non-null answer.
 */
public class IfcaStringConverter {

  /**
   * The String-Format-Expression for the text of type.
   * <p>
   * <ul>
   * <li><code>TYPE_FORMAT.formatted("Tkn") => "[Tkn]"</code></li>
   * </ul>
   * </p>
   */
  public final static String TYPE_FORMAT = "[%s]";

  private final static BiFunction<Ifca2String, Object, String> TEXT = (cv, o) -> cv.getText(o);
  private final static BiFunction<Ifca2String, Object, String> TEXPORT = (cv, o) -> cv.getExportText(o);
  private final static BiFunction<Ifca2String, Object, String> TTIP = (cv, o) -> cv.getToolTipText(o);

  //this class is not needed for instantiating
  private IfcaStringConverter() {}
  
  /**
   * Textuelle Darstellung des &uuml;bergebenen Objekts.
   */
  public static Optional<String> getText(final Object object) {
    return getString(object, TEXT);
  }
  
  /**
   * get text useful for file export
   * @return optional get the export text
   */
  public static Optional<String> getExportText(final Object object) {
    return getString(object, TEXPORT);
  }
  

  /**
   * Tooltip-Text des &uuml;bergebenen Objekts.
   */
  public static Optional<String> getToolTipText(final Object object) {
    return getString(object, TTIP);
  }


  private static Optional<String> getString(final Object object,
      BiFunction<Ifca2String, Object, String> converter) {
    // Ifca2String constants are tried in declaration order, so an earlier converter shadows later
    // ones for the same object. The result is empty when all of them return null.
    return Arrays.stream(Ifca2String.values()).map(value -> converter.apply(value, object))
        .filter(Objects::nonNull).findFirst();
  }

  /**
   * Hilfsmethode zur Generierung des Strings für den Typtext, der verschiedene Iconassoziationen
   * verdeutlicht.
   * <p>
   * <b>R&uuml;ckgabewert</b><br>
   * L&auml;uft intern auf {@code String.format("[%s]", Optional.ofNullable(typeString).orElse(""))}
   * hinaus.
   * <p>
   * <b>
   *
   * @param typeString Darzustellender Typstring, darf null sein
   * @return [typeString] oder [] für null.
   */
  public static String getTypeFormatString(final String typeString) {
    return String.format(TYPE_FORMAT, Optional.ofNullable(typeString).orElse(""));
  }

  /**
   * Groß-Kleinschreibungs-invarianter Comparator via getText auf Objekten <T>
   */
  public static <T> Comparator<T> caseInsensitiveOrder() {
    // Objects without text sort as "", so they come before any text.
    return (o1, o2) -> Objects.compare(getText(o1).orElse(""), getText(o2).orElse(""),
        String.CASE_INSENSITIVE_ORDER);
  }

  public static String getLocalitiesAsString(Collection<Locality> localities) {
    // Joins the texts with ", "; an empty collection gives "", and a locality without text adds an
    // empty entry.
    return localities.stream()
        .map(l -> getText(l).orElse("")).reduce((t, u) -> t + ", " + u).orElse("");
  }
  
}
