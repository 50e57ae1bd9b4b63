/*
 * Builds one check box bound to the show-phones flag of a SwgHeaderOptions object and adds it to a
 * caller's panel. The public initComponents(JPanel) runs the steps in a fixed order: create the
 * box, copy the current flag into it, attach a listener that writes every later change back to the
 * options object, then add the box to the panel.
 */
package de.daldavik.infocable.modules.signalpath.schema.gui.options;

import de.daldavik.core.util.FileUtil;
import de.daldavik.infocable.modules.signalpath.schema.options.SwgHeaderOptions;
import de.daldavik.infocable.modules.signalpath.schema.single.SignalPathModule;

import java.awt.event.ItemListener;
import java.util.ResourceBundle;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

public class SwgOptionComponents {

    protected static final ResourceBundle RESOURCE = ResourceBundle.getBundle(
            FileUtil.getPackagePath(SignalPathModule.class.getName())+"/signalpath");
    private final SwgHeaderOptions option;
    private JCheckBox phoneBox;

    public SwgOptionComponents(SwgHeaderOptions option){
        this.option = option;
    }

    /**
     * The listener is attached only after setSelected so that seeding the box does not write the
     * same value back into the option. Each call creates a new box and adds it to the given panel.
     */
    public void initComponents(JPanel panel){
        createComponents();
        initComponents();
        addListener();
        panel.add(phoneBox);
    }

    private void createComponents(){
        phoneBox = new JCheckBox(RESOURCE.getString("0a8208bb-4879-4497-889e-a149c0432808"));
    }

    private void initComponents(){
        phoneBox.setSelected(option.isShowPhones());
    }

    private void addListener(){
        // The event itself is ignored; the handler rereads isSelected, so both selecting and
        // deselecting push the box's current state.
        ItemListener il = e -> updateOption();
        phoneBox.addItemListener(il);
    }

    private void updateOption(){
        option.setShowPhones(phoneBox.isSelected());
    }
}
