package de.daldavik.infocable.modules.schema;

import de.daldavik.core.util.FileUtil;
import de.daldavik.infocable.model.catalog.CatalogObject;
import de.daldavik.infocable.model.catalog.Structure;
import de.daldavik.infocable.model.connect.SignalPath;
import de.daldavik.infocable.model.core.NetObject;
import de.daldavik.infocable.model.instance.Instance;
import de.daldavik.infocable.model.instance.Wire;
import de.daldavik.infocable.model.instance.group.GroupInstance;
import de.daldavik.infocable.model.instance.port.PortInstance;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.ResourceBundle;

public final class SchemaUtil {

	public static final ResourceBundle RESOURCE = ResourceBundle.getBundle(
			FileUtil.getPackagePath(SchemaUtil.class.getName()) + "/resources");

	private SchemaUtil() {
	}

	/**
	 * Baut aus einer Luste von String[]-Listen von Daten eine INformationsliste.
	 * Keine Redundanzen, wenn Bauteil und Typ gleich, dann wird die Anzahl
	 * gezählt. Erster Eintrag der Liste ist die Gruppierung wie
	 * Verbindungsbaugruppen, Leitungsbauteil etc.
	 * 
	 * @param sList
	 * @return eine strukturierte Liste mit geringerem Volumen
	 */
	public static List<String[]> createStructeredList(List<String[]> sList) {
		// String arrays use identity equality, so the key is looked up by a stream filter on
		// elements 0 and 1; the first array seen becomes the key, and later duplicates only raise
		// its count.
		Map<String[], Integer> counter = new LinkedHashMap<>();
		// Every entry needs at least two elements, and elements 0 and 1 must not be null.
		sList.forEach((String[] toAdd) -> {
			//suche nach String[]- Eintrag: bauteil und Typ gleich?
			Optional<String[]> opt = counter.keySet().stream()
					.filter((s) -> (s[0].equals(toAdd[0]) && s[1].equals(toAdd[1]))).findFirst();
			//wenn ja, dann macne den Eintrag jetzt (Anz. + 1)-mal
			if (opt.isPresent()) {
				int c = counter.get(opt.get());
				c++;
				counter.put(opt.get(), c);
			} else {
				counter.put(toAdd, 1);
			}
		});
		List<String[]> shList = new ArrayList<>(2);
		counter.entrySet().stream().map((e) -> {
			String[] h = e.getKey();
			int count = e.getValue();
			// Only the first two fields are kept; for example, three entries of {"Cable","X"} give
			// {"Cable","X [3]"}.
			String[] nh = new String[]{h[0], h[1]};
			if (count > 1) {
				nh[1] += " [" + count + "]";
			}
			return nh;
		}).forEachOrdered((nh) -> {
			shList.add(nh);
		});
		return shList;
	}

	/**
	 * Generiert einen String als Mouse Over für Sytemkomponenten bzw. CTEdes
	 *
	 * @param sList die Liste der Einträge
	 * @return der String
	 */
	public static String getPopUpText(List<String[]> sList) {
		// After the first entry, parts are only added while the text stays within 60 characters;
		// the first entry is always taken in full.
		int maxSize = 60;
		String text = "";
		if (sList != null) {
			boolean breaked = false;
			int count = 0;
			int size = sList.size();
			for (String[] s : sList) {
				count++;
				for (int i = 0; i < s.length; i++) {
					if (count <= 1 || (text + s[i]).length() <= maxSize) {
						// Fields are separated by a space and entries by ", ", with no separator
						// after the last entry.
						text += s[i] + (i < s.length - 1 ? " " : count < size ? ", " : "");
					} else {
						if (i > 0) {
							// If the entry was cut after its first field, " (...)" marks the cut.
							text += " (...)" + (count < size ? ", " : "");
						} else {
							// If not even the first field fitted, the entry counts as not shown,
							// so "[...]" is added when any entries remain.
							count--;
						}
						breaked = true;
						break;
					}
				}
				if (breaked) {
					if (count < size) {
						text += "[...]";
					}
					break;
				}
			}
		}
		return text;
	}

	/**
	 * Returns {type, name}; the type stays "" for an Instance without a catalog structure label
	 * and for any other class.
	 */
	public static String[] parseObject(NetObject o) {
		//TODO: getLocalization verwenden!!
		String type = "";
		if (o instanceof Instance) {
			Instance inst = ((Instance) o);
			CatalogObject c = inst.getCatalogObject();
			if (c != null) {
				Structure s = c.getStructure(); //localization!!
				// Structure.getLabel() is expected to be non-null here.
				if (s != null && s.getLabel().length() > 0) {
					type = s.getLabel();
				}
			}
		} else if (o instanceof PortInstance) {
			// An Instance check runs first, so subclasses of Instance never reach these branches.
			type = RESOURCE.getString("ca2a21b6-0977-423d-a0a9-5905ef6049f4");
		} else if (o instanceof SignalPath) {
			type = RESOURCE.getString("5dff083c-b3a6-4942-b14e-2c0bb0089a42");
		} else if (o instanceof Wire) {
			type = RESOURCE.getString("b880b5b4-efa5-4c85-bb77-1c9ef30e2224");
		} else if (o instanceof GroupInstance) {
			type = RESOURCE.getString("a42ac2c0-56bd-4c1a-ad5e-1cd3183f7907");
		}
		return new String[]{type, o.getName()};
	}

}
