/*
 * Shared base for the HTML tooltip builders: it keeps the database supplier and the HTML fragments
 * that subclasses concatenate, and adds helpers for a structure name and a status block. The
 * status block is read through FlagMethods. A SQLException there is logged and yields an empty
 * block, so subclasses can append it without handling errors.
 */
package de.daldavik.infocable.geom.app.view.tooltip;

import de.daldavik.core.database.Database;
import de.daldavik.core.tooltip.Tooltip;
import de.daldavik.core.util.debug.DebugUtil;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.database.methods.flag.FlagMethods;
import de.daldavik.infocable.model.catalog.Structure;
import de.daldavik.infocable.model.core.NetObject;
import de.daldavik.infocable.model.status.BaseStatus;
import de.daldavik.infocable.model.status.Status;
import de.daldavik.infocable.ui.util.text.IfcaStringConverter;

import java.sql.SQLException;
import java.util.Collection;
import java.util.Collections;
import java.util.function.Supplier;
import java.util.logging.Level;
import java.util.logging.Logger;

abstract class AbstractTooltip<T> implements Tooltip<T> {

    protected static final String LINE_BREAK = "<br>";
    protected static final String HTML_START = "<html>";
    protected static final String HTML_END = "</html>";

    protected static final int MAX_DESCRIPTION = 80;

    /**
     * Read once when the tooltip object is created; subclasses hand it to
     * InstanceTooltip.getDebugInfo.
     */
    protected final boolean debug = DebugUtil.isDebug();

    /**
     * Queried anew on each database access, so every lookup uses whatever database the supplier
     * returns at that moment.
     */
    protected final Supplier<IfcaDatabase> databaseSupplier;

    protected AbstractTooltip(Supplier<IfcaDatabase> supplier) {
        this.databaseSupplier = supplier;
    }

    protected String getStructureText(Structure structure) {
        return IfcaStringConverter.getText(structure).orElse(structure.getLabel());
    }

    protected String getStatusText(NetObject netObject) {
        final Collection<Status> statusCollection = getStatusCollection(netObject);
        // The size check guarantees a non-empty stream for get(); e.g. statuses A and B give
        // "Status:<br>&nbsp;&nbsp;&nbsp;A<br>&nbsp;&nbsp;&nbsp;B<br>".
        if (statusCollection.size() > 0) {
            return "Status:<br>" + statusCollection.stream()
                    .map(status -> "&nbsp;&nbsp;&nbsp;" + status.getName() + "<br>")
                    .reduce((t, u) -> t + u).get();
        } else {
            return "";
        }
    }

    private Collection<Status> getStatusCollection(NetObject netObject) {
        try {
            final Database db = databaseSupplier.get();
            final FlagMethods flagMethods = FlagMethods.getInstance(db);
            return flagMethods.getStatus(netObject, BaseStatus.values());
        } catch (SQLException ex) {
            // Only logged at SEVERE; the caller gets an empty list and therefore an empty status
            // block.
            Logger.getLogger(this.getClass().getName()).log(
                    Level.SEVERE, ex.getLocalizedMessage(), ex);
        }
        return Collections.emptyList();
    }

}
