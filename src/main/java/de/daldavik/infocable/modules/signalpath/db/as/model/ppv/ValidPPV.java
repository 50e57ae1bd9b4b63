/*
 * Base of the PPV searches: collects SearchNodes in nodeList, grouped by a string key (put(sn)
 * uses the node's SWG id), and runs flag and host-marking passes over them. A search starts either
 * from a port or from a KTI tree. From a port, getValidPPVfromPOI first builds the set of usable
 * transit ports and then hands it with this object to ConnectionMethods.getValidPPV; from a KTI
 * tree, getValidPPVfromKTI is used. Each lookup records whether the start was disturbed, and the
 * IOptionCommander both stops loops early and selects directed or undirected search.
 */
package de.daldavik.infocable.modules.signalpath.db.as.model.ppv;

import de.daldavik.infocable.model.instance.port.PortInstance;
import de.daldavik.infocable.model.records.Location;
import de.daldavik.infocable.modules.signalpath.db.as.ConnectionMethods;
import de.daldavik.infocable.modules.signalpath.db.as.IOptionCommander;
import de.daldavik.infocable.modules.signalpath.db.as.ISwgOptions;
import de.daldavik.infocable.modules.signalpath.db.as.model.kti.KtiBaum;
import de.daldavik.infocable.modules.signalpath.db.as.model.port.Poi;
import de.daldavik.infocable.modules.signalpath.db.as.model.port.TransPorts;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;

public abstract class ValidPPV 
implements ISwgOptions
{
  protected boolean m_Disturbed = false;
  protected IOptionCommander ocom;
  protected ConnectionMethods cm;
  /**
   * Each list keeps insertion order and may hold the same PPV more than once; Hashtable order over
   * the keys is unspecified.
   */
  protected Hashtable<String,ArrayList<SearchNode>> nodeList;

  protected ValidPPV(IOptionCommander ocom, ConnectionMethods cm) {
    this.nodeList = new Hashtable<String,ArrayList<SearchNode>>();
    this.ocom = ocom;
    this.cm = cm;
  }
  
  protected ValidPPV( IOptionCommander ocom, ConnectionMethods cm, int kti_id_start, int poi_id_start, Location portDir, Location poi_lage )
  {
    this.nodeList = new Hashtable<String,ArrayList<SearchNode>>();
    this.ocom = ocom;
    this.cm = cm;
    getAllPPVFrom( kti_id_start, poi_id_start, portDir, poi_lage  );
  }
  
  public Hashtable<String,ArrayList<SearchNode>> getNodeList() {
    return nodeList;
  }
  
  /**
   * Creates the list for a new key on first use, then appends; returns sn itself.
   */
  public Object put( String key, SearchNode sn ) 
  {
    ArrayList<SearchNode> ppvList = nodeList.get( key );
    if ( ppvList == null )
      nodeList.put( key, ppvList = new ArrayList<SearchNode>() );
    ppvList.add( sn );
    
    return sn;
  }
  
  public Object put(  SearchNode sn  )
  {
    String key = String.valueOf( sn.getSWG_ID() );
    return put( key, sn );
  }
  
  /**
   * Returns null when nothing matches; when several lists match, which node comes back depends on
   * Hashtable order.
   */
  public SearchNode getFirst( int swg_id )
  {
    SearchNode sn = null;
    Enumeration<ArrayList<SearchNode>> nl = nodeList.elements();
    while( nl.hasMoreElements() ) {
      ArrayList<SearchNode> ppvList = nl.nextElement();
      Iterator<SearchNode> pl = ppvList.iterator();
      while( pl.hasNext() ) {
        SearchNode s0 = pl.next();
        if ( s0.getSWG_ID() == swg_id || s0.getSWG_ID_HOST() == swg_id ) {
          sn = s0;
          break;
        }
      }
      if ( sn != null )
        break;
    }
    return sn;
  }
  
  /**
   * Replaces each node's flags rather than ORing into them; if the commander stops midway, the
   * remaining nodes keep their old flags.
   */
  public void setFlags( int flags )
  {
    Enumeration<ArrayList<SearchNode>> nl = nodeList.elements();
    while( !ocom.isStopped() && nl.hasMoreElements() ) {
      ArrayList<SearchNode> ppvList = nl.nextElement();
      Iterator<SearchNode> pl = ppvList.iterator();
      while( !ocom.isStopped() && pl.hasNext() ) {
        SearchNode sn = pl.next();
        sn.setFlags( flags );
      }
    }
  }
  
  public void resetFlags()
  {
    setFlags( 0 );
  }
  
  protected void setEmbHost()
  {
    // Holds the host id of the last node that had one, carried across lists, so a node with that
    // same host skips the rescan. For example, in [x(swg 9), y(host 9), z(host 9)], y marks x with
    // embHost 1 and z is skipped.
    long swgIdHost;
    swgIdHost = 0;
    for( ArrayList<SearchNode> ppvList : nodeList.values() ) {
      for( int i=0; i<ppvList.size(); i++ ) {
        SearchNode sn1 = ppvList.get( i );
        if ( sn1.getSWG_ID_HOST() > 0 ) {
          if ( sn1.getSWG_ID_HOST() != swgIdHost ) {
            for( int j=0; j<ppvList.size(); j++ ) { 
              SearchNode sn2 = ppvList.get( j );
              if ( i != j && sn2.getSWG_ID() == sn1.getSWG_ID_HOST() )
                sn2.setEmbHost( 1 );
            }
          }
          swgIdHost = sn1.getSWG_ID_HOST();
        }
      }
    }
  }
  
  public boolean isDisturbed() {
    return m_Disturbed;
  }
  
  public void setDisturbed( boolean disturbed )
  {
    m_Disturbed = disturbed;
  }
  
  /**
   * Directed unless option (1,1), the signal spider search, is active and option (2,1), the
   * directed search, is not.
   */
  protected boolean getSearchoptGerichtet() {
    return !ocom.isActive( 1L, 1L ) ||              
            ocom.isActive( 2L, 1L );
  }
  
  protected void getValidPPVfromPOI( int poi_id_trans, int swg_id, Location portDir, Location poi_lage, boolean ownAllowed ) 
  {
    // m_Disturbed reflects only the latest lookup, and with the option tested here active, a
    // disturbed port ends the search before anything is added.
    m_Disturbed = cm.isDisturbed( poi_id_trans, ConnectionMethods.ST_POI );
    if ( m_Disturbed && ocom.isActive( 33554432L, 0L ) ) 
      return;
    TransPorts validPorts = cm.getTransPorts( poi_id_trans, poi_lage 
                                              );
    PortInstance transPoi = null;
    int i = 0;
    // Runs only in undirected mode and grows validPorts from each port's own transit ports,
    // limited to poi_lage when one is given. The size is re-read on each pass, and i stays put
    // when the current port is removed, so the next port slides into its slot.
    while( !getSearchoptGerichtet() && !ocom.isStopped() && i<validPorts.size() ) {
      if ( ocom.isStopped() )
        break;
      transPoi = validPorts.getPoi( i );
      Iterator<PortInstance> transPorts = cm.getTransPorts( transPoi.getId(), poi_lage ).iterator();
      while( transPorts.hasNext() ) {
        if ( ocom.isStopped() )
          break;
        PortInstance poi = transPorts.next();
        // A port reached again is removed if it lies off poi_lage, and a new one is added only if
        // it lies at poi_lage or no location is set.
        if ( validPorts.contains( poi ) ) {
          if ( poi_lage == null || poi.getLocation().equals( poi_lage ) )
            continue;
          validPorts.remove( poi );
        } else {
          if ( poi_lage != null && !(poi.getLocation().equals( poi_lage )) )
           continue;
          validPorts.add( poi );
        }
      }
      if ( poi_lage != null && !transPoi.getLocation().equals(
          poi_lage ) )
        validPorts.remove( transPoi );
      else i++; 
    }
    if ( ocom.isStopped() )
      return;
    transPoi = Poi.getPortInstance( cm, poi_id_trans
                                    );
    // With ownAllowed, the start port joins the set when its location fits and it is absent;
    // without it, the start port is removed. The empty else branches bind each else to the
    // matching if.
    if ( ownAllowed )
      if ( poi_lage == null || transPoi.getLocation().equals(
          poi_lage ))
        if ( !validPorts.contains( transPoi ) )
          validPorts.add( transPoi );
        else;
      else;
    else if ( validPorts.contains( transPoi ) )
      validPorts.remove( transPoi );
    
    cm.getValidPPV( this, ocom, poi_id_trans, validPorts, swg_id, portDir );
  }
  
  protected void getValidPPVfromKTI( KtiBaum kti, Location portDir, Location poi_lage, int swg_id )
  {
    m_Disturbed = cm.getValidPPVfromKTI( this, ocom, kti, portDir, poi_lage, swg_id );
  }
  
  protected void getAllPPVFrom( int kti_id_start, int poi_id_start, Location portDir, Location poi_lage )
  {
    if ( poi_id_start != 0 ) {
      getValidPPVfromPOI( poi_id_start, 0, portDir, poi_lage, true );
    } else {
      KtiBaum kti = new KtiBaum( cm, kti_id_start );
      getValidPPVfromKTI( kti, portDir, poi_lage, 0 );
    }
    // START_PPV + START_PPV's neighbour bit END_PPV equal their OR (0x18) because the bits don't
    // overlap, so nodes from this single search are marked as both start and end.
    setFlags( SearchNode.START_PPV + SearchNode.END_PPV );
  }

}
