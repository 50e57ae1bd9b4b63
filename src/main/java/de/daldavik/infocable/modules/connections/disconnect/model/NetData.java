package de.daldavik.infocable.modules.connections.disconnect.model;

import de.daldavik.infocable.model.records.PpvType;

/** Klasse zum Speichern von Netzteilen id */
public class NetData
{
  /** ID der Position bzw. des Skribtes */
  private long id = 0;
  /** Typ der Verbindung */
  private PpvType type;

  /**
   * Konstruktor
   *
   * @param id
   *          Object id
   * @param type
   *          Object Type
   */
  public NetData(long id, PpvType type)
  {
    // Id is either a position id or a script id, as the field comment says; type tells the
    // connection kind.
    this.id = id;
    this.type = type;
  }

  /**
   * gibt ID zurück
   *
   * @return Id
   */
  public long getId()
  {
    return this.id;
  }

  /**
   * Gibt Type der Verbindung zurück
   *
   * @return type
   */
  public PpvType getType()
  {
    return type;
  }
}
