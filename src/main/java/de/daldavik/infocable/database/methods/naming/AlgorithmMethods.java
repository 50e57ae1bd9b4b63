package de.daldavik.infocable.database.methods.naming;

import de.daldavik.core.database.Database;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.database.IfcaDatabaseMethods;
import de.daldavik.infocable.database.methods.infrastructure.InfraStructureMethods;
import de.daldavik.infocable.database.methods.infrastructure.ZoneMethods;
import de.daldavik.infocable.database.methods.infrastructure.ZoneTypeMethods;
import de.daldavik.infocable.database.methods.instance.InstanceHierarchyMethods;
import de.daldavik.infocable.database.methods.instance.InstanceMethods;
import de.daldavik.infocable.database.methods.instance.tkn.TknMethods;
import de.daldavik.infocable.model.catalog.CatalogObject;
import de.daldavik.infocable.model.factory.AlgorithmFactory;
import de.daldavik.infocable.model.infrastructure.Floor;
import de.daldavik.infocable.model.infrastructure.zone.Zone;
import de.daldavik.infocable.model.instance.Instance;
import de.daldavik.infocable.model.instance.tkn.Tkn;
import de.daldavik.infocable.model.instance.tkn.TknLocation;
import de.daldavik.infocable.model.naming.AlgGuelt;
import de.daldavik.infocable.model.naming.AlgGueltType;
import de.daldavik.infocable.model.naming.AlgoPosCounter;
import de.daldavik.infocable.model.naming.AlgoPosition;
import de.daldavik.infocable.model.naming.Algorithm;
import de.daldavik.infocable.model.naming.PosArt;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;

/**
 * Reads the naming algorithms (tables ALGORITHM, ALG_POSITION and ALG_POS_WERT) and answers the
 * questions the naming by algorithm asks the database: the used numbers of a type circle
 * (Typenkreis), the zone and the floor of an object and the next free instance names.
 */
public class AlgorithmMethods extends IfcaDatabaseMethods {

    /**
     * Most free numbers of a type circle handed out by one search for gaps.
     */
    static final int MAX_GAP_NUMBERS = 1000;

    private AlgorithmMethods(Database database) {
        super(database);
    }

    /**
     * One instance per database, kept by the database and handed out again.
     */
    public static AlgorithmMethods getInstance(IfcaDatabase database) {
        AlgorithmMethods algorithmMethods = database.getDatabaseMethods(AlgorithmMethods.class);
        if (Objects.isNull(algorithmMethods)) {
            algorithmMethods = new AlgorithmMethods(database);
            database.addDatabaseMethods(algorithmMethods);
        }
        return algorithmMethods;
    }

    /* ******************************************************************************************
     * ALGORITHMS
     ****************************************************************************************** */

    /**
     * Returns the algorithm with the id from the factory or the database, null if there is none.
     */
    public Algorithm getAlgorithm(long algId) throws SQLException {
        IfcaDatabase db = getDatabase();
        AlgorithmFactory factory = AlgorithmFactory.getFactory(db, AlgorithmFactory.class);
        Algorithm algorithm = factory.getAlgorithm(algId);
        if (Objects.isNull(algorithm)) {
            String sql = "select ALG_ID, ALG_NAME, ALG_TRENNZEICHN, ALG_GUELT, ALG_TK_LUECKE"
                    + " from INFOCABLE.ALGORITHM where ALG_ID=?";
            PreparedStatement ps = db.getPreparedStatement(AlgorithmMethods.class + "#getAlgorithm", sql);
            // The prepared statement is shared under its key, so setting the parameters and
            // reading the result are held under its lock.
            synchronized (ps) {
                ps.setLong(1, algId);
                try (ResultSet rs = ps.executeQuery()) {
                    if (rs.next()) {
                        // createAlgorithm runs further queries while this result set is open and
                        // the lock is held.
                        algorithm = createAlgorithm(factory, rs);
                    }
                }
            }
        }
        return algorithm;
    }

    /**
     * Returns the algorithms valid for the type (ALG_GUELT), sorted by name.
     */
    public Collection<Algorithm> getAlgorithm(AlgGueltType algGueltType) throws SQLException {
        IfcaDatabase db = getDatabase();
        AlgorithmFactory factory = AlgorithmFactory.getFactory(db, AlgorithmFactory.class);
        List<Algorithm> algorithms = new ArrayList<>(2);
        String sql = "select ALG_ID, ALG_NAME, ALG_TRENNZEICHN, ALG_GUELT, ALG_TK_LUECKE"
                + " from INFOCABLE.ALGORITHM order by ALG_NAME";
        PreparedStatement ps = db.getPreparedStatement(AlgorithmMethods.class + "#getAlgorithms", sql);
        synchronized (ps) {
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    // Validity is checked here on the ALG_GUELT value, so every algorithm is read
                    // from the table.
                    if (new AlgGuelt(rs.getInt(4)).isValid(algGueltType)) {
                        Algorithm algorithm = factory.getAlgorithm(rs.getLong(1));
                        // An algorithm the factory already holds is reused instead of being built
                        // again.
                        algorithms.add(Objects.nonNull(algorithm) ? algorithm : createAlgorithm(factory, rs));
                    }
                }
            }
        }
        // sort(null) uses the natural order of Algorithm.
        algorithms.sort(null);
        return algorithms;
    }

    private Algorithm createAlgorithm(AlgorithmFactory factory, ResultSet rs) throws SQLException {
        long algId = rs.getLong(1);
        String name = rs.getString(2);
        String separator = rs.getString(3);
        AlgGuelt algGuelt = new AlgGuelt(rs.getInt(4));
        int minGapSize = rs.getInt(5);
        // getInt gives 0 for NULL, so wasNull is asked right after it. NULL, 0 or a negative size
        // all mean no minimum gap.
        Integer typenkreisMinGapSize = rs.wasNull() || minGapSize <= 0 ? null : minGapSize;
        Algorithm algorithm = factory.createAlgorithm(algId, name, separator, algGuelt, getAlgoPositions(algId));
        algorithm.setTypenkreisMinGapSize(typenkreisMinGapSize);
        return algorithm;
    }

    /**
     * The positions of the algorithm in the order of their place in the name (POS_STELLE), each
     * with its counter, its values and its zone type.
     */
    private List<AlgoPosition> getAlgoPositions(long algId) throws SQLException {
        IfcaDatabase db = getDatabase();
        List<AlgoPosition> positions = new ArrayList<>(2);
        String sql = "select POS_ID, POS_STELLE, POS_LAUFNR, POS_ART, POS_BREITE,"
                + " POS_START, POS_ENDE, POS_SCHRITT, ZOT_ID"
                + " from INFOCABLE.ALG_POSITION where ALG_ID=? order by POS_STELLE";
        // The rows are copied and the result set is closed before the values and zone types are
        // read with further queries.
        List<Object[]> rows = new ArrayList<>(2);
        PreparedStatement ps = db.getPreparedStatement(AlgorithmMethods.class + "#getAlgoPositions", sql);
        synchronized (ps) {
            ps.setLong(1, algId);
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    // Indexes 0 to 8 follow the select list: 5 is POS_START, 6 is POS_ENDE, 7 is
                    // POS_SCHRITT and 8 is ZOT_ID.
                    Object[] row = new Object[9];
                    for (int i = 0; i < row.length; i++) {
                        row[i] = rs.getObject(i + 1);
                    }
                    rows.add(row);
                }
            }
        }
        ZoneTypeMethods zoneTypeMethods = ZoneTypeMethods.getInstance(db);
        for (Object[] row : rows) {
            long posId = toLong(row[0]);
            PosArt posArt = PosArt.getByTag((String) row[3]);
            // A NULL place, counter or width becomes 0, and the long values are narrowed to int.
            AlgoPosition position = new AlgoPosition(posId, (int) toLong(row[1]), (int) toLong(row[2]), posArt,
                    (int) toLong(row[4]));
            // A counter exists for the counting positions only: they have an end value.
            if (Objects.nonNull(row[6])) {
                // A missing step counts by 1.
                position.setPosCounter(new AlgoPosCounter(toLong(row[5]), toLong(row[6]),
                        Objects.nonNull(row[7]) ? toLong(row[7]) : 1L));
            }
            position.setValues(getPositionValues(posId));
            // A ZOT_ID of NULL or 0 means no zone type.
            if (Objects.nonNull(row[8]) && toLong(row[8]) > 0) {
                position.setZoneType(zoneTypeMethods.getZoneTypeById(toLong(row[8])));
            }
            positions.add(position);
        }
        return positions;
    }

    private static long toLong(Object value) {
        // Numeric columns may come as any Number subtype, so only Number is assumed. NULL gives 0.
        return Objects.isNull(value) ? 0L : ((Number) value).longValue();
    }

    private List<String> getPositionValues(long posId) throws SQLException {
        IfcaDatabase db = getDatabase();
        List<String> values = new ArrayList<>(2);
        String sql = "select WERT from INFOCABLE.ALG_POS_WERT where POS_ID=? order by WERT_NR";
        PreparedStatement ps = db.getPreparedStatement(AlgorithmMethods.class + "#getPositionValues", sql);
        synchronized (ps) {
            ps.setLong(1, posId);
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    // A NULL value becomes "", so the list keeps one entry per row in WERT_NR
                    // order.
                    values.add(Optional.ofNullable(rs.getString(1)).orElse(""));
                }
            }
        }
        return values;
    }

    /* ******************************************************************************************
     * TYPE CIRCLES (TYPENKREIS)
     ****************************************************************************************** */

    /**
     * The numbers of a type circle in use: instance names made of the position's fixed text and a
     * number of exactly the position's width.
     */
    TreeSet<Long> getTypenkreisNumbers(AlgoPosition algoPosition) throws SQLException {
        String prefix = getTypenkreisPrefix(algoPosition);
        int width = algoPosition.getPosBreite();
        TreeSet<Long> numbers = new TreeSet<>();
        IfcaDatabase db = getDatabase();
        String sql = db.prepareSql("select KTI_NAME from INFOCABLE.KTI~ where KTI_NAME like ?");
        PreparedStatement ps = db.getPreparedStatement(AlgorithmMethods.class + "#getTypenkreisNumbers", sql);
        synchronized (ps) {
            // A % in the prefix would match any run of characters, so it becomes _, which matches
            // exactly one. The exact test is parseTypenkreisNumber. Prefix "K%" gives the pattern
            // "K_%".
            ps.setString(1, prefix.replace("%", "_") + "%");
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    Long number = parseTypenkreisNumber(rs.getString(1), prefix, width);
                    if (Objects.nonNull(number)) {
                        numbers.add(number);
                    }
                }
            }
        }
        return numbers;
    }

    /**
     * Without values the prefix is "", and every name made only of digits counts.
     */
    static String getTypenkreisPrefix(AlgoPosition algoPosition) {
        return Optional.ofNullable(algoPosition.getValues())
                .filter(values -> !values.isEmpty())
                .map(values -> values.get(0))
                .orElse("");
    }

    /**
     * The number of a name of the type circle, or null if the name is not the prefix followed by
     * digits only (exactly width digits, if width is positive).
     */
    static Long parseTypenkreisNumber(String name, String prefix, int width) {
        if (Objects.isNull(name) || !name.startsWith(prefix)) {
            return null;
        }
        String digits = name.substring(prefix.length());
        // At most 18 digits, so Long.valueOf cannot overflow, since Long.MAX_VALUE has 19. A width
        // of 0 or less allows any length from 1 to 18.
        if (digits.isEmpty() || digits.length() > 18 || (width > 0 && digits.length() != width)
                || !digits.chars().allMatch(Character::isDigit)) {
            return null;
        }
        // Name "AB0042" with prefix "AB" and width 4 gives 42. With width 3 it gives null.
        return Long.valueOf(digits);
    }

    /**
     * The highest number of the type circle in use, 0 if none is.
     */
    public long getTypenkreisMaxNumber(AlgoPosition algoPosition) throws SQLException {
        TreeSet<Long> numbers = getTypenkreisNumbers(algoPosition);
        return numbers.isEmpty() ? 0L : numbers.last();
    }

    /**
     * The lowest number of the type circle in use, 0 if none is.
     */
    public int getTypenkreisMinNumber(AlgoPosition algoPosition) throws SQLException {
        TreeSet<Long> numbers = getTypenkreisNumbers(algoPosition);
        return numbers.isEmpty() ? 0 : numbers.first().intValue();
    }

    /**
     * Adds to the list the free numbers of the first gap of the type circle that has at least
     * minimumGapSize free numbers, searching from the number at the position's place in numbers
     * on. Behind the highest number in use the gap is open, and minimumGapSize numbers are added.
     */
    public void getTypenkreisGapNumbers(AlgoPosition algoPosition, Integer minimumGapSize, long[] numbers,
            List<Long> gapNumbers) throws SQLException {
        // The numbers array is indexed by place minus 1, as POS_STELLE starts at 1. start is at
        // least 1, so 0 and negatives are never handed out.
        long start = Math.max(1L, numbers[algoPosition.getPosStelle() - 1]);
        // No minimum means a single free number is enough.
        gapNumbers.addAll(findGapNumbers(getTypenkreisNumbers(algoPosition), start,
                Optional.ofNullable(minimumGapSize).orElse(1)));
    }

    /**
     * The free numbers of the first gap at or after start with at least minimumGapSize free
     * numbers; at most {@link #MAX_GAP_NUMBERS} of them.
     */
    static List<Long> findGapNumbers(TreeSet<Long> usedNumbers, long start, int minimumGapSize) {
        // Example: used {1, 2, 5, 6, 10}, start 1, size 3. The gap 3 and 4 is too small, so 7, 8
        // and 9 are returned. Size 4 gives 11 to 14 behind the highest number.
        int gapSize = Math.max(1, minimumGapSize);
        long gapStart = start;
        while (true) {
            while (usedNumbers.contains(gapStart)) {
                gapStart++;
            }
            Long nextUsed = usedNumbers.ceiling(gapStart);
            // With no used number above, the gap is open and gets exactly gapSize numbers.
            long gapEnd = Objects.isNull(nextUsed) ? gapStart + gapSize : nextUsed;
            if (gapEnd - gapStart >= gapSize) {
                List<Long> gap = new ArrayList<>(2);
                // A larger gap is returned only up to MAX_GAP_NUMBERS numbers.
                for (long n = gapStart; n < gapEnd && gap.size() < MAX_GAP_NUMBERS; n++) {
                    gap.add(n);
                }
                return gap;
            }
            // gapEnd is in use, so the next round skips it and any used numbers right after it.
            gapStart = gapEnd;
        }
    }

    /* ******************************************************************************************
     * ZONES, FLOORS AND NAMES
     ****************************************************************************************** */

    /**
     * The zone of the zone type that holds the net node: the node's own zone or the nearest of its
     * parent zones with that type; null if there is none.
     */
    public Zone getZone(Tkn tkn, long zotId) throws SQLException {
        IfcaDatabase db = getDatabase();
        List<Long> zonIds = new ArrayList<>(2);
        String sql = db.prepareSql("select ZON_ID from INFOCABLE.TKC_ZON~ where TKN_ID=?");
        PreparedStatement ps = db.getPreparedStatement(AlgorithmMethods.class + "#getZone", sql);
        synchronized (ps) {
            ps.setLong(1, tkn.getId());
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    zonIds.add(rs.getLong(1));
                }
            }
        }
        ZoneMethods zoneMethods = ZoneMethods.getInstance(db);
        // Each zone of the node is checked with its own type first, then its parents in the order
        // getParentZones gives. The first match ends the search.
        for (long zonId : zonIds) {
            Zone zone = zoneMethods.getZoneById(zonId);
            if (Objects.nonNull(zone)) {
                if (isZoneType(zone, zotId)) {
                    return zone;
                }
                for (Zone parentZone : zoneMethods.getParentZones(zone)) {
                    if (isZoneType(parentZone, zotId)) {
                        return parentZone;
                    }
                }
            }
        }
        return null;
    }

    private static boolean isZoneType(Zone zone, long zotId) {
        // A zone without a type never matches.
        return Objects.nonNull(zone.getZoneType()) && zone.getZoneType().getZotId() == zotId;
    }

    /**
     * The floor the instance (or the root instance it is mounted in) stands on; null if it is not
     * in a building.
     */
    public Floor getFloor(long ktiId) throws SQLException {
        IfcaDatabase db = getDatabase();
        Instance instance = InstanceMethods.getInstance(db).getInstanceById(ktiId);
        if (Objects.isNull(instance)) {
            return null;
        }
        // An instance without a root counts as its own root.
        Instance root = Optional.ofNullable(InstanceHierarchyMethods.getInstance(db).getRootInstance(instance))
                .orElse(instance);
        Tkn tkn = TknMethods.getInstance(db).getRootInstanceTkn(root);
        if (Objects.isNull(tkn)) {
            return null;
        }
        // The first location with a floor id (ETG_ID greater than 0) wins.
        Optional<TknLocation> floorLocation = tkn.getTknLocations().stream()
                .filter(location -> location.getEtgId() > 0)
                .findFirst();
        return floorLocation.isPresent()
                ? InfraStructureMethods.getInstance(db).getFloor(floorLocation.get().getEtgId())
                : null;
    }

    /**
     * The next count free names for instances of the catalog object: the highest instance name of
     * the catalog object that ends with a number, counted on. Empty if no instance name of the
     * catalog object ends with a number.
     */
    public Collection<String> getInstanceNamesPlus1(CatalogObject catalogObject, int count) throws SQLException {
        IfcaDatabase db = getDatabase();
        Set<String> names = new HashSet<>();
        String sql = db.prepareSql("select KTI_NAME from INFOCABLE.KTI~ where KT_ID=?");
        PreparedStatement ps = db.getPreparedStatement(AlgorithmMethods.class + "#getInstanceNamesPlus1", sql);
        synchronized (ps) {
            ps.setLong(1, catalogObject.getId());
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    // NULL names are skipped.
                    Optional.ofNullable(rs.getString(1)).ifPresent(names::add);
                }
            }
        }
        return getNamesPlus1(names, count);
    }

    static List<String> getNamesPlus1(Collection<String> names, int count) {
        // Only names ending in a number take part. After sorting, the last one is the highest.
        List<String> numbered = names.stream()
                .filter(name -> !IncrementStringEndingNumberUtil.seperateLeadingStringAndEndingNumber(name)[1].isEmpty())
                .sorted(StringEndingNumberComparator.getInstance())
                .collect(Collectors.toList());
        List<String> newNames = new ArrayList<>(2);
        if (!numbered.isEmpty()) {
            String name = numbered.get(numbered.size() - 1);
            // A count of 0 or less gives an empty list. Names that exist already are skipped, so
            // the loop counts on until count new names are found.
            while (newNames.size() < count) {
                name = IncrementStringEndingNumberUtil.increment(name);
                if (!names.contains(name)) {
                    newNames.add(name);
                }
            }
        }
        return newNames;
    }
}
