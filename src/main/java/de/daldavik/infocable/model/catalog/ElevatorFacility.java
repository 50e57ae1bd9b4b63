package de.daldavik.infocable.model.catalog;

/**
 * Catalog object of the structure AUFZUGSANLAGE with the data of the table AUFZUGSANLAGE. A
 * negative value marks a field that has not been loaded yet.
 */
public class ElevatorFacility extends CatalogObject {

    /**
     * A value of -1 means not loaded. Check for a negative value rather than zero before use.
     */
    private int maxPersons = -1;
    private double maxSpeed = -1.0;
    private double nominalLoad = -1.0;

    public ElevatorFacility(long id, String name, String description, Structure structure) {
        // Passes 0L as the line style id, as Chassis does.
        super(id, name, description, structure, 0L);
    }

    public int getMaxPersons() {
        return maxPersons;
    }

    public void setMaxPersons(int maxPersons) {
        // No check is made; storing a negative value makes the field look unloaded again.
        this.maxPersons = maxPersons;
    }

    /**
     * Maximum speed (MAX_GESCHW).
     */
    public double getMaxSpeed() {
        return maxSpeed;
    }

    public void setMaxSpeed(double maxSpeed) {
        this.maxSpeed = maxSpeed;
    }

    /**
     * Nominal load (MAX_NENNLAST).
     */
    public double getNominalLoad() {
        return nominalLoad;
    }

    public void setNominalLoad(double nominalLoad) {
        this.nominalLoad = nominalLoad;
    }

}
