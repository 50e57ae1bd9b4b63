/*
 * Builds rule attributes from an encoded attribute value string and caches the static ones by
 * attId in each factory. A static registry, shared by all instances, maps a type constant to a
 * RuleAttribute subclass, which is created by reflection from the raw string. When no subclass is
 * registered for the type, a generic RuleAttribute is built from the tokenized fields. For the
 * undefined and sensor types with a positive atdId, the attribute itself is fetched from the
 * database. Calling clear empties only the per-factory cache.
 */
package de.daldavik.infocable.geom.app.db.text.factory;

import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.database.methods.naming.AlgorithmMethods;
import de.daldavik.infocable.geom.app.db.text.rule.RuleAttributeMethods;
import de.daldavik.infocable.model.factory.IfcaFactory;
import de.daldavik.infocable.model.instance.text.rule.RuleAttribute;
import de.daldavik.infocable.model.instance.text.rule.TextRegelAttrib;
import de.daldavik.infocable.model.instance.text.rule.TextRegelAttribConstants;
import de.daldavik.infocable.model.instance.text.style.TextStyle;
import de.daldavik.infocable.model.naming.Algorithm;
import de.daldavik.oda.core.exception.OdErrorLogger;

import java.lang.reflect.InvocationTargetException;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.logging.Level;
import java.util.logging.Logger;

public class RuleAttributeFactory extends IfcaFactory {

  /**
   * Keyed by TextRegelAttrib database constants and shared across all factory instances and
   * databases, so a registration affects every factory.
   */
  private static Map<Integer, Class<? extends RuleAttribute>> ruleAttributeSubclasses = null;
  /**
   * Cache keyed by attId that holds only attributes reporting isStatic.
   */
  private Map<Long, RuleAttribute> ruleAttributes;

  public RuleAttributeFactory(IfcaDatabase database) {
    super(database);
  }

  @Override
  protected void clear() {
    super.clear();
    // The cache may not have been created yet.
    Optional.ofNullable(ruleAttributes).ifPresent(Map::clear);
  }

  /* *************************************************************************
   *
   * createRuleAttribute
   * liefert das gecachte RuleAttribute zu attId oder erzeugt es aus attWert
   */
  public RuleAttribute createRuleAttribute(long attId, int attNr,
          String attWert, Long atdId, TextStyle textStyle, boolean newLine) {
    // On a cache hit the stored instance is returned unchanged, and attNr, attWert, textStyle and
    // newLine are ignored.
    RuleAttribute ruleAttribute = getRuleAttribute(attId);
    if (Objects.isNull(ruleAttribute)) {
      // The tokenizer yields the type constant, or -1 when the leading token is missing or
      // unknown, in which case normally no subclass matches.
      TextRegelAttribAttWertTokenizer textRegelAttribAttWertTokenizer
              = new TextRegelAttribAttWertTokenizer(attWert);
      // subklassenablage RuleAttribute
      ruleAttribute = createFromRuleAttributeSubclass(textRegelAttribAttWertTokenizer.getAttType(), attWert);
      // The subclass has already parsed attWert itself. Only position, style and line break are
      // set here, and its attribute may be swapped for the one from the database.
      if (Objects.nonNull(ruleAttribute)) {
        ruleAttribute.setAttId(attId);
        ruleAttribute.setPosition(attNr);
        ruleAttribute.setTextStyle(textStyle);
        ruleAttribute.setNewLine(newLine);
        ruleAttribute.setAttributeTextRegelAttrib(getTextRegelAttribSQL(ruleAttribute.getAttributeTextRegelAttrib(), atdId));
      } else if (Objects.nonNull(textRegelAttribAttWertTokenizer.getTextRegelAttrib())) {
        TextRegelAttrib textRegelAttrib = textRegelAttribAttWertTokenizer.getTextRegelAttrib();
        TextRegelAttrib formatTextRegelAttrib = TextRegelAttribConstants.FMT_NO;
        Algorithm algorithm = null;
        // An algId of 0 means none, so the format stays FMT_NO and the algorithm stays null.
        if (textRegelAttribAttWertTokenizer.getAlgId() != 0L) {
          if (Objects.equals(textRegelAttrib,
                  TextRegelAttribConstants.ATT_NUMBER)) {
            // bei ATT_NUMBER ist algId die id eines Algorithm, sonst ein format-TextRegelAttrib
            algorithm = getAlgorithm(textRegelAttribAttWertTokenizer.getAlgId());
          } else {
            formatTextRegelAttrib = TextRegelAttribConstants.getTextRegelAttrib(textRegelAttribAttWertTokenizer.getAlgId());
          }
        }
        // fallback; keine registrierte subklasse
        ruleAttribute = new RuleAttribute(attId, attNr,
                getTextRegelAttribSQL(textRegelAttrib, atdId),
                formatTextRegelAttrib,
                textRegelAttribAttWertTokenizer.getCutBegin(),
                textRegelAttribAttWertTokenizer.getCutEnd(),
                textRegelAttribAttWertTokenizer.getTextValue(), textStyle, newLine);
        // The algorithm is non-null only for ATT_NUMBER with a non-zero algId that resolved
        // without an SQL error.
        ruleAttribute.setAlgorithm(algorithm);
      }

      // nur statische regeln werden gecacht
      if (Objects.nonNull(ruleAttribute) && ruleAttribute.isStatic()) {
        Optional.ofNullable(ruleAttribute).ifPresent(this::addRuleAttribute);
      }
    }
    return ruleAttribute;
  }

  /**
   * Only ATT_UNDEFINED or ATT_SENSOR with an atdId that is non-null and above 0 is replaced from
   * the database. With atdId 0 or null, the input is returned as is.
   */
  private TextRegelAttrib getTextRegelAttribSQL(TextRegelAttrib textRegelAttrib, Long atdId) {
    if (Objects.nonNull(atdId) && atdId > 0) {
      if (Objects.equals(textRegelAttrib, TextRegelAttribConstants.ATT_UNDEFINED)
              || Objects.equals(textRegelAttrib, TextRegelAttribConstants.ATT_SENSOR)) {
        return RuleAttributeMethods.getInstance(getDatabase()).getTextRegelAttribSQL(atdId);
      }
    }
    return textRegelAttrib;
  }

  /* *************************************************************************
   *
   * factory
   *
   */
  private static RuleAttribute createFromRuleAttributeSubclass(int attType, String attWert) {
    Class<? extends RuleAttribute> classT = getRuleAttributeSubclasses().get(attType);
    if (Objects.nonNull(classT)) {
      try {
        // The subclass needs a public constructor taking a String. Any reflection failure is
        // logged and returns null, so the caller falls back to the generic RuleAttribute.
        return classT.getConstructor(String.class).newInstance(attWert);
      } catch (InstantiationException | IllegalAccessException | IllegalArgumentException | InvocationTargetException | NoSuchMethodException | SecurityException ex) {
        OdErrorLogger.logThrowable(ex);
      }
    }
    return null;
  }

  /**
   * A failed lookup is logged and gives null, which leaves the attribute without an algorithm.
   */
  private Algorithm getAlgorithm(long algId) {
    try {
      return AlgorithmMethods.getInstance(getDatabase()).getAlgorithm(algId);
    } catch (SQLException ex) {
      Logger.getLogger(RuleAttributeFactory.class.getName()).log(Level.SEVERE, ex.getLocalizedMessage(), ex);
      return null;
    }
  }

  /* *************************************************************************
   *
   * map von regel-attribut-typ auf Class objekt der entsprechenden Subklasse RuleAttribute
   *
   */
  public static void addRuleAttributSubclass(int attType, Class<? extends RuleAttribute> classT) {
    // Registering a second class for the same attType replaces the first.
    getRuleAttributeSubclasses().put(attType, classT);
  }

  /* *************************************************************************
   *
   * getter setter
   *
   */
  private static Map<Integer, Class<? extends RuleAttribute>> getRuleAttributeSubclasses() {
    if (Objects.isNull(ruleAttributeSubclasses)) {
      ruleAttributeSubclasses = new HashMap<>(2);
    }
    return ruleAttributeSubclasses;
  }

  /**
   * Returns null when the attId is not cached.
   */
  public RuleAttribute getRuleAttribute(long attId) {
    return getRuleAttributes().get(attId);
  }

  public void addRuleAttribute(RuleAttribute ruleAttribute) {
    // An attribute with the same attId replaces the cached one.
    getRuleAttributes().put(ruleAttribute.getAttId(), ruleAttribute);
  }

  public RuleAttribute removeRuleAttribute(long attId) {
    return getRuleAttributes().remove(attId);
  }

  private Map<Long, RuleAttribute> getRuleAttributes() {
    if (Objects.isNull(ruleAttributes)) {
      ruleAttributes = new HashMap<>(2);
    }
    return ruleAttributes;
  }

}
