package de.daldavik.infocable.model;

import de.daldavik.infocable.model.organisation.Contact;

import java.util.Calendar;
import java.util.Optional;

/**
 * Holds information about a process that is logged on in the current database.
 * <p>
 * An instance of this class effectively does not represent a person or user.
 * The data collected here comprises: <br>
 * - the database user name<br>
 * - network data, like machine and application name<br>
 * - the project, project right and planning<br>
 * - and contact associated with a logged-on user (not the logon itself)<br>
 * <p>
 * This class additionally provides a 1:1-relation to a {@link Session}.
 */
public class Logon {
    /**
     * Link to the containing {@link Session}.
     */
    private final Session session;
    /**
     * Registered name.
     * <p>
     * That is, effectively a database user name.
     */
    private final String dbUser;
    /**
     * Registered machine name.
     * <p>
     * This name may be <em>null</em>.
     */
    private final String machine;
    /**
     * Registered application.
     * <p>
     * This name may be <em>null</em>.
     */
    private final String application;
    /**
     * Registered program.
     * <p>
     * This name may be <em>null</em>.
     */
    private final String program;
    /**
     * Registered logon time.
     */
    private final Calendar logonTime;
    /**
     * Registered project.
     * <p>
     * This project may be <em>null</em>.
     */
    private final Project project;
    /**
     * Process right within the registered project.
     */
    private final ProjectRight projectRight;
    /**
     * Registered planning.
     */
    private final Planning planning;
    /**
     * Registered contact.
     */
    private final Contact contact;

    /**
     * Creates a fully member initialized instance.
     */
    public Logon(Session session, String dbUser, String machine, String application, String program,
            Calendar logonTime, Project project, ProjectRight projectRight, Planning planning, Contact contact) {
        // No argument is checked or copied, so null values and the caller's Calendar instance are
        // stored as given.
        this.session = session;
        this.dbUser = dbUser;
        this.machine = machine;
        this.application = application;
        this.program = program;
        this.logonTime = logonTime;
        this.project = project;
        this.projectRight = projectRight;
        this.planning = planning;
        this.contact = contact;
    }

    /**
     * Returns the value of the member {@link #session}.
     */
    public Session getSession() {
        return session;
    }

    /**
     * Returns the value of the member {@link #dbUser}.
     */
    public String getDbUser() {
        return dbUser;
    }

    /**
     * Returns the value of the member {@link #machine}.
     */
    public String getMachine() {
        return machine;
    }

    /**
     * Returns the value of the member {@link #application}.
     */
    public String getApplication() {
        return application;
    }

    /**
     * Returns the value of the member {@link #program}.
     */
    public String getProgram() {
        return program;
    }

    /**
     * Returns the value of the member {@link #logonTime}.
     */
    public Calendar getLogonTime() {
        // The stored Calendar is returned as is, so a caller changing it also changes this logon's
        // time.
        return logonTime;
    }

    /**
     * Returns the value of the member {@link #project}.
     */
    public Project getProject() {
        return project;
    }

    /**
     * Returns the value of the member {@link #projectRight}.
     */
    public ProjectRight getProjectRight() {
        return projectRight;
    }

    /**
     * Returns the value of the member {@link #planning}.
     */
    public Planning getPlanning() {
        return planning;
    }

    /**
     * Returns the value of the member {@link #contact}.
     */
    public Contact getContact() {
        return contact;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        // A missing session shows as sessId=0; the database user name never appears here, and
        // every other field is left out when null rather than printed as "null".
        StringBuilder sb = new StringBuilder("Logon [sessId=" + Optional.ofNullable(session).map(Session::getId).orElse(0L));
        // The method reference is bound when this line runs, so the label ", machine=" is appended
        // even if the value is null; the same holds for every line below.
        Optional.ofNullable(machine).ifPresent(sb.append(", machine=")::append);
        Optional.ofNullable(application).ifPresent(sb.append(", application=")::append);
        Optional.ofNullable(program).ifPresent(sb.append(", program=")::append);
        Optional.ofNullable(logonTime).ifPresent(sb.append(", logonTime=")::append);
        // Only the project, planning and contact names are shown, never their own toString output.
        Optional.ofNullable(project).map(Project::getName).ifPresent(sb.append(", project=")::append);
        Optional.ofNullable(projectRight).ifPresent(sb.append(", projectRight=")::append);
        Optional.ofNullable(planning).map(Planning::getPlvName).ifPresent(sb.append(", planning=")::append);
        Optional.ofNullable(contact).map(Contact::getName).ifPresent(sb.append(", contact=")::append);
        sb.append("]");
        return sb.toString();
    }
}
