/*
 * Builds tooltip text for a picked handle in an OdaIfcaView by looking up the handle's scene
 * symbol in the view's scene root and handing it to an InstanceSupplierTooltip. That helper gets
 * the view's database and a name supplier, and the variants differ only in the name they supply:
 * the catalog top-view symbol name for instance net objects, an empty string for attachments and
 * null for text symbols. No text is produced while the panel's user model loader reports loading.
 * The view also serves as the panel returned for JOdaSceneViewPanelWrapper.
 */
package de.daldavik.infocable.geom.oda.view.tooltip;

import com.opendesign.core.OdDbHandle;

import de.daldavik.cafm.geom.oda.model.object.core.OdaSceneRoot;
import de.daldavik.cafm.geom.oda.model.object.core.OdaSceneSymbol;
import de.daldavik.cafm.geom.oda.view.JOdaSceneViewPanel;
import de.daldavik.cafm.geom.oda.view.JOdaSceneViewPanelWrapper;
import de.daldavik.cafm.geom.scene.model.loader.UserModelLoader;
import de.daldavik.core.tooltip.Tooltip;
import de.daldavik.infocable.geom.app.view.tooltip.InstanceSupplierTooltip;
import de.daldavik.infocable.geom.oda.model.object.attachments.OdaAttachments;
import de.daldavik.infocable.geom.oda.model.object.core.AbstractOdaNetObject;
import de.daldavik.infocable.geom.oda.model.object.core.text.OdaTextSymbol;
import de.daldavik.infocable.geom.oda.view.OdaIfcaView;
import de.daldavik.infocable.model.core.NetObject;
import de.daldavik.infocable.model.instance.Instance;
import de.daldavik.infocable.model.instance.pathway.PathWay;
import de.daldavik.infocable.model.instance.tkn.Tkn;
import de.daldavik.infocable.model.records.PointOfView;

import java.util.Objects;
import java.util.Optional;

/**
 * Erzeugt ToolTips für Netzobjekte und Textsymbole. Für alles andere wird null
 * zurückgegeben.
 */
public class OdaIfcaToolTip implements Tooltip<OdDbHandle>, JOdaSceneViewPanelWrapper {
    private final OdaIfcaView<?, ?> odaIfcaView;

    public OdaIfcaToolTip(final OdaIfcaView<?, ?> odaIfcaView) {
        // The view backs the scene root lookup, the database supplier and the wrapped panel, so it
        // must be present from construction.
        this.odaIfcaView = Objects.requireNonNull(odaIfcaView);
    }

    @Override
    public String getTooltipText(final OdDbHandle odDbHandle) {
        if(showTooltip()) {
            final OdaSceneRoot odaSceneRoot = odaIfcaView.getSceneRoot();
            // A handle without a scene symbol yields null here, and the method then returns null.
            final OdaSceneSymbol<?> odaSceneSymbol = odaSceneRoot.getOdaSceneSymbol(odDbHandle);

            if(Objects.nonNull(odaSceneSymbol)) {
                // Net objects are checked first, so a symbol matching both types takes the
                // net-object path.
                if (odaSceneSymbol instanceof AbstractOdaNetObject) {
                    return getOdaNetObjectTooltip((AbstractOdaNetObject<?>) odaSceneSymbol);
                } else if (odaSceneSymbol instanceof OdaTextSymbol) {
                    return getOdaTextSymbolTooltip((OdaTextSymbol) odaSceneSymbol);
                }
            }
        }

        return null;
    }

    @Override
    public boolean showTooltip() {
        // Both the Tooltip default and the loading check must allow the tooltip.
        return Tooltip.super.showTooltip() && ! isUserModelLoading();
    }

    private boolean isUserModelLoading() {
        // A panel without a user model loader counts as not loading.
        return Optional.ofNullable(getJOdaSceneViewPanel().getUserModelLoader())
            .map(UserModelLoader::isLoading)
            .orElse(Boolean.FALSE);
    }

    public String getOdaNetObjectTooltip(final AbstractOdaNetObject<?> abstractOdaNetObject) {
        // The suppliers are lambdas, so the database and the symbol name are read only when the
        // tooltip asks for them.
        final InstanceSupplierTooltip instanceSupplierTooltip = new InstanceSupplierTooltip(() -> odaIfcaView.getDatabase(), () -> getSymbolName(abstractOdaNetObject));
        return instanceSupplierTooltip.getTooltipText(abstractOdaNetObject);
    }

    private String getSymbolName(final AbstractOdaNetObject<?> odaNetObject) {
        final NetObject netObject = odaNetObject.getInstance();

        // Pathways and Tkn objects are tested before the general Instance case, so they get no
        // symbol name even where they would also match Instance.
        if(netObject instanceof PathWay || netObject instanceof Tkn) {
            return null;
        } else if(netObject instanceof Instance) {
            // The name is always taken from the top point of view.
            return ((Instance) netObject).getCatalogObject().getSymbolName(PointOfView.TOP);
        } else {
            return null;
        }
    }

    public String getOdaAttachmentsTooltip(final OdaAttachments odaAttachments) {
        // Attachments supply an empty name, whereas text symbols supply null.
        final InstanceSupplierTooltip instanceSupplierTooltip = new InstanceSupplierTooltip(() -> odaIfcaView.getDatabase(), () -> "" );
        return instanceSupplierTooltip.getTooltipText(odaAttachments);
    }

    public String getOdaTextSymbolTooltip(final OdaTextSymbol odaTextSymbol) {
        final InstanceSupplierTooltip instanceSupplierTooltip = new InstanceSupplierTooltip(() -> odaIfcaView.getDatabase(), () -> null );
        return instanceSupplierTooltip.getTooltipText(odaTextSymbol);
    }

    @Override
    public JOdaSceneViewPanel<?, ?> getJOdaSceneViewPanel() {
        return odaIfcaView;
    }
}
