package de.daldavik.infocable.model.instance.group;

import de.daldavik.infocable.model.instance.group.res.GroupTypeResourceUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

/**
 * Definiert die verschiedenen Gruppentypen.
 */
public enum GroupType {

  RACK("SCHRANK", "KTI") {
    @Override
    public String getLabel() {
      // The label is loaded from the resource bundle on first call and cached in the enum field;
      // later calls return the cached text.
      if (Objects.isNull(RACK.label))
        RACK.label = GroupTypeResourceUtil.getString("b850439e-141c-4483-a6a7-0192e1eb1172");
      return RACK.label;
    }

    @Override
    public String getObjectLabel() {
      // The object label is read from the bundle on every call and is not cached.
      return GroupTypeResourceUtil.getString("b850439e-141c-4483-a6a7-0192e1eb1172_1");
    }

  },
  PATCH("PATCH", "KTI") {
    @Override
    public String getLabel() {
      if (Objects.isNull(PATCH.label))
        PATCH.label = GroupTypeResourceUtil.getString("87ced510-56a8-40c2-8cd6-de3aeba86398");
      return PATCH.label;
    }

    @Override
    public String getObjectLabel() {
      return GroupTypeResourceUtil.getString("87ced510-56a8-40c2-8cd6-de3aeba86398_1");
    }
  },
  DEVICE("GERAETEGRUPPE", "KTI") {

    @Override
    public String getLabel() {
      if (Objects.isNull(DEVICE.label))
        DEVICE.label = GroupTypeResourceUtil.getString("26e4abd9-07f9-49bc-9ffc-41d2b972e00a");
      return DEVICE.label;
    }

    @Override
    public String getObjectLabel() {
      return GroupTypeResourceUtil.getString("26e4abd9-07f9-49bc-9ffc-41d2b972e00a_1");
    }
  },
  /**
   * No member table name, so getMemberTableName() returns null for this type.
   */
  LOCKGROUP("SCHLIESSGRUPPE") {
    @Override
    public String getLabel() {
      if (Objects.isNull(LOCKGROUP.label))
        LOCKGROUP.label = GroupTypeResourceUtil.getString("cfe427c1-e326-4838-9994-e5ebab2576f7");
      return LOCKGROUP.label;
    }

    @Override
    public String getObjectLabel() {
      return GroupTypeResourceUtil.getString("cfe427c1-e326-4838-9994-e5ebab2576f7_1");
    }
  },
  PORT("PORT", "POI") {
    @Override
    public String getLabel() {
      if (Objects.isNull(PORT.label))
        PORT.label = GroupTypeResourceUtil.getString("e9ce3a2e-6f57-4da6-a86f-39bfce74156d");
      return PORT.label;
    }

    @Override
    public String getObjectLabel() {
      // Uses the same key as getLabel, so for PORT the object label and the label text are the
      // same.
      return GroupTypeResourceUtil.getString("e9ce3a2e-6f57-4da6-a86f-39bfce74156d");
    }
  },
  /**
   * No member table name, so getMemberTableName() returns null.
   */
  TKA("TKA") {
    @Override
    public String getLabel() {

      if (Objects.isNull(TKA.label))
        TKA.label = GroupTypeResourceUtil.getString("d59511fa-1c5b-4ab8-a02a-f55cded7dfb5");
      return TKA.label;
    }

    @Override
    public String getObjectLabel() {
      return GroupTypeResourceUtil.getString("d59511fa-1c5b-4ab8-a02a-f55cded7dfb5_1");
    }
  };

  /**
   * Konstante, leere Liste mit Gruppentypen.
   */
  public static final List<GroupType> EMPTY_LIST = Collections.unmodifiableList(new ArrayList<>(2));

  /**
   * Konstante, leeres Array mit Gruppentypen.
   */
  public static final GroupType[] EMPTY_ARRAY = new GroupType[0];

  /**
   * Name des Gruppentyps in der Datenbank.
   */
  private final String dbTypeName;

  /**
   * Tabellenname der zugehörigen Gruppe.
   */
  private final String memberTableName;

  /**
   * Übersetzung des Namens.
   */
  private String label;

  /**
   * Konstruktur mit angegebenem Namen des Gruppentyps, ohne Tabellennamen der Objektmenge.
   *
   * @param typeName Langname des Gruppentyps.
   */
  GroupType(String typeName) {
    // Delegates with a null table name.
    this(typeName, null);
  }

  /**
   * Konstruktur mit angegebenem Namen des Gruppentyps und Tabellennamen der Objektmenge.
   *
   * @param typeName        Langname des Gruppentyps.
   * @param memberTableName Tabellenname der zu diesem Gruppentyp gehörenden Objektmenge (Datenbanktabelle).
   */
  GroupType(String typeName, String memberTableName) {
    dbTypeName = typeName;
    this.memberTableName = memberTableName;
  }

  /**
   * Liefert den Gruppentyp zum angegebenen Datenbanknamen.
   *
   * @param typeName Name des gesuchten Gruppentyps in der Datenbank.
   * @return gefundener Gruppentyp oder null.
   */
  public static GroupType getGroupType(String typeName) {
    // Linear search over all constants; returns null for an unknown or null name, and the first
    // match wins if names repeat.
    return Arrays.stream(GroupType.values())
                 .filter(value -> Objects.equals(value.getDbTypeName(), typeName))
                 .findFirst()
                 .orElse(null);
  }

  /**
   * Liefert den Typenamen der Gruppe (Datenbankformat).
   *
   * @return Typenname.
   */
  public String getDbTypeName() {
    return dbTypeName;
  }

  /**
   * Liefert die Übersetzung des Namens des Gruppentyps.
   *
   * @return Bezeichnung als Übersetzungstext.
   */
  abstract public String getLabel();

  /**
   * Translated label for a single object of this group type; each constant reads it from the
   * bundle with its own key.
   */
  abstract public String getObjectLabel();

  /**
   * Liefert den Tabellennamen, in dem die Daten gespeichert sind.
   *
   * @return Tabellenname.
   */
  public String getMemberTableName() {
    return memberTableName;
  }
}
