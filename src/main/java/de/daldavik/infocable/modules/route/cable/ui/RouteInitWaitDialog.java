/*
 * Waiting dialog that shows a spinner next to a resource text, with the title and icon taken from
 * the shared be-patient constants. It is modeless and ignores the window's close button, so the
 * code that shows it must also hide or dispose of it.
 */
package de.daldavik.infocable.modules.route.cable.ui;

import de.daldavik.cafm.ui.clock.spin.ui.SpinPanel;
import de.daldavik.core.ui.layout.RiverLayout;
import de.daldavik.core.ui.pane.BePatient;
import de.daldavik.core.util.ImgUtil;
import de.daldavik.infocable.modules.route.cable.res.RouteResourceUtil;

import java.awt.BorderLayout;
import java.awt.Window;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class RouteInitWaitDialog extends JDialog {

	private static final long serialVersionUID = -6385479933767598360L;
	
	/**
	 * Instanziert ein neues {@link RouteInitWaitDialog}
	 * @param owner Besitzer
	 */
	public RouteInitWaitDialog(Window owner) {
		super(owner, BePatient.BE_PATIENT);
		init();
	}
	
	@Override
	protected void dialogInit() {
		// The JDialog constructor calls this before init runs, so the layout and close behaviour
		// are set before any content is added.
		super.dialogInit();
		setType(Type.UTILITY);
		setIconImage(ImgUtil.getImage(BePatient.ICON_BE_PATIENT));
		setLayout(new BorderLayout());
		setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
	}
	
	private void init() {
		getContentPane().add(BorderLayout.CENTER, createLabelPanel());
		// Packing first gives the dialog its size, which setLocationRelativeTo needs in order to
		// centre it over the owner.
		pack();
		setLocationRelativeTo(getOwner());
	}
	
	private JPanel createLabelPanel() {
		JPanel center = new JPanel(new RiverLayout());
		center.add(new SpinPanel());
		center.add("tab hfill", new JLabel(RouteResourceUtil.getString("d9a12d0a-ca7d-4fba-a729-bfd749e5ac55")));
		return center;
	}
}
