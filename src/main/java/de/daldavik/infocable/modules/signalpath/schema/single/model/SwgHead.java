/*
 * Wraps a selected signal path with a visibility flag that starts as shown, plus an optional list
 * of compound nodes whose assignment is time-stamped. Hash code and equality both go to the
 * wrapped selection, so heads for equal selections act as equal keys.
 */
package de.daldavik.infocable.modules.signalpath.schema.single.model;

import de.daldavik.infocable.model.connect.SignalPath;
import de.daldavik.infocable.model.core.NetObject;
import de.daldavik.infocable.modules.signalpath.model.CompoundNode;
import de.daldavik.infocable.modules.signalpath.model.SelectedSignalpath;

import java.time.LocalDateTime;
import java.util.List;
import java.util.stream.Stream;

/**
 * Head of a single signalpath-graph.
 */
public class SwgHead
{
    private SelectedSignalpath selectedSwg;
    private List<CompoundNode> nodeList;
    private LocalDateTime timeStamp;
    private boolean show;

    /**
     * The selection must be non-null, since getSwg, streamClicked and hashCode dereference it.
     */
    public SwgHead(final SelectedSignalpath swg)
    { this.selectedSwg=swg; this.show=true; }
    
 public SignalPath getSwg()
 { return this.selectedSwg.getSignalpath(); } // end of getSwg()
    
 
 public SelectedSignalpath getSelectedSwg()
 { return this.selectedSwg; } // end of getSelectedSwg()
 
 
 public Stream<NetObject> streamClicked()
 { return this.selectedSwg.streamClicked(); } // end of streamClicked()

 
 /**
  * True once any list, even an empty one, has been set; setting null makes it false again.
  */
 public boolean hasNodes()
 { return this.nodeList != null; } // end of hasNodes()
 
 
 public Stream<CompoundNode> streamNodes()
 {
 if(this.nodeList != null)
  { return this.nodeList.stream(); }
 return Stream.empty();
 } // end of streamNodes()
    
    
 public void setNodeList(final List<CompoundNode> nodeList)
 {
 this.nodeList = nodeList;
 // The stamp is renewed on each call, including when null is passed.
 this.timeStamp = LocalDateTime.now();
 } // end of setNodeList()
 
    
 public boolean isShow()
 { return show; }
 
 
 public void setShow(final boolean show)
 { this.show = show; }
 
 
 /**
  * Before any node list is set this returns the current time, so the value differs from call to
  * call.
  */
 public LocalDateTime getTimeStamp() 
 { if(timeStamp == null) return LocalDateTime.now(); return timeStamp; } 
 
 
 @Override
 public int hashCode()
 { return this.selectedSwg.hashCode(); } // end of hashCode()
 

 @Override
 public boolean equals(final Object obj)
 {
 if(obj == null) return false;
 // Identity through Object.equals is checked first; other heads are compared by their selections.
 boolean bRet = super.equals(obj);
 if(!bRet && (obj instanceof SwgHead))
  { return this.selectedSwg.equals(((SwgHead)obj).selectedSwg); }
 return bRet;
 } // end of equals()
    
 
} // end of class SwgHead
