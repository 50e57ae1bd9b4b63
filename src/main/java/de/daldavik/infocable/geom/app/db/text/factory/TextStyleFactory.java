/*
 * Holds a list of text styles for one database factory. Adding skips an object that is already
 * stored. Styles can be found or removed by name, by id or by a predicate, and clear empties the
 * list.
 */
package de.daldavik.infocable.geom.app.db.text.factory;

import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.model.factory.IfcaFactory;
import de.daldavik.infocable.model.instance.text.style.TextStyle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Predicate;

public class TextStyleFactory extends IfcaFactory {


  private List<TextStyle> textStyles;

  public TextStyleFactory(IfcaDatabase database) {
    super(database);
  }

  @Override
  protected void clear() {
    super.clear();
    Optional.ofNullable(textStyles).ifPresent(Collection::clear);
  }

  public void addTextStyle(TextStyle textStyle) {
    // The duplicate check uses identity, so two equal but distinct style objects are both stored.
    if (Objects.isNull(getTextStyle(style -> style == textStyle))) {
      getTextStyles().add(textStyle);
    }
  }

  public TextStyle removeTextStyleByName(String styName) {
    TextStyle textStyle = getTextStyleByName(styName);
    // List.remove matches by equals, so it removes the first element equal to the found style.
    Optional.ofNullable(textStyle).ifPresent(getTextStyles()::remove);
    return textStyle;
  }

  public TextStyle removeTextStyleById(long styId) {
    TextStyle textStyle = getTextStyle(styId);
    Optional.ofNullable(textStyle).ifPresent(getTextStyles()::remove);
    return textStyle;
  }

  public TextStyle getTextStyleByName(String styName) {
    return getTextStyle(textStyle -> Objects.equals(textStyle.getName(), styName));
  }

  public TextStyle getTextStyle(Long styId) {
    return getTextStyle(textStyle -> textStyle.getStyId() == styId);
  }

  public TextStyle getTextStyle(Predicate<TextStyle> predicate) {
    // Returns the first match in insertion order, or null when none matches.
    return Arrays.stream(getTextStyleArray())
            .filter(predicate)
            .findFirst().orElse(null);
  }

  private TextStyle[] getTextStyleArray() {
    // A snapshot array is streamed, so the lookup is not affected by later changes to the list.
    return getTextStyles().toArray(new TextStyle[getTextStyles().size()]);
  }

  /* *************************************************************************
   *
   * getter setter
   *
   */
  public List<TextStyle> getTextStyles() {
    if (Objects.isNull(textStyles)) {
      textStyles = new ArrayList<>(2);
    }
    return textStyles;
  }
}
