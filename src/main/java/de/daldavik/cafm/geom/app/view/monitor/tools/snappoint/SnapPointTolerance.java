package de.daldavik.cafm.geom.app.view.monitor.tools.snappoint;

/**
 * The snap tolerances shared by the snap points and their option pages.
 */
public final class SnapPointTolerance {

    private SnapPointTolerance() {
    }

    /** The tolerance of grid snapping, in millimeters. */
    public static final class Grid {
        /**
         * Static and volatile: one value is shared by all snap points and option pages, and a new
         * value is seen on every thread.
         */
        private static volatile double tolerance = 5.0;

        private Grid() {
        }

        public static double getTolerance() {
            return tolerance;
        }

        public static void setTolerance(double newTolerance) {
            // Stored as given, without a range check.
            tolerance = newTolerance;
        }
    }

    /** The tolerance of key point snapping, in millimeters. */
    public static final class Key {
        /**
         * Millimeters, like Grid.
         */
        private static volatile double tolerance = 5.0;

        private Key() {
        }

        public static double getTolerance() {
            return tolerance;
        }

        public static void setTolerance(double newTolerance) {
            tolerance = newTolerance;
        }
    }

    /** The tolerance of raw snapping in net views, in pixels. */
    public static final class Net {
        /**
         * Pixels, unlike the millimeter tolerances of Grid and Key, so the two kinds of value must
         * not be mixed.
         */
        private static volatile double tolerance = 8.0;

        private Net() {
        }

        public static double getTolerance() {
            return tolerance;
        }

        public static void setTolerance(double newTolerance) {
            tolerance = newTolerance;
        }
    }

    /** The tolerance of raw snapping in rack views, in pixels. */
    public static final class Rack {
        private static volatile double tolerance = 8.0;

        private Rack() {
        }

        public static double getTolerance() {
            return tolerance;
        }

        public static void setTolerance(double newTolerance) {
            tolerance = newTolerance;
        }
    }

    /** The tolerance of raw snapping in manhole views, in pixels. */
    public static final class Schacht {
        private static volatile double tolerance = 8.0;

        private Schacht() {
        }

        public static double getTolerance() {
            return tolerance;
        }

        public static void setTolerance(double newTolerance) {
            tolerance = newTolerance;
        }
    }
}
