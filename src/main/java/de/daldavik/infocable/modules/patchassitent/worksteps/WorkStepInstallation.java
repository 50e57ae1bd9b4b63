/*
 * Describes installing one component instance: where it goes (building, floor, area, rack, carrier
 * component, slot), a description and its height units. Each name getter returns an empty string
 * when its reference is null and the name of the referenced object otherwise. equals compares the
 * component and the six location references but ignores the description and height units. hashCode
 * reads only the component's name, so steps that differ only in location share a hash value.
 */
package de.daldavik.infocable.modules.patchassitent.worksteps;

import de.daldavik.infocable.model.infrastructure.Area;
import de.daldavik.infocable.model.infrastructure.Building;
import de.daldavik.infocable.model.infrastructure.Floor;
import de.daldavik.infocable.model.instance.Instance;
import de.daldavik.infocable.model.instance.SlotInstance;

import java.util.Objects;

public class WorkStepInstallation extends WorkStep {
	private Instance component;
	private Building building;
	private Floor floor;
	/**
	 * This Area is the infrastructure type from the model package, not the side enum used by the
	 * scheme path code.
	 */
	private Area area;
	private Instance rack;
	private Instance carrierComponent;
	private String descriptionOfWorkStep;
	private SlotInstance slot;
	private String heightUnits;

	/**
	 * For example, with no slot set the result is "", never null.
	 */
	public String getSlotName() {
		String name = "";
		if (Objects.nonNull(slot)) {
			name = slot.getName();
		}
		return name;
	}

	public void setSlot(SlotInstance slot) {
		this.slot = slot;
	}

	public String getNameOfComponent() {
		String name = "";
		if (Objects.nonNull(this.component)) {
			name = this.component.getName();
		}
		return name;
	}

	public String getNameOfBuilding() {
		String name = "";
		if (Objects.nonNull(this.building)) {
			name = this.building.getName();
		}
		return name;
	}

	public String getFloorName() {
		String name = "";
		if (Objects.nonNull(this.floor)) {
			name = this.floor.getName();
		}
		return name;
	}

	public String getAreaName() {
		String name = "";
		if (Objects.nonNull(this.area)) {
			name = this.area.getName();
		}
		return name;
	}

	public String getRackName() {
		String name = "";
		if (Objects.nonNull(this.rack)) {
			name = this.rack.getName();
		}
		return name;
	}

	public String getCarrierComponentName() {
		String name = "";
		if (Objects.nonNull(this.carrierComponent)) {
			name = this.carrierComponent.getName();
		}
		return name;
	}

	public void setCarrierComponent(Instance carrierComponent) {
		this.carrierComponent = carrierComponent;
	}

	public void setDescriptionOfWorkStep(String descriptionOfWorkStep) {
		this.descriptionOfWorkStep = descriptionOfWorkStep;
	}

	/**
	 * The value is stored in heightUnits and read back through getHeightUnits.
	 */
	public void setHeightUnit(String heightUnit) {
		this.heightUnits = heightUnit;
	}

	/**
	 * LocationComparatorMontage passes this instance to J2DInstanceFinder to find the step's node
	 * in the scheme.
	 */
	public void setComponent(Instance nameOfComponent) {
		this.component = nameOfComponent;
	}

	public void setBuilding(Building nameOfBuilding) {
		this.building = nameOfBuilding;
	}

	public void setFloor(Floor floor) {
		this.floor = floor;
	}

	public void setArea(Area area) {
		this.area = area;
	}

	public void setRack(Instance rack) {
		this.rack = rack;
	}

	public Instance getComponent() {
		return component;
	}

	public Building getBuilding() {
		return building;
	}

	public Floor getFloor() {
		return floor;
	}

	public Area getArea() {
		return area;
	}

	public Instance getRack() {
		return rack;
	}

	public Instance getCarrierComponent() {
		return carrierComponent;
	}

	public SlotInstance getSlot() {
		return slot;
	}

	public String getDescriptionOfWorkStep() {
		return descriptionOfWorkStep;
	}

	public String getHeightUnits() {
		return heightUnits;
	}

	/**
	 * Only the component's name feeds the hash, and a null component gives 31.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((component == null) ? 0 : component.getName().hashCode());
		return result;
	}

	/**
	 * Compares seven references one at a time with null-aware checks: two nulls match, and a null
	 * never matches a non-null value. The description and height units do not take part.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		WorkStepInstallation other = (WorkStepInstallation) obj;
		if (Objects.isNull(component)) {
			if (Objects.nonNull(other.component))
				return false;
		} else if (!component.equals(other.component))
			return false;
		// The remaining references are compared in the same way, and the first difference returns
		// false.
		if (Objects.isNull(rack)) {
			if (Objects.nonNull(other.rack))
				return false;
		} else if (!rack.equals(other.rack))
			return false;

		if (Objects.isNull(building)) {
			if (Objects.nonNull(other.building))
				return false;
		} else if (!building.equals(other.building))
			return false;
		if (Objects.isNull(floor)) {
			if (Objects.nonNull(other.floor))
				return false;
		} else if (!floor.equals(other.floor))
			return false;
		if (Objects.isNull(area)) {
			if (Objects.nonNull(other.area))
				return false;
		} else if (!area.equals(other.area))
			return false;
		if (Objects.isNull(carrierComponent)) {
			if (Objects.nonNull(other.carrierComponent))
				return false;
		} else if (!carrierComponent.equals(other.carrierComponent))
			return false;
		if (Objects.isNull(slot)) {
			if (Objects.nonNull(other.slot))
				return false;
		} else if (!slot.equals(other.slot))
			return false;

		return true;
	}
}
