package de.daldavik.infocable.modules.gruppen.core.ui.table.objects;

import de.daldavik.core.app.data.records.DataState;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.database.methods.infrastructure.LocalityMethods;
import de.daldavik.infocable.model.core.NetObject;
import de.daldavik.infocable.model.instance.group.AbstractGroupInstance;
import de.daldavik.infocable.model.instance.group.GroupInstance;
import de.daldavik.infocable.modules.gruppen.core.model.GroupIfcaDataSupport;
import de.daldavik.infocable.modules.gruppen.core.model.NetObjectDataStateListener;
import de.daldavik.infocable.modules.gruppen.core.model.NetObjects;
import de.daldavik.infocable.ui.util.text.IfcaStringConverter;

import java.sql.SQLException;
import java.util.Arrays;
import java.util.Collections;
import java.util.Objects;
import java.util.Optional;
import java.util.logging.Level;

import javax.swing.table.AbstractTableModel;

/**Tabellenmodell für die Objekttabelle.<br>
 * <br>
 * <strong>Spalten</strong><br>
 * Die Tabelle enthält die Spalten<br>
 * <ul>
 * <li>{@link #COLUMN_NET_OBJECT}</li>
 * <li>{@link #COLUMN_LOCATION}</li>
 * <li>{@link #COLUMN_ORDER}</li>
 * </ul>
 * <strong>Daten</strong><br>
 * Das Modell zeigt die Netzobjekte der zugeordneten {@link GroupInstance} an.<br>
 * Die Lagen eines Netzobjekts werden bei jeder Abfrage der Lage-Spalte einzeln aus der Datenbank ermittelt.<br>
 *
 */
public class NetObjectsTableModel extends AbstractTableModel implements NetObjects, NetObjectsTableColumns {

	
	private static final long serialVersionUID = 5758238579541020227L;

	/**Instanz zur Unterstützung der Netzobjektdaten (track geänderte Objekte, bietet Abfragemethoden an)              */
	private final GroupIfcaDataSupport groupDataSupport = new GroupIfcaDataSupport();
	/**Referenz auf die zentrale Klasse zur Datenbankabfrage									                        */
	private final IfcaDatabase ifcaDatabase;
	/**Referenz auf die Gruppe, deren Objekte angezeigt werden                                                        */
	private GroupInstance groupInstance;

	/**
	 * Konstruktor der Objekttabelle. Erzeugt ein leeres Modell. Benötigt im "Hinterkopf" noch die Datenbankanbindung.
	 * 
	 * @param ifcaDatabase	                 Referenz die InfoCable Datenbankzugriffsklasse
	 */
	public NetObjectsTableModel(IfcaDatabase ifcaDatabase) {
		this.ifcaDatabase = ifcaDatabase;
	}
	
	
	@Override
	public int getRowCount() {
	    // With no group set, the table shows zero rows rather than failing.
	    int returnValue = Optional.ofNullable(getGroupInstance())
	                              .map(AbstractGroupInstance::size)
	                              .orElse(0);
		return returnValue;
	}

	
	@Override
	public String getColumnName(int columnIndex) {
	    //0. Standardwert zurückgeben, falls keine Spalte gefunden werden sollte
		String retValue = "";
		
		//1. Falls passend: Zuständigen Spaltenstring ermitteln
		if (columnIndex >= 0 && columnIndex < getColumnCount())
			retValue = getTableColumnNames()[columnIndex];
		
		return retValue;
	}
	

	@Override
	public int getColumnCount() {
	    //0. Die Anzahl der Tabellenspalten ist unabhängig von den Daten
		int returnValue = getTableColumnNames().length;
		return returnValue;
	}


	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
	    //0. Referenz auf das zu suchende Objekt setzen. Speziell hier ist die rFolge-Spalte identisch mit der Zeilennummer
		NetObject netObject = getNetObject(rowIndex);
		//Referenz auf den Spaltennamen speichern
		String columnName = getColumnName(columnIndex);
		
		//1. Rückgabeobjekt vorbereiten.
		Object retObject = null;

		//2. Je nach Spalte muss ein anderes Objekt zurückgegeben werden

		//2.1 Spalte des Netzobjekts
		if (Objects.equals(columnName, COLUMN_NET_OBJECT))
			retObject = netObject;
		//2.2 Spalte der Lagen
		else if (Objects.equals(columnName, COLUMN_LOCATION))
			retObject = getLocalitiesAsString(netObject);
		//2.3 Spalte der Reihenfolge
		else if (Objects.equals(columnName, COLUMN_ORDER))
			retObject = rowIndex + 1;
		//2.4 Wenn alle Stricke reissen, gebe ein Objekt als Mindeststandard zurück
		else 
			retObject = netObject;

		return retObject;
	
	}
	
	
    /**Liefert die Lagen für das übergebene Netzobjekt als Rückgabe-String.
     * 
     * @param netObject                    Netzobjekt, dessen Lagen aufzulisten sind
     * @return                             Lagen des Netzobjekts als String
     */
    private String getLocalitiesAsString(NetObject netObject) {
        //0. Rückgabewert vorbereiten
        String localitiesAsString;
        
        // This runs a database query on every call for a cell, including each repaint and sort; if
        // it fails, an empty string is shown.
        try {
            //1. Methodenklasse für das Aufsuchen der Lagen instanzieren
            LocalityMethods localityMethods = LocalityMethods.getInstance(getDatabase());
            //2. Lagen suchen, als Ausgabestring umwandeln
            localitiesAsString = IfcaStringConverter.getLocalitiesAsString(localityMethods.localize(netObject));
            
        } catch (SQLException ex) {
            LOG.log(Level.SEVERE, ex.getLocalizedMessage(), ex);
            localitiesAsString = "";
        }
        return localitiesAsString;
    }
	
	
    @Override
    public boolean addNetObjectAt(int rfolge, NetObject netObject) {
        //0. Standardmethode des Interfaces aufrufen
        boolean added = NetObjects.super.addNetObjectAt(rfolge, netObject);
        //1. Falls etwas geändert wurde: Neues Element als neu markieren, entsprechende Zeile nehmen
        if (added) {
            setDataState(netObject, DataState.New);
            fireTableRowsInserted(rfolge, rfolge);
        }
        
        return added;
    }

    
    @Override
    public boolean addNetObject(NetObject netObject) {
        //0. Standardmethode des Interfaces aufrufen
        boolean added = NetObjects.super.addNetObject(netObject);
        //1. Falls etwas geändert wurde: Neues Element als neu markieren, entsprechende Zeile nehmen
        if (added) {
            //rFolge ist die nullbasierte Position des Elements in der Gruppe
            int rfolge = getGroupInstance().indexOf(netObject);
            setDataState(netObject, DataState.New);
            fireTableRowsInserted(rfolge, rfolge);
        }
        
        return added;
    }

	
	@Override
	public void moveRFolge(int rfolge, int dir) {
		
		// dir is added to rfolge, so rfolge + dir must be a valid index, or swap throws
		// IndexOutOfBoundsException.
		Collections.swap(getGroupInstance(), rfolge, rfolge + dir);
		//1. Einen geänderten Datenbank-Zustand setzen
		setDataState(getGroupInstance().get(rfolge), DataState.Updated);
		setDataState(getGroupInstance().get(rfolge + dir), DataState.Updated);
		//2. Dem Benutzer signalisieren, dass eine geänderte Reihenfolge vorliegt
		fireTableRowsUpdated(Math.min(rfolge, rfolge + dir), Math.max(rfolge, rfolge + dir));
	}		
    
    @Override
    public boolean removeNetObject(NetObject netObject) {
        //1. Einen geänderten Datenbank-Zustand setzen
        DataState dataState = setDataState(netObject, DataState.Deleted);
        //2. Die RFolge speichern
        int rfolge = getGroupInstance().indexOf(netObject);
        if (dataState == DataState.New) {
            //Wenn das Element neu ist, wird es direkt aus der Liste der anzuzeigenden Elemente gelöscht
            getGroupInstance().remove(netObject);
            fireTableRowsDeleted(rfolge, rfolge);
        } else {
            //Wenn das Element existiert, wird es in der Anzeige als verändert signalisiert
            fireTableRowsUpdated(rfolge, rfolge);
        }

        return true;
    }

	
	@Override
	public void removeDeletedNetObjects() {
	    //1. Alle gelöschten Elemente herausholen und entfernen
	    Arrays.stream(getChangedNetObjects(DataState.Deleted)).forEach(netObject -> {
	        //Position des Elements bestimmen
	        int rfolge = getGroupInstance().indexOf(netObject);
	        // Objects that are marked as deleted but no longer in the group are skipped, and their
	        // mark stays.
	        if (rfolge >= 0) {
	            //Element entfernen, DB-Modell in Tabelle und ChangedData aktualisieren
	            getGroupInstance().remove(rfolge);
	            fireTableRowsDeleted(rfolge, rfolge);
	            groupDataSupport.removeNetObject(netObject);
	        }	        
	    });
	}



	@Override
	public GroupInstance getGroupInstance() {
		return groupInstance;
	}
	
	@Override
	public void setGroupInstance(GroupInstance group) {
		//1. Geänderte Daten löschen
		clearChangedData();
		
		this.groupInstance = group;
		fireTableDataChanged();		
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
    public void clearChangedData() {
        if (groupDataSupport.numChangedData() > 0) {
            
            groupDataSupport.clearChangedData();
            if (getRowCount() > 0) fireTableRowsUpdated(0, getRowCount() - 1);
        }
    }

    @Override
    public int numChangedData() {
        return groupDataSupport.numChangedData();
    }

    @Override
    public DataState setDataState(NetObject data, DataState changeDataState) {
        return groupDataSupport.setDataState(data, changeDataState);
    }

    @Override
    public DataState getDataState(NetObject data) {
        return groupDataSupport.getDataState(data);
    }

    @Override
    public NetObject[] getChangedNetObjects(DataState changeDataState) {
        return groupDataSupport.getChangedNetObjects(changeDataState);
    }
	
    
    @Override
    public IfcaDatabase getDatabase() {
        return ifcaDatabase;
    }

}
