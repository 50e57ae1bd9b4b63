/*
 * Base for query results stored as a Vector of rows, each row a Vector of column values. The
 * constructor loads the rows through connectMethods.initAbstract, given a query key, a column list
 * and parameters. Subclasses read cells through typed getters that replace a null cell with a
 * fallback value.
 */
package de.daldavik.infocable.modules.signalpath.db.as.model.port;

import de.daldavik.infocable.modules.signalpath.db.as.ConnectionMethods;

import java.util.Vector;

abstract class AbstractPort extends Vector<Vector<Object>> {
	private static final long serialVersionUID = -6645856917695452590L;

	protected int m_POI_ID = 0;
	protected ConnectionMethods connectMethods = null;
	
	protected AbstractPort(ConnectionMethods cm, int poi_id, String key, String select) {
		// With no explicit parameters, the only query parameter is the POI id as a string.
		this(cm, poi_id, key, select, String.valueOf(poi_id));
	}
	protected AbstractPort(ConnectionMethods cm, int poi_id, String key, String select, Object... params) {
		super();
		connectMethods = cm;
		m_POI_ID = poi_id;
		init(key, select, params);
	}
	protected ConnectionMethods getConnectionMethods() {
		return connectMethods;
	}
	protected void init(String key, String select, Object... params) {
		addAll(connectMethods.initAbstract(key, select, params));
	}
	public int getPOI_ID() {
		return m_POI_ID;
	}
	@SuppressWarnings("unchecked")
	public final Object get(int index, int col) {
		Vector<Object> v = get(index);
		Object o = null;
		if (v != null && v.size() > 0)
			o = v.get(col);
		return o;
	}
	protected final int getInt(int index, int col) {
		return getInt(index, col, 0);
	}
	protected final int getInt(int index, int col, int fake) {
		// The cast to Number accepts any numeric column type. A null cell yields fake, which is 0
		// in the two-argument form.
		Number n = (Number) get(index, col);
		if (n == null)
			n = new Integer(fake);
		return n.intValue();
	}
	protected final String getString(int index, int col) {
		return getString(index, col, "");
	}
	protected final String getString(int index, int col, String fake) {
		// A null cell yields fake, which is "" in the two-argument form, so callers can call
		// charAt or compareTo without a null check.
		String s = (String) get(index, col);
		if (s == null)
			s = fake;
		return s ;
	}
}
