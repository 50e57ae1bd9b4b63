/*
 * Models a connection between two port instances, optionally carried by a cable instance, with a
 * port type and protocol for each side. The id and the two port instances are fixed at
 * construction, while the cable, port types, protocols and an explicit connection type can be set
 * later. The connection type comes from the explicit setting when there is one, and otherwise from
 * the structure of the cable's catalog object. Status handling is passed to a StatusObjectSupport
 * instance that each connection owns.
 */
package de.daldavik.infocable.model.connect;

import de.daldavik.infocable.model.catalog.PortType;
import de.daldavik.infocable.model.catalog.Protocol;
import de.daldavik.infocable.model.core.AbstractNetObject;
import de.daldavik.infocable.model.instance.Instance;
import de.daldavik.infocable.model.instance.port.PortInstance;
import de.daldavik.infocable.model.records.PpvType;
import de.daldavik.infocable.model.status.BaseStatus;
import de.daldavik.infocable.model.status.Status;
import de.daldavik.infocable.model.status.StatusObject;
import de.daldavik.infocable.model.status.StatusObjectSupport;

import java.util.Optional;
import java.util.stream.Stream;

public class Ppv extends AbstractNetObject implements StatusObject {

  /**
   * The two endpoints are final, so a connection cannot be given other ports after it is built.
   */
  private final PortInstance portInstance1;  
  private final PortInstance portInstance2;  
  /**
   * Explicit connection type; while it is null, getPpvType falls back to the type derived from the
   * cable.
   */
  private PpvType ppvType = null;
  private Instance cableInstance;
  private PortType portType1;
  private Protocol protocol1;
  private PortType portType2;
  private Protocol protocol2;
  private final StatusObjectSupport statusObjectSupport = new StatusObjectSupport();

  /**
   * Short form for a connection known only by its endpoints: port types, protocols and cable start
   * as null and can be filled in through the setters.
   */
  public Ppv(long id, PortInstance portInstance1, PortInstance portInstance2) {
    this(id, portInstance1, null, null, portInstance2, null, null, null);
  }

  public Ppv(long ppvId, PortInstance portInstance1, PortType portType1, Protocol protocol1, PortInstance portInstance2, PortType portType2, Protocol protocol2, Instance cableInstance) {
    super(ppvId, null);
    this.portInstance1 = portInstance1;
    this.portInstance2 = portInstance2;
    this.portType1 = portType1;
    this.protocol1 = protocol1;
    this.portType2 = portType2;
    this.protocol2 = protocol2;
    this.cableInstance = cableInstance;
  }

  /**
   * Rejects every change of the id with a RuntimeException, so the id can only be given through
   * the constructor.
   */
  @Override
  public void setId(long id) {
    throw new RuntimeException("id of class "+Ppv.class.getName()+" is final and can not modified.");
  }

  public Instance getCableInstance() {
    return cableInstance;
  }

  public void setCableInstance(Instance cable) {
    this.cableInstance = cable;
  }

  /**
   * Testet eine {@link PortInstance}. Es wird geprüft, ob eine in dieser PPV-Verbindung beteiligte Port-Instanz 
   * die über den Parameter übergebene PortInstance ist.
   * @param portInstance
   * @return 
   */
  public boolean contains(PortInstance portInstance) {
    // Matches by id and not by reference, so a different PortInstance object with the same id
    // counts as contained. The argument and both stored endpoints must be non-null, because getId
    // is called on each.
    return portInstance1.getId() == portInstance.getId() || portInstance2.getId() == portInstance.getId();
  }

  public PortInstance getPortInstance1() {
    return portInstance1;
  }

  public PortInstance getPortInstance2() {
    return portInstance2;
  }

  public PortType getPortType1() {
    return portType1;
  }
  
  public void setPortType1(PortType portType) {
    this.portType1 = portType;
  }
  
  public Protocol getProtocol1() {
    return protocol1;
  }
  
  public void setProtocol1(Protocol protocol) {
    this.protocol1 = protocol;
  }
  
  public PortType getPortType2() {
    return portType2;
  }
  
  public void setPortType2(PortType portType) {
    this.portType2 = portType;
  }
  
  public Protocol getProtocol2() {
    return protocol2;
  }
  
  public void setProtocol2(Protocol protocol) {
    this.protocol2 = protocol;
  }
  
  public PpvType getPpvType() {
    // A type set through setPpvType wins; the cable-derived type is used only when it is null, and
    // that type may itself be null.
    return  Optional.ofNullable(ppvType).orElse(getPpvTypeFromCable());
  }
  
  private PpvType getPpvTypeFromCable() {
    // Bestimmung des PpvType aus der Struktur des Kabels (Kabelart)
    return Optional.ofNullable(cableInstance)
                   .map(Instance.class::cast)
                   .map(Instance::getCatalogObject)
                   .map(kt -> {
                     // KKABEL is tested before KABEL. A structure that is neither yields null,
                     // which map turns into an empty Optional and so a null result, as happens
                     // with a missing cable or catalog object.
                     if (kt.getStructure().isType("KKABEL")) {
                       return PpvType.Cable;
                     } else if (kt.getStructure().isType("KABEL")) {
                       return PpvType.Wire;
                     } else {
                       return null;
                     }
                   }).orElse(null);
  }
  
  public void setPpvType(PpvType ppvType) {
    this.ppvType = ppvType;
  }
  
  /**
   * The status methods below only forward to statusObjectSupport, so the status state is kept
   * there and not in this class.
   */
  @Override
  public void addStatus(Status... status) {
    statusObjectSupport.addStatus(status);
  }

  @Override
  public void removeStatus(Status... status) {
    statusObjectSupport.removeStatus(status);
  }

  @Override
  public Stream<Status> getStatus() {
    return statusObjectSupport.getStatus();
  }

  @Override
  public boolean isPresent() {
    return statusObjectSupport.isPresent();
  }

  @Override
  public boolean isset(BaseStatus basisStatus) {
    return statusObjectSupport.isset(basisStatus);
  }

  @Override
  public long getUnion() {
    return statusObjectSupport.getUnion();
  }

} // class Ppv
