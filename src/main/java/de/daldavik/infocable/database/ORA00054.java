/*
 * Recognises SQLExceptions with error codes 54 and 1013 and builds localized messages for them.
 * Each message is followed by details about other sessions returned by a table-lock query.
 * getInstance caches one instance per database. Texts come from a resource bundle beside this
 * class. Session ids are matched against the project's logons from LogonMethods and formatted line
 * by line.
 */
package de.daldavik.infocable.database;

import de.daldavik.core.database.Database;
import de.daldavik.core.util.FileUtil;
import de.daldavik.infocable.database.methods.LogonMethods;
import de.daldavik.infocable.model.Logon;
import de.daldavik.infocable.model.Planning;
import de.daldavik.infocable.model.Project;
import de.daldavik.infocable.model.organisation.Contact;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Objects;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ORA00054 extends IfcaDatabaseMethods {

    private static final String BASE_NAME = FileUtil.getPackagePath(ORA00054.class.getName()) + "/ora00054";
    private static final ResourceBundle RESOURCE = ResourceBundle.getBundle(BASE_NAME);
    
    /**
     * On the first call the instance is created and registered with the database; later calls get
     * the registered one.
     */
    public static ORA00054 getInstance(IfcaDatabase database) {
        ORA00054 ora00054 = database.getDatabaseMethods(ORA00054.class);
        if(ora00054 == null) {
            database.addDatabaseMethods(ora00054 = new ORA00054(database));
        }
        return ora00054;
    }
    
    private ORA00054(Database database) {
        super(database);
    }
            
    /**
     * Takes any object; null or a non-SQLException gives false instead of throwing.
     */
    public static boolean isSQLExceptionORA00054(Object error) {
        return (error instanceof SQLException) && (((SQLException)error).getErrorCode() == ORA00054_ERROR_CODE);
    }

    public static boolean isSQLExceptionORA01013(Object error) {
        return (error instanceof SQLException) && (((SQLException)error).getErrorCode() == ORA01013_ERROR_CODE);
    }
    
    public String getErrorMessageORA00054() {
        return RESOURCE.getString("7afbac3d-e2b0-4dc9-bb3c-95bdd874a4ef") + getLogonInformations();
    }
    
    public String getErrorMessageORA01013() {
        return RESOURCE.getString("3e310349-81ac-45da-b9dc-db24a1a03bf1") + getLogonInformations();
    }
    
    /**
     * Lists the logons of the sessions, other than the current one, that the lock-info query
     * returns. Each session id is compared with the project's logons and the first match is
     * formatted; an id with no matching logon adds nothing. Any exception is only logged, and what
     * was collected so far, possibly empty, is returned.
     */
    private String getLogonInformations() {
        IfcaDatabase db = getDatabase();
        String sql = "select distinct SESS_ID from TABLE(pdoptab.getTableLockInfo) where SESS_ID!=userenv('SESSIONID')";        
        StringBuilder sb = new StringBuilder(2);
        try(
                Statement s = db.createStatement();
                ResultSet rs = s.executeQuery(sql);
        ) {
            // Logons are loaded only when at least one session row exists; the do-while handles
            // that first row before advancing.
            if(rs.next()) {
                Set<Logon> logons = LogonMethods.getInstance(db).getLogon(db.getProject());
                sb.append("\n\n");
                do {
                    for(Logon logon : logons) {
                        if(logon.getSession().getId() == rs.getLong(1)) {
                            sb.append(getLogonInformation(logon));
                            sb.append("\n");
                            break;
                        }
                    }
                } while (rs.next());
           }
        } catch (Exception ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);  
        }
        return sb.toString();
    }
    
    /**
     * Writes one "label value" line per field. The contact and logon-time lines are left out when
     * null, but project, planning, application and machine are always written, so a null project
     * or planning makes this throw.
     */
    private String getLogonInformation(Logon logon)
    throws SQLException {
        StringBuilder sb = new StringBuilder(2);
        String format = "%s %s\n";
        Project     project     = logon.getProject();
        Planning    planning    = logon.getPlanning();
        Contact     contact     = logon.getContact();
        Calendar    calendar    = logon.getLogonTime();
        String      application = logon.getApplication();
        String      machine     = logon.getMachine();
        if(Objects.nonNull(contact)) {
            sb.append(String.format(format, RESOURCE.getString("086cf1dc-56cf-4a1c-a418-0dcfc8cdfd1f"), contact.getName()));
        }
        sb.append(String.format(format, RESOURCE.getString("0209f6b0-7430-4102-b5e5-3adfa361b9cb"), logon.getDbUser()));
        if(Objects.nonNull(calendar)) {
            // Uses the default locale's short date and time format.
            DateFormat dateFormat = SimpleDateFormat.getInstance();
            sb.append(String.format(format, RESOURCE.getString("ff7b65d3-d520-4335-88f0-cef578e92c0a"), dateFormat.format(calendar.getTime())));
        }
        sb.append(String.format(format, RESOURCE.getString("2f5a2939-7a54-411d-af66-fec9f9016f42"), project.getName()));
        sb.append(String.format(format, RESOURCE.getString("4115f675-c07c-4ac3-8f7e-9a9b497ac6f2"), planning.getPlvName()));
        sb.append(String.format(format, RESOURCE.getString("65206377-aaed-48af-b8bb-3ab1234d2fbb"), application));
        sb.append(String.format(format, RESOURCE.getString("b654daa7-0988-4343-a664-54f2a7c9358a"), machine));
        
        return sb.toString();
    }
    
}
