/*
 * Builds the text labels drawn along a signal-path edge, using small font for each label.
 * CableOptions decide whether port labels and which cable labels appear; the length label is built
 * separately on request.
 */
package de.daldavik.infocable.modules.signalpath.schema.single.j2d.model.factories;

import de.daldavik.cafm.geom.j2d.model.schema.PreLabel;
import de.daldavik.cafm.geom.j2d.shape.J2DTextShape;
import de.daldavik.infocable.modules.schema.j2d.J2DLayoutUtil;
import de.daldavik.infocable.modules.signalpath.model.SwgEdge;
import de.daldavik.infocable.modules.signalpath.schema.options.CableOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * Factory for the SwgEdge prelabels.
 *
 * @see CableOptions
 */
public class SwgEdgePrelabelFactory implements J2DCompoundNodeFactory.PreLabelFactory<SwgEdge>
{

    private final CableOptions options;

    public SwgEdgePrelabelFactory(CableOptions options) {this.options = options;}

    /**
     * Labels come in a fixed order: port labels (only if edge ports are enabled), then the swg
     * name (only for host swg edges, with the swg as its object), then the cable labels.
     */
    @Override
    public List<PreLabel<?>> createPreLabels(SwgEdge swgEdge, double scale)
    {
        List<PreLabel<?>> labels = new ArrayList<>(2);
        int fontSize = J2DLayoutUtil.FONTSIZE_SMALL;

        if(options.isEdgePortsOpt())
            labels.addAll(J2DLayoutUtil.createPortPreLabel(swgEdge, fontSize, scale));

        // add swg label
        if(swgEdge.isHostSwg())
        {
            J2DTextShape ts = J2DLayoutUtil.createTextShape(swgEdge.getSwg().getName(), fontSize, scale);
            labels.add(new PreLabel<>(swgEdge.getSwg(), ts, null));
        }

        // add cable label
        labels.addAll(J2DLayoutUtil.createCablePreLabels(options, swgEdge.getCablePPV(), fontSize, scale));
        return labels;
    }

    @Override
    public Optional<PreLabel<?>> createLengthPreLabel(double length, double scale)
    {
        // Returns an empty Optional when the helper builds no length label for these options.
        return J2DLayoutUtil.createCableLengthPreLabel(options, length, J2DLayoutUtil.FONTSIZE_SMALL, scale);
    }
}
