/*
 * Shows a bold header line for the selected object: a type caption with an icon, followed by the
 * object's name on a coloured background. createNamePanel must run before setName, because it
 * creates the two labels that setName writes to; those labels live in the returned panel, not in
 * this one. setName takes the name and id from a NetObject or Contact. It chooses the caption,
 * icon and colour from a type string matched case-insensitively, and shows " --- " when the id is
 * not positive. Icons come from the module's event support and are cached per key.
 */
package de.daldavik.infocable.modules.zutrittskontrolle.view;

import de.daldavik.core.ui.layout.RiverLayout;
import de.daldavik.core.util.ImgSize;
import de.daldavik.infocable.model.core.NetObject;
import de.daldavik.infocable.model.organisation.Contact;
import de.daldavik.infocable.modules.zutrittskontrolle.event.AccessControlModule;
import de.daldavik.infocable.modules.zutrittskontrolle.event.AccessControlSupport;

import java.awt.Color;
import java.awt.Font;
import java.awt.LayoutManager;
import java.util.HashMap;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class NamePanel extends JPanel {

	private static final long serialVersionUID = -6173569806425538858L;
	
	public static final String KEY_SCHLOSS_ICON= "NamePanel.SchlossIcon";
	public static final String KEY_SCHLUESSEL_ICON= "NamePanel.SchluesselIcon";
	public static final String KEY_GROUP_ICON= "NamePanel.GroupIcon"; 
	public static final String KEY_CONTACT_ICON= "NamePanel.ContactIcon"; 

	protected static final ResourceBundle RESOURCE = ResourceBundle.getBundle( "de.daldavik.infocable.modules.zutrittskontrolle.zutrittskontrolle" );
	
	/**
	 * Icons keyed by the KEY_ constants. Each is fetched from the support on first use and reused
	 * afterwards while non-null.
	 */
	private final HashMap<String, Icon> icons= new HashMap<>();
	protected JLabel typLabel;
	protected JLabel nameLabel;
	
	public NamePanel() {

		super();
	}
	public NamePanel( LayoutManager layout ) {

		super( layout );
	}
	
	
	/**
	 * Each call creates new labels and replaces the fields, so setName then updates only the
	 * labels of the most recently created panel.
	 */
	public JPanel createNamePanel() {
		
		JPanel namePanel= new JPanel();
		
		namePanel.setLayout( new RiverLayout( 0, 0 ));
		namePanel.setBorder( BorderFactory.createEmptyBorder( 5, 0, 5, 0 ));
		
		// The name label's size is taken from the caption font after it has been enlarged. With a
		// 12-point default, the caption is 14 points and the name 16.
		typLabel= new JLabel( "", JLabel.RIGHT );
		typLabel.setFont( typLabel.getFont().deriveFont( Font.BOLD, typLabel.getFont().getSize() + 2 ));
		nameLabel= new JLabel( "", JLabel.LEFT );
		nameLabel.setFont( nameLabel.getFont().deriveFont( Font.BOLD, typLabel.getFont().getSize() + 2 ));
		// Opaque so the background colour set in setName is actually painted.
		nameLabel.setOpaque( true );
		
		namePanel.add( "center", typLabel );
		namePanel.add( "center", nameLabel );
		
		return namePanel;
	}

	/**
	 * type must not be null. Example: a NetObject named "Door A" with id 5 under "schloss" shows
	 * the SCHLOSS icon, the translated caption followed by ": ", then " Door A " on color_schloss.
	 * With id 0 it would show " --- " instead of the name.
	 */
	public void setName( Object o, String type ) {

		AccessControlSupport support = AccessControlModule.getInstance().getSupport();
		Icon icon= null;
		String nametext= "";
		String typetext= "  ";
		long    id= 0;
		
		// typetext first holds the padded object name. Each recognised branch below moves it into
		// nametext and replaces typetext with the translated caption.
		if( o instanceof NetObject ) {
			
			typetext= " " + ((NetObject) o).getName() + " ";
			id= ((NetObject) o).getId();
		}
		else if( o instanceof Contact ) {
			
			typetext= " " + ((Contact) o).getName() + " ";
			id= ((Contact) o).getId();
		}

		if( type.equalsIgnoreCase( "SCHLOSS" ) ) {
			
			String key= NamePanel.KEY_SCHLOSS_ICON;
			
			icon= icons.get( key );
			if( icon == null ) {
				
				icon = support.getIcon( key, ImgSize.SMALL.getSize() );
				icons.put( key, icon );
			}

			// An id of 0 or less means no object is selected.
			if( id>0 ) {
				
				nametext= typetext;
			}
			else {
				
				nametext= " --- ";
			}
			typetext= RESOURCE.getString( "1478eeb4-b773-4ea0-9758-9900fd6d7aa8" ) + ": ";		
		}
		else if( type.equalsIgnoreCase( "SCHLUESSEL" ) ) {
			
			String key= NamePanel.KEY_SCHLUESSEL_ICON;
			
			icon= icons.get( key );
			if( icon == null ) {

				icon = support.getIcon( key, ImgSize.SMALL.getSize() );
				icons.put( key, icon );
			}

			if( id>0 ) {
				
				nametext= typetext;
			}
			else {
				
				nametext= " --- ";
			}
			typetext= RESOURCE.getString( "7e4c654b-aaed-4da0-aebd-0f7bc122d819" ) + ": ";		
		}
		else if( type.equalsIgnoreCase( "MITARBEITER" ) ) {
			
			String key= NamePanel.KEY_CONTACT_ICON;
			
			icon= icons.get( key );
			if( icon == null ) {

				icon = support.getIcon( key, ImgSize.SMALL.getSize() );
				icons.put( key, icon );
			}
			
			if( id>0 ) {
				
				nametext= typetext;
			}
			else {
				
				nametext= " --- " ;
			}
			typetext= RESOURCE.getString( "bb8f5cfb-4348-44d5-953c-b9e96d8c3e85" ) + ": ";		
		}
		else if( type.equalsIgnoreCase( "SCHLIESSGRUPPE" ) ) {
			
			String key= NamePanel.KEY_GROUP_ICON;
			
			icon= icons.get( key );
			if( icon == null ) {

				icon = support.getIcon( key, ImgSize.SMALL.getSize() );
				icons.put( key, icon );
			}

			if( id>0 ) {
				
				nametext= typetext;
			}
			else {
				
				nametext= " --- ";
			}
			typetext= RESOURCE.getString( "bbe1c2cf-1974-4d45-83c1-6e1744509fea" ) + ": ";		
		}
		else if( type.equalsIgnoreCase( "APARTNER" ) ) {
			
			// APARTNER keeps the padded object name in the caption position, sets no icon and
			// leaves the name label empty. With id 0 the caption becomes " --- ".
			if( id==0 ) {
				
				typetext= " --- ";
			}
				
		}

		
		// Any unrecognised type string behaves like APARTNER with a non-zero id: the padded name
		// as caption, no name text and no icon.
		typLabel.setText( typetext );
		nameLabel.setText( nametext );
		typLabel.setIcon( icon );

		// The colour follows the type string, not the object's class. Unmatched types, including
		// APARTNER, use the neutral background shared with the table renderer.
		Color bg;
		if( type.equalsIgnoreCase( "SCHLOSS" ) ) {
			
			bg= ZuordnungsTableCellRenderer.color_schloss;
		}
		else if( type.equalsIgnoreCase( "SCHLUESSEL" ) ) {

			bg= ZuordnungsTableCellRenderer.color_schluessel;
		}
		else if( type.equalsIgnoreCase( "MITARBEITER" ) ) {

			bg= ZuordnungsTableCellRenderer.color_mitarbeiter;
		}
		else if( type.equalsIgnoreCase( "SCHLIESSGRUPPE" ) ) {

			bg= ZuordnungsTableCellRenderer.color_schliessgruppe;
		}
		else {

			bg= ZuordnungsTableCellRenderer.color_backgrund;
		}
		nameLabel.setBackground( bg );
	}
}
