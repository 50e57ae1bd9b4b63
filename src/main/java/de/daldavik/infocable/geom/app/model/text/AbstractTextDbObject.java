package de.daldavik.infocable.geom.app.model.text;

import de.daldavik.core.util.function.Invalidatable;
import de.daldavik.infocable.model.core.scene.InvalidatableSupportImpl;
import de.daldavik.infocable.model.instance.text.TextNetObject;

import java.util.Objects;

/**
 * Abstract foundation for object wrapping a text value containing {@link TextNetObject}. 
 *
 */
public abstract class AbstractTextDbObject implements TextDbObject {

	private final TextNetObject textNetObject;
	/**
	 * Local scale value.
	 */
	private Object scale;

	/**
	 * Created lazily by getInvalidatableSupportImpl(), so objects that never register an
	 * invalidatable never allocate it.
	 */
	private InvalidatableSupportImpl invalidatableSupportImpl;
	
	/**
	 * Creates a new {@link AbstractTextDbObject}, based on submitted {@link TextNetObject}.
	 * */
    protected AbstractTextDbObject(TextNetObject object) {
        this.textNetObject = object;
    }

    /**
     * See {@link TextDbObject#getTextNetObject()}.
     */
	@Override
	public TextNetObject getTextNetObject() {
		return this.textNetObject;
	}
	
	/**
	 * See {@link TextDbObject#setScale(Object)}.
	 */
	@Override
	public boolean setScale(Object newScale) {
		// Returns true only on an actual change; null equals null, so setting null twice reports
		// false the second time.
		if (!Objects.equals(this.scale, newScale)) {
			this.scale = newScale;
			return true;
		}
		return false;
	}
	
	/**
	 * See {@link TextDbObject#getScale()}.
	 */
	@Override
	public Object getScale() {
		return this.scale;
	}

	/**
	 * Generates the hash code of this object.
	 * @return The computed hash code, which is dependent on the id value and the {@link TextNetObject}.
	 * */
	@Override
	public int hashCode() {
		// Uses the same fields as equals, so equal objects share a hash code.
		return Objects.hash(getId(), getTextNetObject());
	}

	/**
	 * Tests object equality with submitted {@link Object}. Two objects
	 * of type {@link AbstractTextDbObject} are equal, iff their id and their
	 * enclosed {@link TextNetObject} are equal.
	 * @return <code>true</code> if both {@link Object}s are equal (s.a.).
	 * */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		// Requires the exact same class, so a subclass instance never equals a parent-class
		// instance, even with the same id and text net object.
		if (getClass() != obj.getClass()) {
			return false;
		}
		return getId() == ((TextDbObject) obj).getId() && Objects.equals(getTextNetObject(), ((TextDbObject) obj).getTextNetObject());
	}


	/**
	 * Invalidates the registered {@link Invalidatable}s.
	 */
	@Override
	public void invalidate() {
		getInvalidatableSupportImpl().invalidate();
	}

	@Override
	public Invalidatable[] getInvalidatables() {
		return getInvalidatableSupportImpl().getInvalidatables();
	}

	@Override
	public void addInvalidatable(Invalidatable invalidatable) {
		getInvalidatableSupportImpl().addInvalidatable(invalidatable);
	}

	@Override
	public void removeInvalidatable(Invalidatable invalidatable) {
		getInvalidatableSupportImpl().removeInvalidatable(invalidatable);
	}

	/**
	 * Every delegate method goes through here, so the support object exists before first use.
	 */
	private InvalidatableSupportImpl getInvalidatableSupportImpl() {
		if (Objects.isNull(invalidatableSupportImpl)) {
			invalidatableSupportImpl = new InvalidatableSupportImpl();
		}
		return invalidatableSupportImpl;
	}

    @Override
    public String toString() {
        // The text is quoted so that leading or trailing blanks are visible.
        return getClass().getSimpleName() + " [id=" + getId() + ", text=\"" + getText()
        		+ "\", textNetObject=" + Objects.toString(textNetObject, "null") + "]";
    }
	
}
