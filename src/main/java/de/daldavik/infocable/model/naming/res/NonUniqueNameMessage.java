package de.daldavik.infocable.model.naming.res;

import de.daldavik.infocable.model.Logon;
import de.daldavik.infocable.model.LogonRenderer;
import de.daldavik.infocable.model.catalog.CatalogObject;
import de.daldavik.infocable.model.constants.StructureConstants;
import de.daldavik.infocable.model.naming.NonUniqueName;

import java.util.List;
import java.util.Objects;

/**
 * Builds warning texts for names that are reserved or not unique.
 */
public class NonUniqueNameMessage implements LogonRenderer {

  // 1. KTI-Name
  private static final String FORMAT_KTI_NAME_LINE = NamingResourceUtil.getString("40f50995-9d78-488f-83bf-dd2d88753cb6.FORMAT_KTI_NAME_LINE");

  // 1. Kabelinstanz-Name
  private static final String FORMAT_CABLE_NAME_LINE = NamingResourceUtil.getString("40f50995-9d78-488f-83bf-dd2d88753cb6.FORMAT_CABLE_NAME_LINE");

  // 1. KTI-Name
  private static final String FORMAT_KTI_NAME = NamingResourceUtil.getString("13c308b1-515e-46fb-bfc1-4eac23ffb53a.FORMAT_KTI_NAME");

  // 1. Kabelinstanz-Name
  private static final String FORMAT_CABLE_NAME = NamingResourceUtil.getString("13c308b1-515e-46fb-bfc1-4eac23ffb53a.FORMAT_CABLE_NAME");

  // 1. Name   2. DB-Benutzer der Namenreservierung.
  private static final String FORMAT_NRE_NAME = NamingResourceUtil.getString("2b8f2b04-7ede-4b03-9e82-d8f0aeed2ce7");
  /**
   * Takes the same two arguments as FORMAT_NRE_NAME; used for the line in the combined HTML
   * message.
   */
  private static final String FORMAT_NRE_NAME_LINE = NamingResourceUtil.getString("cacc9a37-a1a2-468f-90df-c86b3c16d694");

  private NonUniqueNameMessage() {
    // Singleton
  }

  public static NonUniqueNameMessage getInstance() {
    return NonUniqueNameMessageHolder.INSTANCE;
  }

  private static class NonUniqueNameMessageHolder {
    /**
     * Created once, when getInstance first touches the holder class.
     */
    private static NonUniqueNameMessage INSTANCE = new NonUniqueNameMessage();
  }

  /**
   * Bei genau einem nicht eindeutigen Namen wird dessen Meldung geliefert, sonst eine HTML-Meldung aus der Zeile
   * des ersten Namens und einem Zusatztext.
   *
   * @param catalogObject   Bereich: KABEL, KOMPO, ZONE.
   * @param nonUniqueNames
   * @return Warnungsmeldung.
   */
  public String getWarningMessages(CatalogObject catalogObject, final List<NonUniqueName> nonUniqueNames) {

    // The list must hold at least one entry, since both branches read index 0.
    if (nonUniqueNames.size() == 1) {
      return getWarningMessage(catalogObject, nonUniqueNames.get(0));
    }

    StringBuilder stringBuilder = new StringBuilder(2);
    stringBuilder.append("<html>");

    // Only the first name gets its own line. The resource text after it stands for all further
    // names.
    stringBuilder.append(getWarningMessageLine(catalogObject, nonUniqueNames.get(0)));
    stringBuilder.append(NamingResourceUtil.getString("aca77617-f968-4af0-b0c4-9add84babb93"));

    stringBuilder.append("</html>");

    return stringBuilder.toString();
  }

  /**
   * @param catalogObject   Bereich: KABEL, KOMPO, ZONE.
   * @param nonUniqueName
   * @return Warnungsmeldung.
   */
  public String getWarningMessage(CatalogObject catalogObject, NonUniqueName nonUniqueName) {

    // Name ist reserviert: Meldung mit Name und DB-Benutzer der Reservierung.
    if (nonUniqueName.getNamenReservierung() != null) {

      // A reservation is checked first, so a reserved name always gets the reservation text,
      // whatever the catalog object. The reservation must carry a logon.
      Logon logon = nonUniqueName.getNamenReservierung().getLogon();
      return String.format(FORMAT_NRE_NAME, nonUniqueName.getName(), logon.getDbUser());
    }

    // Kabelinstanz-Name oder KTI-Name nicht eindeutig
    if (StructureConstants.testCatalogObject(catalogObject, "KABEL", "KKABEL")) {

      return String.format(FORMAT_CABLE_NAME, nonUniqueName.getName());
    }

    return String.format(FORMAT_KTI_NAME, nonUniqueName.getName());
  }

  /**
   * Gibt eine Warnungszeile zurück oder {@code null}, wenn weder Namenreservierung noch Logon vorhanden ist.
   *
   * @param catalogObject
   * @param nonUniqueName
   */
  private String getWarningMessageLine(CatalogObject catalogObject, NonUniqueName nonUniqueName) {

    // Wenn der Objekt-Name mit einer Namenreservierung übereinstimmt,
    // dann wird eine Zeile mit Namen und DB-Benutzer angezeigt.
    if (nonUniqueName.getNamenReservierung() != null) {

      Logon logon = nonUniqueName.getNamenReservierung().getLogon();
      return String.format(FORMAT_NRE_NAME_LINE, nonUniqueName.getName(), logon.getDbUser());
    }

    // Without a reservation, a line is produced only when the name has a logon; otherwise the
    // result is null.
    if (nonUniqueName.getLogon() != null) {
      if (StructureConstants.testCatalogObject(catalogObject, "KABEL", "KKABEL")) {

        return String.format(FORMAT_CABLE_NAME_LINE, nonUniqueName.getName());
      }
      return String.format(FORMAT_KTI_NAME_LINE, nonUniqueName.getName());
    }
    return null;
  }
}
