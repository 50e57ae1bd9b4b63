/*
 * Declares what a management view offers its table panel and event handlers. It covers reading the
 * selection, table model, catalog id and SCHLOSS attribute value; saving, copying and removing
 * rows; refreshing some or all rows; and reporting selection and data changes.
 */
package de.daldavik.infocable.modules.zutrittskontrolle.view;

import de.daldavik.infocable.model.catalog.AttributeValue;

import java.util.Collection;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.table.DefaultTableModel;

public interface ImplVerwaltung {

	Object getTableSelectionV();

	void saveModifiedV();
	
	boolean canEnableNewV();
	
	boolean copyV( Object[] objs );

	boolean saveV( Object dependent, List<Object> independents );
	
	void showDataPanelV();
	
	void tableDataChangedV( JComponent component );
	
	void tableSelectionChangedV( Object obj, String title, boolean enabled );
	
	void removeSelectedRowV( String title );
	
	AttributeValue getSchlossartV();
	
	DefaultTableModel getTableModelV();
	
	void refreshSelectedV( Collection<Object[]> pkeyList );
	
	void refreshV();
	
	long getCatalogIdV();
	
}
