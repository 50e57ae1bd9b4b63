package de.daldavik.infocable.modules.gruppen.core.ui.table.objects;

import de.daldavik.core.app.data.records.DataState;
import de.daldavik.core.ui.popup.PopupSupporting;
import de.daldavik.core.ui.popup.support.PopupSupport;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.model.core.NetObject;
import de.daldavik.infocable.model.instance.group.GroupInstance;
import de.daldavik.infocable.modules.gruppen.core.model.NetObjectDataStateListener;
import de.daldavik.infocable.modules.gruppen.core.model.NetObjects;
import de.daldavik.infocable.modules.gruppen.core.ui.table.NetObjectDataTableCellRenderer;
import de.daldavik.infocable.ui.util.IfcaTableStringConverter;

import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import javax.swing.JTable;
import javax.swing.table.TableRowSorter;

/**Tabelle für Netzobjekte.<br>
 * <br>
 * Die Objektklasse besteht aus einer {@link JTable} mit einem eigenen {@link NetObjectsTableModel}-Modell für die
 * Darstellung der Objekte. Zusätzlich können mehrere Elemente ausgewählt werden.
 * <br>
 *
 */
public class NetObjectsTable 
extends JTable 
implements NetObjects, PopupSupporting {

	private static final long serialVersionUID = 4445476338889912742L;

	private PopupSupport popupSupport;

	
	/**
	 * Konstruktor der Klasse. Übergibt das Tabellenmodell für die Tabelle der Gruppenelemente.
	 * 
	 * @param netObjectsTableModel	Tabellenmodell für die Tabelle der Gruppenelemente
	 */
	public NetObjectsTable(NetObjectsTableModel netObjectsTableModel) {
		
		//Tabelle erzeugen, Modell übergeben
		super(netObjectsTableModel);		
		//Definiert einige Eigenschaften der Tabelle, z.B. die Standardanzeige der Zellen
		groupMemberTableInit();
		
	}
	
	
	/**
	 * This is called from the JTable constructor, so the row sorter already exists when
	 * groupMemberTableInit calls getRowSorter.
	 */
	@Override
	protected void initializeLocalVars() {
		//0. Superklassen-Initialisierungen aufrufen
		super.initializeLocalVars();
		//1. Automatisch einen TableRowSorter erzeugen lassen
		setAutoCreateRowSorter(true);	
		//2. Die Tabelle füllt die gesamte Höhe des Viewports aus
		setFillsViewportHeight(true);				
	}
	
	
	/**
	 * Führt einige benötigte Initialisierungen der Tabelle durch.
	 */
	private void groupMemberTableInit() {
		
		//Allen Classen den Custom-Rendere voegeben.
		setDefaultRenderer(Object.class, new NetObjectDataTableCellRenderer(this));
		
		// Relies on setAutoCreateRowSorter having made a TableRowSorter; the cast in getRowSorter
		// would fail for any other sorter.
		getRowSorter().setStringConverter(new IfcaTableStringConverter());

	}
	
	
	
		
	@Override
	public TableRowSorter<?> getRowSorter() {
		return (TableRowSorter<?>)super.getRowSorter();
	}
	
	
	
	
	/**
	 * Erzeugt das Standardmodell für die Tabelle.
	 * 
	 * @param ifcaDatabase	Referenz auf die InfoCable Datenbankzugriffsklasse
	 * @return	Standard-Objekttabellenmodell
	 */
	protected NetObjectsTableModel createGroupMemberTableModel(IfcaDatabase ifcaDatabase) {
		return new NetObjectsTableModel(ifcaDatabase);			
	}
	
	
	/**Liefert die selektierten Netzobjekte (in der Tabelle) als Liste zurück.
	 * <p>Hinweis: Da diese Tabelle sortiert sein kann, müssen die View-Indexe (der Selektion) mittels convertRowIndexToModel in
	 * die Indexe des Modells umgerechnet werden!
	 */
	public List<NetObject> getSelectedNetObjects() {
		// The selection holds view indices, so each one is mapped to a model index first;
		// otherwise a sorted table would return the wrong objects.
		return IntStream.of(getSelectedRows())
		                .map(this::convertRowIndexToModel)
		                .mapToObj(getModel()::getNetObject)
		                .collect(Collectors.toList());
	}
	
    
    @Override
    public boolean addNetObject(NetObject netObject) {
        //Ist eine Zeile selektiert, wird das Element an der höchsten selektierten Modellposition eingefügt
        int rfolge = IntStream.of(getSelectedRows())
                                .map(this::convertRowIndexToModel)
                                .max()
                                .orElse(-1);
        if(rfolge>=0) return addNetObjectAt(rfolge, netObject);
        else return getModel().addNetObject(netObject);
    }
	
	@Override
	public boolean addNetObjectAt(int rfolge, NetObject member) {
		return getModel().addNetObjectAt(rfolge, member);
	}
	
	@Override
	public void moveRFolge(int elementAt, int i) {
		//dort die Selektion vorher entfernen, um nicht "doppelt" zu selektieren
		getSelectionModel().removeSelectionInterval(elementAt, elementAt);
		// The object swaps with its displayed neighbour, whose model index may lie anywhere in a
		// sorted table; the view keeps its order, so the moved object is shown at elementAt+i.
		int rfolge = convertRowIndexToModel(elementAt);
		getModel().moveRFolge(rfolge, convertRowIndexToModel(elementAt+i) - rfolge);
		getSelectionModel().addSelectionInterval(elementAt+i, elementAt+i);
	}
    
    @Override
    public boolean removeNetObject(NetObject netObject) {
        return getModel().removeNetObject(netObject);
    }
	
	
	@Override
	public void removeDeletedNetObjects() {
		getModel().removeDeletedNetObjects();
	}
	
	
	@Override
	public GroupInstance getGroupInstance() {
		return getModel().getGroupInstance();
	}
	
	@Override
	public void setGroupInstance(GroupInstance group) {
		getModel().setGroupInstance(group);
	}
	
	@Override
	public void addNetObjectDataStateListener(NetObjectDataStateListener netObjectDataStateListener) {
		getModel().addNetObjectDataStateListener(netObjectDataStateListener);
	}

	@Override
	public void removeNetObjectDataStateListener(NetObjectDataStateListener netObjectDataStateListener) {
		getModel().removeNetObjectDataStateListener(netObjectDataStateListener);
	}
	
	@Override
	public void clearChangedData() {
		getModel().clearChangedData();
	}
	
	@Override
	public DataState getDataState(NetObject netObject) {
		return getModel().getDataState(netObject);      	
	}

	@Override
	public NetObject[] getChangedNetObjects(DataState dataState) {
		return getModel().getChangedNetObjects(dataState);        
	}
    
	
    @Override
    public IfcaDatabase getDatabase() {
        return getModel().getDatabase();
    }
	
	
	/**
	 * Interne Klassenmethode, die das in der Klasse verwendete Tabellenmodell
	 * zurückgibt.
	 * 
	 * @return	Verwendetes Tabellenmodell
	 */
	@Override
	public NetObjectsTableModel getModel() {
		return (NetObjectsTableModel) super.getModel();
	}
	
	
	@Override
	public PopupSupport getPopupSupport() {
		
		// Created lazily on first request and reused after that.
		if (Objects.isNull(popupSupport))
			popupSupport = new NetObjectsTablePopupSupport(this);
		
		return popupSupport;
	}
	
}
