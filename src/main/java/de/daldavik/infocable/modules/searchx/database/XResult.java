/*
 * Immutable holder for one search hit: instance id and name, catalog object short name, and the
 * structure label in the language that getResult picks.
 */
package de.daldavik.infocable.modules.searchx.database;

public class XResult {

  private final long ktiId;
  private final String ktiName;
  private final String ktKurzbez;
  private final String stLabel;

  public XResult(long ktiId, String ktiName, String ktKurzbez, String label) {
    this.ktiId = ktiId;
    this.ktiName = ktiName;
    this.ktKurzbez = ktKurzbez;
    this.stLabel = label;
  }

  public long getKtiId() {
    return ktiId;
  }

  public String getKtiName() {
    return ktiName;
  }

  public String getKtKurzbez() {
    return ktKurzbez;
  }

  public String getStLabel() {
    return stLabel;
  }
}
