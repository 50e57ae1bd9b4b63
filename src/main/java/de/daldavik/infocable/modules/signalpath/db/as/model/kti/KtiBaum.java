/*
 * Holds one KTI node as an ArrayList of row maps, which ConnectionMethods fills while the
 * constructor runs. The constructor stores the id, the optional name and the sibling link m_Next.
 * It then calls init, which fetches the name if none was given. Next, init searches the port
 * fields, but only when a poi_lage is passed. Last, it searches the children, handing this object
 * to ConnectionMethods. m_Down and m_Nodes stay open to later change through their setters.
 * getKTI_ROOT walks parent instances upward and returns the topmost one.
 */
package de.daldavik.infocable.modules.signalpath.db.as.model.kti;

import de.daldavik.infocable.model.catalog.CatalogObject;
import de.daldavik.infocable.model.instance.Instance;
import de.daldavik.infocable.modules.signalpath.db.as.ConnectionMethods;

import java.util.ArrayList;
import java.util.HashMap;

public class KtiBaum extends ArrayList<HashMap<String,Object>> {
	private static final long serialVersionUID = -703417758427870380L;
	
	private int m_KTI_ID = 0;
	/**
	 * Starts at 1; only setNumOfNodes changes it.
	 */
	private int m_Nodes = 1;
	private String m_KTI_NAME = null;
	private KtiBaum m_Next = null;
	private KtiBaum m_Down = null;
	
	public KtiBaum(ConnectionMethods cm, int kti_id) {
		this(cm, kti_id, null, null);
	}
	/**
	 * Passes a null poi_lage, so a node built this way never searches ports.
	 */
	private KtiBaum(ConnectionMethods cm, int kti_id, String kti_name, KtiBaum next) {
		this(cm, kti_id, kti_name, next, null);
	}
	public KtiBaum(ConnectionMethods cm, int kti_id, String poi_lage) {
		this(cm, kti_id, null, null, poi_lage);
	}
	public KtiBaum(ConnectionMethods cm, int kti_id, String kti_name, KtiBaum next, String poi_lage) {
		super();
		m_KTI_ID = kti_id;
		m_KTI_NAME = kti_name;
		m_Next = next;
		// init must run after the fields are set, because it tests m_KTI_NAME to decide whether to
		// query the name.
		init(cm, kti_id, poi_lage);
	}
	private void searchPorts(ConnectionMethods cm, int kti_id, String poi_lage) {
		cm.searchKtiPorts(this, kti_id, poi_lage);
	}
	private void searchChilds(ConnectionMethods cm, int kti_id, String poi_lage) {
		cm.searchKtiChilds(this, kti_id, poi_lage);
	}
	/**
	 * The order is name, then ports, then children; port rows enter the list before the child
	 * search runs.
	 */
	private void init(ConnectionMethods cm, int kti_id, String poi_lage) {
		if (m_KTI_NAME == null) {
			m_KTI_NAME = getKTI_NAME(cm, kti_id);
		}
		// Portfelder suchen
		if (poi_lage != null)
			searchPorts(cm, kti_id, poi_lage);
		// Nachkommen finden und Baum durch Pushen von Nachkommen aufbauen
		searchChilds(cm, kti_id, poi_lage);
	}
	public int getKTI_ID() {
		return m_KTI_ID;
	}
	public int getNumOfNodes() {
		return m_Nodes;
	}
	public void setNumOfNodes(int numOfNodes) {
		m_Nodes = numOfNodes;
	}
	public String getKTI_NAME() {
		return m_KTI_NAME;
	}
	public KtiBaum getNext() {
		return m_Next;
	}
	public KtiBaum getDown() {
		return m_Down;
	}
	public void setDown(KtiBaum down) {
		m_Down = down;
	}
	/**
	 * Liefert den Namen eines NZK
	 * 
	 * @param kti_id - Id des KTI, dessen Namen geliefert werden soll
	 * @return KTI_NAME
	 */
	public static String getKTI_NAME(ConnectionMethods cm, int kti_id) {
		return cm.getKtiName(kti_id);
	}
	/**
	 * With no parent, builds an Instance from the KTI's own name and catalog id; otherwise climbs
	 * to the top. Example: 5 has parent 3, and 3 has parent 1, whose parent is null; data goes 3,
	 * then 1, and 1 is returned.
	 */
	public static Instance getKTI_ROOT(ConnectionMethods cm, int kti_id) {
		Instance data = cm.getParentInstance(kti_id);
		if (data == null) {
			data = new Instance(kti_id, cm.getKtiName(kti_id), new CatalogObject(cm.getCatalogId(kti_id), null, null, 0L));
		}
		else {
			Instance o = null;
			// Each pass queries the parent of the current data id and stops at the first null, so
			// data ends as the last non-null parent.
			for (o = cm.getParentInstance((int) data.getId()); o != null; o = cm.getParentInstance((int) data.getId())) {
				data = o;
			}
		}
		return data;
	}
}
