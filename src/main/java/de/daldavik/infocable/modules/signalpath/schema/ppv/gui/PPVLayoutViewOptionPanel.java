/*
 * Shows and edits the view options of the PPVLayoutViewOptions singleton in three titled sections.
 * The first holds root location and instance settings plus a zone checkbox, the second node
 * instance settings, and the third cable settings plus signal path and phone checkboxes. The
 * option component groups get their option objects directly, while the three checkboxes are
 * synchronized here. The constructor builds the widgets, then copies the current values into the
 * checkboxes, and only then adds the listeners, so the initial values are not written back.
 */
package de.daldavik.infocable.modules.signalpath.schema.ppv.gui;

import de.daldavik.core.ui.layout.RiverLayout;
import de.daldavik.core.ui.pane.TitledPane;
import de.daldavik.core.util.FileUtil;
import de.daldavik.infocable.modules.signalpath.schema.gui.options.CableOptionComponents;
import de.daldavik.infocable.modules.signalpath.schema.gui.options.InstanceOptionComponents;
import de.daldavik.infocable.modules.signalpath.schema.gui.options.RootOptionComponents;
import de.daldavik.infocable.modules.signalpath.schema.ppv.j2d.view.PPVLayoutViewOptions;
import de.daldavik.infocable.modules.signalpath.schema.single.SignalPathModule;

import java.util.ResourceBundle;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

/**
 * Panel with options for {@link PPVLayoutView}.
 * 
 *
 */
public class PPVLayoutViewOptionPanel extends JPanel {

	private static final long serialVersionUID = -2476475273571019978L;
	
	protected static final ResourceBundle RESOURCE = ResourceBundle.getBundle(
			FileUtil.getPackagePath(SignalPathModule.class.getName()) + "/signalpath");
	
	private RootOptionComponents rootComps;
	private JCheckBox swgBox;
	private JCheckBox phoneBox;
	private JCheckBox zoneBox;
	private InstanceOptionComponents nodeComps;
	private CableOptionComponents cableComps;

	public PPVLayoutViewOptionPanel() {
		createContent();
		init();
		addListener();
	}

	private void createContent() {
		setLayout(new RiverLayout());
		// The pane variable is reused for all three sections; each section is filled and added
		// before the next replaces it.
		TitledPane tp = new TitledPane(RESOURCE.getString("c2ab0531-0ce1-433d-8076-535d7af4219c"), true);
		
		tp.setLayout(new RiverLayout());
		
		this.rootComps = new RootOptionComponents(PPVLayoutViewOptions.getInstance().getRootLocOption(),
				PPVLayoutViewOptions.getInstance().getRootInstOption());
		
		// The location components take an empty constraint and stay on the first line. The zone
		// checkbox and the instance components each start a new line with br.
		this.rootComps.getLocationComps().addToPanel("", tp);
		this.zoneBox = new JCheckBox("Zone");
		tp.add("br", this.zoneBox);
		
		this.rootComps.getInstComps().addToPanel("br", tp);
		
		this.add("hfill", tp);
		
		tp = new TitledPane(RESOURCE.getString("345126f7-4935-4eb5-9f9e-2a107666b611"), true);
		
		tp.setLayout(new RiverLayout());
		
		this.nodeComps = new InstanceOptionComponents(PPVLayoutViewOptions.getInstance().getNodeInstOption());
		nodeComps.addToPanel("", tp);
		this.add("br hfill", tp);
		
		//Cables
		this.swgBox = new JCheckBox(RESOURCE.getString("7dae5157-4886-4b72-99d4-273b92f2a174"));
		this.phoneBox = new JCheckBox(RESOURCE.getString("0a8208bb-4879-4497-889e-a149c0432808"));
		tp = new TitledPane(RESOURCE.getString("fd834df4-252f-4302-a8dd-5a042e8bad97"), true);
		tp.setLayout(new RiverLayout());
		
		this.cableComps = new CableOptionComponents(PPVLayoutViewOptions.getInstance().getCableOption());
		this.cableComps.addToPanel("", tp);
		
		tp.add("br", swgBox);
		tp.add("br", phoneBox);
		
		this.add("br hfill", tp);
		
	}
	
	private void init() {
		this.swgBox.setSelected(PPVLayoutViewOptions.getInstance().isShowSwg());
		this.phoneBox.setSelected(PPVLayoutViewOptions.getInstance().isShowPhones());
		// The zone flag lives on the root location option, not on the view options themselves.
		this.zoneBox.setSelected(PPVLayoutViewOptions.getInstance().getRootLocOption().isZone());
	}
	
	private void addListener() {
		// Each checkbox writes its state on both selection and deselection events, so unchecking
		// is stored too.
		this.swgBox.addItemListener(e -> PPVLayoutViewOptions.getInstance().setShowSwg(this.swgBox.isSelected()));
		this.phoneBox.addItemListener(e -> PPVLayoutViewOptions.getInstance().setShowPhones(this.phoneBox.isSelected()));
		this.zoneBox.addItemListener(e -> PPVLayoutViewOptions.getInstance().getRootLocOption().setZone(this.zoneBox.isSelected()));
	}

}
