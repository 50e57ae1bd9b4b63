/*
 * Applies user edits to a SignalpathPatchData. It can replace one existing signal path with
 * another, place a signal path on a new connection (NewPpv), or extend a signal path along
 * existing connections. Each method returns whether the data changed, so callers know whether to
 * notify listeners. Old links are first cleared through RemoveControl, and the spreading of a path
 * across ports goes through PatchDataUtil.expandSignalpath. One lazily created instance is shared
 * by all callers.
 */
package de.daldavik.infocable.modules.connections.signalpaths.ctrl;

import de.daldavik.infocable.model.connect.Ppv;
import de.daldavik.infocable.modules.connections.signalpaths.model.ExistingPpv;
import de.daldavik.infocable.modules.connections.signalpaths.model.ExistingSignalpath;
import de.daldavik.infocable.modules.connections.signalpaths.model.ExpandedSignalpaths;
import de.daldavik.infocable.modules.connections.signalpaths.model.NewPpv;
import de.daldavik.infocable.modules.connections.signalpaths.model.PatchDataUtil;
import de.daldavik.infocable.modules.connections.signalpaths.model.RenameableSignalpath;
import de.daldavik.infocable.modules.connections.signalpaths.model.SignalpathPatchData;

import java.util.Collection;
import java.util.stream.Stream;

public class PatchDataController {

    private static PatchDataController instance;

    public static PatchDataController getInstance() {
        if (instance == null)
            instance = new PatchDataController();
        return instance;
    }

    private PatchDataController() {
    }


    /**
     * Returns false and changes nothing when toReplace already replaces replacer's path, or when
     * both wrap an equal path. The order of steps matters: replacer's own replacement is cleared
     * first, then removeAllConnections strips toReplace of every old link (which also resets its
     * replacing field). Only then is the new replacing value set, so the reset cannot erase it.
     */
    public boolean replaceSignalpath(SignalpathPatchData patchData, ExistingSignalpath replacer, ExistingSignalpath toReplace){
        boolean replaced = toReplace.getReplacing() == null || !toReplace.getReplacing().equals(replacer.getExisting());
        replaced = replaced && !replacer.getExisting().equals(toReplace.getExisting());
        if (replaced){
            RemoveControl remove = RemoveControl.getInstance();
            remove.resetReplaceing(replacer);
            remove.removeAllConnections(patchData, toReplace);
            toReplace.setReplacing(replacer.getExisting());

            // The stream is lazy. NewPpvs carrying the replacer's path on their left or right side
            // are filtered only when removeNewSignalpath consumes the stream, which takes that
            // path off those new connections and the connections reached from them.
            Stream<NewPpv> ppvs = patchData.streamNewPpvs()
                    .filter(p -> PatchDataUtil.streamLeftRightSignalpaths(patchData, p)
                    .anyMatch(s -> s.equals(replacer.getExisting())));
            remove.removeNewSignalpath(patchData, ppvs, replacer.getExisting());
        }
        return replaced;
    }

    /**
     * Clears whatever the existing path replaced, then attaches its underlying signal path to the
     * connection through the RenameableSignalpath overload.
     */
    public boolean setSignalpath(SignalpathPatchData patchData, ExistingSignalpath additional, Ppv ppv){
        //EP nur einmal vorhanden ...
        RemoveControl.getInstance().resetReplaceing(additional);
        return setSignalpath(patchData, additional.getExisting(), ppv);
    }

    /**
     * Adds the path only when a NewPpv exists for the ppv's two ports and none of its signal paths
     * already equals the path. An unknown connection or a duplicate returns false. After adding,
     * the path is expanded from both endpoint ports so it propagates beyond the new connection on
     * each side.
     */
    public boolean setSignalpath(SignalpathPatchData patchData, RenameableSignalpath additional, Ppv ppv){
        boolean added = false;
        NewPpv newPpv = patchData.getNewPpv(ppv.getPortInstance1(), ppv.getPortInstance2()).orElse(null);
        if (newPpv != null && !PatchDataUtil.streamAllSignalpaths(patchData, newPpv).anyMatch(s -> s.equals(additional))){
            newPpv.addSignalpath(additional);
            PatchDataUtil.expandSignalpath(patchData, additional, ppv.getPortInstance1());
            PatchDataUtil.expandSignalpath(patchData, additional, ppv.getPortInstance2());
            added = true;
        }
        return added;
    }




    /**
     * Expands the path starting from an existing connection and records the resulting chain under
     * the path's SignalPath in expanded, where RemoveControl.removeLast can take it back. An empty
     * chain records nothing and returns false.
     */
    public boolean addSignalpath(SignalpathPatchData data, ExpandedSignalpaths expanded, RenameableSignalpath additional, ExistingPpv ppv){
        Collection<ExistingPpv> chain = PatchDataUtil.expandSignalpath(data, additional, ppv);
        if (!chain.isEmpty())
            expanded.addExistingPpvs(additional.getSignalPath(), chain);
        return !chain.isEmpty();
    }



}
