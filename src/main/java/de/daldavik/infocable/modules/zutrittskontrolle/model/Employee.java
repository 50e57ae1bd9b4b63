/*
 * Pairs a contact with a department name; getId reads the contact's id, so it throws a
 * NullPointerException when the contact is null.
 */
package de.daldavik.infocable.modules.zutrittskontrolle.model;

import de.daldavik.infocable.model.organisation.Contact;

public class Employee{
	
	private Contact contact;
	
	private String department;
	
	public Employee(Contact c, String department){
		this.contact=c;
		this.department=department;
	}
	
	public Contact getContact(){
		return contact;
	}
	
	public String getDepartment(){
		return department;
	}
	
	public long getId(){
		return contact.getId();
	}

}
