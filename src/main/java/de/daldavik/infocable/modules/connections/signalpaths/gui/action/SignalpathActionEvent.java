/*
 * Defines the events passed to Listener.actionPerformed after a signal-path action. Each event
 * carries the SignalpathPatchData and a Type tag that its subclass constructor sets. A reset event
 * carries the selected table rows and the selected signal paths per Ppv, a new event collects one
 * new path per Ppv, and a shift event carries a collection of ShiftActions. A ShiftAction pairs an
 * existing source path with a target that is either a Ppv (AddAction) or another existing path
 * (ReplaceAction), and createShiftAction picks the subclass from the target's runtime type.
 */
package de.daldavik.infocable.modules.connections.signalpaths.gui.action;

import de.daldavik.infocable.model.connect.Ppv;
import de.daldavik.infocable.modules.connections.signalpaths.gui.model.TableSignalpath;
import de.daldavik.infocable.modules.connections.signalpaths.model.ExistingSignalpath;
import de.daldavik.infocable.modules.connections.signalpaths.model.RenameableSignalpath;
import de.daldavik.infocable.modules.connections.signalpaths.model.SignalpathPatchData;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Stream;

public abstract class SignalpathActionEvent {

    /**
     * Lets listeners branch on the kind of event before casting: RESET for ResetSignalpathEvent,
     * SHIFT for ShiftSignalpathEvent, NEW for NewSignalpathEvent.
     */
    public enum Type {
        RESET, SHIFT, NEW;
    }

    private Type type;
    private SignalpathPatchData data;

    public SignalpathActionEvent(Type type, SignalpathPatchData data) {
        this.data = data;
        this.type = type;
    }

    public SignalpathPatchData getData() {
        return data;
    }

    public Type getType() {
        return type;
    }

    public interface Listener {
        public void actionPerformed(Object source, SignalpathActionEvent evt);
    }

    public static class ResetSignalpathEvent extends SignalpathActionEvent {

        private List<TableSignalpath> selectedTableSignalpaths;
        private Map<Ppv, List<RenameableSignalpath>> selectedPpvSignalpaths;

        /**
         * Keeps the given list and map as references, so changes the caller makes later show up in
         * the streams.
         */
        public ResetSignalpathEvent(SignalpathPatchData data, List<TableSignalpath> selectedTableSignalpaths,
                                    Map<Ppv, List<RenameableSignalpath>> selectedPpvSignalpaths) {

            super(SignalpathActionEvent.Type.RESET, data);
            this.selectedPpvSignalpaths = selectedPpvSignalpaths;
            this.selectedTableSignalpaths = selectedTableSignalpaths;
        }

        public Stream<TableSignalpath> streamSelectedTableSignalpaths() {
            return selectedTableSignalpaths.stream();
        }

        public Stream<Ppv> streamSelectedPpvs() {
            // Streams the Ppvs that have at least one selected path entry; the order follows the
            // caller's map implementation.
            return selectedPpvSignalpaths.keySet().stream();
        }

        public Stream<RenameableSignalpath> streamSelectedPpvSignalpaths(Ppv ppv) {
            // Returns an empty stream for a Ppv that is not in the selection, or that maps to
            // null, instead of throwing.
            return Optional.ofNullable(selectedPpvSignalpaths.get(ppv)).map(l -> l.stream()).orElse(Stream.empty());
        }

    }

    public static class NewSignalpathEvent extends SignalpathActionEvent {

        /**
         * LinkedHashMap keeps the insertion order of the Ppvs. Adding a second path for the same
         * Ppv replaces the first, so each Ppv holds at most one new path.
         */
        private Map<Ppv, RenameableSignalpath> newSignalpaths = new LinkedHashMap<>();

        public NewSignalpathEvent(SignalpathPatchData data) {
            super(SignalpathActionEvent.Type.NEW, data);
        }

        public void addNewSignalpath(Ppv ppv, RenameableSignalpath newSignalpath) {
            newSignalpaths.put(ppv, newSignalpath);
        }

        public Stream<Map.Entry<Ppv, RenameableSignalpath>> streamNewSignalpaths() {
            return newSignalpaths.entrySet().stream();
        }

    }

    public static class ShiftSignalpathEvent extends SignalpathActionEvent {

        private Collection<ShiftAction> actions;

        public ShiftSignalpathEvent(SignalpathPatchData data, Collection<ShiftAction> actions) {
            super(SignalpathActionEvent.Type.SHIFT, data);
            this.actions = actions;
        }

        public Stream<ShiftAction> streamActions() {
            return actions.stream();
        }
    }

    /**
     * For example, a Ppv target gives an AddAction and an ExistingSignalpath target gives a
     * ReplaceAction. Any other target, null included, returns null, so callers must check the
     * result before adding it to a shift event.
     */
    public static ShiftAction createShiftAction(ExistingSignalpath source, Object target) {

        ShiftAction action = null;
        if (target instanceof Ppv) action = new AddAction(source, (Ppv) target);
        else if (target instanceof ExistingSignalpath) action = new ReplaceAction(source, (ExistingSignalpath) target);

        return action;
    }

    public abstract static class ShiftAction {

        private ExistingSignalpath source;

        public ShiftAction(ExistingSignalpath source) {
            this.source = source;
        }

        public ExistingSignalpath getSource() {
            return source;
        }

        /**
         * Subclasses narrow this return type: AddAction returns a Ppv and ReplaceAction returns an
         * ExistingSignalpath.
         */
        public abstract Object getTarget();

    }

    public static class AddAction extends ShiftAction {

        private Ppv ppv;

        public AddAction(ExistingSignalpath source, Ppv ppv) {
            super(source);
            this.ppv = ppv;
        }

        @Override
        public Ppv getTarget() {
            return ppv;
        }

    }

    public static class ReplaceAction extends ShiftAction {

        private ExistingSignalpath target;

        public ReplaceAction(ExistingSignalpath source, ExistingSignalpath target) {
            super(source);
            this.target = target;
        }

        @Override
        public ExistingSignalpath getTarget() {
            return target;
        }

    }

}
