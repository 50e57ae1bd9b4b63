/*
 * Produces the text shown for a scene node in an information display. getShortName gives a short
 * label and getGeneralInfo a longer multi-line description. Both dispatch on the node's runtime
 * type, and the first matching branch wins. Private helpers format document nodes, text symbols
 * and drawing references from the model objects attached to the node.
 */
package de.daldavik.infocable.geom.j2d.view.info;

import de.daldavik.cafm.geom.j2d.model.J2DNode;
import de.daldavik.cafm.geom.j2d.shape.J2DTextShape;
import de.daldavik.cafm.geom.j2d.view.event.info.J2DSceneGraphInformation;
import de.daldavik.infocable.geom.app.model.text.TextDbObject;
import de.daldavik.infocable.geom.app.model.text.rule.RuleTextDbObject;
import de.daldavik.infocable.geom.app.model.text.rule.RuleTextSymbolGroup;
import de.daldavik.infocable.geom.app.view.info.AbstractInformationPlugin;
import de.daldavik.infocable.geom.j2d.model.core.J2DIfca;
import de.daldavik.infocable.geom.j2d.model.node.J2DDocument;
import de.daldavik.infocable.geom.j2d.model.node.J2DOpening;
import de.daldavik.infocable.geom.j2d.model.node.instance.J2DInstance;
import de.daldavik.infocable.geom.j2d.model.node.reference.J2DDXFReferenceNode;
import de.daldavik.infocable.geom.j2d.model.node.text.J2DAbstractTextSceneSymbol;
import de.daldavik.infocable.geom.j2d.model.node.tkn.J2DTkn;
import de.daldavik.infocable.geom.j2d.model.node.zone.J2DZone;
import de.daldavik.infocable.model.catalog.CatalogObject;
import de.daldavik.infocable.model.core.AbstractNetObject;
import de.daldavik.infocable.model.core.NetObject;
import de.daldavik.infocable.model.document.Attachment;
import de.daldavik.infocable.model.infrastructure.DrawingReference;
import de.daldavik.infocable.model.infrastructure.Locality;
import de.daldavik.infocable.model.instance.port.PortInstance;
import de.daldavik.infocable.model.instance.text.rule.RuleAttribute;

import java.awt.Font;
import java.awt.Shape;
import java.awt.geom.PathIterator;
import java.util.Collections;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class J2DNodeInformationPlugin extends AbstractInformationPlugin<J2DNode>{

    public J2DNodeInformationPlugin() {
    }

    @Override
    public String getShortName(J2DNode j2DNode) {
        String txt = null;
        Object userData = j2DNode.getUserData();
        // Locality user data is tested before any node type, so a node carrying a Locality is
        // labelled with its name whatever its class.
        if (userData instanceof Locality)
            txt = ((Locality) userData).getName();
        else if (j2DNode instanceof J2DInstance) {
            txt = ((J2DInstance) j2DNode).getInstance().getName();
        }
        else if (j2DNode instanceof J2DTkn) {
            // The label starts with name() of the TknArt value and gets " - " plus the instance
            // name only when that name is non-empty; e.g. value X and name "A1" give "X - A1".
            txt = ((J2DTkn) j2DNode).getInstance().getTknArt().name();
            String name = ((J2DTkn) j2DNode).getInstance().getName();
            if (name != null && name.length() > 0) {
                txt += " - " + name;
            }
        }
        else if (j2DNode instanceof J2DZone) {
            txt = ((J2DZone) j2DNode).getInstance().getName();
            // Only this branch puts a fixed label in place of a null name; the other branches
            // leave null to the fallback at the end.
            if (txt == null) {
                txt = "Unbekannt";
            }
        }
        else if (j2DNode instanceof J2DDXFReferenceNode) {
            // Both parts are concatenated as they are, so a null log name or name shows as the
            // text null.
            txt = ((J2DDXFReferenceNode) j2DNode).getInstance().getLogName() + " - "
                    + ((J2DDXFReferenceNode) j2DNode).getInstance().getName();
        }
        else if(j2DNode instanceof J2DAbstractTextSceneSymbol) {
            txt = getJ2DTextNodeText((J2DAbstractTextSceneSymbol)j2DNode);
        }
        else if (j2DNode instanceof J2DOpening) {
            txt = ((J2DOpening) j2DNode).getInstance().getName();
        }
        else if (j2DNode instanceof J2DIfca) {
            txt = ((J2DIfca) j2DNode).getInstance().getName();
        }
        else if (j2DNode instanceof J2DDocument) {
            txt = getJ2DDocumentText((J2DDocument)j2DNode);
        }
        else {
            txt = j2DNode.getName();
        }
        // Any branch yielding null falls back to the node's simple class name, so the label is
        // never null.
        return Optional.ofNullable(txt).orElse(j2DNode.getClass().getSimpleName());
    }

    /**
     * Formats as ClassName[text], with NULL in place of a missing text.
     */
    private String getJ2DTextNodeText(J2DAbstractTextSceneSymbol j2DTextNode) {
        TextDbObject textElement = j2DTextNode.getInstance();
        return j2DTextNode.getClass().getSimpleName() + "[" + Optional.ofNullable(textElement.getText()).orElse("NULL")  + "]" ;
    }

    private String getJ2DDocumentText(J2DDocument j2DDocument) {
        // Joins the names of the node's own and its children's documents, sorted ignoring case.
        // The list prints as "[Alpha, beta]" and the regex strips the outer brackets, leaving
        // "Alpha, beta". A null child list counts as empty, and no documents at all give an empty
        // string.
        return Stream.concat(j2DDocument.getDocuments().stream(),           
                Optional.ofNullable(j2DDocument.getChildrensDocuments()).orElse(Collections.emptyList()).stream())
                .map(AbstractNetObject::getName)
                .sorted(String.CASE_INSENSITIVE_ORDER)
                .collect(Collectors.toList())
                .toString()
                .replaceAll("^\\[|\\]$", "");
    }    
    
    /**
     * Only reference, document and text nodes get a description; the reference test runs first,
     * and every other type gets an empty string.
     */
    @Override
    protected String getGeneralInfo(J2DNode j2DNode) {
        if (j2DNode instanceof J2DDXFReferenceNode) {
            return infoReference((J2DDXFReferenceNode) j2DNode);
        }
        else if (j2DNode instanceof J2DDocument) {
            return infoJ2DDocument((J2DDocument)j2DNode);
        }
        else if (j2DNode instanceof J2DAbstractTextSceneSymbol) {
            return infoTextNodeText((J2DAbstractTextSceneSymbol)j2DNode);
        }
        return "";
    }
    
    private String infoTextNodeText(J2DAbstractTextSceneSymbol j2DTextNode) {
        TextDbObject textElement = j2DTextNode.getInstance();
        // Whitespace-only text is shown as NULL here, while the short label shows it as it is.
        String info = textElement.getClass().getSimpleName() + ":\t" + Optional.ofNullable(textElement.getText())
                .filter(text->text.trim().length()>0).orElse("NULL");
        info += "\nTextElement::getTxtId:\t" + textElement.getId()  +
                "\nj2DTextNode::isVisible:\t" + j2DTextNode.isVisible();
        info += "\nFont\t" + Optional.ofNullable(j2DTextNode.getTextShape())
                .map(J2DTextShape::getTextFont)
                .map(Font::toString)
                .orElse("");
        // Rule-based texts add two rows whose table prefix depends on the text's net object: a
        // PortInstance selects the port prefix, anything else the other one. A missing rule
        // attribute or symbol group prints 0.
        if(textElement instanceof RuleTextDbObject) {
            String tabName = "TEXT_KTI_BASE";
            if(((RuleTextDbObject) textElement).getTextNetObject() instanceof PortInstance){
                tabName = "TEXT_POI_BASE";
            }
            info += "\n" + tabName + ".ATT_ID:\t" +  Optional.ofNullable(((RuleTextDbObject) textElement).getRuleAttribute())
                    .map(RuleAttribute::getAttId).orElse(0L);
            info += "\n" + tabName + ".REG_ID:\t" +  Optional.ofNullable(((RuleTextDbObject)textElement).getRuleTextSymbolGroup())
                    .map(RuleTextSymbolGroup::getRegId).orElse(0L);
        }
        return info+"\n";
    }
    
    private String infoJ2DDocument(J2DDocument j2DDocument) {
        NetObject netObject = j2DDocument.getOwner();
        // The owner must be non-null; the header gives its name, class and id. One row per
        // document follows, own documents first, then children's, unsorted.
        String rootInfo = "Document root: " + netObject.getName() +
			" [ " + netObject.getClass().getSimpleName() + " ]" +
			" id: " + netObject.getId() + "\n\n";
        StringBuilder stringBuilder = new StringBuilder(rootInfo);
        Stream.concat(j2DDocument.getDocuments().stream(),           
            Optional.ofNullable(j2DDocument.getChildrensDocuments()).orElse(Collections.emptyList()).stream()
        ).map((document) -> infoDocument(document)+"\n").forEach(stringBuilder::append);
        return stringBuilder.toString();
    }
    
    private String infoDocument(Attachment document) {
        // The owner label uses getName for NetObject and CatalogObject owners and toString for
        // anything else. A null owner leaves both the label and the class part empty, giving " [
        // ] : name [ type ]".
        return Optional.ofNullable(document.getOwner()).map((owner) -> {
            if(owner instanceof NetObject){
                return ((NetObject)owner).getName();
            }else if(owner instanceof CatalogObject){
                return ((CatalogObject)owner).getName();
            }
            return Objects.toString(owner);
        }).orElse("") + " [ " + Optional.ofNullable(document.getOwner())
                .map(owner -> owner.getClass().getSimpleName()).orElse("") + " ]" + 
           " : " + document.getName() + " [ " + document.getAttachmentType() + " ]";
    }

    private String infoReference(final J2DDXFReferenceNode ref) {
        final DrawingReference drawingReference = ref.getInstance();
        String info = "Class:           " + drawingReference.getClass().getName() + "\n";
        // Each label is padded to 15 characters by %-15s so the values line up; ids use %d and
        // scale and angle use %f.
        info += String.format( "%-15s: %d\n" , "DR_ID",      drawingReference.getId());
        info += String.format( "%-15s: %d\n", "CPF_ID",     drawingReference.getCpfId());
        info += String.format( "%-15s: %d\n", "ETG_ID",     drawingReference.getEtgId());
        info += String.format( "%-15s: %s\n", "Log. Name",  drawingReference.getLogName());
        info += String.format( "%-15s: %s\n", "Name",       drawingReference.getName());
        info += String.format( "%-15s: %s\n", "Einf\ufffdgepunkt", drawingReference.getOrigin());
        info += String.format( "%-15s: %f\n", "Skalierung", drawingReference.getScale());
        // The stored angle is printed and then converted by Math.toRadians; e.g. 90 becomes
        // 1.570796.
        info += String.format( "%-15s: %f\ufffd (%fr)\n", "Winkel",      drawingReference.getAngle(), Math.toRadians(drawingReference.getAngle()));
        info += String.format( "%-15s: %s\n", "Dokument",   ref.getJ2DDXFDocument().getClass().getName());
        return info;
    }

    /**
     * Lists a shape's outline one segment per row, with coordinates formatted by
     * J2DSceneGraphInformation.DF.
     */
    private String infoShape(final String header, final Shape shape) {
        String info = String.format("%-15s: %s\n", header, shape.getClass().getName());
        // A null transform makes the iterator return the shape's untransformed coordinates.
        final PathIterator iterator = shape.getPathIterator(null);
        while (!iterator.isDone()) {
            // Six slots fit the largest segment, a cubic curve with two control points and an end
            // point; move and line segments use only the first two.
            final double[] coords = new double[6];
            int type = iterator.currentSegment(coords);
            switch (type) {
                case (PathIterator.SEG_MOVETO): {
                    info += String.format("%15s: x=%s, y=%s\n", "SEG_MOVETO", J2DSceneGraphInformation.DF.format(coords[0]),
                            J2DSceneGraphInformation.DF.format(coords[1]));
                    break;
                }
                case (PathIterator.SEG_LINETO): {
                    info += String.format("%15s: x=%s, y=%s\n", "SEG_LINETO", J2DSceneGraphInformation.DF.format(coords[0]),
                            J2DSceneGraphInformation.DF.format(coords[1]));
                    break;
                }
                case (PathIterator.SEG_QUADTO): {
                    // A quadratic segment prints its control point and end point on two rows. The
                    // second row's label is a blank padded to 15 characters, so its values align
                    // under the first.
                    info += String.format("%15s: x=%s, y=%s\n%15s  x=%s, y=%s\n", "SEG_QUADTO", J2DSceneGraphInformation.DF.format(coords[0]),
                            J2DSceneGraphInformation.DF.format(coords[1]), " ", J2DSceneGraphInformation.DF.format(coords[2]),
                            J2DSceneGraphInformation.DF.format(coords[3]));
                    break;
                }
                case (PathIterator.SEG_CUBICTO): {
                    // A cubic segment prints all three of its points, each on its own row, aligned
                    // the same way.
                    info += String.format("%15s: x=%s, y=%s\n%15s  x=%s, y=%s\n" +
                            "%15s  x=%s, y=%s\n", "SEG_CUBICTO", J2DSceneGraphInformation.DF.format(coords[0]),
                            J2DSceneGraphInformation.DF.format(coords[1]), " ", J2DSceneGraphInformation.DF.format(coords[2]),
                            J2DSceneGraphInformation.DF.format(coords[3]), " ", J2DSceneGraphInformation.DF.format(coords[4]),
                            J2DSceneGraphInformation.DF.format(coords[5]));
                    break;
                }
                case (PathIterator.SEG_CLOSE) : {
                    info += String.format("%15s: ---\n", "SEG_CLOSE");
                    break;
                }
            }
            iterator.next();
        }
        return info;
    }

}
