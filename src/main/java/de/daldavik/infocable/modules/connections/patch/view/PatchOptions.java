/*
 * Builds the patch dialog's connection-task ribbon and its option panel, and keeps a shared
 * PatchData in step with what the user picks. The constructor sets the task to T11 and registers a
 * property listener and a patch-data listener on that PatchData. getTaskActions creates one toggle
 * action per ConnectionTask, and TaskItemHandler writes the chosen task back into PatchData
 * through the tasks map. createOptions builds the direction selector and the signal-path checkbox.
 * When PatchData reports a task change, PropertyChangeHandler shows or hides that checkbox, and
 * the patch-data callback reads it to set the 1:n auto-continue flag.
 */
package de.daldavik.infocable.modules.connections.patch.view;

import de.daldavik.core.ui.layout.RiverLayout;
import de.daldavik.core.ui.ribbon.RibbonAbstractButton;
import de.daldavik.core.ui.ribbon.RibbonAction;
import de.daldavik.core.ui.ribbon.RibbonBand;
import de.daldavik.core.ui.ribbon.RibbonButtonGroup;
import de.daldavik.core.ui.ribbon.RibbonTask;
import de.daldavik.core.ui.ribbon.RibbonToggleButton;
import de.daldavik.core.util.FileUtil;
import de.daldavik.core.util.ImgSize;
import de.daldavik.core.util.ImgUtil;
import de.daldavik.infocable.modules.connections.connect.model.ConnDir;
import de.daldavik.infocable.modules.connections.connect.model.ConnType;
import de.daldavik.infocable.modules.connections.connect.model.ConnectionTask;
import de.daldavik.infocable.modules.connections.gui.util.SignalpathTransferComponent;
import de.daldavik.infocable.modules.connections.patch.PatchDialog;
import de.daldavik.infocable.modules.connections.patch.model.PatchData;
import de.daldavik.infocable.modules.connections.patch.model.PatchDataAdapter;
import de.daldavik.infocable.modules.connections.patch.model.PatchDataListener;

import java.awt.Component;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashMap;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class PatchOptions {

    protected static final ResourceBundle RESOURCE = ResourceBundle.getBundle(FileUtil.getPackagePath(PatchDialog.class.getName()) + "/patch");

    /**
     * Maps each ribbon action back to its ConnectionTask; it is filled in getTaskActions and read
     * by TaskItemHandler, which drops item events from actions not found here.
     */
    private final HashMap<RibbonAction, ConnectionTask> tasks = new HashMap<>();

    private final PatchData patchData;
    /**
     * Direction selector component; stays null until createOptions runs.
     */
    private Component cbDir;
    /**
     * Assigned only in createOptions, so the patch-data callback, which reads it unguarded,
     * depends on createOptions having run first.
     */
    private JCheckBox cbSignalPath;
    /**
     * Also serves as the marker that createOptions has run: showCbSignalPath checks it for null
     * before touching the checkbox.
     */
    private JLabel lbSignalPath;
    /**
     * Created lazily by getPatchDataListener, so init and any later caller get the same instance.
     */
    private PatchDataListener patchDataListener = null;
    private final TaskItemHandler taskItemHandler = new TaskItemHandler();


    public PatchOptions(PatchData patchData) {
        this.patchData = patchData;
        init();
    }

    private void init() {
        // The starting task is set before the listeners below are attached, so none of this
        // class's handlers sees this first change; showCbSignalPath reads the type directly
        // instead.
        this.patchData.setConnTask(ConnectionTask.T11);
        patchData.addPropertyChangeListener(new PropertyChangeHandler());
        patchData.addPatchDataListener(getPatchDataListener());
    }

    /**
     * Builds a ribbon task with one band for new and one for existing connections, and one toggle
     * button per ConnectionTask value, all in one RibbonButtonGroup. T11, T1nNew and TnnNew go to
     * the first band, T1nExist and TnnExist to the second. Each 1:n and n:n pair shares its label
     * text and differs only in tooltip and icon. Every action is registered in tasks and listens
     * through taskItemHandler.
     */
    public RibbonTask getTaskActions(){
        RibbonTask ribbonTask = new RibbonTask(RESOURCE.getString("149b3088-c925-4e59-9859-4688d448e8a9"));
        RibbonBand rbNeu = ribbonTask.getBand(RESOURCE.getString("b9c86e87-8a4d-4155-835c-b19caac32316"), true);
        RibbonBand rbExist = ribbonTask.getBand(RESOURCE.getString("861e332a-566c-49f7-bf91-bf73f38eaa1e"), true);
        // Sized by the enum so that cc, which counts loop passes, indexes the actions in enum
        // order.
        RibbonAction[] actions = new RibbonAction[ConnectionTask.values().length];
        String text ;
        String tooltip ;
        // btn is reused across iterations and is null only before the first matched case.
        RibbonToggleButton btn = null;
        int cc = 0;
        RibbonButtonGroup rag = new RibbonButtonGroup(new RibbonAbstractButton[0]);
        for (ConnectionTask ct : ConnectionTask.values()) {
            switch (ct) {

                case T11:
                    text = RESOURCE.getString("f4a4b1c7-8eec-4997-82fe-c0e533e072f0");
                    tooltip =  RESOURCE.getString("da14ceb3-55d1-412c-9b73-9271b724492d");
                    actions[cc] = new RibbonAction(text ,
                            ImgUtil.createIcon("modules/connection/t11.svg", ImgSize.LARGE.getSize()),
                            ImgUtil.createIcon("modules/connection/t11.svg", ImgSize.LARGE.getSize()),
                            tooltip);
                    btn = new RibbonToggleButton(actions[cc], true);
                    rag.add(btn);
                    rbNeu.add(btn);

                    break;
                case T1nNew:
                    text = RESOURCE.getString("b5fb4647-3f88-4e7c-8647-06e2cd4694cd");
                    tooltip =  RESOURCE.getString("e9362a1c-e6b8-4dd2-b281-908597b98690");
                    actions[cc] = new RibbonAction(text,
                            ImgUtil.createIcon("modules/connection/t1n.svg", ImgSize.LARGE.getSize()),
                            ImgUtil.createIcon("modules/connection/t1n.svg", ImgSize.LARGE.getSize()),
                            tooltip);
                    btn = new RibbonToggleButton(actions[cc], true);
                    rag.add(btn);
                    rbNeu.add(btn);
                    break;
                case T1nExist:
                    text = RESOURCE.getString("b5fb4647-3f88-4e7c-8647-06e2cd4694cd");
                    tooltip =  RESOURCE.getString("d8fdab99-9091-4bf4-8d0c-7c82df190e51");
                    actions[cc] = new RibbonAction(text ,
                            ImgUtil.createIcon("modules/connection/t1n_exist.svg", ImgSize.LARGE.getSize()),
                            ImgUtil.createIcon("modules/connection/t1n_exist.svg", ImgSize.LARGE.getSize()),
                            tooltip);
                    btn = new RibbonToggleButton(actions[cc], true);
                    rag.add(btn);
                    rbExist.add(btn);
                    break;
                case TnnNew:
                    text = RESOURCE.getString("050511ae-b6d4-4dd5-a16b-91805074ebdd");
                    tooltip =  RESOURCE.getString("395620e1-ba98-4ffa-96b0-0413d0209481");
                    actions[cc] = new RibbonAction(text ,
                            ImgUtil.createIcon("modules/connection/tnn.svg", ImgSize.LARGE.getSize()),
                            ImgUtil.createIcon("modules/connection/tnn.svg", ImgSize.LARGE.getSize()),
                            tooltip);
                    btn = new RibbonToggleButton(actions[cc], true);
                    rag.add(btn);
                    rbNeu.add(btn);
                    break;
                case TnnExist:
                    text = RESOURCE.getString("050511ae-b6d4-4dd5-a16b-91805074ebdd");
                    tooltip =  RESOURCE.getString("707d443d-5a3a-47b8-9339-45fc9888e1c4");
                    actions[cc] = new RibbonAction(text ,
                            ImgUtil.createIcon("modules/connection/tnn_exist.svg", ImgSize.LARGE.getSize()),
                            ImgUtil.createIcon("modules/connection/tnn_exist.svg", ImgSize.LARGE.getSize()),
                            tooltip);
                    btn = new RibbonToggleButton(actions[cc], true);
                    rag.add(btn);
                    rbExist.add(btn);
                    break;
            }
            if (btn != null) {
                btn.setTextPosition(RibbonAbstractButton.TextPosition.RIGHT);
            }
            actions[cc].addItemListener(taskItemHandler);
            tasks.put(actions[cc], ct);
            // Runs on every pass but always targets the action built for the first enum value.
            actions[0].setSelected(true);
            cc++;
        }


        return ribbonTask;
    }

    /**
     * Returns the single lazily built listener. Its setPatchData callback sets the 1:n
     * auto-continue flag only when the signal-path checkbox is ticked and the current connection
     * type is T1N. For example, ticked with type T1N gives true, and ticked with any other type
     * gives false.
     */
    public PatchDataListener getPatchDataListener() {
        if(patchDataListener == null){
            patchDataListener = new PatchDataAdapter() {
                @Override
                public void setPatchData() {
                    patchData.set1nSwgAutoContinue(cbSignalPath.isSelected() && patchData.getConnType().equals(ConnType.T1N));
                }
            };
        }
        return patchDataListener;
    }


    /**
     * Builds the titled options panel with the direction selector on the first row, then the
     * signal-path label and checkbox after a RiverLayout "br" line break. It ends with
     * showCbSignalPath so that the row's visibility matches the current connection type from the
     * start.
     */
    public JPanel createOptions() {
        final JPanel panel = new JPanel(new RiverLayout());
        panel.setBorder(BorderFactory.createTitledBorder(RESOURCE.getString("ee986398-874e-422f-bf87-7f599d8b0b74")));
        cbDir = createCbDirection();
        panel.add(cbDir);
        cbSignalPath = new JCheckBox();
        panel.add("br",lbSignalPath = new JLabel(RESOURCE.getString("b814a6e6-39df-46b8-be97-9b0f41b66e6b")) );
        panel.add(cbSignalPath);

        showCbSignalPath();
        return panel;
    }

    private Component createCbDirection() {
        final var stc = new SignalpathTransferComponent();
        // Forwards each direction change to PatchData. It is added before the initial LEFT
        // selection, so that selection reaches PatchData if the component notifies listeners on
        // it.
        stc.addListener((s, c) -> setConnDir(c));
        stc.setSelected(ConnDir.LEFT);
        return stc.getComponent();
    }

    /**
     * Shows the label and checkbox only for connection type T1N; the null check on the label makes
     * calls made before createOptions do nothing. Each call also re-ticks the checkbox, so every
     * task change resets the user's choice to selected.
     */
    private void showCbSignalPath() {
        boolean visible = patchData.getConnType().equals(ConnType.T1N);
        if(lbSignalPath != null) {
            lbSignalPath.setVisible(visible);
            cbSignalPath.setVisible(visible);
            cbSignalPath.setSelected(true);
        }
    }


    private void setConnDir(ConnDir dir){
        patchData.setConnDir(dir);
    }



    /**
     * Turns the selection of a ribbon action into a task change on PatchData. Deselection events
     * are ignored, so each switch between buttons sets the task once.
     */
    private class TaskItemHandler implements ItemListener {

        @Override
        public void itemStateChanged(ItemEvent e) {
            Object o = e.getSource();
            if(o instanceof RibbonAction && e.getStateChange() == ItemEvent.SELECTED){
                ConnectionTask ct = tasks.get((RibbonAction)o);
                if(ct != null) {
                    patchData.setConnTask(ct);
                }
            }
        }
    }

    /**
     * Reacts only to the KEY_CONNECTIONTASK property, compared without regard to case, and
     * refreshes the signal-path row for the new task.
     */
    class PropertyChangeHandler implements PropertyChangeListener {

        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            String key = evt.getPropertyName();
            if (key != null && key.equalsIgnoreCase("KEY_CONNECTIONTASK")) {
                showCbSignalPath();
            }
        }
    }

}
