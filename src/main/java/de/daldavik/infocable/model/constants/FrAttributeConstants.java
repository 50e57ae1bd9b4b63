/*
 * Defines string keys for attributes and the SCHOTT_KN_IDS array, which groups keys so they can be
 * handled in one pass. All keys share one slash-separated pattern and differ only in the running
 * number before the last segment.
 */
package de.daldavik.infocable.model.constants;

public interface FrAttributeConstants {
  // KristallNamen der im Schottobjekt erwarteten Freiraum-Attribute

  public final static String KN_ID_ALLG_BREITE_MM = "0000/00/00/FA/00/00/00000001/0";
  public final static String KN_ID_ALLG_HOEHE_MM = "0000/00/00/FA/00/00/00000002/0";
  public final static String KN_ID_ALLG_TIEFE_MM = "0000/00/00/FA/00/00/00000003/0";
  public final static String KN_ID_ALLG_DURCHMESSER_MM = "0000/00/00/FA/00/00/00000004/0";
  public final static String KN_ID_BRANDSCHUTZKLASSE = "0000/00/00/FA/00/00/00000005/0";
  /**
   * Keine Überwachungspflicht bei Unterschreitung der Obergrenze. Nur Max-Belegung, Keine Warnung, Dokumentationspflicht.
   */
  public final static String KN_ID_MAX_SCHOTT_BELEGUNG_PROZENT = "0000/00/00/FA/00/00/00000006/0";
  public final static String KN_ID_KABEL_BELEGUNG_PROZENT = "0000/00/00/FA/00/00/00000007/0";
  public final static String KN_ID_DATUM_DER_LETZTEN_ARBEITEN = "0000/00/00/FA/00/00/00000008/0";
  public final static String KN_ID_BEMERKUNG = "0000/00/00/FA/00/00/00000009/0";

  /**
   * The array refers to the constants above, so a changed key value carries into it; callers that
   * iterate it get the entries in this order.
   */
  public final static String[] SCHOTT_KN_IDS = {
    KN_ID_ALLG_BREITE_MM,
    KN_ID_ALLG_HOEHE_MM,

    KN_ID_ALLG_DURCHMESSER_MM,
    KN_ID_BRANDSCHUTZKLASSE,
    KN_ID_MAX_SCHOTT_BELEGUNG_PROZENT,
    KN_ID_KABEL_BELEGUNG_PROZENT,
    KN_ID_DATUM_DER_LETZTEN_ARBEITEN,
    KN_ID_BEMERKUNG,
  };

}
