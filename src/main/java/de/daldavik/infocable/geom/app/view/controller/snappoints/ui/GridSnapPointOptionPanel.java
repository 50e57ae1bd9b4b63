/*
 * Binds the grid snap tolerance and the tentative flag of the shared GridSnapOptions instance to a
 * text field and a check box, in both directions. Edits in the controls reach the options through
 * a document listener and an item listener. Changes to the options reach the controls through one
 * property change listener, registered for both properties. Each side detaches the opposite
 * listener while it writes and reattaches it afterwards, so an update does not echo back to where
 * it came from. The controls and listeners are created lazily by their getters and wired in
 * initUI.
 */
package de.daldavik.infocable.geom.app.view.controller.snappoints.ui;

import de.daldavik.core.ui.layout.DialogLayout;
import de.daldavik.core.ui.text.document.NumberDocument;
import de.daldavik.infocable.geom.app.view.controller.snappoints.options.GridSnapOptions;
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
 * A panel to configure the grid snap options.
 * 
 * @see GridSnapOptions
 *
 */
public class GridSnapPointOptionPanel extends JPanel {

	private static final long serialVersionUID = 21878993057009865L;

	private JTextField jTextField;

	private JCheckBox jCheckBox;

	private DocumentListener documentListener;

	private PropertyChangeListener propertyChangeListener;

	private ItemListener itemListener;

	/**
	 * Initializes GUI elements.
	 */
	public GridSnapPointOptionPanel() {

		super(DialogLayout.standard());
		initUI();
	}

	/**
	 * Initializes GUI elements.
	 */
	private void initUI() {

		this.add(new JLabel(
				SnapPointResourceUtil.getString("45efa3a1-fd01-48ff-816d-aee02fb29296") //$NON-NLS-1$
		));
		this.add(this.getjTextField());
		// This first call to getDocumentListener creates ToleranceDocumentListener, which records
		// the field's current border as the valid border. It must therefore run after the field
		// exists and before any red border is set.
		this.getjTextField().getDocument().addDocumentListener(this.getDocumentListener());
		GridSnapOptions.getInstance().addPropertyChangeListener(
				GridSnapOptions.PROPERTY_GRID_TOLERANCE_MM,
				this.getPropertyChangeListener());

		this.add(new JLabel(
				SnapPointResourceUtil.getString("22bb2e91-4650-4b7a-ad09-a6ebc5689911") //$NON-NLS-1$
		));
		this.add(this.getjCheckBox());
		this.getjCheckBox().addItemListener(this.getItemListener());
		GridSnapOptions.getInstance().addPropertyChangeListener(
				GridSnapOptions.PROPERTY_GRID_USE_TENTATIV,
				this.getPropertyChangeListener());
	}

	private JTextField getjTextField() {

		if (Objects.isNull(this.jTextField)) {
			this.jTextField = new JTextField(5);
			// The document gets the same bounds of 1 and 1000000 that the tooltip shows, and it
			// starts from the tolerance currently stored in the options.
			this.jTextField.setDocument(new NumberDocument(1.0f, 1000000.0f,
					GridSnapOptions.getInstance().getToleranceMM()));
			// String.format uses the default locale, so the tooltip reads 1.0[mm]..1000000.0[mm],
			// or 1,0[mm]..1000000,0[mm] under a German locale.
			this.jTextField.setToolTipText(
					String.format("%.1f[mm]..%.1f[mm]", 1f, 1000000f)); //$NON-NLS-1$
		}
		return this.jTextField;
	}

	private JCheckBox getjCheckBox() {

		if (Objects.isNull(this.jCheckBox)) {
			this.jCheckBox = new JCheckBox();
		}
		return this.jCheckBox;
	}

	private PropertyChangeListener getPropertyChangeListener() {

		if (Objects.isNull(this.propertyChangeListener)) {
			// One listener serves both properties and picks the control by property name; events
			// for any other name are ignored.
			this.propertyChangeListener = (evt -> {

				if (Objects.equals(evt.getPropertyName(),
						GridSnapOptions.PROPERTY_GRID_TOLERANCE_MM)) {
					// setText replaces the text by a removal and then an insertion, and each fires
					// a document event. With the document listener detached, neither the empty
					// text between them nor the new value is written back into the options or
					// turns the field red.
					this.getjTextField().getDocument().removeDocumentListener(
							this.getDocumentListener());
					this.getjTextField().setText("" + evt.getNewValue()); //$NON-NLS-1$
					this.getjTextField().getDocument().addDocumentListener(
							this.getDocumentListener());
				} else
					if (Objects.equals(evt.getPropertyName(),
							GridSnapOptions.PROPERTY_GRID_USE_TENTATIV)) {
						// Detaching the item listener keeps setSelected from calling
						// setUseTentativ again with the value that just arrived.
						this.getjCheckBox().removeItemListener(
								this.getItemListener());
						this.getjCheckBox().setSelected((Boolean) evt.getNewValue());
						this.getjCheckBox().addItemListener(
								this.getItemListener());
					}
			});
		}
		return this.propertyChangeListener;
	}

	private DocumentListener getDocumentListener() {

		if (Objects.isNull(this.documentListener)) {
			this.documentListener = new ToleranceDocumentListener();
		}
		return this.documentListener;
	}

	private ItemListener getItemListener() {

		if (Objects.isNull(this.itemListener)) {
			this.itemListener = (evt -> {

				// The property listener is removed around the setter so that the resulting change
				// event does not call setSelected on the box the user just toggled.
				GridSnapOptions.getInstance().removePropertyChangeListener(
						GridSnapOptions.PROPERTY_GRID_USE_TENTATIV,
						this.getPropertyChangeListener()
				);
				GridSnapOptions.getInstance().setUseTentativ(
						evt.getStateChange() == ItemEvent.SELECTED);
				GridSnapOptions.getInstance().addPropertyChangeListener(
						GridSnapOptions.PROPERTY_GRID_USE_TENTATIV,
						this.getPropertyChangeListener()
				);
			});
		}
		return this.itemListener;
	}

	private class ToleranceDocumentListener implements DocumentListener {

		/**
		 * Both borders are made once per listener; validBorder holds whatever border the field had
		 * when the listener was built.
		 */
		private final Border invalidBorder = new LineBorder(Color.red);

		private final Border validBorder = getjTextField().getBorder();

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

			// The cast holds because this listener is attached only to the NumberDocument
			// installed in getjTextField.
			NumberDocument<Float> numberDocument = (NumberDocument<Float>) evt
					.getDocument();
			// While the text is invalid, only the border changes; the options keep their last
			// valid tolerance.
			if (!numberDocument.isValid()) {
				getjTextField().setBorder(this.invalidBorder);
			} else {
				getjTextField().setBorder(this.validBorder);
				// Detaching around setToleranceMM keeps the resulting property event from
				// rewriting the text the user is typing.
				GridSnapOptions.getInstance().removePropertyChangeListener(
						GridSnapOptions.PROPERTY_GRID_TOLERANCE_MM,
						getPropertyChangeListener()
				);
				GridSnapOptions.getInstance()
						.setToleranceMM(numberDocument.getValue());
				GridSnapOptions.getInstance().addPropertyChangeListener(
						GridSnapOptions.PROPERTY_GRID_TOLERANCE_MM,
						getPropertyChangeListener()
				);
			}
		}
	}
}
