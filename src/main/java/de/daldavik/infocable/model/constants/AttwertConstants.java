/*
 * Holds numeric attribute value ids as long constants, shared through this interface.
 */
package de.daldavik.infocable.model.constants;

public interface AttwertConstants {

  public final static long WERT_ID_TRASSEN_ENDSYMBOL_N = 500L;
  public final static long WERT_ID_TRASSEN_ENDSYMBOL_J = 501L;
  public final static long KATALOG_DG_WERT_ID = 450L;
  public final static long INSTANZ_DG_WERT_ID = 455L;

} // interface AttwertConstants
