/*
 * Holds the selection state for a two-sided connection selection and tells observers when it
 * changes. Most per-side data sits in two-slot arrays indexed by the side argument (0 or 1).
 * Several list getters create an empty list on first access, so callers can add to it directly.
 * Changes reach observers through three separate channels. PropertyChangeListeners are kept in an
 * EventListenerList and fed by the overriding setters. PatchDataListeners receive port-list and
 * rack events. ActionPanelListeners and WindowListeners receive action and window events. The
 * option getters delegate to a ConnectOptions object, which must be set through setPatchOptions
 * before they are called.
 */
package de.daldavik.infocable.modules.connections.patch.model;

import de.daldavik.infocable.model.catalog.PortType;
import de.daldavik.infocable.model.catalog.Protocol;
import de.daldavik.infocable.model.core.NetObject;
import de.daldavik.infocable.model.infrastructure.CompFile;
import de.daldavik.infocable.model.instance.Instance;
import de.daldavik.infocable.model.instance.port.PortInstance;
import de.daldavik.infocable.model.instance.tkn.Tkn;
import de.daldavik.infocable.model.records.Location;
import de.daldavik.infocable.modules.connections.connect.model.ConnData;
import de.daldavik.infocable.modules.connections.connect.model.ConnType;
import de.daldavik.infocable.modules.connections.connect.model.ConnectionTask;
import de.daldavik.infocable.modules.connections.connect.model.InstallationTask;
import de.daldavik.infocable.modules.connections.options.ConnectOptions;

import java.awt.Component;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EventListener;
import java.util.List;
import java.util.Optional;

import javax.swing.event.EventListenerList;

/**
 * Aufnahme von Auswahldaten für die Panels
 */
public class PatchData extends ConnData {

	/** UOR pro Rack */
	public static final int RACK_UOR = 100;

	/** PropertyChangeListener-Propertys */
	public static final String KEY_NEWCABLENN = "KEY_NEWCABLENN"; 
	/**
	 * Each key is the property name of the event fired by the matching setter: KEY_CABLE_TYPE by
	 * setConnType, KEY_CONNECTIONTASK by setConnTask, KEY_PROTOCOL by setProtocol and
	 * KEY_NEWCABLENN by setNewCableNN. Listeners compare evt.getPropertyName() against these
	 * strings.
	 */
	public static final String KEY_CABLE_TYPE = "KEY_CABLE_TYPE";
	public static final String KEY_CONNECTIONTASK = "KEY_CONNECTIONTASK";
	public static final String KEY_PROTOCOL = "KEY_PROTOCOL";

	private ConnectOptions patchOptions;
	/**
	 * Starts at 0 through init; only setSelectionSide changes it, and no event is fired.
	 */
	private int selectionSide; 
	
	/** Schalter, ob bei Auswahl T nn Neu oder Bestehend automatisch gesetzt werden soll */
	private boolean bNewCableNN = true;
	private boolean isWlanConnection;
	/**
	 * Each two-slot array holds one entry per side, so the side index must be 0 or 1; any other
	 * value throws ArrayIndexOutOfBoundsException. Entries stay null until set, except poiLage,
	 * which init fills with FRONT.
	 */
	private final CompFile[] cpfs = new CompFile[2];
	/**
	 * The arrays are created raw because Java cannot create a generic array directly; the slots
	 * stay null until the getters or setters fill them.
	 */
	private final List<Instance> ktiList[] = new List[2];
	private final Instance[] ktiRacks = new Instance[2];
	private final Tkn[] tkn = new Tkn[2];
	private final Location[] poiLage = new Location[2];
	private final PoiSortType[] poiSortType = new PoiSortType[2];
	/**
	 * Null until getFreeKKP creates it or setFreeKKP stores a list; storing null makes the next
	 * get create a fresh empty list.
	 */
	private List<FreePort> freeKKP = null; 
	private InstallationTask installationTask = InstallationTask.PATCH;
	/**
	 * Per-side lists are created lazily by their getters. setPtListSelected and setPrListSelected
	 * store the caller's list itself, while setPoiListSelected stores a copy.
	 */
	private final List<PoiConnect>[] poiListSelected = new List[2];
	private final List<PortType>[] ptListSelected = new List[2];
	private final List<Protocol>[] prListSelected  = new List[2];
	private final List<PortInstance>[] kkpoiListSelected = new List[2];
	/**
	 * Backs addListener, removeListener and firePropertyChange; it is kept apart from the three
	 * Optional listener collections below.
	 */
	private final EventListenerList listenerList = new EventListenerList();
	/**
	 * Each Optional stays empty until the first add, so firing before any registration does
	 * nothing. The ArrayList inside keeps registration order, which is also the order in which
	 * listeners are called.
	 */
	private Optional<Collection<WindowListener>> windowListener = Optional.empty();
	private Optional<Collection<ActionPanelListener>> apListener = Optional.empty();
	private Optional<Collection<PatchDataListener>> patchListener = Optional.empty();

	/*
	 * Konstruktor
	 */
	public PatchData(Component parent) {
		super(parent);
		init();
	}	

	/*
	 * Variablen intitalisieren
	 */
	private void init() {
		this.selectionSide = 0;
		// Both sides start with FRONT, so getPoiLage returns null only if a caller later stores
		// null.
		setPoiLage(Location.FRONT,0);
		setPoiLage (Location.FRONT,1);
		
	}

	// Delegate ConnectOptions

	public void setPatchOptions(ConnectOptions patchOptions) {
		this.patchOptions = patchOptions;
	}

	public ConnectOptions getPachOptions() {
		return patchOptions;
	}

	public int getPlausi() {
		// Throws NullPointerException if setPatchOptions has not been called yet; the same holds
		// for the three delegating getters below.
		return patchOptions.getPlausi();
	}

	public double getKabelAufschlag() {
		return patchOptions.getAufschlag();
	}

	public boolean isUniqueNameKK() {
		return patchOptions.isUniqueNameKK();
	}

	public boolean isUniqueNameSwg() {
		return patchOptions.isUniqueNameSwg();
	}

	// Bean Selected

	/** Seite, auf der die Komponenten/PatchPanel-Auswahl zuletzt gesetzt wurde */
	public int getSelectionSide() {
		return selectionSide;
	}

	public void setSelectionSide(int selectionSide) {
		this.selectionSide = selectionSide;
	}

	/** Comp-File auf jeder Seite */
	public CompFile getCompFile(int seite) {
		return cpfs[seite];
	}

	public void setCompFile(CompFile cpf, int seite) {
		cpfs[seite] = cpf;
	}

	/** Liste mit Rack-Instanzen auf jeder Seite */
	public List<Instance> getKtiList(int seite) {
		// The first call for a side stores a new empty list, so later calls return the same
		// instance and anything added to it persists.
		if (this.ktiList[seite] == null) {
			this.ktiList[seite] = new ArrayList<>(2);
		}
		return this.ktiList[seite];
	}

	/** Rack-Instanz auf jeder Seite */
	public Instance[] getKtiRacks() {
		// Returns the internal array rather than a copy, so writing into it changes the racks of
		// both sides directly.
		return ktiRacks;
	}

	public Instance getKtiRack(int seite) {
		return ktiRacks[seite];
	}

	public void setKtiRack(Instance kti, int seite) {
		ktiRacks[seite] = kti;
	}


	public List<FreePort> getFreeKKP() {
		if (freeKKP == null) {
			this.freeKKP = new ArrayList<>(2);
		}
		return freeKKP;
	}

	public void setFreeKKP(List<FreePort> freeKKP) {
		this.freeKKP = freeKKP;
	}

	public boolean isNewCableNN() {
		return bNewCableNN;
	}
	
	public void setNewCableNN (boolean newCableNN) {
		// The old value is captured before the assignment. The event below fires even when old and
		// new are equal, because firePropertyChange makes no equality check.
		Object oldValue = isNewCableNN();
		this.bNewCableNN = newCableNN;
		firePropertyChange(KEY_NEWCABLENN, oldValue, this.bNewCableNN);
	}	

	@Override
	public void setConnType(ConnType connType) {
		// Read before the super call so the event carries the previous type.
		Object oldValue = getConnType();
		super.setConnType(connType);
		firePropertyChange(KEY_CABLE_TYPE, oldValue, connType);
	}

	@Override
	public void setConnTask(ConnectionTask connTask) {
		// connTask must not be null, since its getConnType is called before the event fires.
		Object oldValue = getConnTask();
		super.setConnTask(connTask);
		// Calling super.setConnType instead of this override skips KEY_CABLE_TYPE, so listeners
		// learn of the type change only through the KEY_CONNECTIONTASK event.
		super.setConnType(connTask.getConnType());
		// Written directly, so no KEY_NEWCABLENN event is fired. It becomes true only for
		// ConnectionTask.TnnNew; any other task sets it to false.
		bNewCableNN = connTask.equals(ConnectionTask.TnnNew);
		firePropertyChange(KEY_CONNECTIONTASK, oldValue, connTask);
	}

	@Override
	public void setProtocol(Protocol protocol) {
		Object oldValue = getProtocol ();
		super.setProtocol(protocol);
		firePropertyChange(KEY_PROTOCOL, oldValue, protocol);
	}

	public Tkn getTkn (int seite) {
		return tkn[seite];
	}	
	
	public void setTkn(Tkn tkn, int seite) {
		this.tkn[seite] = tkn;
	}

	public Location getPoiLage(int seite) {
		return poiLage[seite];
	}

	public void setPoiLage(Location poiLage, int seite) {
		this.poiLage[seite] = poiLage;
	}

	public PoiSortType getPoiSortType(int seite) {
		return poiSortType[seite];
	}
	
	public void setPoiSortType (PoiSortType poiSortType, int seite) {
		this.poiSortType[seite] = poiSortType;
	}
	
	/** Liste mit PortTypen auf jeder Seite, die zur Auswahl stehen */
	public List<PortType> getPtListSelected(int seite) {
		if (this.ptListSelected[seite] == null) {
			this.ptListSelected[seite] = new ArrayList<>(2);
		}
		return this.ptListSelected[seite];
	}

	public void setPtListSelected(List<PortType> ptList, int seite) {
		this.ptListSelected[seite] = ptList;
	}	

	/** Liste mit Poi auf jeder Seite, die zur Auswahl stehen */
	
	public List<PoiConnect> getPoiListSelected(int seite) {
		if (this.poiListSelected[seite] == null) {
			this.poiListSelected[seite] = new ArrayList<>(2);
		}
		return this.poiListSelected[seite];
	}
	
	public <T extends PoiConnect> void setPoiListSelected(List<T> poiList, int seite) {
		// Builds a fresh list and fills it from poiList, so the stored list has type
		// List<PoiConnect> and later changes to the caller's list do not affect it. The slot is
		// replaced before the loop, so a null poiList leaves an empty list behind and then throws.
		this.poiListSelected[seite] = new ArrayList<>(2);
		poiList.forEach(pc->this.poiListSelected[seite].add(pc));
		// Listeners are notified only after the copy is complete.
		firePoiListChanged(seite);
	}		
	
	/** Liste mit Protokollen auf jeder Seite, die zur Auswahl stehen */
	public List<Protocol>[] getPrListSelected() {
		// Returns the internal array; a slot stays null until getPrListSelected(int) or
		// setPrListSelected fills it.
		return prListSelected;
	}

	public List<Protocol> getPrListSelected(int seite) {
		if (this.prListSelected[seite] == null) {
			this.prListSelected[seite] = new ArrayList<>(2);
		}
		return this.prListSelected[seite];
	}

	public void setPrListSelected(List<Protocol> prList, int seite) {
		this.prListSelected[seite] = prList;
	}
	
	/** Liste mit KKP-Ports auf jeder Seite, die zur Auswahl stehen (ausgewählter Kategorie) */
	public List<PortInstance> getKkpoiListSelected(int seite) {
		if (this.kkpoiListSelected[seite] == null) {
			this.kkpoiListSelected[seite] = new ArrayList<>(2);
		}
		return this.kkpoiListSelected[seite];
	}
	
	/** Task, ob Patch oder Einbau*/
	public InstallationTask getInstallationTask() {
		return installationTask;
	}

	public void setInstallationTask(InstallationTask installationTask) {
		this.installationTask = installationTask;
	}	
	
	public boolean isWlanConnection() {
		return isWlanConnection;
	}

	public void setIsWlanConnection(boolean isWlanConnection) {
		this.isWlanConnection = isWlanConnection;
	}

	// Listener

	public void fireFillPortlist(int seite) {
		// Delegates with a null list, so fillPortlist implementations receive null from this call
		// and must handle it.
		fireFillPortlist(seite, null);
	}

	public void addPatchDataListener(PatchDataListener l) {
		if(!this.patchListener.isPresent()){
			this.patchListener = Optional.of(new ArrayList<>(2));
		}
		this.patchListener.ifPresent(
				listeners -> {
					// contains uses equals, so a listener equal to one already registered is not
					// added a second time.
					if(!listeners.contains(l)){
						listeners.add(l);
					}
				}
		);
	}

	public void removePatchDataListener(PatchDataListener l) {
		// Does nothing if no listener was ever added, because the Optional is still empty.
		this.patchListener.ifPresent(listeners -> listeners.remove(l));
	}

	public void fireClearPortList(final int seite) {
		this.patchListener.ifPresent(
				listeners -> {
					// Iterates over an array copy, so a listener can add or remove listeners
					// during its callback without a ConcurrentModificationException. Such changes
					// take effect from the next fire. Every fire method below uses the same copy
					// pattern.
					PatchDataListener[] copy = listeners.toArray( new PatchDataListener[listeners.size()] );
					for ( PatchDataListener l : copy ) {
						l.clearPortlist(seite);
					}
				}
		);
	}

	public void fireFillPortlist(final int seite, final List<PortInstance> poiList) {
		this.patchListener.ifPresent(
				listeners -> {
					PatchDataListener[] copy = listeners.toArray( new PatchDataListener[listeners.size()] );
					for ( PatchDataListener l : copy ) {
						l.fillPortlist(seite, poiList);
					}
				}
		);
	}

	public void firePoiListChanged(final int side) {
		this.patchListener.ifPresent(
				listeners -> {
					PatchDataListener[] copy = listeners.toArray( new PatchDataListener[listeners.size()] );
					for ( PatchDataListener l : copy ) {
						l.poiListChanged(side);
					}
				}
		);
	}

	public void fireSetPatchData() {
		this.patchListener.ifPresent(
				listeners -> {
					PatchDataListener[] copy = listeners.toArray( new PatchDataListener[listeners.size()] );
					for ( PatchDataListener l : copy ) {
						l.setPatchData();
					}
				}
		);
	}

	public void fireRackSelectionChanged(final NetObject obj) {
		this.patchListener.ifPresent(
				listeners -> {
					PatchDataListener[] copy = listeners.toArray( new PatchDataListener[listeners.size()] );
					for ( PatchDataListener l : copy ) {
						l.rackSelectionChanged(obj);
					}
				}
		);
	}

	public void fireSynchCompAuswahl() {
		this.patchListener.ifPresent(
				listeners -> {
					PatchDataListener[] copy = listeners.toArray( new PatchDataListener[listeners.size()] );
					for ( PatchDataListener l : copy ) {
						l.synchCompAuswahl();
					}
				}
		);
	}

    public void addWindowListener(WindowListener l) {
		// Uses the same lazy, duplicate-free registration as addPatchDataListener.
		if(!this.windowListener.isPresent()){
			this.windowListener = Optional.of(new ArrayList<>(2));
		}
		this.windowListener.ifPresent(
				listeners -> {
					if(!listeners.contains(l)){
						listeners.add(l);
					}
				}
		);
	}

    public void removeWindowListener(WindowListener l) {
		this.windowListener.ifPresent(listeners -> listeners.remove(l));
	}

    /**
     * Only windowClosing is forwarded; this class triggers none of the other WindowListener
     * callbacks.
     */
    public void fireWindowClosing(final WindowEvent event) {
		this.windowListener.ifPresent(
				listeners -> {
					WindowListener[] copy = listeners.toArray( new WindowListener[listeners.size()] );
					for ( WindowListener l : copy ) {
						l.windowClosing(event);
					}
				}
		);
	}

    public void addActionPanelListener(ActionPanelListener l) {
		if(!this.apListener.isPresent()){
			this.apListener = Optional.of(new ArrayList<>(2));
		}
		this.apListener.ifPresent(
				listeners -> {
					if(!listeners.contains(l)){
						listeners.add(l);
					}
				}
		);
	}

	public void removeActionPanelListener(ActionPanelListener l) {
		this.apListener.ifPresent(listeners -> listeners.remove(l));
	}

	/**
	 * prList is passed unchanged to every ActionPanelListener; this method does not touch
	 * prListSelected.
	 */
	public void fireProtocolsChanged(final Collection<Protocol> prList) {
		this.apListener.ifPresent(
				listeners -> {
					ActionPanelListener[] copy = listeners.toArray( new ActionPanelListener[listeners.size()] );
					for ( ActionPanelListener l : copy ) {
						l.protocolsChanged(prList);
					}
				}
		);
	}

	public void fireEnableConnectAction(final boolean enable) {
		this.apListener.ifPresent(
				listeners -> {
					ActionPanelListener[] copy = listeners.toArray( new ActionPanelListener[listeners.size()] );
					for ( ActionPanelListener l : copy ) {
						l.enableConnectAction(enable);
					}
				}
		);
	}

	// Eigener PropertyChange Listener

	/**
	 * Returns an array of all the listeners of the given type
	 * <p>
	 * Liefert ein Array aller Listener des angegebenen Typs, die derzeit beobachten.
	 * 
	 * @param <T> Type
	 * @param t Class object for listener type
	 * @return Alle Listener des angegebenen Typs
	 */
	public final <T extends EventListener> T[] getListeners (Class<T> t) {
	
		return this.listenerList.getListeners(t);
	}
	
	/**
	 * Fügt den Listener hinzu, sofern er noch nicht registriert ist.
	 * 
	 * @param <T> Type
	 * @param t Class object for listener type
	 * @param l EventListener
	 */
	protected final <T extends EventListener> void addListener (Class<T> t, T l) {
		
		// Duplicates are checked by identity (==), unlike the Optional collections above, which
		// use equals. Adding the same instance a second time returns early.
		EventListener listeners[] = getListeners(t);
		
		for (int i = 0; i < listeners.length; ++i) {
			if (listeners[i] == l){
				return;
			}
		}
		this.listenerList.add(t, l);
	} 
	
	/**
	 * Entfernt den Listener
	 * 
	 * @param <T> Type
	 * @param t Class object for listener type
	 * @param l EventListener
	 */
	protected final <T extends EventListener> void removeListener (Class<T> t, T l) {
		// EventListenerList.remove does nothing for a listener that is not registered.
		this.listenerList.remove(t, l);
	}
	
	public void addPropertyChangeListener (PropertyChangeListener l) {
		addListener(PropertyChangeListener.class, l);
	}
    
	public void removePropertyChangeListener (PropertyChangeListener l) {
		removeListener(PropertyChangeListener.class, l);
	}	
	
    public void firePropertyChange (String propertyName,
    								Object oldValue,
    								Object newValue) {
    	firePropertyChange(new PropertyChangeEvent(this, propertyName, oldValue, newValue));
    }
	
	public void firePropertyChange (PropertyChangeEvent evt) {

		// The listener array is a fresh snapshot, so a listener added during dispatch is not
		// called for the current event.
		PropertyChangeListener [] listeners = getListeners(PropertyChangeListener.class);
		
		for (int i = 0; i < listeners.length; i++)
			listeners[i].propertyChange (evt);
	}	
}
