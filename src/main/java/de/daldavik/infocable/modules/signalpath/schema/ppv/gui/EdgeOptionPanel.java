/*
 * Edits one EdgeOptionsPPV. create builds a label length spinner and combo boxes for label
 * orientation, label position and side heuristic, lays them out, and attaches listeners that write
 * each change straight back into getOption. initPanel goes the other way: it copies the option's
 * values into the widgets, so it needs create to have run first. The alignment panel is only
 * consulted by the orientation and position renderers; when it is null they act as if the
 * alignment were left-right.
 */
package de.daldavik.infocable.modules.signalpath.schema.ppv.gui;

import de.daldavik.core.app.AppData;
import de.daldavik.core.ui.layout.RiverLayout;
import de.daldavik.core.util.FileUtil;
import de.daldavik.infocable.modules.schema.layout.gridlayout.columnlayout.DoubleColumnLayoutPreparator.SideHeuristic;
import de.daldavik.infocable.modules.schema.layout.gridlayout.columnlayout.model.SideLabel.LabelPosition;
import de.daldavik.infocable.modules.signalpath.schema.gui.options.AppDataOptionPanel;
import de.daldavik.infocable.modules.signalpath.schema.gui.options.LayoutOptionPanels.AlignmentOptionPanel;
import de.daldavik.infocable.modules.signalpath.schema.gui.options.LayoutOptionPanels.LabelSideRenderer;
import de.daldavik.infocable.modules.signalpath.schema.gui.options.LayoutOptionPanels.OrientationComboRenderer;
import de.daldavik.infocable.modules.signalpath.schema.options.EdgeOptionsPPV;
import de.daldavik.infocable.modules.signalpath.schema.single.SignalPathModule;
import de.daldavik.infocable.modules.signalpath.schema.single.options.EdgeOptionsSingle.EdgeLabelOrientation;

import java.awt.event.ItemEvent;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.SpinnerModel;
import javax.swing.SpinnerNumberModel;

/**
 * Option panel for a single {@link EdgeOptionsPPV} instance.
 * 
 *
 */
public class EdgeOptionPanel extends AppDataOptionPanel<EdgeOptionsPPV> {
	
	private static final long serialVersionUID = 1958185939204992008L;
	
	protected static final ResourceBundle RESOURCE = ResourceBundle.getBundle(
			FileUtil.getPackagePath(SignalPathModule.class.getName()) + "/signalpath");
	
	/**
	 * The referenced alignment option panel.
	 */
	private final AlignmentOptionPanel alignmentPanel;
	
	/**
	 * Length of edge labels.
	 */
	protected JSpinner edgeLabelLength;
	/**
	 * Combo box for {@link EdgeLabelOrientation}s.
	 */
	protected JComboBox<EdgeLabelOrientation> edgeLabelOrientBox;
	/**
	 * Combo box for {@link LabelPosition}s.
	 */
	protected JComboBox<LabelPosition> edgeLabelPosBox;
	/**
	 * Combo box for {@link SideHeuristic}s.
	 */
	protected JComboBox<SideHeuristic> sideHeuristicBox;
	
	public EdgeOptionPanel(final AppData appData, final AlignmentOptionPanel alignmentPanel,
			final EdgeOptionsPPV option) {
		super(appData, option);
		this.alignmentPanel = alignmentPanel;
	}

	@Override
	public void initPanel(final EdgeOptionsPPV option) {
		// Rounded to a whole number for the spinner, e.g. 312.6 becomes 313. The change listener
		// stores it back as a float.
		edgeLabelLength.setValue(Math.round(option.getEdgeLength()));
		// When the selection changes, each setSelectedItem fires the listeners from create, so
		// these calls also write the values into the option and update the side heuristic box's
		// enabled state.
		edgeLabelOrientBox.setSelectedItem(option.getEdgeLabelOrientation());
		sideHeuristicBox.setSelectedItem(option.getLabelSideHeuristic());
		edgeLabelPosBox.setSelectedItem(option.getLabelSide());
	}

	@Override
	protected void create() {
		edgeLabelOrientBox = new JComboBox<>();
		// The renderer gets a supplier rather than a fixed flag, so it can re-read the alignment
		// panel's left-right state.
		edgeLabelOrientBox.setRenderer(new OrientationComboRenderer(() -> alignmentPanel == null || alignmentPanel.isLeftRight()));
		edgeLabelOrientBox.addItem(EdgeLabelOrientation.ABOVE_LEFT);
		edgeLabelOrientBox.addItem(EdgeLabelOrientation.BELOW_RIGHT);
		
		edgeLabelPosBox = new JComboBox<>();
		edgeLabelPosBox.setRenderer(new LabelSideRenderer(() -> alignmentPanel == null || alignmentPanel.isLeftRight()));
		edgeLabelPosBox.addItem(LabelPosition.START);
		edgeLabelPosBox.addItem(LabelPosition.END);
		edgeLabelPosBox.addItem(LabelPosition.START_END);
		
		sideHeuristicBox = new JComboBox<>();
		sideHeuristicBox.setRenderer(new PPVLayoutOptionsPanel.SideComboRenderer());
		// Unlike the port panel's side box, this one offers every SideHeuristic value, FIXED
		// included.
		for (final SideHeuristic v : SideHeuristic.values()) {
			sideHeuristicBox.addItem(v);
		}
		
		// Starts at 300, bounded to 0..999, and each arrow click moves it by 100.
		final SpinnerModel model = new SpinnerNumberModel(300, 0, 999, 100);
		
		edgeLabelLength = new JSpinner(model);
		
		setLayout(new RiverLayout());
		setBorder(BorderFactory.createTitledBorder(
				RESOURCE.getString("e783298d-022e-4291-80b0-b4728f2f012b")));
		addEdgeLabelLength();
		addLabelOrientBox();
		addLabelPositionBox();
		// The side heuristic only applies to a single label end: START_END disables its box, and
		// START or END enables it again.
		edgeLabelPosBox.addItemListener(e -> sideHeuristicBox.setEnabled(
				!edgeLabelPosBox.getSelectedItem().equals(LabelPosition.START_END)));		
		
		// Only SELECTED events are stored, so the DESELECTED event of the previous item writes
		// nothing.
		edgeLabelOrientBox.addItemListener(l -> {
			if (l.getStateChange() == ItemEvent.SELECTED) {
				getOption().setEdgeLabelOrientation(((EdgeLabelOrientation) edgeLabelOrientBox.getSelectedItem()));
			}
		});
		
		edgeLabelPosBox.addItemListener(l -> {
			if (l.getStateChange() == ItemEvent.SELECTED) {
				// The LabelPosition is converted by transformLabelSide before setEdgeLPos stores
				// it. initPanel reads it back through getLabelSide.
				getOption().setEdgeLPos(EdgeOptionsPPV.transformLabelSide((LabelPosition) edgeLabelPosBox.getSelectedItem()));
			}
		});
		
		sideHeuristicBox.addItemListener(l -> {
			if (l.getStateChange() == ItemEvent.SELECTED) {
				getOption().setLabelSideHeuristic((SideHeuristic) sideHeuristicBox.getSelectedItem());
			}
		});
		
		edgeLabelLength.addChangeListener(l
				-> getOption().setEdgeLength(((Number) edgeLabelLength.getValue()).floatValue()));
	}
	
	protected void addEdgeLabelLength() {
		add(new JLabel(RESOURCE.getString("b8ec8e44-a740-4d9b-b61e-99ab35009433") + " [mm]"));
		add(edgeLabelLength);	
	}
	
	protected void addLabelOrientBox() {
		// In RiverLayout, p starts a new paragraph, and tab hfill puts the box in the tab column,
		// stretched horizontally.
		add("p", new JLabel(RESOURCE.getString("3a36e093-f317-4645-bb1f-763174585acf")));
		add("tab hfill", edgeLabelOrientBox);	
	}
	
	protected void addLabelPositionBox() {
		add("p", new JLabel(RESOURCE.getString("33af55ab-2578-4be4-b37d-12f4a77080f8")));
		add("tab hfill", edgeLabelPosBox);
		// An empty label fills the label column after the break, so the heuristic box lines up
		// under the position box.
		add("br", new JLabel());
		add("tab hfill", sideHeuristicBox);
	}

}
