package de.daldavik.infocable.geom.app.db.text.rule.element;

import de.daldavik.cafm.geom.oda.model.object.core.OdaSceneSymbol;
import de.daldavik.cafm.geom.scene.entity.SceneObject;
import de.daldavik.cafm.geom.scene.entity.SceneType;
import de.daldavik.cafm.geom.scene.properties.InstanceSupplier;
import de.daldavik.cafm.geom.scene.properties.TextAlignment;
import de.daldavik.cafm.geom.scene.properties.TextHorizontalAlignment;
import de.daldavik.cafm.geom.scene.properties.Translatable;
import de.daldavik.cafm.geom.scene.view.SceneViewConstants;
import de.daldavik.cafm.math.Math3D;
import de.daldavik.dxf.core.factory.DXFFontFactory;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.geom.app.db.MdlDrawingConstants;
import de.daldavik.infocable.geom.app.db.text.rule.RuleAttributeMethods;
import de.daldavik.infocable.geom.app.model.text.rule.RuleTextDbObject;
import de.daldavik.infocable.geom.util.SceneGeometryWizard;
import de.daldavik.infocable.geom.util.SceneObjectWizard;
import de.daldavik.infocable.model.core.NetObject;
import de.daldavik.infocable.model.instance.Instance;
import de.daldavik.infocable.model.instance.port.PortInstance;
import de.daldavik.infocable.model.instance.text.TextNetObject;
import de.daldavik.infocable.model.instance.text.rule.RuleAttribute;
import de.daldavik.infocable.model.instance.text.rule.TextRegelAttribConstants;
import de.daldavik.infocable.model.instance.text.style.TextStyle;
import de.daldavik.infocable.model.text.BasePoint;
import de.daldavik.infocable.model.text.TextRegel;
import de.daldavik.infocable.model.text.TextRegelType;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.geom.Rectangle2D;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Objects;
import java.util.function.Function;

import javax.vecmath.Point3d;

public class InsertRuleTextObjectMethods extends AbstractRuleTextObjectMethods{
    public InsertRuleTextObjectMethods(IfcaDatabase database) {
        super(database);
    }

    /**
     * Keeps one instance per database, registered with the database on first use.
     */
    public static InsertRuleTextObjectMethods getInstance(IfcaDatabase database) {
        InsertRuleTextObjectMethods insertRuleTextElementMethods =
                database.getDatabaseMethods(InsertRuleTextObjectMethods.class);
        if (Objects.isNull(insertRuleTextElementMethods)) {
            insertRuleTextElementMethods = new InsertRuleTextObjectMethods(database);
            database.addDatabaseMethods(insertRuleTextElementMethods);
        }
        return insertRuleTextElementMethods;
    }

    /**
     * inserts a TextObject based on the TextRegelAttribut into the database
     * @param ruleAttribute a {@link RuleAttribute}
     * @param textRegel the according {@link TextRegel}
     * @param sceneObject the {@link SceneObject} which holds the attribute
     * @param cpfId the Id of the CPF_ID to insert
     * @param graphics the {@link Graphics} to use
     * @param newTextElementLocation a {@link Point3d} of the new TextElement
     * @param textAngle the angle of the text element
     * @return an {@link RuleTextDbObject} which represents the new TextElement in the database
     * @throws SQLException
     */
    public RuleTextDbObject insertRuleTextDbObject(
            RuleAttribute ruleAttribute,
            TextRegel textRegel,
            SceneObject sceneObject,
            long cpfId,
            Graphics graphics,
            Point3d newTextElementLocation,
            double textAngle) throws SQLException {

        String sql = "";
        IfcaDatabase ifcadb = getDatabase();
        TextNetObject textNetObject = null;
        long txtId = 0;
        // Only instance and port rules set a statement here; any other rule type leaves sql empty
        // and txtId 0, and the insert then runs with an empty statement.
        switch(textRegel.getTextRegelType()){
            case INSTANCE_TEXT_REGEL:
                sql = "insert into INFOCABLE.TEXT_KTI_BASE~  (TXT_ID, TXT_X, TXT_Y, TXT_Z, TXT_ANGLE, ATT_ID, TXT_STYLE, TXT_FREITEXT, KTI_ID, CPF_ID, TXT_ART) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
                txtId = ifcadb.getPrimaryKey("TEXT_KTI_BASE");
                textNetObject = SceneObjectWizard.getInstance(sceneObject);
                break;
            case PORT_TEXT_REGEL:
                sql = "insert into INFOCABLE.TEXT_POI_BASE~  (TXT_ID, TXT_X, TXT_Y, TXT_Z, TXT_ANGLE, ATT_ID, TXT_STYLE, TXT_FREITEXT, POI_ID) values (?, ?, ?, ?, ?, ?, ?, ?, ?)";
                txtId = ifcadb.getPrimaryKey("TEXT_POI_BASE");
                textNetObject = SceneObjectWizard.getPortInstance(sceneObject);
                break;
        }
        double txtX = newTextElementLocation.getX();
        double txtY = newTextElementLocation.getY();

        // fester Z-Wert für Racks
        double txtZ = 0;
        // Rack texts get a fixed Z of -10,000,000 instead of 0; the same Z is bound to the insert
        // and set as the returned object's translation, so both must stay in step.
        if (sceneObject.getSceneType() == SceneType.Rack) txtZ = -10_000_000;
        String textStyle = "-";

        // Only fixed-value attributes store their text in TXT_FREITEXT; all other attributes store
        // "-" and get their text computed from the object at display time.
        String textContent = (Objects.equals(ruleAttribute.getAttributeTextRegelAttrib(),TextRegelAttribConstants.ATT_FESTWERT) ?
                ruleAttribute.getTextValue() :
                "-");
        // The scene object must supply a NetObject instance; its id is written as KTI_ID or POI_ID
        // depending on the rule type.
        NetObject labeledNetObject = (NetObject) ((InstanceSupplier) sceneObject).getInstance();
        long id = labeledNetObject.getId();
        PreparedStatement ps = ifcadb.getPreparedStatement(getClass().getSimpleName() +
                ".newRuleTextElementFromAttribute." +
                textRegel.getTextRegelType(), ifcadb.prepareSql(sql));
        // The prepared statement is cached under a key per rule type and shared, so binding and
        // executing are done under its lock to keep parameter sets from interleaving.
        synchronized (ps) {
            ps.setLong(1, txtId);
            ps.setDouble(2, txtX);
            ps.setDouble(3, txtY);
            ps.setDouble(4, txtZ);
            ps.setDouble(5, textAngle);
            ps.setLong(6, ruleAttribute.getAttId());
            ps.setString(7, textStyle);
            ps.setString(8, textContent);
            ps.setLong(9, id);
            // Only the instance table has CPF_ID and TXT_ART columns; port texts bind just nine
            // parameters. A cpfId of 0 is written as SQL NULL, not as zero.
            if(Objects.equals(textRegel.getTextRegelType(), TextRegelType.INSTANCE_TEXT_REGEL)){
                if(cpfId != 0L) ps.setLong(10, cpfId);
                else ps.setNull(10, Types.NUMERIC);
                ps.setString(11, sceneObject.getSceneType().getTxtArt());
            }
            ps.execute();
        }
        // create a TextElement
        RuleTextDbObject ruleTextElement = new RuleTextDbObject(textNetObject, txtId, cpfId, ruleAttribute);
        // The displayed text is computed from the rule attribute, not taken from the stored
        // TXT_FREITEXT value.
        ruleTextElement.setText(RuleAttributeMethods
                .getInstance(this.getDatabase())
                .processRuleAttribute(textNetObject, ruleAttribute));
        ruleTextElement.setTranslation(new Point3d(txtX, txtY, txtZ));


        return ruleTextElement;
    }

    /**
     * calculates the new AttributeLocation
     * @param previousAttributeLocation the current Location of this AttributeLocation {@link Point3d}
     * @param previousRuleAttribute the {@link RuleAttribute} of the current Location
     * @param textAngle the Angle of the {@link TextRegel}
     * @param scalingFactor the scalingFactor of the this {@link SceneType}
     * @param ownerSceneObject the {@link SceneObject} which holds the attribute
     * @param graphics the Graphics object we use to draw
     * @param respectNewline does this Attribute make a newline?
     * @return the new AttributeLocation
     */
    public Point3d getNewAttributeLocation(
            Point3d previousAttributeLocation,
            RuleAttribute previousRuleAttribute,
            double textAngle,
            double scalingFactor,
            SceneObject ownerSceneObject,
            Graphics graphics,
            boolean respectNewline){
        FontMetrics previousFontMetrics = getFontMetrics(graphics, previousRuleAttribute.getTextStyle());
        Point3d attributeLocation = new Point3d(previousAttributeLocation);
        Point3d textTranslation = getTranslationForNextAttributeByTextLengthAndNewline(previousRuleAttribute,
                previousFontMetrics,
                getTextContent(ownerSceneObject, previousRuleAttribute),
                textAngle,
                scalingFactor,
                respectNewline);
        attributeLocation.add(textTranslation);
        return attributeLocation;
    }


    /**
     * returns the new TextLocation in world coordinates
     * @param textRegel the {@link TextRegel}
     * @param ownerSceneObject the owner {@link SceneObject}
     * @param graphics the used {@link Graphics}
     * @return the new TextLocation in world coordinates
     */
    public Point3d getNewTextLocation(TextRegel textRegel, SceneObject ownerSceneObject, Graphics graphics, double scalingFactor){
        Rectangle2D ownerBounds = getBounds(textRegel, ownerSceneObject);
        Point3d translationPoint3d = new Point3d();
        switch(ownerSceneObject.getSceneType()){

            case Net:
                translationPoint3d = new Point3d(((Instance) ownerSceneObject.getUserData()).getTkn().getTknLocation().getLocation());
                break;
            case Rack:
                // Rack objects start from their own translation; for a non-port instance it is
                // then divided by scalingFactor, so a scalingFactor of 0 gives infinite
                // coordinates.
                if (ownerSceneObject instanceof Translatable) translationPoint3d = new Point3d(((Translatable) ownerSceneObject).getTranslation());
                if (ownerSceneObject.getUserData() instanceof PortInstance) {
                    if (ownerSceneObject instanceof Translatable) translationPoint3d = new Point3d(((Translatable) ownerSceneObject).getTranslation());
                } else {
                    if (ownerSceneObject.getUserData() instanceof Instance){
                        //calculate the translationPoint
                        translationPoint3d.scale(1.0/scalingFactor);
                    }
                }
                break;
        }


        Point3d basePoint3d;
        // The insertion-point base uses the translation as is; other base points come from the
        // owner bounds and are shifted per scene type below.
        if (textRegel.getBasePoint().equals(BasePoint.OBJECT_INSERTION_POINT)){
            basePoint3d = new Point3d(translationPoint3d);
        }
        else{
            basePoint3d = getBasePoint(textRegel, ownerBounds, translationPoint3d);
            if(ownerSceneObject.getSceneType() == SceneType.Net){
                basePoint3d.add(translationPoint3d);
            }
            else if(SceneType.Rack == ownerSceneObject.getSceneType()){
                // Rack bounds are scaled by the factor first; only instance texts then add the
                // instance's insertion point, port texts stay relative to the bounds.
                basePoint3d.scale(scalingFactor);
                if(TextRegelType.INSTANCE_TEXT_REGEL==textRegel.getTextRegelType()){
                    // bei Instanztexten wird hier der InsertionPoint der Instanz addiert
                    basePoint3d.add(translationPoint3d);
                }
            }

        }


        Point3d translation = new Point3d(textRegel.getTranslateX(), textRegel.getTranslateY(), 0.0);
        translation.scale(scalingFactor);

        double textAngle = textRegel.getAngle();
        // With an inherited angle, the rule's offset is rotated by the owner's angle and that
        // angle is added to the text angle, both in degrees.
        if (textRegel.getInheritAngle()) {
            double angle = SceneGeometryWizard.getAngle(ownerSceneObject);
            Math3D.rotZ(translation, Math.toDegrees(angle));
            textAngle = textAngle + Math.toDegrees(angle);
        }

        basePoint3d.add(translation);
        // The result is relative to the owner's translation point; this subtraction undoes the
        // additions made for Net and instance-on-Rack base points above.
        basePoint3d.sub(translationPoint3d);
        // the flipangle of the whole TextRegel
        if(textRegel.getInheritAngle() && isFlipAngleNeeded(textAngle)){
            // Assumes the rule has at least one attribute; an empty list throws here.
            RuleAttribute firstAttribute = textRegel.getRuleAttributes().get(0);
            RuleAttribute lastAttribute = firstAttribute;
            RuleAttribute previousAttribute = firstAttribute;

            for (RuleAttribute attribute : textRegel.getRuleAttributes()) {
                lastAttribute = attribute;
                // Special case: first attribute (needed because of there is no previousTranslation-width)
                if(!Objects.equals(attribute, firstAttribute)) {
                    basePoint3d = getNewAttributeLocation(basePoint3d, previousAttribute, textAngle, scalingFactor, ownerSceneObject, graphics, true);
                }
                previousAttribute = attribute;
            }
            // Special case: 2nd last newline needed but last attribute does not need newline
            basePoint3d = getNewAttributeLocation(basePoint3d, lastAttribute, textAngle, scalingFactor, ownerSceneObject, graphics, false);
        }

        return basePoint3d;
    }

    private Rectangle2D getBounds(TextRegel textRegel, SceneObject sceneObject) {
        // Rule types other than instance and port get an empty rectangle at the origin.
        if (textRegel.getTextRegelType() == TextRegelType.INSTANCE_TEXT_REGEL) return getBounds(sceneObject, SceneGeometryWizard::getBounds2D);
        else if (textRegel.getTextRegelType() == TextRegelType.PORT_TEXT_REGEL) return getBounds(sceneObject, SceneGeometryWizard::getBounds2DPort);
        else return new Rectangle2D.Double();
    }

    private Rectangle2D getBounds(SceneObject sceneObject, Function<SceneObject,  Rectangle2D> getBoundsFunction) {
        if (sceneObject instanceof OdaSceneSymbol) {
            // ODA symbols report bounds in meters and are scaled up to millimeters; other symbols
            // are divided by 100.
            return scaleOdaBoundsToMilli(getBoundsFunction.apply(sceneObject));
        }
        else {
            return scaleJ2DBoundsToMilli(getBoundsFunction.apply(sceneObject));
        }
    }

    private Rectangle2D scaleOdaBoundsToMilli(Rectangle2D odaBounds) {
        return new Rectangle2D.Double(
                odaBounds.getX() * SceneViewConstants.SCALE_METER_TO_MILLI,
                odaBounds.getY() * SceneViewConstants.SCALE_METER_TO_MILLI,
                odaBounds.getWidth() * SceneViewConstants.SCALE_METER_TO_MILLI,
                odaBounds.getHeight() * SceneViewConstants.SCALE_METER_TO_MILLI
        );
    }

    @Deprecated
    private Rectangle2D scaleJ2DBoundsToMilli(Rectangle2D j2DBounds) {
        return new Rectangle2D.Double(
                j2DBounds.getX() / 100.0 ,
                j2DBounds.getY() / 100.0,
                j2DBounds.getWidth() / 100.0,
                j2DBounds.getHeight() / 100.0);
    }

    private Point3d getBasePoint(TextRegel textRegel, Rectangle2D ownerBounds, Point3d location) {
        switch (textRegel.getBasePoint()) {
            case TOP_LEFT: return new Point3d(ownerBounds.getX(), ownerBounds.getMaxY(), location.getZ());
            case TOP_MID: return new Point3d(ownerBounds.getCenterX(), ownerBounds.getMaxY(), location.getZ());
            case TOP_RIGHT: return new Point3d(ownerBounds.getMaxX(), ownerBounds.getMaxY(), location.getZ());
            case MID_LEFT: return new Point3d(ownerBounds.getX(), ownerBounds.getCenterY(), location.getZ());
            case CENTER: return new Point3d(ownerBounds.getCenterX(), ownerBounds.getCenterY(), location.getZ());
            case MID_RIGHT: return new Point3d(ownerBounds.getMaxX(), ownerBounds.getCenterY(), location.getZ());
            case BOTTOM_LEFT: return new Point3d(ownerBounds.getX(), ownerBounds.getY(), location.getZ());
            case BOTTOM_MID: return new Point3d(ownerBounds.getCenterX(), ownerBounds.getY(), location.getZ());
            case BOTTOM_RIGHT: return new Point3d(ownerBounds.getMaxX(), ownerBounds.getY(), location.getZ());
            // Reached for bases without a bounds position such as the insertion point; returns a
            // copy of the location.
            default: return new Point3d(location);
        }
    }

    /**
     * Turns leftward angles by 180 degrees so text never reads upside down, e.g. 180 becomes 360
     * and 200 becomes 20. Angles from 89 to 91 and 269 to 271 are left as they are.
     */
    public double flipAngleIfNeeded(double textAngle) {
        textAngle = normalizeAngle(textAngle);
        if(isFlipAngleNeeded(textAngle)){
            textAngle += 180;
            if(textAngle > 360){
                textAngle -= 360;
            }
        }
        return textAngle;
    }

    private boolean isFlipAngleNeeded(double textAngle) {
        textAngle = normalizeAngle(textAngle);
        // Covers the same leftward band for negative angles, e.g. -180 and 180 both flip.
        return (textAngle > 91 && textAngle < 271) || (textAngle > -269 && textAngle < -89);
    }

    /**
     * Brings the angle into the range -360 to 360; it does not fold into 0 to 360, so callers
     * check both signs.
     */
    private double normalizeAngle(double textAngle) {
        while (textAngle > 360) textAngle -= 360;
        while (textAngle < -360) textAngle += 360;
        return textAngle;
    }

    private FontMetrics getFontMetrics(Graphics graphics, TextStyle textStyle){
        String fontName = DXFFontFactory.determineFontName(textStyle.getFontName());
        int style = textStyle.getFontStyle();
        // The font size is the style's millimeter height cut down to whole points, so heights
        // below 1 give a size-0 font.
        Font font = new Font(fontName, style, (int) textStyle.getHeightMM());
        return graphics.getFontMetrics(font);
    }

    /**
     * gets the Textcontent of the ruleAttribute of an instance
     * @param labelHolder the holding sceneObject
     * @param ruleAttribute the {@link RuleAttribute} to process
     * @return the TextContent of the RuleAttribute
     */
    private String getTextContent(SceneObject labelHolder, RuleAttribute ruleAttribute) {
        RuleAttributeMethods ruleAttributeMethods = RuleAttributeMethods.getInstance(getDatabase());
        if (labelHolder instanceof InstanceSupplier && ((InstanceSupplier) labelHolder).getInstance() instanceof NetObject) {
            NetObject netObject = (NetObject) ((InstanceSupplier) labelHolder).getInstance();
            return ruleAttributeMethods.processRuleAttribute(netObject, ruleAttribute);
        } else {
            // Scene objects that supply no NetObject count as empty text, so they advance the
            // position by zero width.
            return "";
        }
    }

    /**
     * calculates a new Translation by Textlength of this {@link RuleAttribute} and newline if needed
     * @param firstAttribute the attribute for which we need the Translation for the next ruleAttribute
     * @param firstFontMetrics the {@link FontMetrics} of the first font
     * @param textContent the text the firstAttribute holds
     * @param textAngle the angle of the Text
     * @param scalingFactor the scale of the owner object
     * @param respectNewline does this attribute has to respect a possible newline
     * @return the new Translation
     */
    private Point3d getTranslationForNextAttributeByTextLengthAndNewline(
            RuleAttribute firstAttribute,
            FontMetrics firstFontMetrics,
            String textContent,
            double textAngle,
            double scalingFactor,
            boolean respectNewline
    ) {
        Point3d textTranslation = new Point3d();
        // A newline moves down by line spacing plus the font's leading and ascent, rotated by the
        // text angle; otherwise the position advances by the rendered text width along the angle.
        if (firstAttribute.isNewLine() && respectNewline) {
            double linespacing = firstAttribute.getTextStyle().getLineSpacing();
            // newlines are translated on the y-axis, which functions as a carrier for newline functionality
            Point3d newLineTranslation = new Point3d(0, -(linespacing + firstFontMetrics.getLeading() + firstFontMetrics.getAscent()), 0);
            Math3D.rotZ(newLineTranslation, textAngle);
            textTranslation.add(newLineTranslation);
        } else {
            // The pixel width from FontMetrics is converted into drawing font units before it is
            // rotated.
            double textlength = MdlDrawingConstants.scaleToMdlFontSize(firstFontMetrics.stringWidth(textContent));
            Point3d continueLineTranslation = new Point3d(textlength, 0, 0);
            Math3D.rotZ(continueLineTranslation, textAngle);
            // Right-aligned text grows toward the left, so the advance is reversed.
            if(TextAlignment.getMdlTextAlignment(firstAttribute.getTextStyle().getAlignment()).getHAlign().equals(TextHorizontalAlignment.RIGHT)){
                continueLineTranslation.negate();
            }
            textTranslation.add(continueLineTranslation);
        }
        // Both kinds of step are multiplied by the owner's scaling factor last.
        textTranslation.scale(scalingFactor);
        return textTranslation;
    }
}
