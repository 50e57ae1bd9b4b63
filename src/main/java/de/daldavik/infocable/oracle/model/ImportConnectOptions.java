/*
 * Supplies fixed connect options for import: three plausibility flags, zero getAufschlag, no
 * unpatch tree and no PK storage, while only the two uniqueness flags can be changed, both false
 * by default.
 */
package de.daldavik.infocable.oracle.model;

import de.daldavik.infocable.model.infrastructure.Warehouse;
import de.daldavik.infocable.modules.connections.options.ConnectOptions;
import de.daldavik.infocable.modules.connections.options.PlausiMask;

/**
 * Holds connect options for import.
 */
public class ImportConnectOptions implements ConnectOptions{
  /**
   * Bitwise OR of the three PlausiMask values; no setter exists, so this mask is constant per
   * instance.
   */
  private int plausi = PlausiMask.LAENGE.getValue() | PlausiMask.SEX.getValue() |
          PlausiMask.PT.getValue();
  private boolean uniqueSwg = false;
  private boolean uniqueNameKK = false;
  
  @Override
  public boolean isUnpatchTree(){
    return false;
  }

  @Override
  public int getPlausi(){
    return plausi;
  }

  @Override
  public double getAufschlag(){
    return 0;
  }

  @Override
  public boolean isStorePK(){
    return false;
  }

  /**
   * Ignores the argument, so isStorePK stays false.
   */
  @Override
  public void setStorePK(boolean storePK){
  }

  @Override
  public boolean isUniqueNameKK(){
    return uniqueNameKK;
  }

  /**
   * @param uniqueNameKK the uniqueNameKK to set
   */
  public void setUniqueNameKK(boolean uniqueNameKK){
    this.uniqueNameKK = uniqueNameKK;
  }

  @Override
  public boolean isUniqueNameSwg(){
    return uniqueSwg;
  }

  /**
   * Sets the flag returned by isUniqueNameSwg.
   */
  public void setUniqueSwg(boolean value){
    this.uniqueSwg = value;
  }

  @Override
  public Warehouse getWarehouse(){
    throw new UnsupportedOperationException("Not supported yet.");
  }

  @Override
  public void setStateValues(){
  }
}
