/*
 * Records per opening id whether a passage exists, using a three-state map so that a lookup known
 * to find nothing need not be repeated. createPassage reuses a stored passage or builds and stores
 * a new one, and putNoPassage records an empty result.
 */
package de.daldavik.infocable.model.factory;

import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.model.instance.opening.Opening;
import de.daldavik.infocable.model.instance.routing.Passage;
import de.daldavik.infocable.model.instance.routing.RoutingFunction;
import de.daldavik.infocable.model.records.Classification;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

public class PassageFactory extends IfcaFactory {

	// null: not looked up yet, empty: known to have no passage
	private Map<Long, Optional<Passage>> passages;

	public PassageFactory(IfcaDatabase database) {
		super(database);
	}

	@Override
	protected void clear() {
		super.clear();
		if (passages != null) {
			passages.clear();
		}
	}

	public Optional<Passage> getPassage(long id) {
		// An id never recorded yields null rather than an empty Optional, so callers must check
		// for null before using Optional methods.
		return (passages != null) ? passages.get(id) : null;
	}

	public Optional<Passage> getPassage(Opening opening) {
		return (passages != null) ? passages.get(opening.getId()) : null;
	}

	public void putPassage(Passage passage) {
		if (passages == null) {
			passages = new HashMap<>();
		}
		// Keyed by the opening's id, which is what getPassage(Opening) looks up; this overwrites
		// an earlier empty marker.
		passages.put(passage.getOpening().getId(), Optional.of(passage));
	}
	
	public Optional<Passage> putNoPassage(long id) {
		if (passages == null) {
			passages = new HashMap<>();
		}
		Optional<Passage> empty = Optional.empty();
		passages.put(id, empty);
		return empty;
	}

	public Optional<Passage> removePassage(long id) {
		Optional<Passage> passage = null;
		if (passages != null) {
			passage = passages.remove(id);
		}
		return passage;
	}

	public Passage createPassage(Opening opening, String name, Optional<Classification> classification,
			RoutingFunction function) {
		Optional<Passage> opassage = getPassage(opening);
		// A missing entry and a stored empty marker both count as a miss, so an opening marked as
		// having no passage gets a new passage that replaces the marker.
		Passage passage = (opassage != null) ? opassage.orElse(null) : null;
		if (passage == null) {
			passage = new Passage(opening, name, classification, function);
			putPassage(passage);
		}
		return passage;
	}

}
