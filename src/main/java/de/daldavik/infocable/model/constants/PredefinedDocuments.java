package de.daldavik.infocable.model.constants;

/**
 * Pairs each predefined document kind with a fixed ktId value, read through getKtId.
 */
public enum PredefinedDocuments {

  KATALOG_DOCUMENT(50L), INSTANZ_DOCUMENT(51L);
  private final long ktId;
  public static final long AT_ID_UNTEART = 76L;

  PredefinedDocuments(long ktId) {
    this.ktId = ktId;
  }

  public long getKtId() {
    return ktId;
  }

}
