package de.daldavik.infocable.modules.gruppen.core.ui.table.group;

import de.daldavik.cafm.ui.table.AbstractListTableModel;
import de.daldavik.core.app.data.records.DataState;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.model.core.NetObject;
import de.daldavik.infocable.model.instance.group.GroupInstance;
import de.daldavik.infocable.modules.gruppen.core.model.GroupIfcaDataSupport;
import de.daldavik.infocable.modules.gruppen.core.model.GroupInstances;
import de.daldavik.infocable.modules.gruppen.core.model.NetObjectDataStateListener;
import de.daldavik.infocable.modules.gruppen.core.model.NetObjects;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;

/**Tabellenmodell für die Gruppenübersicht ({@link GroupInstance}).<br>
 * <br>
 * <strong>Spalten</strong><br>
 * Die Tabelle enthält die Spalten<br>
 * <ul>
 * <li>{@link #COLUMN_GROUP_INSTANCE}</li>
 * <li>{@link #COLUMN_COUNT}</li>
 * <li>{@link #COLUMN_GROUP_TYPE}</li>
 * <li>({@link #COLUMN_ID} - nur im Debug-Modus)</li>
 * </ul>
 * <strong>Daten</strong><br>
 * Das Tabellenmodell enthält die Gruppendaten als Liste von {@link GroupInstance} (<i>list</i>)<br>
 * Änderungen an den Objekten der Gruppe (netObjects) markieren die zugehörige Gruppe als geändert.<br>
 *
 */
public class GroupInstanceTableModel 
extends AbstractListTableModel<GroupInstance>
implements GroupInstances, GroupInstanceTableColumns {

	private static final long serialVersionUID = -3953676965986515392L;
	
	/**Referenz auf die zentrale Datenbankzugriffsklasse                                                              */
	private final IfcaDatabase database;
    /**Referenz auf die Objekte der aktuell ausgewählten Gruppe                                                       */
	private final NetObjects netObjects;
	/**Klasse zur Unterstützung der Netzobjektdaten (track geänderte Objekte, bietet Abfragemethoden an)              */
	private final GroupIfcaDataSupport groupDataSupport = new GroupIfcaDataSupport();
	
	/**
	 * Konstruktor.
	 * @param database	                    Referenz auf die InfoCable Datenbankzugriffsklasse
	 * @param netObjects                    Referenz auf das Tabellenmodell für die Objekte der Gruppe.
	 *                                      Diese werden bei einem Zugriff auf das zugeordnete Netzobjekt benöigt!
	 */
	protected GroupInstanceTableModel(IfcaDatabase database, NetObjects netObjects) {
	    //0. Parameter setzen
		this.database = database;
		this.netObjects = netObjects;
		//1. Weitere Initialisierung
		goupInstanceTableModelInit();
	}
	
	/**
	 * Runs in the constructor, so netObjects must not be null here or construction fails.
	 */
	private void goupInstanceTableModelInit() {
	    //0. Tabellenspalten setzen
		setColumnIdentifiers(getTableColumns());
		//1. Einen Listener hinzufügen, der Änderungen bzgl. der Gruppenobjekte entgegennimmt
		netObjects.addNetObjectDataStateListener((netObject, oldState, newState) -> {
            //1.1 Index des geänderten Elements ermitteln (bzgl. der (kompletten) Daten der Übersicht!)
		    int rfolge = unmodifiableList().indexOf(netObjects.getGroupInstance());
		    //1.2 Den Zustand des geänderten Elements setzen
		    setDataState(netObjects.getGroupInstance(), DataState.Updated);
			//1.3 An der entsprechenden Stelle eine Änderung melden
			fireTableRowsUpdated(rfolge, rfolge);		
		});
	}
	
	/**
	 * Columns are matched by their display name and not by position, so this keeps working whether
	 * or not the debug-only ID column is present.
	 */
	@Override
	public Object getValue(GroupInstance groupInstance, int columnIndex) {
        //0. Referenz auf den Namen der abzufragenden Spalte
		String columnName = getColumnName(columnIndex);
		
		//1. Den Inhalt des Sachverhalts zurückgeben. Man kennt seine Spalten und muss hier entsprechend differenzieren
		
		if (Objects.equals(columnName, COLUMN_GROUP_INSTANCE))
			return groupInstance;
		
		else if (Objects.equals(columnName, COLUMN_COUNT))
			//Hier kann ggf. ein DataModel verwendet werden, um Änderungen zu berücksichtigen
			return numNetObjects(groupInstance);
		
		else if (Objects.equals(columnName, COLUMN_GROUP_TYPE))
			return groupInstance.getGroupType();
		
		else if (Objects.equals(columnName, COLUMN_ID))
			return groupInstance.getId();
		
		//Standardwert, falls eine undefinierte Spalte in der Anzeige erscheint
		return null;
	}

	/**
	 * Pending change marks are cleared before the new list is set, so states from the old list do
	 * not carry over to groups with the same identity.
	 */
	@Override
	public void setList(List<GroupInstance> list) {
	    //1. Geänderte Daten des aktuellen Modells werden verworfen
        clearChangedData();
        
		super.setList(list);
	}

	@Override	
	public int addGroupInstance(GroupInstance groupInstance) {
	    //1. Den Änderungszustand der neuen Gruppe setzen
		setDataState(groupInstance, DataState.New);
		//2. Neue Gruppeninstanz der Tabelle hinzufügen
		add(groupInstance);
		//3. Position der neuen Gruppeninstanz in der Tabelle zurückgeben
		return indexOf(groupInstance);
	}
	
	/**
	 * The index is taken before the state changes, because a new group is removed by that index.
	 */
	@Override
    public GroupInstance deleteGroupInstance(GroupInstance groupInstance) {
	    //0. Index des Elements ermitteln
		int rfolge = unmodifiableList().indexOf(groupInstance);
		
		//1. Objekt als zu löschend markieren
		DataState state = setDataState(groupInstance, DataState.Deleted);
		
		//2. Löschen der Instanz in der Tabelle
		if (state == DataState.New) {
		    //Falls neu, Objekt einfach aus der Liste entfernen
			return removeIndex(rfolge);
		} else {
		    //Falls vorhanden, bleibt das Objekt markiert in der Tabelle und die Zeile wird aktualisiert
		    fireTableRowsUpdated(rfolge, rfolge);
			return groupInstance;
		}
	}
	
	@Override	
	public void removeGroupInstance(GroupInstance groupInstance) {
	    //Datenbankgruppe ohne Datenbankänderung aus der Tabelle entfernen
	    removeValue(groupInstance);	
	}
		
	/**
	 * Only the name column is editable here; a null value in that column throws on toString.
	 */
	@Override
	public void setValue(GroupInstance t, int columnIndex, Object value) {
	    //0. Eindeutige Kennung der Spalte - unabhängig von der Spaltenposition
		Object id = getColumnName(columnIndex);
		
		//Nur Tabellenzellen der Gruppenspalte (Name) dürfen verändert werden, alle anderen nicht.
		if (Objects.equals(id, COLUMN_GROUP_INSTANCE)) {
		    //1. Der Wert der Instanz wird gesetzt
		    t.setName(value.toString());
		    //2. Instanz als geändert setzen
		    setDataState(t, DataState.Updated);
		}
		
	}

	@Override
    public int numChangedData() {
        return groupDataSupport.numChangedData();
    }
	
	@Override
    public void addNetObjectDataStateListener(NetObjectDataStateListener netObjectDataStateListener) {
        groupDataSupport.addNetObjectDataStateListener(netObjectDataStateListener);
    }
	
	@Override
    public void removeNetObjectDataStateListener(NetObjectDataStateListener netObjectDataStateListener) {
        groupDataSupport.removeNetObjectDataStateListener(netObjectDataStateListener);
    }

    @Override
    public DataState getDataState(NetObject groupInstance) {
        return groupDataSupport.getDataState(groupInstance);
    }

    @Override
    public DataState setDataState(NetObject groupInstance, DataState dataState) {
        return groupDataSupport.setDataState(groupInstance, dataState);
    }

    @Override
    public GroupInstance[] getChangedNetObjects(DataState dataState) {
        return Arrays.stream(groupDataSupport.getChangedNetObjects(dataState))
                .map(GroupInstance.class::cast).toArray(GroupInstance[]::new);
    }
    
    /**
     * The object changes are always cleared, but the group rows are only redrawn when group
     * changes existed.
     */
    @Override
    public void clearChangedData() {
        //1. Änderungen im Netzobjektmodell löschen
        netObjects.clearChangedData();
        //2. Änderungen im Gruppenmodell löschen
        if (groupDataSupport.numChangedData() > 0) {
            groupDataSupport.clearChangedData();
            if (getRowCount() > 0)
                fireTableRowsUpdated(0, getRowCount() - 1);
        }
    }

    @Override
    public IfcaDatabase getDatabase() {
        return database;
    }

    @Override
    public NetObjects getNetObjects() {
        return netObjects;
    }
}
