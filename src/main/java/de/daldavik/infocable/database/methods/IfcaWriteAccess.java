/*
 * Default permission checks for parts bound to the application database. An object is editable
 * only if it is non-null, the project grants WRITE with a full license for the module, and it has
 * neither lock status and no unsupported crafts. Project and rule-text rights fall back to NONE
 * when reading them throws.
 */
package de.daldavik.infocable.database.methods;

import de.daldavik.core.app.license.LicenseType;
import de.daldavik.core.app.license.Modules;
import de.daldavik.core.util.debug.LoggingHandler;
import de.daldavik.infocable.database.IfcaDatabaseCompound;
import de.daldavik.infocable.database.methods.flag.FlagMethods;
import de.daldavik.infocable.model.ProjectRight;
import de.daldavik.infocable.model.RuleTextRight;
import de.daldavik.infocable.model.core.NetObject;
import de.daldavik.infocable.model.status.BaseStatus;
import de.daldavik.infocable.model.status.Status;

import java.sql.SQLException;
import java.util.Collection;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;

public interface IfcaWriteAccess extends IfcaDatabaseCompound {

    /**
     * The {@link Logger}.
     */
    public final static Logger LOG = getLogger();

    /**
     * Runs once when the interface is initialized and attaches the shared logging handler to the
     * logger.
     */
    static Logger getLogger() {
        Logger logger = Logger.getLogger(IfcaWriteAccess.class.getName());
        logger.addHandler(LoggingHandler.getInstance());
        return logger;
    }

    /**
     * Returns whether the <code>netObject</code> is editable.
     * @param netObject     the {@link NetObject} to check.
     * @return whether the <code>netObject</code> is editable.
     */
    public default boolean isEditable(NetObject netObject) {
        // Short-circuiting means the flag queries run only for a non-null object when write access
        // is granted.
        return Objects.nonNull(netObject)
                && hasWriteAccess()
                && statusAndCraftCheck(netObject);
    }

    /**
     * Returns whether this {@link IfcaWriteAccess} has write access regarding the {@link ProjectRight}
     * and the license.
     *
     * @return whether this {@link IfcaWriteAccess} has write access.
     */
    public default boolean hasWriteAccess() {
        // getModule can be overridden so the license of another module is checked.
        return getProjectRight() == ProjectRight.WRITE && getModule().getLicenseType() == LicenseType.FullLicense;
    }

    public default ProjectRight getProjectRight() {
        // Any runtime failure along this chain, such as a missing database or project, counts as
        // no right.
        try{
            return getDatabase().getProject().getProjectRight();
        }
        catch(RuntimeException ex) {
            // can occur if project is null
            return ProjectRight.NONE;
        }
    }

    public default RuleTextRight getRuleTextRight() {
        try{
            return getDatabase().getProject().getRuleTextRight();
        }
        catch(RuntimeException ex) {
            return RuleTextRight.NONE;
        }
    }

    public default Modules getModule() {
        return Modules.INFOCABLE;
    }

    /**
     * An SQLException while reading flags is logged and makes the object non-editable instead of
     * being thrown.
     */
    public default boolean statusAndCraftCheck(NetObject netObject) {
        try{
            FlagMethods     flagMethods = FlagMethods.getInstance(getDatabase());
            // Only the two lock statuses are asked for; if either is returned, editing is refused.
            Collection<Status> status  = flagMethods.getStatus(netObject, BaseStatus.LOCK_ATTRIBUTES, BaseStatus.LOCK_CHECKED_OUT);
            return status.isEmpty() && flagMethods.getUnsupportedCrafts(netObject).isEmpty();
        }
        catch(SQLException ex) {
            LOG.log(Level.SEVERE, ex.getLocalizedMessage(), ex);
            return false;
        }
    }

}
