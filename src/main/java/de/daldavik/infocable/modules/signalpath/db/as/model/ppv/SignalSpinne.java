/*
 * Builds a signal spider. It starts from a port, a KTI or several port/SWG pairs, collects the
 * PPVs reachable there and marks them START_PPV. It then walks each collected list, following
 * every node from its end-2 port and appending what it reaches, until no new PPVs turn up.
 * Duplicates by PPV id are dropped along the way, and nodes with no onward PPV get END_PPV;
 * setEmbHost finally marks host nodes.
 */
package de.daldavik.infocable.modules.signalpath.db.as.model.ppv;

import de.daldavik.infocable.model.records.Location;
import de.daldavik.infocable.modules.signalpath.db.as.ConnectionMethods;
import de.daldavik.infocable.modules.signalpath.db.as.IOptionCommander;
import de.daldavik.infocable.modules.signalpath.db.as.ISwgOptions;
import de.daldavik.infocable.modules.signalpath.db.as.model.kti.KtiBaum;

import java.util.ArrayList;
import java.util.List;

public class SignalSpinne 
extends ValidPPV 
implements ISwgOptions
{
	public SignalSpinne( IOptionCommander ocom, ConnectionMethods cm, int kti_id_start, int poi_id_start, Location ppvDir, Location poi_lage )
	{
		super(ocom, cm, kti_id_start, poi_id_start, ppvDir, poi_lage );
		
	}
	  
	public SignalSpinne( IOptionCommander ocom, ConnectionMethods cm, int kti_id_anf, int poi_id_anf, int swg_id, Location ppvDir, Location poi_lage )
	{
		super( ocom, cm );
		getSignalSpinne( ocom, kti_id_anf, poi_id_anf, swg_id, ppvDir, poi_lage );
	}
  
	/**
	 * Pairs poiIds.get(i) with swgIds.get(i) by index, so both lists must hold Numbers and poiIds
	 * needs at least as many entries as swgIds. Each pair's setFlags(START_PPV) also overwrites
	 * the flags of nodes collected for earlier pairs.
	 */
	public SignalSpinne( IOptionCommander ocom, ConnectionMethods cm, List<Object> poiIds, List<Object> swgIds, Location ppvDir, Location poi_lage )
	{
		super( ocom, cm );
		for( int i=0; i<swgIds.size(); i++ )
		{
			int swg_id = ((Number)(swgIds.get( i ))).intValue();
			int poi_id = ((Number)(poiIds.get( i ))).intValue();
			getSignalSpinne( ocom, 0, poi_id, swg_id, ppvDir, poi_lage );
		}
	}
	
	public void getSignalSpinne( IOptionCommander ocom, int kti_id_anf, int poi_id_anf, int swg_id, Location ppvDir, Location poi_lage )
	{
		if ( poi_id_anf != 0 ) {
			getValidPPVfromPOI( poi_id_anf, swg_id, ppvDir, poi_lage, true );
		} else {
			KtiBaum kti = new KtiBaum( cm, kti_id_anf );
			getValidPPVfromKTI( kti, ppvDir, poi_lage, swg_id );
		}
		this.setFlags( SearchNode.START_PPV );
	    
	    for( ArrayList<SearchNode> ppvList : nodeList.values() ) {
	    	if ( ocom.isStopped() )
	    		break;
	    	int i = 0;
	    	while( !ocom.isStopped() && i<ppvList.size() ) {
	    		SearchNode sn1 = ppvList.get( i );
	    		int j;  // Unterscheidet, ob die Schleife durch break abgebrochen wird oder bis zum Ende abarbeitet wird
	    		for( j=0; j<i; j++ ) {
	    			SearchNode sn2 = ppvList.get( j );
	    	    	if ( sn1.getPPV_ID() == sn2.getPPV_ID() )
	    	    		break;
	    		}
	    		if ( j != i ) {
	    			// Doppeltes PPV entfernen; der Index bleibt auf dem nachrückenden Element
	    			ppvList.remove( i );
	    			continue;
	    		}
	    		int num = ppvList.size();
	    		// Continues from the node's end-2 port under its own SWG; in undirected mode the
	    		// far port itself is allowed. Any nodes this adds to ppvList appear from index num
	    		// on.
	    		getValidPPVfromPOI( sn1.getPOI_ID_2(), sn1.getSWG_ID(), null, poi_lage, !this.getSearchoptGerichtet() );
	    		// Drops the first new node carrying sn1's PPV id, which is the way back. For
	    		// example, [A] expanding to [A, B, A] becomes [A, B]; B is expanded next, and if
	    		// it adds nothing it gets END_PPV.
	    		for( j=num; !ocom.isStopped() && j<ppvList.size(); j++ ) {
	    			SearchNode sn2 = ppvList.get( j );
	    	    	if ( sn1.getPPV_ID() == sn2.getPPV_ID() ) {
	    	    		ppvList.remove( j );
	    	    		break;
	    	    	}
	    		}
	    		if ( num == ppvList.size() )  // Hier gibt es kein weiteres PPV 
	    			sn1.setFlags( sn1.getFlags() | SearchNode.END_PPV );
	    		i++;
	    	}    
	    }
	    this.setEmbHost();
	}
	
}
