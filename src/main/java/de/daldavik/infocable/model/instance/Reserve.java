/*
 * Holds a reserve at a 3D location, linked by cpfId and etgId to the route where it lies, together
 * with a list of ReserveKti entries, each pairing a cable instance with a description and a
 * length. The entry list is created lazily. All status calls are forwarded to a private
 * StatusObjectSupport.
 */
package de.daldavik.infocable.model.instance;

import de.daldavik.infocable.model.core.AbstractNetObject;
import de.daldavik.infocable.model.status.BaseStatus;
import de.daldavik.infocable.model.status.Status;
import de.daldavik.infocable.model.status.StatusObject;
import de.daldavik.infocable.model.status.StatusObjectSupport;

import java.util.ArrayList;
import java.util.Collection;
import java.util.stream.Stream;

import javax.vecmath.Point3d;

/**
 * Eine Reserven ist Bestandteil eines Leitungsweges und enthält wiederum
 * eine Liste mit Kabeln, welches in der Reserve enthalten sind.
 *
 */
public class Reserve extends AbstractNetObject implements StatusObject
{

	private Point3d location;
	/**
	 * Identifikator des Kabelproduktes einer Trasse, wo diese Reserve liegt.
	 */
	private long cpfId = 0;
	/**
	 * Identifikator des Elementteils eines Kabelproduktes einer Trasse, wo
	 * diese Reserve liegt.
	 */
	private long etgId = 0;

	/**
	 * Stays null until getReserves or addReserve runs, which is what isRervesAdded reports.
	 */
	private Collection<ReserveKti> reserves;

	private final StatusObjectSupport statusObjectSupport = new StatusObjectSupport();

	public Reserve(long id, String name, Point3d location, long cpfId, long etgId)
	{
		super(id, name);
		this.location = location;
		this.cpfId = cpfId;
		this.etgId = etgId;
	}

	public Point3d getLocation()
	{
		return location;
	}

	public long getCpfId()
	{
		return cpfId;
	}

	public long getEtgId()
	{
		return etgId;
	}

	public void setLocation(Point3d location)
	{
		this.location = location;
	}

	public boolean isRervesAdded()
	{
		// Calling getReserves alone makes this true, even when no entry was ever added.
		return reserves != null;
	}

	public Collection<ReserveKti> getReserves()
	{
		// Returns the live internal list, so callers who change it change the reserve directly.
		if (reserves == null)
		{
			reserves = new ArrayList<>(2);
		}
		return reserves;
	}

	/**
	 * No duplicate check is made, so adding the same entry twice stores it twice.
	 */
	public void addReserve(ReserveKti res)
	{
		if (reserves == null)
		{
			reserves = new ArrayList<>(2);
		}
		reserves.add(res);
	}

	/**
	 * ArrayList.remove drops only the first matching occurrence per call.
	 */
	public void removeReserve(ReserveKti res)
	{
		// Before any entry exists, removal does nothing and leaves the list uncreated.
		if (reserves != null)
		{
			reserves.remove(res);
		}
	}

	@Override
	public void addStatus(Status... status)
	{
		statusObjectSupport.addStatus(status);
	}

	@Override
	public void removeStatus(Status... status)
	{
		statusObjectSupport.removeStatus(status);
	}

	@Override
	public Stream<Status> getStatus()
	{
		return statusObjectSupport.getStatus();
	}

	@Override
	public boolean isPresent()
	{
		return statusObjectSupport.isPresent();
	}

	@Override
	public boolean isset(BaseStatus basisStatus)
	{
		return statusObjectSupport.isset(basisStatus);
	}

	@Override
	public long getUnion()
	{
		return statusObjectSupport.getUnion();
	}

	/**
	 * The cable is fixed at construction, while the description and the length can be changed
	 * later.
	 */
	public static class ReserveKti
	{

		private final Instance cable;
		private String decription;
		private double length;

		public ReserveKti(Instance cable, String decription, double length)
		{
			this.cable = cable;
			this.decription = decription;
			this.length = length;
		}

		public Instance getCable()
		{
			return cable;
		}

		public String getDecription()
		{
			return decription;
		}

		public void setDecription(String decription)
		{
			this.decription = decription;
		}

		public double getLength()
		{
			return length;
		}

		public void setLength(double length)
		{
			this.length = length;
		}

	}
}
