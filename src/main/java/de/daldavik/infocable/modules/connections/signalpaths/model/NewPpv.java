package de.daldavik.infocable.modules.connections.signalpaths.model;

import de.daldavik.infocable.model.connect.Ppv;
import de.daldavik.infocable.model.instance.Instance;
import de.daldavik.infocable.model.instance.Wire;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.stream.Stream;

/**
 * Describes a Ppv to be created on a cable, optionally on one of its wires, together with the
 * renameable signal paths it should carry. The id stays -1 until setId assigns one, and the signal
 * paths are kept in insertion order with equal duplicates dropped.
 */
public class NewPpv {
	
	private Ppv ppv;
	private Instance cable;
	private Wire wire;
	private long id;
	private Collection<RenameableSignalpath> signalpaths;
	
	/**
	 * Wire stays null with this constructor.
	 */
	public NewPpv(Ppv ppv, Instance cable) {
		this.id = -1;
		this.ppv = ppv;
		this.signalpaths = new LinkedHashSet<>();
		this.cable = cable;
	}
	
	public NewPpv(Ppv ppv, Instance cable, Wire wire) {
		this(ppv, cable);
		this.wire = wire;
	}
	
	public Instance getCable() {
		return cable;
	}
	
	public Wire getWire() {
		return wire;
	}
	
	public long getId() {
		return id;
	}
	
	public void setId(long id) {
		this.id = id;
	}
	
	public Ppv getPpv() {
		return ppv;
	}

	public Stream<RenameableSignalpath> streamSignalpaths() {
		return signalpaths.stream();
	}
	
	public boolean addSignalpath(RenameableSignalpath signalpath) {
		// Returns false if an equal path is already present.
		return signalpaths.add(signalpath);
	}
	
	public boolean removeSignalpath(RenameableSignalpath signalpath) {
		return signalpaths.remove(signalpath);
	}
}
