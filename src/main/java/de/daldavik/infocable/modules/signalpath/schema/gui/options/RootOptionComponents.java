/*
 * Combines location and instance checkboxes for a root element into one group. Each part keeps its
 * own option object updated from its boxes; this class only builds both parts and lays them out,
 * location boxes first.
 */
package de.daldavik.infocable.modules.signalpath.schema.gui.options;

import de.daldavik.core.util.FileUtil;
import de.daldavik.infocable.modules.signalpath.schema.options.InstanceOptions;
import de.daldavik.infocable.modules.signalpath.schema.options.LocationOptions;
import de.daldavik.infocable.modules.signalpath.schema.single.SignalPathModule;

import java.awt.event.ItemListener;
import java.util.ResourceBundle;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

public class RootOptionComponents {

    protected static final ResourceBundle RESOURCE = ResourceBundle.getBundle(
            FileUtil.getPackagePath(SignalPathModule.class.getName()) + "/signalpath");

    private final LocationOptionComponents locationComps;
    private final InstanceOptionComponents instComps;

    public RootOptionComponents(LocationOptions locOptions, InstanceOptions instOptions) {
        locationComps = new LocationOptionComponents(locOptions);
        instComps = new InstanceOptionComponents(instOptions);

    }

    /**
     * The caller's constraint goes to the building box only; the instance boxes get "br", so they
     * follow the floor box instead of reusing the caller's constraint.
     */
    public void addToPanel(String opt, JPanel panel) {
        locationComps.addToPanel(opt, panel);
        instComps.addToPanel("br", panel);
    }

    public LocationOptionComponents getLocationComps() {
        return locationComps;
    }

    public InstanceOptionComponents getInstComps() {
        return instComps;
    }

    /**
     * Two-box counterpart of InstanceOptionComponents for LocationOptions, covering the building
     * and floor flags. The boxes are created, selected from the options and then given one shared
     * listener, in that order, so the initial selection is not written back.
     */
    public static class LocationOptionComponents {
        private final LocationOptions options;
        private JCheckBox buildBox;
        private JCheckBox floorBox;

        public LocationOptionComponents(LocationOptions options) {
            this.options = options;
            init();
        }

        private void init() {
            createComponents();
            initComponents();
            addListener();
        }

        public JCheckBox getBuildBox() {
            return buildBox;
        }

        public JCheckBox getFloorBox() {
            return floorBox;
        }

        /**
         * opt applies to the building box alone; the floor box is always added with "br".
         */
        public void addToPanel(String opt, JPanel panel) {
            panel.add(opt, getBuildBox());
            panel.add("br", getFloorBox());
        }

        protected void createComponents() {
            buildBox = new JCheckBox(RESOURCE.getString("0357ae5f-2d4a-40b0-a8d0-ad195a96eddd"));
            floorBox = new JCheckBox(RESOURCE.getString("3bdce67f-f8eb-4887-9fd9-21e7527c0828"));

        }

        protected void initComponents() {
            buildBox.setSelected(options.isAreaBuilding());
            floorBox.setSelected(options.isFloor());
        }

        protected void addListener() {
            ItemListener il = e -> updateOption();
            buildBox.addItemListener(il);
            floorBox.addItemListener(il);
        }
        
        /**
         * Writes both flags whenever either box is toggled, so the options always match the two
         * boxes together.
         */
        protected void updateOption() {
            options.setAreaBuilding(buildBox.isSelected());
            options.setFloor(floorBox.isSelected());
        }
    }

}
