/*
 * Holds a company's id, name, address and FiArt classification. It answers whether the company is
 * a manufacturer or supplier by asking the FiArt, and treats a missing FiArt as neither.
 */
package de.daldavik.infocable.model.organisation;

import de.daldavik.infocable.model.records.FiArt;

import java.util.Objects;

public class Company {

    public static final long UNKNOWN_COMPANY_ID = 1;

    private long id = 0;
    private String name = null;
    private Address address = null;
    private FiArt fiArt = null;

    /**
     * Converts the raw classification string with FiArt.getFiArt before delegating to the main
     * constructor.
     */
    public Company(long id, String name, Address address, String fiArt) {
        this(id, name, address, FiArt.getFiArt(fiArt));
    }
    public Company(long id, String name, Address address, FiArt fiArt) {
        super();
        this.id = id;
        this.name = name;
        this.address = address;
        this.fiArt = fiArt;
    }
    public long getId() {
        return id;
    }
    public void setId(long id) {
        this.id = id;
    }
    public String getName() {
        return name;
    }
    public void setName(String name) {
        this.name = name;
    }
    public Address getAddress() {
        return address;
    }
    public void setAddress(Address address) {
        this.address = address;
    }
    public FiArt getFiArt() {
        return fiArt;
    }

    public void setFiArt(FiArt fiArt) {
        this.fiArt = fiArt;
    }
    
    /**
     * Returns false rather than failing when no FiArt is set; isSupplier follows the same rule.
     */
    public boolean isManufacturer() {
    	return fiArt != null ? fiArt.isManufacturer() : false;    	
    }
    
    public boolean isSupplier() {
    	return fiArt != null ? fiArt.isSupplier() : false;
    		   
    }
    
	
    /**
     * Leaves out the name and FiArt parts when they are null, so id 5 with name North and no FiArt
     * gives "Company [id=5, name=North, ]".
     */
    @Override
    public String toString() {
        return new StringBuilder(getClass().getSimpleName())
                .append(" [id=").append(getId()).append(", ")
                .append((Objects.nonNull(getName()) ? "name=" + getName() + ", " : ""))
                .append((Objects.nonNull(fiArt) ? "description=" + fiArt.name() + ", " : "")).append("]").toString();
    }

}
