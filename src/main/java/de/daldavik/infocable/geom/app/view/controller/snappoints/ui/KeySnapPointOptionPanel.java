/*
 * Binds three settings of the shared KeySnapOptions instance, the tolerance, the divide value and
 * the include-references flag, to two text fields and a check box, in both directions. One
 * document listener serves both text fields and tells them apart by their document, and one item
 * listener serves the check box. One property change listener, registered for all three
 * properties, updates whichever control matches the changed property. The side that writes first
 * detaches the opposite listener for the duration of the write, so a value does not bounce back.
 * Controls and listeners are created lazily by their getters and wired in initUI.
 */
package de.daldavik.infocable.geom.app.view.controller.snappoints.ui;

import de.daldavik.core.ui.layout.DialogLayout;
import de.daldavik.core.ui.text.document.NumberDocument;
import de.daldavik.infocable.geom.app.view.controller.snappoints.options.KeySnapOptions;
import de.daldavik.infocable.geom.app.view.controller.snappoints.res.SnapPointResourceUtil;

import java.awt.Color;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeListener;
import java.util.Objects;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.Border;
import javax.swing.border.LineBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * A panel to configure the key snap options.
 * 
 * @see KeySnapOptions
 *
 */
public class KeySnapPointOptionPanel extends JPanel {

	private static final long serialVersionUID = -4927941496580014722L;

	private JTextField jToleranceTextField;
	private JTextField jDevideTextField;
	private JCheckBox includeReferenceCheckBox;

	private DocumentListener documentListener;
	private PropertyChangeListener propertyChangeListener;
	private ItemListener itemListener;

	/**
	 * Initializes GUI elements.
	 */
	public KeySnapPointOptionPanel() {

		super(DialogLayout.standard());
		this.initUI();
	}

	/**
	 * Initializes GUI elements.
	 */
	private void initUI() {

		this.add(new JLabel(
				SnapPointResourceUtil.getString("6249cb94-8816-4f95-af47-48136800b57d") //$NON-NLS-1$
		));
		this.add(this.getJToleranceTextField());
		// The first getDocumentListener call builds KeySnapOptionDocumentListener, whose field
		// initializers read the borders of both fields. Through its getter, this call also creates
		// the divide field before that field is added below.
		this.getJToleranceTextField().getDocument()
				.addDocumentListener(this.getDocumentListener());
		KeySnapOptions.getInstance().addPropertyChangeListener(
				KeySnapOptions.PROPERTY_KEY_TOLERANCE_MM,
				this.getPropertyChangeListener());

		this.add(new JLabel(
				SnapPointResourceUtil.getString("acf505aa-1d60-4452-a619-0950774f9874") //$NON-NLS-1$
		));
		this.add(this.getJDevideTextField());
		// The same listener instance is attached to the second document; update tells the two
		// apart by comparing documents.
		this.getJDevideTextField().getDocument()
				.addDocumentListener(this.getDocumentListener());
		KeySnapOptions.getInstance().addPropertyChangeListener(
				KeySnapOptions.PROPERTY_KEY_DIVIDE,
				this.getPropertyChangeListener());

		this.add(new JLabel(
				SnapPointResourceUtil.getString("134f51c3-341a-4c9a-9c3e-971107d83315") //$NON-NLS-1$
		));

		this.add(this.getIncludeReferenceCheckBox());
		this.getIncludeReferenceCheckBox().addItemListener(this.getItemListener());
		KeySnapOptions.getInstance().addPropertyChangeListener(
				KeySnapOptions.PROPERTY_KEY_INCLUDE_REFERENCES,
				this.getPropertyChangeListener());
	}

	private JTextField getJToleranceTextField() {

		if (Objects.isNull(this.jToleranceTextField)) {
			this.jToleranceTextField = new JTextField(5);
			// Float bounds and start value: updateTolerance later casts this document to
			// NumberDocument<Float> and passes its value to setTolerance.
			this.jToleranceTextField.setDocument(new NumberDocument(
					1.0f, 1000000.0f, KeySnapOptions.getInstance().getTolerance()));
		}
		return this.jToleranceTextField;
	}

	private JTextField getJDevideTextField() {

		if (Objects.isNull(this.jDevideTextField)) {
			this.jDevideTextField = new JTextField(5);
			// Integer bounds and start value, matching the NumberDocument<Integer> cast in
			// updateDevide.
			this.jDevideTextField.setDocument(new NumberDocument(
					1, 1000000, KeySnapOptions.getInstance().getDivide()));
			this.jDevideTextField.setToolTipText(String.format("%d..%d", 1, 1000)); //$NON-NLS-1$
		}
		return this.jDevideTextField;
	}

	private JCheckBox getIncludeReferenceCheckBox() {

		if (Objects.isNull(this.includeReferenceCheckBox)) {
			this.includeReferenceCheckBox = new JCheckBox();
			// The text fields get their start values through their documents, so the box is
			// preselected here from the stored flag.
			this.includeReferenceCheckBox.setSelected(
					KeySnapOptions.getInstance().isIncludeReferences());
		}
		return this.includeReferenceCheckBox;
	}

	private PropertyChangeListener getPropertyChangeListener() {

		if (Objects.isNull(this.propertyChangeListener)) {
			// Dispatches on the property name across the three properties; a name that matches
			// none of them is ignored.
			this.propertyChangeListener = (evt -> {

				if (Objects.equals(evt.getPropertyName(),
						KeySnapOptions.PROPERTY_KEY_TOLERANCE_MM)) {
					// Detaching the document listener while setText replaces the text keeps the
					// removal and insertion events from writing the value, or the empty text
					// between them, back through setTolerance.
					this.getJToleranceTextField().getDocument()
							.removeDocumentListener(this.getDocumentListener());
					this.getJToleranceTextField().setText("" + evt.getNewValue());
					this.getJToleranceTextField().getDocument()
							.addDocumentListener(this.getDocumentListener());
				} else
					if (Objects.equals(evt.getPropertyName(),
							KeySnapOptions.PROPERTY_KEY_DIVIDE)) {
						// The divide field is handled the same way, so setDivide is not called
						// with the value that just arrived.
						this.getJDevideTextField().getDocument()
								.removeDocumentListener(this.getDocumentListener());
						this.getJDevideTextField().setText("" + evt.getNewValue());
						this.getJDevideTextField().getDocument()
								.addDocumentListener(this.getDocumentListener());
					} else
						if (Objects.equals(evt.getPropertyName(),
								KeySnapOptions.PROPERTY_KEY_INCLUDE_REFERENCES)) {
							// With the item listener off, setSelected cannot trigger
							// setIncludeReferences; the cast requires the event to carry a
							// Boolean.
							this.getIncludeReferenceCheckBox()
									.removeItemListener(this.getItemListener());
							this.getIncludeReferenceCheckBox()
									.setSelected((Boolean) evt.getNewValue());
							this.getIncludeReferenceCheckBox().addItemListener(
									this.getItemListener());
						}
			});
		}
		return this.propertyChangeListener;
	}

	private DocumentListener getDocumentListener() {

		if (Objects.isNull(this.documentListener)) {
			this.documentListener = new KeySnapOptionDocumentListener();
		}
		return this.documentListener;
	}

	private ItemListener getItemListener() {

		if (Objects.isNull(this.itemListener)) {
			this.itemListener = (evt -> {

				// Removing the property listener around the setter stops the options' change event
				// from calling setSelected on the box being toggled.
				KeySnapOptions.getInstance().removePropertyChangeListener(
						KeySnapOptions.PROPERTY_KEY_INCLUDE_REFERENCES,
						this.getPropertyChangeListener()
				);
				KeySnapOptions.getInstance().setIncludeReferences(
						evt.getStateChange() == ItemEvent.SELECTED);
				KeySnapOptions.getInstance().addPropertyChangeListener(
						KeySnapOptions.PROPERTY_KEY_INCLUDE_REFERENCES,
						this.getPropertyChangeListener()
				);
			});
		}
		return this.itemListener;
	}

	private class KeySnapOptionDocumentListener implements DocumentListener {

		/**
		 * Each field has its own pair of borders. The valid ones are the borders the fields had
		 * when this listener was created, and they are restored once the input is valid again.
		 */
		private final Border invalidToleranceBorder = new LineBorder(Color.red);

		private final Border validToleranceBorder = getJToleranceTextField().getBorder();

		private final Border invalidDevideBorder = new LineBorder(Color.red);

		private final Border validDevideBorder = getJDevideTextField().getBorder();

		@Override
		public void removeUpdate(DocumentEvent evt) {
			this.update(evt);
		}

		@Override
		public void insertUpdate(DocumentEvent evt) {
			this.update(evt);
		}

		@Override
		public void changedUpdate(DocumentEvent evt) {
			this.update(evt);
		}

		private void update(DocumentEvent evt) {

			// An event from any document other than these two falls through both branches and does
			// nothing.
			if (Objects.equals(evt.getDocument(),
					getJToleranceTextField().getDocument())) {
				this.updateTolerance((NumberDocument<Float>) evt.getDocument());
			} else
				if (Objects.equals(evt.getDocument(),
						getJDevideTextField().getDocument())) {
					this.updateDevide((NumberDocument<Integer>) evt.getDocument());
				}
		}

		private void updateTolerance(NumberDocument<Float> numberDocument) {

			// Invalid text only turns the border red; the stored tolerance stays at its last valid
			// value.
			if (!numberDocument.isValid()) {
				getJToleranceTextField().setBorder(this.invalidToleranceBorder);
			} else {
				getJToleranceTextField().setBorder(this.validToleranceBorder);
				// The property listener is detached around setTolerance so the property event does
				// not rewrite the field while the user is typing in it.
				KeySnapOptions.getInstance().removePropertyChangeListener(
						KeySnapOptions.PROPERTY_KEY_TOLERANCE_MM,
						getPropertyChangeListener()
				);
				KeySnapOptions.getInstance().setTolerance(numberDocument.getValue());
				KeySnapOptions.getInstance().addPropertyChangeListener(
						KeySnapOptions.PROPERTY_KEY_TOLERANCE_MM,
						getPropertyChangeListener()
				);
			}
		}

		private void updateDevide(NumberDocument<Integer> numberDocument) {

			// The divide value follows the same rule: the border is red while the input is
			// invalid, and the stored value changes only on valid input.
			if (!numberDocument.isValid()) {
				getJDevideTextField().setBorder(this.invalidDevideBorder);
			} else {
				getJDevideTextField().setBorder(this.validDevideBorder);
				// The property listener is detached around setDivide for the same reason as in
				// updateTolerance.
				KeySnapOptions.getInstance().removePropertyChangeListener(
						KeySnapOptions.PROPERTY_KEY_DIVIDE,
						getPropertyChangeListener()
				);
				KeySnapOptions.getInstance().setDivide(numberDocument.getValue());
				KeySnapOptions.getInstance().addPropertyChangeListener(
						KeySnapOptions.PROPERTY_KEY_DIVIDE,
						getPropertyChangeListener()
				);
			}
		}
	}
}
