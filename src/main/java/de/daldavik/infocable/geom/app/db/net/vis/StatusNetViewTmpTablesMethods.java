/*
 * Removes rows from a KTI temp table for one floor, building or area according to the status
 * selection in StatusVisOptions, then clears the matching CPF temp table. deleteTknKtiTmpTable
 * picks a PL/SQL template by locality type, fills it with the locality id, and formats it a second
 * time with the two visibility flags and the joined status-id lists. The statement runs once, and
 * only when status ids were joined.
 */
package de.daldavik.infocable.geom.app.db.net.vis;

import de.daldavik.core.database.Database;
import de.daldavik.core.database.IdIterator;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.geom.app.options.database.status.StatusVisOptions;
import de.daldavik.infocable.model.infrastructure.Area;
import de.daldavik.infocable.model.infrastructure.Building;
import de.daldavik.infocable.model.infrastructure.Floor;
import de.daldavik.infocable.model.infrastructure.Locality;
import de.daldavik.infocable.model.status.Status;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.Arrays;
import java.util.Objects;

class StatusNetViewTmpTablesMethods extends FlagNetViewTmpTablesMethods {
	
	StatusNetViewTmpTablesMethods( Database database ) {
		super( database );
	}
	

	/**
	 * Synchronized on this instance, so two status deletes on the same object never run at once.
	 * The KTI delete runs first and then deleteTknTmpTable.
	 */
	synchronized void deleteTknKtiTmpTableByStatus(
			TmpTknKtiTable tknKtiTmpTable,
			TmpTknCpfTable tknTmpTable,
			Locality locality) throws SQLException {
		
		final IfcaDatabase db = getDatabase();
		
		// The selected status ids are handed out in chunks by IdIterator; each chunk becomes its own
		// IN list, and the lists are combined with OR in a single SQL statement.
		IdIterator<Long> idIterator = new IdIterator( 
				Arrays.stream( StatusVisOptions.getInstance().getSelectedObjects() ).map( Status::getId ) );
		
		// When joinIdChunks returns null, nothing is executed and neither table is touched.
		final String nextIds = joinIdChunks( idIterator, "US_ID" );

		// The dependent CPF table is cleaned up only after the delete has run on the KTI
		// table.
		if( Objects.nonNull( nextIds ) ) {
			
			// The template has already been formatted once, so its remaining placeholders are
			// taken in order: the first %d gets getVisByFlagInv, the second gets getVisByNoFlag,
			// and each %s IN list gets nextIds.
			final String sql = String.format(
					getDeleteQueryFormat( tknKtiTmpTable, locality ),
					StatusVisOptions.getInstance().getVisByFlagInv(),
					StatusVisOptions.getInstance().getVisByNoFlag(),
					nextIds,
					nextIds,
					nextIds,
					nextIds );
			
			try( Statement s = db.createStatement() ) {
				s.execute( db.prepareSql( sql ) );
			}
		
			deleteTknTmpTable( tknTmpTable, tknKtiTmpTable, locality );
		}

	}


	
	/**
	 * Dispatches on the runtime type, testing Floor, then Building, then Area. A null locality
	 * throws NullPointerException. Any other type throws IllegalArgumentException carrying its
	 * class name.
	 */
	private String getDeleteQueryFormat( TmpTknKtiTable tknKtiTmpTable, Locality locality ) {
		
		Objects.requireNonNull( locality );
		
		if( locality instanceof Floor ) {
			return getDeleteQueryFormatFloor( tknKtiTmpTable, ( Floor )locality );
		}
		
		else if( locality instanceof Building ) {
			return getDeleteQueryFormatBuilding( tknKtiTmpTable, ( Building )locality );
		}
		
		else if( locality instanceof Area ) {
			return getDeleteQueryFormatArea( tknKtiTmpTable, ( Area )locality );
		}
		
		else {
			throw new IllegalArgumentException( locality.getClass().getName() ); 
		}
	
	}
	
	
	
	/**
	 * Only the floor id is filled here; %%d and %%s survive as %d and %s for the second format.
	 * Rows must match ETG_ID and have GEB_ID 0. Example with both flags 0 and selection {5}: a KTI
	 * with statuses {3} is deleted, one with {5} stays, and one with no status is deleted by the
	 * last block.
	 */
	private String getDeleteQueryFormatFloor( TmpTknKtiTable tknKtiTmpTable, Floor floor ) {
		
		return String.format(
				"declare"
				+ "  etgId NUMBER := %d;"
				+ "  iVisByStatiInv NUMBER := %%d;"
				+ "  iVisByStatiNoSt NUMBER := %%d;"
				+ "begin"
				
				+ "  if iVisByStatiInv = 0 then"
				+ "    delete " + tknKtiTmpTable.name() + " tmp" 
				+ "    where etgId=ETG_ID and 0=GEB_ID and exists"
				+ "      (select us.KTI_ID from INFOCABLE.KTI_US~ us where tmp.KTI_ID=us.KTI_ID)"
				+ "    and not exists"
				+ "      (select us.KTI_ID from INFOCABLE.KTI_US~ us where tmp.KTI_ID=us.KTI_ID and (US_ID in (%%s)));"
				+ "  else"
				+ "    delete " + tknKtiTmpTable.name() + " tmp" 
				+ "    where etgId=ETG_ID and 0=GEB_ID"
				+ "    and exists"
				+ "      (select us.KTI_ID from INFOCABLE.KTI_US~ us where tmp.KTI_ID=us.KTI_ID and (US_ID in (%%s)));"
				+ "  end if;"
				
				+ "  if iVisByStatiNoSt = 0 then"
				+ "    delete " + tknKtiTmpTable.name() + " tmp"
				+ "    where etgId=ETG_ID and 0=GEB_ID"
				+ "    and not exists"
				+ "       (select us.KTI_ID from INFOCABLE.KTI_US~ us where tmp.KTI_ID=us.KTI_ID);"
				+ "  end if;" 
				
				+ "end;",
				floor.getId() );
	
	}
	

	
	/**
	 * Same logic as the floor template, but rows are matched on GEB_ID alone with the building id.
	 */
	private String getDeleteQueryFormatBuilding( TmpTknKtiTable tknKtiTmpTable, Building building ) {
		
		return String.format( 
				"declare"
				+ "  gebId NUMBER := %d;"
				+ "  iVisByStatiInv NUMBER := %%d;"
				+ "  iVisByStatiNoSt NUMBER := %%d;"
				+ "begin"
				
				+ "  if iVisByStatiInv = 0 then"
				+ "    delete " + tknKtiTmpTable.name() + " tmp"
				+ "    where gebId=GEB_ID and exists"
				+ "      (select us.KTI_ID from INFOCABLE.KTI_US~ us where tmp.KTI_ID=us.KTI_ID)"
				+ "    and not exists"
				+ "      (select us.KTI_ID from INFOCABLE.KTI_US~ us where tmp.KTI_ID=us.KTI_ID and (US_ID in (%%s)));"
				+ "  else"
				+ "    delete " + tknKtiTmpTable.name() + " tmp"
				+ "    where gebId=GEB_ID"
				+ "    and exists"
				+ "      (select us.KTI_ID from INFOCABLE.KTI_US~ us where tmp.KTI_ID=us.KTI_ID and (US_ID in (%%s)));"
				+ "  end if;"
				
				+ "  if iVisByStatiNoSt = 0 then"
				+ "    delete " + tknKtiTmpTable.name() + " tmp"
				+ "    where gebId=GEB_ID"
				+ "    and not exists"
				+ "       (select us.KTI_ID from INFOCABLE.KTI_US~ us where tmp.KTI_ID=us.KTI_ID);"
				+ "  end if;" 
				
				+ "end;", building.getId() );
	
	}
	
	
	
	/**
	 * Same logic as the floor template, but rows are matched on CPF_ID alone with the area id.
	 */
	private String getDeleteQueryFormatArea( TmpTknKtiTable tknKtiTmpTable, Area area ) {
		
		return String.format(
				"declare"
				+ "  cpfId NUMBER := %d;"
				+ "  iVisByStatiInv NUMBER := %%d;"
				+ "  iVisByStatiNoSt NUMBER := %%d;"
				+ "begin"
				
				+ "  if iVisByStatiInv = 0 then"
				+ "    delete " + tknKtiTmpTable.name() + " tmp"
				+ "    where cpfId=CPF_ID and exists"
				+ "      (select us.KTI_ID from INFOCABLE.KTI_US~ us where tmp.KTI_ID=us.KTI_ID)"
				+ "    and not exists"
				+ "      (select us.KTI_ID from INFOCABLE.KTI_US~ us where tmp.KTI_ID=us.KTI_ID and (US_ID in (%%s)));"
				+ "  else"
				+ "    delete " + tknKtiTmpTable.name() + " tmp"
				+ "    where cpfId=CPF_ID"
				+ "    and exists"
				+ "      (select us.KTI_ID from INFOCABLE.KTI_US~ us where tmp.KTI_ID=us.KTI_ID and (US_ID in (%%s)));"
				+ "  end if;"
				
				+ "  if iVisByStatiNoSt = 0 then"
				+ "    delete " + tknKtiTmpTable.name() + " tmp"
				+ "    where cpfId=CPF_ID"
				+ "    and not exists"
				+ "       (select us.KTI_ID from INFOCABLE.KTI_US~ us where tmp.KTI_ID=us.KTI_ID);"
				+ "  end if;" 
				
				+ "end;", area.getId() );
	
	}
	
	
}
