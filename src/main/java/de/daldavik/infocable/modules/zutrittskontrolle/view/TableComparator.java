/*
 * Orders table cell values for sorting, mostly by case-insensitive name. It compares objects of
 * the same kind and several mixed pairs, such as a single object against a list's getNamen text.
 * The branches are tested in order and the first match decides, so a pair of Buildings is handled
 * by the first branch whatever else they extend. Any pair that matches no branch, including nulls
 * and unrelated kinds, compares as 0. The ascending flag only negates the final result.
 */
package de.daldavik.infocable.modules.zutrittskontrolle.view;

import de.daldavik.infocable.model.core.NetObject;
import de.daldavik.infocable.model.infrastructure.Building;
import de.daldavik.infocable.model.infrastructure.Floor;
import de.daldavik.infocable.model.instance.group.GroupInstance;
import de.daldavik.infocable.model.organisation.Contact;
import de.daldavik.infocable.modules.zutrittskontrolle.model.ContactList;
import de.daldavik.infocable.modules.zutrittskontrolle.model.Employee;
import de.daldavik.infocable.modules.zutrittskontrolle.model.InstanceList;
import de.daldavik.infocable.modules.zutrittskontrolle.model.Rooms;

import java.sql.Timestamp;
import java.util.Comparator;

public class TableComparator implements Comparator<Object> {

	/**
	 * When false, every result is negated, which reverses the order.
	 */
	private  boolean ascending;
	
	public TableComparator() {
		
		this( true );
	}
	
	public TableComparator( boolean ascending ) {
		
		this.ascending= ascending;
	}

	@Override
	public int compare( Object o1, Object o2 ) {

		int rc=0;

		// Here and in the name branches below, both names must be non-null, since
		// compareToIgnoreCase throws on a null receiver or argument.
		if( o1 instanceof Building 
			&& o2 instanceof Building ) {
			
			rc= ((Building) o1).getName().compareToIgnoreCase( ((Building) o2).getName() );
		}
		else if( o1 instanceof Floor 
			&& o2 instanceof Floor ) {
			
			rc= ((Floor) o1).getName().compareToIgnoreCase( ((Floor) o2).getName() );
		}
		else if( o1 instanceof Rooms
			&& o2 instanceof Rooms ) {
			
			rc= ((Rooms) o1).getName().compareToIgnoreCase( ((Rooms) o2).getName() );
		}
		else if( o1 instanceof NetObject
			&& o2 instanceof NetObject ) {
			
			rc= ((NetObject) o1).getName().compareToIgnoreCase( ((NetObject) o2).getName() );
		}
		else if( o1 instanceof GroupInstance
			&& o2 instanceof GroupInstance ) {
			
			rc= ((GroupInstance) o1).getName().compareToIgnoreCase( ((GroupInstance) o2).getName() );
		}
		
		else if( o1 instanceof GroupInstance
			&& o2 instanceof NetObject ) {
			
			// For a pair that reaches this branch, a group sorts after the NetObject in ascending
			// order and before it when descending.
			rc= 1;
		}
		
		else if( o1 instanceof NetObject
			&& o2 instanceof GroupInstance ) {
			
			rc= -1;
		}

		else if( o1 instanceof InstanceList
			&& o2 instanceof InstanceList ) {
			
			// The lists compare through their getNamen text. The two mixed branches that follow
			// let a single NetObject sort among lists as if it were a one-name list.
			rc= ((InstanceList) o1).getNamen().compareToIgnoreCase( ((InstanceList) o2).getNamen() );
		}
		else if( o1 instanceof NetObject
			&& o2 instanceof InstanceList ) {
			
			rc= ((NetObject) o1).getName().compareToIgnoreCase( ((InstanceList) o2).getNamen() );
		}
		else if( o1 instanceof InstanceList
			&& o2 instanceof NetObject ) {
			
			rc= ((InstanceList) o1).getNamen().compareToIgnoreCase( ((NetObject) o2).getName() );
		}
												
		else if( o1 instanceof Contact
			&& o2 instanceof Contact ) {
			
			// The Contact and ContactList branches mirror the NetObject and InstanceList rules
			// above.
			rc= ((Contact) o1).getName().compareToIgnoreCase( ((Contact) o2).getName() );
		}
		else if( o1 instanceof ContactList
			&& o2 instanceof ContactList ) {
			
			rc= ((ContactList) o1).getNamen().compareToIgnoreCase( ((ContactList) o2).getNamen() );
		}
		else if( o1 instanceof Contact
			&& o2 instanceof ContactList ) {
			
			rc= ((Contact) o1).getName().compareToIgnoreCase( ((ContactList) o2).getNamen() );
		}
		else if( o1 instanceof ContactList
			&& o2 instanceof Contact ) {
			
			rc= ((ContactList) o1).getNamen().compareToIgnoreCase( ((Contact) o2).getName() );
		}
		
		else if( o1 instanceof Employee 
			&& o2 instanceof Employee ) {

			// Employees are ordered by department only, so two employees in one department compare
			// as equal.
			String dep1= ((Employee) o1).getDepartment();
			String dep2= ((Employee) o2).getDepartment();
			
			// A null department sorts first. Two null departments compare as equal.
			if( dep1!=null && dep2!=null ) {
				
				rc= dep1.compareToIgnoreCase( dep2 );
			}
			else if( dep1!=null ){
				
				rc= 1;
			}
			else if( dep2!=null ) {
				
				rc= -1;
			}
		}

		else if( o1 instanceof Timestamp 
			&& o2 instanceof Timestamp ) {

			// Chronological: the earlier time stamp sorts first when ascending.
			rc= ((Timestamp) o1).compareTo( (Timestamp) o2 );
		}
		
		// Example: "alpha" against "Beta" gives a negative rc, so alpha comes first ascending;
		// descending flips the result to positive.
		return ascending ? rc : -rc;
	}

}
