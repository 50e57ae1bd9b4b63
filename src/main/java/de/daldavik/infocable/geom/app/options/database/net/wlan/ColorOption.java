/*
 * A named option that stores a color as a packed RGB integer and returns it as an AWT Color or as
 * an ODA color. Two instances are equal whenever their names match, whatever colors they hold.
 */
package de.daldavik.infocable.geom.app.options.database.net.wlan;

import com.opendesign.td.OdCmColor;

import de.daldavik.cafm.geom.oda.core.constants.OdCmColorFactory;
import de.daldavik.cafm.geom.oda.view.options.AbstractOption;

import java.awt.Color;
import java.util.Objects;

public class ColorOption extends AbstractOption<Integer> {

    private final String colorOptionName;

    /**
     * Package-private, so instances are created only within this package. A null name fails at
     * once with NullPointerException.
     */
    ColorOption(String colorOptionName) {
        super(1);
        this.colorOptionName = Objects.requireNonNull(colorOptionName);
    }

    @Override
    public String getName() {
        return colorOptionName;
    }

    public OdCmColor getOdCmColor() {
        return OdCmColorFactory.createOdCmColor(this.getColor());
    }

    public Color getColor() {
        // new Color(int) ignores the top byte, so any alpha kept by setColor is dropped and the
        // returned color is opaque.
        return new Color(getValue());
    }

    public void setColor(Color color) {
        setValue(color.getRGB());
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final ColorOption other = (ColorOption) obj;
        // Only the name is compared, consistent with hashCode, so options holding different colors
        // but sharing a name are equal.
        return Objects.equals(this.colorOptionName, other.colorOptionName);
    }

    @Override
    public int hashCode() {
        int hash = 5;
        hash = 79 * hash + Objects.hashCode(this.colorOptionName);
        return hash;
    }
}
