/*
 * Describes a port of a catalog object: description, location, a visibility state, an electrical
 * kind, a maximum assignment count, accepted port types and protocols, and per-type installations.
 * The type, protocol and installation collections are created on first add and read back as empty
 * lists until then. Ports are identified by id alone in equals and hashCode, and addInstallation
 * keeps portTypes in step by also adding the installation's port type.
 */
package de.daldavik.infocable.model.catalog;

import de.daldavik.infocable.model.core.AbstractCatalogEntity;
import de.daldavik.infocable.model.records.Electrical;
import de.daldavik.infocable.model.records.InstallationVisibility;
import de.daldavik.infocable.model.records.Location;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Objects;
import java.util.Optional;

public class Port extends AbstractCatalogEntity {
    private CatalogObject catalogObject = null; // parent element
    private String description = "";
    private Location location = Location.FRONT;
    private InstallationVisibility visibility = InstallationVisibility.invisible;
    private Electrical electro = Electrical.NONE;
    private int maxAssignment = 1;

    private Collection<PortType> portTypes = null;
    private Collection<Protocol> protocols = null;

    private Collection<PortInstallation> installations = null; // portTypes and corresponding installations (mounting angle, mounting point)

    @Deprecated
    public Port(long id, String name, String description, Location location,
            boolean visible, Electrical electro, int maxAssignment, CatalogObject catalogObject) {
        // Maps the old boolean flag onto an InstallationVisibility through getVisibility.
        this(id, name, description, location, InstallationVisibility.getVisibility(visible), electro, maxAssignment, catalogObject);
    }

    public Port(long id, String name, String description, Location location,
            InstallationVisibility visibility, Electrical electro, int maxAssignment, CatalogObject catalogObject) {
        // Fields are filled through the public setters, so a subclass that overrides one of them
        // gets that call during construction.
        setId(id);
        setName(name);
        setDescription(description);
        setLocation(location);
        setInstallationVisibility(visibility);
        setElectro(electro);
        setMaxAssignment(maxAssignment);
        setCatalogObject(catalogObject);
    }

    public CatalogObject getCatalogObject() {
        return catalogObject;
    }

    public void setCatalogObject(CatalogObject catalogObject) {
        this.catalogObject = catalogObject;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Location getLocation() {
        return location;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    @Override
    public boolean isVisible() {
        // Only the visible state counts as visible; invisible and every other state report false.
        return Objects.equals(visibility, InstallationVisibility.visible);
    }

    @Override
    public void setVisible(boolean visible) {
        setInstallationVisibility(InstallationVisibility.getVisibility(visible));
    }

    public void setInstallationVisibility(InstallationVisibility vis) {
        visibility = vis;
    }

    public InstallationVisibility getInstallationVisibility() {
        return visibility;
    }

    public Electrical getElectro() {
        return electro;
    }

    public void setElectro(Electrical electro) {
        this.electro = electro;
    }

    public int getMaxAssignment() {
        return maxAssignment;
    }

    public void setMaxAssignment(int maxAssignment) {
        this.maxAssignment = maxAssignment;
    }

    public boolean isPortTypesAdded() {
        return Objects.nonNull(portTypes);
    }

    public void addPortType(PortType portType) {
        // isPortTypesAdded stays false until the first add, which separates "never set" from an
        // empty list.
        if (!isPortTypesAdded()) {
            portTypes = new ArrayList<>(2);
        }
        if (!portTypes.contains(portType)) {
            portTypes.add(portType);
        }
    }

    public Collection<PortType> getPortTypes() {
        // Before any type is added, this returns the immutable empty list, so writing to it throws
        // UnsupportedOperationException; afterwards it is the live internal list.
        return Optional.ofNullable(portTypes).orElse(Collections.emptyList());
    }

    public boolean isProtcolAdded() {
        return Objects.nonNull(protocols);
    }

    public void addProtcol(Protocol protocol) {
        if (!isProtcolAdded()) {
            protocols = new ArrayList<>(2);
        }
        if (!protocols.contains(protocol)) {
            protocols.add(protocol);
        }
    }

    public Collection<Protocol> getProtocols() {
        return Optional.ofNullable(protocols).orElse(Collections.emptyList());
    }

    @Override
    public boolean equals(Object obj) {
        if (super.equals(obj)) {
            return true;
        }
        if (obj instanceof Port) {
            // Two ports with the same id are equal regardless of name, location or types.
            return this.getId() == ((Port)obj).getId();
        }
        return false;
    }

    @Override
    public int hashCode() {
        int hash = 7;
        // Folds the 64-bit id into an int; for example, id 5 gives 37*7 + 5 = 264.
        hash = 37 * hash + (int) (this.getId() ^ (this.getId() >>> 32));
        return hash;
    }


    @Override
    public String toString() {
        return getClass().getSimpleName() + " [id=" + getId() +", "
            + (getName() != null ? "name=" + getName() + ", " : "")
            + (location != null ? "location=" + location + ", " : "")
            + "visible=" + visibility +", "
            + (electro != null ? "electro=" + electro + ", " : "")
            + "maxAssigment=" + maxAssignment +"]";
    }


    public void addInstallation(PortInstallation pi) {
        if (installations == null) {
            installations = new ArrayList<>(2);
        }
        // PortInstallation equality includes mounting point and angle, so two installations for
        // the same port type at different points are both kept.
        if (!installations.contains(pi)) {
            addPortType(pi.getPortType());
            installations.add(pi);
        }
    }

    /**
     * Returns the PortInstallation corresponding to the given portType or
     * null if neither the port installation nor the portType are added
     * to this port.
     */
    public PortInstallation getInstallation(PortType portType) {
        // Returns the first match in insertion order, so with several installations of one type
        // the earliest added wins; null when none matches.
        return Optional.ofNullable(installations).orElse(Collections.emptyList()).stream()
                .filter((pi)->pi.getPortType().equals(portType)).findFirst().orElse(null);

    }


}
