/*
 * Holds the ids of a log channel, a signal path and a company, plus a status string, for one
 * logged channel entry. The referenced objects are loaded from the database on the first getter
 * call, through the matching Methods singleton, and then cached.
 */
package de.daldavik.infocable.model.instance;

import de.daldavik.core.database.Database;
import de.daldavik.infocable.database.methods.catalog.LogChannelMethods;
import de.daldavik.infocable.database.methods.connect.SignalPathMethods;
import de.daldavik.infocable.database.methods.organisation.OrganisationMethods;
import de.daldavik.infocable.model.catalog.LogChannel;
import de.daldavik.infocable.model.connect.SignalPath;
import de.daldavik.infocable.model.core.AbstractNetObject;
import de.daldavik.infocable.model.organisation.Company;

import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class LogChannelInstance extends AbstractNetObject {

	private final long lk_id;
	private final long fi_id;
	private final long swg_id;
	private final String lki_status;
	private LogChannel lk;
	private Company fi;
	private SignalPath swg;

	/**
	 * The parameter order is lkId, swgId, fiId, which differs from the field order. Swapping the
	 * two last ids compiles but loads the wrong objects.
	 */
	public LogChannelInstance(long id, long lkId, long swgId, long fiId, String name, String status) {
		super(id, name);
		this.lk_id = lkId;
		this.swg_id = swgId;
		this.fi_id = fiId;
		this.lki_status = status;
	}

	public Company getCompany(Database db) {
		// A failed or skipped load leaves the field null, so every later call queries again.
		if (fi == null) {
			setCompany(db);
		}
		return fi;
	}

	public LogChannel getLogChannel(Database db) {
		if (lk == null) {
			setLogChannel(db);
		}
		return lk;
	}

	public SignalPath getSignalPath(Database db) {
		if (swg == null) {
			setSignalPath(db);
		}
		return swg;
	}

	public void setCompany(Database db) {
		// Ids below 1 skip the query entirely, so getCompany returns null for them.
		if (fi_id < 1) {
			return;
		}
		try {
			this.fi = OrganisationMethods.getInstance(db).getCompany(fi_id);
		} catch (SQLException e) {
			Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, e);
		}
	}

	public void setLogChannel(Database db) {
		try {
			this.lk = LogChannelMethods.getInstance(db).getLogChannel(lk_id);
		} catch (SQLException e) {
			Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, e);
		}
	}

	public void setSignalPath(Database db) {
		try {
			this.swg = SignalPathMethods.getInstance(db).getSignalPathFromSwgId(swg_id);
		} catch (SQLException e) {
			Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, e);
		}
	}

	public String getStatus() {
		return lki_status;
	}
}
