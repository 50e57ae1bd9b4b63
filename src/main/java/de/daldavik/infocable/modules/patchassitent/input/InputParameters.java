/*
 * Holds the state of one patch assistant run behind the PatchAssistentInput interface: the edited
 * instance, action type, status, port and instance lists, analysed port groups with their row and
 * column maps, contact, project and J2D views. Most members are plain getters and setters over
 * fields that start null, so callers must set values before the derived getters read them.
 * getVorgangsnummer, getComponentName and the row and column counts read through the status, the
 * instance and the maps. The creation date is fixed once per object, and parent links live in a
 * map created on first use.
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

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.FormatStyle;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class InputParameters implements PatchAssistentInput {

    /**
     * Die Instance, welche für den Vorgang verändert werden soll.
     */
    private Instance instance;

    /**
     * Die Art des Vorgangs.
     */
    private PatchAssistentActionType actionType;

    /**
     * Die grafische Klassifizierung der Groups
     */
    private PatchAssistentComponentType graphicalType;

    /**
     * Die Risp-Charakteristik
     */
    private RispCharacteristic risp;

    /**
     * Liste der Gruppen
     */
    private List<AnalyzedPortGroup> groups;

    /**
     * Die gefundenen Rows im PortGroup
     */
    private Map<J2DPortInstance, List<J2DPortInstance>> rows;

    /**
     * Die gefundenen Columns im PortGroup
     */
    private Map<J2DPortInstance, List<J2DPortInstance>> columns;

    /**
     * Der Status, dessen Name als Vorgangsnummer dient
     */
    private Status status;

    /**
     * Liste der Ports von dem Panel / Backboard
     */
    private List<PortInstance> ports;
    /**
     * Liste der Wire-Ports von dem Panel / Backboard
     */
    private List<PortInstance> wirePorts;
    /**
     * Liste der Patches von dem Panel / Backboard
     */
    private List<Instance> patches;
    /**
     * Liste der Instances von dem Panel / Backboard
     */
    private List<Instance> instances;

    /**
     * Schritte mit Beschreibung, welche in das Worksheet geschrieben werden sollen.
     */
    private WorkStepsHolder workStepsHolder;

    /**
     * Der Kontakt bzw. Verantwortliche
     */
    private Contact contact;

    /**
     * Datumsausgabe
     */
    private final String creationDate;

    /**
     * Das Projekt
     */
    private Project project;

    /**
     * Der J2DInstance der Instance
     */
    private J2DInstance j2DInstance;

    /**
     * Instance-Parent-Key : Instance-Parent-Value
     */
    private Map<Instance, Instance> parentRelationship;

    /**
     * Die J2D-Version des Geräts, auf dem der Vorgang stattfindet.
     */
    private J2DInstance j2DInstanceOfPatchAssistentAction;

    {
        // The instance initializer runs on every construction, so the date reflects when this
        // object was created, formatted in MEDIUM style for the JVM default locale; getDate never
        // recomputes it.
        creationDate = LocalDate.now().format(DateTimeFormatter.ofLocalizedDate(FormatStyle.MEDIUM));
    }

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
        // The status name serves as the process number; setStatus must be called first, since a
        // null status throws NullPointerException here.
        return this.status.getName();
    }

    @Override
    public String getComponentName() {
        // Reads the name from the current instance, so setInstance must come first.
        return this.instance.getName();
    }

    @Override
    public PatchAssistentActionType getActionType() {
        return this.actionType;
    }

    /**
     * Sets the same field that getActionType reads, even though the two names differ.
     */
    @Override
    public void setTypeOfEditing(PatchAssistentActionType actionType) {
        this.actionType = actionType;
    }

    /**
     * Replacing the status also changes getVorgangsnummer, which reads the name on every call.
     */
    @Override
    public void setStatus(Status status) {
        this.status = status;
    }

    @Override
    public List<PortInstance> getAllPorts() {
        return this.ports;
    }

    @Override
    public List<PortInstance> getAllWirePorts() {
        return this.wirePorts;
    }

    @Override
    public List<Instance> getAllPatches() {
        return this.patches;
    }

    @Override
    public List<Instance> getAllInstances() {
        return this.instances;
    }

    /**
     * Stores the caller's list itself, so later changes the caller makes to it show through
     * getAllPorts.
     */
    @Override
    public void setAllPorts(List<PortInstance> ports) {
        this.ports = ports;
    }

    @Override
    public void setAllWirePorts(List<PortInstance> wirePorts) {
        this.wirePorts = wirePorts;
    }

    @Override
    public void setAllPatches(List<Instance> patches) {
        this.patches = patches;
    }

    @Override
    public void setAllInstances(List<Instance> instances) {
        this.instances = instances;
    }

    @Override
    public WorkStepsHolder getWorkStepsHolder() {
        return workStepsHolder;
    }

    @Override
    public void setWorkStepsHolder(WorkStepsHolder workStepsHolder) {
        this.workStepsHolder = workStepsHolder;
    }

    @Override
    public Contact getContact() {
        return this.contact;
    }

    @Override
    public void setContact(Contact contact) {
        this.contact = contact;
    }

    @Override
    public String getDate() {
        return this.creationDate;
    }

    @Override
    public Project getProject() {
        return this.project;
    }

    @Override
    public void setProject(Project project) {
        this.project = project;
    }

    @Override
    public J2DInstance getJ2DInstance() {
        return this.j2DInstance;
    }

    @Override
    public void setJ2DInstance(J2DInstance j2DInstance) {
        this.j2DInstance = j2DInstance;
    }

    @Override
    public Status getStatus() {
        return status;
    }

    /**
     * Creates the map on first use, so a lookup on a fresh object returns null instead of failing;
     * a missing key also yields null, as HashMap.get does.
     */
    @Override
    public Instance getParentInstance(Instance instance) {
        if (Objects.isNull(this.parentRelationship)) {
            this.parentRelationship = new HashMap<Instance, Instance>(2);
        }
        return this.parentRelationship.get(instance);
    }

    @Override
    public void setParentInstance(Instance key, Instance value) {
        if (Objects.isNull(this.parentRelationship)) {
            this.parentRelationship = new HashMap<Instance, Instance>(2);
        }
        // put replaces an earlier parent for the same key, so each instance maps to at most one
        // parent; HashMap also accepts a null key or value.
        this.parentRelationship.put(key, value);
    }

    @Override
    public void removeParentInstance(Instance key) {
        if (Objects.isNull(this.parentRelationship)) {
            this.parentRelationship = new HashMap<Instance, Instance>(2);
        }
        // Removing a key that was never set changes nothing.
        this.parentRelationship.remove(key);
    }

    /**
     * Type for the whole input; each AnalyzedPortGroup keeps its own type as well.
     */
    @Override
    public PatchAssistentComponentType getGraphicalComponentType() {
        return this.graphicalType;
    }

    @Override
    public void setGraphicalComponentType(PatchAssistentComponentType graphicalComponentType) {
        this.graphicalType = graphicalComponentType;
    }

    @Override
    public long getNumberOfPortRows() {
        // Counts the keys of the map set by setPortRows, not the ports inside it: a map with 3
        // keys holding 4 ports each gives 3. A map that was never set throws NullPointerException.
        return this.rows.size();
    }

    @Override
    public long getNumberOfPortColumns() {
        // Works the same way for columns; both counts widen an int to long.
        return this.columns.size();
    }

    @Override
    public void setRispCharacteristic(RispCharacteristic risp) {
        this.risp = risp;
    }

    @Override
    public RispCharacteristic getRispCharacteristic() {
        return this.risp;
    }

    @Override
    public void setPortGroups(List<AnalyzedPortGroup> groups) {
        // Keeps the given list itself, so groups the caller adds later show up here.
        this.groups = groups;
    }

    @Override
    public List<AnalyzedPortGroup> getPortGroups() {
        return this.groups;
    }

    @Override
    public Map<J2DPortInstance, List<J2DPortInstance>> getPortRows() {
        // Returns the map itself, not a copy, so changes to it also change getNumberOfPortRows.
        return rows;
    }

    @Override
    public void setPortRows(Map<J2DPortInstance, List<J2DPortInstance>> rows) {
        this.rows = rows;
    }

    @Override
    public Map<J2DPortInstance, List<J2DPortInstance>> getPortColumns() {
        return columns;
    }

    @Override
    public void setPortColumns(Map<J2DPortInstance, List<J2DPortInstance>> columns) {
        this.columns = columns;
    }

    @Override
    public J2DInstance getJ2DInstanceOfPatchAssistentAction() {
        return this.j2DInstanceOfPatchAssistentAction;
    }

    /**
     * Independent of setJ2DInstance; setting one never changes the other.
     */
    @Override
    public void setJ2DInstanceOfPatchAssistentAction(J2DInstance j2DInstanceOfPatchAssistentAction) {
        this.j2DInstanceOfPatchAssistentAction = j2DInstanceOfPatchAssistentAction;
    }
}
