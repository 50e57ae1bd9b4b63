/*
 * Lays out an access-control management panel as a horizontal split pane: the supplied table panel
 * sits on the left and a tabbed pane built by the subclass sits on the right. The divider position
 * is stored in and restored from per-branch application settings. The constructor links the table
 * panel back to this panel before init builds the split pane. Most ImplVerwaltung calls are
 * forwarded to the table panel. Selection changes update the shared name panel, and data changes
 * are rebroadcast through the module's event support. As an AccessControlListener it passes
 * database and planning events to the table panel and ignores the others.
 */
package de.daldavik.infocable.modules.zutrittskontrolle.view;

import de.daldavik.core.app.AppData;
import de.daldavik.core.app.DefaultAppData;
import de.daldavik.core.database.Database;
import de.daldavik.core.ui.pane.tabbedpane.SplitTabbedPane;
import de.daldavik.infocable.model.catalog.AttributeValue;
import de.daldavik.infocable.model.core.NetObject;
import de.daldavik.infocable.model.organisation.Contact;
import de.daldavik.infocable.modules.zutrittskontrolle.event.AccessControlListener;
import de.daldavik.infocable.modules.zutrittskontrolle.event.AccessControlModule;

import java.awt.BorderLayout;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.table.DefaultTableModel;

public abstract class AbstractVerwaltung extends JPanel implements  ImplVerwaltung, AccessControlListener {

	private static final long serialVersionUID = -8840812038808851355L;

	protected static final ResourceBundle RESOURCE = ResourceBundle.getBundle( "de.daldavik.infocable.modules.zutrittskontrolle.zutrittskontrolle" );
	
	/**
	 * Key under which appData persists the split divider location.
	 */
	private static final String propertyDevider = "DividerLocation";
	
	/**
	 * Settings store scoped to the appBranch given to the constructor.
	 */
	protected AppData appData;
	protected NamePanel namePanel;
	
	protected SplitTabbedPane tabbedPane;
	
	protected AbstractTablePanel tablePanel;

	public AbstractVerwaltung( NamePanel namePanel, AbstractTablePanel tablePanel, String appBranch ) {
		
		this.namePanel = namePanel;
		
		this.tablePanel = tablePanel;
		// Registers this panel with the table panel before init adds the table panel to the split
		// pane.
		this.tablePanel.setVerwaltung( this );
		
		// The settings store must exist before init, because createSplitPane reads and writes the
		// divider location through it.
		appData= new DefaultAppData( appBranch );
		init();
	
	}
	
	private void init() {
		
		setLayout( new BorderLayout() );
				
		add( createSplitPane(), BorderLayout.CENTER );
	}
		
	/**
	 * The listener is attached before the saved location is applied, so applying it also writes
	 * the value back to appData. With no saved value the divider starts at 220 pixels.
	 */
	private JSplitPane createSplitPane() {
		
		SplitTabbedPane tp = createTabbedPane();
		
		JSplitPane splits = new JSplitPane( JSplitPane.HORIZONTAL_SPLIT, tablePanel, tp );
		
		splits.addPropertyChangeListener( JSplitPane.DIVIDER_LOCATION_PROPERTY, new PropertyChangeListener() {

			@Override
			public void propertyChange( PropertyChangeEvent evt ) {
				
				JSplitPane split = (JSplitPane) evt.getSource(); 
				appData.setInt(  propertyDevider, split.getDividerLocation() );
			}
		});

		int divider = appData.getInt( propertyDevider, 220 );
		splits.setDividerLocation( divider );
		
		return splits;
		
	}

	/**
	 * Returns the id of a NetObject or Contact. Any other object, including null, yields 0, which
	 * NamePanel also treats as no object.
	 */
	protected long getObjectId( Object obj ) {
		
		long id= 0;
		if( obj instanceof NetObject ) {
			
			id= ((NetObject) obj).getId();
		}
		else if( obj instanceof Contact ) {
			
			id= ((Contact) obj).getId();
		}
		
		return id;
	}
	
	/**
	 * Called from the constructor through init, before the subclass's own field initialisers have
	 * run, so implementations must not rely on those fields.
	 */
	protected abstract SplitTabbedPane createTabbedPane ();
	
	@Override
	public AttributeValue getSchlossartV() {

		return tablePanel.getSchlossart();
	}
	
	@Override
	public Object getTableSelectionV() {

		return tablePanel.getTableSelection();
	}
	@Override
	public boolean saveV( Object dependent, List<Object> independents ) {

		// Only the dependent object reaches the table panel, with true as the second argument; the
		// independents list is not passed on.
		return tablePanel.save( dependent, true );
	}
	
	@Override
	public void showDataPanelV( ) {

		;
	}
	@Override
	public void tableDataChangedV( JComponent component ) {

		// Rebroadcasts through the module-wide event support. If this panel receives that
		// broadcast as a listener, its own tableDataChanged ignores it.
		AccessControlModule.getInstance().getSupport().fireTableDataChanged( component );
	}
	@Override
	public void tableSelectionChangedV( Object obj, String title, boolean enabled ) {

		// When enabled is false, the name panel keeps showing the previous object.
		if( enabled ) {
			
			namePanel.setName( obj, title );
		}
	}
	@Override
	public boolean copyV( Object[] objs) {

		// Reports success without copying anything.
		return true;
	}
	@Override
	public void saveModifiedV() {

		;
	}
	@Override
	public DefaultTableModel getTableModelV() {

		return tablePanel.getTableModel();
	}
	@Override
	public boolean canEnableNewV() {
		
		return false;
	}
	@Override
	public void removeSelectedRowV( String title ) {

		tablePanel.removeSelectedRow( title );
	}
	@Override
	public long getCatalogIdV() {
		
		return 0L;
	}
	
	@Override
	public void databaseConnected( Database database ) {

		// Database connections reach the table panel only through this listener method.
		tablePanel.databaseConnected( database );
	}
	
	@Override
	public void planningChanged() {

		tablePanel.planningChanged();
	}
	/**
	 * Table data, table selection and tree selection events are ignored here.
	 */
	@Override
	public void tableDataChanged( JComponent component ) {
		
		;
	}
	@Override
	public void tableSelectionChanged( Object table ) {

		;
	}
	@Override
	public void treeSelectionChanged( Object tree ) {

		;
	}
}
