/*
 * Pairs a Ppv with the SWG id it was found under, plus an optional host SWG id and two
 * transit-port lists, one per end. getPoi and getTpoi treat index 0 as end 1 and any other index
 * as end 2. Equality and hashing use only the Ppv and the SWG id, so changing the host id or the
 * transit lists doesn't change how an instance compares.
 */
package de.daldavik.infocable.modules.signalpath.db.as.model.ppv;

import de.daldavik.infocable.model.connect.Ppv;
import de.daldavik.infocable.model.instance.port.PortInstance;

import java.util.List;

public class PpvData {
  private Ppv ppv;
  private long swg_id, swg_id_host;
  private List<PortInstance> transitPorts1, transitPorts2;
  
  public PpvData(Ppv ppv, long swg_id) {
    this.ppv = ppv;
    this.swg_id = swg_id;
    // The host id starts at 0, and the transit lists stay null until setTpoi is called.
    this.swg_id_host = 0;
  }
  
  public Ppv getPpv() {
    return ppv;
  }
  
  public long getPpvId() {
    return ppv.getId();
  }

  public long getSwgId() {
    return swg_id;
  }
  
  public void setSwgId(long swg_id) {
    this.swg_id = swg_id;
  }

  public long getHostSwgId() {
    return swg_id_host;
  }
  
  public void setHostSwgId(long swg_id_host) {
    this.swg_id_host = swg_id_host;
  }
  
  public PortInstance getPoi(int index) {
    return (index == 0) ? ppv.getPortInstance1() : ppv.getPortInstance2();
  }
  
  public List<PortInstance> getTpoi(int index) {
    return (index == 0) ? transitPorts1 : transitPorts2;
  }
  
  public void setTpoi(List<PortInstance> tpoi1, List<PortInstance> tpoi2) {
    this.transitPorts1 = tpoi1;
    this.transitPorts2 = tpoi2;
  }
  
  @Override
  public boolean equals(Object obj) {
    boolean b = super.equals(obj);
    if(!b && obj instanceof PpvData) {
      b = ((PpvData)obj).getPpv().equals(getPpv()) && ((PpvData)obj).getSwgId() == getSwgId();
    }
    return b;
  }
  
  @Override
  public int hashCode() {
    int hc = 17;
    int fact = 31;
    hc = hc * fact + (int) (getSwgId() ^ (getSwgId() >>> 32));
    hc = hc * fact + (getPpv().hashCode() ^ (getPpv().hashCode() >>> 32));
    return hc;
  }

}
