package de.daldavik.infocable.model.constants;

import de.daldavik.infocable.model.instance.Instance;

import java.util.function.Predicate;

/**
 * Lists predefined node kinds, each with a ktId and a structure name, and tests an instance by
 * comparing its catalog object's id with that ktId.
 */
public enum PredefinedGeopins implements Predicate<Instance> {

  TKN_O(10L, "STEIGKNOTEN"),
  TKN_U(11L, "STEIGKNOTEN"),
  TKN_OU(12L, "STEIGKNOTEN"),
  TKN_HT(13L, "STEIGKNOTEN"),
  PROPERTY_POINT(20L, "UEBERGABEKNOTEN"),
  SUPPORT_NODE(30L, "STUETZKNOTEN"),
  ;
  private final long ktId;
  private final String structureName;

  private PredefinedGeopins(long id, String name) {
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
  public boolean test(Instance instance) {
    // Only the id counts, not the structure name; the instance and its catalog object must be
    // non-null.
    return instance.getCatalogObject().getId() == ktId;
  }
  
}
