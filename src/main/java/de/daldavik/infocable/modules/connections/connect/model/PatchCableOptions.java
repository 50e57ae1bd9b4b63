package de.daldavik.infocable.modules.connections.connect.model;

import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.model.catalog.PortType;
import de.daldavik.infocable.modules.connections.options.PlausiMask;
import de.daldavik.infocable.modules.connections.patch.model.PatchData;

import java.util.ArrayList;
import java.util.List;

public class PatchCableOptions {

  /**
   * Default checks are length, sex and port type, combined as a bit mask.
   */
  private int plausi = PlausiMask.LAENGE.getValue() | PlausiMask.SEX.getValue() | PlausiMask.PT.getValue();
  private int port2Anz = 1;
  private ConnType connType = ConnType.T11;
  private double poiDistance = 0;
  private double allowance = 0;
  private boolean unionPortTypes = false;
  private final IfcaDatabase database;

  /**
   * One port type list per side, index 0 or 1; any other index throws.
   */
  private final List<PortType>[] ptList = new List[2];

  public PatchCableOptions(IfcaDatabase db) {
    this.database = db;
  }

  /**
   * init runs before the database is set, so init must not use getDatabase.
   */
  public PatchCableOptions(PatchData patchData, IfcaDatabase db) {
    init(patchData);
    this.database = db;
  }

  private void init(PatchData patchData) {
    plausi = patchData.getPlausi();
    connType = patchData.getConnType();
    poiDistance = patchData.getPoiDistance();
    allowance = patchData.getKabelAufschlag();
    // Appends to existing lists; on a fresh object they are empty, so this is a copy of the
    // selected types.
    getPtList(0).addAll(patchData.getPtListSelected(0));
    getPtList(1).addAll(patchData.getPtListSelected(1));
    // For 1:n the second-side count is the number of side 1 port types; for n:n it is the smaller
    // side, e.g. 3 and 2 give 2. For 1:1 it stays 1.
    switch (connType) {
      case T1N:
        port2Anz = getPtList(1).size();
        break;
      case TNN:
        port2Anz = Math.min(getPtList(0).size(), getPtList(1).size());
        break;
      default:
        break;
    }
  }

  /**
   * Getter for property connType.
   *
   * @return Value of property connType.
   */
  public ConnType getConnType() {
    return this.connType;
  }

  /**
   * Setter for property connType.
   *
   * @param connType New value of property connType.
   */
  public void setConnType(ConnType connType) {
    this.connType = connType;
  }

  /**
   * Getter for property port2Anz.
   *
   * @return Value of property port2Anz.
   */
  public int getPort2Anz() {
    return this.port2Anz;
  }

  /**
   * Setter for property port2Anz.
   *
   * @param port2Anz New value of property port2Anz.
   */
  public void setPort2Anz(int port2Anz) {
    this.port2Anz = port2Anz;
  }

  /**
   * Getter for property plausi.
   *
   * @return Value of property plausi.
   */
  public int getPlausi() {
    return this.plausi;
  }

  /**
   * Setter for property plausi.
   *
   * @param plausi New value of property plausi.
   */
  public void setPlausi(int plausi) {
    this.plausi = plausi;
  }

  /**
   * Getter for property poiDistance.
   *
   * @return Value of property poiDistance.
   */
  public double getPoiDistance() {
    return this.poiDistance;
  }

  /**
   * Setter for property poiDistance.
   *
   * @param poiDistance New value of property poiDistance.
   */
  public void setPoiDistance(double poiDistance) {
    this.poiDistance = poiDistance;
  }

  /**
   * Getter for property allowance.
   *
   * @return Value of property allowance.
   */
  public double getAllowance() {
    return this.allowance;
  }

  /**
   * Setter for property allowance.
   *
   * @param allowance New value of property allowance.
   */
  public void setAllowance(double allowance) {
    this.allowance = allowance;
  }

  /**
   * Getter for arrays of port types at both ends.
   *
   * @param seite side index = [0..1].
   * @return portTyp List.
   */
  public List<PortType> getPtList(int seite) {
    // Each side's list is made on first use and kept, so additions through the returned list
    // persist.
    if (ptList[seite] == null) {
      ptList[seite] = new ArrayList<>(2);
    }
    return ptList[seite];
  }

    /**
     * Getter for property unionPortTypes.
     *
     * @return true : union of all port types is used, false
     * : cut of all port types is used.
     */
    public boolean isUnionPortTypes() {
        return this.unionPortTypes;
    }

    /**
     * Setter for property unionPortTypes.
     *
     * @param unionPortTypes true : union of all port types is used, false
     * : cut of all port types is used.
     */
    public void setUnionPortTypes(boolean unionPortTypes) {
        this.unionPortTypes = unionPortTypes;
    }

  public IfcaDatabase getDatabase() {
    return database;
  }

  
}
