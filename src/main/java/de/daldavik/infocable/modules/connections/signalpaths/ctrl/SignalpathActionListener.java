/*
 * Turns user actions on signal paths, delivered as SignalpathActionEvents, into changes of the
 * SignalpathPatchData, then informs registered listeners. Each of three nested subclasses reacts
 * to one event type and ignores all others. Shifts go to PatchDataController replace or set, new
 * paths to PatchDataController.setSignalpath, and resets to RemoveControl. Per-item results are
 * collected into a set before testing for true, so every item is handled, and patchDataChanged
 * fires at most once per event and only when something changed.
 */
package de.daldavik.infocable.modules.connections.signalpaths.ctrl;

import de.daldavik.infocable.model.connect.Ppv;
import de.daldavik.infocable.model.instance.port.PortInstance;
import de.daldavik.infocable.modules.connections.signalpaths.gui.action.SignalpathActionEvent;
import de.daldavik.infocable.modules.connections.signalpaths.gui.model.TableSignalpath;
import de.daldavik.infocable.modules.connections.signalpaths.model.ExistingSignalpath;
import de.daldavik.infocable.modules.connections.signalpaths.model.RenameableSignalpath;
import de.daldavik.infocable.modules.connections.signalpaths.model.SignalpathPatchData;

import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.stream.Collectors;

public abstract class SignalpathActionListener implements SignalpathActionEvent.Listener {

    /**
     * Null until the first addListener. A LinkedHashSet keeps registration order and ignores
     * repeated adds of the same listener.
     */
    private Collection<Listener> listeners;

    public void addListener(Listener l){
        if (listeners == null)
            listeners = new LinkedHashSet<>();
        listeners.add(l);
    }

    public void removeListener(Listener l){
        if (listeners != null)
            listeners.remove(l);
    }



    /**
     * Notifies each registered listener with this object as the source. Does nothing when no
     * listener was ever added.
     */
    protected void firePatchDataChanged(SignalpathPatchData patchData){
        if (listeners != null)
            listeners.forEach(l -> l.patchDataChanged(this, patchData));
    }



    public static class ShiftActionListener extends SignalpathActionListener {

        @Override
        public void actionPerformed(Object source, SignalpathActionEvent event) {
            if (event instanceof SignalpathActionEvent.ShiftSignalpathEvent){
                SignalpathPatchData data = event.getData();
                SignalpathActionEvent.ShiftSignalpathEvent shiftEvent = (SignalpathActionEvent.ShiftSignalpathEvent) event;
                // Every action is applied. A set with contains(true) is used instead of anyMatch,
                // which would stop after the first action that changed data.
                boolean dataChanged = shiftEvent.streamActions()
                        .map(a -> handleShiftAction(data, a))
                        .collect(Collectors.toSet()).contains(true);
                if (dataChanged){
                    firePatchDataChanged(data);
                }
            }
        }

        /**
         * An ExistingSignalpath target means source replaces it, and a Ppv target means source is
         * attached to that connection. Any other target leaves the data unchanged and returns
         * false.
         */
        private boolean handleShiftAction(SignalpathPatchData data, SignalpathActionEvent.ShiftAction action) {
            boolean bRet = false;
            PatchDataController ctrl = PatchDataController.getInstance();
            ExistingSignalpath source = action.getSource();
            Object target = action.getTarget();
            if (target instanceof ExistingSignalpath)
                bRet = ctrl.replaceSignalpath(data, source, (ExistingSignalpath)target);
            else if (target instanceof Ppv)
                bRet = ctrl.setSignalpath(data, source, (Ppv) target);
            return bRet;
        }
    }

    public static class NewSignalpathListener extends SignalpathActionListener {

        @Override
        public void actionPerformed(Object source, SignalpathActionEvent event) {
            if (event instanceof SignalpathActionEvent.NewSignalpathEvent){
                SignalpathPatchData data = event.getData();
                SignalpathActionEvent.NewSignalpathEvent newEvent = (SignalpathActionEvent.NewSignalpathEvent) event;
                PatchDataController ctrl = PatchDataController.getInstance();
                // Each entry's key is used as the connection and its value as the path to add
                // there. All entries are processed before the changed flag is evaluated.
                boolean dataChanged = newEvent.streamNewSignalpaths()
                        .map(e -> ctrl.setSignalpath(data, e.getValue(), e.getKey()))
                        .collect(Collectors.toSet()).contains(true);
                if (dataChanged){
                    firePatchDataChanged(data);
                }
            }
        }
    }

    public static class ResetListener extends SignalpathActionListener {

        @Override
        public void actionPerformed(Object source, SignalpathActionEvent event) {
            if (event instanceof SignalpathActionEvent.ResetSignalpathEvent){
                SignalpathPatchData data = event.getData();
                SignalpathActionEvent.ResetSignalpathEvent resetEvent = (SignalpathActionEvent.ResetSignalpathEvent) event;
                // Resets the paths selected per connection first, then the paths selected in the
                // table. The second result is computed before being ORed with the first, so both
                // parts always run.
                boolean dataChanged = resetEvent.streamSelectedPpvs()
                        .flatMap(ppv -> resetEvent.streamSelectedPpvSignalpaths(ppv)
                                .map(s -> reset(data, ppv, s)))
                        .collect(Collectors.toSet()).contains(true);
                dataChanged = resetEvent.streamSelectedTableSignalpaths()
                        .map(s -> reset(data, s)).collect(Collectors.toSet()).contains(true) || dataChanged;
                if (dataChanged){
                    firePatchDataChanged(data);
                }
            }
        }

        /**
         * Tries three steps in order and stops at the first one that changes something: remove the
         * path from this new connection, then clear replacements of it at the connection's second
         * port, then at its first port.
         */
        private boolean reset(SignalpathPatchData data, Ppv ppv, RenameableSignalpath signalpath){
            RemoveControl rmCtrl = RemoveControl.getInstance();
            boolean bRet = rmCtrl.removeNewSignalpath(data, Arrays.asList(ppv), signalpath);
            if (!bRet)
                bRet = rmCtrl.removeReplaceing(data, ppv.getPortInstance2(), signalpath);
            if (!bRet)
                bRet = rmCtrl.removeReplaceing(data, ppv.getPortInstance1(), signalpath);
            return bRet;
        }

        /**
         * An existing table row loses its replacement and every added copy of its path. An
         * additional row removes its path from every new connection that has the row's patch port
         * at either end. Any other row type returns false.
         */
        private boolean reset(SignalpathPatchData data, TableSignalpath selected){
            boolean bRet = false;
            RemoveControl rmCtrl = RemoveControl.getInstance();
            if (selected instanceof TableSignalpath.ExistingTableSignalpath){
                //no xor, we need to remove all existing and additional, even they are identical
                bRet = rmCtrl.removeAllConnections(data, ((TableSignalpath.ExistingTableSignalpath)selected).getExisting());
            } else if (selected instanceof TableSignalpath.AdditionalTableSignalpath){
                PortInstance target = selected.getPatchPort().getPort();
                bRet = rmCtrl.removeNewSignalpath(data, data.streamNewPpvs().filter(p -> p.getPpv().getPortInstance1().equals(target) || p.getPpv().getPortInstance2().equals(target)), selected.getSignalpath());
            }
            return bRet;
        }
    }

    /**
     * Called after an event has changed the patch data, with the listener that applied the change
     * as the source.
     */
    public interface Listener {
        void patchDataChanged(SignalpathActionListener source, SignalpathPatchData patchData);
    }


}
