/*
 * Pickable plan node that shows an attachment symbol for the documents of an owner object and
 * builds an HTML tooltip describing them. The symbol node is added lazily as the only child by
 * build, which both paint and getShapes call first. Paint and outline are both scaled by 100 so
 * the picking shapes match the drawn symbol. The tooltip combines bold labels from the tooltip
 * resources with the owner's name or catalog name and the attachment names.
 */
package de.daldavik.infocable.geom.j2d.model.node;

import de.daldavik.cafm.geom.j2d.model.J2DPickable;
import de.daldavik.cafm.geom.j2d.model.J2DSVGNode;
import de.daldavik.cafm.geom.j2d.util.J2DUtil;
import de.daldavik.infocable.geom.app.view.res.TooltipResourceUtil;
import de.daldavik.infocable.geom.j2d.view.documents.AttachmentSymbolFactory;
import de.daldavik.infocable.model.core.AbstractNetObject;
import de.daldavik.infocable.model.core.NetObject;
import de.daldavik.infocable.model.document.Attachment;
import de.daldavik.infocable.model.document.AttachmentSymbolScale;
import de.daldavik.infocable.model.document.AttachmentType;
import de.daldavik.infocable.model.instance.Instance;

import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.stream.Stream;

public class J2DDocument extends J2DPickable {

    private final Collection<Attachment> documents;

    private final Collection<Attachment> childrensDocuments;

    private final AttachmentType attachmentType;

    private NetObject owner;

    private final AttachmentSymbolScale attachmentSymbolScale;

    private double angle;

    private final static String DOCUMENT ;

    private final static String CATALOG ;

    private final static String INSTANCE ;

    static {
        // Tooltip headings are looked up once when the class loads and wrapped in bold HTML tags.
        DOCUMENT = String.format("<b>%s</b>",TooltipResourceUtil.getString("dac89a3d-ef22-4e8a-bc85-7b010b8c410b"));
        CATALOG = String.format("<b>%s</b>",TooltipResourceUtil.getString("86f6021d-5c18-4f27-af55-d02daa89c1cb"));
        INSTANCE = String.format("<b>%s</b>",TooltipResourceUtil.getString("f46954ba-afcc-46ef-b58b-0a202eaf1333"));
    }


    public J2DDocument(Collection<Attachment> documents,
                       Collection<Attachment> childrensDocuments,
                       NetObject owner,
                       AttachmentType attachmentType,
                       AttachmentSymbolScale attachmentSymbolScale) {
        this.documents = documents;
        this.childrensDocuments = childrensDocuments;
        this.owner = owner;
        this.attachmentType = attachmentType;
        this.attachmentSymbolScale = attachmentSymbolScale;
    }

    public long getId() {
        // Every document node reports the same id of 0.
        return 0L;
    }

    public AttachmentSymbolScale getAttachmentSymbolScale() {
        return attachmentSymbolScale;
    }


    @Override
    public double getAngle() {
        return this.angle;
    }

    @Override
    public boolean setAngle(double newAngle) {
        // Returns true only when the angle actually changed, so callers can skip work on an
        // unchanged value.
        if ( this.angle != newAngle ) {
            this.angle = newAngle;
            return true;
        }
        return false;
    }

    public NetObject getOwner() {
        return owner;
    }

    public void setOwner(NetObject newOwner) {
        this.owner = newOwner;
    }

    public AttachmentType getAttachmentType() {
        return attachmentType;
    }

    /**
     * Fügt das Symbol erst bei Bedarf als Kind ein, sofern noch keins
     * vorhanden ist, damit es beim build im J2DNode mitgebaut wird.
     */
    public void build(){
        // Guards against adding a second symbol when build is called again, as paint and getShapes
        // do on every call.
        if(this.countChildren()==0){
            this.addChild(AttachmentSymbolFactory.getAttachmentSymbol(this.attachmentSymbolScale,this.attachmentType));
        }
    }

    @Override
    public Shape[] getShapes(){
        this.build();
        // Requires the first child to be an SVG node; the outline is scaled by the same factor 100
        // used in paint, e.g. a 1 by 1 outline becomes a 100 by 100 shape.
        Shape shape = ((J2DSVGNode)this.getChild(0)).getOutline();
        AffineTransform at = new AffineTransform();
        at.scale(100, 100);
        return new Shape[]{ at.createTransformedShape(shape) };
    }

    @Override
    public void paint(Graphics2D g) {
        // Nothing is drawn unless the attachment type's show option is set.
        if (attachmentType.isShowOption()) {
            this.build();
            Graphics2D gd = (Graphics2D)g.create();
            gd.scale(100, 100);
            de.daldavik.cafm.geom.j2d.util.J2DUtil.setPaintChildren(gd,true);
            super.paint(gd);
            if (!J2DUtil.isUseAttributes(g)) {
                // The outlines are already scaled, so they are drawn on the original unscaled
                // context to match the symbol.
                Stream.of(this.getShapes()).forEach(s -> g.draw(s));
            }
        }
    }

    public Collection<Attachment> getDocuments() {
        // A null document collection is reported as an empty list.
        return Optional.ofNullable(this.documents).orElse(Collections.emptyList());
    }


    public Collection<Attachment> getChildrensDocuments() {
        // Returned as given, which may be null.
        return this.childrensDocuments;
    }

    public NetObject getNetObject() {
         return this.owner;
    }

    public String getAttachmentText() {
        return "<html>" + getOwnerInfo() + "<br>" + DOCUMENT + "<br>" + getAttachments() + "</html>";
    }

    private String getOwnerInfo() {
        // The cast runs before the attachment type is checked, so the owner must be an Instance or
        // null for every type; other types produce only the document heading and the names.
        Instance instance = (Instance)getOwner();
        if(this.attachmentType == AttachmentType.CATALOG) {
            return CATALOG + "<br>" + instance.getCatalogObject().getName();
        } else if(this.attachmentType == AttachmentType.INSTANCE) {
            return INSTANCE + "<br>" + instance.getName();
        }
        return "";
    }

    private String getAttachments() {
        // The cast needs the documents to be held in a List; names are joined with newlines, e.g.
        // "a" and "b" give "a\nb", and no documents give an empty string.
        List<Attachment> attachments = (List<Attachment>)getDocuments();
        return attachments.stream().<String>map(AbstractNetObject::getName).reduce((n1,n2) -> n1 + "\n" + n2).orElse("");
    }

}
