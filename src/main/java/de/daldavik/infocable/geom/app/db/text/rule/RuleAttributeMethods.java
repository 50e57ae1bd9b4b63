package de.daldavik.infocable.geom.app.db.text.rule;

import de.daldavik.core.database.Database;
import de.daldavik.core.util.function.NegativeUnique;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.database.IfcaDatabaseMethods;
import de.daldavik.infocable.database.methods.text.rule.TextRegelMethods;
import de.daldavik.infocable.geom.app.db.text.factory.RuleAttributeFactory;
import de.daldavik.infocable.geom.j2d.model.node.text.util.TextElementUtil;
import de.daldavik.infocable.model.catalog.Structure;
import de.daldavik.infocable.model.core.NetObject;
import de.daldavik.infocable.model.factory.CatalogFactory;
import de.daldavik.infocable.model.instance.Instance;
import de.daldavik.infocable.model.instance.port.PortInstance;
import de.daldavik.infocable.model.instance.text.rule.RuleAttribute;
import de.daldavik.infocable.model.instance.text.rule.SensorTextRegelAttribSql;
import de.daldavik.infocable.model.instance.text.rule.TextRegelAttrib;
import de.daldavik.infocable.model.instance.text.rule.TextRegelAttribConstants;
import de.daldavik.infocable.model.instance.text.rule.TextRegelAttribSql;
import de.daldavik.infocable.model.instance.text.style.TextStyle;
import de.daldavik.infocable.model.text.TextRegel;
import de.daldavik.infocable.model.text.TextRegelType;
import de.daldavik.oda.core.exception.OdErrorLogger;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.stream.Collectors;

import static java.util.Objects.isNull;
import static java.util.Objects.nonNull;

/**
 * Methods providing attributes for text formatting rules. An attribute is part of a rule and
 * is represented by an instance of RuleAttribute which holds the text style for this attribute.
 * For every rule the attributes can be received as a list.
 *
 * The attribute contains information about its type which is defined by the constants of
 * TextRegelAttribConstants.
 *
 */
public class RuleAttributeMethods extends IfcaDatabaseMethods implements SensorTextRegelAttribSql {
   /**
    * Constructs a RuleAttributeMethods instance.
    * @param database Database on which the operations are performed
    */
   private RuleAttributeMethods(Database database) {
      super(database);
   }
   /**
    * Returns the singleton instance for this Methods class. If there is none it will be
    * created, in order to get only one instance of this class.
    * @param db The database on which this class is used.
    * @return RuleAttributeMethods instance
    */
   public static RuleAttributeMethods getInstance(Database db) {
      // There is one instance per Database, kept in the database's registry of method objects.
      // Later calls return the registered one.
      RuleAttributeMethods ruleAttributeMethods = db.getDatabaseMethods(
            RuleAttributeMethods.class);
      if (isNull(ruleAttributeMethods)) {
         ruleAttributeMethods = new RuleAttributeMethods(db);
         db.addDatabaseMethods(ruleAttributeMethods);
      }
      return ruleAttributeMethods;
   }
   /**
    * Returns the rule-id of the given attribute.
    * @param attId the attribute-id which must be used to find the rule-id
    * @return the rule-id, or a unique negative number if the attribute is not found
    * @throws SQLException
    */
   public long getRuleIdByAttId(long attId) throws SQLException {
      IfcaDatabase db = getDatabase();
      String sql = "select REG_ID from INFOCABLE.TEXT_REGEL_ATTRIB where ATT_ID=?";
      PreparedStatement ps = db.getPreparedStatement(RuleAttributeMethods.class + "#getRuleIdOfAttribute", db.prepareSql(sql));
      // Prepared statements are cached per key and shared, so parameter binding and execution are
      // serialized on the statement.
      synchronized(ps) {
         ps.setObject(1, attId);
         try(ResultSet rs = ps.executeQuery()) {
            if(rs.next())
               return rs.getLong(1);
         }
      }
      // A missing attribute yields a fresh negative number. Callers can tell it apart from real
      // rule ids, and no two misses give the same value.
      return NegativeUnique.nextLong();
   }
   /**
    * Updates the attributes of a rule. A new attribute refers to an existing attribute by the
    * negated id of that attribute. Existing attributes that are not referred to are removed,
    * referred ones are updated, and new attributes without a matching existing attribute are added.
    * @param regId the rule-id
    * @param newAttributes the new list of attributes
    * @return the updated and added rule-attributes
    * @throws SQLException
    */
   public List<RuleAttribute> updateAttributes(long regId, List<RuleAttribute> newAttributes)
         throws SQLException {
      // Each old attribute is matched by a new attribute that carries its negated id. For example,
      // with old ids 10 and 11 and new ids -10 and 5, 11 is removed, 10 is updated and 5 is added
      // as a new row with a fresh key.
      List<RuleAttribute> factoryAttributes = new ArrayList<>(2);
      List<RuleAttribute> oldRuleAttributes = getRuleAttributes(regId);
      List<Long> oldAttributeIds = oldRuleAttributes.stream().map(attribute -> attribute.getAttId()).
            collect(Collectors.toList());
      List<Long> newAttributeIds = newAttributes.stream().map(attribute -> attribute.getAttId()).
            collect(Collectors.toList());
      // Removal runs first and only touches old ids with no negated match. A failed delete is
      // logged and the remaining steps still run.
      oldRuleAttributes.forEach(oldAttribute -> {
         if(!newAttributeIds.contains(-oldAttribute.getAttId())) {
            try {
               removeAttribute(oldAttribute.getAttId());
            } catch (SQLException ex) {
               OdErrorLogger.logThrowable(ex);
            }
         }
      });
      // The edited attribute is found by negating its id back. Only the first new attribute with
      // that negated id is used if there are duplicates.
      oldRuleAttributes.forEach(oldAttribute -> {
         if(newAttributeIds.contains(-oldAttribute.getAttId())) {
            try {
               RuleAttribute editedAttribute = editRuleAttribute(regId, newAttributes.
                     stream().filter(attrib -> -attrib.getAttId() == oldAttribute.getAttId()).
                     findFirst().get());
               factoryAttributes.add(editedAttribute);
            } catch(SQLException ex) {
               OdErrorLogger.logThrowable(ex);
            }
         }
      });
      // Any new attribute whose negated id is not an old id is inserted, whatever the sign of its
      // own id. Only edited and added attributes are returned; removed ones are not.
      newAttributes.forEach(newAttribute -> {
        if(!oldAttributeIds.contains(-newAttribute.getAttId())) {
           try {
              RuleAttribute addedAttribute = addNewAttribute(regId, newAttribute);
              factoryAttributes.add(addedAttribute);
           } catch(SQLException ex) {
              OdErrorLogger.logThrowable(ex);
           }
        }
      });
      return factoryAttributes;
   }
   /**
    * Copies the attributes of a rule for a copied rule. Each copy gets a new primary key.
    * @param originalAttributes the attributes to copy
    * @return the copied attributes
    */
   protected List<RuleAttribute> copyAttributes(final List<RuleAttribute> originalAttributes) {
      List<RuleAttribute> copiedAttributes = new ArrayList<>(2);
      // Each copy draws a fresh TEXT_REGEL_ATTRIB key. Every other field is taken over from the
      // original, and the text style object is shared, not copied.
      originalAttributes.forEach(ruleAttribute -> copiedAttributes.add(
            new RuleAttribute(getDatabase().getPrimaryKey("TEXT_REGEL_ATTRIB"), ruleAttribute.
                  getPosition(), ruleAttribute.getAttributeTextRegelAttrib(), ruleAttribute.
                  getFormatTextRegelAttrib(), ruleAttribute.getCutBegin(), ruleAttribute.
                  getCutEnd(), ruleAttribute.getTextValue(), ruleAttribute.getTextStyle(),
                  ruleAttribute.isNewLine())));
      return copiedAttributes;
   }
   /**
    * Removes the given list of attributes from their rule.
    * @param attributesToRemove the attributes to remove
    */
   protected void removeAttributes(final List<RuleAttribute> attributesToRemove) {
      // Each attribute is removed on its own. A failure is logged and does not stop the rest.
      attributesToRemove.forEach(attribute -> {
         try {
            removeAttribute(attribute.getAttId());
         } catch (SQLException ex) {
            OdErrorLogger.logThrowable(ex);
         }
      });
   }
   /**
    * Removes an attribute by id from the database and the factory.
    * @param attId the attribute id to be deleted
    * @throws SQLException
    */
   public void removeAttribute(long attId) throws SQLException {
      IfcaDatabase db = getDatabase();
      String sql = "delete from INFOCABLE.TEXT_REGEL_ATTRIB where ATT_ID=?";
      PreparedStatement ps = db.getPreparedStatement(RuleAttributeMethods.class + "#removeAttribute", sql);
      synchronized(ps) {
         ps.setObject(1, attId);
         ps.execute();
      }
      RuleAttributeFactory.getFactory(getDatabase(),
            RuleAttributeFactory.class).removeRuleAttribute(attId);
   }
   /**
    * Remove all attributes of a rule.
    * @param regId the rule id
    * @throws SQLException
    */
   public void removeAllAttributes(long regId) throws SQLException {
      // Removal goes through removeAttribute so the factory cache is cleared as well. Failures are
      // logged per id.
      getTextRuleAttributeIds(regId).forEach(attId -> {
         try {
            removeAttribute(attId);
         } catch(SQLException ex) {
            OdErrorLogger.logThrowable(ex);
         }
      });
   }
   /**
    * Adds the RuleAttribute to the database and the factory.
    * @param regId the rule id
    * @param ruleAttribute the attribute to add
    * @return added RuleAttribute
    * @throws SQLException
    */
    private RuleAttribute addNewAttribute(long regId, RuleAttribute ruleAttribute)
          throws SQLException {
      String sql = "insert into INFOCABLE.TEXT_REGEL_ATTRIB (ATT_ID, REG_ID, ATT_NR, ATT_NL, "
            + "ATT_WERT, ATT_TSNAME, ATD_ID) values (?, ?, ?, ?, ?, ?, ?)";
      IfcaDatabase ifcadb = getDatabase();
      long attId = ifcadb.getPrimaryKey("TEXT_REGEL_ATTRIB");
      int attNr = ruleAttribute.getPosition();
      // New-line is stored as "j" or "n"; reading back accepts "j" in any case.
      String attNl = ruleAttribute.isNewLine() ? "j" : "n";
      String attWert = TextElementUtil.getAttWertByAttribute(ruleAttribute);
      String attTsname = ruleAttribute.getTextStyle().getName();
      Long atdId = null;
      if(ruleAttribute.getAttributeTextRegelAttrib() instanceof TextRegelAttribSql)
         atdId = ((TextRegelAttribSql)ruleAttribute.getAttributeTextRegelAttrib()).getAtdId();
      PreparedStatement ps = ifcadb.getPreparedStatement(RuleAttributeMethods.class + "#addNewAttribute", sql);
      synchronized (ps) {
         ps.setLong(1, attId);
         ps.setLong(2, regId);
         ps.setInt(3, attNr);
         ps.setString(4, attNl);
         ps.setString(5, attWert);
         ps.setString(6, attTsname);
         if (nonNull(atdId))
            ps.setLong(7, atdId);
         else
            ps.setNull(7, Types.NUMERIC);
         ps.execute();
      }
      // The key is written into the caller's object, so the returned attribute is the same
      // instance that was passed in.
      ruleAttribute.setAttId(attId);
      RuleAttributeFactory.getFactory(getDatabase(), RuleAttributeFactory.class).
            createRuleAttribute(attId, attNr, attWert, atdId, ruleAttribute.getTextStyle(), ruleAttribute.isNewLine());
      return ruleAttribute;
   }
   /**
    * Get the attribute-ids for a rule.
    * @param regId the rule-id
    * @return a list of attribute-ids
    * @throws SQLException
    */
   public List<Long> getTextRuleAttributeIds(long regId) throws SQLException {
      List<Long> attIds = new ArrayList<>(2);
      // Ids come back in ATT_NR order, which is the position order of the attributes in the rule.
      String sql = "select ATT_ID from INFOCABLE.TEXT_REGEL_ATTRIB where REG_ID=? order by ATT_NR";
      IfcaDatabase db = getDatabase();
      PreparedStatement ps = db.getPreparedStatement(
            RuleAttributeMethods.class.getName() + ".getAttributeIdsOfLabelRule", db.prepareSql(sql));
      synchronized(ps) {
         ps.setObject(1, regId);
         try(ResultSet rs = ps.executeQuery()) {
            while(rs.next())
               attIds.add(rs.getLong(1));
         }
      }
      return attIds;
   }
   /**
    * Get the attributes for a rule.
    * @param regId the rule-id
    * @return the list of rule-attributes
    * @throws SQLException
    */
   public List<RuleAttribute> getRuleAttributes(long regId) throws SQLException {
      List<RuleAttribute> attributes = new ArrayList<>(2);
      List<Long> attributeIds = getTextRuleAttributeIds(regId);
      // Attributes that fail to load are logged and left out, so the list can be shorter than the
      // id list.
      attributeIds.forEach(attId -> {
         try {
            attributes.add(getRuleAttributeFromId(attId));
         } catch (SQLException ex) {
            OdErrorLogger.logThrowable(ex);
         }
      });
      return attributes;
   }
   /**
    * Returns a RuleAttribute by id.
    * @param attId the rule-attribute-id
    * @return the RuleAttribute
    * @throws SQLException
    */
   public RuleAttribute getRuleAttributeFromId(long attId) throws SQLException {
      IfcaDatabase db = getDatabase();
      RuleAttributeFactory ruleAttributeFactory = RuleAttributeFactory.
            getFactory(getDatabase(), RuleAttributeFactory.class);
      RuleAttribute ruleAttribute = ruleAttributeFactory.getRuleAttribute(attId);
      // The factory cache is consulted first; the database is read only on a miss. If the row does
      // not exist, null is returned.
      if(isNull(ruleAttribute)) {
         String sql = "select ATT_NR, ATT_WERT, ATD_ID, ATT_TSNAME, ATT_NL "
               + "from INFOCABLE.TEXT_REGEL_ATTRIB where ATT_ID=?";
         PreparedStatement ps = db.getPreparedStatement(getClass().getName() +
               ".getRuleAttributeFromId", db.prepareSql(sql));
         synchronized(ps) {
            ps.setObject(1, attId);
            try(ResultSet rs = ps.executeQuery()) {
               if(rs.next()) {
                  TextStyleMethods textStyleMethods = TextStyleMethods.getInstance(getDatabase());
                  TextStyle textStyle = textStyleMethods.getTextStyleByName(rs.getString(4));
                  // A SQL NULL in ATD_ID is read by getLong as 0.
                  ruleAttribute = ruleAttributeFactory.createRuleAttribute(attId, rs.getInt(1),
                        rs.getString(2), rs.getLong(3), textStyle,
                        "j".equalsIgnoreCase(rs.getString("ATT_NL")));
               }
            }
         }
      }
      return ruleAttribute;
   }
   /**
    * Returns a list of attribute-ids of all used attributes.
    * @return the list of attribute-ids
    * @throws SQLException
    */
   public List<Long> getUsedAttributeIds() throws SQLException {
      List<Long> attributeIds = new ArrayList<>(2);
      // The UNION drops duplicate ids across instance and port texts.
      String sql = "select ATT_ID from INFOCABLE.TEXT_KTI_BASE~ "
            + "union select ATT_ID from INFOCABLE.TEXT_POI_BASE~";
      IfcaDatabase db = getDatabase();
      try(Statement s = db.createStatement();
          ResultSet rs = s.executeQuery(db.prepareSql(sql))) {
         while(rs.next())
            attributeIds.add(rs.getLong(1));
      }
      return attributeIds;
   }
   /**
    * Returns true if the rule is in use. In use means an attribute of an instance
    * or port is set by this rule.
    * @param rule the rule which is used as a filter
    * @return true if it is used
    * @throws SQLException
    */
   public boolean isRuleInUse(TextRegel rule) throws SQLException {
      IfcaDatabase db = getDatabase();
      String sql = "select ATT_ID from (select i.ATT_ID from INFOCABLE.TEXT_KTI_BASE~ i, "
            + "INFOCABLE.TEXT_REGEL_ATTRIB a"
            + "       where a.REG_ID=? and i.att_id=a.att_id "
            + "union all "
            + "select i.ATT_ID from INFOCABLE.TEXT_POI_BASE~ i, INFOCABLE.TEXT_REGEL_ATTRIB a "
            + "where a.REG_ID=? and i.att_id=a.att_id)";
      PreparedStatement ps = db.getPreparedStatement(RuleAttributeMethods.class + "#isRuleInUse", db.prepareSql(sql));
      synchronized(ps) {
         // The absolute value is bound, so a rule id given negated still finds its attribute rows.
         // The same id fills both halves of the union.
         ps.setObject(1, Math.abs(rule.getId()));
         ps.setObject(2, Math.abs(rule.getId()));
         try(ResultSet rs = ps.executeQuery()) {
            // Any row at all means the rule is in use; the rows themselves are not read.
            return rs.next();
         }
      }
   }
   /**
    * Returns true if the attribute of id attId is in use. Which means there are instances
    * or ports that have a value from this attribute.
    * @param attId the attribute
    * @return true if it is in use
    */
   public boolean isAttributeUsed(long attId) {
      try {
         // A SQL failure is logged and reported as not used.
         return getUsedAttributeIds().contains(attId);
      } catch (SQLException ex) {
         OdErrorLogger.logThrowable(ex);
         return false;
      }
   }
   /**
    * Edits the RuleAttribute and saves it in the factory and database.
    * @param regId rule id
    * @param attribute RuleAttribute to edit
    * @return the edited RuleAttribute
    * @throws SQLException
    */
   private RuleAttribute editRuleAttribute(long regId, RuleAttribute attribute)
         throws SQLException {
      IfcaDatabase db = getDatabase();
      final String sql = "update INFOCABLE.TEXT_REGEL_ATTRIB set REG_ID=?, ATT_NR=?, ATT_NL=?, ATT_WERT=?, "
                           + "                                       ATT_TSNAME=?, ATD_ID=? where ATT_ID=?";
      // The caller passes the existing id negated, as arranged in updateAttributes. It is negated
      // back here to address the stored row and the cached attribute.
      Long attId = -attribute.getAttId();
      int attNr = attribute.getPosition();
      String newLine = attribute.isNewLine() ? "j" : "n";
      String attWert = TextElementUtil.getAttWertByAttribute(attribute);
      String textStyle = attribute.getTextStyle().getName();
      Long atdId = null;
      if(attribute.getAttributeTextRegelAttrib() instanceof TextRegelAttribSql)
         atdId = ((TextRegelAttribSql)attribute.getAttributeTextRegelAttrib()).getAtdId();
      PreparedStatement ps = db.getPreparedStatement(RuleAttributeMethods.class + "#editRuleAttribute", sql);
      synchronized(ps) {
         ps.setLong(1, regId);
         ps.setInt(2, attNr);
         ps.setString(3, newLine);
         ps.setString(4, attWert);
         ps.setString(5, textStyle);
         if(nonNull(atdId))
            ps.setLong(6, atdId);
         else
            ps.setNull(6, Types.NUMERIC);
         ps.setLong(7, attId);
         ps.execute();
      }
      RuleAttributeFactory ruleAttributeFactory = RuleAttributeFactory.
            getFactory(getDatabase(), RuleAttributeFactory.class);
      // The cached instance is updated in place, so holders of that object see the new values. A
      // new cache entry is created only if none exists.
      RuleAttribute factoryAttribute = ruleAttributeFactory.getRuleAttribute(attId);
      if(isNull(factoryAttribute)) {
         factoryAttribute = ruleAttributeFactory.createRuleAttribute(attId, attNr, attWert, atdId,
               attribute.getTextStyle(), attribute.isNewLine());
      } else {
         factoryAttribute.setAlgorithm(attribute.getAlgorithm());
         factoryAttribute.setAttributeTextRegelAttrib(attribute.getAttributeTextRegelAttrib());
         factoryAttribute.setCutBegin(attribute.getCutBegin());
         factoryAttribute.setCutEnd(attribute.getCutEnd());
         factoryAttribute.setFormatTextRegelAttrib(attribute.getFormatTextRegelAttrib());
         factoryAttribute.setNewLine(attribute.isNewLine());
         factoryAttribute.setPosition(attNr);
         factoryAttribute.setTextStyle(attribute.getTextStyle());
         factoryAttribute.setTextValue(attribute.getTextValue());
      }
      return factoryAttribute;
   }
   /**
    * Processes the RuleAttribute as a label of the Text of the NetObject.
    * @param netObject the NetObject to which the processed attribute belongs as a label
    * @param ruleAttribute the RuleAttribute to be processed
    * @return the processed attribute that becomes a label of the NetObject
    */
   public String processRuleAttribute(NetObject netObject, RuleAttribute ruleAttribute) {
      String text = null;
      TextRegelAttrib textRegelAttrib = ruleAttribute.getAttributeTextRegelAttrib();
      // SQL-backed attributes skip the format step below and are returned as queried.
      if(textRegelAttrib instanceof TextRegelAttribSql)
         return processTextRegelAttribSql((TextRegelAttribSql)textRegelAttrib, netObject);
      // Any attribute that is not SQL-backed must be one of the constants. The casts to Instance
      // or PortInstance assume the net object matches the attribute's kind.
      switch ((TextRegelAttribConstants)textRegelAttrib) {
         case ATT_INST_NAME:
            text = netObject.getName();
            break;
         case ATT_INST_BESCHR:
            text = ((Instance)netObject).getDescription();
            break;
         case ATT_KAT_NAME:
            text = ((Instance) netObject).getCatalogObject().getName();
            break;
         case ATT_KAT_TYP:
            text= ((Instance)netObject).getCatalogObject().getStructure().getLabel();
            break;
         case ATT_MITARB:
            text= getEmployee((Instance)netObject);
            break;
         case ATT_KABEL:
            text = getKabel((Instance)netObject);
            break;
         case ATT_FESTWERT:
            text = ruleAttribute.getTextValue();
            break;
         case ATT_INST_STAT:
            text = getOneValue(textRegelAttrib, 
                  "select US_NAME from USTATUS s, InfoCABLE.KTI_US~ k " + 
                  "where k.KTI_ID=? and k.US_ID=s.US_ID order by 1", 5,
                  netObject.getId());
            break;
         case ATT_INST_GEWERK:
            text = getOneValue(textRegelAttrib, 
                  "select GW_NAME from GEWERKE s, InfoCABLE.KTI_GW~ k " +
                  "where k.KTI_ID=? and k.GW_ID=s.GW_ID order by 1", 5,
                  netObject.getId());
            break;
         case ATT_INST_TELANSCHL:
            text = getTelAnschl((Instance) netObject);
            break;
         case ATT_SENSOR:
            text = ruleAttribute.getTextValue();
            break;
         case ATT_PORT_NAME:
            text = netObject.getName();
            break;
         case ATT_PORT_NAME_KAT:
            text = ((PortInstance)netObject).getPort().getName();
            break;
         case ATT_PORT_TYP:
            text = getOneValue(textRegelAttrib, "select PT_TYP from INFOCABLE.POI~ p, "
                  + "PO_PT pt, PORTTYP t "
                  + " where p.PO_ID=pt.PO_ID(+)"
                  + "   and pt.PT_ID=t.PT_ID(+)"
                  + "   and p.POI_ID=?", 1, netObject.getId());
            break;
         case ATT_PORT_KABEL_V:
            text = getOneValue(textRegelAttrib, "select i.KTI_NAME from INFOCABLE.KTI~ i, "
                  + "INFOCABLE.PPV_KTI~ pk, "
                  + "                        INFOCABLE.PPV~ v "
                  + " where ? in (v.POI_ID_1, v.POI_ID_2)"
                  + "   and v.PPV_ID=pk.PPV_ID"
                  + "   and pk.KTI_ID=i.KTI_ID "
                  + "union select i.KTI_NAME from INFOCABLE.KTI~ i, INFOCABLE.AEI~ a, "
                  + "                       INFOCABLE.LTI_AEI~ la, INFOCABLE.PPV_LTI~ pl, "
                  + "                       INFOCABLE.PPV~ v "
                  + " where ? in (v.POI_ID_1, v.POI_ID_2)"
                  + "   and v.PPV_ID=pl.PPV_ID"
                  + "   and pl.LTI_ID=la.LTI_ID"
                  + "   and la.AEI_ID=a.AEI_ID"
                  + "   and a.KTI_ID=i.KTI_ID order by 1", 2,
                  netObject.getId(), netObject.getId());
            break;
         case ATT_PORT_KABEL_H:
            text = getOneValue(textRegelAttrib, "select i.KTI_NAME, pp.POI_ID_FRONT, pp.POI_ID_BACK "
                  + "   from INFOCABLE.KTI~ i, INFOCABLE.PPV_KTI~ pk, INFOCABLE.PPV~ v, "
                  + "        (select POI_ID_2 POI_ID_BACK, POI_ID_1 POI_ID_FRONT from INFOCABLE.POI_POI~ where POI_ID_1=? "
                  + "         union "
                  + "          select POI_ID_1 POI_ID_BACK, POI_ID_2 POI_ID_FRONT from INFOCABLE.POI_POI~ where POI_ID_2=?) pp "
                  + " where pp.POI_ID_BACK in (v.POI_ID_1, v.POI_ID_2) "
                  + "    and v.PPV_ID=pk.PPV_ID "
                  + "    and pk.KTI_ID=i.KTI_ID "
                  + "union "
                  + "select i.KTI_NAME, pp.POI_ID_FRONT, pp.POI_ID_BACK "
                  + "  from INFOCABLE.KTI~ i, INFOCABLE.AEI~ a, INFOCABLE.LTI_AEI~ la, "
                  + "       INFOCABLE.PPV_LTI~ pl, INFOCABLE.PPV~ v, "
                  + "       (select POI_ID_2 POI_ID_BACK, POI_ID_1 POI_ID_FRONT from INFOCABLE.POI_POI~ where POI_ID_1=? "
                  + "        union "
                  + "         select POI_ID_1 POI_ID_BACK, POI_ID_2 POI_ID_FRONT from INFOCABLE.POI_POI~ where POI_ID_2=?) pp "
                  + " where pp.POI_ID_BACK in (v.POI_ID_1, v.POI_ID_2) "
                  + "    and v.PPV_ID=pl.PPV_ID "
                  + "    and pl.LTI_ID=la.LTI_ID "
                  + "    and la.AEI_ID=a.AEI_ID "
                  + "    and a.KTI_ID=i.KTI_ID "
                  + " order by 1", 2,
                  netObject.getId(), netObject.getId(), netObject.getId(), netObject.getId());
            break;
         case ATT_PORT_BELEG_V:
            text = getOneValue(textRegelAttrib, "select (select count(distinct k.KTI_ID) + count(distinct LTI_ID) "
                  + "          from INFOCABLE.PPV_LTI~ l, INFOCABLE.PPV_KTI~ k, INFOCABLE.PPV~ v "
                  + "         where p.POI_ID in (v.POI_ID_1, v.POI_ID_2) "
                  + "           and v.PPV_ID=k.PPV_ID(+) "
                  + "           and v.PPV_ID=l.PPV_ID(+))||'/'||p.POI_MAXBELEGT BELEGT, "
                  + "       p.POI_ID "
                  + "  from INFOCABLE.POI~ p "
                  + " where p.POI_ID=? order by 1", 1, netObject.getId());
            break;
         case ATT_PORT_BELEG_H:
            text = getOneValue(textRegelAttrib, "select (select count(distinct k.KTI_ID) + count(distinct LTI_ID) "
                  + "          from INFOCABLE.PPV_LTI~ l, INFOCABLE.PPV_KTI~ k, INFOCABLE.PPV~ v "
                  + "         where p.POI_ID in (v.POI_ID_1, v.POI_ID_2) "
                  + "           and v.PPV_ID=k.PPV_ID(+) "
                  + "           and v.PPV_ID=l.PPV_ID(+))||'/'||p.POI_MAXBELEGT BELEGT, "
                  + "       pp.POI_ID_FRONT, pp.POI_ID_BACK "
                  + "  from INFOCABLE.POI~ p, "
                  + "       (select POI_ID_2 POI_ID_BACK, POI_ID_1 POI_ID_FRONT from INFOCABLE.POI_POI~ where POI_ID_1=? "
                  + "        union "
                  + "        select POI_ID_1 POI_ID_BACK, POI_ID_2 POI_ID_FRONT from INFOCABLE.POI_POI~ where POI_ID_2=?) pp "
                  + "  where p.POI_ID=pp.POI_ID_BACK order by 1", 1, netObject.getId(), netObject.getId());
            break;
         case ATT_PORT_SWG_V:
            text = getOneValue(textRegelAttrib, "select s.SWG_BEZ, v.POI_ID_1 from INFOCABLE.SIGNALWEG~ s, "
                  + "INFOCABLE.SWG_PPV~ sp, "
                  + "                                INFOCABLE.PPV~ v where ? in (v.POI_ID_1, v.POI_ID_2) "
                  + "  and v.PPV_ID=sp.PPV_ID "
                  + "  and sp.SWG_ID=s.SWG_ID order by 1", 2, netObject.getId());
            break;
         case ATT_PORT_SWG_H:
            text = getOneValue(textRegelAttrib, "select s.SWG_BEZ, pp.POI_ID_FRONT, pp.POI_ID_BACK "
                  + " from INFOCABLE.SIGNALWEG~ s, INFOCABLE.SWG_PPV~ sp, "
                  + "       INFOCABLE.PPV~ v, INFOCABLE.POI~ p, "
                  + "       (select POI_ID_2 POI_ID_BACK, POI_ID_1 POI_ID_FRONT from INFOCABLE.POI_POI~ where POI_ID_1=? "
                  + "        union "
                  + "        select POI_ID_1 POI_ID_BACK, POI_ID_2 POI_ID_FRONT from INFOCABLE.POI_POI~ where POI_ID_2=?) pp"
                  + " where p.POI_ID=pp.POI_ID_BACK "
                  + "  and p.POI_ID in (v.POI_ID_1, v.POI_ID_2) "
                  + "  and v.PPV_ID=sp.PPV_ID "
                  + "  and sp.SWG_ID=s.SWG_ID order by 1", 1, netObject.getId(), netObject.getId());
            break;
         case ATT_PORT_STAT:
            text = getOneValue(textRegelAttrib,
                  "select US_NAME from USTATUS s, INFOCABLE.POI_US~ k "
                  + "where k.POI_ID=? and k.US_ID=s.US_ID order by 1", 5, netObject.getId());
            break;
         case ATT_PORT_SWGENDE:
            text = getSignalpathEnd(netObject.getId());
            break;
         case ATT_PORT_TELANSCHL:
            text = getOneValue(textRegelAttrib, "select t.TAS_NAME "
                  + " from INFOCABLE.TELANSCHL~ t, INFOCABLE.TAS_SWG~ s, INFOCABLE.SWG_PPV~ sp, INFOCABLE.PPV~ p "
                  + " where t.TAS_ID=s.TAS_ID "
                  + "   and s.SWG_ID=sp.SWG_ID "
                  + "   and sp.PPV_ID=p.PPV_ID "
                  + "   and ? in (p.POI_ID_1, p.POI_ID_2)" + "order by 1", 2, netObject.getId());
            break;
         case ATT_PORT_PPVGERAET:
            text = getOneValue(textRegelAttrib, "select i.KTI_NAME "
                  + " from INFOCABLE.PPV~ v, INFOCABLE.POI~ p, INFOCABLE.KTI~ i "
                  + " where v.POI_ID_2=p.POI_ID "
                  + "   and p.KTI_ID=i.KTI_ID "
                  + "   and v.POI_ID_1=? "
                  + "union select i.KTI_NAME "
                  + " from INFOCABLE.PPV~ v, INFOCABLE.POI~ p, INFOCABLE.KTI~ i "
                  + " where v.POI_ID_1=p.POI_ID "
                  + "   and p.KTI_ID=i.KTI_ID "
                  + "   and v.POI_ID_2=?", 2, netObject.getId(), netObject.getId());
            break;
         case ATT_PORT_PPVPORT:
            text = getOneValue(textRegelAttrib, "select p.POI_NAME "
                  + " from INFOCABLE.PPV~ v, INFOCABLE.POI~ p "
                  + " where v.POI_ID_2=p.POI_ID "
                  + "   and v.POI_ID_1=? "
                  + "union select p.POI_NAME "
                  + " from INFOCABLE.PPV~ v, INFOCABLE.POI~ p "
                  + " where v.POI_ID_1=p.POI_ID "
                  + "   and v.POI_ID_2=?", 2, netObject.getId(), netObject.getId());
            break;
         // Unhandled constants leave the text null, which is still passed through the attribute's
         // format.
         default:
            break;
      }
      text = processRuleFormat(text, ruleAttribute);
      return text;
   }
   /**
    * Processes a TextRegelAttribSql attribute as a label for a NetObject.
    * @param textRegelAttribSql the attribute to be processed
    * @param netObject the NetObject to which the processed attribute belongs as a label
    * @return the processed attribute that becomes a label of the NetObject
    */
   private String processTextRegelAttribSql(TextRegelAttribSql textRegelAttribSql, NetObject netObject) {
      if(isSensorTextRegelAttrib(textRegelAttribSql))
         return processSensorTextRegelAttribSql(netObject, textRegelAttribSql);
      IfcaDatabase db = getDatabase();
      StringBuilder stringBuilder = new StringBuilder("");
      // Java's String.format has no "l" length modifier and would reject "%ld". The C-style
      // placeholder in the stored query is therefore turned into "%d" before the object id is
      // inserted.
      String format = textRegelAttribSql.getAtdQuery().replaceAll("%ld", "%d");
      String sql = String.format(format, netObject.getId());
      try(Statement s = db.createStatement();
          ResultSet rs = s.executeQuery(sql);) {
         while(rs.next()) {
            if(stringBuilder.length() > 0)
               stringBuilder.append(", ");
            String value = rs.getString(1);
            // SQL nulls become empty strings, so a null row still yields its ", " separator.
            if(rs.wasNull())
               value = "";
            stringBuilder.append(value);
         }
      } catch (SQLException ex) {
         OdErrorLogger.logThrowable(ex);
      }
      return stringBuilder.toString();
   }
   /**
    * Processes a sensor TextRegelAttribSql attribute as a label for a NetObject.
    * All columns of each row are concatenated.
    * @param netObject the NetObject to which the processed attribute belongs as a label
    * @param textRegelAttribSql the attribute to be processed
    * @return the processed attribute that becomes a label of the NetObject
    */
   private String processSensorTextRegelAttribSql(NetObject netObject, TextRegelAttribSql textRegelAttribSql) {
      IfcaDatabase db = getDatabase();
      StringBuilder stringBuilder = new StringBuilder("");
      // This uses the same placeholder rewrite as processTextRegelAttribSql. Columns of one row
      // are appended without a separator, and rows are separated by ", ".
      String format = textRegelAttribSql.getAtdQuery().replaceAll("%ld", "%d");
      String sql = String.format(format, netObject.getId());
      try(Statement s = db.createStatement();
          ResultSet rs = s.executeQuery(sql);) {
         rs.getMetaData();
         
         while(rs.next()) {
            if(stringBuilder.length() > 0)
               stringBuilder.append(", ");
            for(int columnIndex = 1; columnIndex <= rs.getMetaData().getColumnCount(); columnIndex++) {
               stringBuilder.append(rs.getString(columnIndex));
            }
         }
      } catch(SQLException ex) {
         OdErrorLogger.logThrowable(ex);
      }
      return stringBuilder.toString();
   }
   /**
    * The attribute value will be formatted by the RuleAttribute.
    * @param text The text to be formatted
    * @param attribute The attribute which holds the formatting information
    * @return formatted text
    */
   private String processRuleFormat(String text, RuleAttribute attribute) {
      return attribute.format(text);
   }
   /**
    * Returns up to two employees of an instance, concatenated with comma, or null.
    * @param instance the instance for which employees should be found
    * @return the employees as a comma-separated string or null
    */
   private String getEmployee(Instance instance) {
      String sql = "select rtrim(AP_NAME) || decode(rtrim(AP_VNAME),null,' ',', ') || rtrim(AP_VNAME) "
            + "from INFOCABLE.KTI_AP~ k, APARTNER a where k.AP_ID=a.AP_ID and k.KTI_ID=? ";
      return getOneValue(TextRegelAttribConstants.ATT_MITARB, sql, 2, instance.getId());
   }
   /**
    * Returns up to two cables of a node space, concatenated with comma, or null.
    * @param instance the node space instance for which cables should be found
    * @return the cables as a sorted, comma-separated string or null
    */
   private String getKabel(Instance instance) {
      // Kabel in Trassen aus FREIETRASSE und VTRASSE werden über HTR ausgeschlossen
      String sql = "select distinct k.KTI_NAME, l.KTI_ID "
            + "  from INFOCABLE.KTI~ k, INFOCABLE.NETZKN~ n, INFOCABLE.KTI_LAGE~ l, "
            + "       INFOCABLE.HTR_KTI~ h, INFOCABLE.KTI~ ktiTrasse "
            + " where (l.TKN_ID_1=n.TKN_ID or l.TKN_ID_2=n.TKN_ID) "
            + "   and n.KTI_ID=? "
            + "   and l.KTI_ID=k.KTI_ID "
            + "   and h.KTI_ID=k.KTI_ID "
            + "   and h.KTI_ID_HTR = ktiTrasse.KTI_ID "
            + "   and ktiTrasse.KT_ID not in (select KT_ID from INFOCABLE.FREIETRASSE " +
                                              "union all " +
                                              " select KT_ID from INFOCABLE.VTRASSE) "
            + " order by 1";
      return getOneValue(TextRegelAttribConstants.ATT_KABEL, sql, 2, instance.getId());
   }
   /**
    * Returns up to two telecommunications sites (Telekommunikationsanschlüsse, TELANSCHL) of an instance,
    * concatenated with comma, or null.
    * @param instance the instance for which telecommunications sites should be found
    * @return the telecommunications sites as a sorted, comma-separated string or null
    */
   private String getTelAnschl(Instance instance) {
      String sql = "select distinct t.TAS_NAME "
            + "  from INFOCABLE.TELANSCHL~ t, INFOCABLE.TAS_SWG~ s, INFOCABLE.SWG_PPV~ sp, "
            + "       INFOCABLE.PPV~ p, INFOCABLE.POI~ poi"
            + " where t.TAS_ID=s.TAS_ID "
            + "   and s.SWG_ID=sp.SWG_ID "
            + "   and sp.PPV_ID=p.PPV_ID "
            + "   and poi.POI_ID in (p.POI_ID_1, p.POI_ID_2) "
            + "   and poi.KTI_ID=? "
            + " order by 1";
      return getOneValue(TextRegelAttribConstants.ATT_INST_TELANSCHL, sql, 2, instance.getId());
   }
   /**
    * Provides the port names at the ends of the signal paths that run over the port of the
    * given poiId or over a port connected to it. At most two ends are examined, further ends
    * are indicated by '...'. The names are concatenated with commata; an end at the port
    * itself is left out.
    *
    * @param poiId ID of the port, for which the signal path ends should be found
    * @return the names of the signal path ends, or an empty string
    *
    */
   public String getSignalpathEnd(long poiId) {
      // Every early exit and every SQL failure returns this empty string, never null.
      String strRet = "";
      try {
         IfcaDatabase db = getDatabase();
         // 1. Alle Signalwege ermitteln, die über das Port gehen:
         String sql = "select distinct SWG_ID from INFOCABLE.SWG_PPV~ sv "
               + " where sv.PPV_ID in (select PPV_ID from INFOCABLE.PPV~ "
               + "                      where ? in (POI_ID_1, POI_ID_2) "
               + "                     union "
               + "                     select v.PPV_ID from INFOCABLE.PPV~ v, INFOCABLE.POI_POI~ pp "
               + "                      where ? in (pp.POI_ID_1, pp.POI_ID_2) "
               + "                        and (pp.POI_ID_1 in (v.POI_ID_1, v.POI_ID_2) "
               + "                             or pp.POI_ID_2 in (v.POI_ID_1, v.POI_ID_2)))";
         sql = db.prepareSql(sql);
         PreparedStatement ps = db.getPreparedStatement("RulesLabelMethods.SignalPathEndGetSwgId",
               sql);
         String swgIds = "";
         synchronized (ps) {
            // Both placeholders of the first query take the same port id: the port itself and the
            // port paired with it in POI_POI.
            for (int i = 1; i <= 2; i++)
               ps.setLong(i, poiId);
            try (ResultSet rs = ps.executeQuery()) {
               while (rs.next()) {
                  swgIds += rs.getLong(1) + ",";
               }
            }
            // An empty string means no signal path runs over the port, so there are no ends to
            // report. Otherwise the trailing comma is cut, as in "7,9," becoming "7,9".
            if (swgIds.length() > 1)
               swgIds = swgIds.substring(0, swgIds.length() - 1);
            else
               return strRet;
         }
         // 2. Alle Enden bestimmen:
         sql = "select sv.SWG_ID, sv.PPV_ID, v.POI_ID_1 POI_ID, p1.POI_NAME " +
               "  from INFOCABLE.PPV~ v, INFOCABLE.SWG_PPV~ sv, " +
               "       INFOCABLE.POI~ p1, INFOCABLE.POI~ p2 " +
               " where v.PPV_ID=sv.PPV_ID " +
               "   and sv.SWG_ID in (%s) " +
               "   and p1.POI_ID=v.POI_ID_1 " +
               "union select sv.SWG_ID, sv.PPV_ID, v.POI_ID_2 POI_ID, p2.POI_NAME " +
               "  from INFOCABLE.PPV~ v, INFOCABLE.SWG_PPV~ sv, " +
               "       INFOCABLE.POI~ p1, INFOCABLE.POI~ p2 " +
               " where v.PPV_ID=sv.PPV_ID " +
               "   and sv.SWG_ID in (%s) " +
               "   and p2.POI_ID=v.POI_ID_2 ";
         sql = db.prepareSql(sql);
         // The path ids are spliced into both IN lists as text. They come from getLong, so they
         // are plain numbers.
         sql = String.format(sql, swgIds, swgIds);
         String poiIds = "";
         class SWGEND {
            long swgId;
            long ppvId;
            long poiId;
            String poiName;

            public SWGEND(long swgId, long ppvId, long poiId, String poiName) {
               this.swgId = swgId;
               this.ppvId = ppvId;
               this.poiId = poiId;
               this.poiName = poiName;
            }
         }
         Collection<SWGEND> lst = new ArrayList<>(2);
         try (Statement s = db.createStatement(); ResultSet rs = s.executeQuery(sql)) {
            while (rs.next()) {
               SWGEND swgEnd = new SWGEND(rs.getLong(1), rs.getLong(2), rs.getLong(3),
                     rs.getString(4));
               lst.add(swgEnd);
               poiIds += swgEnd.poiId + ",";
            }
            // If no end rows were found for the paths, the result stays empty.
            if (poiIds.length() > 1)
               poiIds = poiIds.substring(0, poiIds.length() - 1);
            else
               return strRet;
         }
         // 3. Alle Enden entfernen, die nicht am Ende der Hierarchie sind:
         sql = "select pp.POI_ID_2 POI_ID, sv.SWG_ID " +
               "  from INFOCABLE.POI_POI~ pp, INFOCABLE.PPV~ v, INFOCABLE.SWG_PPV~ sv " +
               " where pp.POI_ID_1 in (%s) " +
               "   and pp.POI_ID_1 in (v.POI_ID_1, v.POI_ID_2) " +
               "   and v.PPV_ID=sv.PPV_ID " +
               "   and pp.POI_ID_2 not in (select v.POI_ID_1 " +
               "                             from INFOCABLE.PPV~ v, INFOCABLE.SWG_PPV~ sv2 " +
               "                            where v.POI_ID_2=pp.POI_ID_2 " +
               "                              and v.PPV_ID=sv2.PPV_ID " +
               "                              and sv2.SWG_ID=sv.SWG_ID " +
               "                           union " +
               "                           select v.POI_ID_2 " +
               "                             from INFOCABLE.PPV~ v, INFOCABLE.SWG_PPV~ sv2 " +
               "                            where v.POI_ID_1=pp.POI_ID_2 " +
               "                              and v.PPV_ID=sv2.PPV_ID " +
               "                              and sv2.SWG_ID=sv.SWG_ID) " +
               "union select pp.POI_ID_1 POI_ID, sv.SWG_ID " +
               "  from INFOCABLE.POI_POI~ pp, INFOCABLE.PPV~ v, INFOCABLE.SWG_PPV~ sv " +
               " where pp.POI_ID_2 in (%s) " +
               "   and pp.POI_ID_2 in (v.POI_ID_1, v.POI_ID_2) " +
               "   and v.PPV_ID=sv.PPV_ID " +
               "   and pp.POI_ID_1 not in (select v.POI_ID_1 " +
               "                             from INFOCABLE.PPV~ v, INFOCABLE.SWG_PPV~ sv2 " +
               "                            where v.POI_ID_2=pp.POI_ID_2 " +
               "                              and v.PPV_ID=sv2.PPV_ID " +
               "                              and sv2.SWG_ID=sv.SWG_ID " +
               "                           union " +
               "                           select v.POI_ID_2 " +
               "                             from INFOCABLE.PPV~ v, INFOCABLE.SWG_PPV~ sv2 " +
               "                            where v.POI_ID_1=pp.POI_ID_2 " +
               "                              and v.PPV_ID=sv2.PPV_ID " +
               "                              and sv2.SWG_ID=sv.SWG_ID) ";
         sql = db.prepareSql(sql);
         sql = String.format(sql, poiIds, poiIds);
         // Every end that the query reports as not lying at the end of the port hierarchy is
         // dropped from the list.
         try (Statement s = db.createStatement(); ResultSet rs = s.executeQuery(sql)) {
            while (rs.next()) {
               long poiId_ = rs.getLong(1);
               long swgId_ = rs.getLong(2);
               for (SWGEND swgEnd : lst) {
                  if (swgEnd.swgId == swgId_ && swgEnd.poiId == poiId_) {
                     // The loop is left right after removal because changing the list during a
                     // for-each and continuing would throw a ConcurrentModificationException. Only
                     // one matching end is removed per result row.
                     lst.remove(swgEnd);
                     break;
                  }
               }
            }
         }
         // 4. Enden formatieren:
         int c = 0;
         for(SWGEND swgEnd : lst) {
            if (c >= 2) {
               // The two trailing spaces match the ", " that is cut below. For example, "A, B, ...
               // " becomes "A, B, ...", and "A, " becomes "A".
               strRet += "...  ";
               break;
            }
            if(swgEnd.poiId != poiId)
               strRet += swgEnd.poiName + ", ";
            c++;
         }
         // The length check keeps the cut from failing when nothing was appended, for example when
         // the only end examined was the port itself.
         if(strRet.length() > 2)
            strRet = strRet.substring(0, strRet.length() - 2);
         return strRet;
      } catch (SQLException ex) {
         OdErrorLogger.logThrowable(ex);
         return strRet;
      }
   }
   /**
    * Returns a grouped list of values from a database query.
    * @param attributeType TextRegelAttribConstant as a key for a reused PreparedStatement
    * @param sql SQL statement contains 1-4 parameters for the netObjId
    * @param maxRows maximum number of rows
    * @param id netObjId
    * @return a grouped list of values
    */
   private String getOneValue(TextRegelAttrib attributeType, String sql, int maxRows, long... id) {
      StringBuilder stringBuilder = new StringBuilder(maxRows);
      try {
         IfcaDatabase db = getDatabase();
         // The number of bound ids is part of the key. Statements for the same attribute type with
         // different parameter counts are therefore cached separately.
         String key = getPreparedStatementKey(attributeType) + "." + id.length;
         PreparedStatement ps = getDatabase().getPreparedStatement(key, db.prepareSql(sql));
         // The statement is shared through the database cache. Setting its parameters and reading
         // its result must not interleave with another thread using the same key.
         synchronized (ps) {
            for (int i = 1; i <= id.length; i++)
               ps.setLong(i, id[i - 1]);
            try (ResultSet rs = ps.executeQuery()) {
               // At most maxRows rows are read, with any further rows ignored. For example,
               // maxRows 2 with rows A, B, C gives "A, B".
               for (int row = 0; row < maxRows && rs.next(); row++) {
                  if (row > 0)
                     stringBuilder.append(", ");
                  stringBuilder.append(rs.getString(1));
               }
            }
         }
      } catch (SQLException ex) {
         OdErrorLogger.logThrowable(ex);
      }
      // An empty result, or one that failed with a logged SQLException, is reported as null rather
      // than "".
      if (stringBuilder.length() == 0)
         return null;
      return stringBuilder.toString();
   }
   /**
    * The key is used to select a PreparedStatement in the getOneValue method. It is for reusing
    * the PreparedStatements instead of always creating new PreparedStatements.
    * Instead of the SQL String a shorter key is used, built from the class name and the
    * attribute type; for SQL attributes the short name and the id of the attribute are appended.
    *
    * @param ruleAttributeProperty attributeType index
    * @return key for PreparedStatement of this attribute type
    */
   private String getPreparedStatementKey(TextRegelAttrib ruleAttributeProperty) {
      StringBuilder stringBuilder = (new StringBuilder(RuleAttributeMethods.class.getName() +
            "#getOneValue."))
            .append(ruleAttributeProperty);
      // SQL attributes share one type value, so the short name and ATD_ID are appended to keep
      // each SQL attribute's statement distinct.
      if(ruleAttributeProperty instanceof TextRegelAttribSql) {
         TextRegelAttribSql ruleSQLAttributeProperty = (TextRegelAttribSql)ruleAttributeProperty;
         stringBuilder.append("_").append(ruleSQLAttributeProperty.getAtdKurz()).
               append(ruleSQLAttributeProperty.getAtdId());
      }
      return stringBuilder.toString();
   }
   /**
    * Provides SQL attributes for the given label type. This is a list of TextRegelAttribSql objects sorted by ATD_NAME.
    * @param textRuleType the rule type for which the attributes should be found
    * @return the list of TextRegelAttribSql objects sorted by ATD_NAME
    */
   public List<TextRegelAttrib> getSQLRuleAttributeProperties(TextRegelType textRuleType) {
      List<TextRegelAttrib> sqlAttributes = new ArrayList<>(2);
      CatalogFactory catalogFactory = CatalogFactory.getFactory(getDatabase(), CatalogFactory.class);
      try {
         String sql = "select ATD_ID, ATD_NAME, ATD_KURZ, REG_OBJ, ATD_SQL from INFOCABLE.TEXT_REGEL_ATTRIB_SQL" +
            " where REG_OBJ=? " +
            " ORDER BY ATD_NAME";
         IfcaDatabase db = getDatabase();
         PreparedStatement ps = db.getPreparedStatement(RuleAttributeMethods.class + "#getSQLAttributes", db.prepareSql(sql));
         synchronized(ps) {
            ps.setInt(1, textRuleType.getDatabaseConstant());
            try(ResultSet rs = ps.executeQuery()) {
               while(rs.next()) {
                  // Cached SQL attributes are reused; only ids missing from the catalog cache are
                  // built from the row.
                  TextRegelAttribSql textRegelAttribSql = catalogFactory.getTextRegelAttribSql(rs.getInt(1));
                  if(isNull(textRegelAttribSql)) {
                     textRegelAttribSql = catalogFactory.createTextRegelAttribSql(
                           rs.getLong(1), rs.getString(2),
                           rs.getString(3), rs.getLong(4), rs.getString(5));
                  }
                  sqlAttributes.add(textRegelAttribSql);
               }
            }
         }
      } catch (SQLException ex) {
         OdErrorLogger.logThrowable(ex);
      }
      return sqlAttributes;
   }
    /**
    * Provides information for a SQL attribute by its id as a TextRegelAttribSql object.
    * @param atdId the attribute's id
    * @return TextRegelAttribSql object or null when there is no object for the specified id
    */
   public TextRegelAttrib getTextRegelAttribSQL(long atdId) {
      CatalogFactory catalogFactory = CatalogFactory.getFactory(getDatabase(), CatalogFactory.class);
      TextRegelAttrib ruleProperty = catalogFactory.getTextRegelAttribSql(atdId);
      // The table is read only on a cache miss. A missing row or a SQL failure leaves the result
      // null.
      if(isNull(ruleProperty)) {
         try {
            String sql = "select ATD_ID, ATD_NAME, ATD_KURZ, REG_OBJ, ATD_SQL from INFOCABLE.TEXT_REGEL_ATTRIB_SQL where ATD_ID=?";
            IfcaDatabase db = getDatabase();
            PreparedStatement ps = db.getPreparedStatement(RuleAttributeMethods.class + "#getSQLAttribute", db.prepareSql(sql));
            synchronized(ps) {
               ps.setLong(1, atdId);
               try(ResultSet rs = ps.executeQuery()) {
                  if(rs.next()) {
                     ruleProperty = catalogFactory.createTextRegelAttribSql(rs.getLong(1), rs.getString(2),
                           rs.getString(3), rs.getLong(4), rs.getString(5));
                  }
               }
            }
         } catch (SQLException ex) {
            OdErrorLogger.logThrowable(ex);
         }
      }
      return ruleProperty;
   }
   /**
    * When the Structure of the Instance matches the Structures of the rule and when the kat-id is included in the rule
    * this method returns 'true' which means, the rule is applicable.
    *
    * @param textRule  TextRegel which determines the structures and the kat-ids that matches
    * @param instance  Instance of which the application of the rule should be tested
    * @return  true, when the rule is applicable, otherwise false
    */
   public boolean isRuleApplicable(TextRegel textRule, Instance instance) {
      HashMap<Structure, Collection<Long>> structureMap = textRule.getValidStructures();
      // A null instance is never applicable. A catalog id of 0 in the list for the instance's
      // structure admits every catalog object of that structure. Otherwise the catalog id may
      // appear in the list of any structure of the rule, not only its own.
      boolean isRuleApplicable = nonNull(instance) && structureMap.containsKey(instance.getCatalogObject().getStructure()) &&
            (structureMap.get(instance.getCatalogObject().getStructure()).contains(0L) ||
             structureMap.values().stream().anyMatch(idList -> idList.contains(instance.getCatalogObject().getId())));
      return isRuleApplicable;
   }
   /**
    * Provides all attributes of the rules that are applied to oldInstance and applicable to newInstance.
    * @param newInstance the instance for which the applicable rules should be found
    * @param oldInstance the instance whose applied rules are examined
    * @return a collection of attributes that could be used
    */
   public Collection<RuleAttribute> getAttributesOfApplicableRules(Instance newInstance, Instance oldInstance) {
      // A set is used so that attributes shared by several applied rules appear once.
      Collection<RuleAttribute> attributes = new HashSet<>(2);
      try {
         // Rules are taken from oldInstance's existing texts and then tested against newInstance.
         // A SQL failure is logged and yields whatever was collected so far.
         for (TextRegel rule : getAppliedRules(oldInstance)) {
            if(isRuleApplicable(rule, newInstance)) {
               attributes.addAll(rule.getRuleAttributes());
            }
         }
      } catch (SQLException ex) {
         OdErrorLogger.logThrowable(ex);
      }
      return attributes;
   }
   /**
    * Provides all rules that are already applied to an instance.
    * @param oldInstance the instance for which the applied rules should be found
    * @return all rules that are already applied to the instance
    * @throws SQLException
    */
   private Collection<TextRegel> getAppliedRules(Instance oldInstance) throws SQLException  {
      IfcaDatabase db = getDatabase();
      Collection<TextRegel> rules = new HashSet<>(2);
      String sql = "select distinct a.REG_ID from INFOCABLE.TEXT_KTI_BASE~ t, "
            + "INFOCABLE.TEXT_REGEL_ATTRIB a where t.KTI_ID=? and t.ATT_ID=a.ATT_ID";
      PreparedStatement ps = db.getPreparedStatement(getClass().getSimpleName() +
            "#getAppliedRules", db.prepareSql(sql));
      synchronized(ps) {
         ps.setLong(1, oldInstance.getId());
         try(ResultSet rs = ps.executeQuery()) {
            while(rs.next()) {
               // A rule id without a matching rule may add null to the set.
               TextRegel textRegel = TextRegelMethods.getInstance(db).getTextRegel(rs.getLong(1));
               rules.add(textRegel);
            }
         }
      }
      return rules;
   }
}
