/*
 * Swing option panel for edge labels in the single-path schema: label length, label orientation
 * and label position, each choice paired with a fixed/variable radio pair. create builds the
 * widgets, lays them out and attaches listeners that write every change straight into the panel's
 * option object. initPanel copies an option's values back into the widgets and relies on create
 * having built them. commitEdit pushes any text still being typed in the length spinner into its
 * value.
 */
package de.daldavik.infocable.modules.signalpath.schema.single.gui;

import de.daldavik.core.app.AppData;
import de.daldavik.core.ui.layout.RiverLayout;
import de.daldavik.core.util.FileUtil;
import de.daldavik.infocable.modules.signalpath.schema.gui.options.AppDataOptionPanel;
import de.daldavik.infocable.modules.signalpath.schema.gui.options.LayoutOptionPanels;
import de.daldavik.infocable.modules.signalpath.schema.single.SignalPathModule;
import de.daldavik.infocable.modules.signalpath.schema.single.options.EdgeOptionsSingle;
import de.daldavik.oda.core.exception.OdErrorLogger;

import java.awt.event.ItemEvent;
import java.text.ParseException;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.SpinnerModel;
import javax.swing.SpinnerNumberModel;

public class EdgeOptionPanel extends AppDataOptionPanel<EdgeOptionsSingle> {

	private static final long serialVersionUID = 2005563380950521591L;

	/**
	 * The bundle path is built from SignalPathModule's package path plus "signalpath". Every label
	 * on the panel is looked up here by key.
	 */
	protected static final ResourceBundle RESOURCE = ResourceBundle
			.getBundle(FileUtil.getPackagePath(SignalPathModule.class.getName()) + "/signalpath");

	/**
	 * May be null, in which case both renderers fall back to left-to-right rendering.
	 */
	private final LayoutOptionPanels.AlignmentOptionPanel alignmentPanel;

	protected JSpinner edgeLabelLength;

	protected JComboBox<EdgeOptionsSingle.EdgeLabelOrientation> edgeLabelOrientBox;

	protected JComboBox<EdgeOptionsSingle.EdgeLabelPosition> edgeLabelPosBox;

	private JRadioButton edgeLabelPosFix, edgeLabelPosPref;

	private JRadioButton edgeLabelOrientFix, edgeLabelOrientPref;

	public EdgeOptionPanel(AppData appData, LayoutOptionPanels.AlignmentOptionPanel alignmentPanel, EdgeOptionsSingle options) {
		super(appData, options);
		this.alignmentPanel = alignmentPanel;
	}

	@Override
	public void initPanel(EdgeOptionsSingle option) {
		// Rounded because the spinner holds whole numbers; for example, 250.6 shows as 251.
		edgeLabelLength.setValue(Math.round(option.getEdgeLength()));
		edgeLabelOrientBox.setSelectedItem(option.getEdgeLabelOrientation());
		edgeLabelPosPref.setSelected(option.isEdgeLabelPositionVariable());
		edgeLabelPosFix.setSelected(!option.isEdgeLabelPositionVariable());
		edgeLabelPosBox.setSelectedItem(option.getEdgeLabelPosition());
		edgeLabelOrientPref.setSelected(option.isEdgeLabelOrientationVariable());
		edgeLabelOrientFix.setSelected(!option.isEdgeLabelOrientationVariable());
	}

	@Override
	protected void create() {
		edgeLabelOrientBox = new JComboBox<>();
		// The renderer asks the supplier on each paint, so the labels follow the alignment panel's
		// current left-right setting.
		edgeLabelOrientBox.setRenderer(new LayoutOptionPanels.OrientationComboRenderer(() -> alignmentPanel == null || alignmentPanel.isLeftRight()));
		edgeLabelOrientBox.addItem(EdgeOptionsSingle.EdgeLabelOrientation.ABOVE_LEFT);
		edgeLabelOrientBox.addItem(EdgeOptionsSingle.EdgeLabelOrientation.BELOW_RIGHT);
		edgeLabelOrientFix = new JRadioButton(RESOURCE.getString("fc835670-fe2b-4e8f-b08e-fb34f1016888"));
		edgeLabelOrientPref = new JRadioButton(RESOURCE.getString("09dadff2-0cfc-472d-8bfa-00d84a62e8e0"));

		edgeLabelPosBox = new JComboBox<>();
		edgeLabelPosBox.setRenderer(new LayoutOptionPanels.EdgeLabelPositionRenderer(() -> alignmentPanel == null || alignmentPanel.isLeftRight()));
		edgeLabelPosBox.addItem(EdgeOptionsSingle.EdgeLabelPosition.START);
		edgeLabelPosBox.addItem(EdgeOptionsSingle.EdgeLabelPosition.END);
		// The position pair reuses the same fixed and variable label keys as the orientation pair.
		edgeLabelPosFix = new JRadioButton(RESOURCE.getString("fc835670-fe2b-4e8f-b08e-fb34f1016888"));
		edgeLabelPosPref = new JRadioButton(RESOURCE.getString("09dadff2-0cfc-472d-8bfa-00d84a62e8e0"));

		// Starts at 300 and allows 0 to 999 in steps of 100. Typed values between the steps are
		// still accepted.
		SpinnerModel model = new SpinnerNumberModel(300, 0, 999, 100);
		edgeLabelLength = new JSpinner(model);

		setLayout(new RiverLayout());
		setBorder(BorderFactory.createTitledBorder(RESOURCE.getString("e783298d-022e-4291-80b0-b4728f2f012b")));
		addEdgeLabelLength();

		addLabelOrientBox();
		addLabelPositionBox();

		edgeLabelOrientBox.addItemListener(l -> {
			// Only SELECTED is handled, so the DESELECTED event fired for the previous item does
			// not write a value.
			if (l.getStateChange() == ItemEvent.SELECTED) {
				getOption().setEdgeLabelOrientation((EdgeOptionsSingle.EdgeLabelOrientation)edgeLabelOrientBox.getSelectedItem());
			}
		});
		// Radio buttons in one group fire for both selection and deselection. Choosing the fixed
		// button therefore deselects this one and stores false.
		edgeLabelOrientPref.addItemListener(l -> getOption().setEdgeLabelOrientationVariable(edgeLabelOrientPref.isSelected()));
		edgeLabelPosBox.addItemListener(l -> {
			if (l.getStateChange() == ItemEvent.SELECTED) {
				getOption().setEdgeLabelPosition((EdgeOptionsSingle.EdgeLabelPosition)edgeLabelPosBox.getSelectedItem());
			}
		});
		// A change listener also fires on hover and press, but it only ever writes the button's
		// current selection.
		edgeLabelPosPref.addChangeListener(l -> getOption().setEdgeLabelPositionVariable(edgeLabelPosPref.isSelected()));
		// The spinner value is read as a Number and stored as a float, so whole millimetre values
		// reach the option unchanged.
		edgeLabelLength.addChangeListener(l -> getOption().setEdgeLength(((Number)edgeLabelLength.getValue()).floatValue()));
	}

	protected void addEdgeLabelLength() {
		add(new JLabel(RESOURCE.getString("b8ec8e44-a740-4d9b-b61e-99ab35009433") + " [mm]"));
		add(edgeLabelLength);
	}

	protected void addLabelOrientBox() {
		add("p", new JLabel(RESOURCE.getString("3a36e093-f317-4645-bb1f-763174585acf")));
		add("tab hfill", edgeLabelOrientBox);
		// The group makes the fixed and variable buttons mutually exclusive; the variable button
		// goes first on a new line.
		ButtonGroup group = new ButtonGroup();
		group.add(edgeLabelOrientFix);
		group.add(edgeLabelOrientPref);
		add("br", edgeLabelOrientPref);
		add(edgeLabelOrientFix);
	}

	protected void addLabelPositionBox() {
		add("p", new JLabel(RESOURCE.getString("33af55ab-2578-4be4-b37d-12f4a77080f8")));
		add("tab hfill", edgeLabelPosBox);
		ButtonGroup group = new ButtonGroup();
		group.add(edgeLabelPosFix);
		group.add(edgeLabelPosPref);
		add("br", edgeLabelPosPref);
		add(edgeLabelPosFix);
	}

	public void commitEdit() {
		try {
			// Parses the text still in the editor into the spinner value, which also fires the
			// length change listener.
			edgeLabelLength.commitEdit();
		} catch (ParseException | RuntimeException ex) {
			OdErrorLogger.logThrowable(ex);
			// On a parse failure, reassigning the current value makes the editor show the last
			// valid number again. For example, after typing "abc" the field reverts to 300.
			edgeLabelLength.setValue(edgeLabelLength.getValue());
		}
	}

}
