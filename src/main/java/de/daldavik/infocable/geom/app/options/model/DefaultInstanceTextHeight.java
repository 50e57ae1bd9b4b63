/*
 * Picks a default text height for a text symbol. Each constant is both a test on the symbol and a
 * supplier of a height. getDefaultTextHeight returns the height of the first constant, in
 * declaration order, whose test passes, or 70 when none passes. The shared base test only requires
 * a non-null symbol with a non-null net object, and both constants add a Rack scene type check and
 * a net object type check.
 */
package de.daldavik.infocable.geom.app.options.model;

import de.daldavik.cafm.geom.scene.entity.SceneType;
import de.daldavik.infocable.geom.app.db.MdlDrawingConstants;
import de.daldavik.infocable.geom.app.view.text.TextSymbol;
import de.daldavik.infocable.model.instance.Instance;
import de.daldavik.infocable.model.instance.port.PortInstance;

import java.util.Arrays;
import java.util.Objects;
import java.util.function.Predicate;
import java.util.function.Supplier;

public enum DefaultInstanceTextHeight implements MdlDrawingConstants, Predicate<TextSymbol>, Supplier<Double> {

    PortInstanceTextHeight {

        @Override
        public Double get() {
            return 4.5;
        }

        @Override
        public boolean test(TextSymbol textSymbol) {
            return super.test(textSymbol) && textSymbol.getSceneType() == SceneType.Rack && textSymbol.getTextNetObject() instanceof PortInstance;
        }
    },
    InstallationTextHeight {

        @Override
        public Double get() {
            return 10.0;
        }

        @Override
        public boolean test(TextSymbol textSymbol) {
            // A symbol is checked against PortInstanceTextHeight first, so a Rack port instance
            // gets 4.5 even if it would also pass this Instance check.
            return super.test(textSymbol) && textSymbol.getSceneType() == SceneType.Rack && textSymbol.getTextNetObject() instanceof Instance;
        }
    };

    @Override
    public boolean test(TextSymbol textSymbol) {
        return Objects.nonNull(textSymbol) && Objects.nonNull(textSymbol.getTextNetObject());
    }

    @Override
    public Double get() {
        return 70.0;
    }

    public static double getDefaultTextHeight(TextSymbol textSymbol) {
        // Example: a Rack symbol for a PortInstance gives 4.5, a Rack symbol for another Instance
        // gives 10, and a symbol in any other scene type, or with a null net object, gives 70.
        return Arrays.stream(DefaultInstanceTextHeight.values()).filter(value -> value.test(textSymbol)).findFirst().map(DefaultInstanceTextHeight::get).orElse(70d);
    }

}
