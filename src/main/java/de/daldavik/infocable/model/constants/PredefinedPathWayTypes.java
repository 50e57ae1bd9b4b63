package de.daldavik.infocable.model.constants;

import de.daldavik.infocable.model.instance.pathway.PathWay;

import java.util.function.Predicate;

/**
 * Lists predefined path way kinds with a ktId and structure name each, and tests a PathWay by its
 * catalog object's id.
 */
public enum PredefinedPathWayTypes implements Predicate<PathWay> {
  
  FREE_PATH_WAY(2018L, "FREIETRASSE"),
  RADIO_PATH_WAY(2019L, "RADIOTRASSE"),
  VIRTUAL_PATH_WAY(2020L, "VTRASSE"),
  NULL_PATH_WAY(2021L, "NULLTRASSE"),
  ;

  private final long ktId;
  private final String structureName;

  private PredefinedPathWayTypes(long id, String name) {
    this.ktId = id;
    this.structureName = name;
  }

  public long getKtId() {
    return ktId;
  }

  public String getStructureName() {
    return structureName;
  }

  @Override
  public boolean test(PathWay pathWay) {
    // Matching uses the id alone, and structureName is only returned by its getter; the path way
    // and its catalog object must be non-null.
    return pathWay.getCatalogObject().getId() == ktId;
  }

}
