/*
 * Writes a signalpath patch to the database: new ppvs are attached to their signalpaths, new
 * signalpaths are inserted first, replaced signalpaths are deleted and kept ones are renamed.
 * insertNewPpvSignalpaths runs the whole sequence and inverts the ppv-to-signalpath assignment, so
 * insertSwgPpv handles one signalpath together with all its new ppvs. All writes go through
 * ConnectionMethods.
 */
package de.daldavik.infocable.modules.connections.signalpaths.db;

import de.daldavik.core.database.Database;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.database.IfcaDatabaseMethods;
import de.daldavik.infocable.model.connect.SignalPath;
import de.daldavik.infocable.modules.connections.connect.db.ConnectionMethods;
import de.daldavik.infocable.modules.connections.signalpaths.model.ExistingPpv;
import de.daldavik.infocable.modules.connections.signalpaths.model.NewPpv;
import de.daldavik.infocable.modules.connections.signalpaths.model.PatchDataUtil;
import de.daldavik.infocable.modules.connections.signalpaths.model.RenameableSignalpath;
import de.daldavik.infocable.modules.connections.signalpaths.model.SignalpathPatchData;

import java.sql.SQLException;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.stream.Collectors;

public class SignalpathPatchMethods extends IfcaDatabaseMethods {

    /**
     * Returns the instance registered with the database, creating and registering one on the first
     * request so later calls share it.
     */
    public static SignalpathPatchMethods getInstance(IfcaDatabase database) {
        SignalpathPatchMethods m = database.getDatabaseMethods(SignalpathPatchMethods.class);
        if (m == null) {
            database.addDatabaseMethods(m = new SignalpathPatchMethods(database));
        }
        return m;
    }

    public SignalpathPatchMethods(Database database) {
        super(database);
    }

    /**
     * Writes nothing and returns false if any new ppv has no signalpath; otherwise it inserts,
     * deletes and renames in that order and returns true. With no new ppvs at all, allMatch is
     * true, so deletions and renames still run.
     */
    public boolean insertNewPpvSignalpaths(SignalpathPatchData data) throws SQLException {
        Map<NewPpv, Set<RenameableSignalpath>> newPpvSignalpaths = new LinkedHashMap<>();
        data.streamNewPpvs().forEach(p -> newPpvSignalpaths.put(p, PatchDataUtil.streamAllSignalpaths(data, p).collect(Collectors.toSet())));
        boolean bRet = newPpvSignalpaths.values().stream().allMatch(v -> !v.isEmpty());
        if (bRet) {
            Map<RenameableSignalpath, Collection<NewPpv>> signalpaths = turnMap(newPpvSignalpaths);
            for (Entry<RenameableSignalpath, Collection<NewPpv>> e : signalpaths.entrySet()) {
                insertSwgPpv(data, e.getKey(), e.getValue());
            }
            // delete obsolete swgs.
            Collection<SignalPath> toDelete = data.streamExistingPpvs().flatMap(e -> e.streamExistingSignalpaths()).filter(s -> s.getReplacing() != null).map(s -> s.getExisting().getSignalPath()).collect(Collectors.toSet());
            IfcaDatabase db = getDatabase();
            ConnectionMethods cm = ConnectionMethods.getInstance(db);
            for (SignalPath del : toDelete) {
                cm.deleteSignalpath(del);
            }
            // rename swgs
            Collection<RenameableSignalpath> toRename = data.streamExistingPpvs().flatMap(e -> e.streamExistingSignalpaths()).filter(e -> e.getReplacing() == null).map(e -> e.getExisting()).filter(s -> !s.getName().equals(s.getSignalPath().getName())).collect(Collectors.toSet());
            for (RenameableSignalpath rename : toRename) {
                cm.updateSwgBez(rename.getId(), rename.getName());
            }
        }
        return bRet;
    }

    /**
     * Inverts the assignment, for example ppv A -> {s1, s2} and B -> {s1} gives s1 -> [A, B] and
     * s2 -> [A]; each list follows the order of the outer map.
     */
    private Map<RenameableSignalpath, Collection<NewPpv>> turnMap(Map<NewPpv, Set<RenameableSignalpath>> map) {
        Map<RenameableSignalpath, Collection<NewPpv>> turnedMap = new LinkedHashMap<>();
        for (Entry<NewPpv, Set<RenameableSignalpath>> e : map.entrySet()) {
            NewPpv ppv = e.getKey();
            for (RenameableSignalpath s : e.getValue()) {
                Collection<NewPpv> ppvs = turnedMap.get(s);
                if (ppvs == null) {
                    ppvs = new LinkedList<>();
                    turnedMap.put(s, ppvs);
                }
                ppvs.add(ppv);
            }
        }
        return turnedMap;
    }

    /**
     * A negative id marks a signalpath not yet stored: it is inserted under its edited name, and
     * the id read from it after the insert is used for every link below.
     */
    private void insertSwgPpv(SignalpathPatchData data, RenameableSignalpath sp, Collection<NewPpv> newPPvs) throws SQLException {
        long spId = sp.getId();
        if (spId < 0) {
            // insert a new signalpath
            SignalPath newSignalpath = sp.getSignalPath();
            newSignalpath.setName(sp.getName());
            ConnectionMethods cm = ConnectionMethods.getInstance(getDatabase());
            cm.insertNewSignalpath(newSignalpath);
            spId = newSignalpath.getId();
        }
        IfcaDatabase db = getDatabase();
        ConnectionMethods cm = ConnectionMethods.getInstance(db);
        // add new ppvs
        for (NewPpv ppv : newPPvs) {
            cm.insertSignalpathPpv(spId, ppv.getId());
        }
        // Collects existing ppvs whose signalpath is replaced by sp or to which sp is added;
        // collecting their ids in a set links a ppv once even if it matches both.
        Collection<ExistingPpv> existingPpvs = new HashSet<>();
        existingPpvs.addAll(data.streamExistingPpvs().filter(p -> p.streamExistingSignalpaths().anyMatch(e -> e.getReplacing() != null && e.getReplacing().equals(sp))).collect(Collectors.toSet()));
        existingPpvs.addAll(data.streamExistingPpvs().filter(p -> p.hasSignalpathAdded(sp)).collect(Collectors.toSet()));
        // add ppvs of existing signalpaths to replace or to add to sp.
        for (long ppvId : existingPpvs.stream().map(e -> e.getPpv().getId()).collect(Collectors.toSet())) {
            cm.insertSignalpathPpv(spId, ppvId);
        }

        // pass on the existing signalpaths of these ppvs to sp
        for (long oldSpId : existingPpvs.stream().flatMap(e -> e.streamExistingSignalpaths()).map(s -> s.getExisting().getId()).collect(Collectors.toSet())) {
            // Every existing signalpath of those ppvs is passed on to sp, one call per distinct
            // id.
            cm.passOnSwgSwg(spId, oldSpId);
        }
    }
}
