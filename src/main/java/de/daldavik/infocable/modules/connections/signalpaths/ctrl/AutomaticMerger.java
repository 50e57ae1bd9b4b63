/*
 * Decides whether the signalpaths around a new patch connection can be merged without the user
 * and, where it can, applies the changes through the PatchDataController singleton. merge returns
 * MANUAL_MERGE at once for a transit-transit Ppv. Otherwise it picks a strategy by shape: 1:1, new
 * 1:n, or extension of an existing 1:n. Strategies either shift existing signalpaths onto new Ppvs
 * or create fresh ones with the SignalpathCreator. A MERGED result is downgraded to MANUAL_MERGE
 * if any Ppv is still reachable or Validation rejects the data.
 */
package de.daldavik.infocable.modules.connections.signalpaths.ctrl;

import de.daldavik.infocable.model.connect.Ppv;
import de.daldavik.infocable.model.connect.SignalPath;
import de.daldavik.infocable.model.instance.port.PortInstance;
import de.daldavik.infocable.modules.connections.signalpaths.model.ExistingSignalpath;
import de.daldavik.infocable.modules.connections.signalpaths.model.NewPpv;
import de.daldavik.infocable.modules.connections.signalpaths.model.PatchDataUtil;
import de.daldavik.infocable.modules.connections.signalpaths.model.ReachablePpvs;
import de.daldavik.infocable.modules.connections.signalpaths.model.RenameableSignalpath;
import de.daldavik.infocable.modules.connections.signalpaths.model.SignalpathPatchData;
import de.daldavik.infocable.modules.connections.signalpaths.model.factory.SignalpathCreator;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

/**
 * Tries to merge {@link SignalPath}s between two connected patch ports without
 * user interaction.
 *
 */
public class AutomaticMerger {

    /**
     * Supplies new SignalPath objects in createNewSignalpaths and is exposed to the merger through
     * getSignalpathCreator.
     */
    private SignalpathCreator creator;

    /**
     * Meanings as returned by merge: MERGED after the changes passed the reachability and validity
     * checks, CANCELED when the creator delivered no signalpath, and MANUAL_MERGE in every other
     * case.
     */
    public static enum MergeStatus {
        MERGED, CANCELED, MANUAL_MERGE;
    }

    public AutomaticMerger(SignalpathCreator creator) {
        this.creator = creator;
    }

    /**
     * Tries to merge the signalpaths.
     *
     * @param patchData patch data
     * @param dirLeft true if the merge direction is left
     * @param createNSignalpaths true if a new signalpath shall be created for
     * each single end
     * @param existing1n true if an existing 1:n connection is extended
     * @return the merge status
     */
    public MergeStatus merge(SignalpathPatchData patchData, boolean dirLeft, boolean createNSignalpaths, boolean existing1n) {

        // MANUAL_MERGE is the fallback returned whenever no strategy applies or succeeds.
        MergeStatus status = MergeStatus.MANUAL_MERGE;
        Validation validation = Validation.getInstance();

        // A transit-transit Ppv on either side always leads to the dialog, before any patch data
        // is touched.
        if (validation.isOnTransitTransitPpv(patchData, true) || validation.isOnTransitTransitPpv(patchData, false)) {
            return status;
        }

        Collection<ExistingSignalpath> leftExisting = getExistingSignalpaths(patchData, true);
        Collection<ExistingSignalpath> rightExisting = getExistingSignalpaths(patchData, false);

        // The three conditions cover every combination of isOneToN and existing1n, so exactly one
        // strategy runs.
        if (!patchData.isOneToN()) {
            status = merge11(patchData, dirLeft, leftExisting, rightExisting);
        } else if (patchData.isOneToN() && !existing1n) {
            status = mergeNew1N(patchData, dirLeft, createNSignalpaths, leftExisting, rightExisting);
        } else if (patchData.isOneToN() && existing1n) {
            status = mergeExisting1N(patchData, createNSignalpaths, leftExisting);
        }

        // if merge successful check valid
        if (status.equals(MergeStatus.MERGED)) {
            // reachable is computed once and reused by isValid. The count runs over all
            // signalpaths: for example, two paths with 0 and 1 reachable Ppvs give 1, and the
            // result becomes MANUAL_MERGE.
            Map<SignalPath, ReachablePpvs.ReachableSignalpathPpvs> reachable = PatchDataUtil.getReachablePpvs(patchData);
            // if any ppvs are still reachable, show merge dialog
            status = reachable.values().stream()
                    .flatMap(v -> v.streamReachablePpvs())
                    .count() == 0 ? status : MergeStatus.MANUAL_MERGE;
            if (status.equals(MergeStatus.MERGED)) {
                status = Validation.getInstance().isValid(patchData, reachable) ? status : MergeStatus.MANUAL_MERGE;
            }
        }
        return status;
    }

    public SignalpathCreator getSignalpathCreator() {
        return creator;
    }

    /**
     * Extending an existing 1:n connection is automatic only with createNSignalpaths set. The left
     * patch ports must also carry as many existing signalpaths as the existing Ppvs starting at
     * the left patch port. For example, 1 and 1 proceeds, while 2 and 1 leaves MANUAL_MERGE.
     */
    private MergeStatus mergeExisting1N(SignalpathPatchData patchData, boolean createNSignalpaths, Collection<ExistingSignalpath> leftExisting) {
        MergeStatus status = MergeStatus.MANUAL_MERGE;

        if (createNSignalpaths && leftExisting.size() == getOnExistingPpv(patchData).size()) {
            status = createNSignalpaths(patchData);
        }
        return status;
    }

    /**
     * Falls back to MANUAL_MERGE when neither case applies: for example, three new Ppvs without
     * createNSignalpaths, or with it but with a signalpath already on the left.
     */
    private MergeStatus mergeNew1N(SignalpathPatchData patchData, boolean dirLeft, boolean createNSignalpaths, Collection<ExistingSignalpath> leftExisting, Collection<ExistingSignalpath> rightExisting) {

        MergeStatus status = MergeStatus.MANUAL_MERGE;
        // only one new ppv: handle as 1:1 merge (LHS = 0/1, RHS = 0/1)
        if (patchData.streamNewPpvs().count() == 1
                && leftExisting.size() <= 1 && rightExisting.size() <= 1) {
            status = merge11(patchData, dirLeft, leftExisting, rightExisting);
        } else if (createNSignalpaths && leftExisting.isEmpty()) { // if option set and LHS is empty, create new signalpath for every new ppv
            status = createNSignalpaths(patchData);
        }
        return status;
    }

    /**
     * Ppvs whose second port instance has no signalpath get a new one; those with exactly one keep
     * it via setSignalpath. For example, counts of 0, 1 and 0 create two new paths and reassign
     * one.
     */
    private MergeStatus createNSignalpaths(SignalpathPatchData patchData) {
        MergeStatus status = MergeStatus.MANUAL_MERGE;

        // check, that no ppv of the N side has more than 1 signalpath
        List<Ppv> newPpvs = patchData.streamNewPpvs().map(p -> p.getPpv()).collect(Collectors.toList());
        Map<Ppv, Collection<ExistingSignalpath>> rightExisting = new HashMap<>();

        boolean merge = true;
        // Stops at the first Ppv with more than one signalpath. merge then stays false and nothing
        // is changed, so MANUAL_MERGE is returned.
        for (Ppv ppv : newPpvs) {
            if (!merge) {
                break;
            }
            Collection<ExistingSignalpath> signalpaths = getExistingSignalpaths(patchData, ppv.getPortInstance2());
            merge = !(signalpaths.size() > 1);
            rightExisting.put(ppv, signalpaths);
        }

        if (merge) {
            // create new if non-exists, shift existing
            Collection<Ppv> newSignalpathPpv = rightExisting.entrySet().stream()
                    .filter(e -> e.getValue().isEmpty())
                    .map(e -> e.getKey())
                    .collect(Collectors.toList());

            status = createNewSignalpaths(patchData, newSignalpathPpv);

            // Existing paths are only reassigned if creation succeeded. When no Ppv needs a new
            // path, createNewSignalpaths returns MERGED for the empty list, so reassignment still
            // runs.
            if (!status.equals(MergeStatus.CANCELED)) {
                PatchDataController pc = PatchDataController.getInstance();

                rightExisting.entrySet().stream()
                        .filter(e -> !e.getValue().isEmpty())
                        .forEach(e -> pc.setSignalpath(patchData, e.getValue().iterator().next(), e.getKey()));
            }
        }
        return status;
    }

    /**
     * If both sides are empty, every new Ppv gets a fresh signalpath. Otherwise one new Ppv is
     * picked, and get() assumes at least one exists, throwing NoSuchElementException if none does.
     */
    private MergeStatus merge11(SignalpathPatchData patchData, boolean dirLeft, Collection<ExistingSignalpath> leftExisting, Collection<ExistingSignalpath> rightExisting) {

        MergeStatus status = MergeStatus.MANUAL_MERGE;
        if (leftExisting.isEmpty() && rightExisting.isEmpty()) { // nothing to be shifted
            status = createNewSignalpaths(patchData, patchData.streamNewPpvs().map(p -> p.getPpv()).collect(Collectors.toList()));
        } else {
            status = shiftLeftRight(patchData, dirLeft, patchData.streamNewPpvs().findAny().get(), leftExisting, rightExisting);
        }

        return status;
    }

    /**
     * Shifts only in two shapes. Either one side is empty and every path of the other side goes to
     * newPpv, or each side has exactly one path. For example, two left and one right return
     * MANUAL_MERGE with nothing changed.
     */
    private MergeStatus shiftLeftRight(SignalpathPatchData patchData, boolean dirLeft, NewPpv newPpv, Collection<ExistingSignalpath> leftExisting, Collection<ExistingSignalpath> rightExisting) {

        MergeStatus status = MergeStatus.MANUAL_MERGE;
        if (leftExisting.isEmpty() || rightExisting.isEmpty()) { // one side empty, shift existing to new side
            Collection<ExistingSignalpath> signalpaths = leftExisting.isEmpty() ? rightExisting : leftExisting;
            for (ExistingSignalpath sp : signalpaths) {
                assignSignalpaths(patchData, newPpv, Optional.of(sp), Optional.empty(), dirLeft);
                status = MergeStatus.MERGED;
            }
        } else if (leftExisting.size() == 1 && rightExisting.size() == 1) { // both sides have 1 existing signalpath, shift existing to new
            assignSignalpaths(patchData, newPpv, leftExisting.stream().findAny(), rightExisting.stream().findAny(), dirLeft);
            status = MergeStatus.MERGED;
        }
        return status;
    }

    /**
     * Left only sets left on newPpv, and right only sets right on newPpv. With both, dirLeft calls
     * replaceSignalpath(left, right), otherwise replaceSignalpath(right, left). Callers never pass
     * both empty, which would reach right.get() on an empty Optional.
     */
    private void assignSignalpaths(SignalpathPatchData patchData, NewPpv newPpv, Optional<ExistingSignalpath> left, Optional<ExistingSignalpath> right, boolean dirLeft) {

        PatchDataController controller = PatchDataController.getInstance();

        if ((left.isPresent() && dirLeft) || !right.isPresent()) { // only left exists or left exists and dir is left
            if (right.isPresent()) {
                controller.replaceSignalpath(patchData, left.get(), right.get());
            } else {
                controller.setSignalpath(patchData, left.get(), newPpv.getPpv());
            }
        } else {
            if (left.isPresent()) {
                controller.replaceSignalpath(patchData, right.get(), left.get());
            } else {
                controller.setSignalpath(patchData, right.get(), newPpv.getPpv());
            }

        }
    }

    /**
     * Creates a new {@link SignalPath} for each of the given {@link Ppv}s and
     * assigns it in the patch data.
     *
     * @param data patch data
     * @param newPpvs the ppvs that get a new signalpath
     * @return {@code MERGED} if all signalpaths were created, {@code CANCELED}
     * otherwise
     */
    private MergeStatus createNewSignalpaths(SignalpathPatchData data, Collection<Ppv> newPpvs) {

        // Stays CANCELED when the helper returns empty, so no Ppv receives a path if any creation
        // failed. Created paths are wrapped in RenameableSignalpath before assignment.
        MergeStatus status = MergeStatus.CANCELED;

        Map<Ppv, SignalPath> newSignalpaths = createNewSignalpaths(newPpvs).orElse(null);

        if (newSignalpaths != null) {
            status = MergeStatus.MERGED;
            PatchDataController pc = PatchDataController.getInstance();
            for (Map.Entry<Ppv, SignalPath> e : newSignalpaths.entrySet()) {
                pc.setSignalpath(data, new RenameableSignalpath(e.getValue()), e.getKey());
            }
        }
        return status;
    }

    /**
     * Creation stops at the first empty result from the creator. The whole map, including paths
     * already created, is then discarded as Optional.empty. An empty input yields an empty map.
     */
    private Optional<Map<Ppv, SignalPath>> createNewSignalpaths(Collection<Ppv> newPpvs) {
        boolean signalpathsCreated = true;
        Map<Ppv, SignalPath> newSignalpaths = new HashMap<>();

        // sort by port name so signalpaths are created in a stable order
        List<Ppv> sorted = newPpvs.stream().sorted((p1, p2) -> p1.getPortInstance2().getName().compareTo(p2.getPortInstance2().getName())).collect(Collectors.toList());

        for (Ppv newPPv : sorted) {

            if (!signalpathsCreated) {
                break;
            }

            Optional<SignalPath> newSignalpath = getSignalpathCreator().createNewSignalpath();
            signalpathsCreated = newSignalpath.isPresent();

            if (signalpathsCreated) {
                newSignalpaths.put(newPPv, newSignalpath.get());
            }
        }

        return signalpathsCreated ? Optional.of(newSignalpaths) : Optional.empty();
    }

    /**
     * Collects the signalpaths of existing Ppvs whose first port instance is the left patch port,
     * as a set to drop duplicates.
     */
    private Collection<ExistingSignalpath> getOnExistingPpv(SignalpathPatchData patchData) {
        return patchData.streamExistingPpvs()
                .filter(e -> e.getPpv().getPortInstance1().equals(patchData.getLeftPatchPort().getPort()))
                .flatMap(e -> e.streamExistingSignalpaths())
                .collect(Collectors.toSet());
    }

    /**
     * Unions the signalpaths of all patch ports of one side into a set, so a path seen from
     * several ports counts once.
     */
    private Collection<ExistingSignalpath> getExistingSignalpaths(SignalpathPatchData patchData, boolean left) {
        return patchData.streamPatchPorts(left)
                .flatMap(p -> getExistingSignalpaths(patchData, p.getPort()).stream())
                .collect(Collectors.toSet());
    }

    /**
     * Flattens the per-key collections of the util's map for one patch port into a set.
     */
    private Collection<ExistingSignalpath> getExistingSignalpaths(SignalpathPatchData patchData, PortInstance patchPort) {
        return PatchDataUtil.getExistingSignalpaths(patchData, patchPort).values().stream()
                .flatMap(v -> v.stream())
                .collect(Collectors.toSet());
    }
}
