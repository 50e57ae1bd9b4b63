/*
 * Holds three caches that callers fill with put methods and read back by key; nothing here
 * computes a transform or bounds. clear empties all three caches, and clearPortBounds resets only
 * the port bounds.
 */
package de.daldavik.infocable.model.factory;

import de.daldavik.infocable.database.IfcaDatabase;

import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 * Caches instance transforms and port instance bounds by id, and port bounds by port and instance
 * id. Port bounds are stored as Optional, so an empty Optional caches "no bounds".
 */
public class BoundsFactory extends IfcaFactory
{
	private final Map<Long, AffineTransform> instanceTransforms;
	private final Map<Long, Optional<Rectangle2D>> portInstanceBounds;
	private final Map<List<Long>, Optional<Rectangle2D>> portBounds;

	public BoundsFactory(IfcaDatabase database)
	{
		super(database);

		instanceTransforms = new HashMap<>();
		portInstanceBounds = new HashMap<>();
		portBounds = new HashMap<>();
	}

	@Override
	public void clear()
	{
		instanceTransforms.clear();
		portInstanceBounds.clear();
		portBounds.clear();
	}

	public Optional<AffineTransform> getAffineTransform(long id)
	{
		// Unlike the bounds getters, a missing id gives an empty Optional here, not null.
		return Optional.ofNullable(instanceTransforms.get(id));
	}

	public void putAffineTransform(long id, AffineTransform tranform)
	{
		instanceTransforms.put(id, tranform);
	}

	public Optional<Rectangle2D> getPortInstanceBounds(long id)
	{
		// Returns null for an id never stored and an empty Optional for cached "no bounds", so
		// callers can tell an uncached id from a cached miss.
		return portInstanceBounds.get(id);
	}

	public void putPortInstanceBounds(long id, Optional<Rectangle2D> bounds)
	{
		portInstanceBounds.put(id, bounds);
	}

	public Optional<Rectangle2D> getPortBounds(long pid, long iid)
	{
		// The key is an immutable two-element list compared by value, so pid 3 with iid 7 is a
		// different entry from pid 7 with iid 3.
		return portBounds.get(List.of(pid, iid));
	}

	public void putPortBounds(long pid, long iid, Optional<Rectangle2D> bounds)
	{
		portBounds.put(List.of(pid, iid), bounds);
	}

	/**
	 * Drops only port bounds and leaves instance transforms and port instance bounds cached.
	 */
	public void clearPortBounds()
	{
		portBounds.clear();
	}

}
