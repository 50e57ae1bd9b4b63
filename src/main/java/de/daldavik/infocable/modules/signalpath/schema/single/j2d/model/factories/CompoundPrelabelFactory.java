/*
 * Builds the pre-labels drawn on a compound node. Instance labels, with a tooltip from a resource
 * bundle, are added only when J2DLayoutUtil.allSameRoot holds for the node, and the location label
 * follows. Both come from the option objects held in two replaceable fields.
 */
package de.daldavik.infocable.modules.signalpath.schema.single.j2d.model.factories;

import de.daldavik.cafm.geom.j2d.model.schema.PreLabel;
import de.daldavik.core.util.FileUtil;
import de.daldavik.infocable.modules.schema.j2d.J2DLayoutUtil;
import de.daldavik.infocable.modules.signalpath.model.CompoundNode;
import de.daldavik.infocable.modules.signalpath.schema.options.InstanceOptions;
import de.daldavik.infocable.modules.signalpath.schema.options.LocationOptions;
import de.daldavik.infocable.modules.signalpath.schema.single.SignalPathModule;

import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

public class CompoundPrelabelFactory implements J2DCompoundNodeFactory.PreLabelFactory<CompoundNode> {

    /**
     * Loaded once at class initialization; a missing bundle makes the class fail to initialize.
     */
    protected static final ResourceBundle RESOURCE
            = ResourceBundle.getBundle(FileUtil.getPackagePath(SignalPathModule.class.getName()) + "/signalpath");

    /**
     * Setters replace these options; the change applies only to later createPreLabels calls.
     */
    private InstanceOptions instanceOptions;
    private LocationOptions locationOptions;

    public CompoundPrelabelFactory(InstanceOptions instanceOptions, LocationOptions locationOptions) {
        this.instanceOptions = instanceOptions;
        this.locationOptions = locationOptions;
    }

    public InstanceOptions getInstanceOptions() {
        return instanceOptions;
    }

    public void setInstanceOptions(InstanceOptions instanceOptions) {
        this.instanceOptions = instanceOptions;
    }

    public LocationOptions getLocationOptions() {
        return locationOptions;
    }

    public void setLocationOptions(LocationOptions locationOptions) {
        this.locationOptions = locationOptions;
    }

    /**
     * Creates the instance and location {@link PreLabel PreLabels} of a compound node.
     *
     * @param compoundNode
     * @param scale
     * @return a not-null {@link List} of {@link PreLabel PreLabels}
     */
    @Override
    public List<PreLabel<?>> createPreLabels(CompoundNode compoundNode, double scale) {
        // J2DLayoutUtil fills this list in place, with instance labels first and the location
        // label last.
        List<PreLabel<?>> labels = new ArrayList<>(2);

        if (J2DLayoutUtil.allSameRoot(compoundNode)) {
            J2DLayoutUtil.getInstancePreLabels(compoundNode.getInstance(), instanceOptions, scale, labels);
            String tooltip = getNodeToolTip(compoundNode);
            // The tooltip goes only to labels whose object is the node's own instance, by
            // identity; other labels keep their own.
            labels.stream().filter(l -> l.getObject() == compoundNode.getInstance()).forEach(l -> l.setToolTip(tooltip));
        }

        J2DLayoutUtil.getLocationPreLabel(compoundNode.getLocation(), locationOptions, scale, labels);

        return labels;
    }

    /**
     * Tooltip for the second instance of the compound node.
     *
     * @param compoundNode
     */
    protected String getNodeToolTip(CompoundNode compoundNode) {
        // Throws MissingResourceException if the key is absent from the bundle.
        String label = RESOURCE.getString("50ee919f-8929-44c0-9b0c-01a2d08bc6ac");

        return J2DLayoutUtil.getInstanceToolTip(label, compoundNode.getInstance());
    }
}
