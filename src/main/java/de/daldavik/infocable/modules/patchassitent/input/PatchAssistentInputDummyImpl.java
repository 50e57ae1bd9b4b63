/*
 * Keeps only an Instance and a WorkStepsHolder of its own, each stored by its setter and returned
 * unchanged by its getter. getAllPorts reads the port list straight from the held instance, so
 * setInstance has to run before it. getVorgangsnummer and getComponentName answer with fixed
 * strings that do not depend on any state. getStatus and both J2DInstance getters yield null, and
 * their matching setters store nothing.
 */
package de.daldavik.infocable.modules.patchassitent.input;

import de.daldavik.infocable.geom.j2d.model.node.J2DPortInstance;
import de.daldavik.infocable.geom.j2d.model.node.instance.J2DInstance;
import de.daldavik.infocable.model.Project;
import de.daldavik.infocable.model.instance.Instance;
import de.daldavik.infocable.model.instance.port.PortInstance;
import de.daldavik.infocable.model.organisation.Contact;
import de.daldavik.infocable.model.status.Status;
import de.daldavik.infocable.modules.patchassitent.worksteps.WorkStepsHolder;

import java.util.List;
import java.util.Map;

public class PatchAssistentInputDummyImpl implements PatchAssistentInput {

    /**
     * Sole source for getAllPorts; it stays null until setInstance is called, and every later
     * setInstance call replaces it.
     */
    private Instance instance;
    /**
     * Only holds whatever setWorkStepsHolder received last so getWorkStepsHolder can return it;
     * null before the first call.
     */
    private WorkStepsHolder workStepsHolder;

    @Override
    public Instance getInstance() {
        return this.instance;
    }

    @Override
    public void setInstance(Instance instance) {
        this.instance = instance;
    }

    @Override
    public String getVorgangsnummer() {
        // The same constant is returned on each call, whatever instance or work steps have been
        // set.
        return "12345678_ABC";
    }

    @Override
    public String getComponentName() {
        // Constant like getVorgangsnummer; it is not taken from the held instance or its ports.
        return "L-WDSS";
    }

    @Override
    public void setTypeOfEditing(PatchAssistentActionType pat) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void setStatus(Status status) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public PatchAssistentActionType getActionType() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public List<PortInstance> getAllPorts() {
        // The raw cast lets the instance's port list be returned as List<PortInstance> without a
        // compile-time type match; element types are not checked here, so a wrong element would
        // only fail with ClassCastException where a caller reads it. With no instance set, this
        // line throws NullPointerException.
        return (List) this.instance.getPortInstances();
    }

    @Override
    public List<Instance> getAllPatches() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public List<Instance> getAllInstances() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void setAllPorts(List<PortInstance> portInstances) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void setAllPatches(List<Instance> patches) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void setAllInstances(List<Instance> instances) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public WorkStepsHolder getWorkStepsHolder() {
        return this.workStepsHolder;
    }

    @Override
    public void setWorkStepsHolder(WorkStepsHolder workStepsHolderParam) {
        this.workStepsHolder = workStepsHolderParam;
    }

    @Override
    public Contact getContact() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void setContact(Contact contact) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public String getDate() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public Project getProject() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void setProject(Project project) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public J2DInstance getJ2DInstance() {
        // Always null, so callers have to handle a missing graphical instance; a value given to
        // setJ2DInstance never comes back here.
        return null;
    }

    /**
     * Discards its argument; no field changes, so getJ2DInstance keeps returning null.
     */
    @Override
    public void setJ2DInstance(J2DInstance j2dInstance) {

    }

    @Override
    public Status getStatus() {
        // No status is kept in this class, so the result is null on every call.
        return null;
    }

    @Override
    public Instance getParentInstance(Instance instance) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void setParentInstance(Instance instance, Instance parentInstance) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void removeParentInstance(Instance instance) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public PatchAssistentComponentType getGraphicalComponentType() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void setGraphicalComponentType(PatchAssistentComponentType pact) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public long getNumberOfPortRows() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public long getNumberOfPortColumns() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void setRispCharacteristic(RispCharacteristic rispCharacteristic) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public RispCharacteristic getRispCharacteristic() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void setPortGroups(List<AnalyzedPortGroup> group) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public List<AnalyzedPortGroup> getPortGroups() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public Map<J2DPortInstance, List<J2DPortInstance>> getPortRows() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void setPortRows(Map<J2DPortInstance, List<J2DPortInstance>> portRows) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public Map<J2DPortInstance, List<J2DPortInstance>> getPortColumns() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void setPortColumns(Map<J2DPortInstance, List<J2DPortInstance>> portColumns) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public J2DInstance getJ2DInstanceOfPatchAssistentAction() {
        // Always null, matching the setter below, which keeps nothing.
        return null;
    }

    /**
     * Discards its argument, so this pair never carries a value from setter to getter.
     */
    @Override
    public void setJ2DInstanceOfPatchAssistentAction(J2DInstance j2dInstance) {

    }

    @Override
    public List<PortInstance> getAllWirePorts() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void setAllWirePorts(List<PortInstance> allConnectedportInstances) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

}
