/*
 * Renders access-control table cells. The value's class decides the text and icon for areas,
 * buildings, floors, zones, employees, contacts, groups, instances, lists of these and time
 * stamps, and any other value becomes an empty cell. The rendered text is copied to the tooltip.
 * The background is chosen from the value's kind and darkened on selection, and selected rows get
 * white text. Icons come from the module's event support and are cached per key. The colour
 * constants and the static colour methods are also used by NamePanel for its header.
 */
package de.daldavik.infocable.modules.zutrittskontrolle.view;

import de.daldavik.core.util.ImgSize;
import de.daldavik.infocable.model.catalog.CatalogObject;
import de.daldavik.infocable.model.catalog.Structure;
import de.daldavik.infocable.model.infrastructure.Area;
import de.daldavik.infocable.model.infrastructure.Building;
import de.daldavik.infocable.model.infrastructure.Floor;
import de.daldavik.infocable.model.infrastructure.zone.Zone;
import de.daldavik.infocable.model.instance.Instance;
import de.daldavik.infocable.model.instance.group.GroupInstance;
import de.daldavik.infocable.model.organisation.Contact;
import de.daldavik.infocable.modules.zutrittskontrolle.event.AccessControlModule;
import de.daldavik.infocable.modules.zutrittskontrolle.event.AccessControlSupport;
import de.daldavik.infocable.modules.zutrittskontrolle.model.ContactList;
import de.daldavik.infocable.modules.zutrittskontrolle.model.Employee;
import de.daldavik.infocable.modules.zutrittskontrolle.model.InstanceList;

import java.awt.Color;
import java.awt.Component;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.HashMap;

import javax.swing.Icon;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;

public class ZuordnungsTableCellRenderer extends DefaultTableCellRenderer {

	private static final long serialVersionUID = 5925449633705228193L;

	public static final String KEY_AREA_ICON= "TableCellRenderer.AreaIcon";
	public static final String KEY_BUILDING_ICON= "TableCellRenderer.BuildingIcon";
	public static final String KEY_FLOOR_ICON= "TableCellRenderer.FloorIcon";
	public static final String KEY_GROUP_ICON= "TableCellRenderer.GroupIcon";
	public static final String KEY_ZONE_ICON= "TableCellRenderer.ZoneIcon";
	public static final String KEY_CONTACT_ICON= "TableCellRenderer.ContactIcon";

	/**
	 * Colours for the SCHLOSS, SCHLUESSEL, MITARBEITER and SCHLIESSGRUPPE kinds, shared with
	 * NamePanel. color_backgrund is the fallback.
	 */
	public static final Color color_schloss= new Color( 255, 235, 110 );
	public static final Color color_schluessel= new Color( 230, 235, 170 );
	public static final Color color_mitarbeiter= new Color( 150, 255, 255 );
	public static final Color color_schliessgruppe= new Color( 235, 210, 180 );
	public static final Color color_backgrund= new Color( 245, 245, 245 );
	public static final Color color_header_bg= new Color( 175, 175, 175 );
	
	/**
	 * Keyed by the KEY_ constants and, for instances, by structure name; both kinds of key share
	 * this one map.
	 */
	private HashMap<String, Icon> icons= new HashMap<>();

	private SimpleDateFormat dateFormat;
	
	public ZuordnungsTableCellRenderer( SimpleDateFormat dateFormat ) {

		this.dateFormat = dateFormat;
	}
	
	@Override
	public Component getTableCellRendererComponent(	JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column ) {

		// The superclass sets the default font, border and selection colours; the code below then
		// overrides the text, icon, tooltip and colours.
		super.getTableCellRendererComponent( table, value, isSelected, hasFocus, row, column );

		AccessControlSupport support = AccessControlModule.getInstance().getSupport();
		
		// Checks run in order and the first matching class wins, so if one of these classes
		// extends another, the earlier check decides.
		if( value instanceof Area ) {
		
			setText( ((Area) value).getName() ); 
			String key= ZuordnungsTableCellRenderer.KEY_AREA_ICON;
			Icon icon= icons.get( key );
			if( icon == null ) {

				icon= support.getIcon( key, ImgSize.SMALL.getSize() );
				icons.put( key, icon );
			}
			setIcon( icon );
		}
		else if( value instanceof Building ) {

			setText( ((Building) value).getName() ); 
			String key= ZuordnungsTableCellRenderer.KEY_BUILDING_ICON;
			Icon icon= icons.get( key );
			if( icon == null ) {

				icon= support.getIcon( key, ImgSize.SMALL.getSize() );
				icons.put( key, icon );
			}
			setIcon( icon );
		}
		else if( value instanceof Floor ) {
		
			setText( ((Floor) value).getName() ); 
			String key= ZuordnungsTableCellRenderer.KEY_FLOOR_ICON;
			Icon icon= icons.get( key );
			if( icon == null ) {

				icon= support.getIcon( key, ImgSize.SMALL.getSize() );
				icons.put( key, icon );
			}
			setIcon( icon );
		}
		else if( value instanceof Zone ) {
			
			setText( ((Zone) value).getName() );  
			String key= ZuordnungsTableCellRenderer.KEY_ZONE_ICON;
			Icon icon= icons.get( key );
			if( icon == null ) {

				icon= support.getIcon( key, ImgSize.SMALL.getSize() );
				icons.put( key, icon );
			}
			setIcon( icon );
		}
		else if( value instanceof Employee ) {
		
			Employee emp= (Employee) value;
			
			// Only the department is shown, with no icon. A null department shows nothing and also
			// clears the tooltip below.
			setText( emp.getDepartment() );
			
			setIcon( null );
		}
		else if( value instanceof Contact ) {
			
			Contact contact= (Contact) value;
			
			String text= contact.getName();
			// Appends ", " and getfName's text only when that text is non-empty.
			if( contact.getfName() != null
				&& contact.getfName().length()>0 ) {
				
				text+= ", " + contact.getfName();
			}
			setText( text );
			
			String key= ZuordnungsTableCellRenderer.KEY_CONTACT_ICON;
			Icon icon= null;
			// Contacts without a positive id get no icon.
			if( contact.getId()>0 ) {
				
				icon= icons.get( key );
				if( icon == null ) {

					icon= support.getIcon( key, ImgSize.SMALL.getSize() );
					icons.put( key, icon );
				}
			}
			setIcon( icon );
		}
		else if( value instanceof ContactList ) {
			
			ContactList list= (ContactList) value;
			
			String key= ZuordnungsTableCellRenderer.KEY_CONTACT_ICON;
			Icon icon= null;
			// The list's icon depends only on its first contact having a positive id. An empty
			// list or a null first entry gets no icon.
			if( list.getContacts().size()>0 ) {
				
				Contact c0= list.getContacts().get( 0 );
				
				if( c0!=null && c0.getId()>0 ) {
					
					icon= icons.get( key );
					if( icon == null ) {

						icon= support.getIcon( key, ImgSize.SMALL.getSize() );
						icons.put( key, icon );
					}
				}
			}
		
			setText( list.getNamen() );
			setIcon( icon );
		}
		else if( value instanceof GroupInstance ) {
		
			setText( ((GroupInstance) value).getName() );
			String key= ZuordnungsTableCellRenderer.KEY_GROUP_ICON;
			Icon icon= icons.get( key );
			if( icon == null ) {

				icon= support.getIcon( key, ImgSize.SMALL.getSize() );
				icons.put( key, icon );
			}
			setIcon( icon );
		}
		else if( value instanceof Instance ) {
	
			Instance instance= (Instance) value;
			setText( instance.getName() );

			Icon icon= getInstanceIcon( instance, support );
			if( icon!=null ) {
				
				setIcon( icon );
			}
		}
		else if( value instanceof InstanceList ) {
			
			InstanceList list= (InstanceList) value;
			
			Icon icon= (Icon) null;
			
			if( list.getInstances().size()>0 ) {
				
				// Uses the icon of the first non-null instance that yields one; later instances
				// are still visited but cannot replace it.
				for( Instance inst: list.getInstances() ) {
					
					if( inst!=null
						&& icon==null ) {
						
						icon= getInstanceIcon( inst, support );
					}
				}
			}

			setText( list.getNamen() );
			setIcon( icon );
		}
		else if( value instanceof Timestamp ) {
	
			// dateFormat must be non-null whenever a Timestamp cell is rendered.
			setText( dateFormat.format( (Timestamp) value ));
			setIcon( null );
		}
		else {
			
			setText( "" );
			setIcon( null );
		}
	
		// The tooltip repeats the rendered text, so truncated cells can be read in full.
		setToolTipText( getText() );
		
		// The background follows the value's class through the Object overload, not a type string.
		setBGColor( this, value, isSelected );
		setFGColor( this, isSelected );
		
		return( this );
	}

	/**
	 * Caches the icon under the catalog object's structure name, so instances sharing a structure
	 * share one icon. An instance without a catalog object gets null.
	 */
	private Icon getInstanceIcon( Instance instance, AccessControlSupport support ) {
		
		Icon icon= null;
		CatalogObject co= instance.getCatalogObject();

		if( co!=null ) {
		
			String key = co.getStructure().getName();
			icon = icons.get( key );
			if( icon == null ) {
	
				icon = support.getIcon( co.getStructure(), ImgSize.SMALL.getSize() );
				icons.put( key, icon );
			}
		}
		
		return icon;
	}
	
	/**
	 * Selected cells use white text; all others use the look-and-feel's table foreground.
	 */
	public static void setFGColor( Component c, boolean isSelected ) {

		c.setForeground( isSelected ? Color.WHITE : UIManager.getColor( "Table.foreground" ));
	}

	/**
	 * Uses the same type strings as NamePanel, matched case-insensitively; type must not be null.
	 * Selection darkens the colour, so color_schloss (255,235,110) becomes (178,164,77).
	 */
	public static void setBGColor( Component c, String type, boolean isSelected ) {

		Color bg= null;
		
		if( type.equalsIgnoreCase( "SCHLIESSGRUPPE" ) ) {

			bg= ZuordnungsTableCellRenderer.color_schliessgruppe;
		}
		else if( type.equalsIgnoreCase( "SCHLOSS" ) ) {
			
			bg= ZuordnungsTableCellRenderer.color_schloss;
		}
		else if( type.equalsIgnoreCase( "SCHLUESSEL" ) ) {

			bg= ZuordnungsTableCellRenderer.color_schluessel;
		}
		else if( type.equalsIgnoreCase( "MITARBEITER" ) ) {

			bg= ZuordnungsTableCellRenderer.color_mitarbeiter;
		}
		else {

			bg= ZuordnungsTableCellRenderer.color_backgrund;
		}		
		c.setBackground( isSelected ? bg.darker() : bg );	
	}
	

	/**
	 * An Instance with a positive id takes its colour from its structure's type, falling back to
	 * neutral for types other than SCHLUESSEL and SCHLOSS, and its catalog object must exist. An
	 * Instance with id 0 or less gets the SCHLUESSEL colour.
	 */
	public static void setBGColor( Component c, Object obj, boolean isSelected ) {
		
		Color bg= ZuordnungsTableCellRenderer.color_backgrund;
		
		if( obj instanceof Instance ) {

			Instance inst= (Instance) obj;
			if( inst.getId()>0 ) {
				
				Structure st= inst.getCatalogObject().getStructure();
				
				if( st.isType( "SCHLUESSEL" ) ) {
					
					bg= ZuordnungsTableCellRenderer.color_schluessel;
				}
				else if( st.isType( "SCHLOSS" ) ) {
					
					bg= ZuordnungsTableCellRenderer.color_schloss;
				}
			}
			else {
				
				bg= ZuordnungsTableCellRenderer.color_schluessel;
			}
			
		}
		else if( obj instanceof GroupInstance ) {
			
			bg= ZuordnungsTableCellRenderer.color_schliessgruppe;
		}
		else if( obj instanceof Contact ) {
			
			bg= ZuordnungsTableCellRenderer.color_mitarbeiter;
		}
			
		c.setBackground( isSelected ? bg.darker() : bg );	
	}

}
