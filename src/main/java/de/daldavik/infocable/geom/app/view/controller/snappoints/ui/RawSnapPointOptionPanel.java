package de.daldavik.infocable.geom.app.view.controller.snappoints.ui;

import de.daldavik.core.ui.layout.DialogLayout;
import de.daldavik.core.ui.text.document.NumberDocument;
import de.daldavik.infocable.geom.app.view.controller.snappoints.options.RawSnapOptions;
import de.daldavik.infocable.geom.app.view.controller.snappoints.res.SnapPointResourceUtil;

import java.awt.Color;
import java.beans.PropertyChangeListener;
import java.util.Objects;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.Border;
import javax.swing.border.LineBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Panel with one numeric field per raw snap tolerance (floor/net, rack, schacht), kept in two-way
 * sync with the RawSnapOptions singleton.
 */
public class RawSnapPointOptionPanel extends JPanel {

	/**
	 * generated version UID <br/>
	 * 
	 */
	private static final long serialVersionUID = 7020229275751641122L;

	/**
	 * {@link #getFloorTextField()}
	 */
	private JTextField floorTextField;
	/**
	 * {@link #getRackTextField()}
	 */
	private JTextField rackTextField;
	/**
	 * {@link #getSchachtTextField()}
	 */
	private JTextField schachtTextField;

	/**
	 * {@link #getDocumentListener()}
	 */
	private DocumentListener documentListener;

	/**
	 * {@link #getPropertyChangeListener()}
	 */
	private PropertyChangeListener propertyChangeListener;

	/**
	 * constructor with layout
	 * 
	 */
	public RawSnapPointOptionPanel() {
		super(DialogLayout.standard());

		initUI();
	}

	/**
	 * inits the UI of this panel
	 * 
	 */
	private void initUI() {
		addFloorTextField();
		addRackTextField();
		addSchachtTextField();
	}

	/**
	 * adds floor label and text field
	 * 
	 */
	private void addFloorTextField() {
		add(new JLabel(SnapPointResourceUtil
				.getString("cf5a61b3-3cfb-4520-9159-d1d8bd8b11fc")));

		add(getFloorTextField());
		getFloorTextField().getDocument().addDocumentListener(
				getDocumentListener());

		// The floor field edits the net tolerance; only this property is routed to the floor field
		// by the shared listener.
		RawSnapOptions.getInstance().addPropertyChangeListener(
				RawSnapOptions.PROPERTY_NET_TOLERANCE_PX,
				getPropertyChangeListener());
	}

	/**
	 * @return {@link #floorTextField}
	 */
	private JTextField getFloorTextField() {
		// Lazy creation lets the document listener read the original border before any field is
		// added or styled.
		if (Objects.isNull(floorTextField)) {
			floorTextField = new JTextField(5);
			// Accepts values from 1 to 1000000 and starts with the current net tolerance, so the
			// field shows the stored option before any event arrives.
			floorTextField.setDocument(new NumberDocument(1f, 1000000f,
					RawSnapOptions.getInstance().getNetTolerance()));
		}
		return floorTextField;
	}

	/**
	 * adds rack label and text field
	 * 
	 */
	private void addRackTextField() {
		add(new JLabel(SnapPointResourceUtil
				.getString("08207138-4cec-47b3-aae5-fdf3e4197b42")));

		add(getRackTextField());

		getRackTextField().getDocument().addDocumentListener(
				getDocumentListener());

		RawSnapOptions.getInstance().addPropertyChangeListener(
				RawSnapOptions.PROPERTY_RACK_TOLERANCE_PX,
				getPropertyChangeListener());
	}

	/**
	 * @return {@link #rackTextField}
	 */
	private JTextField getRackTextField() {
		if (Objects.isNull(rackTextField)) {
			rackTextField = new JTextField(5);
			rackTextField.setDocument(new NumberDocument(1f, 1000000f,
					RawSnapOptions.getInstance().getRackTolerance()));
		}
		return rackTextField;
	}

	/**
	 * adds schacht label and text field
	 * 
	 */
	private void addSchachtTextField() {
		add(new JLabel(SnapPointResourceUtil
				.getString("9c8f1696-e3a7-43cf-8099-03d8e320f305")));

		add(getSchachtTextField());

		getSchachtTextField().getDocument().addDocumentListener(
				getDocumentListener());

		RawSnapOptions.getInstance().addPropertyChangeListener(
				RawSnapOptions.PROPERTY_SCHACHT_TOLERANCE_PX,
				getPropertyChangeListener());
	}

	/**
	 * @return {@link #schachtTextField}
	 */
	private JTextField getSchachtTextField() {
		if (Objects.isNull(schachtTextField)) {
			schachtTextField = new JTextField(5);
			schachtTextField.setDocument(new NumberDocument(1f, 1000000f,
					RawSnapOptions.getInstance().getSchachtTolerance()));
		}
		return schachtTextField;
	}

	/**
	 * @return {@link #propertyChangeListener}
	 */
	private PropertyChangeListener getPropertyChangeListener() {
		if (Objects.isNull(propertyChangeListener)) {
			// One listener serves all three properties and picks the field by property name; names
			// it does not know are ignored.
			propertyChangeListener = evt -> {
				if (Objects.equals(evt.getPropertyName(),
						RawSnapOptions.PROPERTY_NET_TOLERANCE_PX)) {
					/* update text field */

					/* adjust document listener due recursive call */
					getFloorTextField().getDocument().removeDocumentListener(
							getDocumentListener());
					// setText fires document events; the listener is detached around it so the
					// options are not written back while they are notifying.
					getFloorTextField().setText("" + evt.getNewValue());

					getFloorTextField().getDocument().addDocumentListener(
							getDocumentListener());
				} else if (Objects.equals(evt.getPropertyName(),
						RawSnapOptions.PROPERTY_RACK_TOLERANCE_PX)) {
					/* update text field */

					/* adjust document listener due recursive call */
					getRackTextField().getDocument().removeDocumentListener(
							getDocumentListener());
					getRackTextField().setText("" + evt.getNewValue());

					getRackTextField().getDocument().addDocumentListener(
							getDocumentListener());
				} else if (Objects.equals(evt.getPropertyName(),
						RawSnapOptions.PROPERTY_SCHACHT_TOLERANCE_PX)) {
					/* update text field */

					/* adjust document listener due recursive call */
					getSchachtTextField().getDocument()
							.removeDocumentListener(getDocumentListener());
					getSchachtTextField().setText("" + evt.getNewValue());

					getSchachtTextField().getDocument().addDocumentListener(
							getDocumentListener());
				}
			};
		}
		return propertyChangeListener;
	}

	/**
	 * @return {@link #documentListener}
	 */
	private DocumentListener getDocumentListener() {
		if (Objects.isNull(documentListener)) {
			// Creating the listener touches all three field getters, so all fields exist once this
			// returns.
			documentListener = new ToleranceDocumentListener();
		}
		return documentListener;
	}

	/**
	 * class listens on changes of {@link NumberDocument}
	 */
	private class ToleranceDocumentListener implements DocumentListener {
		/**
		 * border indicates invalid value
		 */
		private final Border invalidNetBorder = new LineBorder(Color.red);

		/**
		 * valid border of text field
		 */
		private final Border validNetBorder = getFloorTextField().getBorder();

		/**
		 * border indicates invalid value
		 */
		private final Border invalidRackBorder = new LineBorder(Color.red);

		/**
		 * valid border of text field
		 */
		private final Border validRackBorder = getRackTextField().getBorder();

		/**
		 * border indicates invalid value
		 */
		private final Border invalidSchachtBorder = new LineBorder(Color.red);

		/**
		 * valid border of text field
		 */
		private final Border validSchachtBorder = getSchachtTextField()
				.getBorder();

		@Override
		public void removeUpdate(DocumentEvent evt) {
			update(evt);
		}

		@Override
		public void insertUpdate(DocumentEvent evt) {
			update(evt);
		}

		@Override
		public void changedUpdate(DocumentEvent evt) {
			update(evt);
		}

		/**
		 * update the snap point options corresponding to given event
		 * 
		 * @param evt
		 *            {@link DocumentEvent}
		 */
		private void update(DocumentEvent evt) {
			// The cast holds only because all three fields get a NumberDocument in their getters;
			// any other document here throws ClassCastException.
			NumberDocument<Float> document = (NumberDocument<Float>) evt
					.getDocument();

			// Documents are compared with the fields' current documents; a document swapped in
			// later would match no branch and be ignored.
			if (Objects.equals(document, getFloorTextField().getDocument())) {
				updateFloorOption(document);
			} else if (Objects.equals(document, getRackTextField()
					.getDocument())) {
				updateRackOption(document);
			} else if (Objects.equals(document, getSchachtTextField()
					.getDocument())) {
				updateSchachtOption(document);
			}
		}

		/**
		 * update snap distance (tolerance) for floor points
		 * 
		 * @param document
		 *            number document
		 */
		private void updateFloorOption(NumberDocument<Float> document) {
			// Invalid input only marks the field red; the stored option keeps its last valid
			// value.
			if (!document.isValid()) {
				/* paint red border */
				getFloorTextField().setBorder(invalidNetBorder);
			} else {
				/* paint valid border */
				getFloorTextField().setBorder(validNetBorder);

				/* update raw snap options */
				/* but first remove property listener due to avoid reverse loop */
				RawSnapOptions.getInstance().removePropertyChangeListener(
						RawSnapOptions.PROPERTY_NET_TOLERANCE_PX,
						getPropertyChangeListener());

				// Detaching first keeps the options' change event from writing the same value back
				// into the field being edited.
				RawSnapOptions.getInstance().setNetTolerance(
						document.getValue());

				// Re-attached right away so later changes from elsewhere still reach this field.
				RawSnapOptions.getInstance().addPropertyChangeListener(
						RawSnapOptions.PROPERTY_NET_TOLERANCE_PX,
						getPropertyChangeListener());
			}
		}

		/**
		 * update snap distance (tolerance) for rack points
		 * 
		 * @param document
		 *            number document
		 */
		private void updateRackOption(NumberDocument<Float> document) {
			if (!document.isValid()) {
				/* paint red border */
				getRackTextField().setBorder(invalidRackBorder);
			} else {
				/* paint valid border */
				getRackTextField().setBorder(validRackBorder);

				/* update raw snap options */
				/* but first remove property listener due to avoid reverse loop */
				RawSnapOptions.getInstance().removePropertyChangeListener(
						RawSnapOptions.PROPERTY_RACK_TOLERANCE_PX,
						getPropertyChangeListener());

				RawSnapOptions.getInstance().setRackTolerance(
						document.getValue());

				RawSnapOptions.getInstance().addPropertyChangeListener(
						RawSnapOptions.PROPERTY_RACK_TOLERANCE_PX,
						getPropertyChangeListener());
			}
		}

		/**
		 * update snap distance (tolerance) for schacht points
		 * 
		 * @param document
		 *            number document
		 */
		private void updateSchachtOption(NumberDocument<Float> document) {
			if (!document.isValid()) {
				/* paint red border */
				getSchachtTextField().setBorder(invalidSchachtBorder);
			} else {
				/* paint valid border */
				getSchachtTextField().setBorder(validSchachtBorder);

				/* update raw snap options */
				/* but first remove property listener due to avoid reverse loop */
				RawSnapOptions.getInstance().removePropertyChangeListener(
						RawSnapOptions.PROPERTY_SCHACHT_TOLERANCE_PX,
						getPropertyChangeListener());

				RawSnapOptions.getInstance().setSchachtTolerance(
						document.getValue());

				RawSnapOptions.getInstance().addPropertyChangeListener(
						RawSnapOptions.PROPERTY_SCHACHT_TOLERANCE_PX,
						getPropertyChangeListener());
			}
		}
	}

}
