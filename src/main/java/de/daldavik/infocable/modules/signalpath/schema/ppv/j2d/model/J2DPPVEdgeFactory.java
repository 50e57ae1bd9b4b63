/*
 * Makes the edge labels for the PPV schema from the shared PPV option singletons. createPreLabel
 * fills labels only for the side that matches the configured label orientation. The list holds
 * phone, signal-path and port labels, each when its option is on, followed by cable labels. Each
 * label becomes a plain node label, and labels are stacked line by line whatever the side.
 */
package de.daldavik.infocable.modules.signalpath.schema.ppv.j2d.model;

import de.daldavik.cafm.geom.j2d.model.J2DTransformGroup;
import de.daldavik.cafm.geom.j2d.model.schema.PreLabel;
import de.daldavik.cafm.geom.j2d.util.J2DStacking;
import de.daldavik.infocable.modules.schema.j2d.J2DCableEdgeFactory;
import de.daldavik.infocable.modules.schema.j2d.J2DLayoutUtil;
import de.daldavik.infocable.modules.signalpath.model.CableEdge;
import de.daldavik.infocable.modules.signalpath.model.NodeInstance;
import de.daldavik.infocable.modules.signalpath.schema.options.CableOptions;
import de.daldavik.infocable.modules.signalpath.schema.ppv.gui.PPVLayoutOptionsPanel;
import de.daldavik.infocable.modules.signalpath.schema.ppv.j2d.view.PPVLayoutViewOptions;
import de.daldavik.infocable.modules.signalpath.schema.single.options.EdgeOptionsSingle;

import java.util.ArrayList;
import java.util.List;

/**
 * Factory for swg edges.
 */
public class J2DPPVEdgeFactory<T extends NodeInstance, E extends CableEdge<T>> extends J2DCableEdgeFactory<T, E>
{

	public J2DPPVEdgeFactory(boolean horizontal)
	{
		super(horizontal);
	}

	@Override
	protected List<PreLabel<?>> createPreLabel(CableEdge<?> swgEdge, boolean rightDown, double scale)
	{
		// Only BELOW_RIGHT counts as right/down; any other orientation makes optRightDown false.
		boolean optRightDown = PPVLayoutOptionsPanel.getInstance().getOption().getEdgeOptions().getEdgeLabelOrientation()
				.equals(EdgeOptionsSingle.EdgeLabelOrientation.BELOW_RIGHT);
		List<PreLabel<?>> labels = new ArrayList<>(2);
		// Labels go only on the configured side; for example, with BELOW_RIGHT a call with
		// rightDown false returns an empty list.
		if( rightDown == optRightDown )
		{
			CableOptions options = PPVLayoutViewOptions.getInstance().getCableOption();
			if( PPVLayoutViewOptions.getInstance().isShowPhones() )
			{
				// Order matters for stacking: phones come first, then signal paths, then ports,
				// then cable labels.
				labels.addAll(J2DLayoutUtil.createPhoneInstancePreLabels(swgEdge.streamSignalPaths(), J2DLayoutUtil.FONTSIZE_TINY, scale));
			}
			if( PPVLayoutViewOptions.getInstance().isShowSwg() )
			{
				labels.addAll(J2DLayoutUtil.createSignalpathPreLabels(swgEdge.streamSignalPaths(), J2DLayoutUtil.FONTSIZE_TINY, scale));
			}
			if( options.isEdgePortsOpt() )
			{
				labels.addAll(J2DLayoutUtil.createPortPreLabel(swgEdge, J2DLayoutUtil.FONTSIZE_TINY, scale));
			}
			// Cable labels are added unconditionally; which of them appear is decided by the
			// CableOptions passed in.
			labels.addAll(J2DLayoutUtil.createCablePreLabels(options, swgEdge.getCablePPV(), J2DLayoutUtil.FONTSIZE_TINY, scale));
		}
		return labels;
	}

	@Override
	protected J2DTransformGroup createTransformGroup(PreLabel<?> preLabel, CableEdge<?> edge, boolean rightDown, double scale)
	{
		// The side flag is ignored, so every label uses the same node-label form.
		return createNodeLabel(preLabel, edge, scale);
	}

	@Override
	protected J2DStacking.Stacker getStacker(boolean rightDown, boolean start, double scale)
	{
		// Also ignores the side, so both sides stack labels as simple lines.
		return getLineStacker(start, scale);
	}

}
