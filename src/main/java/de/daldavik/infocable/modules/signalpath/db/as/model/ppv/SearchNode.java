/*
 * Holds one candidate PPV found by the signal-path search: its id, type letter, the port and KTI
 * ids at both ends, the SWG and host SWG ids, plus bit flags and an embedding marker that the
 * search sets later. Nodes are built from a query row, from explicit ids or by copying another
 * node. reverse swaps the two ends so a node can be followed from either side. getLength looks the
 * length up through ConnectionMethods by type and caches which kind of length it found, which
 * getLengthType reports.
 */
package de.daldavik.infocable.modules.signalpath.db.as.model.ppv;

import de.daldavik.infocable.modules.signalpath.db.as.ConnectionMethods;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;

public class SearchNode 
{
  // Layout der PPV
  public final static int TOTER_AST         = 0x01;   // der Ast liegt jenseits eines toten PPV => einzeichnen, jedoch mit der Verbindung aufhören
  public final static int G_PPV             = 0x02;   // Einzeichnen als Glasfaser
  public final static int KVG_PPV           = 0x04;   // Einzeichnen als KVG-PPV
  public final static int START_PPV         = 0x08;   // Bei Signalspinne => ein PPV an dem ein Ende als START gekennzeichnet wurde
  public final static int END_PPV           = 0x10;   // ein PPV ohne weitere Verbindungen soll dann als ENDE gekennzeichnet werden
  
  public final static int INDIZIERT         = 0x20;   // Zum Indizieren nach dem Suchen
  public final static int RESTRICTED        = 0x40;   // Zum markieren, dass das Endpoi im Suchausschnitt ist
	
  /**
   * isKKabel, isLeitung and isVirtuell test these same letters, ignoring case.
   */
  public final String TYPE_KKABEL = "k";
  public final String TYPE_LEITUNG = "l";
  public final String TYPE_VIRTUELL = "v";
	
  private int	m_PPV_ID;
  private String	m_PPV_TYP;
  private int	m_POI_ID_1;
  private int	m_POI_ID_2;
  private int m_POI_ID_TRANS;
  private int	m_SWG_ID;
  private int	m_SWG_ID_HOST;
  private int	m_KTI_ID_1;
  private int	m_KTI_ID_2;
  /**
   * Holds bits from the constants above; setFlags replaces the whole value, so callers that add
   * one bit must OR it in themselves.
   */
  private int m_Flags;
  /**
   * ValidPPV.setEmbHost sets this to 1 when another node in the same list names this node's SWG as
   * its host.
   */
  private int m_EmbHost;
  
  /**
   * Both are filled only by getLength and stay 0 until it runs.
   */
  private int   m_LengthType = 0;
  private double  m_Length = 0;
	
  /**
   * Columns are matched by name, ignoring case, so their order doesn't matter. Unknown columns are
   * ignored, and missing ones leave the field at 0 (the type at ""). If a name repeats, the later
   * column wins.
   */
  public SearchNode(ResultSet rs) throws Exception {
    ResultSetMetaData rm = rs.getMetaData();
    m_PPV_TYP = "";
    m_Flags = 0;
    m_EmbHost = 0;
    int n = rm.getColumnCount();
    for( int i=1; i<=n; i++ ) {
      if ( rm.getColumnName(i).equalsIgnoreCase("PPV_ID") ) {
      	m_PPV_ID = rs.getInt(i);
      } else if ( rm.getColumnName(i).equalsIgnoreCase("PPV_TYP") ) {
      	m_PPV_TYP = rs.getString(i);
      } else if ( rm.getColumnName(i).equalsIgnoreCase("POI_ID_1") ) {
    	m_POI_ID_1 = rs.getInt(i);
      } else if ( rm.getColumnName(i).equalsIgnoreCase("POI_ID_2") ) {
  	    m_POI_ID_2 = rs.getInt(i);
      } else if ( rm.getColumnName(i).equalsIgnoreCase("KTI_ID_1") ) {
   	    m_KTI_ID_1 = rs.getInt(i);
      } else if ( rm.getColumnName(i).equalsIgnoreCase("KTI_ID_2") ) {
        m_KTI_ID_2 = rs.getInt(i);
      } else if ( rm.getColumnName(i).equalsIgnoreCase("SWG_ID") ) {
        m_SWG_ID = rs.getInt(i);
      } else if ( rm.getColumnName(i).equalsIgnoreCase("SWG_ID_HOST") ) {
        m_SWG_ID_HOST = rs.getInt(i);
      }
    }
  }
  
  public SearchNode( SearchNode sn )
  {
	m_PPV_ID = sn.getPPV_ID();
  	m_PPV_TYP = sn.getPPV_TYP();
  	m_POI_ID_1 = sn.getPOI_ID_1();
  	m_POI_ID_2 = sn.getPOI_ID_2();
  	m_KTI_ID_1 = sn.getKTI_ID_1();
  	m_KTI_ID_2 = sn.getKTI_ID_2();
  	m_SWG_ID = sn.getSWG_ID();
  	m_SWG_ID_HOST = sn.getSWG_ID_HOST();
  	m_Flags = sn.getFlags();
  	m_EmbHost = sn.getEmbHost();
  }
  
  /**
   * 
   * @param ppv_id
   * @param ppv_type
   * @param poi_id_1
   * @param poi_id_2
   * @param kti_id_1
   * @param kti_id_2
   * @param swg_id
   * @param swg_id_host die Id der übergeordneten Spule, falls dieses PPV in einer anderen eingebettet ist
   */
  public SearchNode( long ppv_id, String ppv_type, long poi_id_1, long poi_id_2, long kti_id_1, long kti_id_2, long swg_id, long swg_id_host )
  {
	// Each long id is cast to int, so only values within int range come through unchanged.
	m_PPV_ID = (int)ppv_id;
	m_PPV_TYP = ppv_type;
	m_POI_ID_1 = (int)poi_id_1;
	m_POI_ID_2 = (int)poi_id_2;
	m_KTI_ID_1 = (int)kti_id_1;
	m_KTI_ID_2 = (int)kti_id_2;
	m_SWG_ID = (int)swg_id;
	m_SWG_ID_HOST = (int)swg_id_host;
	m_Flags = 0;
	m_EmbHost = 0;
  }
	
  /**
   * Compares field by field, including flags and the embedding marker, so two nodes for the same
   * PPV differ once their flags differ. SignalSpinne compares PPV ids directly when it needs
   * identity by PPV.
   */
  public boolean equals( SearchNode sn )
  {
	return (	m_PPV_ID 			== sn.getPPV_ID() 			&&
    			m_POI_ID_1 			== sn.getPOI_ID_1()			&&
    			m_POI_ID_2 			== sn.getPOI_ID_2()			&&
    			m_POI_ID_TRANS 		== sn.getPOI_ID_TRANS()		&&
    			m_SWG_ID 			== sn.getSWG_ID()			&& 
    			m_SWG_ID_HOST 		== sn.getSWG_ID_HOST()		&&
    			m_KTI_ID_1 			== sn.getKTI_ID_1()			&&
    			m_KTI_ID_2 			== sn.getKTI_ID_2()			&&
    			m_Flags				== sn.getFlags()			&&
    			m_EmbHost			== sn.getEmbHost() 			);
  }
  
  public void setPPV_ID( int ppv_id )
  {
	m_PPV_ID = ppv_id;
  }
	
  public void setPPV_TYP( String ppv_typ )
  {
  	m_PPV_TYP = ppv_typ;
  }
  
  public void setPOI_ID_1( int poi_id_1 )
  {
	m_POI_ID_1 = poi_id_1;
  }
  
  public void setPOI_ID_2( int poi_id_2 )
  {
	m_POI_ID_2 = poi_id_2;
  }
  
  public void setPOI_ID_TRANS( int poi_id_trans )
  {
	m_POI_ID_TRANS = poi_id_trans;
  }
  
  public void setSWG_ID( int swg_id )
  {
	m_SWG_ID = swg_id;
  }
  
  public void setSWG_ID_HOST( int swg_id_host )
  {
	m_SWG_ID_HOST = swg_id_host;
  }
	
  public void setKTI_ID_1( int kti_id_1 )
  {
	m_KTI_ID_1 = kti_id_1;
  }
	
  public void setKTI_ID_2( int kti_id_2 )
  {
	m_KTI_ID_2 = kti_id_2;
  }
  
  public void setFlags( int flags )
  {
  	m_Flags = flags;
  }
  
  public void setEmbHost( int embHost )
  {
  	m_EmbHost = embHost;
  }
	
  public int getPPV_ID()
  {
	return m_PPV_ID;
  }
  
  public boolean isKKabel()
  {
	return m_PPV_TYP.compareToIgnoreCase("k") == 0;
  }
  
  public boolean isLeitung()
  {
	return m_PPV_TYP.compareToIgnoreCase("l") == 0;
  }
  
  public boolean isVirtuell()
  {
	return m_PPV_TYP.compareToIgnoreCase("v") == 0;
  }
  
  public String getPPV_TYP()
  {
	return m_PPV_TYP;
  }
	
  public int getPOI_ID_1()
  {
	return m_POI_ID_1;
  }
	
  public int getPOI_ID_2()
  {
	return m_POI_ID_2;
  }
  
  public int getPOI_ID_TRANS()
  {
	return m_POI_ID_TRANS;
  }
  
  public int getSWG_ID()
  {
	return m_SWG_ID;
  }
  
  public int getSWG_ID_HOST()
  {
	return m_SWG_ID_HOST;
  }
  
  public int getKTI_ID_1()
  {
	return m_KTI_ID_1;
  }
	
  public int getKTI_ID_2()
  {
	return m_KTI_ID_2;
  }
  
  public int getFlags()
  {
  	return m_Flags;
  }
  
  public int getEmbHost()
  {
  	return m_EmbHost;
  }
  
  @Override
  public Object clone()
  {
	return new SearchNode( this );
  }
	
  /**
   * Swaps the port and KTI ids of end 1 and end 2 so the node reads in the opposite direction. The
   * transit port, SWG ids and flags are left as they are, and calling it twice restores the
   * original.
   */
  public void reverse()
  {
	int	  poi_id_1 = m_POI_ID_1;
	int   poi_id_2 = m_POI_ID_2;
	int   kti_id_1 = m_KTI_ID_1;
	int   kti_id_2 = m_KTI_ID_2; 
	m_POI_ID_1 = poi_id_2;
	m_POI_ID_2 = poi_id_1;
	m_KTI_ID_1 = kti_id_2;
	m_KTI_ID_2 = kti_id_1; 
  }
  
  /**
   * Reports the kind found by the latest getLength call: G_PPV or KVG_PPV for an "l" node, and 0
   * for other types or before getLength has run.
   */
  public int getLengthType() 
  {
  	return m_LengthType;
  }
  
  public double getLength( ConnectionMethods cm )
  {
  	// The reset comes first so that a node of any type other than "k" or "l" returns 0 with length
  	// type 0, not values left from an earlier call.
  	m_LengthType = 0;
  	m_Length = 0;
  	if ( this.isKKabel() )
  		m_Length = cm.getPPVLength( "S_KK_LAE_M", m_PPV_ID );
  	else if ( this.isLeitung() ) {
  		m_Length = cm.getPPVLength( "S_MDV_LAENGE_PPV", m_PPV_ID );
  		// A positive value here marks the node G_PPV. Zero or less marks it KVG_PPV, and the
  		// length comes from the second column instead; for example, 0 here and 120.5 from
  		// S_FREI_LAE returns 120.5 with type KVG_PPV.
  		if ( m_Length > 0 )
  			m_LengthType = SearchNode.G_PPV;
  		else {
  			m_LengthType = SearchNode.KVG_PPV;
  			m_Length = cm.getPPVLength( "S_FREI_LAE", m_PPV_ID );
  		}
  	}
  	return m_Length;
  }
  
}
