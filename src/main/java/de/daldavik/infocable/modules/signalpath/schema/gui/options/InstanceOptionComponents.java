/*
 * Keeps three checkboxes in step with an InstanceOptions object, one each for the instance name,
 * catalogue name and catalogue type flags. The constructor builds the boxes, sets them from the
 * option and then adds one shared item listener, which writes all three flags back whenever any
 * box is toggled. Callers place the boxes as a block with addToPanel or fetch them one by one
 * through the getters.
 */
package de.daldavik.infocable.modules.signalpath.schema.gui.options;

import de.daldavik.core.util.FileUtil;
import de.daldavik.infocable.modules.signalpath.schema.options.InstanceOptions;
import de.daldavik.infocable.modules.signalpath.schema.single.SignalPathModule;

import java.awt.event.ItemListener;
import java.util.ResourceBundle;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

public class InstanceOptionComponents {
	protected static final ResourceBundle RESOURCE = ResourceBundle.getBundle(
            FileUtil.getPackagePath(SignalPathModule.class.getName()) + "/signalpath");

	
	private final InstanceOptions option;
	
	private JCheckBox nameBox;
    private JCheckBox catBox;
    private JCheckBox catTypeBox;
   
	public InstanceOptionComponents(InstanceOptions option) {
		this.option = option;
		init();
	}

	private void init() {
		createComponents();
		initComponents();
		addListener();
	}

	public JCheckBox getNameBox() {
		return nameBox;
	}

	public JCheckBox getCatBox() {
		return catBox;
	}

	public JCheckBox getCatTypeBox() {
		return catTypeBox;
	}
	
	/**
	 * Only the name box uses the caller's constraint; RootOptionComponents passes "br" here so the
	 * boxes follow its location boxes, while CableOptionComponents passes its own opt through.
	 */
	public void addToPanel(String opt, JPanel panel) {
		panel.add(opt, getNameBox());
		panel.add("br", getCatBox());
		panel.add("br",getCatTypeBox());
	}

	protected void createComponents() {
		nameBox = new JCheckBox(RESOURCE.getString("6484368f-1d95-405b-90c2-1f431f49b1ca"));
		catBox = new JCheckBox(RESOURCE.getString("b91d09ed-6b9f-4865-ac74-530da5d91f3a"));
		catTypeBox= new JCheckBox(RESOURCE.getString("f4de75cc-652f-4fe7-bfaf-f210c6bf99a4"));
        
	}

	protected void initComponents() {
		nameBox.setSelected(option.isInstanceName());
		catBox.setSelected(option.isCatalogueName());
		catTypeBox.setSelected(option.isCatalogueType());

	}
	
	
	/**
	 * Attached only after initComponents has set the initial selection, so setting up the boxes
	 * does not call updateOption.
	 */
	protected void addListener() {
		ItemListener il = e -> updateOption();
		nameBox.addItemListener(il);
		catBox.addItemListener(il);
		catTypeBox.addItemListener(il);
	}
	
	/**
	 * Writes all three flags from the boxes on every event, so the option always mirrors the whole
	 * group, not just the box that changed.
	 */
	protected void updateOption() {
		option.setInstanceName(nameBox.isSelected());
		option.setCatalogueName(catBox.isSelected());
		option.setCatalogueType(catTypeBox.isSelected());
	}
	
	
}
