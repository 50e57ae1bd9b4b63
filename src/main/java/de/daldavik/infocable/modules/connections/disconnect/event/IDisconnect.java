package de.daldavik.infocable.modules.connections.disconnect.event;

import de.daldavik.infocable.app.data.IfcaData;
import de.daldavik.infocable.modules.connections.disconnect.model.DcNode;
import de.daldavik.infocable.modules.connections.options.ConnectOptions;

import java.util.Collection;
import java.util.function.Consumer;
import java.util.regex.Pattern;

/**
 * Consumer of a Pattern, so an implementation can be handed a regular expression through accept;
 * what the pattern selects is decided by the implementation.
 */
public interface IDisconnect extends Consumer<Pattern>
{
  /**
   * <p>
   * Kopiert die Kabeltrasse und ihre Kabelverteilungsinformationen
   * </p>
   *
   * @param node
   *          Trassenteilknoten
   * @param restCables
   *          Noch auf dem Sockel verbundene Kabel
   * @param doNotDelEndkabelInfo
   *          true: Endkabel auf der Gegenseite nicht löschen, false: immer löschen
   * @param copy
   *          Kabelpaare selbst nicht löschen
   * @return true wenn es geklappt hat
   */
  public boolean entpatcheKabel(DcNode node, Collection<IfcaData> restCables, boolean doNotDelEndkabelInfo, boolean copy);

  /**
   * übrige Kabel wieder anzeigen
   * 
   * @return Optionen, die gefüllt mit den Informationen z.B. zum Anzeigen des
   *         Baumes verwendet werden kann
   */
  public ConnectOptions getPachOptions();
}
