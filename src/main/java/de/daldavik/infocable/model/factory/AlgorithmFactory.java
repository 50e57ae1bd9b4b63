/*
 * Caches Algorithm objects by algorithm id. createAlgorithm returns the cached instance for a
 * known id and builds and stores a new one only on the first request for that id. Lookups and
 * removals return null until the first algorithm has been stored.
 */
package de.daldavik.infocable.model.factory;

import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.model.naming.AlgGuelt;
import de.daldavik.infocable.model.naming.AlgoPosition;
import de.daldavik.infocable.model.naming.Algorithm;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.stream.Collectors;

public class AlgorithmFactory extends IfcaFactory
{
	/**
	 * Stays null until the first putAlgorithm call, so every reader checks for null before use.
	 */
	private Map<Long, Algorithm> algorithms = null;

	public AlgorithmFactory(IfcaDatabase database)
	{
		super(database);
	}

	@Override
	protected void clear()
	{
		super.clear();
		if(algorithms != null)
		{
			algorithms.clear();
		}
	}

	public Algorithm getAlgorithm(long id)
	{
		return (algorithms != null) ? algorithms.get(id) : null;
	}

	public void putAlgorithm(Algorithm algorithm)
	{
		if(algorithms == null)
		{
			algorithms = new Hashtable<Long, Algorithm>();
		}
		algorithms.put(algorithm.getAlgId(), algorithm);
	}

	public Algorithm removeAlgorithm(long id)
	{
		Algorithm algorithm = null;
		if(algorithms != null)
		{
			algorithm = algorithms.remove(id);
		}
		return algorithm;
	}

	public Collection<Algorithm> getAlgorithms(Predicate<? super Algorithm> predicate)
	{
		if(predicate == null)
		{
			// Without a predicate this is the map's live values view, so later puts and removals
			// show through it; with a predicate a separate list is built. Both cases give an empty
			// list while nothing is stored.
			return (algorithms == null) ? new ArrayList<Algorithm>() : algorithms.values();
		}
		else
		{
			return (algorithms == null) ? new ArrayList<Algorithm>()
					: algorithms.values().stream().filter(predicate).collect(Collectors.toList());
		}
	}

	public Algorithm createAlgorithm(long algId, String algName, String algFormat, AlgGuelt algoValidity,
			List<AlgoPosition> aPos)
	{
		// An existing entry wins: if id 5 is already cached, a call with id 5 and another name
		// returns the first algorithm unchanged and ignores the other arguments.
		Algorithm algorithm = getAlgorithm(algId);
		if(algorithm == null)
		{
			algorithm = new Algorithm(algId, algName, algFormat, algoValidity, aPos);
			putAlgorithm(algorithm);
		}
		return algorithm;
	}
}
