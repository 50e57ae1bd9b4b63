package de.daldavik.infocable.geom.j2d.model.node.text.util;

import de.daldavik.cafm.geom.scene.entity.SceneObject;
import de.daldavik.cafm.geom.scene.graph.SceneGraphNode;
import de.daldavik.cafm.geom.scene.model.SceneModel;
import de.daldavik.cafm.geom.scene.properties.InstanceSupplier;
import de.daldavik.cafm.geom.scene.properties.Translatable;
import de.daldavik.cafm.math.Math3D;
import de.daldavik.infocable.geom.app.db.MdlDrawingConstants;
import de.daldavik.infocable.model.catalog.Structure;
import de.daldavik.infocable.model.core.Mountable;
import de.daldavik.infocable.model.infrastructure.Area;
import de.daldavik.infocable.model.instance.text.rule.RuleAttribute;
import de.daldavik.infocable.model.instance.text.rule.TextRegelAttribConstants;
import de.daldavik.infocable.model.text.BasePoint;
import de.daldavik.infocable.model.text.IntervalNamingType;
import de.daldavik.infocable.model.text.Regel;
import de.daldavik.infocable.model.text.TextRegel;

import java.awt.Component;
import java.awt.FontMetrics;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.swing.JFrame;
import javax.vecmath.Point3d;

public class TextElementUtil {
    
    private TextElementUtil(){}
    
    /**
     * Fügt 2 Sammlungen mit Sturktur und Sammlung von Leitungen-IDs zu 1 Sammlung
     * @param struktLeistungsIdSammlung1 1. Sammlung mit Struktur und Sammlung von Leitungen-IDs
     * @param struktLeistungsIdSammlung2 2. Sammlung mit Struktur und Sammlung von Leitungen-IDs
     * @return zusammengeführte Sammlung von Struktur und Sammlungen von Leitung-IDs
     */
    public static HashMap<Structure, Collection<Long>> joinStructureMaps(HashMap<Structure, Collection<Long>> struktLeistungsIdSammlung1,
                                                                         HashMap<Structure, Collection<Long>> struktLeistungsIdSammlung2) {
        // The input maps are never modified; a key found only in one map keeps that map's
        // collection instance, not a copy.
        HashMap<Structure, Collection<Long>> struktLeistungsIdSammlung = new HashMap<>(2);
        // The second map is copied first, so for a key present in both the merged list holds the
        // first map's IDs followed by the second's.
        struktLeistungsIdSammlung.putAll(struktLeistungsIdSammlung2);
        struktLeistungsIdSammlung1.forEach((struct, value) -> {
            struktLeistungsIdSammlung.putIfAbsent(struct, value);
            // Only when both maps hold a non-equal collection for the key are they concatenated;
            // equal collections are kept once, not doubled.
            if(!Objects.equals(struktLeistungsIdSammlung1.get(struct), struktLeistungsIdSammlung.get(struct))) {
                Collection<Long> seList = Stream.concat(struktLeistungsIdSammlung1.get(struct).stream(), struktLeistungsIdSammlung.get(struct).stream())
                        .collect(Collectors.toList());
                struktLeistungsIdSammlung.put(struct, seList);
            }
        });
        return struktLeistungsIdSammlung;
    }
    
    /**
     * Textbreite
     * @param str Zeichenkette, von der man Breite wissen will
     * @param fontMetrics Schriftart des TextsobjektsFontMetrics
     * @return Breite von str
     */
    public static double computeTextWidth(String str, FontMetrics fontMetrics) {
        double breite = fontMetrics.stringWidth(str);
        return MdlDrawingConstants.scaleToMdlFontSize(breite);
    }
    
    /**
     * Basispunkt ID nach Datenbankkonstante finden
     * @param regBasispkt Basispunkt vom Datenbank-Typ
     * @return Null oder Basispunkt als Programm-internem Typ
     */
    public static BasePoint getBasePoint(long regBasispkt) {
        // Linear search over all enum constants; returns null when no database index matches.
        for (BasePoint c : BasePoint.values()) {
            if(c.getDatabaseIndex() == regBasispkt) {
                return c;
            }
        }
        return null;
    }
    
    /**
     * Textregeln auf Vorhandensein geeigneter Parameter prüfen und aus Daten eine Typ des Namen Intervals ableiten
     * \warning überprüfe Parameter vor Aufruf
     * \param rule Textregel, die wir prüfen wollen
     * \return Gebe den Typ des Namen Intervals, das benutzt werden kann, nach vorhandener Datenbasis zurück
     */
    public static IntervalNamingType getIntervalNamingTypeFromRule(TextRegel rule) {
        
        // A first named element greater than 1 takes precedence over a naming step; values of 1 or
        // less in both yield ALL.
        if(rule.getFirstNamedElement() > 1) {
            return IntervalNamingType.INTERVAL_AFTER;
            
        } else if(rule.getNameEveryNth() > 1) {
            return IntervalNamingType.INTERVAL;
        }
        
        return IntervalNamingType.ALL;
    }
    
    /**
     * Freier Regel-Name
     * @param preferedName Bevorzugter Regel-Name (erteilte)
     * @param allRules Sammlung von gegenwärtig vorhandenen Regeln
     * @return freier Regel-Name
     */
    public static String getUniqueRuleName(String preferedName, List<Regel> allRules) {
        String name;
        
        Collection<String> allRuleNames = new ArrayList<>(2);
        // Alle Namen sammeln
        name = preferedName;
        // A rule with a null name adds null to the list; contains still works on it.
        allRules.forEach(regel -> allRuleNames.add(regel.getName()));
        
        // Namen finden, der noch nicht vergeben wird
        while(allRuleNames.contains(name)) {
            if(name.equals(preferedName)) {
                // Erteile einen Namen mit aufsteigende Nummer heraus
                name = preferedName + " 01";
                
            } else {
                // Nummer aus den letzten zwei Zeichen des Regel-Namens ermitteln
                int numberIdx = name.length() - 2;
                // Relies on the name ending in two digits, which holds only for names built by
                // this loop; beyond 99 the suffix becomes three digits and only the last two are
                // read, e.g. "Rule 100" parses as 0.
                int number = Integer.parseInt(name.substring(numberIdx));
                name = preferedName + String.format(" %02d", (number + 1));
            }
        }
        return name;
    }
    
    /**
     * Freier Name
     * @param preferedName Bevorzugter Name (erteilte)
     * @param allNames Sammlung von gegenwärtig vorhandenen Namen
     * @return freier Name
     */
    public static String getUniqueName(String preferedName, List<String> allNames) {
        String name = preferedName;
        
        // Namen finden, der noch nicht vergeben wird
        while(allNames.contains(name)) {
            if(name.equals(preferedName)) {
                // Erteile einen Namen mit aufsteigende Nummer heraus
                name = preferedName + " 01";
                
            } else {
                // Nummer aus den letzten zwei Zeichen des Namens ermitteln
                int numberIdx = name.length() - 2;
                // Same two-digit suffix rule as in getUniqueRuleName; past " 99" the search can
                // repeat suffixes it has already tried.
                int number = Integer.parseInt(name.substring(numberIdx));
                name = preferedName + String.format(" %02d", (number + 1));
            }
        }
        return name;
    }
    
    /**
     * Ermittle entsprechende Attribut Wert
     * @param att Attribut
     * @return Attribut Wert
     */
    public static String getAttWertByAttribute(RuleAttribute att){
        StringBuilder sb = new StringBuilder();
        sb.append(att.getAttributeTextRegelAttrib().getDatabaseConstant());
        sb.append(" ");
        // For number attributes the second field is the algorithm ID, otherwise the format
        // constant; the output is five space-separated fields with the text value quoted.
        sb.append(Objects.equals(att.getAttributeTextRegelAttrib(), TextRegelAttribConstants.ATT_NUMBER) ? att.getAlgorithm().getAlgId() : att.getFormatTextRegelAttrib().getDatabaseConstant());
        sb.append(" ");
        sb.append(att.getCutBegin());
        sb.append(" ");
        sb.append(att.getCutEnd());
        sb.append(" ");
        sb.append("\"").append(att.getTextValue()).append("\"");
        return sb.toString();
    }
    
    /**
     * Elternschaft von JFrame holen
     * \warning geben null zurück, wenn Parent-Hierarchie keinen JFrame enthält
     * @param component Komponente, von dem JFrame Parent gefunden werden soll
     * @return JFrame oder null
     */
    public static JFrame getParentJFrame(Component component) {
        // Walks up the parent chain recursively; the component itself is never checked, only its
        // ancestors.
        if(component.getParent() == null) {
            return null;
        }
        if(component.getParent() instanceof JFrame) {
            return (JFrame) component.getParent();
        }
        return getParentJFrame(component.getParent());
    }
    
    /**
     * Überprüft, ob Modell von dem Typ "Area" ist
     * @param model Modell von beliebigem Typ
     * @return Gebe true zurück, wenn Modell von dem Typ "Area" ist
     */
    public static boolean isArea(SceneModel<?> model) {
        boolean bRet = false;
        
        if(Objects.nonNull(model)) {
            // Assumes a non-null model always has a scene root; only the model itself is
            // null-checked.
            bRet = model.getSceneRoot().getUserData() instanceof Area;
        }
        
        return bRet;
    }
    
    
    /**
     * Absolute Position von Scene-Graph Knoten
     * @param sceneObject Scene-Objekt
     * @return absolute Position
     */
    public static Point3d getAbsoluteSceneGraphNodePosition(SceneObject sceneObject) {
        // The object must be Translatable, otherwise this cast throws ClassCastException.
        Point3d location = ((Translatable) sceneObject).getTranslation();
        
        if(sceneObject instanceof InstanceSupplier
                && ((InstanceSupplier) sceneObject).getInstance() instanceof Mountable) {
            // Addiere eventuell vorhandene Fix-Punkt
            Mountable mountable = (Mountable) ((InstanceSupplier) sceneObject).getInstance();
            
            if(Objects.nonNull(mountable.getMountingPoint())) {
                location = Math3D.add(location, mountable.getMountingPoint());
            }
        }
        
        if(sceneObject instanceof SceneGraphNode) {
            SceneGraphNode parentNode = ((SceneGraphNode) sceneObject).getSceneGraphParent();
            
            if(Objects.nonNull(parentNode) && parentNode instanceof Translatable) {
                // Recurses up the scene graph, so the result is the sum of all translations and
                // mounting points up to the first parent that is not Translatable.
                location = Math3D.add(getAbsoluteSceneGraphNodePosition(parentNode), location);
            }
        }
        assert Objects.nonNull(location) : "Location darf nicht null sein!";
        
        return location;
    }
    
}
