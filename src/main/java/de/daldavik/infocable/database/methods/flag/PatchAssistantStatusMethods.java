/*
 * Creates and removes the special statuses used by the patch assistant, working through the flag,
 * instance and port-instance database methods. Removing a status unlinks it from every instance
 * and port instance that carries it, both in the database and on the loaded objects, and only then
 * deletes the status row. Inserting first creates the status under a placeholder name, because the
 * final name includes the database id. It then attaches the lock and information base statuses and
 * rewrites the name and description.
 */
package de.daldavik.infocable.database.methods.flag;

import de.daldavik.core.database.Database;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.database.IfcaDatabaseMethods;
import de.daldavik.infocable.database.methods.instance.InstanceMethods;
import de.daldavik.infocable.database.methods.instance.port.PortInstanceMethods;
import de.daldavik.infocable.model.core.NetObject;
import de.daldavik.infocable.model.res.StatusResourceUtil;
import de.daldavik.infocable.model.status.BaseStatus;
import de.daldavik.infocable.model.status.Status;
import de.daldavik.infocable.model.status.StatusObject;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Optional;

public class PatchAssistantStatusMethods extends IfcaDatabaseMethods {

    /**
     * Formats the date with the full year, a two-digit month and a two-digit day, with no
     * separators.
     */
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyMMdd");

    /**
     * Reuses the methods object already registered with this database; otherwise it creates one,
     * registers it and returns what addDatabaseMethods returns.
     */
    public static PatchAssistantStatusMethods getInstance(Database database) {
        return Optional.ofNullable(database.getDatabaseMethods(PatchAssistantStatusMethods.class))
                .orElseGet(() -> database.addDatabaseMethods(new PatchAssistantStatusMethods(database)));
    }

    private PatchAssistantStatusMethods(Database database) {
        super(database);
    }

    /**
     * The caller chooses T, and the elements are cast to it unchecked, so each instance and port
     * must really be both a NetObject and a StatusObject.
     */
    public <T extends NetObject & StatusObject> void removePatchAssistantStatus(Status status) throws SQLException {
        IfcaDatabase database = getDatabase();
        FlagMethods flagMethods = FlagMethods.getInstance(database);
        InstanceMethods instanceMethods = InstanceMethods.getInstance(database);
        PortInstanceMethods portInstanceMethods = PortInstanceMethods.getInstance(database);

        Collection<Status> states = new ArrayList<>(2);
        List<T> instances = new ArrayList<>(2);
        List<T> ports = new ArrayList<>(2);
        // Both lists are filled before anything is removed, so the database update and the
        // in-memory update cover the same objects.
        instanceMethods.getInstances(status).forEach(i -> instances.add((T) i));
        portInstanceMethods.getPortInstancesByStatus(status).forEach(p -> ports.add((T) p));
        states.add(status);

        // The links in the database are removed first, then the status is dropped from the
        // matching loaded objects.
        flagMethods.removeStatus(instances, states);
        instances.forEach(i -> i.removeStatus(status));

        flagMethods.removeStatus(ports, states);
        ports.forEach(p -> ((StatusObject) p).removeStatus(status));

        // The status row is deleted only after every instance and port link to it has been
        // removed.
        flagMethods.deleteStatus(status);
    }

    /**
     * The exchange flag selects both the placeholder name and which resource text goes into the
     * description.
     */
    public <T extends NetObject & StatusObject> Status insertPatchassistantStatus(T instance, T parent, boolean exchange) throws SQLException {
        IfcaDatabase database = getDatabase();
        FlagMethods flagMethods = FlagMethods.getInstance(database);
        String name = (exchange) ? "E" : "I";
        String shortname = StatusResourceUtil.getString("0887b8e0-dcd7-486f-841d-d759677123d7");
        String description = "";
        // The name and description here are placeholders; the real name needs the id that this
        // insert assigns.
        Status status = flagMethods.insertStatus(name, shortname, description);
        // Attaches seven lock base statuses and one INFORMATION base status to the new status.
        flagMethods.addBaseStatus(status,
                BaseStatus.LOCK_ATTRIBUTES,
                BaseStatus.LOCK_MOVING,
                BaseStatus.LOCK_DELETION,
                BaseStatus.LOCK_DISCONNECTION,
                BaseStatus.LOCK_CONNECTION,
                BaseStatus.LOCK_BUILD_IN,
                BaseStatus.LOCK_CHECKED_OUT,
                BaseStatus.INFORMATION);

        // status id zero-padded to ten digits
        name = StatusResourceUtil.getString("adc23477-04c6-4bfe-9b5c-a60de7832223") +
                dateFormat.format(new Date()) +
                "-" +
                String.format("%1$10s", status.getId()).replace(' ', '0');
        // The description is a header line, followed by the exchange-specific or the other phrase,
        // the instance name, a joining text and the parent name.
        description = StatusResourceUtil.getString("321e9025-56ed-4904-b632-0421d0f4ad4f") + "\n" +
                ((exchange) ? StatusResourceUtil.getString("a328834b-08c9-4bc7-b79b-bf88d54979bf") : StatusResourceUtil.getString("957fbd4a-d9c6-469c-9e9d-c2fd244b565a")) +
                " " +
                instance.getName() +
                StatusResourceUtil.getString("59fb2087-a76e-46a8-ab0a-39946e36f5c9") +
                " " +
                parent.getName();
        // Overwrites the placeholder name and empty description and keeps the same short name. For
        // example, id 42 gives a name that ends in the date, a hyphen and 0000000042.
        flagMethods.updateStatus(status, name, shortname, description);
        return status;
    }
}
