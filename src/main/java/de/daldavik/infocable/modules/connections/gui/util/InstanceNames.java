package de.daldavik.infocable.modules.connections.gui.util;

import de.daldavik.core.util.string.StringHelper;
import de.daldavik.infocable.model.naming.UpdateNameSupport;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * <p>
 * Zusammenfassung von Methoden zur Ermittlung der voreingest. Namen aus einer Hierarchie von
 * Vorgabewerten.
 */
public class InstanceNames {


    /**
     * Class IDs form the first level of the name hierarchy searched by findeName.
     */
    public static final int CLASS_KABEL = 1;
    public static final int CLASS_KKABEL = 2;
    public static final int CLASS_ZKS = 3;
    public static final int CLASS_CCTV = 4;

    /**
     * Subclass IDs are only unique within one class ID. Values repeat across cable, lock and
     * camera groups.
     */
    public static final int SUBCLASS_DUMMY = 1;
    public static final int SUBCLASS_FERNMELDE = 1;
    public static final int SUBCLASS_ELEKTROKAB = 2;
    public static final int SUBCLASS_KOAX = 3;
    public static final int SUBCLASS_TPAIR = 4;
    public static final int SUBCLASS_LWL = 5;
    public static final int SUBCLASS_HYBRID = 6;

    public static final int SUBCLASS_SCHLOSS = 1;
    public static final int SUBCLASS_SCHLUESSEL = 2;

    public static final int SUBCLASS_KAMERA = 1;
    public static final int SUBCLASS_LAUTSPRECHER = 2;
    public static final int SUBCLASS_BWMELDER = 3;

    /**
     * Tree of suggested names keyed by class ID, then subclass ID, then object ID.
     */
    private List<NameValues> names;
    private String defName = "Objekt0";
    /**
     * Depth reached by the last findeName call: 0 means nothing matched, 3 means an entry for the
     * object ID exists. aktualisiereNamen relies on this state, so the two must be called in that
     * order on the same instance.
     */
    private int level;
    private long[] ids = {0, 0, 0};
    private NameValues node;

    /**
     * Standardkonstruktor.
     */
    public InstanceNames() {}

    /**
     * Konstruktor.
     * @param  name Standardname
     */
    public InstanceNames(String name) {
        defName = name;
    }

    public List<NameValues> getNames() {
        if(names == null) {
            names = new ArrayList<>();
        }
        return names;
    }

    /**
     * <p>Methode zum Überschreiben des in {@link #defName} abgelegten Standardnamens.
     * @param name Name
     */
    public void setDefaultName(String name) {
        this.defName = name;
    }

    /**
     * <p>Methode zur Ermittlung des Namens für ein Objekt.
     * @param classId Klassenid
     * @param subClassId Subclassid
     * @param id ID des Objektes
     * @return festgestellter Name des Objektes oder gefüllt mit dem über {@link #defName} konfigurierten Namen
     */
    public String findeName(int classId, int subClassId, long id) {
        String name = defName;
        level = 0;
        ids[0] = classId;
        ids[1] = subClassId;
        ids[2] = id;
        node = null;
        List<NameValues> list = getNames();
        // Descends one level per ID and keeps the name of the deepest match. For example, if only
        // class 1 and subclass 2 are found, the result is the subclass entry's name and level is
        // 2.
        for(int i = 0; list != null && level == i && i < ids.length; i++) {
            long id2 = ids[i];
            for(NameValues nv : list) {
                if(nv.getId() != id2)
                    continue;

                level = i+1;
                node = nv;
                name = nv.getName();
                list = nv.getValues();
                break;
            }
        }
        return name;
    }

    /**
     * <p>Methode zur Aktualisierung der in {@link #names} hinterlegten Vorgabewerte über die
     * Struktur, wie sie durch den Aufruf von {@link #findeName(int, int, long)} und den
     * vorigen Aufruf dieser Methode festgelegt worden ist.
     * @param oldName der ursprünglich gefundene oder über {@link #inkrementiereName(String, int)}
     *        erzeugte Name
     * @param maxLen maximale Objektnamenlänge
     * @param inkrementiere Merker, ob der alte Name zu inkrementieren ist
     * @return aktualisierter Namen
     */
    public String aktualisiereNamen(String oldName, int maxLen, boolean inkrementiere) {
        String newName = oldName;
        // Compared prefix length is the name without its trailing number, so "Kabel12" and
        // "Kabel13" count as the same base "Kabel".
        int l = laengeOhneZahl(oldName);
        if(inkrementiere) {
            newName = inkrementiereName(oldName, maxLen);
            l = newName.length();
        }
        // If the hierarchy was not matched down to the object ID and the base name changed, new
        // entries are created along the missing levels. Otherwise the existing entries are
        // renamed.
        if(level != ids.length && !oldName.regionMatches(0, newName, 0, l)) {
            // in der Hierarchie sind Namen hinzuzufügen
            List<NameValues> list = getNames();
            NameValues parent = null;
            // Walks back to the deepest existing entry found by findeName, which becomes the
            // parent of the new entries.
            for(int i = 0; list != null && i < level; i++) {
                for(NameValues nv : list) {
                    if(nv.getId() == ids[i]) {
                        list = nv.getValues();
                        parent = nv;
                        break;
                    }
                }
            }
            // Adds one entry per missing level, each holding the new name, until the object-ID
            // level is reached.
            while(list != null && level < ids.length)  {
                NameValues nv = new NameValues(ids[level], newName, parent);
                list.add(nv);
                parent = nv;
                node = nv;
                if(level < ids.length)
                    level++;
            }
        } else {
            NameValues parent = node;
            if(parent != null) {
                // Renames the matched entry, and its ancestors as long as they share the compared
                // prefix.
                do { // Änderung des bisherigen Namens
                    parent.setName(newName);
                    parent = parent.getParent();
                } while(parent != null && parent.getName().regionMatches(0, newName, 0, l));
                // Änderung abhängiger künftiger Vorschläge
                List<NameValues> list = node.getValues();
                // Entries below the matched node with the same prefix are also updated, so later
                // suggestions continue from the new name.
                for(int i = level; list != null && i < ids.length; i++) {
                    for(NameValues nv : list) {
                        if(nv.getName().regionMatches(0, newName, 0, l)) {
                            nv.setName(newName);
                            list = nv.getValues();
                            break;
                        }
                    }
                }
            }
        }
        return newName;
    }

    /**
     * <p>Methode zur Ermittlung der Länge eines Namens ohne endständige Ziffern.
     * @param name Objektname
     * @return Länge des Objektnamens ohne endständige Ziffern
     */
    public static int laengeOhneZahl(String name) {
        int l = name.length();
        // Matches the digit run at the end of the name. For example, "Kabel12" gives 5, and a name
        // without trailing digits gives its full length.
        Pattern p = StringHelper.compileRegex("[0-9]{1,}$");
        Matcher m = p.matcher(name);
        if(m.find())
            l = m.start();
        return l;
    }

    /**
     * <p>Methode zur Inkrementierung der endständigen Zahl eines Namens. Bei einem Übertrag
     * wird der Name um eine Stelle verlängert, sofern <code>maxLen</code> dies zulässt.
     * @param name Name
     * @param maxLen maximale Objektnamenlänge
     * @return inkrementierter Name
     */
    public static String inkrementiereName(String name, int maxLen) {
        char[] array = name.toCharArray();
        int l = name.length();
        // Ziffer wird um 1 heraufgesetzt
        char c = 0, o = 0;
        for(int i = l-1; i >= 0; i--) {
            c = array[i];
            // A digit at index 0 is never incremented, so a purely numeric name such as "9" is
            // returned unchanged.
            if(Character.isDigit(c) && i != 0) {
                // A 9 rolls over to 0 and the carry moves one position to the left. Any other
                // digit ends the loop.
                if(c == '9') {
                    c = '0';
                } else {
                    c++;
                }
                array[i] = c;
                if(c != '0') {
                    break;
                }
                o = c;
            } else {
                // A carry past the leftmost digit inserts a '1' when maxLen allows it. For
                // example, "A9" becomes "A10", and "A19" becomes "A20" without any insertion.
                if(o == '0' && l < maxLen) {
                    char[] newArray = new char[l+1];
                    i++;
                    // führende 1 einfügen, Nullen verschieben
                    for(int j = 0; j < i; j++) {
                        newArray[j] = array[j];
                    }
                    newArray[i] = '1';
                    for(int j = i; j < l; j++) {
                        newArray[j+1] = array[i];
                    }
                    array = newArray;
                }
                break;
            }
        }
        return new String(array);
    }

    /**
     * <p>Methode zur Erzeugung eines mit '#' beginnenden Objektnamens. Ist der Name für
     *         die Zielklasse zu lang, wird sein letztes Zeichen abgeschnitten.
     * @param name Name
     * @param clazz Zielklasse
     * @return zusammengesetzter Name
     */
    public static String createSharpName(String name, Class<?> clazz) {
        // The '#' takes up one character. For example, with a maximum size of 10, a 9-character
        // name loses its last character and the result has length 9.
        if(name.length() < UpdateNameSupport.getMaxSize(clazz)-1) {
            name = "#" + name;
        } else {
            name = "#" + name.substring(0, name.length()-1);
        }
        return name;
    }

    /**
     * <p>Bereich für eine ID-Folge und die daran geknüpften Namensvorschläge
     */
    private static class NameValues {

        private long id;
        private String name;
        private NameValues parent;
        private List<NameValues> values;

        public NameValues(long id, String name, NameValues parent) {
            this.id = id;
            this.name = name;
            this.parent = parent;
        }

        public long getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public NameValues getParent() {
            return parent;
        }

        public List<NameValues> getValues() {
            // Created on demand, so every node can accept children.
            if(values == null)
                values = new ArrayList<>(2);
            return values;
        }
    }
}
