/*
 * Holds optional bookkeeping data for an instance: alternative name, inventory and serial number,
 * cost centre, warranty period, maintenance cycle and three long time values. An Instance receives
 * it through its constructor or setExtendedAttributes. Every field is stored as given, with no
 * validation, and no setter ever rejects a value.
 */
package de.daldavik.infocable.model.instance;

public class InstanceExtendedAttributes {

	private String alternativeName = null;
	private String inventoryNumber = null;
	private String serialNumber = null;
	private String costCentre = null;
	private long dateOfPurchase = 0;
	private String warrantyPeriod = null;
	/**
	 * Defaults to the creation time in milliseconds since the epoch, taken from
	 * System.currentTimeMillis(). The other two long values default to 0.
	 */
	private long installationDate = System.currentTimeMillis();
	private String maintainanceCycle = null;
	private long lastMaintenance = 0;

	public InstanceExtendedAttributes() {

	}

	/**
	 * Assigns all nine values through the final setters. The given installation date always
	 * replaces the creation-time default, even when it is 0.
	 */
	public InstanceExtendedAttributes(String alternativeName, String inventoryNumber, String serialNumber, String costCentre, long dateOfPurchase, String warrantyPeriod, long installationDate, String maintainanceCycle, long lastMaintenance) {

		setAlternativeName(alternativeName);
		setInventoryNumber(inventoryNumber);
		setSerialNumber(serialNumber);
		setCostCentre(costCentre);
		setDateOfPurchase(dateOfPurchase);
		setWarrantyPeriod(warrantyPeriod);
		setInstallationDate(installationDate);
		setMaintainanceCycle(maintainanceCycle);
		setLastMaintenance(lastMaintenance);
	}

	public final String getAlternativeName() {
		return alternativeName;
	}

	public final void setAlternativeName(String alternativeName) {
		this.alternativeName = alternativeName;
	}

	public final String getInventoryNumber() {
		return inventoryNumber;
	}

	public final void setInventoryNumber(String inventoryNumber) {
		this.inventoryNumber = inventoryNumber;
	}

	public final String getSerialNumber() {
		return serialNumber;
	}

	public final void setSerialNumber(String serialNumber) {
		this.serialNumber = serialNumber;
	}

	public final String getCostCentre() {
		return costCentre;
	}

	public final void setCostCentre(String costCentre) {
		this.costCentre = costCentre;
	}

	public final long getDateOfPurchase() {
		return dateOfPurchase;
	}

	public final void setDateOfPurchase(long dateOfPurchase) {
		this.dateOfPurchase = dateOfPurchase;
	}

	public final String getWarrantyPeriod() {
		return warrantyPeriod;
	}

	public final void setWarrantyPeriod(String warrantyPeriod) {
		this.warrantyPeriod = warrantyPeriod;
	}

	public final long getInstallationDate() {
		return installationDate;
	}

	public final void setInstallationDate(long installationDate) {
		this.installationDate = installationDate;
	}

	public final String getMaintainanceCycle() {
		return maintainanceCycle;
	}

	public final void setMaintainanceCycle(String maintainanceCycle) {
		this.maintainanceCycle = maintainanceCycle;
	}

	public final long getLastMaintenance() {
		return lastMaintenance;
	}

	public final void setLastMaintenance(long lastMaintenance) {
		this.lastMaintenance = lastMaintenance;
	}

}
