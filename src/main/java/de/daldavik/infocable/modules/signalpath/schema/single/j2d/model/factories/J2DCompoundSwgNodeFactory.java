/*
 * Builds the port line numbers shown on a collapsed representative node: at most one out port and
 * one in port, chosen from the ports the node shares with its parent compound. The two are merged
 * into one IN_OUT entry when they are the same port. They are then numbered and marked distinct
 * when the representative and its side ports leave no ambiguity.
 */
package de.daldavik.infocable.modules.signalpath.schema.single.j2d.model.factories;

import de.daldavik.infocable.model.instance.port.PortInstance;
import de.daldavik.infocable.modules.signalpath.model.CompoundNode;
import de.daldavik.infocable.modules.signalpath.model.SwgNode;
import de.daldavik.infocable.modules.signalpath.schema.single.j2d.model.factories.J2DCompoundNodeFactory.RepSwgNode;
import de.daldavik.infocable.modules.signalpath.schema.single.j2d.model.factories.PortLineNumbers.NumberedPort;
import de.daldavik.infocable.modules.signalpath.schema.single.j2d.model.factories.PortLineNumbers.PortType;
import de.daldavik.infocable.modules.signalpath.schema.single.j2d.view.LayoutViewPortsOption;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

public class J2DCompoundSwgNodeFactory extends J2DSwgNodeFactory {

    public J2DCompoundSwgNodeFactory(J2DCompoundNodeFactory.PreLabelFactory<PortLineNumbers> portLabelFactory, J2DCompoundNodeFactory.PreLabelFactory<RepSwgNode> nodeLabelFactory, LayoutViewPortsOption options) {
        super(portLabelFactory, nodeLabelFactory, options);
    }

    /**
     * Returns the first of the node's ports, in the node's order, that is also a port of the
     * parent, or null when none is shared.
     */
    private PortInstance getCandidate(List<PortInstance> swgPorts, List<PortInstance> parentPorts) {
        PortInstance port = null;
        Optional<PortInstance> opt = swgPorts.stream().filter(p -> parentPorts.contains(p)).findFirst();
        if (opt.isPresent()) {
            port = opt.get();
        }
        return port;
    }
    @Override
    protected PortLineNumbers getLineNumbers(RepSwgNode repNode) {
        List<NumberedPort> ports = new ArrayList<>(2);
        SwgNode n = repNode.getRepresentative();
        CompoundNode parent = n.getParent();
        PortType pt = repNode.getSwgNodeType();
        List<PortInstance> inPorts = n.streamInPorts().map(swgPort -> swgPort.getPort()).collect(Collectors.toList());
        List<PortInstance> outPorts = n.streamOutPorts().map(swgPort -> swgPort.getPort()).collect(Collectors.toList());
        // The representative's port type is overridden by what the node actually has. With no in
        // ports it becomes OUT, and with no out ports it becomes IN; if both are empty, IN wins
        // because it is checked last.
        if (inPorts.isEmpty()) {
            pt = PortType.OUT;
        }
        if (outPorts.isEmpty()) {
            pt = PortType.IN;
        }
        NumberedPort endPort = null;
        NumberedPort startPort = null;
        if (pt.equals(PortType.OUT) || pt.equals(PortType.IN_OUT)) {
            // A node without in ports takes any of its out ports; otherwise it takes the out port
            // it shares with the parent compound, which may be null.
            PortInstance port = n.streamInPorts().count() == 0 ?
                    n.streamOutPorts().findAny().map(swgPort -> swgPort.getPort()).get() :
                    getCandidate(n.streamOutPorts().map(swgPort -> swgPort.getPort()).collect(Collectors.toList()),
                            parent.streamOutPorts().map(swgPort -> swgPort.getPort()).collect(Collectors.toList()));
            endPort = new NumberedPort(port, 1, PortType.OUT);
        }
        if (pt.equals(PortType.IN) || pt.equals(PortType.IN_OUT)) {
            // Mirrors the out case, but uses orElse(null) so a missing in port does not throw
            // here.
            PortInstance port = n.streamOutPorts().count() == 0 ?
                    n.streamInPorts().findAny().map(swgPort -> swgPort.getPort()).orElse(null)
                    : getCandidate(n.streamInPorts().map(swgPort -> swgPort.getPort()).collect(Collectors.toList()),
                    parent.streamInPorts().map(swgPort -> swgPort.getPort()).collect(Collectors.toList()));
            startPort = new NumberedPort(port, 1, PortType.IN);
        }
        // When both sides resolve to the same port, only one entry is kept, retyped IN_OUT.
        if (startPort != null && endPort != null && startPort.getPort().equals(endPort.getPort())) {
            startPort.setType(PortType.IN_OUT);
            endPort = null;
        }
        // The out port is added before the in port, so numbering gives OUT 0 and IN 1 when both
        // exist, or 0 for a single entry.
        if (endPort != null) {
            ports.add(endPort);
        }
        if (startPort != null) {
            ports.add(startPort);
        }
        int line = 0;
        for (NumberedPort p : ports) {
            p.setNumber(line++);
        }
        // A port is distinct only if the representative holds one node and either that node or the
        // parent has exactly one port on that side; IN_OUT must meet this on both sides. Example:
        // a representative with two candidate nodes is never distinct.
        for (NumberedPort p : ports) {
            boolean distinct = true;
            if (p.getType().equals(PortType.IN)) {
                distinct = repNode.getNumberOfNodes() == 1 && (n.streamInPorts().count() == 1 || parent.streamInPorts().count() == 1);
            } else if (p.getType().equals(PortType.OUT)) {
                distinct = repNode.getNumberOfNodes() == 1 && (n.streamOutPorts().count() == 1 || parent.streamOutPorts().count() == 1);
            } else if (p.getType().equals(PortType.IN_OUT)) {
                distinct = repNode.getNumberOfNodes() == 1 &&
                        (n.streamInPorts().count() == 1 || parent.streamInPorts().count() == 1) &&
                        (n.streamOutPorts().count() == 1 || parent.streamOutPorts().count() == 1);

            }
            p.setDistinct(distinct);
        }
        return new PortLineNumbers(ports);
    }

}
