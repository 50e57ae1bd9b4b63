/*
 * Shows the signal paths of a patch as two tables side by side in a horizontal split pane, one for
 * the left patch ports and one for the right. Both tables are created in the constructor, and the
 * split pane is built only on the first call to getComponent. Listener registration, data loading
 * and reset go to both tables alike. Selection queries take a boolean that picks which side to
 * read.
 */
package de.daldavik.infocable.modules.connections.signalpaths.gui;

import de.daldavik.infocable.model.connect.SignalPath;
import de.daldavik.infocable.modules.connections.signalpaths.gui.model.TableSignalpath;
import de.daldavik.infocable.modules.connections.signalpaths.model.ReachablePpvs;
import de.daldavik.infocable.modules.connections.signalpaths.model.SignalpathPatchData;
import de.daldavik.infocable.modules.signalpath.model.InstanceGraph;

import java.awt.Component;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.swing.JSplitPane;
import javax.swing.event.ListSelectionListener;

public class PatchDataTableComponent {
    private SignalpathTableComponent leftComponent;
    private SignalpathTableComponent rightComponents;
    private JSplitPane component;

    /**
     * The left table is built with left set to true and the right with false, and both share the
     * same ui for colors and header layout.
     */
    public PatchDataTableComponent(Comparator<TableSignalpath> leftComparator, Comparator<TableSignalpath> rightComparator
            , SignalpathPatchUI ui) {
        leftComponent = new SignalpathTableComponent(leftComparator, ui, true);
        rightComponents = new SignalpathTableComponent(rightComparator, ui, false);
    }


    /**
     * The same listener is added to both tables, so it is told of selection changes on either
     * side; removal needs the same instance.
     */
    public void addListener(ListSelectionListener l) {
        leftComponent.addListener(l);
        rightComponents.addListener(l);

    }

    public void removeListener(ListSelectionListener l) {
        leftComponent.removeListener(l);
        rightComponents.removeListener(l);
    }

    public void addListener(SignalpathNameChanger.NameChangeListener l) {
        leftComponent.addListener(l);
        rightComponents.addListener(l);
    }
    public void removeListener(SignalpathNameChanger.NameChangeListener l) {
        leftComponent.removeListener(l);
        rightComponents.removeListener(l);
    }

    /**
     * A resize weight of 0.5 shares any extra or lost width equally between the two tables, and
     * the divider is 10 pixels wide.
     */
    private JSplitPane createComponent() {
        JSplitPane splitPane = new JSplitPane();
        splitPane.setOrientation(JSplitPane.HORIZONTAL_SPLIT);
        splitPane.setLeftComponent(leftComponent.getComponent());
        splitPane.setRightComponent(rightComponents.getComponent());

        splitPane.setResizeWeight(0.5d);
        splitPane.setDividerSize(10);
        return splitPane;
    }

    /**
     * Built once and cached, so every call returns the same split pane.
     */
    public Component getComponent() {
        if(this.component == null) {
            component = createComponent();
        }
        return component;
    }


    /**
     * Both sides get the same patch data and reachability map, and each table takes the ports of
     * its own side from it.
     */
    public void setData(SignalpathPatchData patchData, Map<SignalPath, ReachablePpvs.ReachableSignalpathPpvs> reachablePpvs) {
        rightComponents.setData(patchData, reachablePpvs);
        leftComponent.setData(patchData, reachablePpvs);
    }

    public List<TableSignalpath> getSelectedSignalpaths(boolean left) {
        return left ? leftComponent.getSelectedSignalpaths() : rightComponents.getSelectedSignalpaths();
    }

    public List<Object> getAllSelectedObjects(boolean left) {
        return left ? leftComponent.getAllSelectedObjects()  : rightComponents.getAllSelectedObjects();
    }

    /**
     * Keeps only the selected objects that are ExistingTableSignalpath entries and drops every
     * other kind of selected object.
     */
    public List<TableSignalpath.ExistingTableSignalpath> getSelectedExistingSignalpaths(boolean left) {
        return getAllSelectedObjects(left).stream().filter(t -> t instanceof TableSignalpath.ExistingTableSignalpath)
                .map(t -> (TableSignalpath.ExistingTableSignalpath) t).collect(Collectors.toList());
    }

    /**
     * Each selected TableSignalpath is replaced by its patch port, and objects that are already
     * ports are kept. distinct then removes repeats, in order of first appearance: selecting port
     * P and two of its signal paths gives just [P].
     */
    public List<InstanceGraph.InstanceNodePort> getSelectedInstanceNodePorts(boolean left) {
        return getAllSelectedObjects(left).stream().map(o -> {
            if (o instanceof TableSignalpath) {
                return ((TableSignalpath)o).getPatchPort();
            } else {
                return o;
            }
        }).filter(o -> o instanceof InstanceGraph.InstanceNodePort).map(o -> (InstanceGraph.InstanceNodePort)o).distinct().collect(Collectors.toList());
    }


    /**
     * Empties the rows of both tables.
     */
    public void reset() {
        leftComponent.reset();
        rightComponents.reset();
    }
}
