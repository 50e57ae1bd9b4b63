/*
 * Base for ribbon actions built from a TransformType, whose name, small icon and tooltip label the
 * action. Construction asks the subclass to create its mouse monitor listener, and
 * stopMouseMonitorListener later deselects that listener's monitor action.
 */
package de.daldavik.infocable.geom.app.options.ui.net.reference.ui.lang.action;

import de.daldavik.cafm.geom.app.view.monitor.listener.ActionControlledMouseMonitorListener;
import de.daldavik.core.ui.ribbon.RibbonAction;
import de.daldavik.core.util.ImgSize;
import de.daldavik.infocable.geom.app.options.ui.net.reference.ui.lang.model.TransformType;

import java.util.Objects;

public abstract class AbstractTransformAction extends RibbonAction {

    private static final long serialVersionUID = -561089427659526396L;

    protected AbstractTransformReferenceMouseMonitorListener transformMouseMonitorListener;
    protected final TransformType transformType;

    public AbstractTransformAction(TransformType transformType) {
        super(transformType.getName(),
                transformType.getIcon(ImgSize.SMALL),
                transformType.getIcon(ImgSize.SMALL),
                transformType.getToolTip());
        this.transformType = transformType;
        // Calls the abstract factory from the constructor, before any subclass fields are
        // initialized, and drops its result, so a subclass must assign
        // transformMouseMonitorListener itself for stopMouseMonitorListener to find it.
        this.init();
    }

    public void stopMouseMonitorListener() {
        if (Objects.nonNull(this.transformMouseMonitorListener)) {
            ActionControlledMouseMonitorListener.setSelected(this.transformMouseMonitorListener.getMonitorAction(), false);
        }
    }

    private void init() {
        createTransformMouseMonitorListener();
    }

    protected abstract AbstractTransformReferenceMouseMonitorListener createTransformMouseMonitorListener();
}
