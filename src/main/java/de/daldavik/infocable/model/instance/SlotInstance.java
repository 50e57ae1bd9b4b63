package de.daldavik.infocable.model.instance;

import de.daldavik.infocable.model.catalog.Slot;
import de.daldavik.infocable.model.core.AbstractNetObject;
import de.daldavik.infocable.model.core.Mountable;
import de.daldavik.infocable.model.status.BaseStatus;
import de.daldavik.infocable.model.status.Status;
import de.daldavik.infocable.model.status.StatusObject;
import de.daldavik.infocable.model.status.StatusObjectSupport;

import java.util.Objects;
import java.util.Optional;
import java.util.stream.Stream;

import javax.vecmath.Point3d;

/**
 * Klasse für die speicherung einer konkreten Instanz einer Baugruppe in
 * Bezugsobjekt, d.h auf einem Baugruppenträger bestückte Bauugruppe.
 *
 */
public class SlotInstance extends AbstractNetObject implements StatusObject, Mountable
{

	/**
	 * Katalogagrupppe, von welcher die Slotinstanz abgeleitet ist.
	 */
	private Slot slot;

	/**
	 * Bestimmt, ob die Slotinstanz visualsiert werden soll.
	 */
	private boolean visible = true;

	/**
	 * Position einer platzierten Slotintsance.
	 */
	private Point3d mountingPoint;

	/**
	 * Rotationswinkel der Baugruppeninstanz beim Einbau in die
	 * Bezugsobjektsinstanz.
	 */
	private double mountingAngle = 0d;
	/**
	 * Objekt, welchem der Slot zugeordnet ist, in der Regel eine Anlage.
	 */
	private Instance parent;

	/**
	 * Objekt, welches den Slot einnimmt.
	 */
	private Instance slotObject;

	/**
	 * Modul zur Verwaltung des Objektstatus
	 */
	private final StatusObjectSupport statusObjectSupport = new StatusObjectSupport();

	/**
	 * Standardkonnstruktor.
	 *
	 * @param id Datenbank-ID
	 * @param name Name
	 * @param visible sichtbar?
	 * @param slot Slot, welches durch diese Instanz belegt wird.
	 * @param parent
	 */
	public SlotInstance(final long id, String name, boolean visible, Slot slot, Instance parent)
	{
		super(id, name);
		this.slot = slot;
		this.visible = visible;
		this.parent = parent;
	}

	/**
	 *
	 * @return Slot, welches durch diese Instanz belegt wird.
	 */
	public Slot getSlot()
	{
		return slot;
	}

	/**
	 * Aktualisiert den Slot, welcher durch diese Instanz belegt wird.
	 *
	 * @param slot
	 */
	public void setSlot(Slot slot)
	{
		this.slot = slot;
	}

	/**
	 * Sichtbarkeitsstatus.
	 *
	 * @return true wenn sichtbar, ansonsten false.
	 */
	@Override
	public boolean isVisible()
	{
		return visible;
	}

	/**
	 * Aktualisiert den Sichbarkeitsstatus.
	 *
	 * @param visible true, wenn sichtbar, ansonsten false.
	 */
	@Override
	public void setVisible(boolean visible)
	{
		this.visible = visible;
	}

	/**
	 * Liefert den Einbaupunkt des Objekts.
	 *
	 * @return Einbaupunkt
	 */
	@Override
	public Point3d getMountingPoint()
	{
		return mountingPoint;
	}

	/**
	 * Aktualisiert den Einbaupunkt.
	 *
	 * @param mountingPoint Einbaupunkt.
	 */
	public void setMountingPoint(Point3d mountingPoint)
	{
		this.mountingPoint = mountingPoint;
		// Changing the position invalidates cached state of this object.
		invalidate();
	}

	/**
	 * Liefert den Rotationswinkel des Objekts.
	 *
	 * @return Rotationswinkel
	 */
	public double getMountingAngle()
	{
		return mountingAngle;
	}

	/**
	 * Aktualisiert den Rotationswinkel.
	 *
	 * @param mountingAngle
	 */
	public void setMountingAngle(double mountingAngle)
	{
		// Unlike setMountingPoint, the angle change does not call invalidate.
		this.mountingAngle = mountingAngle;
	}

	/**
	 * Liefert das Objekt, dem die Baugruppeninstanz zugeordnet ist
	 *
	 * @return Objekt, dem das Slot zugeordnet ist.
	 */
	public Instance getParent()
	{
		return parent;
	}

	/**
	 * Aktualisiert das Objekt, dem der Slot zugwiesen ist.
	 *
	 * @param parent Objekt, dem der Slot zugeordnet ist.
	 */
	public void setParent(Instance parent)
	{
		this.parent = parent;
	}

	/**
	 * liefert das Objekt, welches das Slot belegt.
	 *
	 * @return Objekt, welches das Slot belegt.
	 */
	public Instance getSlotObject()
	{
		return slotObject;
	}

	/**
	 * Aktualisiert das Objekt, welches das Slot belegt.
	 *
	 * @param slotObject belegendes Objekt.
	 */
	public void setSlotObject(Instance slotObject)
	{
		// Setting the same occupant again does nothing, so its position is not reset twice.
		if (!Objects.equals(this.slotObject, slotObject))
		{
			this.slotObject = slotObject;
			// A newly placed occupant with its own point or angle is moved to the origin with
			// angle 0, so it sits at the slot's position.
			Optional.ofNullable(this.slotObject).filter(instance -> Objects.nonNull(instance.getMountingPoint()) || instance.getAngle() != 0d).ifPresent(instance ->
			{
				// Only applies to the new occupant; the previous one keeps its point and angle.
				instance.setMountingPoint(new Point3d());
				instance.setAngle(0d);
			});
			// Called only on an actual change, including clearing to null.
			invalidate();
		}
	}

	/**
	 * Löscht das belegende Objekt.
	 */
	public void setSlotObjectNull()
	{
		// Unlike setSlotObject(null), this neither calls invalidate nor compares values.
		slotObject = null;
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

}
