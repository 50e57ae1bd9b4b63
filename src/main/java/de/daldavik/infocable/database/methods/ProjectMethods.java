/*
 * Loads the projects the current user is a member of, along with each project's plannings, and
 * caches every Project and Planning by id so that each id always maps to one object. Access rights
 * come from two sources: the user's database roles, folded into a bit mask by getUserRolePrivs,
 * and the membership right stored for each project. getProjectRight and getRuleTextRight combine
 * these into the rights attached to each project. The caches are cleared when the database
 * disconnects, so later lookups read the data again. It also checks project-leader roles and calls
 * stored procedures that create or delete the current planning variant.
 */
package de.daldavik.infocable.database.methods;

import de.daldavik.core.app.Version;
import de.daldavik.core.database.Database;
import de.daldavik.core.database.DatabaseListener;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.database.IfcaDatabaseMethods;
import de.daldavik.infocable.database.IllegalDatabaseContentException;
import de.daldavik.infocable.database.methods.infrastructure.InfraStructureMethods;
import de.daldavik.infocable.model.Planning;
import de.daldavik.infocable.model.PlvTyp;
import de.daldavik.infocable.model.Project;
import de.daldavik.infocable.model.ProjectRight;
import de.daldavik.infocable.model.RuleTextRight;
import de.daldavik.infocable.model.infrastructure.CompFile;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public final
class        ProjectMethods
extends
        IfcaDatabaseMethods {

    private static final Logger PM_LOGGER = Logger.getLogger(ProjectMethods.class.getName());

    /**
     * This role is used for general use of IVKN.
     */
    public static final int ROLE_IFCA_NONE = 0;

    /**
     * This role is needed to read all objects from IC.
     */
    public static final int ROLE_IFCA_INFO_ALL = 1;

    /**
     * This role is needed to edit the catalog.
     */
    public static final int ROLE_IFCA_KATALOG = 2;

    /**
     * This role is needed to edit the communication network.
     */
    public static final int ROLE_IFCA_NETZ = 4;

    /**
     * This role is needed for full access to IVKN
     * (combination of {@code ROLE_IFCA_KATALOG} AND {@code ROLE_IFCA_NETZ}).
     */
    public static final int ROLE_IFCA_ALL = ROLE_IFCA_KATALOG | ROLE_IFCA_NETZ;

    /**
     * This role is needed to activate the function to create and edit
     * markings at the cables.
     */
    public static final int ROLE_IFCA_BESCHRIFTUNG = 8;

    public static
    ProjectMethods
    getInstance(final IfcaDatabase database) {
        ProjectMethods m = database.getDatabaseMethods(ProjectMethods.class);
        if(m == null) {
            database.addDatabaseMethods(m = new ProjectMethods(database));
        }
        return m;
    }

    /**
     * Caches keyed by database id, shared by every caller of this instance; an entry is only
     * replaced after clean().
     */
    private final Map<Long, Project> projects;
    private final Map<Long, Planning> plannings;

    private
    ProjectMethods(final IfcaDatabase database) {
        super(database);

        projects = new HashMap<>();
        plannings = new HashMap<>();

        // Cached objects belong to the connection that loaded them, so they are dropped on
        // disconnect and reloaded on the next query.
        database.addDatabaseListener(new DatabaseListener() {

                public
                void
                databaseDisconnected(final Database database) {
                    clean();
                }
        });

    }

    public
    void
    clean() {
        projects.clear();
        plannings.clear();
    }

    /**
     * Returns the project with the ID {@code id}.
     * The method will return always the same project with the ID {@code id}.
     *
     * @param id The ID, which identifies the project uniquely.
     * @param name The name of the project.
     * @param description The description of the project.
     * @param compFile The root compFile of the project; may be {@code null}.
     * @param alias The alias of the project.
     * @param plvId The ID of the planning of the project.
     * @return The project with the ID {@code id}.
     */
    public
    Project
    createProject(
            final long id,
            final String name,
            final String description,
            final CompFile compFile,
            final String alias,
            final long plvId,
            final ProjectRight right,
            final RuleTextRight ruleTextRight) {
        // The first call for an id decides all fields, including the rights; later calls with
        // other values get the cached project unchanged.
        Project project = projects.get(id);
        if(project == null) {
            projects.put(id, project = new Project(id, name, description, compFile, alias, plvId, right, ruleTextRight));
        }
        return project;
    }

    public
    Planning
    createPlanning(
            final long id, final String name,
            final String description, final PlvTyp plvType,
            final Project project, final Calendar start, final Calendar end, final long idVg) {
        // As with projects, a cached planning keeps the project and dates it was first created
        // with.
        Planning planning = plannings.get(id);
        if(planning == null) {
            planning = new Planning(id, name, description);
            planning.setPlvTyp(plvType);
            planning.setProject(project);
            planning.setPlvStartDatum(start);
            planning.setPlvEndDatum(end);
            planning.setPlvIdVg(idVg);
            plannings.put(id, planning);
        }
        return planning;
    }

    public
    void
    createAktPVariant(Planning planning)
    throws SQLException
    {
        Version version = Version.getCurrentVersion();
        // The planning id and the application name are concatenated into the procedure call.
        execute("call pdoptab.create_akt_pvariant(" + planning.getPlvId() + ", '" + version.getAppName() + "')");
    }

    public
    void
    deleteAktPVariant(Planning planning)
    throws SQLException
    {
        Version version = Version.getCurrentVersion();
        execute("call pdoptab.delete_akt_pvariant('" + version.getAppName() + "')");
    }

    private
    void
    execute(String sql)
    throws SQLException
    {
        // Failures are logged at the throwing level and passed on to the caller.
        try {
            getDatabase().execute(sql);
        }
        catch(final SQLException e) {
            PM_LOGGER.throwing(getClass().getName(), "execute(String)", e);
            throw e;
        }
    }

    /**
     * Returns the project with the ID <code>proId</code>
     * The method will return always the same project with the ID <code>proId</code>.
     *
     * @param proId The ID, which identifies the project uniquely.
     * @return The project with the ID <code>id</code> or <code>null</code> if there
     *         is no project with ID <code>proId</code>.
     * @throws SQLException If an error occurs while connecting to the database.
     */
    public
    Project
    getProject(final long proId)
    throws SQLException {
        // Only the cache is checked first; a miss queries the database and fills the cache through
        // createProject.
        Project project = this.projects.get(proId);
        if(project == null) {
            final IfcaDatabase ifcadb = getDatabase();
            final String sql = "select p.PRO_ID, p.PRO_NAME, p.PRO_BESCHR, p.PRO_CPF_ID, "
                                + "      p.PRO_ALIAS, p.PLV_ID, upper(m.MITGL_RECHTE) "
                                + "from INFOCABLE.PRO_MITGL m, INFOCABLE.PROJEKT p "
                                + "where p.PRO_ID=? and "
                                + "p.PRO_ID=m.PRO_ID and "
                                + "m.MITGL=?";
            final PreparedStatement ps = ifcadb.getPreparedStatement("ProjectMethods.getProject", sql);
            synchronized(ps) {
                ps.setObject(1, proId);
                // The membership name is matched in upper case, so the stored PRO_MITGL.MITGL
                // value must be upper case to match, since this query does not upper-case the
                // column as getProjects does.
                ps.setObject(2, ifcadb.getUser().toUpperCase());
                try (ResultSet rs = ps.executeQuery()) {
                    if(rs.next()) {
                        // Role privileges are read only when a membership row exists; with no row
                        // the method returns null and caches nothing.
                        final int userRole = getUserRolePrivs();
                        project = createProject(rs.getLong(1), rs.getString(2), rs.getString(3),
                            InfraStructureMethods.getInstance(ifcadb).getCompFile(rs.getLong(4)),
                            rs.getString(5), rs.getLong(6),
                            getProjectRight(userRole, rs.getString(7)), getRuleTextRight(userRole));
                    }
                }
            }
        }
        // Returns the cached or newly created project, or null when the user is not a member.
        return project;
    }

    public
    List<Project>
    getProjects()
    throws SQLException {
        final List<Project> projs = new ArrayList<>(2);

        final IfcaDatabase db = getDatabase();
        final InfraStructureMethods infraStructureMethods = InfraStructureMethods.getInstance(db);

        final String sql = "select p.PRO_ID, p.PRO_NAME, p.PRO_BESCHR, p.PRO_CPF_ID, "
                                + "p.PRO_ALIAS, p.PLV_ID, upper(m.MITGL_RECHTE) "
                                + "from PROJEKT p, PRO_MITGL m "
                                + "where upper(m.MITGL)=? and "
                                + "p.PRO_ID=m.PRO_ID "
                                + "order by p.PRO_NAME, p.PRO_ID";
        final PreparedStatement ps = db.getPreparedStatement(ProjectMethods.class + "#getProjects", sql);

        synchronized(ps) {
            // The role mask is read once per call and applied to every row, so all projects in the
            // list get rights from the same role set.
            final int userRole = getUserRolePrivs();
            ps.setString(1, db.getUser().toUpperCase());
            try (ResultSet rs = ps.executeQuery()) {

                while(rs.next()) {

                    // Each project's root compFile is resolved by its PRO_CPF_ID through the
                    // infrastructure methods.
                    final CompFile compFile = infraStructureMethods.getCompFile(rs.getLong(4));

                    final Project project = createProject(rs.getLong(1), rs.getString(2), rs.getString(3),
                        compFile, rs.getString(5), rs.getLong(6),
                        getProjectRight(userRole, rs.getString(7)), getRuleTextRight(userRole));
                    projs.add(project);

                }

            }

        }

        return projs;
    }

    public
    List<Planning>
    getPlannings(final Project project)
    throws SQLException {
        final List<Planning> plns = new ArrayList<>(2);

        final Database db = getDatabase();
        // Only plannings of type BEZ or PLV are selected; a null PLV_GESPERRT counts as 'N', so
        // rows are excluded only when the column holds another value.
        final String sql = "select PLV_ID, PRO_ID, PLV_NAME, PLV_BESCHR, PLV_ID_VG, "
            + "PLV_START_DATUM, PLV_END_DATUM, upper(PLV_TYP) PLV_TYP "
            + "  from PVARIANT v "
            + " where v.PRO_ID = ? "
            + "   and upper(PLV_TYP)=ANY('BEZ','PLV') "
            + "   and upper(NVL(PLV_GESPERRT, 'N'))='N' ";

        final PreparedStatement ps = db.getPreparedStatement("ProjectMethods.getPlannings", sql);

        // Like the other queries, this shared statement is used while holding its lock.
        synchronized(ps) {
        ps.setLong(1, project.getId());
        try (ResultSet rs = ps.executeQuery()) {

            while(rs.next()) {

                final String plvType = rs.getString(8);
                final PlvTyp pt = PlvTyp.getPlanningType(plvType);
                // A type that PlvTyp does not recognize stops the whole load with an exception
                // instead of skipping the row.
                if(pt == null) {
                    throw new IllegalDatabaseContentException("The planning type "
                            + plvType.toUpperCase() + " is unknown (PVARIANT.PLV_TYP).");
                }
                    final Planning plv = createPlanning(rs.getLong(1), rs.getString(3),
                        rs.getString(4), pt, project,
                        getCalendar(rs.getDate(6)),
                        getCalendar(rs.getDate(7)), rs.getLong(5));
                plns.add(plv);

            }

        }
        }

        // The order is by planning type, then name, then id; for example, two plannings of the
        // same type both named "A" with ids 7 and 3 end up with id 3 first.
        Collections.sort(plns, (p1, p2) -> {
            int ret = p1.getPlvTyp().compareTo(p2.getPlvTyp());
            if(ret == 0) {
                ret = p1.getPlvName().compareTo(p2.getPlvName());
                if(ret == 0) {
                    ret = (int)(p1.getPlvId() - p2.getPlvId());
                }
            }
            return ret;
        });
        // The project's planning list is replaced with this fresh, sorted list on every call.
        project.setPlannings(plns);
        return plns;

    }

    @SuppressWarnings("UseOfObsoleteDateTimeApi")
    private
    Calendar
    getCalendar(final Date date) {
        // A null SQL date gives a null Calendar, so a missing start or end date stays null on the
        // planning.
        Calendar cal = null;
        if(date != null) {
            cal = Calendar.getInstance();
            cal.clear();
            cal.setTime(date);
        }
        return cal;
    }

    /**
     * Returns whether the user is an project leader or not.
     *
     * @return {@code true}, if the user is project leader; {@code false}, otherwise.
     */
    public
    boolean
    isProjectLeader(final long proId) {
        boolean bRet = false;

        try {
            final Database db = getDatabase();
            String sql = "select count(*) from USER_ROLE_PRIVS r, PROJEKT p "
                    + " where r.GRANTED_ROLE='R_IFCA_PROJL' "
                    + "   and p.PRO_LEITER=r.USERNAME ";
            // A proId of zero or less drops the project filter, so the result is true if the user
            // leads any project and holds R_IFCA_PROJL.
            if(proId > 0) {
                sql += "   and p.PRO_ID=" + proId;
            }
            try(   Statement s = db.createStatement();
                ResultSet rs = s.executeQuery(sql)) {
                if(rs.next()) {
                    bRet = rs.getInt(1) > 0;
                }
            }
        }   catch(final SQLException e) {
            PM_LOGGER.log(Level.SEVERE, null, e);
        }

        return bRet;
    }

    public
    boolean
    isProjectsEditor() {
        // Any database error is logged and the method answers false, as isProjectLeader does.
        boolean bRet = false;

        try {
            final Database db = getDatabase();
            final String sql = "select count(*) from USER_ROLE_PRIVS where GRANTED_ROLE='R_IFCA_PROJL'";
            try(   Statement s = db.createStatement();
                ResultSet rs = s.executeQuery(sql)) {
                if(rs.next()) {
                    bRet = rs.getInt(1) > 0;
                }
            }
        }   catch(final SQLException e) {
            PM_LOGGER.log(Level.SEVERE, null, e);
        }

        return bRet;
    }

    private
    ProjectRight
    getProjectRight(final int userRolePrivs, final String projectRights)
    throws IllegalDatabaseContentException {

        // Unknown membership rights are rejected before any role checks are made.
        final ProjectRight pr = ProjectRight.getProjectRight(projectRights);
        if(pr == null) {
            throw new IllegalDatabaseContentException("The project right '"
                    + projectRights.toUpperCase() + "' is unknown (PRO_MITGL.MITGL_RECHTE).");
        }

        // Rights other than READ and WRITE, and a role mask of zero, leave the result at NONE.
        ProjectRight right = ProjectRight.NONE;
        if(userRolePrivs == ROLE_IFCA_NONE) {
            right = ProjectRight.NONE;
        }   else {
            if(pr == ProjectRight.READ) {
                right = ProjectRight.READ;
            }   else if(pr == ProjectRight.WRITE) {
                // WRITE membership needs the NETZ bit as well; for example, a mask of 1 (INFO_ALL
                // only) gives 1 & 4 = 0 and is reduced to READ, while R_IFCA_ALL gives 6 & 4 = 4
                // and keeps WRITE.
                if((userRolePrivs & ROLE_IFCA_NETZ) == ROLE_IFCA_NETZ) {
                    right = ProjectRight.WRITE;
                }   else {
                    right = ProjectRight.READ;
                }
            }
        }

        return right;
    }

    private
    RuleTextRight
    getRuleTextRight(final int userRolePrivs) {

        RuleTextRight right = RuleTextRight.NONE;
        // For example, a mask of 14 (KATALOG, NETZ and BESCHRIFTUNG) contains bit 8 and so grants
        // RULETEXT.
        if((userRolePrivs & ROLE_IFCA_BESCHRIFTUNG) == ROLE_IFCA_BESCHRIFTUNG) {
            right = RuleTextRight.RULETEXT;
        }
        return right;
    }

    private
    int
    getUserRolePrivs() {

        // Bits are ORed over all direct and role-inherited grants, so duplicates are harmless and
        // unrecognized role names add nothing.
        int grantedRole = ROLE_IFCA_NONE;
        try {

            final Database db = getDatabase();
            final String sql = "select GRANTED_ROLE from USER_ROLE_PRIVS "
                                    + " union all select GRANTED_ROLE from ROLE_ROLE_PRIVS";
            try(   Statement s = db.createStatement();
                ResultSet rs = s.executeQuery(sql)) {

                while(rs.next()) {
                    final String role = rs.getString(1);
                    // Names are compared ignoring case; R_IFCA_ALL sets both the KATALOG and NETZ
                    // bits at once.
                    if(role.compareToIgnoreCase("R_IFCA_INFO_ALL") == 0) {
                        grantedRole |= ROLE_IFCA_INFO_ALL;
                    }
                    else if(role.compareToIgnoreCase("R_IFCA_ALL") == 0) {
                        grantedRole |= ROLE_IFCA_ALL;
                    }
                    else if(role.compareToIgnoreCase("R_IFCA_NETZ") == 0) {
                        grantedRole |= ROLE_IFCA_NETZ;
                    }
                    else if(role.compareToIgnoreCase("R_IFCA_KATALOG") == 0) {
                        grantedRole |= ROLE_IFCA_KATALOG;
                    }
                    else if(role.compareToIgnoreCase("R_IFCA_BESCHRIFTUNG") == 0) {
                        grantedRole |= ROLE_IFCA_BESCHRIFTUNG;
                    }

                }

            }

        }   catch(final SQLException e) {
            // On failure, the bits gathered before the error are still returned rather than being
            // reset to none.
            PM_LOGGER.throwing(ProjectMethods.class.getName(), "getUserRolePrivs()", e);
        }

        return grantedRole;
    }

}
