/*
 * Wraps a cable edge as a pickable schema graph edge and builds its HTML tooltip. getTooltipText
 * calls createToolTipContent, which reads cable, catalog, optional Lti and port data from the
 * wrapped edge. getToolTipDivider separates the sections, and labels come from a resource bundle
 * loaded once with the class.
 */
package de.daldavik.infocable.modules.schema.j2d;

import de.daldavik.cafm.geom.j2d.model.J2DNode;
import de.daldavik.cafm.geom.j2d.model.J2DPickable;
import de.daldavik.cafm.geom.j2d.model.schema.J2DGraphEdge;
import de.daldavik.cafm.geom.scene.properties.InstanceSupplier;
import de.daldavik.core.tooltip.Tooltip;
import de.daldavik.core.util.FileUtil;
import de.daldavik.infocable.model.catalog.CatalogObject;
import de.daldavik.infocable.model.instance.Wire;
import de.daldavik.infocable.model.instance.port.PortInstance;
import de.daldavik.infocable.modules.schema.SchemaUtil;
import de.daldavik.infocable.modules.signalpath.model.CableEdge;
import de.daldavik.infocable.modules.signalpath.model.NodeInstance;

import java.util.ResourceBundle;

public abstract class AbstractJ2DCableEdge<T extends NodeInstance, E extends CableEdge<T>> extends J2DPickable
        implements Tooltip<J2DNode>, J2DGraphEdge, InstanceSupplier<E>
{
    /**
     * The path for the tooltip resource bundle is computed relative
     * to the package of {@link SchemaUtil}.
     */
    public static final ResourceBundle RESOURCE = ResourceBundle.getBundle(FileUtil.getPackagePath(SchemaUtil.class.getName())+"/resources");

    /**
     * Set only by the constructor, with no null check; getInstance returns it as is.
     */
    private final E cableEdge;

    public AbstractJ2DCableEdge(E cableEdge)
    {
        this.cableEdge = cableEdge;
    }

    @Override
    public E getInstance()
    {
        return cableEdge;
    }

    @Override
    public String getTooltipText(J2DNode node)
    {
        // The node argument is not used, so every node gets the same text.
        return "<html>"+createToolTipContent()+"</html>";
    }

    /**
     * Starts a paragraph with a top border to divide tooltip sections.
     *
     */
    protected String getToolTipDivider()
    {
        // Each call opens a new paragraph, so whatever is appended after it falls into a section
        // with a top border.
        return "<p style=\"border-top: 1px solid black\">";
    }

    /**
     * Lists cable name, catalog object, wire and the ports where this cable is attached.
     *
     * @return html styled tooltip representing this cable edge
     */
    protected String createToolTipContent()
    {
        StringBuilder name = new StringBuilder();
        E swgEdge = getInstance();

        // When there is no edge, the tooltip is an empty "<html></html>".
        if(swgEdge!=null)
        {
            CatalogObject cobject = swgEdge.getCable().getCableInstance().getCatalogObject();
            name.append("<b>").append(swgEdge.getCable().getName()).append("</b>");

            // The catalog object is optional; its structure label is appended only when both are
            // present.
            if(cobject!=null)
            {
                name.append("<br>").append(cobject.getName());

                if(cobject.getStructure()!=null)
                    name.append("<br>").append(cobject.getStructure().getLabel());
            }

            // The Lti section is added only when the Optional holds a value, with its name in bold
            // and a fixed label below.
            if(swgEdge.getLti().isPresent())
            {
                name.append(getToolTipDivider()).append("<b>").append(swgEdge.getLti().get().getName()).append("</b>")
                        .append("<br>").append(RESOURCE.getString("b880b5b4-efa5-4c85-bb77-1c9ef30e2224"));
            }

            name.append(getToolTipDivider());
            // The in-port and then the out-port are listed, each as "label name (location
            // symbol)", and poi is reused for both.
            PortInstance poi = swgEdge.getPoiIn().getPort();
            name.append((RESOURCE.getString("f05961ff-0cf8-4647-baaa-b3378c713f5b"))).append(" ").append(poi.getName()).append(" (").append(poi.getLocation().getSymbol()).append(")");
            poi = swgEdge.getPoiOut().getPort();
            name.append("<br>").append((RESOURCE.getString("af9812c2-75d5-4c08-943c-6d7a11a35ab6"))).append(" ").append(poi.getName()).append(" (").append(poi.getLocation().getSymbol()).append(")");
        }

        return name.toString();
    }
}
