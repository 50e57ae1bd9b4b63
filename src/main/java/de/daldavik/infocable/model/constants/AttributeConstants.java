/*
 * Collects attribute names, numeric attribute ids and value ids as shared constants, and offers a
 * predicate that finds an attribute by name without regard to case.
 */
package de.daldavik.infocable.model.constants;

import de.daldavik.infocable.model.catalog.Attribute;

import java.util.Objects;
import java.util.Optional;
import java.util.function.Predicate;

public interface AttributeConstants {

  public final static String DURCHSICHT = "DURCHSICHT";
  public final static String GEOMETRIE = "GEOMETRIE";
  public final static String GEOMETRIE_INNEN = "GEOMETRIE_INNEN";
  public final static String KT_RATIO = "KT_RATIO";
  public final static String SUBTYPE = "UNTERART";
  public final static String SYMBOLCELL = "SYMBOLCELL";
  public final static String ZUSTAND = "ZUSTAND";
  public final static String CHECK = "CHECK";
  /**
   * Anzeigename: Auswahlbox
   */
  public final static String COMBO = "COMBO";
  /**
   * Anzeigename: Auswahlliste
   */
  public final static String LIST = "LIST";
  /**
   * Anzeigename: Panel
   */
  public final static String PANEL = "PANEL";
  /**
   * Anzeigename: Wahlknöpfe
   */
  public final static String RADIO = "RADIO";
  /**
   * Anzeigename: Tabelle
   */
  public final static String TABLE = "TABLE";

  public final static String INSTALLATION = "INSTALLATIONSART";
  public final static int AT_ID_SCHLOSS = 30;

  public final static int AT_ID_ZUSTAND = 431;
  public final static int AT_ID_TRASSEN_SYMBOLCELL = 550;
  public final static int AT_ID_TRASSEN_ENDSYMBOL = 551;
  public final static int AT_ID_BAUFORM = 590;
  public final static int AT_ID_SCHOTTART = 592;

  public final static int WERT_ID_BAUFORM_RECHTECKIG = 410;
  public final static int WERT_ID_BAUFORM_RUND = 411;
  public final static int WERT_ID_SCHOTTART_HART = 525;
  public final static int WERT_ID_SCHOTTART_WEICH = 526;
  public final static int WERT_ID_SCHOTTART_LUEFTUNG = 527;
  public final static int WERT_ID_SCHOTTART_SONSTIGE = 528;

  public final static int ZUSTAND_UNBEKANNT = 59;
  public final static int ZUSTAND_OFFEN = 60;
  public final static int ZUSTAND_GESCHLOSSEN = 61;

  public static Predicate<Attribute> predicateAttribute(String attributeName) {
    // A null attribute gives false and does not throw. Names are compared with
    // String.CASE_INSENSITIVE_ORDER, so an attribute named "geometrie" matches GEOMETRIE.
    // Objects.compare returns 0 without calling the comparator when both names are the same
    // reference, so a null name matches a null argument. The returned predicate keeps
    // attributeName, so one instance can be reused for many tests.
    return t -> Optional.ofNullable(t).map(attribute -> Objects.compare(attribute.getName(), attributeName, String.CASE_INSENSITIVE_ORDER) == 0).orElse(Boolean.FALSE);
  } // method predicateAttribute

} // interface AttributeConstants
