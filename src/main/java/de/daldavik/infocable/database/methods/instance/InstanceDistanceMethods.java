/*
 * Relates two instances through the locations of their root instances' Tkn records, which
 * TknMethods supplies. Locations are matched when they share a cpfId, and for the straight-line
 * distance also an etgId, so only points with the same ids are compared. The class also adds the
 * profile's absolute and relative allowances to a cable route length from PathWayMethods.
 */
package de.daldavik.infocable.database.methods.instance;

import de.daldavik.cafm.physics.units.Metric;
import de.daldavik.core.database.Database;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.database.IfcaDatabaseMethods;
import de.daldavik.infocable.database.methods.instance.pathway.PathWayMethods;
import de.daldavik.infocable.database.methods.instance.tkn.TknMethods;
import de.daldavik.infocable.model.instance.Instance;
import de.daldavik.infocable.model.instance.tkn.Tkn;
import de.daldavik.infocable.model.instance.tkn.TknLocation;
import de.daldavik.infocable.model.profile.AllowanceOptions;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.function.Predicate;

import javax.vecmath.Point3d;

public class InstanceDistanceMethods extends IfcaDatabaseMethods {

    private InstanceDistanceMethods(Database database) {
        super(database);
    }

    public static InstanceDistanceMethods getInstance(IfcaDatabase ifcadb) {
        InstanceDistanceMethods methods = ifcadb.getDatabaseMethods(InstanceDistanceMethods.class);
        if (Objects.isNull(methods)) {
            methods = new InstanceDistanceMethods(ifcadb);
            ifcadb.addDatabaseMethods(methods);
        }
        return methods;
    }

    /**
     * Returns an empty map unless both roots have a Tkn and a shared cpfId is found. The first
     * location of tkn1 whose cpfId occurs among tkn2's locations is chosen, then the first tkn2
     * location with that cpfId. Keys are the instances passed in, so equal instances leave a
     * single entry holding the second location.
     */
    public Map<Instance, Point3d> getNetLocations(Instance instance1, Instance instance2) throws SQLException {
        Map<Instance, Point3d> netLocations = new HashMap<>(2);
        Tkn tkn1 = getRootInstanceTkn(instance1);
        Tkn tkn2 = getRootInstanceTkn(instance2);
        if (Objects.nonNull(tkn1) && Objects.nonNull(tkn2)) {
            TknLocation tknLoc1 = getTknLocationInCompfile(tkn1,
                    cpfId -> tkn2.predicateTknLocations(l2 -> cpfId == l2.getCpfId()).size() > 0);
            if (Objects.nonNull(tknLoc1)) {
                TknLocation tknLoc2 = getTknLocationInCompfile(tkn2, cpfId -> cpfId == tknLoc1.getCpfId());
                netLocations.put(instance1, tknLoc1.getLocation());
                netLocations.put(instance2, tknLoc2.getLocation());
            }

        }
        return netLocations;
    }

    private Tkn getRootInstanceTkn(Instance instance) throws SQLException {
        TknMethods tknMethods = TknMethods.getInstance(getDatabase());
        return tknMethods.getRootInstanceTkn(instance);
    }

    public double getLinearInstanceDistanceInMM(Instance instance1, Instance instance2) throws SQLException {
        TknMethods tknMethods = TknMethods.getInstance(getDatabase());
        Tkn tkn1 = tknMethods.getRootInstanceTkn(instance1);
        Tkn tkn2 = tknMethods.getRootInstanceTkn(instance2);
        return getLinearTknDistanceInMM(tkn1, tkn2);
    }

    /**
     * Scans tkn1's locations in order and returns the Euclidean distance to the first tkn2
     * location with the same cpfId and etgId; (0,0,0) and (3,4,0) give 5.0. A null Tkn or no
     * shared pair gives positive infinity, which compares greater than every finite distance.
     */
    public double getLinearTknDistanceInMM(Tkn tkn1, Tkn tkn2) {
        if (Objects.nonNull(tkn1) && Objects.nonNull(tkn2)) {
            for (TknLocation tknLocation1 : tkn1.getTknLocations()) {
                TknLocation tknLocation2 = tkn2.getTknLocations().stream()
                        .filter(tknLoc2 -> tknLocation1.getCpfId() == tknLoc2.getCpfId() &&
                                tknLocation1.getEtgId() == tknLoc2.getEtgId())
                        .findFirst()
                        .orElse(null);
                if (Objects.nonNull(tknLocation2)) {
                    return tknLocation1.getLocation().distance(tknLocation2.getLocation());
                }
            }
        }
        return Double.POSITIVE_INFINITY;
    }

    /**
     * Applies the cpfId test to each location's cpfId and returns the first match, or null when
     * none passes.
     */
    private TknLocation getTknLocationInCompfile(Tkn tkn, Predicate<Long> predicateCpfId) {
        return tkn.predicateTknLocations(tknLocation -> predicateCpfId.test(tknLocation.getCpfId()))
                .stream()
                .findFirst()
                .orElse(null);
    }

    /**
     * Adds route length, the absolute allowance converted from base units to milli with Metric,
     * and a percentage of the route length; a route of 20000 with 5 percent gets 1000 as the
     * relative part.
     */
    public double getCableRouteLengthPlusCableAllowanceInMM(Instance cable) throws SQLException {
        IfcaDatabase db = getDatabase();
        AllowanceOptions allowanceOptions = AllowanceOptions.getInstance();
        double routeLengthMM = PathWayMethods.getInstance(db).getCableRouteLengthMM(cable);
        // loadOptions runs before the getters below so they return the values loaded from this
        // database.
        allowanceOptions.loadOptions(db);
        return routeLengthMM +
                Metric.BASE.convertTo(allowanceOptions.getAbsoluteM(), Metric.MILLI) +
                ((routeLengthMM * allowanceOptions.getRelativePCT()) / 100.0);
    }
}
