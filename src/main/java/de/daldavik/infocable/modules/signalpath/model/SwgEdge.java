/*
 * Cable edge between SwgNode ports that can be pinned to a single SignalPath and carries display
 * flags. Constructing an edge registers it with both parent nodes, which is how SwgNode later
 * finds its edges. inverted guards against reversing the edge more than once until it is reset.
 */
package de.daldavik.infocable.modules.signalpath.model;

import de.daldavik.infocable.model.connect.SignalPath;

import java.util.Arrays;
import java.util.stream.Stream;

public class SwgEdge extends CableEdge<SwgNode> {
  private SignalPath swg;
  private boolean internal = true;
  private boolean inverted = false;
  private boolean isClicked = false;

  public SwgEdge(CablePPV cablePPV, NodeInstancePort<SwgNode> poiIn, NodeInstancePort<SwgNode> poiOut) {
    super(cablePPV, poiIn, poiOut);

    // Registration happens as a side effect of construction, so every edge created becomes part of
    // both nodes' edge streams immediately.
    poiIn.getParent().addEdge(this);
    poiOut.getParent().addEdge(this);
  }

  public SignalPath getSwg() {
    return swg;
  }

  public boolean isHostSwg() {
    return swg.getChildCount() > 0;
  }

  public void setSwg(SignalPath swg) {
    this.swg = swg;
  }

  /**
   * When a signal path is set, it replaces the inherited paths entirely and becomes the only one
   * streamed.
   */
  @Override
  public Stream<SignalPath> streamSignalPaths() {
    if (swg == null) {
      return super.streamSignalPaths();

    } else {
      return Arrays.stream(new SignalPath[] { swg });

    }

  }

  public boolean isInternal() {
    return internal;
  }

  public void setInternal(boolean internal) {
    this.internal = internal;
  }

  public boolean isClicked() {
    return isClicked;
  }

  public void setClicked(boolean isClicked) {
    this.isClicked = isClicked;
  }

  /**
   * Only the first call reverses the edge. Later calls do nothing until resetInverted, so
   * inverting from both adjacent nodes does not undo the reversal.
   */
  @Override
  public void invert() {
    if (!inverted) {
      super.invert();

      inverted = true;
    }

  }

  public void resetInverted() {
    inverted = false;
  }

  @Override
  public String toString() {
    return getClass().getSimpleName() + " [" + "SWG_ID=" + swg.getId() +
        ", PPV_ID=" + getCablePPV().getPpv().getId() + ", PPV_TYP=" + getCablePPV().getPpv().getPpvType() + "]";
  }

}
