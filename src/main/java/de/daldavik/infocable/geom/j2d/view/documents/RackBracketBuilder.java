/*
 * Builds the attachment symbol nodes for each registered rack view and places them beside rack
 * items and ports that have attachments in the database. One shared instance keeps a map from each
 * view to its racks and the symbol nodes built for them. addView must register a view before
 * buildBrackets is called for it. buildBrackets walks every rack of the view's model and creates
 * the nodes through createJ2dDocumentAtPoint from BracketBuilder. It positions them, then rebuilds
 * the view's document group from the map.
 */
package de.daldavik.infocable.geom.j2d.view.documents;

import de.daldavik.cafm.geom.j2d.model.J2DGroup;
import de.daldavik.cafm.geom.j2d.model.J2DNode;
import de.daldavik.cafm.math.Math3D;
import de.daldavik.infocable.database.methods.document.AttachmentMethods;
import de.daldavik.infocable.geom.j2d.model.core.J2DIfca;
import de.daldavik.infocable.geom.j2d.model.node.J2DDocument;
import de.daldavik.infocable.geom.j2d.model.node.J2DPortInstance;
import de.daldavik.infocable.geom.j2d.model.node.instance.J2DInstance;
import de.daldavik.infocable.geom.j2d.model.rack.J2DRackViewModel;
import de.daldavik.infocable.geom.j2d.view.rack.J2DRackView;
import de.daldavik.infocable.geom.util.IfcaSceneObject;
import de.daldavik.infocable.geom.util.IfcaSceneObjectCollector;
import de.daldavik.infocable.model.document.Attachment;
import de.daldavik.infocable.model.document.AttachmentSymbolScale;
import de.daldavik.infocable.model.instance.Instance;
import de.daldavik.infocable.model.instance.port.PortInstance;

import java.awt.Dimension;
import java.awt.geom.Rectangle2D;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import javax.vecmath.Point3d;

public class RackBracketBuilder extends BracketBuilder<J2DRackView> {

    /**
     * For each view, its rack nodes mapped to the document nodes built for them; an entry exists
     * from addView until removeView, and buildBrackets refills it on each run.
     */
    private final Map<J2DRackView, HashMap<J2DNode, Collection<J2DDocument>>> viewMap;

    
    private RackBracketBuilder() {
        super();
        viewMap = new HashMap<>(2);
    }

    public static RackBracketBuilder getInstance() {
        return RackBracketBuilderHolder.INSTANCE;
    }

    private static class RackBracketBuilderHolder {
        /**
         * Created once, when getInstance first loads the holder class, so every caller shares this
         * builder and its view map.
         */
        private static final RackBracketBuilder INSTANCE = new RackBracketBuilder();
    }

    
    @Override
    public void addView(J2DRackView rackView) {
        // Adding a view again keeps its existing map, so symbols already built for it stay in
        // place.
        if(!viewMap.containsKey(rackView)){
            HashMap<J2DNode,  Collection<J2DDocument>> rackDocNodes = new HashMap<>();
            viewMap.put(rackView, rackDocNodes);
        }
    }

    @Override
    public void removeView(J2DRackView rackView) {
        if(viewMap.containsKey(rackView)){
            viewMap.remove(rackView);
        }
    }

    @Override
    public boolean hasView(J2DRackView rackView) {
        return viewMap.containsKey(rackView);
    }
    
   
    @Override
    public void buildBrackets(J2DRackView rackView) {
        
        final J2DRackViewModel rackViewModel = rackView.getSceneModel();
        // The view must have been added first, because its map is cleared and filled in place;
        // getRackNodes hands out this same map.
        final HashMap<J2DNode, Collection<J2DDocument>> rackDocNodes = viewMap.get(rackView);
        try {
            rackDocNodes.clear();
            for(J2DNode rack : rackViewModel.getRackGroup()){
                Collection<J2DDocument> brackets = new ArrayList<>(2);
                // Item symbols come before port symbols in each rack's list; the list is empty
                // when nothing in the rack has attachments.
                brackets.addAll(createItemBracketInRackView(rack,rackView));
                brackets.addAll(createPortBracketInRackView(rack,rackView));
                rackDocNodes.put(rack, brackets);
            }
            // Reached only after every rack is processed; a failed query or an interrupt is logged
            // instead, and the document group is then left as it was.
            addDocNodesToGroup(rackView);
        } catch (SQLException | InterruptedException ex) {
            Logger.getLogger(J2DDocumentLoader.class.getName()).log(Level.SEVERE, null, ex);
        }
        
    }
    

    /**
     * Platziert das Symbol links neben dem Knoten, um das 1,3-fache der
     * Symbolbreite versetzt, und skaliert den Punkt mit 0.01.
     */
    @Override
    protected Point3d getAttachmentSymbolPoint(J2DIfca j2dIfca, Dimension symbolDimension,J2DRackView rackView) {
        double xSize = symbolDimension.getWidth();
        double xLocation = j2dIfca.getAffineTransform().getTranslateX();
        double yLocation = j2dIfca.getAffineTransform().getTranslateY();
        // The offset is multiplied by 100 before the 0.01 scaling, so it ends up 1.3 symbol widths
        // left of the scaled position; e.g. width 20 and translate x 5000 give (5000 - 2600) *
        // 0.01 = 24.
        return Math3D.mul(new Point3d(xLocation - (xSize*1.3*100), yLocation, 0.0),0.01);
    }
    
    
    /**
     * Each instance under the rack with at least one attachment gets front-instance-scale symbol
     * nodes, each moved to the left of the instance by getAttachmentSymbolPoint.
     */
    private Collection<J2DDocument> createItemBracketInRackView(J2DNode rack, J2DRackView rackView) throws InterruptedException, SQLException {
        IfcaSceneObjectCollector instanceCollector = new IfcaSceneObjectCollector(IfcaSceneObject.INSTANCE);
        Collection<J2DDocument> brackets = new ArrayList<>(2);
        AttachmentMethods documentMethods = AttachmentMethods.getInstance(rackView.getDatabase());

        instanceCollector.collect(rack);
        for (J2DInstance j2dinst : instanceCollector.getInstanceSceneObjects()
            .stream()
            .map(J2DInstance.class::cast)
                .collect(Collectors.toList())) {
            final Instance instance = j2dinst.getInstance();
            final Collection<Attachment> docs = documentMethods.getAttachmentsOfNetObject(instance);
            if (!docs.isEmpty()) {
                final List<J2DDocument> docNodes = createJ2dDocumentAtPoint(rackView, j2dinst, AttachmentSymbolScale.FRONT_INSTANCE_SCALE);
                for(J2DDocument docNode : docNodes) {
                    final Point3d symbolPoint3d = getAttachmentSymbolPoint(j2dinst, docNode.getAttachmentSymbolScale().getAttachmentSymbolDimension(), rackView);
                    docNode.setTranslation(new Point3d(symbolPoint3d));
                    brackets.add(docNode);
                }
            }
        }
 
        return brackets;
        
    }


    private Collection<J2DDocument> createPortBracketInRackView(J2DNode rack, J2DRackView rackView) throws InterruptedException, SQLException {
        IfcaSceneObjectCollector portCollector = new IfcaSceneObjectCollector(IfcaSceneObject.PORT_INSTANCE);
        Collection<J2DDocument> brackets = new ArrayList<>(2);
        
        
        AttachmentMethods documentMethods = AttachmentMethods.getInstance(rackView.getDatabase());

        // Alle Port daten des Racks sammeln
        portCollector.collect(rack);
        for (J2DPortInstance j2dport : portCollector.getPortSceneObjects()
            .stream()
            .map(J2DPortInstance.class::cast)
                .collect(Collectors.toList())) {
            final PortInstance portInst = j2dport.getInstance();
            final Collection<Attachment> docs = documentMethods.getAttachmentsOfNetObject(portInst);
            if (!docs.isEmpty()) {
                // The centre of the port's symbol rectangle divided by 100; e.g. translate x 1000
                // and a DXF width of 400 give a rectangle 4 wide, centre x 1002, so transX is
                // 10.02.
                final Double transX = getPortSymbolBounds(j2dport).getCenterX() / 100;
                final Double transY = getPortSymbolBounds(j2dport).getCenterY() / 100;
                
                final List<J2DDocument> docNodes = createJ2dDocumentAtPoint(rackView, j2dport, AttachmentSymbolScale.PORT_INSTANCE_SCALE);
                for(J2DDocument docNode : docNodes) {
                    
                    // Each symbol is shifted from the port centre toward smaller y by its height
                    // divided by 600.
                    final Point3d translationPoint3d = new Point3d(transX,transY-(docNode.getBounds2D(false).getHeight()/600),0.0);
                    docNode.setTranslation(translationPoint3d);
                    brackets.add(docNode);
                }
            }
        }

        return brackets;
        
    }     
    
    
        
    /**
     * Returns a new rectangle with the port's translation as origin and the DXF document bounds
     * divided by 100 as size; without a DXF document the size is zero, so the centre is the
     * translation itself.
     */
    private Rectangle2D getPortSymbolBounds(J2DPortInstance j2dPort) {
        Rectangle2D rect = Optional.ofNullable(j2dPort.getJ2DDXFDocument())
                .map(j2DDXFDocument -> j2DDXFDocument.getBounds2D(false))
                .orElse(new Rectangle2D.Double());
        rect.setFrame(j2dPort.getAffineTransform().getTranslateX(), j2dPort.getAffineTransform().getTranslateY(),
                rect.getWidth() / 100, rect.getHeight() / 100);
        return rect;
    }       
    
    private void addDocNodesToGroup(J2DRackView rackView){
        final J2DGroup docGroup = rackView.getSceneModel().getDocumentGroup();
        // Clearing first makes each call rebuild the group from the map alone, so groups from an
        // earlier build do not remain.
        docGroup.clear();
        
        viewMap.get(rackView).keySet().stream().map((rackNode)-> {
            
                // Each rack key must be a J2DGroup whose user data is an Instance, or the casts
                // fail. Groups are added in the map's iteration order, not the model's rack order.
                J2DGroup group = (J2DGroup)rackNode;
                Instance instance =  (Instance)group.getUserData();
                J2DGroup rackDocGroup = new J2DGroup();
                rackDocGroup.setName(instance.getName());
                rackDocGroup.setUserData(instance);
                Collection<J2DDocument> rackDocs = viewMap.get(rackView).get(rackNode);
                rackDocs.forEach((docNode)->{
                    // A document node listed twice for the same rack is added to the group only
                    // once.
                    if(rackDocGroup.indexOfChild(docNode)==-1){
                        rackDocGroup.addChild(docNode);
                    }
                });
                return rackDocGroup;
            }).forEachOrdered((rackDocGroup) -> {
            docGroup.addChild(rackDocGroup);
        });
    }
    
    
    /**
     * Returns the view's live map rather than a copy, or null for a view that was never added.
     */
    public Map<J2DNode, Collection<J2DDocument>>  getRackNodes(J2DRackView rackView){
        return viewMap.get(rackView);
    }    
    
}
