/*
 * Cable length dialog built on the route dialog. It proposes the required length plus the
 * configured absolute and percentage allowances, lets the user edit that value in a filtered text
 * field, and reports the result. initLength computes the proposed length, sets the filter minimum
 * and fills the field; every edit then runs the filter, whose listener enables or disables OK. OK
 * stores OK_OPTION, hides the dialog and passes the vertex and the parsed length to the listener.
 * When route options are given, two mutually exclusive check boxes write the auto-correction and
 * copy-length settings back into them.
 */
package de.daldavik.infocable.modules.route.cable.ui;

import de.daldavik.core.ui.layout.RiverLayout;
import de.daldavik.infocable.model.profile.AllowanceOptions;
import de.daldavik.infocable.model.route.CTVertex;
import de.daldavik.infocable.modules.connections.options.PlausiMask;
import de.daldavik.infocable.modules.connections.options.PlausiMaskUtil;
import de.daldavik.infocable.modules.route.cable.model.CableRouteOptions;
import de.daldavik.infocable.modules.route.cable.res.RouteResourceUtil;

import java.awt.BorderLayout;
import java.awt.Window;
import java.awt.event.ItemEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Collection;
import java.util.Collections;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.text.AbstractDocument;

public class RouteLengthDialog extends ShowRoute {

	private static final long serialVersionUID = 6660913784862992719L;

	/**
	 * Instanziert ein neues {@link RouteLengthDialog}
	 * @param owner Besitzer
	 * @param alloOptions L&auml;ngenzuschlag-Optionen
	 * @param dialogListener Listener
	 */
	public RouteLengthDialog(Window owner, AllowanceOptions alloOptions, ShowRouteLengthListener dialogListener) {
		this(owner, alloOptions, null, dialogListener);
	}

	/**
	 * Instanziert ein neues {@link RouteLengthDialog}
	 * 
	 * @param owner             Besitzer
	 * @param alloOptions       L&auml;ngenzuschlag-Optionen
	 * @param cableRouteOptions Optionen f&uuml;r Kabelroutendialog
	 * @param dialogListener    Listener
	 */
	public RouteLengthDialog(Window owner, AllowanceOptions alloOptions, CableRouteOptions cableRouteOptions,
			ShowRouteLengthListener dialogListener) {
		// The superclass constructor builds the content, which calls the overridden createCenter
		// before the lines below run; createCenter reads only the route options, which the
		// superclass has already set.
		super(owner, RouteResourceUtil.getString("47a4a148-8e4d-4a33-aef0-f893c41fe4ea"), cableRouteOptions,
				dialogListener);
		this.allowanceOptions = alloOptions;
		this.cableRouteOptions = cableRouteOptions;

		// Uses the default-locale number format with grouping off and '.' as the decimal
		// separator; getLength turns commas into dots first, so both "12,5" and "12.5" parse to
		// 12.5.
		decimalForm = (DecimalFormat) NumberFormat.getInstance();
		decimalForm.setGroupingUsed(false);
		DecimalFormatSymbols dfs = decimalForm.getDecimalFormatSymbols();
		dfs.setDecimalSeparator('.');
		decimalForm.setDecimalFormatSymbols(dfs);
	}

	@Override
	protected JPanel createCenter() {
		JPanel panel = new JPanel(new BorderLayout());
		panel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

		// initLength fills in this label's text later.
		panel.add(this.label = new JLabel(), BorderLayout.NORTH);

		panel.add(createCenterPanel(), BorderLayout.CENTER);
		panel.add(new JSeparator(), BorderLayout.SOUTH);
		return panel;
	}

	private String getLabelText(double minimum) {
		String text = RouteResourceUtil.getString("1e73408a-7aa8-43b5-bf13-f0c87fbbc875");
		// The resource pattern receives the required length before allowances, the absolute
		// allowance in metres and the relative allowance in percent.
		text = String.format(text, minimum, allowanceOptions.getAbsoluteM(), allowanceOptions.getRelativePCT());
		return text;
	}

	private JPanel createCenterPanel() {
		JPanel panel = new JPanel(new RiverLayout());
		panel.setBorder(BorderFactory.createEmptyBorder(10, 0, 5, 0));
		panel.add(new JLabel(RouteResourceUtil.getString("5b9bf303-9546-4f8c-99e6-bf86f4f65cb2")));

		this.tfCableLength = new JTextField(5);
		{
			this.tfCableLength.addKeyListener(new KeyAdapter() {

				@Override
				public void keyPressed(KeyEvent e) {
					// Enter clicks the OK button only while the OK action is enabled, that is,
					// while the entered length is valid.
					if (e.getKeyCode() == KeyEvent.VK_ENTER && getActionlPanel().getOkAction().isEnabled()) {
						getActionlPanel().getOptionalButton(getActionlPanel().getOkAction())
								.ifPresent(b -> b.doClick());
					}
				}

			});
		}
		AbstractDocument doc = (AbstractDocument) this.tfCableLength.getDocument();
		doc.setDocumentFilter(this.docFilter = new RestrictedNumberDocumentFilter(this.tfCableLength));
		// Each validation result enables or disables OK.
		this.docFilter.addRestrictedNumberDocumentListener(v -> enableOkAction(v));

		panel.add(this.tfCableLength);

		panel.add(new JLabel(RouteResourceUtil.getString("5fe86b67-109d-4f72-88d5-250a83520fe2")));

		if (Objects.nonNull(this.cableRouteOptions)) {
			JPanel checkBoxPanel = new JPanel(new RiverLayout(0, 0));

			this.cbAutoCorrection = new JCheckBox(RouteResourceUtil.getString("dc33018a-68d9-4a1e-8992-77d78a8376b6"));
			cbAutoCorrection.setSelected(this.cableRouteOptions.isAutoCorrection());
			cbAutoCorrection.addItemListener(e -> handleAutoCorrection(e.getStateChange() == ItemEvent.SELECTED));
			checkBoxPanel.add("br", this.cbAutoCorrection);

			// The copy-length box exists only when the options ask for it, and whenever it exists,
			// the auto-correction box exists too.
			if (this.cableRouteOptions.isShowCopyLength()) {
				this.cbCopyLength = new JCheckBox(RouteResourceUtil.getString("f606c822-11ec-4994-aff3-121fedfb6a62"));
				this.cbCopyLength.setSelected(this.cableRouteOptions.isCopyLength());
				this.cbCopyLength.addItemListener(e -> handleCopyLength(e.getStateChange() == ItemEvent.SELECTED));
				checkBoxPanel.add("br", this.cbCopyLength);
			}

			panel.add("br", checkBoxPanel);
		}
		return panel;
	}

	private void handleAutoCorrection(boolean selected) {
		this.cableRouteOptions.setAutoCorrection(selected);
		if (this.cableRouteOptions.isAutoCorrection()) {
			// Unchecking copy-length fires its own item listener, which clears the copy-length
			// option; the box is then disabled while auto-correction is on.
			if (Objects.nonNull(this.cbCopyLength) && this.cbCopyLength.isSelected()) {
				this.cbCopyLength.setSelected(false);
			}
		}
		if (Objects.nonNull(this.cbCopyLength)) {
			this.cbCopyLength.setEnabled(!this.cableRouteOptions.isAutoCorrection());
		}
	}

	private void handleCopyLength(boolean selected) {
		this.cableRouteOptions.setCopyLength(selected);
		if (this.cableRouteOptions.isCopyLength()) {
			// cbAutoCorrection is never null here, because it is created before cbCopyLength in
			// the same block.
			if (this.cbAutoCorrection.isSelected()) {
				this.cbAutoCorrection.setSelected(false);
			}
		}
		this.cbAutoCorrection.setEnabled(!this.cableRouteOptions.isCopyLength());
	}

	@Override
	protected void apply() {
		// Set before hiding, because hiding the modal dialog lets showRequiredLength return this
		// value; cancelling or closing leaves the initial CANCEL_OPTION.
		this.retVal = JOptionPane.OK_OPTION;
		setVisible(false);
		this.dialogListener.apply(this.vertex, getLength());
	}

	private void initLength(double requiredLength) {
		// Adds both allowances and rounds up to whole hundredths: a required length of 10 with 2 m
		// and 5 % gives 10 + 2 + 0.5 = 12.5, and 10.001 with no allowances gives ceil(1000.1) /
		// 100 = 10.01.
		this.length = requiredLength + allowanceOptions.getAbsoluteM()
				+ requiredLength * allowanceOptions.getRelativePCT() / 100.;
		this.length = Math.ceil(this.length * 100.) / 100.;

		// With the LAENGE plausibility bit set, the entered length may not fall below the computed
		// length; otherwise any value of at least 0 is accepted.
		if (PlausiMask.test(Integer.valueOf(PlausiMaskUtil.getInstance().getPlausi()),
				PlausiMask.LAENGE)) {
			// Länge prüfen an
			this.docFilter.setMinimum(this.length);
		} else {
			// Länge prüfen aus
			this.docFilter.setMinimum(0);
		}
		// The text is formatted in the default locale, possibly with a comma, which both the
		// filter and getLength accept; setText goes through the filter's replace, so validation
		// and the OK state use the minimum set above.
		this.tfCableLength.setText(String.format("%.2f", this.length));

		this.label.setText(getLabelText(requiredLength));
	}

	public void showRequiredLengthAndRoute(Collection<Long> roots, CTVertex vertex, double requiredLength) {
		// The result is not returned here; it arrives through the dialog listener's apply or
		// cancel.
		initLength(requiredLength);
		this.vertex = vertex;
		showRoute(roots);
	}

	public int showRequiredLength(double requiredLength) {
		initLength(requiredLength);
		// setVisible gives the blink handler a predicate over roots, so an empty list shows the
		// dialog without marking any route.
		this.roots = Collections.emptyList();

		pack();
		// Modal, so this call blocks until OK, Cancel or closing the window hides the dialog, and
		// then it returns OK_OPTION or CANCEL_OPTION.
		setModal(true);
		setVisible(true);

		return this.retVal;
	}

	/**
	 * R&uuml;ckgabe des Kabelwerts
	 * @return L&auml;nge
	 */
	public double getLength() {
		// Only a valid entry is parsed; otherwise, and when parsing fails, the last computed or
		// parsed length is returned. The length field is updated as a side effect.
		if (Objects.nonNull(this.docFilter) && this.docFilter.isValid()) {
			String txt = this.tfCableLength.getText();
			txt = txt.replace(',', '.');
			try {
				this.length = decimalForm.parse(txt).doubleValue();
			} catch (ParseException ex) {
				Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
			}
		}
		return this.length;
	}

	private final AllowanceOptions allowanceOptions;

	private final DecimalFormat decimalForm;

	/**
	 * These fields have no initializers, so the values assigned through createCenter during the
	 * superclass constructor survive construction; adding an initializer would reset them to null.
	 */
	private JTextField tfCableLength;
	private JCheckBox cbAutoCorrection;
	private JCheckBox cbCopyLength;
	private RestrictedNumberDocumentFilter docFilter;


}
