/*
 * Presents the schema type and patch direction of a SignalpathDataOptions object as two titled
 * groups of radio buttons and keeps both sides in step. The panel is built lazily on the first
 * getComponent call and cached; building selects the buttons from the options and then registers
 * listeners. A selected button writes its matching enum constant into the options, and any
 * property change on the options re-selects the buttons from the current values.
 */
package de.daldavik.infocable.modules.signalpath.schema.gui.options;

import de.daldavik.core.ui.layout.RiverLayout;
import de.daldavik.core.util.FileUtil;
import de.daldavik.infocable.modules.signalpath.schema.options.SignalpathDataOptions;

import java.awt.event.ItemEvent;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class SignalpathDataOptionComponent {
    /**
     * Unlike the sibling classes, labels come from a "resources" bundle in this class's own
     * package.
     */
    protected static final ResourceBundle RESOURCE = ResourceBundle.getBundle(
            FileUtil.getPackagePath(SignalpathDataOptionComponent.class.getName()) + "/resources");
    
    private final SignalpathDataOptions options;
    
    private JComponent component;
    
    private JRadioButton spinneNondirected;
    private JRadioButton spinneDirected;
    private JRadioButton ppv;

    private JRadioButton directionFront;
    private JRadioButton directionBack;
    private JRadioButton directionAll;
    
    public SignalpathDataOptionComponent(SignalpathDataOptions options) {
        this.options = options;
    }
    
    /**
     * Returns the same panel on every call; the buttons exist only after the first call, because
     * create assigns them.
     */
    public JComponent getComponent() {
        if (component == null) {
            component = create();
        }
        return component;
    }
    
    
    private JPanel create() {
        JPanel panel = new JPanel(new RiverLayout());
        spinneNondirected = new JRadioButton(RESOURCE.getString("8b8b3336-6dd4-4436-96e1-c4da90f3f3ea"));
        spinneDirected = new JRadioButton(RESOURCE.getString("69b0466d-e821-4dba-b1ae-38e1caa87a02"));
        ppv = new JRadioButton(RESOURCE.getString("e4c47d27-3c7c-40ea-a61b-1493fc2f2fa3"));
        // Each ButtonGroup makes its three buttons mutually exclusive, so at most one schema type
        // and one direction are selected at a time.
        ButtonGroup group = new ButtonGroup();
        group.add(spinneNondirected);
        group.add(spinneDirected);
        group.add(ppv);


        directionFront = new JRadioButton(RESOURCE.getString("92ed712f-409a-4aa9-a19f-60ea649e3237"));
        directionBack = new JRadioButton(RESOURCE.getString("abac4f7a-5ce9-4ec4-b4e3-6fdc582d0086"));
        directionAll = new JRadioButton(RESOURCE.getString("fa126209-fbf3-4e1f-9679-e85484399685"));
        group = new ButtonGroup();
        group.add(directionBack);
        group.add(directionFront);
        group.add(directionAll);
        
        JPanel schemaTypePanel = new JPanel(new RiverLayout(5,0));
        schemaTypePanel.setBorder(BorderFactory.createTitledBorder(RESOURCE.getString("289bc90f-30df-41a6-adc6-74b5ccbf8ea0")));
        schemaTypePanel.add(spinneNondirected);
        schemaTypePanel.add("br",spinneDirected);
        schemaTypePanel.add("br",ppv);
        
        JPanel directionPanel = new JPanel(new RiverLayout(5,0));
        directionPanel.setBorder(BorderFactory.createTitledBorder(RESOURCE.getString("5e073ff9-d600-415e-a27d-6e7953ebd382")));
        directionPanel.add(directionAll);
        directionPanel.add("br",directionFront);
        directionPanel.add("br",directionBack);
        
        panel.add("hfill", schemaTypePanel);
        panel.add("br hfill", directionPanel);
        
        // Needs the buttons created above, and runs before addListener so that setting the first
        // selection does not fire listeners that would write the same values back.
        initComponent();
        addListener();
        return panel;
    }

    private void addListener() {
        // Only SELECTED events are acted on: when a button in a group is chosen, the previously
        // selected one fires a DESELECTED event, which must not overwrite the new value.
        spinneNondirected.addItemListener(l -> {
            if (l.getStateChange() == ItemEvent.SELECTED) {
                options.setSchemaType(SignalpathDataOptions.SchemaType.SPINNE_NON_DIRECTED);
            }
        });
        spinneDirected.addItemListener(l -> {
            if (l.getStateChange() == ItemEvent.SELECTED) {
                options.setSchemaType(SignalpathDataOptions.SchemaType.SPINNE_DIRECTED);
            }
        });
        ppv.addItemListener(l -> {
            if (l.getStateChange() == ItemEvent.SELECTED) {
                options.setSchemaType(SignalpathDataOptions.SchemaType.PPV);
            }
        });
        
        directionAll.addItemListener(l -> {
            if (l.getStateChange() == ItemEvent.SELECTED) {
                options.setDirection(SignalpathDataOptions.PatchDirection.ALL);
            }
        });
        directionFront.addItemListener(l -> {
            if (l.getStateChange() == ItemEvent.SELECTED) {
                options.setDirection(SignalpathDataOptions.PatchDirection.FRONT);
            }
        });
        directionBack.addItemListener(l -> {
            if (l.getStateChange() == ItemEvent.SELECTED) {
                options.setDirection(SignalpathDataOptions.PatchDirection.BACK);
            }
        });
        
        // Any property change on the options, including ones caused by these buttons, re-runs
        // initComponent; for example, an outside switch to PPV selects ppv and the group clears
        // the other schema buttons.
        options.addPropertyChangeListener(l -> initComponent());
    }

    /**
     * Each button is set to whether its constant equals the current value; selecting the matching
     * button makes its group deselect the others.
     */
    private void initComponent() {
        spinneNondirected.setSelected(options.getSchemaType().equals(SignalpathDataOptions.SchemaType.SPINNE_NON_DIRECTED));
        spinneDirected.setSelected(options.getSchemaType().equals(SignalpathDataOptions.SchemaType.SPINNE_DIRECTED));
        ppv.setSelected(options.getSchemaType().equals(SignalpathDataOptions.SchemaType.PPV));
        directionAll.setSelected(options.getDirection().equals(SignalpathDataOptions.PatchDirection.ALL));
        directionFront.setSelected(options.getDirection().equals(SignalpathDataOptions.PatchDirection.FRONT));
        directionBack.setSelected(options.getDirection().equals(SignalpathDataOptions.PatchDirection.BACK));
    }
    
    
}
