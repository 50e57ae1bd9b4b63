/*
 * Holds the application's single PPVLayoutOptions together with the panel that edits it. The
 * private constructor builds the options from fresh node, alignment, edge and port parts, loads
 * them from app data named ppvlayoutoptions, and saves them after every property change. create
 * spreads the editing over four sub-panels that share the app data and those parts, and initPanel
 * forwards each part to its sub-panel. The nested PortOptionPanel edits the port settings, and
 * SideComboRenderer gives SideHeuristic values their localized text, both here and in the edge
 * panel.
 */
package de.daldavik.infocable.modules.signalpath.schema.ppv.gui;

import de.daldavik.core.app.AppData;
import de.daldavik.core.app.DefaultAppData;
import de.daldavik.core.ui.layout.RiverLayout;
import de.daldavik.core.util.FileUtil;
import de.daldavik.infocable.modules.schema.layout.gridlayout.columnlayout.DoubleColumnLayoutPreparator.SideHeuristic;
import de.daldavik.infocable.modules.signalpath.schema.gui.options.AppDataOptionPanel;
import de.daldavik.infocable.modules.signalpath.schema.gui.options.LayoutOptionPanels.AlignmentOptionPanel;
import de.daldavik.infocable.modules.signalpath.schema.gui.options.LayoutOptionPanels.NodeOptionPanel;
import de.daldavik.infocable.modules.signalpath.schema.options.AlignmentOptions;
import de.daldavik.infocable.modules.signalpath.schema.options.EdgeOptionsPPV;
import de.daldavik.infocable.modules.signalpath.schema.options.NodeOptions;
import de.daldavik.infocable.modules.signalpath.schema.options.PPVLayoutOptions;
import de.daldavik.infocable.modules.signalpath.schema.options.PPVLayoutOptions.PortOptions;
import de.daldavik.infocable.modules.signalpath.schema.ppv.PPVSchemaModule;

import java.awt.Component;
import java.awt.event.ItemEvent;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JRadioButton;
import javax.swing.SwingConstants;

/**
 * Panel to specify the options of a {@link PPVLayout}.
 * 
 *
 */
public class PPVLayoutOptionsPanel extends AppDataOptionPanel<PPVLayoutOptions> {
	
	protected static final ResourceBundle RESOURCE = ResourceBundle.getBundle(FileUtil.getPackagePath(PPVSchemaModule.class.getName()) 
			+ "/resource");
	
	private static final long serialVersionUID = -6979176300331771953L;
	
	/**
	 * Singleton instance.
	 */
	private static PPVLayoutOptionsPanel instance;
	
	/**
	 * Manages generic alignment options of layouts.
	 */
	private AlignmentOptionPanel alignmentPanel;
	/**
	 * Manages all options subclasses of {@link NodeOptions}.
	 */
	private NodeOptionPanel nodeOptionPanel;
	/**
	 * Manages all options subclasses of {@link EdgeOptionsPPV}.
	 */
	private EdgeOptionPanel edgeOptionPanel;
	/**
	 * Manages all options subclasses of {@link PPVLayoutOptions.PortOptions}.
	 */
	private PortOptionPanel portOptionPanel;
	
	
	
	private PPVLayoutOptionsPanel() {
		super(new DefaultAppData("ppvlayoutoptions"), new PPVLayoutOptions(
				new NodeOptions(), new AlignmentOptions(), new EdgeOptionsPPV(), new PortOptions()));
		// The save listener is only added after loading, so changes fired while loading are not
		// written straight back.
		getOption().loadOption(appData);
		getOption().addPropertyChangeListener(e -> getOption().saveOption(appData));
	}
	
	/**
	 * Returns the singleton instance.
	 * @return	the singleton instance of this class
	 */
	public static PPVLayoutOptionsPanel getInstance() {
		// Created lazily on the first call. Later calls return the same panel, and therefore the
		// same options object.
		if (instance == null) {
			instance = new PPVLayoutOptionsPanel();
		}
		return instance;
	}

	@Override
	public void initPanel(final PPVLayoutOptions option) {
		alignmentPanel.initPanel(option.getAlignmentOptions());
		nodeOptionPanel.initPanel(option.getNodeOptions());
		edgeOptionPanel.initPanel(option.getEdgeOptions());
		portOptionPanel.initPanel(option.getPortOptions());
	}

	@Override
	protected void create() {
		setLayout(new RiverLayout());
		alignmentPanel = new AlignmentOptionPanel(appData, getOption().getAlignmentOptions());
		nodeOptionPanel = new NodeOptionPanel(appData, getOption().getNodeOptions());
		// The edge panel receives the alignment panel so its renderers can ask for the current
		// left-right state.
		edgeOptionPanel = new EdgeOptionPanel(appData, alignmentPanel, getOption().getEdgeOptions());
		portOptionPanel = new PortOptionPanel(appData, getOption().getPortOptions());
		
		// Stacks the four sub-panels vertically, each stretched horizontally; br starts each one
		// on a new line.
		add("hfill", alignmentPanel);
		add("br hfill", nodeOptionPanel);
		add("br hfill", portOptionPanel);
		add("br hfill", edgeOptionPanel);	
	}
	
	public static class PortOptionPanel extends AppDataOptionPanel<PortOptions> {

		
		private static final long serialVersionUID = -4020464969380500430L;
		
		private JRadioButton oneColumn;
		private JRadioButton twoColumns;
		private JComboBox<SideHeuristic> sideBox;

		protected PortOptionPanel(final AppData appData, final PortOptions option) {
			super(appData, option);
		}

		@Override
		public void initPanel(final PortOptions option) {
			sideBox.setSelectedItem(option.getSide());
			// Both buttons share one ButtonGroup, and one of the two calls passes true, so the
			// button matching isTwoSided ends up selected.
			twoColumns.setSelected(option.isTwoSided());
			oneColumn.setSelected(!option.isTwoSided());
		}

		@Override
		protected void create() {
			setLayout(new RiverLayout());
			setBorder(BorderFactory.createTitledBorder(RESOURCE.getString("114c16eb-4783-40a5-96c3-5c9ed9a3825f")));
			oneColumn = new JRadioButton(RESOURCE.getString("a261954d-1a43-4a93-8594-a1c34c102e57"));
			twoColumns = new JRadioButton(RESOURCE.getString("63d6120e-58f0-4d66-af98-b4252966ee9f"));
			
			final ButtonGroup grp = new ButtonGroup();
			grp.add(oneColumn);
			grp.add(twoColumns);
			
			sideBox = new JComboBox<>();
			sideBox.setRenderer(new SideComboRenderer());
			// Only VARIABLE and BY_LAYER are offered for ports; FIXED is left out.
			sideBox.addItem(SideHeuristic.VARIABLE);
			sideBox.addItem(SideHeuristic.BY_LAYER);
			
			// The side choice only applies to the two-column layout, so the box is enabled exactly
			// while twoColumns is selected.
			twoColumns.addItemListener(e -> sideBox.setEnabled(twoColumns.isSelected()));
			
			add(oneColumn);
			add(twoColumns);
			add("br", new JLabel(RESOURCE.getString("1122bbfa-4de7-476d-9802-5aeaab6461bd")));
			add("hfill", sideBox);
			
			sideBox.addItemListener(l -> {
				if (l.getStateChange() == ItemEvent.SELECTED) {
					getOption().setSide((SideHeuristic) sideBox.getSelectedItem());
				}
			});
			
			// Listening on twoColumns alone covers both buttons. Choosing oneColumn deselects
			// twoColumns through the group, and the flag is read from isSelected on both selection
			// and deselection events.
			twoColumns.addItemListener(l -> {
				getOption().setTwoSided(twoColumns.isSelected());
			});
		}
		
	}
	
	
	public static class SideComboRenderer extends DefaultListCellRenderer {

		
		private static final long serialVersionUID = -1937089407770206479L;
		
		public SideComboRenderer() {
			init();
		}
		
		private void init() {
			setOpaque(true);
			setHorizontalAlignment(SwingConstants.LEFT);
			setVerticalAlignment(SwingConstants.CENTER);
		}

		@Override
		public Component getListCellRendererComponent(final JList<? extends Object> list, final Object value, final int index,
				final boolean isSelected, final boolean cellHasFocus) {
			// The superclass call applies the list's selection colours and focus border; only the
			// text is replaced afterwards.
			super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
			final String text;
			// FIXED and BY_LAYER each have their own text. VARIABLE, any other value and null all
			// fall through to the third text.
			if (value == SideHeuristic.FIXED) {
				text = RESOURCE.getString("94fdd557-f4a7-4c06-b983-cf5e792baa0f");
			} else if (value == SideHeuristic.BY_LAYER) {
				text = RESOURCE.getString("f36a7e67-c581-4ae1-b639-3b0027012305");
			} else {
				text = RESOURCE.getString("c07642a9-fb17-42c0-a43b-d3a7e4a7d119");
			}
			setText(text);
			return this;
		}
	}
}
