/*
 * Draws a cross symbol for a Tkn at the location the scene model holds for it. build() looks up
 * that location, scales it by 100 into the node translation and creates a J2DTknSymbol;
 * getShapes() and paint() then map the symbol through the node transform. The build flag and the
 * symbol are shared state that invalidate() resets, which forces a rebuild on the next call. Every
 * access to the symbol field locks on the J2DTknSymbol class, so all J2DTkn instances share that
 * one lock.
 */
package de.daldavik.infocable.geom.j2d.model.node.tkn;

import de.daldavik.cafm.geom.j2d.model.J2DNode;
import de.daldavik.infocable.geom.j2d.model.J2DIfcaModel;
import de.daldavik.infocable.geom.j2d.model.core.J2DIfca;
import de.daldavik.infocable.model.instance.tkn.Tkn;
import de.daldavik.infocable.model.instance.tkn.TknLocation;

import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.util.Arrays;
import java.util.Objects;
import java.util.Optional;

import javax.vecmath.Point3d;

public class J2DTkn extends J2DIfca<Tkn> {

    private transient boolean build;

    private volatile J2DTknSymbol j2DTknSymbol;

    public J2DTkn(Tkn tkn) {
        setInstance(Objects.requireNonNull(tkn));
    }

    @Override
    public Shape[] getShapes() {
        build();
        // The symbol can be cleared by invalidate() on another thread, so the null check and its
        // use happen under the same lock.
        synchronized (J2DTknSymbol.class) {

            if (Objects.nonNull(j2DTknSymbol)) {

                final AffineTransform tx = getTransform();

                final Shape[] shapes = Optional.ofNullable(j2DTknSymbol)
                        .map(J2DTknSymbol::getShapes)
                        .orElseGet(() -> new Shape[0]);

                return Arrays.stream(shapes)
                        .map(tx::createTransformedShape)
                        .toArray(Shape[]::new);
            }

        }
        return new Shape[0];

    }

    public Optional<TknLocation> getTknLocation() {
        return Optional.ofNullable(getSceneModel())
                .map(model -> model.getCompFileTknLocation(getInstance()))
                .orElse(Optional.<TknLocation>empty());
    }

    public void build() {
        build(getSceneModel());
    }

    protected void build(J2DIfcaModel j2DIfcaModel) {

        // If no location is found, the build flag stays false and the lookup is tried again on the
        // next call.
        if (!build && isVisible()) {
            // TknLocation im Modell suchen
            Optional.ofNullable(getTknLocation(j2DIfcaModel))
                    .map(Point3d::new)
                    .ifPresent(point3d -> {
                        this.build = true;

                        // The location is copied into a new Point3d before scaling, so the model's
                        // own point is not changed; for example, (1.5, 2, 0) becomes the
                        // translation (150, 200, 0).
                        point3d.scale(100);
                        setTranslation(point3d);

                        createJ2DTknSymbol();
                    });
        }
    }

    private void createJ2DTknSymbol() {
        synchronized (J2DTknSymbol.class) {
            j2DTknSymbol = new J2DTknSymbol(getInstance());
        }
    }

    private Point3d getTknLocation(J2DIfcaModel j2DIfcaModel) {
        return Optional.ofNullable(j2DIfcaModel)
                .map(model -> model.getCompFileTknLocation(getInstance()))
                .filter(Optional::isPresent)
                .map(Optional::get)
                .map(TknLocation::getLocation)
                .orElse(null);
    }

    @Override
    public void invalidate() {

        super.invalidate();

        synchronized (J2DTknSymbol.class) {

            // Clearing the flag together with the symbol lets the next getShapes() or paint() call
            // rebuild both the translation and the symbol.
            build = false;
            if (Objects.nonNull(j2DTknSymbol)) {
                // null in diesem Feld, markiert, dass es später neu berechnet wird!
                j2DTknSymbol = null;
            }

        }
    }

    @Override
    public void paint(Graphics2D graphics2D) {

        if (isVisible() && getInstance().isVisible()) {
            // While painting, the model is taken from the graphics context, not from
            // getSceneModel().
            final J2DIfcaModel j2DIfcaModel = getJ2DIfcaModel(graphics2D);

            build(j2DIfcaModel);

            paintTknSymbol(graphics2D);
        }
    }

    private void paintTknSymbol(Graphics2D graphics2D) {

        // The quick check outside the lock skips locking when nothing is built, and the second
        // check inside the lock handles a concurrent invalidate().
        if (Objects.nonNull(j2DTknSymbol)) {
            synchronized (J2DTknSymbol.class) {
                if (Objects.nonNull(j2DTknSymbol)) {
                    // The transform is applied to a copy of the graphics, so the caller's
                    // transform is left as it was.
                    graphics2D = (Graphics2D) graphics2D.create();
                    graphics2D.transform(getTransform());
                    j2DTknSymbol.paint(graphics2D);

                }

            }
        }
    }


    @Override
    public J2DNode clone() throws CloneNotSupportedException {
        // The clone shares only the Tkn instance and starts unbuilt, so it looks up its own
        // location when first used.
        return new J2DTkn(this.getInstance());
    }

}
