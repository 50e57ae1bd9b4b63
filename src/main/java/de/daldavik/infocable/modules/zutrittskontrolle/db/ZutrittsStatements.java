package de.daldavik.infocable.modules.zutrittskontrolle.db;

import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.database.IfcaDatabaseMethods;
import de.daldavik.infocable.modules.zutrittskontrolle.event.AccessControlModule;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;

/** Helfer klasse
 * Enthaelt nur Statische Methoden
 */
public class ZutrittsStatements extends Properties {
	
	private static final long serialVersionUID = 3411620218019199807L;
	
	private static ZutrittsStatements m_Statements=null;
    
    /**
     * Loads the SQL texts from zutrittsStatements.properties next to this class. A load failure is
     * only printed, which leaves the table empty, so getQuery then returns the keys themselves.
     */
    private ZutrittsStatements() {
		try {
			load(getClass().getResourceAsStream("zutrittsStatements.properties"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Lazy creation without synchronization; every later call keeps the first instance.
	 */
	public static void create() {
        if (m_Statements==null) {
            m_Statements=new ZutrittsStatements();
        }
    }
	
	/** Es wird die Tabelle TMP_ZUTRITT angelegt, sofern diese nicht vorhanden ist.
	 * Falls diese schon vorhanden ist, wird deren Inhalt geloescht*/
	public static void createTemporary(){
		IfcaDatabase db = AccessControlModule.getInstance().getSupport().getDatabase();
		String tableName ="TMP_ZUTRITT";
		String query = ZutrittsStatements.getQuery("TMP_ZUTRITT");
		String sql = "select TABLE_NAME from USER_TABLES where ?=TABLE_NAME";
		try {
			PreparedStatement ps = db.getPreparedStatement("ZutrittsStatements.createTemporary", sql);
			// Synchronizes on the statement returned for this key, so that setting the parameter
			// and running the query stay together for callers that get the same instance.
			synchronized(ps){
				try (Statement stmt = db.createStatement()){
					ps.setObject(1, tableName);
					try (ResultSet rs = ps.executeQuery()){
						// An existing table is only emptied. Otherwise it is created with the
						// TMP_ZUTRITT statement.
						if(rs.next()){
							stmt.execute("delete "+tableName);
						}else{
							stmt.execute(query);
						}
					}catch(SQLException e){
						// Query errors are rethrown unchecked, so only errors from obtaining the
						// statements reach the print below.
						throw new RuntimeException(e);
					}
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/** Es wird die temporaere Tabelle, welche waehrend des Programmlaufes
	 * der Zutrittssteuerung notwendig ist, wieder entfernt(DROP TABLE)*/
	public static void dropTemporary(){
		String tabName = "TMP_ZUTRITT";
		dropTable(tabName);
	}
	
	/** Leert die Tabelle, falls sie vorhanden ist, und entfernt sie anschliessend.
	 * @param tab_name Der Tabellenname*/
	private static void dropTable(String tab_name){
		IfcaDatabase db = AccessControlModule.getInstance().getSupport().getDatabase();
		String sql = "select TABLE_NAME from USER_TABLES where ?=TABLE_NAME";
		// The truncate runs inside a PL/SQL block through execute immediate, and only if the table
		// exists.
		String query = "begin  "+ 
	    		" execute immediate 'truncate table "+tab_name+"';"+
	    		"end;";
		PreparedStatement ps;
		try {
			ps = db.getPreparedStatement("ZutrittsStatements.dropTable", sql);
			synchronized(ps){
				try (Statement stmt = db.createStatement()){
					ps.setObject(1, tab_name);
					try (ResultSet rs = ps.executeQuery()){
						if(rs.next()){
							db.execute(query);
						}
					}catch(SQLException e){
						throw new RuntimeException(e);
					}
				}
				// werden verschiedene derselben Threads ausgefuehrt, wird dieser abgebrochen
				db.execute("drop Table "+tab_name+" purge");
			}
		} catch (SQLException ex) {
			// Errors with code 14452 or ORA00054_ERROR_CODE are not printed. The drop runs even
			// when the table was not found, so its error also lands here.
			int code = ex.getErrorCode();
			if(code!=14452 && code!=IfcaDatabaseMethods.ORA00054_ERROR_CODE)
				ex.printStackTrace();
		}
	}
	
	/** Es wird die temporaere Tabelle fuer das aktuelle Projekt gefuellt.
	 * @param complex Wird in die Abfrage INS_TMP_ZUTRITT eingesetzt
	 * @param frei Wird in die Abfrage INS_TMP_ZUTRITT eingesetzt
	 * */
	public static void fillTMP_ZUTRITT(String complex, String frei){
		IfcaDatabase db = AccessControlModule.getInstance().getSupport().getDatabase();
		long pro_id = db.getProject().getId();
		// The project id fills the first placeholder of INS_TMP_ZUTRITT, then complex and frei, in
		// this order.
		String sql = String.format(ZutrittsStatements.getQuery("INS_TMP_ZUTRITT"), pro_id, complex, frei);
		db.startTransaction();
		try {
			db.execute(db.prepareSql(sql));
		} catch (SQLException e) {
			e.printStackTrace();
		}
		// The commit runs even after a failed insert, whose error is only printed.
		db.commitTransaction();
	}
	/** Es wird der Wert zurueck gegeben, welcher fuer Statements
	 * herhalten muss.
	 * @param key Der Bezug des Properties
	 * @return Der SQL-Text, oder der Schluessel selbst, falls nicht vorhanden */
	public static String getQuery(String key){
		create();
		// A missing key returns the key itself, so an unknown name is passed on as SQL text.
		return new String(m_Statements.getProperty(key,key));
	}
	
	/** Es wird fuer eine Klemme die Wert-ID ermittelt.
	 * @param ktiId Die ID der Klemme
	 * @param zks_type Der Zutritt-Typ, womit der Wert hergeleitet wird
	 * @param wertId Index 0 erhaelt das Ergebnis (0, falls nichts gefunden)
	 * @return Erfolg(true), Misserfolg(false)*/
	public static boolean getWertId4KtiId(long ktiId, String zks_type, int[] wertId){
		boolean bRet=true;
		IfcaDatabase db = AccessControlModule.getInstance().getSupport().getDatabase();
		// SEL_ZKS_UA with zks_type is built first and inserted as the sub-query into SEL_UA_KTI
		// together with ktiId.
		String sub = String.format(ZutrittsStatements.getQuery("SEL_ZKS_UA"), zks_type);
		String sql = String.format(ZutrittsStatements.getQuery("SEL_UA_KTI"), sub, ktiId);
		// Reset before the query, so the caller sees 0 when no row is found and also on error,
		// where false is returned.
		wertId[0]=0;
		try (Statement s = db.createStatement(); ResultSet rs = s.executeQuery(db.prepareSql(sql));){
			if(rs.next()){
				wertId[0]= rs.getInt(1);
			}
		}catch(SQLException e2){
			bRet=false;
			e2.printStackTrace();
		}
		return bRet;
	}

	/** Es wird fuer einen TabellenNamen, und Query die Anzahl der Zeilen ermittelt
	 * @param table
	 * @param where
	 * @return Anzahl der Zeilen, 0 bei Fehler
	 * */
		
	public static int countRows(String table, String where){
			int count = 0;
			IfcaDatabase db = AccessControlModule.getInstance().getSupport().getDatabase();
			// A null where counts all rows. Errors are printed and give 0, the same as an empty
			// table.
			String sql = "select count(*) from "+table;
			if(where!=null)
				sql +=" where "+where;
			try (Statement s = db.createStatement(); ResultSet rs = s.executeQuery(db.prepareSql(sql))){
				if(rs.next()){
					count=rs.getInt(1);
				}
			}catch(SQLException e2){
				e2.printStackTrace();
			}
			return count;
		}
	
}
