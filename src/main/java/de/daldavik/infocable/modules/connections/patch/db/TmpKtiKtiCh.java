/*
 * Reads the connected Oracle user and session id, builds a PL/SQL block from them and starts it as
 * an asynchronous database job that fills the patch-proposal table for the current project. When
 * the job ends, recall logs any SQL error and notifies the registered planning listeners only if
 * the job reached Done. deleteTmpKtiKtiCh reuses the user and session id captured by
 * fillTmpKtiKtiCh, so a fill must have run first. The session id is static and shared by all
 * instances, while the user is held per instance.
 */
package de.daldavik.infocable.modules.connections.patch.db;

import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.database.methods.job.DatabaseJob;
import de.daldavik.infocable.database.methods.job.DatabaseJobFactory;
import de.daldavik.infocable.database.methods.job.DatabaseJobListener;
import de.daldavik.infocable.model.factory.IfcaFactory;
import de.daldavik.infocable.modules.connections.ConnectionModule;
import de.daldavik.infocable.modules.connections.event.PlanningListener;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Die Tabelle tmp_kti_kti_ch enthält die Patchvorschläge. <br>
 * Das Befüllen der Tabelle läuft als asynchroner Datenbankjob.
 *
 */
public final class TmpKtiKtiCh implements DatabaseJobListener {
	/**
	 * MessageFormat turns doubled single quotes into one literal quote, so {0} is quoted as SQL
	 * text; e.g. user U1, session 42 and project 7 give fill_tmp_kti_kti_ch('U1', 42, modus => 2,
	 * proId => 7).
	 */
	private final static String FILL
		= "begin  p_tmp_kti_kti_ch.fill_tmp_kti_kti_ch(''{0}'', {1}, modus => 2, {2});  commit;end;";
	/**
	 * Filled by String.format, so the quotes here are literal; the autonomous transaction commits
	 * the delete apart from the caller's transaction.
	 */
	private final static String DELETE
		= "declare  PRAGMA AUTONOMOUS_TRANSACTION;begin  p_tmp_kti_kti_ch.delete_tmp_kti_kti_ch('%s', %d);  commit;end;";
	/**
	 * Returns one row with the schema user and the numeric session id.
	 */
	private final static String USER_SID = "select USER,TO_NUMBER(USERENV('SESSIONID')) from DUAL";

	private List<PlanningListener> planningListeners;
	private String user = "";
	/**
	 * Zero means no fill has recorded a session yet, or a delete has already cleared it.
	 */
	private static int sessId = 0;

	/**
	 * Oracle-Session-ID des Datenbankusers, welcher sich mit der Datenbank
	 * verbunden hat.
	 */
	public static int getSessionID() {
		return sessId;
	}

	/**
	 * Löscht die mit dem DB-User und dessen Session-ID assoziierten Daten aus
	 * der Datenbanktabelle tmp_kti_kti_ch.
	 *
	 */
	public boolean deleteTmpKtiKtiCh(IfcaDatabase database) {
		// Delete runs only when a session id was recorded.
		boolean rc = sessId > 0;
		if (rc) {
			try {
				database.execute(String.format(DELETE, user, sessId));
			} catch (SQLException ex) {
				rc = false;
				Logger.getLogger(getClass().getName()).log(Level.SEVERE, ex.getLocalizedMessage(), ex);
			}
			// Reset even after a failed delete, so a second call returns false without running
			// SQL.
			sessId = 0;
		}
		return rc;
	}

	/**
	 * Befüllt die Datenbanktabelle tmp_kti_kti_ch. Dabei wird eine neue
	 * Planung angelegt.
	 * Dieser Aufruf erlaubt ein erneutes Befüllen der Tabelle.
	 */
	public void fillTmpKtiKtiCh() {
		IfcaDatabase db = ConnectionModule.getInstance().getConnectionSupport().getDatabase();
		long proId = db.getProject().getId();
		try (Statement s = db.createStatement();
			ResultSet rs = s.executeQuery(USER_SID)) {
			Object[] params = null;
			// Only the first row is read; if there is none, params stays null and no job starts.
			while (rs.next()) {
				user = rs.getString(1);
				sessId = rs.getInt(2);
				// Passing the session id as a String stops MessageFormat from applying number
				// grouping, which could turn 12345 into 12,345.
				params = new Object[] {user, String.valueOf(sessId), "proId => " + proId};
				break;
			}
			if (Objects.nonNull(params)) {
				String plSql = MessageFormat.format(FILL, params);
				DatabaseJobFactory jobFactory = IfcaFactory.getFactory(db, DatabaseJobFactory.class);
				// Registers this object as the job listener, so recall is called when the job
				// finishes.
				jobFactory.startJob(this, plSql, 1000l);
			}
		} catch (SQLException ex) {
			Logger.getLogger(getClass().getName()).log(Level.SEVERE, ex.getLocalizedMessage(), ex);
		}
	}

	/**
	 * The list is created on first use, and a listener already present by equals is not added
	 * again.
	 */
	public void addPlanningListener(PlanningListener l) {
		if (Objects.isNull(planningListeners)) {
			planningListeners = new ArrayList<>(2);
		}
		if (!planningListeners.contains(l)) {
			planningListeners.add(l);
		}
	}

	public void removePlanningListener(PlanningListener l) {
		if (Objects.nonNull(planningListeners)) {
			planningListeners.remove(l);
		}
	}

	protected void firePlanningChanged() {
		if (Objects.nonNull(planningListeners)) {
			// Each listener's exception is caught, so the listeners after it are still notified.
			planningListeners.forEach(el -> {
				try {
					el.planningChanged();
				} catch (Exception e) {
				}
			});
		}
	}

	@Override
	public void recall(DatabaseJob databaseJob, Object... data) {
		// Logs any SQL exception the job holds; firePlanningChanged then runs only for the Done
		// state.
		Optional.ofNullable(databaseJob.getSqlException())
			.ifPresent(ex -> Logger.getLogger(TmpKtiKtiCh.class.getName())
			.log(Level.SEVERE, ex.getLocalizedMessage(), ex));
		if (databaseJob.getJobState() == DatabaseJob.JobState.Done) {
			firePlanningChanged();
		}
	}
}
