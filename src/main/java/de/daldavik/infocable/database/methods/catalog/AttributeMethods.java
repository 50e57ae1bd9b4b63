/*
 * Loads catalog attributes and their allowed values from the INFOCABLE tables and attaches them to
 * structures, catalog objects and attributes. Label texts come from the LABEL column named after
 * the default locale's language, joined with an outer join so rows without a label still appear.
 * Each method fetches its prepared statement from the database by a key and locks on it while
 * binding and reading, because the same statement object is shared. Loaders for structures,
 * catalog objects and attributes skip their query once the target reports its attributes or values
 * as added, and getAttributes(CatalogObject) fills in values only after it has added the
 * attributes.
 */
package de.daldavik.infocable.database.methods.catalog;

import de.daldavik.core.database.Database;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.database.IfcaDatabaseMethods;
import de.daldavik.infocable.model.catalog.Attribute;
import de.daldavik.infocable.model.catalog.AttributeValue;
import de.daldavik.infocable.model.catalog.CatalogObject;
import de.daldavik.infocable.model.catalog.Structure;
import de.daldavik.infocable.model.constants.AttributeConstants;
import de.daldavik.infocable.model.constants.AttributeValueConstants;
import de.daldavik.infocable.model.factory.AttributeFactory;
import de.daldavik.infocable.model.records.TknArt;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Optional;
import java.util.function.BiPredicate;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/**
 * One instance per database, registered on that database by getInstance and reused from there.
 */
public class AttributeMethods extends IfcaDatabaseMethods {
	
	/**
	 * Private so that instances are only created and registered through getInstance.
	 */
	private AttributeMethods(Database database) {
		
		super(database);
		
	}
	
	/**
	 * Returns the instance already registered on the database, or creates one and registers it so
	 * later calls get the same object.
	 */
	public static AttributeMethods getInstance(Database database) {
		
		AttributeMethods attributeMethods = database.getDatabaseMethods(AttributeMethods.class);
		if (Objects.isNull(attributeMethods)) {
			
			attributeMethods = new AttributeMethods(database);
			
			database.addDatabaseMethods(attributeMethods);
			
		}
		
		return attributeMethods;
		
	}
	
	/**
	 * Asks the factory's cache first and queries only when it returns null; a missing row gives
	 * null. FEST is passed as true when the column is 0.
	 */
	public Attribute getAttributeById(long atId ) throws SQLException {
		
		IfcaDatabase db = this.getDatabase();
		AttributeFactory attributeFactory = AttributeFactory.getFactory(db, AttributeFactory.class);
		Attribute attribute = attributeFactory.getAttribute(atId);
		
		if (Objects.isNull(attribute)) {
			
			final String language = Locale.getDefault().getLanguage();
			// The language code becomes the label column name, so a default locale of "de" selects
			// l.de.
			final String sql = String.format("select a.AT_ID, a.NAME, a.FEST, a.RFOLGE, a.LABEL_ID, l.%s, a.GUITYP from INFOCABLE.LABEL l, INFOCABLE.ATTRIBUT a where a.AT_ID=? and a.LABEL_ID=l.LABEL_ID(+)", language);
			// The key includes the language because the SQL text differs per language, so each
			// language gets its own cached statement.
			final PreparedStatement ps = db.getPreparedStatement(this.getClass()+"#getAttributeById."+language, sql );
			
			// The statement is shared, so binding and executing must not interleave with another
			// thread using it.
			synchronized (ps) {
				
				ps.setLong(1, atId);
				
				try (ResultSet rs = ps.executeQuery()) {
					
					// Only the first row is used; the result depends on at most one attribute
					// having this id.
					if (rs.next()) {
						
						attribute = attributeFactory.createAttribute(rs.getLong(1), rs.getString(2), rs.getInt(3)==0, rs.getInt(4), rs.getLong(5), rs.getString(6), rs.getString(7));
						
					}
					
				}
				
			}
			
		}
		
		return attribute;
		
	}
	
	/**
	 * Always queries without a cache lookup and returns only the first matching row, or null.
	 * getAttributes(String) returns every attribute with the name instead.
	 */
	public Attribute getAttributeByName(String name) throws SQLException {
		
		IfcaDatabase db = this.getDatabase();
		final String language = Locale.getDefault().getLanguage();
		final String sql = String.format("select a.AT_ID, a.NAME, a.FEST, a.RFOLGE, a.LABEL_ID, l.%s, a.GUITYP from INFOCABLE.LABEL l, INFOCABLE.ATTRIBUT a where a.NAME=? and a.LABEL_ID=l.LABEL_ID(+)", language);
		final PreparedStatement ps = db.getPreparedStatement(this.getClass()+"#getAttributeByName."+language, sql );
		
		synchronized (ps) {
			
			ps.setString(1, name);
			
			try (ResultSet rs = ps.executeQuery()) {
				
				if (rs.next()) {
					
					AttributeFactory attributeFactory = AttributeFactory.getFactory(db, AttributeFactory.class);
					return attributeFactory.createAttribute(rs.getLong(1), rs.getString(2), rs.getInt(3)==0, rs.getInt(4), rs.getLong(5), rs.getString(6), rs.getString(7));
					
				}
				
			}
			
		}
		
		return null;
		
	}
	
	/**
	 * Same cache-then-query pattern as getAttributeById, but for one attribute value.
	 */
	public AttributeValue getAttributeValueById(long wertId) throws SQLException {
		
		IfcaDatabase db = this.getDatabase();
		AttributeFactory attributeFactory = AttributeFactory.getFactory(db, AttributeFactory.class);
		AttributeValue attributeValue = attributeFactory.getAttributeValue(wertId);
		
		if (Objects.isNull(attributeValue)) {
			
			final String language = Locale.getDefault().getLanguage();
			final String sql = String.format("select aw.WERT_ID, aw.WERT, aw.FEST, aw.STANDARD, aw.LABEL_ID, l.%s, aw.RFOLGE, aw.AT_ID from INFOCABLE.LABEL l, INFOCABLE.ATTWERT aw where ?=aw.WERT_ID and aw.LABEL_ID=l.LABEL_ID(+)", language);
			final PreparedStatement ps = db.getPreparedStatement(this.getClass()+"#getAttributeValueById."+language, sql);
			
			synchronized (ps) {
				
				ps.setLong(1, wertId);
				
				try (ResultSet rs = ps.executeQuery()) {
					
					if (rs.next()) {
						
						// STANDARD counts as true when it is 1, as in the value loaders below.
						// The parent attribute is resolved through
						// getAttributeById, which may hit the cache or run a second query.
						attributeValue = attributeFactory.createAttributeValue(rs.getLong(1), rs.getString(2), rs.getInt(3)==0, rs.getInt(4)==1, rs.getLong(5), rs.getString(6), rs.getInt(7), this.getAttributeById(rs.getLong(8)));
						
					}
					
				}
				
			}
			
		}
		
		return attributeValue;
		
	}
	
	/**
	 * Liste aller Eigenschaften der Struktur
	 * @param structure
	 * @return
	 * @throws SQLException
	 */
	
	public Collection<Attribute> getAttributes( final Structure structure ) throws SQLException {
		// Runs the query only while the structure reports no attributes added. The attributes are
		// built with the constructor directly, not through the factory.
		if (structure.isAttributesAdded()==false) {
			
			String sql = "select a.AT_ID, a.NAME, a.FEST, a.RFOLGE, a.LABEL_ID, l.%s, a.GUITYP from INFOCABLE.LABEL l, INFOCABLE.ATTRIBUT a, "
					+ "     INFOCABLE.ST_AT s where ST_ID=? and s.AT_ID=a.AT_ID and a.LABEL_ID=l.LABEL_ID(+)";
			sql = String.format(sql, Locale.getDefault().getLanguage());
			
			final IfcaDatabase db = this.getDatabase();
			final PreparedStatement ps = db.getPreparedStatement(this.getClass().getSimpleName()+".getAttributes", sql);
			
			synchronized (ps) {
				
				// The structure id is bound as an object, so its JDBC type follows the value
				// returned by getId.
				ps.setObject(1, structure.getId());
				try (final ResultSet rs = ps.executeQuery()) {
					
					while (rs.next()) {
						
						final Attribute attribute= new Attribute( rs.getLong(1), rs.getString(2), rs.getInt(3)==0, rs.getInt(4), rs.getLong(5), rs.getString(6),
								rs.getString(7) );
						structure.add( attribute );
						
					}
					
					// Values are loaded in one batch only if the structure now reports attributes
					// added; otherwise a later call repeats the whole query.
					if (structure.isAttributesAdded()) {
						
						this.setAttributValues(structure.getAttributes());
						
					}
					
				}
				
			}
			
		}
		
		return structure.getAttributes();
		
	}
	
	/**
	 * Liste der erlaubten Eigenschaftswerte
	 * @param attribute
	 * @return
	 * @throws SQLException
	 */
	
	public Collection<AttributeValue> getAttributeValues( final Attribute attribute ) throws SQLException {
		// Loads the attribute's full range of values once and returns the attribute's collection
		// afterwards. nvl falls back to WERT when the locale's label is null.
		if (attribute.isValuesAdded()==false) {
			
			final IfcaDatabase db = this.getDatabase();
			            
			String sql = "select a.AT_ID, WERT_ID, WERT, FEST, STANDARD, "
			           + "       a.LABEL_ID, nvl(l.%s, WERT), RFOLGE from INFOCABLE.LABEL l, INFOCABLE.ATTWERT a where a.AT_ID=? and a.LABEL_ID=l.LABEL_ID(+)";
			sql = String.format(sql, Locale.getDefault().getLanguage());
			final PreparedStatement ps = db.getPreparedStatement(this.getClass()+"#getAttributeValues", sql);
						
			synchronized (ps) {

				ps.setLong(1, attribute.getId());
				
				try (final ResultSet rs = ps.executeQuery()) {
					
					while (rs.next()) {
						
						// FEST 0 means true and STANDARD 1 means true; the new values point back
						// to this attribute as parent.
						attribute.add(new AttributeValue( rs.getLong(2), rs.getString(3), rs.getInt(4) == 0, rs.getInt(5) == 1, rs.getLong(6), rs.getString(7),
								rs.getInt(8), attribute));
						
					}
					
				}
				
			}
			
		}
		
		return attribute.getValues();
		
	}
	
	/**
	 * Belegt die Attribute, deren Werte noch fehlen, mit den erlaubten Eigenschaftswerten
	 * @param attributes
	 * @throws SQLException
	 */
	
	public void setAttributValues( final Collection<Attribute> attributes ) throws SQLException {
		
		// Only attributes whose values are still missing are queried, so a collection where all
		// have values runs no SQL.
		List<Long> atIds = attributes.stream().filter(a -> a.isValuesAdded()==false).map(Attribute::getId).collect(Collectors.toList());
		if (atIds.size() > 0) {
			
			final IfcaDatabase db = this.getDatabase();
			
			String sql = "select a.AT_ID, WERT_ID, WERT, FEST, STANDARD, "
					+ "       a.LABEL_ID, nvl(l.%s, WERT), RFOLGE from INFOCABLE.LABEL l, INFOCABLE.ATTWERT a where a.AT_ID in (%s) and a.LABEL_ID=l.LABEL_ID(+)";
			
			// The id list is put straight into the IN clause: [3, 7] becomes "3, 7" after the
			// regex strips the brackets. The values are longs, so only numbers and separators
			// reach the SQL.
			sql = String.format(sql, Locale.getDefault().getLanguage(), atIds.toString().replaceAll("^\\[|\\]$", ""));
			
			// A plain statement is used because the length of the IN list changes from call to
			// call, so no single prepared text fits.
			try (Statement s = db.createStatement(); ResultSet rs = s.executeQuery(sql)) {
				
				while (rs.next()) {
					
					// Each row goes to the first attribute with the same id; break stops the scan,
					// so if an id appears twice in the collection only its first attribute
					// receives the values.
					for ( Attribute attribute : attributes) {
						
						if ( attribute.getId() == rs.getLong(1)) {
							
							AttributeValue value = new AttributeValue( rs.getLong(2),
									rs.getString(3), rs.getInt(4)==0, rs.getInt(5)==1, rs.getLong(6),
									rs.getString(7), rs.getInt(8), attribute );
							attribute.add(value);
							break;
							
						}
						
					}
					
				}
				
			}
			
		}
		
	}
	
	/**
	 * Technische Art aus dem Attribut SYMBOLCELL
	 * @param catalogObject
	 * @param defaultValue
	 * @return
	 * @throws SQLException 
	 */
	
	public TknArt getTknArt( final CatalogObject catalogObject, TknArt defaultValue ) throws SQLException {
		
	      // Selects the attribute named SYMBOLCELL through the shared predicate helper.
	      Predicate<Attribute> predicateSymbolcell = AttributeConstants.predicateAttribute("SYMBOLCELL");

	      //	SYMBOLCELL
		  final Collection<AttributeValue> attributeValues = this.getAttributeValues( catalogObject, predicateSymbolcell);	      
		  // Only the first value of that attribute is converted. With no such attribute or no
		  // values, defaultValue is returned.
		  return attributeValues.stream()
				  .findFirst()
				  .map( attributeValue -> AttributeValueConstants.getTknArtFromAttributValue(attributeValue, defaultValue ))
	              .orElse(defaultValue);
		
	}
	
	/**
	 * Loads the object's attributes if needed and returns the first value for which the predicate
	 * holds on its parent attribute and itself, or null.
	 */
	public AttributeValue getAttributeValue( CatalogObject object, BiPredicate<Attribute, AttributeValue> predicate ) throws SQLException {
		
		return this.getAttributes(object).stream()
				.flatMap( a -> a.getValues().stream() )
		          .filter( v -> predicate.test(v.getParent(), v) )
		          .findFirst()
		          .orElse(null);
		
	}

	/**
	 * Werte des Attributes, das mit dem Prädikat ermittelt wird
	 * @param object
	 * @param predicateAttribute
	 * @return
	 * @throws SQLException 
	 */
	
	public Collection<AttributeValue> getAttributeValues( CatalogObject object,  Predicate<Attribute> predicateAttribute ) throws SQLException {
		// With no matching attribute, the result is an empty immutable list rather than null.
		Attribute attribute = this.getAttribute(object, predicateAttribute);
		return Optional.ofNullable(attribute)
		               .map(Attribute::getValues)
		               .orElse(Collections.emptyList());
		
	}

	/**
	 * 	Attribut des Objektes ermitteln, welches mit dem Prädikat ermittelt wird
	 * @param object Objekt
	 * @param predicateAttribute Prädikat
	 * @return Attribut
	 * @throws SQLException 
	 */
	
	public Attribute getAttribute( CatalogObject object,  Predicate<Attribute> predicateAttribute ) throws SQLException {
		
		// Returns the first match in the stored order, which for freshly loaded attributes is
		// level, then RFOLGE. Returns null when nothing matches.
		return this.getAttributes(object)
				.stream().filter(predicateAttribute) // filtern
				.findFirst()
				.orElse(null);
		
	}
	
	/**
	 * Liste aller Eigenschaften des Katalogobjektes sortiert nach Ebene und Reihenfolge
	 * @param catalogobject Katalogobjekt
	 * @return
	 * @throws SQLException 
	 */
	
	public Collection<Attribute> getAttributes( final CatalogObject catalogobject ) throws SQLException {
		
		// The subquery walks STRUKTUR from the object's structure through CONNECT BY and gives
		// each structure its LEVEL, 1 for the start. Only attributes of those structures that have
		// a value assigned to this object in KTWERT are kept, and distinct removes repeats caused
		// by several assigned values.
		if (catalogobject.isAttributesAdded()==false) {
			
			String sql = "select distinct a.AT_ID, a.NAME, a.FEST, a.RFOLGE, a.LABEL_ID, l.%s, a.GUITYP, sr.l \"LEVEL\" "
					+ "from INFOCABLE.LABEL l, INFOCABLE.ATTRIBUT a, "
					+ "     INFOCABLE.ATTWERT w, INFOCABLE.KTWERT kw, INFOCABLE.ST_AT sa,  "
					+ " (select st_id, level l "
					+ "from struktur "
					+ "start with st_id=? "
					+ "connect by PRIOR parent=child)sr "
					
					+ "where KT_ID=? and kw.WERT_ID=w.WERT_ID and w.AT_ID=a.AT_ID and a.AT_ID=sa.AT_ID " 
					+ "and sa.ST_ID=sr.ST_ID and a.LABEL_ID=l.LABEL_ID(+)"
					+ "order by 8, 4";
			
			sql = String.format(sql, Locale.getDefault().getLanguage());
			
			final IfcaDatabase db = this.getDatabase();
			final PreparedStatement ps = db.getPreparedStatement(this.getClass().getSimpleName()+".getAttributes#CatalogObject", sql);

			synchronized (ps) {
				
				// The first placeholder sits in the subquery and takes the structure id; the
				// second is KT_ID and takes the object id.
				ps.setObject(1, catalogobject.getStructure().getId());
				ps.setObject(2, catalogobject.getId());
				
				try (final ResultSet rs = ps.executeQuery()) {
					
					// The do-while loads values only when at least one attribute row came back.
					if (rs.next()) {
						
						do {
							
							final Attribute attribute= new Attribute( rs.getLong(1), rs.getString(2), rs.getInt(3)==0, rs.getInt(4), rs.getLong(5), rs.getString(6),
									rs.getString(7), rs.getInt(8) );
							catalogobject.add( attribute );
							
						} while (rs.next());
						
						// Values come from the per-object loader, so these attributes hold only
						// the values assigned to this object, not their full range.
						this.setAttributValues( catalogobject );
						
					}
					
				}
				
			}
			
		}
		
		return catalogobject.getAttributes();
		
	}
	
	/**
	 * Fügt die Werte zu einem Attribut hinzu
	 * @param attribute
	 * @throws SQLException
	 */
	
	public void setAttributRangeOfValues( final Attribute attribute ) throws SQLException {
		
		final IfcaDatabase db = this.getDatabase();
            
		String sql = "select a.AT_ID, a.WERT_ID, WERT, FEST, STANDARD, a.LABEL_ID, nvl(l.%s, WERT), RFOLGE "
		           + "from INFOCABLE.LABEL l, INFOCABLE.ATTWERT a where a.AT_ID=? and a.LABEL_ID=l.LABEL_ID(+)";
		
		sql = String.format(sql, Locale.getDefault().getLanguage());
		final PreparedStatement ps = db.getPreparedStatement(this.getClass().getSimpleName()+".setAttributRangeOfValues#CatalogObject", sql);

		synchronized (ps) {
			
			ps.setLong( 1, attribute.getId() );
			
			try (final ResultSet rs = ps.executeQuery()) {
				
				while (rs.next()) {
					
					AttributeValue attributeValue = new AttributeValue( rs.getLong(2), rs.getString(3),
																				rs.getInt(4)==0, rs.getInt(5)==1, rs.getLong(6), rs.getString(7),
																				rs.getInt(8), attribute);
						attribute.add( attributeValue );
						
					}
					
				}

		}
		
	}
	
	/**
	 * Belegt die Attribute von Katalogobjekt mit den Werten
	 * @param catalogobject
	 * @throws SQLException
	 */
	
	public void setAttributValues( final CatalogObject catalogobject ) throws SQLException {
		
		final IfcaDatabase db = this.getDatabase();
		            
		String sql = "select a.AT_ID, a.WERT_ID, WERT, FEST, STANDARD, "
		           + "       a.LABEL_ID, nvl(l.%s, WERT), RFOLGE from INFOCABLE.LABEL l, INFOCABLE.KTWERT kw, INFOCABLE.ATTWERT a where a.AT_ID=?"
		           + " and a.WERT_ID=kw.WERT_ID and KT_ID=? and a.LABEL_ID=l.LABEL_ID(+)";
		sql = String.format(sql, Locale.getDefault().getLanguage());
		final PreparedStatement ps = db.getPreparedStatement(this.getClass().getSimpleName()+".setAttributValues#CatalogObject", sql);
		
		for ( Attribute attribute : catalogobject.getAttributes() ) {
			
			synchronized (ps) {

				ps.setLong( 1, attribute.getId() );
				ps.setLong(2, catalogobject.getId());
				
				try (final ResultSet rs = ps.executeQuery()) {
					
					while (rs.next()) {
						
						AttributeValue attributeValue = new AttributeValue( rs.getLong(2), rs.getString(3),
								rs.getInt(4)==0, rs.getInt(5)==1, rs.getLong(6), rs.getString(7),
								rs.getInt(8), attribute);
						attribute.add( attributeValue );
						
					}
					
				}

			}
			
		}
		
	}
	
	/**
	 * Vorauswahl der Attributwerte anhand des Objektes
	 * @param attribute
	 * @param catalogObject
	 * @throws SQLException 
	 */
	public Collection<AttributeValue> preSelection( final Attribute attribute, final CatalogObject catalogObject ) throws SQLException {
		
		// Finds which values of the attribute are assigned to the object and returns the matching
		// objects from the attribute's full range. An id not found there adds null to the result.
		final Collection<AttributeValue> values = new ArrayList<>(2);
		
		final IfcaDatabase db = this.getDatabase();
		
		final String sql = "select w.WERT_ID from INFOCABLE.KTWERT kw, INFOCABLE.ATTWERT w "
				+ "where w.AT_ID=? and w.WERT_ID=kw.WERT_ID and kw.KT_ID=?";
		
		final PreparedStatement ps = db.getPreparedStatement(this.getClass().getSimpleName()+".preSelection", sql);

		synchronized (ps) {
			
			ps.setObject(1, attribute.getId() );
			ps.setObject(2, catalogObject.getId() );
			
			try (final ResultSet rs = ps.executeQuery()) {
				
				while (rs.next()) {
					
					final long wertId = rs.getLong(1);
					// The range is loaded at most once, on the first row, because the flag is set
					// afterwards. With no rows the attribute is left untouched.
					if (attribute.isValuesAdded()==false) {
						
						this.setAttributValues(Arrays.asList(attribute));
						
					}
					
					values.add( attribute.getValues().stream()
							.filter( v -> v.getId() == wertId )
							.findFirst().orElse(null) );
					
				}
				
			}

		}
		
		return values;
		
	}
	
	/**
	 * Eigenschaften anhand des Namen in der Datenbank. Man erhält mehrere, wenn man mehrere Strukturen vergleicht
	 * @param attributeName eindeutiger attributName
	 * @return Eigenschaften mit diesem Namen
	 * @throws SQLException 
	 */
	public Collection<Attribute> getAttributes( final String attributeName ) throws SQLException {
		
		// Builds new Attribute objects on every call, one per row with this name, and returns an
		// empty list when none match.
		Collection<Attribute> attributes = new ArrayList<>(2);
		
		final String sql = String.format("select a.AT_ID, a.NAME, a.FEST, a.RFOLGE, a.LABEL_ID, l.%s, a.GUITYP "
				+ "from INFOCABLE.LABEL l, INFOCABLE.ATTRIBUT a "
				+ "where a.NAME=? "
				+ " and a.LABEL_ID=l.LABEL_ID(+)", Locale.getDefault().getLanguage());
		
		final IfcaDatabase db = this.getDatabase();
		final PreparedStatement ps = db.getPreparedStatement(this.getClass().getSimpleName()+".getAttributes#ByAttributeName", sql);

		synchronized (ps) {

			ps.setObject(1, attributeName);
			try (final ResultSet rs = ps.executeQuery()) {
				
				while (rs.next()) {
					final Attribute attribute= new Attribute( rs.getLong(1), rs.getString(2), rs.getInt(3)==0, rs.getInt(4), rs.getLong(5), rs.getString(6),
							rs.getString(7) );
					attributes.add(attribute);
					
				}
				
			}
			
		}
		
		return attributes;
		
	}

	/**
	 * Eigenschaftswerte anhand des Namen in der Datenbank. Man erhält mehrere, wenn man mehrere Strukturen vergleicht
	 * @param attributeName eindeutiger attributName
	 * @param valueName Wert, nur bedingt eindeutig, zB grau
	 * @return alle passenden Eigenschaftswerte
	 * @throws SQLException 
	 */
	
	public Collection<AttributeValue> getAttributeValues( final String attributeName, final String valueName ) throws SQLException {
		
		// Loads the values of all same-named attributes in one batch, then keeps values whose text
		// equals valueName exactly, so "grau" does not match "Grau".
		Collection<Attribute> attributes = this.getAttributes(attributeName);
		this.setAttributValues(attributes);
		
		return attributes.stream().flatMap( a -> a.getValues().stream() )
				.filter( v -> v.getValue().equals(valueName) )
				.collect(Collectors.toList());
				
	}
	
	/**
	 * Liste der Panel- und Tabellen-Eigenschaften, sortiert nach Ebene und Reihenfolge
	 * @param catalogobject
	 * @return
	 * @throws SQLException 
	 */
	
	public List<Attribute> getAttributePanelsTables( final CatalogObject catalogobject ) throws SQLException{
		
		// Collects PANEL and TABLE attributes from the structure hierarchy of the object, whether
		// or not the object has values for them.
		final List<Attribute> list = new ArrayList<>(2);
		
		// SQL orders panels before tables, then by level and RFOLGE.
		final String sql = String.format("select a.AT_ID, a.NAME, a.FEST, a.RFOLGE, a.LABEL_ID, l.%s, a.GUITYP , sr.l \"LEVEL\""
				+ "from INFOCABLE.st_at s, INFOCABLE.attribut a, INFOCABLE.label l,"
				+ "(select st_id, level l from struktur start with st_id=? connect by PRIOR parent=child)sr "
				+ "where s.st_id = sr.st_id and s.at_id = a.at_id and a.guityp in ('PANEL', 'TABLE')"
				+ "and a.label_id=l.label_id(+) "
				+ "order by DECODE(GUITYP, 'PANEL', 0, 1), 8, a.RFOLGE", Locale.getDefault().getLanguage());
		
		final IfcaDatabase db = this.getDatabase();
		final PreparedStatement ps = db.getPreparedStatement(this.getClass().getSimpleName()+".getAttributePanelsTables", sql);

		synchronized (ps) {

			ps.setObject(1, catalogobject.getStructure().getId());
			try (final ResultSet rs = ps.executeQuery()) {
				
				// The do-while only collects rows; an empty result gives an empty list.
				if (rs.next()) {
					
					do {
						final Attribute attribute= new Attribute( rs.getLong(1), rs.getString(2), rs.getInt(3)==0, rs.getInt(4), rs.getLong(5), rs.getString(6),
								rs.getString(7), rs.getInt(8));
						list.add( attribute );
						
					}while (rs.next());
					
				}

			}
			
		}
		
		// The Java sort by level, then order, overrides the SQL ordering. Because sorting an
		// ordered stream is stable, panels stay before tables only when level and order tie. A
		// panel at level 2 and a table at level 1 end up with the table first.
		return list.stream().sorted(( a1, a2 ) -> {
			
		    int higherAttributeOrder = Integer.compare(a1.getLevel(), a2.getLevel());
		    if (higherAttributeOrder == 0) {
		    	
		        return Integer.compare(a1.getOrder(), a2.getOrder());
		        
		    }else {
		    	
		    	return higherAttributeOrder;
		    	
		    }
		    
		}).collect(Collectors.toList());
		
	}

}
