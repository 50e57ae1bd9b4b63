package de.daldavik.infocable.modules.signalpath.schema.ppv.gui;

import de.daldavik.core.options.Options;
import de.daldavik.core.ui.layout.RiverLayout;

import java.awt.event.ItemEvent;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * Class for all options for point to point representations. (Singleton)
 * 
 *
 */
public class PPVOptions extends Options {
	
	/**
	 * The key is built from Class.toString, so it starts with "class " followed by the fully
	 * qualified name.
	 */
	public static final String PROPTERY_PPV_SWG = PPVOptions.class + "propertyPPVSwg";
	
	private static PPVOptions instance;

	private JPanel panel;
	
	/**
	 * Starts false; creating the option panel sets it back to false again.
	 */
	private boolean isPPVonly = false;
	
	/**
	 * Returns the singleton instance.
	 * @return	the singleton instance of this class
	 */
	public static PPVOptions getInstance() {
		if(instance == null) {
			instance = new PPVOptions();
		}
		return instance;
	}
	
	private PPVOptions() {}
	
	/**
	 * Returns true if representations should be shown as point to point.
	 * @return	true if representation is point to point, false if they are displayed as signalpaths
	 */
	public boolean isPPVOnly() {
		return this.isPPVonly;
	}
	
	/**
	 * firePropertyChange sends nothing when the old and new values are equal.
	 */
	public void setPPVonly(final boolean isPPVonly) {
		boolean old = this.isPPVonly;
		this.isPPVonly = isPPVonly;
		
		firePropertyChange(PROPTERY_PPV_SWG, old, this.isPPVonly);
	}
	
	public JPanel getPanel() {
		if(this.panel == null) {
			// Creating the panel resets isPPVonly to false, because the button setup selects
			// "Signalwege".
			this.panel = new PPVOptionPanel();
		}
		return this.panel;
	}
	
	/**
	 * Class for option panel to select displaying currently in signalpaths or point to point.
	 *
	 */
	public static class PPVOptionPanel extends JPanel {

		private static final long serialVersionUID = -2145774218515603194L;
		
		private JRadioButton buttonSWG;
		private JRadioButton buttonPPV;
		
		public PPVOptionPanel() {
			setLayout(new RiverLayout());
			createButtons();
			add(getButtonSWG());
			add("br", getButtonPPV());
		}
		
		private AbstractButton getButtonPPV() {
			if(this.buttonPPV == null) {
				createButtons();
			}
			return this.buttonPPV;
		} 
		
		private AbstractButton getButtonSWG() {
			if(this.buttonSWG == null) {
				createButtons();
			}
			return this.buttonSWG;
		}
		
		private void createButtons() {
			// This guard makes repeated calls harmless. Without it, a second call would create new
			// buttons that are never added to the panel.
			if(this.buttonSWG == null || this.buttonPPV == null) {
				this.buttonSWG = new JRadioButton("Signalwege");
				this.buttonPPV = new JRadioButton("Punkt-zu-Punkt");
				ButtonGroup group = new ButtonGroup();
				group.add(this.buttonSWG);
				group.add(this.buttonPPV);
				this.buttonSWG.setSelected(true);
				// The stored mode is forced to match the default button, whatever value was there
				// before.
				PPVOptions.getInstance().setPPVonly(false);
				this.buttonSWG.addItemListener(e -> itemStateChanged(e));
				this.buttonPPV.addItemListener(e -> itemStateChanged(e));
			}
		}
		
		private void itemStateChanged(ItemEvent e) {
			if(e.getStateChange() == ItemEvent.SELECTED) {
				// Only the SELECTED event is handled. It sets PPV mode exactly when the source is
				// the point-to-point button, so the deselect half of a switch changes nothing.
				PPVOptions.getInstance().setPPVonly(e.getSource().equals(buttonPPV));
			}
		}
		
	}

}
