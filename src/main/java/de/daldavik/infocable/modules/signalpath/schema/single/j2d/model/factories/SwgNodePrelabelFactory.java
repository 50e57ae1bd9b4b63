/*
 * Builds the small text labels drawn beside a grouped signal-path node. Depending on the instance
 * options, it makes up to three labels: the catalog object's structure, the catalog object's name
 * and the instance name. Each label checks whether every node the representative stands for shares
 * the representative's value. If not, the text is passed through notDistinctText, the label is
 * colored gray and it gets a tooltip from the module's resource bundle. The nested factory instead
 * turns each port of a PortLineNumbers node into one small port label.
 */
package de.daldavik.infocable.modules.signalpath.schema.single.j2d.model.factories;

import de.daldavik.cafm.geom.j2d.model.schema.PreLabel;
import de.daldavik.cafm.geom.j2d.shape.J2DTextShape;
import de.daldavik.core.util.FileUtil;
import de.daldavik.infocable.model.catalog.CatalogObject;
import de.daldavik.infocable.model.catalog.Structure;
import de.daldavik.infocable.modules.schema.j2d.J2DLayoutUtil;
import de.daldavik.infocable.modules.signalpath.model.SwgNode;
import de.daldavik.infocable.modules.signalpath.schema.options.InstanceOptions;
import de.daldavik.infocable.modules.signalpath.schema.single.SignalPathModule;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;
import java.util.stream.Collectors;

public class SwgNodePrelabelFactory implements J2DCompoundNodeFactory.PreLabelFactory<J2DCompoundNodeFactory.RepSwgNode> {
    /**
     * Bundle named signalpath, located at the package path of SignalPathModule; every tooltip text
     * in this class is looked up here by key.
     */
    protected static final ResourceBundle RESOURCE=ResourceBundle.getBundle(FileUtil.getPackagePath(SignalPathModule.class.getName())+"/signalpath");
    /**
     * Selects which labels are produced and is read on every createPreLabels call, so a change
     * applies to the next label build.
     */
    public InstanceOptions instOptions;

    public static class PortLineNumbersPrelabelFactory implements J2DCompoundNodeFactory.PreLabelFactory<PortLineNumbers> {

        @Override
        public List<PreLabel<?>> createPreLabels(PortLineNumbers node, double scale) {
            // One label per port in stream order, all at the small font size scaled by the given
            // factor.
            return node.streamPorts().map(p->J2DLayoutUtil.createPortPreLabel(p,J2DLayoutUtil.FONTSIZE_SMALL,scale)).collect(Collectors.toList());
        }
    }

    public SwgNodePrelabelFactory(InstanceOptions instOptions){
        this.instOptions=instOptions;
    }

    @Override
    public List<PreLabel<?>> createPreLabels(J2DCompoundNodeFactory.RepSwgNode representative, double scale) {
        // Labels are appended in a fixed order (structure, catalog object name, instance name), so
        // the list holds zero to three entries.
        List<PreLabel<?>> labels=new ArrayList<>(2);
        String toolTip=null;
        SwgNode swgNode=  representative.getRepresentative();
        if(instOptions.isCatalogueType()){
            Structure structure=null;
            CatalogObject cObject = swgNode.getInstance().getCatalogObject();
            if(cObject!=null&&cObject.getStructure()!=null) structure=cObject.getStructure();  //Klassenangehörigkeit des Katalogobjekts
            final boolean distinct;//null zählt auch!
            if(structure==null){ //dann müssen alle Zeichnungselemente (SwgNodes) in diesem Schema in null-Strukturen resultieren.
                // Nodes without a catalog object are filtered out first, so only a node whose
                // catalog object has a non-null structure breaks distinctness here. For example,
                // with nodes {no catalog object, catalog object without structure}, the label
                // stays distinct.
                distinct= !representative.streamSwgNodes().map(s->s.getInstance().getCatalogObject()).filter(c->c!=null).anyMatch(c->c.getStructure()!=null);
            } else {  //dann müssen alle anderen Zeichnungselemente (SwgNodes) in diesem Schema in der gleichen Struktur resultieren
                final Structure fStructure = structure; //fuer filter
                // A node with no catalog object, a null structure or a different structure breaks
                // distinctness.
                distinct= !representative.streamSwgNodes().map(s->s.getInstance().getCatalogObject()).anyMatch(c->c==null||c.getStructure()==null||!c.getStructure().equals(fStructure));
            }
            // A missing structure is shown as the literal text null rather than left empty.
            String text=structure==null?"null":structure.getLabel();
            if(!distinct){
                text=J2DLayoutUtil.notDistinctText(text);
                toolTip=RESOURCE.getString("370fc976-591a-42e3-9a83-c6d93639b7f9");
            }
            J2DTextShape ts=J2DLayoutUtil.createTextShape(text,J2DLayoutUtil.FONTSIZE_SMALL,scale);
            PreLabel<?> pl=new PreLabel<Structure>(structure,ts,toolTip);
            if(!distinct) pl.setColor(Color.gray);
            labels.add(pl);
        }
        if(instOptions.isCatalogueName()){
            CatalogObject catObject = swgNode.getInstance().getCatalogObject();
            final boolean distinct;
            //falls das swgNode kein Katalog-Objekt hat ...
            if(catObject==null){  //dann müssen alle Zeichnungselemente (SwgNodes) in diesem Schema kein Katalog-Objekt haben.
                // With a representative lacking a catalog object, one other node in the group that
                // has one is enough to gray out the label.
                distinct= !representative.streamSwgNodes().anyMatch(s->s.getInstance().getCatalogObject()!=null);
            } else { //dann müssen alle anderen Zeichnungselemente (SwgNodes) in diesem Schema das gleiche Katalog-Objekt haben
                distinct= !representative.streamSwgNodes().anyMatch(s->s.getInstance().getCatalogObject()==null||!s.getInstance().getCatalogObject().equals(catObject));
            }
            // The name shown is always the representative's, even when the group mixes catalog
            // objects.
            String text=catObject==null?"null":catObject.getName();
            if(!distinct){
                text=J2DLayoutUtil.notDistinctText(text);
                toolTip=RESOURCE.getString("d0ace3f3-aeed-4a2a-a927-3be471c3cc41");
            }
            J2DTextShape ts=J2DLayoutUtil.createTextShape(text,J2DLayoutUtil.FONTSIZE_SMALL,scale);
            PreLabel<?> pl=new PreLabel<CatalogObject>(catObject,ts,toolTip);
            if(!distinct) pl.setColor(Color.gray);
            labels.add(pl);
        }
        if(instOptions.isInstanceName()){
            // The representative's id is compared with each grouped node's id using !=, and a
            // single mismatch marks the name as not distinct.
            boolean distinct= !representative.streamSwgNodes().anyMatch(s-> {
                return swgNode.getId()!=s.getId();
            });
            String text=swgNode.getName();
            if(!distinct){
                text=J2DLayoutUtil.notDistinctText(text);
            }
            // Passing null when not distinct selects the generic resource text instead of a
            // per-instance tooltip.
            toolTip=getSwgNodeTooltip(distinct?swgNode:null);
            J2DTextShape ts=J2DLayoutUtil.createTextShape(text,J2DLayoutUtil.FONTSIZE_SMALL,scale);
            PreLabel<?> pl=new PreLabel<SwgNode>(swgNode,ts,toolTip);
            if(!distinct) pl.setColor(Color.gray);
            labels.add(pl);
        }
        return labels;
    }

    /**
     * Builds the tooltip from a resource label and the node's instance, or returns a fixed
     * resource text when given null.
     */
    protected String getSwgNodeTooltip(SwgNode swgNode){
        final String toolTip;
        if(swgNode!=null){
            String label=RESOURCE.getString("8cdc7001-9fe0-4473-8e4c-b600b19aa03b");
            toolTip=J2DLayoutUtil.getInstanceToolTip(label,swgNode.getInstance());
        } else {
            toolTip=RESOURCE.getString("b5e024a4-484e-4f58-84e5-6f5400485f66");
        }
        return toolTip;
    }

}
