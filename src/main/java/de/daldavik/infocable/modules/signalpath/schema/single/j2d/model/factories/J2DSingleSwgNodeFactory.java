/*
 * Assigns row numbers to the ports of a signal-path node, so that lines through the node can be
 * drawn on separate rows. Ports found in both the in and out lists become IN_OUT ports, and the
 * rest stay IN or OUT. Rows are numbered from 0: out ports first, then in-out ports, then in-only
 * ports. The RepSwgNode overloads delegate to the representative SwgNode.
 */
package de.daldavik.infocable.modules.signalpath.schema.single.j2d.model.factories;

import de.daldavik.infocable.model.instance.port.PortInstance;
import de.daldavik.infocable.modules.signalpath.model.SwgNode;
import de.daldavik.infocable.modules.signalpath.schema.single.j2d.view.LayoutViewPortsOption;
import de.daldavik.infocable.modules.signalpath.util.PortComparator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

public class J2DSingleSwgNodeFactory extends J2DSwgNodeFactory implements J2DCompoundNodeFactory.NodeFactory<SwgNode> {

  public J2DSingleSwgNodeFactory(J2DCompoundNodeFactory.PreLabelFactory<PortLineNumbers> portLabelFactory,
                                 J2DCompoundNodeFactory.PreLabelFactory<J2DCompoundNodeFactory.RepSwgNode> nodeLabelFactory,
                                 LayoutViewPortsOption options) {
    super(portLabelFactory, nodeLabelFactory, options);
  }

  @Override
  public double[] getNodeDimension(SwgNode swgNode, double scale) {
    // Wrapping the node lets the parent's RepSwgNode sizing apply to a single SwgNode.
    return super.getNodeDimension(new J2DCompoundNodeFactory.RepSwgNode(swgNode), scale);
  }

  @Override
  protected PortLineNumbers getLineNumbers(J2DCompoundNodeFactory.RepSwgNode swgNode) {
    return getLineNumbers(swgNode.getRepresentative());
  }

  public PortLineNumbers getLineNumbers(SwgNode swgNode) {
    List<PortInstance> in = swgNode.streamInPorts().map(nodePort -> nodePort.getPort()).collect(Collectors.toList());
    List<PortInstance> out = swgNode.streamOutPorts().map(nodePort -> nodePort.getPort()).collect(Collectors.toList());
    List<PortInstance> inout = new ArrayList<>(2);
    PortComparator portComp = new PortComparator();
    // Negating the comparator result sorts in and out in descending PortComparator order, which
    // sets their row order.
    Collections.sort(in, (port1, port2) -> -portComp.compare(port1, port2));
    Collections.sort(out, (port1, port2) -> -portComp.compare(port1, port2));
    // A port counts as in-out when it appears in both lists, as decided by equals through
    // contains.
    inout = in.stream().filter(port -> out.contains(port)).collect(Collectors.toList());

    // Removing the shared ports from both lists ensures each port receives exactly one row number.
    in.removeAll(inout);
    out.removeAll(inout);

    //wir wollen, dass die Linien bei gleichen Ins/Outs gleicher Nummer von den Ausgängen zu den
    //Eingängen durchgereicht werden:
    Collections.sort(inout, portComp);

    //inouts in out-Zeilen laufen lassen (also mit niedrigerer Zeilennummer)
    int outStart = 0;
    // With 2 out, 1 in-out and 3 in ports, outs get rows 0 and 1, the in-out port row 2, and the
    // ins rows 3 to 5.
    int inoutStart = out.size();
    int inStart = out.size() + inout.size();
    Collection<PortLineNumbers.NumberedPort> numberedPorts = new ArrayList<>(2);
    for (PortInstance p : out) {
      numberedPorts.add(new PortLineNumbers.NumberedPort(p, outStart++, PortLineNumbers.PortType.OUT));
    }
    for (PortInstance p : inout) {
      numberedPorts.add(new PortLineNumbers.NumberedPort(p, inoutStart++, PortLineNumbers.PortType.IN_OUT));
    }
    for (PortInstance p : in) {
      numberedPorts.add(new PortLineNumbers.NumberedPort(p, inStart++, PortLineNumbers.PortType.IN));
    }
    return new PortLineNumbers(numberedPorts);
  }
}
