package de.daldavik.infocable.modules.gruppen.core.model;

import de.daldavik.core.app.data.records.DataState;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.model.core.NetObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

/**
 * Standard-Implementierung von GroupIfcaData.
 * 
 */
public class GroupIfcaDataSupport implements GroupIfcaData, NetObjectDataStateListener {

	/**
	 * Enthält die NetObjects, bei denen sich der DataState geändert hat, mit
	 * ihrem aktuellen DataState.
	 */
	private final Map<NetObject, DataState> netObjectDataMap = new HashMap<>(2);

	private final List<NetObjectDataStateListener> netObjectDataStateListeners = new ArrayList<>(2);

	/**
	 * Liefert die Anzahl der k-Objekte, deren DataState markiert worden ist.
	 *
	 * @return
	 */
	@Override
	public int numChangedData() {
		final int ret;
		synchronized (netObjectDataMap) {
			ret = netObjectDataMap.size();
		}
		return ret;
	}

	/**
	 * Setzt den DataState eines NetObject und liefert den alten zurück.
	 * 
	 * @param netObject
	 * @param newDataState
	 * @return
	 */
	@Override
	public DataState setDataState(NetObject netObject, DataState newDataState) {
		// The old state is read under its own lock, so another thread may change it before the
		// block below starts.
		DataState oldDataState = getDataState(netObject);
		synchronized (netObjectDataMap) {
			// Any state other than New, including null for untouched objects, is recorded and
			// listeners are notified first.
			if (oldDataState != DataState.New) {
				netObjectDataStateChanged(netObject, oldDataState, newDataState);
				return netObjectDataMap.put(netObject, newDataState);
			} else if (newDataState == DataState.Deleted) {
				netObjectDataStateChanged(netObject, oldDataState, newDataState);
				// Ein neues Objekt wird einfach gelöscht.
				return removeNetObject(netObject);
			} else {
				// A New object keeps New for any other target state, and no event is fired.
				return oldDataState;
			}
		}
	}

	/**
	 * Meldet einen Listener an, der informiert wird, wenn sich ein DataState
	 * ändert.
	 *
	 * @param netObjectDataStateListener
	 */
	@Override
	public void addNetObjectDataStateListener(NetObjectDataStateListener netObjectDataStateListener) {
		synchronized (netObjectDataStateListeners) {
			// Duplicates are ignored, so a listener is notified at most once per change.
			if (!netObjectDataStateListeners.contains(netObjectDataStateListener)) {
				netObjectDataStateListeners.add(netObjectDataStateListener);
			}
		}
	}

	/**
	 * Entfernt den Listener.
	 *
	 * @param netObjectDataStateListener
	 */
	@Override
	public void removeNetObjectDataStateListener(NetObjectDataStateListener netObjectDataStateListener) {
		synchronized (netObjectDataStateListeners) {
			netObjectDataStateListeners.remove(netObjectDataStateListener);
		}
	}

	@Override
	public void netObjectDataStateChanged(NetObject netObject, DataState oldDataState, DataState newDataState) {
		// Equal states, including two nulls, fire no event.
		if (!Objects.equals(oldDataState, newDataState)) {
			synchronized (netObjectDataStateListeners) {
				// Listeners are copied to an array before calling them, but the lock stays held,
				// so a listener should not block for long.
				NetObjectDataStateListener[] listeners = netObjectDataStateListeners
						.toArray(new NetObjectDataStateListener[netObjectDataStateListeners.size()]);
				for (NetObjectDataStateListener groupDataListener : listeners) {
					groupDataListener.netObjectDataStateChanged(netObject, oldDataState, newDataState);
				}
			}
		}
	}

	/**
	 * Liefert den DataState, falls es sich geändert hat.
	 * 
	 * @param netObjectView
	 * @return der DataState oder {@code null} wenn sich das NetObject im
	 *         Urzustand befindet
	 */
	@Override
	public DataState getDataState(NetObject netObjectView) {
		synchronized (netObjectDataMap) {
			// A null object yields null without touching the map, as HashMap would otherwise look
			// up the null key.
			return Optional.ofNullable(netObjectView).map(netObjectDataMap::get).orElse(null);
		}
	}

	/**
	 * Liefert die k-Obj, die einem bestimmten DataState zugeordnet sind.
	 *
	 * @param dataState
	 * @return
	 */
	@Override
	public NetObject[] getChangedNetObjects(DataState dataState) {
		synchronized (netObjectDataMap) {
			// States are compared by identity, which matches enum constants; a null argument
			// returns objects stored with a null state.
			return netObjectDataMap.entrySet().stream().filter(entry -> entry.getValue() == dataState).map(Map.Entry::getKey).toArray(NetObject[]::new);
		}
	}

	public DataState removeNetObject(NetObject netObject) {
		// This takes no lock of its own; setDataState calls it while already holding the map lock.
		return netObjectDataMap.remove(netObject);
	}
	/**
	 * Löscht die Informationen über die geänderten NetObjects.
	 */
	@Override
	public void clearChangedData() {
		synchronized (netObjectDataMap) {
			netObjectDataMap.clear();
		}
	}

	@Override
	public IfcaDatabase getDatabase() {
		// This support class has no database, so any caller needing one gets this exception.
		throw new UnsupportedOperationException("Not supported yet.");
	}

}
