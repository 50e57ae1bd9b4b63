/*
 * Holds Ppv and SignalPath objects by id in two maps that are created on the first put, so every
 * lookup and removal accepts a map that does not exist yet and returns null. createPpv and
 * createSignalPath return the registered object for an id when there is one and otherwise
 * construct and register a new one. For an existing object they update some fields rather than
 * replace it. clear empties whichever maps have been created.
 */
package de.daldavik.infocable.model.factory;

import de.daldavik.cafm.physics.units.Metric;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.model.catalog.PortType;
import de.daldavik.infocable.model.catalog.Protocol;
import de.daldavik.infocable.model.catalog.SignalPathType;
import de.daldavik.infocable.model.connect.Ppv;
import de.daldavik.infocable.model.connect.SignalPath;
import de.daldavik.infocable.model.core.NetObject;
import de.daldavik.infocable.model.instance.Instance;
import de.daldavik.infocable.model.instance.port.PortInstance;
import de.daldavik.infocable.model.records.PpvType;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

/**
 * Repository für Ppv und Signalpfade.
 */
public class ConnectFactory extends IfcaFactory {

    /**
     * Created lazily by putPpv and null until then; signalPathes is created the same way by
     * putSignalPath.
     */
    private Map<Long, Ppv> ppvs = null;
    private Map<Long, SignalPath> signalPathes = null;

    public ConnectFactory(IfcaDatabase database) {
        super(database);
    }

    @Override
    protected void clear() {
        super.clear();

        // Maps that were never created are still null and are filtered out before clearing.
        Arrays.asList(ppvs, signalPathes)
                .stream()
                .filter(t -> t != null)
                .forEach(Map::clear);
    }

    public Ppv getPpv(long id) {
        return Optional.ofNullable(ppvs)
                .map(s -> s.get(id))
                .orElse(null);
    }

    public void putPpv(Ppv ppv) {
        if (ppvs == null) {
            ppvs = new HashMap<>();
        }
        ppvs.put(ppv.getId(), ppv);
    }

    public Ppv removePpv(long id) {
        return Optional.ofNullable(ppvs)
                .map(s -> s.remove(id))
                .orElse(null);
    }

    public Ppv createPpv(long ppvId, String ppvName, PpvType type,
            PortInstance poi1, PortType portType1, Protocol protocol1, PortInstance poi2, PortType portType2,
            Protocol protocol2, NetObject cable) {
        
        Ppv ppv = getPpv(ppvId);

        if (Objects.isNull(ppv)) {
            
            // As in the update branch, a cable that is not an Instance is skipped.
            ppv = new Ppv(ppvId, poi1, portType1, protocol1, poi2, portType2, protocol2,
                    cable instanceof Instance ? (Instance) cable : null);
            
            // A new Ppv gets the name only when it is non-null and non-empty, and the type only
            // when it is non-null; otherwise it keeps what its constructor set.
            Optional.ofNullable(ppvName).filter(name -> name.length() > 0).ifPresent(ppv::setName);
            Optional.ofNullable(type).ifPresent(ppv::setPpvType);
                        
            putPpv(ppv);
            
        } else {
            
            // For an already registered Ppv only a missing cable instance is filled in; the name,
            // type, ports and protocols passed in are ignored.
            if (Objects.isNull(ppv.getCableInstance())) {
                Optional.ofNullable(cable).filter(Instance.class::isInstance)
                        .map(Instance.class::cast)
                        .ifPresent(ppv::setCableInstance);
            }
            
        }

        return ppv;
    }

    public SignalPath getSignalPath(long id) {
        return Optional.ofNullable(signalPathes)
                .map(s -> s.get(id))
                .orElse(null);
    }

    public void putSignalPath(SignalPath swg) {
        if (signalPathes == null) {
            signalPathes = new HashMap<>();
        }
        signalPathes.put(swg.getId(), swg);
    }

    public SignalPath removeSignalPath(long id) {
        return Optional.ofNullable(signalPathes)
                .map(s -> s.remove(id))
                .orElse(null);
    }

    public SignalPath createSignalPath(long id, String name,
            Character wiring, String subnet, SignalPathType type,
            Double bandwidth, Metric metric) {

        SignalPath signalpath = getSignalPath(id);
        
        // Three cases: if no path with this id exists, one is created and registered; if the
        // existing path's istGueltig() is false, it is overwritten with all passed values and
        // marked with setzeGueltig(true); if istGueltig() is true, the path is returned unchanged.
        if (signalpath == null) {
            
            signalpath = new SignalPath(id, name, wiring, subnet, type, bandwidth, metric);
            
            putSignalPath(signalpath);

        } else if (!signalpath.istGueltig()) {
            
            signalpath.setName(name);
            signalpath.setWiring(wiring);
            signalpath.setSubnet(subnet);
            signalpath.setType(type);
            signalpath.setBandwidth(bandwidth);
            signalpath.setMetric(metric);
            signalpath.setzeGueltig(true);
        }

        return signalpath;
    }
}
