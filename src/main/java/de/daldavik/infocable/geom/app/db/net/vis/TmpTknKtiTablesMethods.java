/*
 * Manages the temp tables listed in TmpTknKtiTable for the TmpTableMethods base class. It supplies
 * their names, creates each one from the shared CREATE_TMP_TKN_KTI block and adds indices, and
 * removes the rows of a single floor, area or building.
 */
package de.daldavik.infocable.geom.app.db.net.vis;

import de.daldavik.core.database.Database;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.database.methods.table.TmpTableMethods;
import de.daldavik.infocable.model.infrastructure.Area;
import de.daldavik.infocable.model.infrastructure.Building;
import de.daldavik.infocable.model.infrastructure.Floor;
import de.daldavik.infocable.model.infrastructure.Locality;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Arrays;

class TmpTknKtiTablesMethods extends TmpTableMethods {
	
	
	//**********************************************************************************************
	// Constructor
	
	/**
	 * @param database	eigene Datenbankverbindung
	 */
	TmpTknKtiTablesMethods( Database database ) {
		super( database );
	}

	
	//**********************************************************************************************
	// Public methods
	
	/**
	 * Namen der Tabellen aus {@code TmpTknKtiTable}.
	 * 
	 */
	@Override
	public Iterable<String> getTmpTableNames() {		
		// The lambda builds a new stream for each iterator() call, so callers may iterate
		// repeatedly. Names come straight from the enum constants.
		return () -> 
			Arrays
			.stream( TmpTknKtiTable.values() )
			.map( TmpTknKtiTable::name )
			.iterator();
	}
	
	
	/**
	 * @param tmpTableName	Name der zu erzeugenden Tabelle
	 */
	@Override
	protected void createTmpTable( String tmpTableName ) 
			throws SQLException {
		
		final IfcaDatabase db = getDatabase(); 
		
		final PreparedStatement ps = db.getPreparedStatement(
				TmpTknKtiTablesMethods.class.getName() + "#createTmpTable",
				TmpTknKtiTable.CREATE_TMP_TKN_KTI );
		
		// Holding the lock on the statement object keeps setString and execute together, so
		// concurrent creations through it cannot interleave their table names.
		synchronized( ps ) {
			ps.setString( 1, tmpTableName );
			ps.execute();
		}
		
		// Runs only after the CREATE block has succeeded, because the index creation needs the
		// table.
		createIndicesForTmpTable( tmpTableName );
		
	}
	
	
	/**
	 * @param tmpTableName	Name der Tabelle
	 * @param argv			(Locality) ETG_ID bzw. GEB_ID bzw. CPF_ID
	 */
	@Override
	protected void deleteTmpTable( String tmpTableName, Object... argv ) 
			throws SQLException {
		
		// The first vararg must be a Locality. Missing or wrongly typed arguments fail with
		// ArrayIndexOutOfBoundsException or ClassCastException.
		Locality locality = ( Locality )argv[ 0 ];
		
		try( Statement s = this.getDatabase().createStatement() ) {
			// Floor rows are matched by ETG_ID and GEB_ID 0, area rows by CPF_ID, and building
			// rows by GEB_ID. Any other Locality type runs no statement, though the Statement is
			// still opened and closed.
			if( locality instanceof Floor ) {
				s.execute(
						String.format(
								"delete %s where ETG_ID=%d and GEB_ID=0",
								tmpTableName,
								locality.getEtgId() ) );
			}
			else if( locality instanceof Area ) {
				s.execute(
						String.format(
								"delete %s where CPF_ID=%d",
								tmpTableName,
								locality.getCpfId() ) );
			}
			else if( locality instanceof Building ) {
				s.execute(
						String.format(
								"delete %s where GEB_ID=%d",
								tmpTableName,
								locality.getGebId() ) );
			}
		}
		
	}
	
	
}
