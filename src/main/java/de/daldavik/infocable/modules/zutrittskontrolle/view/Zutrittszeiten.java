/*
 * Links time periods to the object or contact selected in the ImplVerwaltung table by writing
 * KTI_ID and PER_ID pairs to the KTI_ZUTRITT~ table, with each statement passed through
 * prepareSql. The day rows held in the inherited table can be copied as new Tage objects onto one
 * key instance or onto a list of keys.
 */
package de.daldavik.infocable.modules.zutrittskontrolle.view;

import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.model.core.NetObject;
import de.daldavik.infocable.model.instance.Instance;
import de.daldavik.infocable.model.organisation.Contact;
import de.daldavik.infocable.modules.zutrittskontrolle.event.AccessControlModule;
import de.daldavik.infocable.modules.zutrittskontrolle.model.Tage;

import java.sql.SQLException;
import java.util.List;
import java.util.Objects;

import javax.swing.table.DefaultTableModel;

public class Zutrittszeiten extends Periods {

	private static final long serialVersionUID = -3389835420203058824L;
	
	private final ImplVerwaltung verwaltung;

	public Zutrittszeiten(ImplVerwaltung verwaltung) {
		this.verwaltung = verwaltung;
	}

	/**
	 * Uses the id of a NetObject or Contact selection. Any other selection, including null, gives
	 * 0.
	 */
	@Override
	public long getHostId() {
		long hostId = 0;
		Object obj = verwaltung.getTableSelectionV();
		if (obj instanceof NetObject) {
			hostId = ((NetObject)obj).getId();
		} else if (obj instanceof Contact) {
			hostId = ((Contact)obj).getId();
		}
		return hostId;
	}

	@Override
	public String getPeriodSqlFilterByHostId(long hostId) {
		// %d formats the long host id, so only digits enter the SQL text.
		return String.format("select PER_ID from INFOCABLE.KTI_ZUTRITT~ where KTI_ID=%d",hostId);
	}

	@Override
	public String getPeriodSqlFilterByHostTable() {
		return "select PER_ID from INFOCABLE.KTI_ZUTRITT~";
	}

	@Override
	public void savePeriodHost(long hostId, long perId) throws SQLException {
		IfcaDatabase db = AccessControlModule.getInstance().getSupport().getDatabase();
		String sql = "insert into INFOCABLE.KTI_ZUTRITT~ (KTI_ID, PER_ID) values (%1$d,%2$d)";
		sql = String.format(sql,hostId,perId);
		db.execute(db.prepareSql(sql));
	}

	@Override
	public void deletePeriodHost(long perId) throws SQLException {
		IfcaDatabase db = AccessControlModule.getInstance().getSupport().getDatabase();
		String sql = String.format("delete INFOCABLE.KTI_ZUTRITT~ where PER_ID=%d",perId);
		db.execute(db.prepareSql(sql));
	}

	@Override
	public void deletePeriodTimeHost(long petId) throws SQLException {
		
	}

	@Override
	public void initPeriods(long hostId) {
		setTageTableData(hostId);
	}

	@Override
	public void initTimes() {
		initDaysCb();
	}
	
	/**
	 * Returns false unless obj is an Instance. Otherwise it saves a copy of each column 0 Tage row
	 * under the key's id and stops at the first save returning false. An empty table returns true.
	 */
	public boolean copy(Object obj) throws SQLException {
		boolean bRet = obj instanceof Instance ;
		if (bRet) {
			Instance key = (Instance)obj;
			DefaultTableModel model = (DefaultTableModel)table.getModel();
			for (int i=0;bRet && i<model.getRowCount();i++) {
				Tage tage = (Tage)model.getValueAt(i, 0);
				bRet = save(key.getId(),new Tage(tage),true);
			} 
		}
		return bRet;
	}
	
	/**
	 * Returns false for a null or empty list. Each day row is saved for every key, and every
	 * element must be an Instance or the cast throws. A false save ends the inner loop via break
	 * and the outer loop via its bRet condition.
	 */
	public boolean save(List<Object> newKeys) throws SQLException {
		boolean bRet;
		if (bRet = Objects.nonNull(newKeys) && newKeys.size() > 0) {
			DefaultTableModel model = (DefaultTableModel)table.getModel();
			for (int i=0;bRet && i<model.getRowCount();i++) {
				Tage tage = (Tage)model.getValueAt(i, 0);
				for (Object key : newKeys) {
					if (!(bRet = save(((Instance)key).getId(),new Tage(tage),true))) {
						break;
					}
				}
			} 
		}	
		return bRet;
	}

}
