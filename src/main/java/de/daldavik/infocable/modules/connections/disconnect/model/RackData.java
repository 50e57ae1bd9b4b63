package de.daldavik.infocable.modules.connections.disconnect.model;

import de.daldavik.infocable.model.records.PpvType;

/** Klasse zum Speichern von Netzteilen id */
public class RackData extends NetData
{
  /** ID des A-POIs */
  long poi_id = 0;
  /** ID des Z-POIs */
  long poi_id_2 = 0;

  /**
   * Konstruktor
   */
  public RackData(long skribt_id, long poi_id, long poi_id_2, PpvType type)
  {
    // skribt_id becomes the inherited id; the two POI ids mark the A and Z ends of the rack cable.
    super(skribt_id, type);
    this.poi_id = poi_id;
    this.poi_id_2 = poi_id_2;
  }

  /**
   * ID Gibt A-POI des Rackkabels zurück
   *
   * @return Id
   */
  public long getPoi_id()
  {
    return poi_id;
  }

  /**
   * ID Gibt Z-POI des Rackkabels zurück
   *
   * @return Id
   */
  public long getPoi_id_2()
  {
    return poi_id_2;
  }
}
