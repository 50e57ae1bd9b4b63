/*
 * Builds the checkboxes for a CableOptions object: the instance-level boxes come from an
 * InstanceOptionComponents over the cable's own instance options, and three cable-specific boxes
 * are added to them. Construction creates the boxes, selects them from the option and only then
 * attaches listeners, so later user toggles are the only thing that writes back.
 */
package de.daldavik.infocable.modules.signalpath.schema.gui.options;

import de.daldavik.core.util.FileUtil;
import de.daldavik.infocable.modules.signalpath.schema.options.CableOptions;
import de.daldavik.infocable.modules.signalpath.schema.single.SignalPathModule;

import java.awt.event.ItemListener;
import java.util.ResourceBundle;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

public class CableOptionComponents {
	protected static final ResourceBundle RESOURCE = ResourceBundle.getBundle(
            FileUtil.getPackagePath(SignalPathModule.class.getName()) + "/signalpath");

	private final CableOptions option;

	private InstanceOptionComponents instComps;
	private JCheckBox cableLtiBox;
	private JCheckBox lengthBox;
	private JCheckBox edgePortsBox;

	public CableOptionComponents(CableOptions option) {
		this.option = option;
		init();
	}

	private void init() {
		createComponents();
		initComponents();
		addListener();
	}

	/**
	 * Only the first instance box gets the caller's constraint opt; every other box is added with
	 * "br", the instance boxes first and then the three cable boxes in a fixed order.
	 */
	public void addToPanel(String opt, JPanel panel) {
		instComps.addToPanel(opt, panel);
		panel.add("br", cableLtiBox);
		panel.add("br", lengthBox);
		panel.add("br", edgePortsBox);
	}

	protected void createComponents() {
		this.instComps = new InstanceOptionComponents(option.getInstanceOptions());
		this.cableLtiBox = new JCheckBox(
				RESOURCE.getString("9047d85a-2379-4960-a33c-91be77ad1bcb"));
		this.lengthBox = new JCheckBox(
				RESOURCE.getString("01cfd853-6d60-4292-86a3-8e06d11077c6"));
		this.edgePortsBox = new JCheckBox(
				RESOURCE.getString("f9d86d70-e150-4995-ba84-709e46c7e4af"));
	}

	protected void initComponents() {
		cableLtiBox.setSelected(option.isCableLti());
		lengthBox.setSelected(option.isShowSwgLength());
		edgePortsBox.setSelected(option.isEdgePortsOpt());

	}
	
	
	protected void addListener() {
		// One shared listener serves all three boxes, since updateOption reads every box anyway.
		ItemListener il = e -> updateOption();
		cableLtiBox.addItemListener(il);
		lengthBox.addItemListener(il);
		edgePortsBox.addItemListener(il);
	}
	
	/**
	 * Copies all three box states on any toggle, whether or not they changed, so after each event
	 * the option holds the full current set of cable flags.
	 */
	protected void updateOption() {
		option.setCableLti(cableLtiBox.isSelected());
		option.setShowSwgLength(lengthBox.isSelected());
		option.setEdgePortOption(edgePortsBox.isSelected());
	}
	
	
}
