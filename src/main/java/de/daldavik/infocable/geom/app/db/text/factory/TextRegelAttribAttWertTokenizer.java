/*
 * Splits an attribute value string on spaces into a type constant, algId, cut begin, cut end and
 * the rest as text. Fields that are missing at the end keep their defaults: null type, zeros and
 * an empty text.
 */
package de.daldavik.infocable.geom.app.db.text.factory;

import de.daldavik.infocable.model.instance.text.rule.TextRegelAttrib;
import de.daldavik.infocable.model.instance.text.rule.TextRegelAttribConstants;

import java.util.Optional;
import java.util.StringTokenizer;

/*
* tokenize für line==TextRegelAttrib.getDatabaseConstant()+" "+AlgId+" "+Begin+" "+Ende+" "+Text
*/
class TextRegelAttribAttWertTokenizer extends StringTokenizer {

  private TextRegelAttrib textRegelAttrib;
  private int algId = 0;
  private int cutBegin = 0;
  private int cutEnd = 0;

  private String textValue = "";

  TextRegelAttribAttWertTokenizer(String attWert) {
    // StringTokenizer skips empty tokens, so runs of spaces count as one separator.
    super(attWert, " ");
    init();
  }

  private void init() {

    if (hasMoreTokens()) {
      // Any of the four numeric fields that is not an integer throws NumberFormatException out of
      // the constructor.
      textRegelAttrib = TextRegelAttribConstants.getTextRegelAttrib(Integer.parseInt(nextToken()));
    }

    if (hasMoreTokens()) {
      algId = Integer.parseInt(nextToken());
    }

    if (hasMoreTokens()) {
      cutBegin = Integer.parseInt(nextToken());
    }

    if (hasMoreTokens()) {
      cutEnd = Integer.parseInt(nextToken());
    }

    if (hasMoreTokens()) {
      // restline, getrimmt
      textValue = createText(nextToken("").trim());
    }
  }

  private String createText(String value) {
    // umschliessende anfuehrungszeichen entfernen
    if (value.startsWith("\"") && value.endsWith("\"")) {
      return value.substring(1, value.length() - 1);
    }
    return value;
  }

  /* *************************************************************************
  *
  * getter setter
  *
   */
  int getAttType() {
    // Gives -1 when no type token was present or its constant was not recognized.
    return Optional.ofNullable(getTextRegelAttrib())
            .map(TextRegelAttrib::getDatabaseConstant).orElse(-1);
  }

  TextRegelAttrib getTextRegelAttrib() {
    return textRegelAttrib;
  }

  int getAlgId() {
    return algId;
  }

  int getCutBegin() {
    return cutBegin;
  }

  int getCutEnd() {
    return cutEnd;
  }

  String getTextValue() {
    return textValue;
  }

}
