/*
 * Holds a Ppv together with the signal paths that already run through it, and with additional
 * renameable signal paths added while editing. Each existing path can be replaced, and
 * streamSignalpaths gives the resulting set: each existing path's current version, then the
 * additional paths that are not already used as a replacement. Both collections are
 * LinkedHashSets, so they keep insertion order and drop equal duplicates.
 */
package de.daldavik.infocable.modules.connections.signalpaths.model;

import de.daldavik.infocable.model.connect.Ppv;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.stream.Stream;

public class ExistingPpv {

	private Ppv ppv;
	private Collection<ExistingSignalpath> existingSignalpaths;
	private Collection<RenameableSignalpath> addditionalSignalpath;
		
	public ExistingPpv(Ppv ppv, Collection<ExistingSignalpath> existing) {
		this.ppv = ppv;
		// Copied into a new set, so later changes to the caller's collection do not reach this
		// object.
		this.existingSignalpaths = new LinkedHashSet<>(existing);
		this.addditionalSignalpath = new LinkedHashSet<>();
	}
	
	public Ppv getPpv() {
		return ppv;
	}
	
	public Stream<ExistingSignalpath> streamExistingSignalpaths() {
		return existingSignalpaths.stream();
	}

	// Additional signalpaths that do not already replace an existing one
	public Stream<RenameableSignalpath> streamAdditionalSignalpaths() {
		// Rebuilds the list of non-null replacements for every additional path, so the cost grows
		// with additional × existing.
		return addditionalSignalpath.stream().filter(s -> streamExistingSignalpaths().map(e -> e.getReplacing()).filter(r -> r != null).anyMatch(r -> s.equals(r)) == false);
	}

	/**
	 * Adds a new additional {@link RenameableSignalpath} when no additional {@link RenameableSignalpath}
	 * with the same id was added already.
	 *  
	 * @param newSignalpath
	 * @return true when added
	 */
	public boolean addAdditionalSignalpath(RenameableSignalpath newSignalpath) {
		boolean bRet = false;
		
		// Matches on id rather than equals, so a second path with an id already present is
		// rejected and false is returned even if it is a different object.
		if (addditionalSignalpath.stream().anyMatch(n -> n.getId() == newSignalpath.getId()) == false) 	bRet= addditionalSignalpath.add(newSignalpath);
		
		return bRet;
	}
	
	public boolean removeAdditionalSignalpath(RenameableSignalpath toRemove) {
		return addditionalSignalpath.remove(toRemove);
	}
	
	public void clearAdditionalSignalpaths() {
		addditionalSignalpath.clear();
	}
	
	public boolean hasSignalpathAdded(RenameableSignalpath added) {
		return addditionalSignalpath.contains(added);
	}
	
	public Stream<RenameableSignalpath> streamSignalpaths() {
		// A path set as a replacement is given by the first part and filtered out of the second,
		// so it appears only once.
		return Stream.concat(streamExistingSignalpaths().map(e -> e.getCurrentSignalpath()), streamAdditionalSignalpaths());
	}
	
}
