/*
 * Wraps one SignalpathsTable for one side of the patch view in a scroll pane and fills it from
 * patch data. setData rebuilds the rows as one group per patch port of that side, sorted by port
 * name. It then selects each signal path with a negative id that the table did not hold before the
 * reload. Listener and selection calls are passed on to the wrapped table.
 */
package de.daldavik.infocable.modules.connections.signalpaths.gui;

import de.daldavik.infocable.model.connect.SignalPath;
import de.daldavik.infocable.modules.connections.signalpaths.gui.model.PatchPortTableSignalpaths;
import de.daldavik.infocable.modules.connections.signalpaths.gui.model.TableSignalpath;
import de.daldavik.infocable.modules.connections.signalpaths.model.ReachablePpvs;
import de.daldavik.infocable.modules.connections.signalpaths.model.RenameableSignalpath;
import de.daldavik.infocable.modules.connections.signalpaths.model.SignalpathPatchData;
import de.daldavik.infocable.modules.signalpath.model.InstanceGraph;

import java.awt.Color;
import java.awt.Component;
import java.awt.ComponentOrientation;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableCellRenderer;

public class SignalpathTableComponent {

    private SignalpathsTable signalpathsTable;
    private boolean left;

    private Component component;


    /**
     * The table is given the negation of left along with the shared ui and the row comparator.
     */
    public SignalpathTableComponent(Comparator<TableSignalpath> comparator, SignalpathPatchUI ui, boolean left) {
        this.signalpathsTable = new SignalpathsTable(!left, ui, comparator);
        this.left = left;
    }

    /**
     * The scroll pane is built once and cached. For the left side the default header renderer is
     * set to right-to-left, but only when it is a Component that can take an orientation.
     */
    public Component getComponent() {
        if (this.component == null) {
            JScrollPane rightComponent = new JScrollPane(signalpathsTable.getTable());

            signalpathsTable.getTable().setBackground(Color.white);
            if(left) {
                TableCellRenderer r = signalpathsTable.getTable().getTableHeader().getDefaultRenderer();

                if(r instanceof Component) {
                    ((Component)r).setComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);

                }
            }

            this.component = rightComponent;
        }
        return this.component;


    }


    public void setData(SignalpathPatchData data, Map<SignalPath, ReachablePpvs.ReachableSignalpathPpvs> reachablePpvs) {

        // Before the reload, collects the negative-id signal paths now in the table into a set.
        // Later only paths not in this set are selected, and contains relies on the signal paths'
        // equals.
        Collection<RenameableSignalpath> oldNew = signalpathsTable.getAllSignalpaths().stream().map(t -> t.getSignalpath())
                .filter(s -> s.getId() < 0).collect(Collectors.toSet());

        // Ports are sorted with String.compareTo, which is case-sensitive and goes character by
        // character, so "IN10" comes before "IN2" and "B" before "a".
        List<InstanceGraph.InstanceNodePort> sortedPorts = data.streamPatchPorts(left)
                .sorted((p1, p2) -> p1.getPort().getName().compareTo(p2.getPort().getName()))
                .collect(Collectors.toList());

        // Each port becomes one row group holding the signal paths that TableSignalpath.getData
        // builds for it from the data and reachability map.
        List<PatchPortTableSignalpaths> patchPortTableValues = sortedPorts.stream()
                .map(e -> new PatchPortTableSignalpaths(e, TableSignalpath.getData(data, e, reachablePpvs)))
                .collect(Collectors.toList());
        // The new rows are set before the selection step, so the selection acts on the reloaded
        // rows.
        signalpathsTable.getTableModel().setData(patchPortTableValues);

        // Example: the table held a path with id -1, and after the reload there are paths with ids
        // -1 and -2. Only -2 is selected, and paths with ids of 0 or more are never selected here.
        patchPortTableValues.stream().flatMap(p -> p.streamTableSignalpaths())
                .map(t -> t.getSignalpath()).filter(s -> s.getId() < 0)
                .filter(s -> !oldNew.contains(s))
                .forEach(s -> signalpathsTable.selectSignalpath(s)
                );
    }

    /**
     * Sets an empty list as the rows, leaving the table with no port groups.
     */
    public void reset() {
        signalpathsTable.getTableModel().setData(Collections.emptyList());
    }

    public void addListener(ListSelectionListener l) {
        this.signalpathsTable.addListener(l);
    }

    public void removeListener(ListSelectionListener l) {
        this.signalpathsTable.removeListener(l);
    }

    public void addListener(SignalpathNameChanger.NameChangeListener l) {
        this.signalpathsTable.addListener(l);
    }

    public void removeListener(SignalpathNameChanger.NameChangeListener l) {
        this.signalpathsTable.removeListener(l);
    }

    public List<InstanceGraph.InstanceNodePort> getSelectedPortInstances() {
        return signalpathsTable.getSelectedPorts();
    }

    public List<TableSignalpath> getSelectedSignalpaths() {
        return signalpathsTable.getSelectedSignalpaths();
    }


    public List<Object> getAllSelectedObjects() {
        return signalpathsTable.getAllSelectedObjects();
    }
}
