/*
 * Panel for entering a name block: a prefix, a start number and a count. The end prefix and end
 * number fields are disabled and derived from the others. The end prefix shares the start prefix's
 * static document, so it always shows the same text. Whenever the start or count text changes, the
 * end number is recomputed and zero-padded to the width of the start text. The validity of all
 * five fields is combined into one flag, and each change of that flag is fired as
 * PROPERTY_IST_GUELTIG on the event thread, where the dialog listens for it.
 */
package de.daldavik.infocable.modules.namenreservierung.ui.add;

import de.daldavik.cafm.ui.text.GueltigkeitTextField;
import de.daldavik.cafm.ui.text.IntegerTextField;
import de.daldavik.core.ui.layout.DialogLayout;
import de.daldavik.core.ui.text.DocumentAdapter;
import de.daldavik.core.util.function.Gueltigkeit;
import de.daldavik.infocable.modules.namenreservierung.res.NamenReservierungsModulResourceUtil;

import java.awt.BorderLayout;
import java.util.Optional;
import java.util.stream.Stream;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;

class NamenReservierungsBlockPanel extends JPanel implements Gueltigkeit {

	private static final long serialVersionUID = -7217789887682588995L;
	/**
	 * The name is the class's toString text followed by "#valid", which ties the property to this
	 * class.
	 */
	static final String PROPERTY_IST_GUELTIG = new StringBuilder().append(NamenReservierungsBlockPanel.class).append("#").append("valid").toString();
	private final NamenReservierungsPrefixTextField vonPrefixTextField = new NamenReservierungsPrefixTextField("prefix_von", 10);
	private final NamenReservierungsPrefixTextField bisPrefixTextField = new NamenReservierungsPrefixTextField("prefix_bis", 10);
	private final IntegerTextField vonIntegerTextField = new NamenReservierungsIntegerTextField("von", 10);
	private final IntegerTextField bisIntegerTextField = new NamenReservierungsIntegerTextField("bis", 10);
	private final IntegerTextField anzahlIntegerTextField = new NamenReservierungsIntegerTextField("anzahl", 10);
	/**
	 * Field initializers run in declaration order, so the five text fields already exist when the
	 * initial validity is computed.
	 */
	private boolean gueltig = getGueltigkeit();

	NamenReservierungsBlockPanel() {
		super(DialogLayout.standard());
		initUI();
		addListeners();
	}

	String prefix() {
		// Only the start field is read; the end prefix field uses the same document and holds the
		// same text.
		return vonPrefixTextField.getText();
	}

	Integer von() {
		return vonIntegerTextField.getIntegerValue();
	}

	Integer bis() {
		return bisIntegerTextField.getIntegerValue();
	}

	@Override
	public void addNotify() {
		super.addNotify();
		// Validity listeners are registered once the panel becomes displayable. setzeGueltig(true)
		// then recomputes the combined flag from the fields' current state.
		Stream.of(vonPrefixTextField, bisPrefixTextField, vonIntegerTextField, bisIntegerTextField, anzahlIntegerTextField)
				.forEach(textField -> textField.addGueltigkeitListener(this::setzeGueltig));
		setzeGueltig(true);
	}

	private void initUI() {
		setBorder(createTitledBorder());
		add(new JLabel(NamenReservierungsModulResourceUtil.getString("38c64bde-8ff8-428f-8aa5-0fa7ffb37724")));
		add(createVonPanel());
		add(new JLabel(NamenReservierungsModulResourceUtil.getString("81be2c19-6a6e-4793-9cb4-b3c432e7b922")));
		add(createBisPanel());
		add(new JLabel(NamenReservierungsModulResourceUtil.getString("3c73cc3a-d669-45ef-be09-eeb2dba21488")));
		add(createAnzahlPanel());
	}

	private Border createTitledBorder() {
		Border titledBorder = BorderFactory.createTitledBorder(NamenReservierungsModulResourceUtil.getString("02d7811d-8f3c-4f66-80e4-93d45ca98ce5"));
		Border emptyBorder = BorderFactory.createEmptyBorder(0, 0, 5, 0);
		return BorderFactory.createCompoundBorder(titledBorder, emptyBorder);
	}

	private JPanel createVonPanel() {
		JPanel jPanel = new JPanel(new BorderLayout(5, 0));
		jPanel.add(BorderLayout.BEFORE_LINE_BEGINS, vonPrefixTextField);
		jPanel.add(BorderLayout.AFTER_LINE_ENDS, vonIntegerTextField);
		return jPanel;
	}

	private JPanel createBisPanel() {
		JPanel jPanel = new JPanel(new BorderLayout(5, 0));
		bisPrefixTextField.setEnabled(false);
		jPanel.add(BorderLayout.BEFORE_LINE_BEGINS, bisPrefixTextField);
		bisIntegerTextField.setEnabled(false);
		jPanel.add(BorderLayout.AFTER_LINE_ENDS, bisIntegerTextField);
		return jPanel;
	}

	private JPanel createAnzahlPanel() {
		JPanel jPanel = new JPanel(new BorderLayout(5, 0));
		jPanel.add(BorderLayout.AFTER_LINE_ENDS, anzahlIntegerTextField);
		return jPanel;
	}

	private void addListeners() {
		vonIntegerTextField.getDocument().addDocumentListener(new DocumentAdapter(this::updateBisIntegerTextField));
		anzahlIntegerTextField.getDocument().addDocumentListener(new DocumentAdapter(this::updateBisIntegerTextField));
	}

	private void updateBisIntegerTextField() {
		// For example, start "098" with count 5 gives 98 + 5 − 1 = 102, shown as "102". Math.max
		// keeps the end value from going below zero.
		int intValue = vonIntegerTextField.getIntegerValue() + anzahlIntegerTextField.getIntegerValue() - 1;
		bisIntegerTextField.setMinIntegerValue(vonIntegerTextField.getIntegerValue());
		bisIntegerTextField.setIntegerValue(Math.max(0, intValue));
		// The end number is padded to the start text's width. With start "98" and count 5, the end
		// "102" is three characters against two, so the count field is marked invalid.
		format(bisIntegerTextField, numDigits(vonIntegerTextField));
		anzahlIntegerTextField.setzeGueltig(numDigits(bisIntegerTextField) == numDigits(vonIntegerTextField));
	}

	private void format(IntegerTextField integerTextField, int numDigits) {
		// A width of 0, as with an empty text, leaves the text unchanged.
		if (numDigits > 0) {
			int intValue = integerTextField.getIntegerValue();
			String format = String.format("%%0%dd", numDigits);
			integerTextField.setText(String.format(format, intValue));
		}
	}

	/**
	 * The dialog uses this value as the zero-padding width for every name in the block: the wider
	 * of the start and end texts.
	 */
	Integer maxNumDigits() {
		return Stream.of(vonIntegerTextField, bisIntegerTextField)
				.mapToInt(this::numDigits)
				.max().orElse(1);
	}

	private int numDigits(IntegerTextField integerTextField) {
		// Counts characters of the trimmed text, not digits of the value: "007" gives 3, and a
		// null text gives 0.
		return Optional.ofNullable(integerTextField.getText())
				.map(text -> text.trim().length())
				.orElse(0);
	}

	public boolean istGueltig() {
		return gueltig;
	}

	@Override
	public void setzeGueltig(boolean b) {
		if (b)
			b = getGueltigkeit();
		if (gueltig != b) {
			gueltig = b;
			SwingUtilities.invokeLater(() -> firePropertyChange(PROPERTY_IST_GUELTIG, !gueltig, gueltig));
		}
	}

	private boolean getGueltigkeit() {
		return Stream.of(vonPrefixTextField, bisPrefixTextField, vonIntegerTextField, bisIntegerTextField, anzahlIntegerTextField).allMatch(GueltigkeitTextField::istGueltig);
	}
}
