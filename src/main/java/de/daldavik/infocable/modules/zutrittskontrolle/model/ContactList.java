/*
 * Lazily holds a list of contacts and joins their names into one semicolon-separated text.
 */
package de.daldavik.infocable.modules.zutrittskontrolle.model;

import de.daldavik.infocable.model.organisation.Contact;

import java.util.ArrayList;
import java.util.List;

public class ContactList{
	
	private List<Contact> list;
	
	public ContactList(){}
	
	public List<Contact> getContacts() {
		if(list==null){
			list = new ArrayList<Contact>(2);
		}
		return list;
	}
	/**
	 * Skips null entries and puts ";" only between entries; each entry is the name, plus ", " and
	 * fName when fName is non-empty, so two contacts give "A, B;C".
	 */
	public String getNamen(){
		StringBuffer sb = new StringBuffer();
		 for (Contact contact : getContacts()) {
			 if(contact!=null){
				 if(sb.length()>0){
					 sb.append(";");
				 }
				 String text = contact.getName();
				 if(contact.getfName()!=null){
					 if(contact.getfName().length()>0)
						 text += ", " + contact.getfName();
				 }
				 sb.append(text);
			 }
		 }
		return sb.toString();
	}
}
