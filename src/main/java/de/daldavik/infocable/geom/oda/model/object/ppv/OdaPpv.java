/*
 * Scene symbol for a Ppv, drawn as a single database line between two port-instance symbols. The
 * constructor registers it as a child of both ports, so onModified on either port re-invalidates
 * it, and invalidate then moves the line ends to the two port centers. Visibility, hit testing and
 * equality work through the line entity, the two ports and the wrapped Ppv rather than through a
 * parent symbol.
 */
package de.daldavik.infocable.geom.oda.model.object.ppv;

import com.opendesign.core.OdDbHandle;
import com.opendesign.core.OdGePoint3d;
import com.opendesign.core.OdGeTol;
import com.opendesign.td.OdDbLine;
import com.opendesign.td.OpenMode;
import com.opendesign.td.Visibility;

import de.daldavik.cafm.geom.app.view.monitor.AWTEventMonitorFactory;
import de.daldavik.cafm.geom.oda.model.object.core.OdaSceneCategory;
import de.daldavik.infocable.geom.oda.model.object.core.front.AbstractOdaFrontViewSymbol;
import de.daldavik.infocable.geom.oda.model.object.core.front.OdaFrontSymbol;
import de.daldavik.infocable.geom.oda.model.object.port.OdaPortInstance;
import de.daldavik.infocable.model.connect.Ppv;
import de.daldavik.oda.core.db.util.OdDbHandles;
import de.daldavik.oda.memory.OdaMemoryTransaction;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Stream;

public class OdaPpv extends AbstractOdaFrontViewSymbol<Ppv> implements OdDbHandles {

    public static final List<OdaPpv> EMPTY_ODA_PPV_LIST = Collections.unmodifiableList(new ArrayList(2));
    public static final OdaPpv[] EMPTY_ODA_PPV_ARRAY = new OdaPpv[0];

    /**
     * Fixed at construction; these supply the points the line follows and the areas tested by
     * contains.
     */
    private final OdaPortInstance odaPortInstance1;
    private final OdaPortInstance odaPortInstance2;

    public OdaPpv(OdaSceneCategory odaSceneCategory, OdDbHandle odDbHandle,
            Ppv object, OdaPortInstance odaPortInstance1, OdaPortInstance odaPortInstance2) {
        super(odaSceneCategory, odDbHandle, object);
        this.odaPortInstance1 = odaPortInstance1;
        // Registration makes each port's onModified reach this symbol, so both ports must be
        // non-null here.
        this.odaPortInstance1.addChild(this);
        this.odaPortInstance2 = odaPortInstance2;
        this.odaPortInstance2.addChild(this);
    }

    /**
     *
     * @param odaFrontSymbol will be ignored.
     */
    @Override
    public void setParent(OdaFrontSymbol<?> odaFrontSymbol) {

    }

    public OdaPortInstance getOdaPortInstance1() {
        return odaPortInstance1;
    }

    public OdaPortInstance getOdaPortInstance2() {
        return odaPortInstance2;
    }

    @Override
    public void setVisible(boolean visible) {
        // setVisibility toggles instead of taking a value, so it is called only when the requested
        // state differs. With no line entity the call changes nothing and isVisible stays false.
        if (visible != isVisible()) {
            setVisibility();
        }
    }

    @Override
    public boolean isVisible() {
        // A missing handle, a missing object or an entity that is not a line all count as not
        // visible.
        return Optional.ofNullable(getOdDbLine(OpenMode.kForRead))
                .filter(l -> l.visibility() == Visibility.kVisible)
                .isPresent();
    }

    protected void setVisibility() {
        try (OdaMemoryTransaction transaction = new OdaMemoryTransaction()) {
            Optional.ofNullable(getOdDbLine(OpenMode.kForWrite)).ifPresent(odDbLine -> {
                if (odDbLine.visibility() == Visibility.kVisible) {
                    odDbLine.setVisibility(Visibility.kInvisible);
                } else {
                    odDbLine.setVisibility(Visibility.kVisible);
                }
            });
        }
    }

    /**
     * Moves the line so that it connects the centers of both port instances.
     */
    @Override
    public void invalidate() {
        try (OdaMemoryTransaction transaction = new OdaMemoryTransaction()) {
            // The start follows port 1 and the end follows port 2; onModified fires only if at
            // least one end was actually moved.
            if (moveOdDbLine(odaPortInstance1.center(), odaPortInstance2.center())) {
                onModified();
            }
        }
    }

    private boolean moveOdDbLine(OdGePoint3d point1, OdGePoint3d point2) {
        boolean moved = false;
        OdDbLine odDbLine = getOdDbLine(OpenMode.kForWrite);
        if (Objects.nonNull(odDbLine)) {
            // Each end is written only when it differs, so an unchanged line reports no move and
            // triggers no onModified.
            if (odDbLine.startPoint().isNotEqual(point1)) {
                odDbLine.setStartPoint(point1);
                moved = true;
            }
            if (odDbLine.endPoint().isNotEqual(point2)) {
                odDbLine.setEndPoint(point2);
                moved = true;
            }
        }
        return moved;
    }

    public OdDbLine getOdDbLine(OpenMode openMode) {
        // Returns null rather than an empty Optional when the handle is unset or the opened object
        // is not a line; openMode decides whether the caller may write to it.
        return Optional.ofNullable(getOdDbHandle())
                .map(odDbHandle -> getOdDbDatabase().getOdDbObjectId(odDbHandle))
                .map(odDbObjectId -> odDbObjectId.safeOpenObject(openMode))
                .filter(odDbObject -> odDbObject.isKindOf(OdDbLine.desc()))
                .map(OdDbLine::cast).orElse(null);
    }

    @Override
    public boolean contains(OdGePoint3d odPoint3d, OdGeTol odGeTol) {
        // A point hits the connection only when it lies within one of the two port instances; the
        // line between them is not tested.
        return Stream.of(getOdaPortInstance1(), getOdaPortInstance2())
                .filter(s -> Objects.nonNull(s) && s.contains(odPoint3d, odGeTol))
                .findFirst().isPresent();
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
        // Identity follows the wrapped Ppv, so two symbols for the same Ppv are equal and hash
        // alike.
        return Objects.equals(getInstance(), ((OdaPpv) obj).getInstance());
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(getInstance());
    }

    @Override
    public boolean isPickable() {
        // Not pickable while the scene-view mouse monitor listener is active, whatever the base
        // class reports.
        return super.isPickable() && !AWTEventMonitorFactory.isSceneViewMouseMonitorListenerActive();
    }

}
