/*
 * Holds the schema type and patch direction chosen for a signal path schema, and each setter fires
 * a property change. It answers the CalculateSwgOptions queries by deriving them from these two
 * values: an optional PPV location filter, whether the schema is directed, and whether it is a
 * spider schema.
 */
package de.daldavik.infocable.modules.signalpath.schema.options;

import de.daldavik.core.options.Options;
import de.daldavik.infocable.model.records.Location;
import de.daldavik.infocable.modules.signalpath.db.model.CalculateSwgOptions;

import java.util.Optional;

public class SignalpathDataOptions extends Options implements CalculateSwgOptions {
    /**
     * String concatenation with a Class object uses Class.toString, so the name starts with "class
     * " followed by the fully qualified class name.
     */
    public static String SCHEMA_PROPERTY = SignalpathDataOptions.class + ".schemaType";
    public static String DIRECTION_PROPERTY = SignalpathDataOptions.class + ".direction";

    public enum SchemaType {PPV, SPINNE_DIRECTED, SPINNE_NON_DIRECTED}
    public enum PatchDirection {ALL, FRONT, BACK}

    private SchemaType schemaType = SchemaType.SPINNE_NON_DIRECTED;
    private PatchDirection direction = PatchDirection.ALL;

    public SchemaType getSchemaType() {
        return schemaType;
    }

    public void setSchemaType(SchemaType schemaType) {
        var old = this.schemaType;
        this.schemaType = schemaType;
        this.firePropertyChange(SCHEMA_PROPERTY, old, this.schemaType);
    }

    public PatchDirection getDirection() {
        return direction;
    }

    public void setDirection(PatchDirection direction) {
        var old = this.direction;
        this.direction = direction;
        this.firePropertyChange(DIRECTION_PROPERTY, old, this.direction);
    }

    /**
     * Maps FRONT and BACK to the matching Location, and maps ALL to an empty Optional, meaning no
     * filter. The switch needs a non-null direction.
     */
    @Override
    public Optional<Location> getPPVDirection() {
        Location loc = null;
        switch (this.direction) {
            case BACK -> loc = Location.BACK;
            case FRONT -> loc = Location.FRONT;
            case ALL -> {}
        }
        return Optional.ofNullable(loc);
    }

    @Override
    public boolean isDirected() {
        // True for PPV and SPINNE_DIRECTED. For example, PPV gives directed true while isSpinne
        // gives false.
        return !this.schemaType.equals(SchemaType.SPINNE_NON_DIRECTED);
    }

    @Override
    public boolean isSpinne() {
        // True for both SPINNE types and false only for PPV.
        return !this.schemaType.equals(SchemaType.PPV);
    }

}
