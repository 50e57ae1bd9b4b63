/*
 * Models a single signal measurement inside a test series, tied to a Tkn whose location gives the
 * measurement's position. The constructor builds the display name from the series name and the
 * measurement time, then registers the new object with the Tkn through addInvalidatable. The
 * position is returned in meters, either as a vecmath point or converted to an Open Design point
 * through the OdaConverter mixin.
 */
package de.daldavik.infocable.model.wlan;

import com.opendesign.core.OdGePoint3d;

import de.daldavik.infocable.model.core.AbstractNetObject;
import de.daldavik.infocable.model.instance.tkn.Tkn;
import de.daldavik.infocable.model.instance.tkn.TknLocation;
import de.daldavik.oda.core.db.util.OdaConverter;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Optional;

import javax.vecmath.Point3d;

/**
 * Einzelmessung eines Clients.
 */
public class WTest extends AbstractNetObject implements OdaConverter {

    public static final SimpleDateFormat SHORT_DATE_FORMAT;
    public static final SimpleDateFormat DATE_TIME_FORMAT;

    static {
        // Both formats are built once at class load from the JVM default locale, and the casts
        // depend on the DateFormat factories returning SimpleDateFormat instances.
        SHORT_DATE_FORMAT = (SimpleDateFormat) DateFormat.getDateInstance(DateFormat.SHORT, Locale.getDefault());
        // Short date with medium time; this is the format used in default names.
        DATE_TIME_FORMAT = (SimpleDateFormat)  DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.MEDIUM, Locale.getDefault());
    }
              
    private final TestSeries testSeries;
    private final long msgSignal;
    private final Date msgTime;
    private final Tkn tkn;

    public WTest(long id, long msgSignal, Date msgTime, TestSeries testSeries, Tkn tkn) {
        // The name is computed before any field is set, so it reads the parameters directly, and
        // testSeries must be non-null here.
        super(id, createDefaultName(testSeries, msgTime));
        this.msgSignal = msgSignal;
        this.msgTime = msgTime;
        this.testSeries = testSeries;
        this.tkn = tkn;
        // Registers this measurement with its Tkn, so tkn must be non-null.
        this.tkn.addInvalidatable(this);
    }

    private static String createDefaultName(final TestSeries testSeries, final Date msgTime) {
        // Example: a series named "S1" yields "S1@" followed by the short date and the medium
        // time.
        return String.format("%s@%s", testSeries.getName(), DATE_TIME_FORMAT.format(msgTime));
    }

    public long getMsgSignal() {
        return msgSignal;
    }

    public Date getMsgTime() {
        return msgTime;
    }

    public TestSeries getTestSeries() {
        return testSeries;
    }

    public OdGePoint3d getCenter() {
        return cnvToOdGePoint3d(getLocationInMeter());
    }
    
    public Point3d getLocationInMeter() {
        // Falls back to the origin (0,0,0) when the Tkn has no location; the Tkn itself must be
        // set.
        return Optional.ofNullable(getTkn().getTknLocation()).map(TknLocation::getLocationInMeter).orElseGet(Point3d::new);
    }

    public Tkn getTkn() {
        return tkn;
    }
    
}
