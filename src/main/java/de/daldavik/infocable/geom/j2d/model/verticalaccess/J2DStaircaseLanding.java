/*
 * Draws one landing of a staircase. The stair kind, the up and down arrows and the barring are
 * derived from the stairs that leave this landing upward and downward. Each query streams the
 * staircase again instead of caching, so results follow the current stair states.
 */
package de.daldavik.infocable.geom.j2d.model.verticalaccess;

import de.daldavik.cafm.geom.j2d.model.J2DNode;
import de.daldavik.infocable.geom.j2d.model.core.ArrowType;
import de.daldavik.infocable.geom.j2d.model.core.BarType;
import de.daldavik.infocable.geom.j2d.model.core.J2DStairLanding;
import de.daldavik.infocable.model.verticalaccess.Landing;
import de.daldavik.infocable.model.verticalaccess.Stair;
import de.daldavik.infocable.model.verticalaccess.StairType;
import de.daldavik.infocable.model.verticalaccess.Staircase;
import de.daldavik.infocable.model.verticalaccess.UseState;

import java.util.Optional;
import java.util.function.Predicate;

/**
 * {@link J2DNode}-implementation that represents {@link Landing}s that are a part of a {@link Staircase}.
 */
public class J2DStaircaseLanding extends J2DStairLanding {

    final Staircase staircase;

    public J2DStaircaseLanding(Staircase staircase, Landing landing) {
        super(landing);
        this.staircase = staircase;
    }

    @Override
    protected StairType getStairType() {
        Landing landing = getInstance();
        // Up stairs take precedence, and down stairs are checked only when none lead up. A landing
        // with no stairs at all falls back to a plain stair.
        Optional<Stair> stair = staircase.streamUpStairs(landing).findAny();
        if (!stair.isPresent()) {
            stair = staircase.streamDownStairs(landing).findAny();
        }
        return stair.map(s -> s.getType()).orElse(StairType.STAIR);
    }

    @Override
    protected ArrowType getUpArrow() {
        ArrowType type = ArrowType.NO_ARROW;
        if (staircase.streamUpStairs(getInstance()).findAny().isPresent()) {
            // An arrow appears whenever stairs lead up. It is usable if at least one of those
            // stairs may be walked upward, and is drawn as unusable otherwise.
            if (staircase.streamUpStairs(getInstance()).anyMatch(s -> s.getDirection().isUp())) {
                type = ArrowType.USABLE_ARROW;
            } else {
                type = ArrowType.NOT_USABLE_ARROW;
            }
        }
        return type;
    }

    @Override
    protected ArrowType getDownArrow() {
        ArrowType type = ArrowType.NO_ARROW;
        if (staircase.streamDownStairs(getInstance()).findAny().isPresent()) {
            // Same rule as the up arrow: usable if any downward stair may be walked downward.
            if (staircase.streamDownStairs(getInstance()).anyMatch(s -> s.getDirection().isDown())) {
                type = ArrowType.USABLE_ARROW;
            } else {
                type = ArrowType.NOT_USABLE_ARROW;
            }
        }
        return type;
    }

    @Override
    protected BarType getBarType() {
        // A barred staircase overrides the states of its individual stairs.
        if (staircase.getVerticalAccess().getState().equals(UseState.BARRED)) {
            return BarType.COMPLETELY_BARRED;
        }
        BarType typeUp = BarType.NO_BARS;
        BarType typeDown = BarType.NO_BARS;
        Predicate<Stair> barredPred = s -> s.getState().equals(UseState.BARRED);
        boolean hasDownStairs = staircase.streamDownStairs(getInstance()).findAny().isPresent();
        boolean hasUpStairs = staircase.streamUpStairs(getInstance()).findAny().isPresent();
        // In each direction, one barred stair makes it partly barred and all stairs barred makes
        // it completely barred. A direction without stairs stays unbarred.
        if (hasDownStairs && staircase.streamDownStairs(getInstance()).anyMatch(barredPred)) {
            typeDown = BarType.PARTLY_BARRED;
            if (staircase.streamDownStairs(getInstance()).allMatch(barredPred)) {
                typeDown = BarType.COMPLETELY_BARRED;
            }
        }
        if (hasUpStairs && staircase.streamUpStairs(getInstance()).anyMatch(barredPred)) {
            typeUp = BarType.PARTLY_BARRED;
            if (staircase.streamUpStairs(getInstance()).allMatch(barredPred)) {
                typeUp = BarType.COMPLETELY_BARRED;
            }
        }
        BarType type = BarType.NO_BARS;
        // The landing is at most partly barred while some direction still has an unbarred stair.
        // For example, two up stairs with one barred, plus all down stairs barred, gives
        // PARTLY_BARRED.
        if ((hasUpStairs && !typeUp.equals(BarType.COMPLETELY_BARRED)) || (hasDownStairs && !typeDown.equals(BarType.COMPLETELY_BARRED))) {
            if (typeUp.hasBars() || typeDown.hasBars()) {
                type = BarType.PARTLY_BARRED;
            }
        } else {
            // Reached when no direction has a free stair, which includes a landing with no stairs
            // at all; such a landing is reported as completely barred.
            type = BarType.COMPLETELY_BARRED;
        }
        return type;
    }

    @Override
    public J2DNode clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
