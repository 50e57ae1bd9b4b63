package de.daldavik.infocable.ui.popup;

import de.daldavik.core.app.Application;
import de.daldavik.core.ui.popup.menu.PopupMenuFunction;
import de.daldavik.core.util.ImgSize;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.database.IfcaDatabaseCompound;
import de.daldavik.infocable.database.methods.connect.SignalPathMethods;
import de.daldavik.infocable.model.catalog.Port;
import de.daldavik.infocable.model.catalog.Structure;
import de.daldavik.infocable.model.core.CatalogEntity;
import de.daldavik.infocable.model.core.NetObject;
import de.daldavik.infocable.model.infrastructure.Area;
import de.daldavik.infocable.model.infrastructure.Building;
import de.daldavik.infocable.model.infrastructure.Floor;
import de.daldavik.infocable.model.infrastructure.zone.Zone;
import de.daldavik.infocable.model.infrastructure.zone.ZoneType;
import de.daldavik.infocable.model.instance.Instance;
import de.daldavik.infocable.model.instance.port.PortInstance;
import de.daldavik.infocable.model.records.PortOccupy;
import de.daldavik.infocable.ui.util.icon.IconName;
import de.daldavik.infocable.ui.util.icon.IfcaImg;
import de.daldavik.oda.core.exception.OdErrorLogger;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionListener;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.ResourceBundle;
import java.util.stream.Collectors;

import javax.swing.Icon;
import javax.swing.JMenuItem;

public class PopupUtil {
	private static final ResourceBundle RESOURCE = ResourceBundle.getBundle("de.daldavik.infocable.ui.popup.res.res");
	private static final String CLIPBOARD_FORMAT = RESOURCE.getString("74754974-0792-4e6a-84f5-aeae5f2cf571");

	private PopupUtil() {}

	/**
	 * Wraps the full name in double quotes, e.g. Building B1 becomes "Building B1".
	 */
	public static String getCompleteFormatedName(Object netObject) {
		return formatName(getCompleteName(netObject));
	}

	public static String formatName(String name) {
		return "\""+name+"\"";
	}

	/**
	 * Type label and object name joined by a space; with an empty label only the name is returned.
	 * Other types give just the type label, empty if unknown.
	 */
	public static String getCompleteName(Object object) {
		String name = "";
		name = getTypeName(object);
		if (object instanceof NetObject) {
			final NetObject netObject = (NetObject) object;
			name = name.length() > 0? name + " " + netObject.getName(): netObject.getName();
		}
		else {
			if (object instanceof Area) {
				final Area area = (Area) object;
				name = name.length() > 0? name + " "+area.getName(): area.getName();
			}
			else {
				if (object instanceof Building) {
					final Building building = (Building) object;
					name = name.length() > 0? name + " "+building.getName(): building.getName();
				}
				else {
					if (object instanceof Floor) {
						final Floor etage = (Floor) object;
						name = name.length() > 0? name + " "+etage.getName(): etage.getName();
					}
				}
			}
		}
		return name;
	}

	/**
	 * Bestimmt den Namen des Objekt-Typs, den der übergebene Parameter darstellt.<br />
	 * Ist dies das gleiche was object.getClass().getName() liefert? Nein!
	 *
	 * @param	object Objekt, von welchem der Objekt-Typ gewünscht ist.
	 * @return	Der Name des Objekt-Typs, den der übergebene Parameter darstellt.
	 */
	public static String getTypeName(Object object) {
		// A NetObject that is an Instance, PortInstance or Zone is resolved through its Structure,
		// Port or ZoneType in the second step; Area, Building and Floor map straight to resource
		// texts. Unknown types give an empty string, never null.
		String text = "";
		Object value = null;
		if (object instanceof Instance) {
			value = ((Instance) object).getCatalogObject().getStructure();
		}
		else {
			if (object instanceof PortInstance) {
				value = ((PortInstance) object).getPort();
			}
			else {
				if (object instanceof Zone) {
					  value = ((Zone) object).getZoneType();
				}
				else {
					if (object instanceof Area) {
						text = RESOURCE.getString("1ec6b033-a86c-4a6e-9954-40516626e231");
					}
					else {
						if (object instanceof Building) {
							text = RESOURCE.getString("6cdecb37-72f9-4edd-a290-f0d6c529191d");
						}
						else {
							if (object instanceof Floor) {
								text = RESOURCE.getString("18adf768-5f8b-4fb1-92ad-c81d151480bc");
							}
						}
					}
				}
			}
		}
		if (value instanceof Structure) {
			text = ((Structure) value).getLabel();
		}
		else {
			if (value instanceof Port) {
				text = RESOURCE.getString("0fc7ae0e-fd99-4896-8f0c-220ff791add4");
			}
			else {
				if (value instanceof ZoneType) {
					text = ((ZoneType)value).getZotTypname();
				}
			}
		}
		return text;
	}

	/**
	 * @return	Alle Einträge (JMenuItem) die jeweils die Clipbord-Namen und
	 * Beschreibungen der NetObject-Objekte enthält.
	 * Kann leer sein aber nicht null.
	 */
	public static List<JMenuItem> getClipbordMenuItemNames(NetObject netObject) {
		if (Objects.nonNull(netObject)) {
			if (netObject instanceof Instance) {
				return getInstanceObjectClipbordMenuItemNames((Instance) netObject);
			}
			if (netObject instanceof PortInstance) {
				return getPortInstanceObjectClipbordMenuItemNames((PortInstance) netObject);
			}
			// Any other NetObject yields at most its own name entry.
			return getNetObjectClipbordMenuItemName(netObject).map(jMenuItem -> Arrays.asList(jMenuItem)).orElse(Collections.emptyList());
		}
		return Collections.emptyList();
	}

	private static List<JMenuItem> getInstanceObjectClipbordMenuItemNames(Instance instance) {
		final List<JMenuItem> jMenuItems = new ArrayList<>(2);
		getNetObjectClipbordMenuItemName(instance).ifPresent(jMenuItems::add);
		getCatalogEntityClipbordMenuItemName(instance.getCatalogObject()).ifPresent(jMenuItems::add);
		return jMenuItems;
	}

	private static List<JMenuItem> getPortInstanceObjectClipbordMenuItemNames(PortInstance portInstance) {
		final List<JMenuItem> jMenuItems = new ArrayList<>(2);
		getNetObjectClipbordMenuItemName(portInstance).ifPresent(jMenuItems::add);
		getCatalogEntityClipbordMenuItemName(portInstance.getPort()).ifPresent(jMenuItems::add);
		// Signal path entries come last, after the port instance name and its catalog port name.
		getSignalpathClipbordMenuItemNames(portInstance).forEach(jMenuItems::add);
		return jMenuItems;
	}

	private static Optional<JMenuItem> getNetObjectClipbordMenuItemName(final NetObject netObject) {
		// Null objects, null names and empty names produce no entry.
		return Optional.ofNullable(netObject).map(NetObject::getName).filter(name -> name.length() > 0).map(PopupUtil::createClipbordMenuItem);
	}

	private static Optional<JMenuItem> getCatalogEntityClipbordMenuItemName(final CatalogEntity catalogEntity) {
		return Optional.ofNullable(catalogEntity).map(CatalogEntity::getName).filter(name -> name.length() > 0).map(PopupUtil::createClipbordMenuItem);
	}

	/**
	 * @param 		portInstance	potentielle Signal zu PortInstance
	 * @return		Alle Signalnamen zum übergebenen PortInstance
	 */
	public static List<JMenuItem> getSignalpathClipbordMenuItemNames(final PortInstance portInstance) {
		// Only ports not marked FREE_FREE are looked up, which avoids a database query for free
		// ports.
		if (portInstance.getPortOccupy() != PortOccupy.FREE_FREE) {
			try {
				final SignalPathMethods signalPathMethods = SignalPathMethods.getInstance(getDatabase());
				return signalPathMethods.getSignalPathNames(portInstance).stream()
								.filter(name -> name.length() > 0)
								.map(PopupUtil::createClipbordMenuItem)
								.collect(Collectors.toList());
			} catch (final SQLException | RuntimeException ex) {
				OdErrorLogger.logThrowable(ex);
			}
		}
		return Collections.emptyList();
	}

	/**
	 * @param 		name Name, welcher der Name vom Ziel darstellt, wenn der jeweilige Menü-Eintrag aktiviert wird.
	 */
	private static JMenuItem createClipbordMenuItem(final String name) {
		// CLIPBOARD_FORMAT is a localized format pattern receiving the name as its argument; the
		// raw name, not the formatted text, goes to the clipboard.
		final String text = String.format(CLIPBOARD_FORMAT, name);
		final Icon icon = IfcaImg.getIcon(IconName.CLIPBOARD, ImgSize.SMALL);
		return createJMenuItem(text, icon, evt -> clipboardSetContents(name));
	}

	private static IfcaDatabase getDatabase() {
		// Yields null when the application is not an IfcaDatabaseCompound; a failure that causes
		// in the lookup is caught by the caller's RuntimeException handler.
		return Optional.ofNullable(Application.getInstance())
				.filter(IfcaDatabaseCompound.class::isInstance)
				.map(IfcaDatabaseCompound.class::cast)
				.map(IfcaDatabaseCompound::getDatabase)
				.orElse(null);
	}

	/**
	 * Erzeugt einen neuen {@link JMenuItem} mit dem übergebenen Text, Icon und {@link ActionListener}.
	 * Dabei wird die im jeweiligen {@link JMenuItem} vorhandene Priorität ebenfalls gesetzt.
	 *
	 * @param 		text Text, welcher im {@link JMenuItem} enthalten ist
	 * @param 		icon Icon, welches im {@link JMenuItem} enthalten ist oder null
	 * @param 		priority Priorität zum neuen {@link JMenuItem}
	 * @param 		actionListener Aktion, welche bei Anwahl des neuen {@link JMenuItem} ausgeführt werden soll oder null
	 * @return		Ein neuer {@link JMenuItem} mit den ausgewählten Daten
	 */
	public static JMenuItem createPrioritizedMenuItem(final String text, final Icon icon, final int priority, final ActionListener actionListener) {
		final JMenuItem jMenuItem = createJMenuItem(text, icon, actionListener);
		jMenuItem.putClientProperty(PopupMenuFunction.POPUP_MENU_PRIORITY, priority);
		return jMenuItem;
	}

	/**
	 * Erzeugt einen neuen {@link JMenuItem} mit den übergebenen Daten
	 *
	 * @param 		text Text, welcher im {@link JMenuItem} enthalten ist
	 * @param 		icon Icon, welches im {@link JMenuItem} enthalten ist oder null
	 * @param 		actionListener Aktion, welche bei Anwahl des neuen {@link JMenuItem} ausgeführt werden soll oder null
	 * @return		Ein neuer {@link JMenuItem} mit den ausgewählten Daten
	 */
	public static JMenuItem createJMenuItem(final String text, final Icon icon, final ActionListener actionListener) {
		final JMenuItem jMenuItem = new JMenuItem(text);
		Optional.ofNullable(icon).ifPresent(jMenuItem::setIcon);
		Optional.ofNullable(actionListener).ifPresent(jMenuItem::addActionListener);
		return jMenuItem;
	}

	/**
	 * Diese Methode speichert den übergebenen Text in der Zwischenablage ab.
	 *
	 * @param 		text Text, welcher in der Zwischenablage gespeichert wird
	 */
	private static void clipboardSetContents(final String text) {
		final Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
		// The empty owner callback ignores losing clipboard ownership.
		clipboard.setContents(new StringSelection(text), (c, t) -> {});
	}
}
