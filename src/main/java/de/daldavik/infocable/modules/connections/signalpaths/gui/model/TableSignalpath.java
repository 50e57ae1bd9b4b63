/*
 * Models the rows of a signal-path table for one patch port. getData first adds one
 * ExistingTableSignalpath per existing path at the port, each with a valid flag from Validation
 * and an onNewPpv flag. It then adds one AdditionalTableSignalpath per additional path, validated
 * against the reachable Ppvs. Every row keeps the patch port and the port its signal path is
 * listed under, which is the key of the map that path came from. Rows report their kind, validity
 * and displayed path, and representsSameObject matches rows of the same subclass.
 */
package de.daldavik.infocable.modules.connections.signalpaths.gui.model;

import de.daldavik.infocable.model.connect.SignalPath;
import de.daldavik.infocable.modules.connections.signalpaths.ctrl.Validation;
import de.daldavik.infocable.modules.connections.signalpaths.model.ExistingSignalpath;
import de.daldavik.infocable.modules.connections.signalpaths.model.PatchDataUtil;
import de.daldavik.infocable.modules.connections.signalpaths.model.ReachablePpvs.ReachableSignalpathPpvs;
import de.daldavik.infocable.modules.connections.signalpaths.model.RenameableSignalpath;
import de.daldavik.infocable.modules.connections.signalpaths.model.SignalpathPatchData;
import de.daldavik.infocable.modules.signalpath.model.InstanceGraph.InstanceNodePort;

import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public abstract class TableSignalpath {

    public static List<TableSignalpath> getData(SignalpathPatchData patchData, InstanceNodePort patchPort, Map<SignalPath, ReachableSignalpathPpvs> reachablePpvs) {

        // A single Validation instance checks every row built in this call.
        Validation validation = Validation.getInstance();

        List<TableSignalpath> tableSignalpath = new LinkedList<>();
        // Gathers every signal path on the new Ppvs that have the patch port's port at either end.
        // The result is a Set, so duplicates collapse and the onNewPpv check on each existing row
        // is a single contains call.
        Collection<RenameableSignalpath> onNewPpv = patchData.streamNewPpvs().filter(p -> p.getPpv().getPortInstance1().equals(patchPort.getPort())
                || p.getPpv().getPortInstance2().equals(patchPort.getPort())).flatMap(p -> PatchDataUtil.streamAllSignalpaths(patchData, p)).collect(Collectors.toSet());

        // Existing rows come before additional rows in the returned list; within each group the
        // order follows the map and lists returned by PatchDataUtil. An existing row is marked
        // onNewPpv when its current signal path is in the set built above.
        tableSignalpath.addAll(
                PatchDataUtil.getExistingSignalpaths(patchData, patchPort.getPort()).entrySet().stream()
                        .flatMap(e -> e.getValue().stream().map(es -> new ExistingTableSignalpath(patchPort, e.getKey(), es, validation.isValid(patchData, patchPort, es), onNewPpv.contains(es.getCurrentSignalpath()))))
                        .map(t -> (TableSignalpath) t)
                        .collect(Collectors.toList())
        );

        // Additional rows use the isValid overload that also takes reachablePpvs, and they carry
        // no onNewPpv flag.
        tableSignalpath.addAll(
                PatchDataUtil.getAdditionalSignalpaths(patchData, patchPort.getPort()).entrySet().stream()
                        .flatMap(e -> e.getValue().stream().map(s -> new AdditionalTableSignalpath(patchPort, e.getKey(), s, validation.isValid(patchData, patchPort, s, reachablePpvs))))
                        .map(t -> (TableSignalpath) t)
                        .collect(Collectors.toList())
        );

        return tableSignalpath;

    }

    /**
     * REPLACING is reported only for existing rows whose ExistingSignalpath has a non-null
     * replacing value.
     */
    public enum SignalpathType {EXISTING, REPLACING, ADDITIONAL}

    private InstanceNodePort patchPort;
    /**
     * The port the row's signal path is listed under. It can equal the patch port's own port,
     * which TableSignalpathComparator sorts first.
     */
    private InstanceNodePort signalpathPort;

    public TableSignalpath(InstanceNodePort patchPort, InstanceNodePort signalpathPort) {
        this.patchPort = patchPort;
        this.signalpathPort = signalpathPort;
    }

    public abstract boolean isValid();

    public abstract TableSignalpath.SignalpathType getSignalpathType();

    public abstract RenameableSignalpath getSignalpath();

    /**
     * Returns true only for another row of the same subclass with equal patch port, equal signal
     * path port and equal underlying path.
     */
    public abstract boolean representsSameObject(TableSignalpath other);

    public InstanceNodePort getPatchPort() {
        return patchPort;
    }

    public InstanceNodePort getSignalpathPort() {
        return signalpathPort;
    }

    public static class ExistingTableSignalpath extends TableSignalpath {

        private ExistingSignalpath existing;
        /**
         * Computed once in getData and never updated, so the row must be rebuilt when the patch
         * data changes.
         */
        private boolean onNewPpv;
        private boolean valid;

        public ExistingTableSignalpath(InstanceNodePort patchPort, InstanceNodePort signalpathPort, ExistingSignalpath existing, boolean valid, boolean onNewPpv) {
            super(patchPort, signalpathPort);
            this.existing = existing;
            this.onNewPpv = onNewPpv;
            this.valid = valid;
        }

        @Override
        public SignalpathType getSignalpathType() {
            return existing.getReplacing() != null ? SignalpathType.REPLACING : SignalpathType.EXISTING;
        }

        @Override
        public RenameableSignalpath getSignalpath() {
            // The row shows the existing entry's current signal path, the same value getData
            // checked against the new-Ppv set.
            return existing.getCurrentSignalpath();
        }

        public ExistingSignalpath getExisting() {
            return existing;
        }

        public boolean isOnNewPpv() {
            return onNewPpv;
        }

        @Override
        public boolean isValid() {
            return valid;
        }

        @Override
        public boolean representsSameObject(TableSignalpath other) {
            // A null or AdditionalTableSignalpath argument fails the instanceof check and returns
            // false. Otherwise the patch ports, the signal path ports and the ExistingSignalpath
            // objects must all be equal.
            boolean same = false;
            if (other instanceof ExistingTableSignalpath) {
                same = other.getPatchPort().equals(getPatchPort());
                same = same && other.getSignalpathPort().equals(getSignalpathPort());
                same = same && ((ExistingTableSignalpath) other).getExisting().equals(getExisting());
            }
            return same;
        }

    }

    public static class AdditionalTableSignalpath extends TableSignalpath {

        private RenameableSignalpath additionalSignalpath;
        private boolean valid;

        public AdditionalTableSignalpath(InstanceNodePort patchPort, InstanceNodePort signalpathPort, RenameableSignalpath additionalSignalpath, boolean valid) {
            super(patchPort, signalpathPort);
            this.additionalSignalpath = additionalSignalpath;
            this.valid = valid;
        }

        @Override
        public SignalpathType getSignalpathType() {
            return SignalpathType.ADDITIONAL;
        }

        @Override
        public RenameableSignalpath getSignalpath() {
            return additionalSignalpath;
        }

        @Override
        public boolean isValid() {
            return valid;
        }

        @Override
        public boolean representsSameObject(TableSignalpath other) {
            // Same rule as for existing rows, except that the additional signal paths themselves
            // are compared with equals.
            boolean same = false;
            if (other instanceof AdditionalTableSignalpath) {
                same = other.getPatchPort().equals(getPatchPort());
                same = same && other.getSignalpathPort().equals(getSignalpathPort());
                same = same && ((AdditionalTableSignalpath) other).getSignalpath().equals(getSignalpath());
            }
            return same;
        }

    }

}
