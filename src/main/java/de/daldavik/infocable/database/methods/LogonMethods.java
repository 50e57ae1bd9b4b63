package de.daldavik.infocable.database.methods;

import de.daldavik.core.database.Database;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.database.IfcaDatabaseMethods;
import de.daldavik.infocable.database.methods.organisation.OrganisationMethods;
import de.daldavik.infocable.model.Logon;
import de.daldavik.infocable.model.Planning;
import de.daldavik.infocable.model.Project;
import de.daldavik.infocable.model.ProjectRight;
import de.daldavik.infocable.model.Session;
import de.daldavik.infocable.model.organisation.Contact;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

/**
 * Reads logons and sessions; one instance per database, created on first use.
 */
public final class LogonMethods extends IfcaDatabaseMethods {
    
    private LogonMethods(Database db) {
        super(db);
    }
    
    public static LogonMethods getInstance(IfcaDatabase db) {
        LogonMethods logonMethods = db.getDatabaseMethods(LogonMethods.class);
        if(Objects.isNull(logonMethods)) {
            logonMethods = new LogonMethods(db);
            db.addDatabaseMethods(logonMethods);
        }
        return logonMethods;
    }
    /**
     * Returns the {@link Logon} information for the {@link Contact} logged on in the current database session.
     * @return the {@link Logon} information for the {@link Contact} logged on in the current database session.
     * @throws SQLException 
     */
    public Logon getProjectLogon()
    throws SQLException {
        IfcaDatabase db = getDatabase();
        return getLogon(db.getProject(), db.getDatabaseInfo().getUser());
    }
    /**
     * Returns the {@link Logon} information for the {@link Contact} which belongs to the given <code>dbUser</code>
     * and {@link Project}.
     * @param project   the {@link Project}.
     * @param dbUser    the user logged on.
     * @return the {@link Logon} information for the {@link Contact} which belongs to the given <code>dbUser</code>
     * and {@link Project}. A value of <code>null</code> is returned if no logon exists.
     * @throws SQLException 
     */
    public Logon getLogon(Project project, String dbUser)
    throws SQLException {
        // The database user is compared ignoring case; returns the first match or null.
        return getProMitglLogons(project)
                .stream()
                .filter((logon) -> (Objects.compare(logon.getDbUser(), dbUser, String.CASE_INSENSITIVE_ORDER) == 0))
                .findFirst().orElse(null);
    }
    
    /**
     * Returns an empty list for a null project; these logons carry only user, project, right,
     * planning and contact, no session or time.
     */
    public List<Logon> getProMitglLogons(Project project)
    throws SQLException {
        List<Logon> logons = new ArrayList<>(2);
        if(Objects.nonNull(project)) {
            IfcaDatabase db     = getDatabase();
            String      sql     = "select AP_ID, MITGL_RECHTE, MITGL from INFOCABLE.PRO_MITGL where PRO_ID=?";
            // The statement key uses the class's toString, so it differs from the simple-name key
            // used elsewhere.
            PreparedStatement ps = db.getPreparedStatement(LogonMethods.class + "#getProMitglLogon", sql);
            synchronized(ps) {
                ps.setLong(1, project.getId());
                try(ResultSet rs = ps.executeQuery();) {
                    Contact     contact;
                    ProjectRight projectRight;
                    Logon       logon;
                    OrganisationMethods organisationMethods = OrganisationMethods.getInstance(db);
                    while(rs.next()) {
                        contact         = organisationMethods.getContact(rs.getLong(1));
                        projectRight    = ProjectRight.getProjectRight(rs.getString(2));
                        logon           = new Logon(null, rs.getString(3), null, null, null, null, project, projectRight, db.getPlanning(), contact);
                        logons.add(logon);
                    }
                }
            }
        }
        return logons;
    }
    /**
     * Returns the {@link Contact} who belongs to the given <code>dbUser</code> and <code>plvId</code>.
     * @param plvId     the id of the planning.
     * @param dbUser    the database user.
     * @return the {@link Contact} who belongs to the given <code>dbUser</code> and <code>plvId</code>.
     * The value of <code>null</code> is returned if no contact can be found for the given parameters.
     * The value of <code>null</code> can be returned if the corresponding contact is deleted.
     */
    private Contact getContact(long plvId, String dbUser)
    throws SQLException {
        Contact contact     = null;
        IfcaDatabase    db  = getDatabase();
        String          sql = "select AP_ID"
                        + " from INFOCABLE.PRO_MITGL m, INFOCABLE.PVARIANT v"
                        + " where ?=v.PLV_ID"
                        + " and v.PRO_ID=m.PRO_ID"
                        + " and ?=MITGL";
        PreparedStatement ps = db.getPreparedStatement(LogonMethods.class + "#getContact", sql);
        synchronized(ps) {
            // A deleted contact can make getContact return null even when a row was found.
            ps.setObject(1, plvId);
            ps.setObject(2, dbUser);
            try(ResultSet rs = ps.executeQuery();) {
                if(rs.next()) {
                    contact = OrganisationMethods.getInstance(db).getContact(rs.getLong(1));
                }
            }
        }
        return contact;
    }
    
    /**
     * Reads the live sessions of the project; project must not be null. Planning may be null when
     * the session's PLV_ID is not among the project's plannings.
     */
    public Set<Logon> getLogon(Project project)
    throws Exception {
        IfcaDatabase    ifcadb      = getDatabase();
        Set<Logon>      logons      = new HashSet<>(2);
        Contact         contact;
        Collection<Planning> plannings = getPlannings(project);
        String sql = "select SESS_ID, PLV_ID, DBUSER, AP_NAME, MACHINE,"
                + " APPL_NAME, PROGRAM, LOGON_TIME"
                + " from TABLE(pdoptab.getLogonInfo(?))";
        PreparedStatement ps = ifcadb.getPreparedStatement(LogonMethods.class.getSimpleName()+".getLogon", sql);
        synchronized(ps) {
            ps.setObject(1, project.getId());
            try(ResultSet rs = ps.executeQuery();) {
                while(rs.next()) {
                    long plvId = rs.getLong(2);
                    Planning planning = plannings.stream()
                            .filter(plv -> plvId == plv.getPlvId())
                            .findFirst().orElse(null);
                    contact = getContact(plvId, rs.getString(3));
                    // DBUSER is passed as user; column 4 (AP_NAME) is read but not used.
                    logons.add(new Logon(new Session(rs.getLong(1)), rs.getString(3), rs.getString(5), rs.getString(6), rs.getString(7), getCalendar(rs.getString(8)), project, project.getProjectRight(), planning, contact));
                }
            }
        }
        return logons;
    }
    /**
     * Returns the plannings of the given <code>project</code>.
     * @param project   the {@link Project} to use.
     * @return the plannings of the given <code>project</code>.
     * @throws SQLException 
     */
    private Collection<Planning> getPlannings(Project project)
    throws SQLException {
        // Falls back to loading plannings from the database when the project has none cached.
        Collection<Planning> plannings = project.getPlannings();
        if(Objects.isNull(plannings)) {
            ProjectMethods projectMethods = ProjectMethods.getInstance(getDatabase());
            plannings = projectMethods.getPlannings(project);
        }
        return plannings;
    }
    
    /**
     * An unparsable text yields the current time rather than an error, so a logon time is never
     * null.
     */
    private Calendar getCalendar(String source)
    throws ParseException {
        Calendar calendar = Calendar.getInstance();
        try {
            Date date = DateFormat.getInstance().parse(source);
            if(date != null) {
                calendar.clear();
                calendar.setTime(date);
            }
        } catch (ParseException ex) {
            ;
        }
        return calendar;
    }
    
    public Set<Logon> getLogon()
    throws Exception {
        Set<Logon> logons = new HashSet<>();
        ProjectMethods projectMethods = ProjectMethods.getInstance(getDatabase());
        for(Project project : projectMethods.getProjects()) {
            logons.addAll(getLogon(project));
        }
        return logons;
    }
    /**
     * Returns the current project-session.
     * @return the current project-session.
     * @throws SQLException 
     */
    public Session getSession()
    throws SQLException {
        // Returns null only if the query yields no row.
        String sql = "select TO_NUMBER(userenv('sessionid')) from dual";
        try(
                Statement s = getDatabase().createStatement();
                ResultSet rs = s.executeQuery(sql);
        ) {
            if(rs.next()) {
                return new Session(rs.getLong(1));
            }
        }
        return null;
    }
    /**
     * Returns the license.
     * @return the license.
     * @throws SQLException 
     */
    public String getLicense() 
    throws SQLException {
        // Returns null when no LIZENZ entry exists.
        String sql = "select INF_WERT from inf_version where 'LIZENZ'=INF_ATTRIBUT";
        try(
                Statement s = getDatabase().createStatement();
                ResultSet rs = s.executeQuery(sql);
        ) {
            if(rs.next()) {
                return rs.getString(1);
            }
        }
        return null;
    }

}
