package de.daldavik.infocable.database.methods.text.rule;

import de.daldavik.core.database.Database;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.database.IfcaDatabaseMethods;
import de.daldavik.infocable.geom.app.db.text.rule.RuleAttributeMethods;
import de.daldavik.infocable.model.catalog.Structure;
import de.daldavik.infocable.model.instance.text.rule.RuleAttribute;
import de.daldavik.infocable.model.text.BasePoint;
import de.daldavik.infocable.model.text.IntervalNamingType;
import de.daldavik.infocable.model.text.TextRegel;
import de.daldavik.infocable.model.text.TextRegelType;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

public class UpdateTextRegelMethods extends IfcaDatabaseMethods {
    private UpdateTextRegelMethods(Database database) {
        super(database);
    }
    public static UpdateTextRegelMethods getInstance(Database db) {
        UpdateTextRegelMethods updateTextRegelMethods = db.getDatabaseMethods(UpdateTextRegelMethods.class);
        if (Objects.isNull(updateTextRegelMethods)) {
            updateTextRegelMethods = new UpdateTextRegelMethods(db);
            db.addDatabaseMethods(updateTextRegelMethods);
        }
        return updateTextRegelMethods;
    }


    /**
     * Copies every editable field of the rule object into one database update.
     */
    public void updateTextRegel(TextRegel textRegel) throws SQLException {
        updateTextRegelValues(textRegel.getId(), textRegel.getName(), textRegel.getDescription(), textRegel.getTextRegelType(), textRegel.getValidStructures(), textRegel.getIntervalNamingType(),
                textRegel.getNameEveryNth(), textRegel.getTranslateX(), textRegel.getTranslateY(), textRegel.getBasePoint(), textRegel.getAngle(), textRegel.getInheritAngle(), textRegel.getEnforcePlacement(), textRegel.getRuleAttributes());
    }

    /**
     * Updates the rule in the database and applies the values to the rule-object
     * @param regId rule-id
     * @param name rule-name
     * @param description rule-description
     * @param objectType type of rule (PORT-Text or geometry-text)
     * @param objectGroups the valid structures for the rule
     * @param namingInterval interval of text naming
     * @param n name-text every nth element
     * @param x translate x
     * @param y translate y
     * @param basePoint basepoint
     * @param angle angle for alignment of text
     * @param inheritAngle boolean if angle is inherited
     * @param enforcePlacement boolean if placement is enforced
     * @param ruleAttributes list of rule-attributes
     * @throws SQLException SQLException
     */
    public void updateTextRegelValues(long regId, String name, String description, TextRegelType objectType, HashMap<Structure, Collection<Long>> objectGroups, IntervalNamingType namingInterval, int n, double x, double y, BasePoint basePoint, double angle, boolean inheritAngle, boolean enforcePlacement, List<RuleAttribute> ruleAttributes) throws SQLException {
        final IfcaDatabase db = getDatabase();
        final RuleAttributeMethods ruleAttributeMethods = RuleAttributeMethods.getInstance(db);
        final TextRegelMethods textRegelMethods = TextRegelMethods.getInstance(db);
        //methods to get and set valid structures for the text rule
        final TextRegelStructureMethods objectGroupMethods = TextRegelStructureMethods.getInstance(getDatabase());

        //sql statement for updating rule-values in the database
        final String sql  = "update INFOCABLE.TEXT_REGEL set REG_NAME = ?, REG_DESC = ?," +
                " REG_BASISPKT = ?, REG_DX = ?, REG_DY = ?," +
                " REG_ANGLE = ?, REG_ERZWING = ?, REG_SONDER = ?," +
                " REG_OBJ = ?, REG_SONDER_ATT = ?" +
                " where REG_ID = ?";

        // Enums are stored as their database indexes, not their names.
        final int regBasispkt = basePoint.getDatabaseIndex();
        // The enforce-placement flag is stored as the single character "j" or "n".
        final String regErzwing = enforcePlacement ? "j" : "n";
        // REG_SONDER holds either the inherit-angle marker 16 or the naming interval index, so
        // when inheritAngle is true the interval type is not persisted in this column.
        final int regSonder = inheritAngle ? 16 : namingInterval.getDatabaseIndex();
        // Any rule type other than PORT_TEXT_REGEL is stored as 0.
        final int regObj = objectType == TextRegelType.PORT_TEXT_REGEL ? 1 : 0;



        // Cached shared statement; binding and execution stay inside its lock.
        PreparedStatement ps = db.getPreparedStatement(UpdateTextRegelMethods.class + "#modifyRule", sql);
        synchronized (ps) {
            ps.setString(1, name);
            ps.setString(2, description);
            ps.setLong(3, regBasispkt);
            ps.setDouble(4, x);
            ps.setDouble(5, y);
            ps.setDouble(6, angle);
            ps.setString(7, regErzwing);
            ps.setLong(8, regSonder);
            ps.setLong(9, regObj);
            // The every-nth count is written to REG_SONDER_ATT.
            ps.setLong(10, n);
            ps.setLong(11, regId);
            ps.execute();
        }
        // set updated object-groups
        objectGroupMethods.setStructures(regId, objectGroups);

        // update rule-attributes
        final List<RuleAttribute> factoryAttributes = ruleAttributeMethods.updateAttributes(regId, ruleAttributes);

        // updated values are set to the Rule-object
        final TextRegel textRegel = textRegelMethods.getTextRegel(regId);
        textRegel.setName(name);
        textRegel.setDescription(description);
        textRegel.setBasePoint(basePoint);
        textRegel.setTranslateX(x);
        textRegel.setTranslateY(y);
        textRegel.setAngle(angle);
        textRegel.setEnforcePlacement(enforcePlacement);
        textRegel.setInheritAngle(inheritAngle);
        textRegel.setIntervalNamingType(namingInterval);
        // The first named element is 1 for ALL and INTERVAL and n for INTERVAL_AFTER, so with n =
        // 3 naming starts at element 3; other types leave it unchanged.
        switch (namingInterval){
            case ALL -> textRegel.setFirstNamedElement(1);
            case INTERVAL -> textRegel.setFirstNamedElement(1);
            case INTERVAL_AFTER -> textRegel.setFirstNamedElement(n);
            default -> {
            }
        }
        textRegel.setNameEveryNth(n);
        textRegel.setTextRegelType(objectType);
        textRegel.setValidStructures(objectGroups);
        textRegel.setRuleAttribute(factoryAttributes);
    }
}
