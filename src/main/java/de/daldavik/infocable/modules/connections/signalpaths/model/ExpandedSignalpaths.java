/*
 * Keeps, for each SignalPath, a stack-like list of ExistingPpv groups recorded as that path was
 * expanded, so removeLast can undo the newest one. revalidate prunes this state against the patch
 * data: paths that no longer belong to any new Ppv are dropped, then each group keeps only Ppvs
 * that still carry that path as an additional signal path, and groups left empty are removed.
 */
package de.daldavik.infocable.modules.connections.signalpaths.model;

import de.daldavik.infocable.model.connect.SignalPath;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

public class ExpandedSignalpaths {
	
	private SignalpathPatchData patchData;
	private Map<SignalPath, LinkedList<Collection<ExistingPpv>>> ppvs;
	
	public ExpandedSignalpaths(SignalpathPatchData patchData) {
		ppvs = new HashMap<>();
		this.patchData = patchData;
	}
	
	public void revalidate() {
		// With nothing stored there is nothing to prune, and the patch data is not read.
		if (!ppvs.isEmpty()) {
			Collection<SignalPath> valid = patchData.streamNewPpvs().flatMap(p -> PatchDataUtil.streamAllSignalpaths(patchData, p)).map(rs -> rs.getSignalPath()).collect(Collectors.toSet());
			// Copies the keys so the map can be changed while they are iterated.
			Collection<SignalPath> current = ppvs.keySet().stream().collect(Collectors.toSet());
			current.stream().filter(c -> valid.contains(c) == false).forEach(c -> ppvs.remove(c));
			// Only the lists inside the entries change here, never the map's keys.
			ppvs.entrySet().forEach(e -> revalidate(e.getKey(), e.getValue()));
		}
	}
	
	public boolean hasPpvs(SignalPath signalpath) {
		// False both when the path was never added and when all of its groups were removed.
		return Optional.ofNullable(ppvs.get(signalpath)).map(e -> !e.isEmpty()).orElse(false);
	}

	private void revalidate(SignalPath signalpath, List<Collection<ExistingPpv>> ppvs) {
		
		ppvs.forEach(c -> revalidate(signalpath, c));
		
		Collection<Collection<ExistingPpv>> toRemove = ppvs.stream().filter(c -> c.isEmpty()).collect(Collectors.toSet());
		ppvs.removeAll(toRemove);
	}
	
	private void revalidate(SignalPath signalpath, Collection<ExistingPpv> ppvs) {
		// An ExistingPpv stays only if one of its additional paths, not counting those used as
		// replacements, has this SignalPath.
		Collection<ExistingPpv> toRemove = ppvs.stream().filter(e -> e.streamAdditionalSignalpaths().map(rs -> rs.getSignalPath()).anyMatch(s -> s.equals(signalpath)) == false).collect(Collectors.toSet());
		ppvs.removeAll(toRemove);
	}
	
	public void addExistingPpvs(SignalPath signalpath, Collection<ExistingPpv> ePpvs) {
		
		LinkedList<Collection<ExistingPpv>> ppvList = ppvs.get(signalpath);
		if (ppvList == null) {
			ppvList = new LinkedList<>();
			ppvs.put(signalpath, ppvList);
		}
		
		// Appended at the end, so removeLast returns the most recently added group.
		ppvList.add(ePpvs);
	}

	public Optional<Collection<ExistingPpv>> removeLast(SignalPath signalpath) {
		Collection<ExistingPpv> last = null;
		LinkedList<Collection<ExistingPpv>> ppvList = ppvs.get(signalpath);
		// pollLast returns null on an empty list, which becomes an empty Optional, as does an
		// unknown path.
		if (ppvList != null) last = ppvList.pollLast();
		
		return Optional.ofNullable(last);
	}
}
