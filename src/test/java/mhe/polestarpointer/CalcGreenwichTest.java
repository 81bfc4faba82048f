/*
 * Checks the calcGreenwich helpers against fixed numbers: getGreenwich takes a UTC calendar plus
 * site and star values and gives an hour angle in hours, and getHoui turns an hour angle, latitude
 * and declination into a star_point whose houi and koudo are azimuth and altitude in degrees.
 */
package mhe.polestarpointer;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.Calendar;
import java.util.TimeZone;

public class CalcGreenwichTest {

    /**
     * clear() zeroes milliseconds and every other field, so each instant is exact; Calendar months
     * start at 0, so April is passed as 4 and stored as 3.
     */
    static Calendar utc(int year, int month, int day, int hour, int minute, int second) {
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        calendar.clear();
        calendar.set(year, month - 1, day, hour, minute, second);
        return calendar;
    }

    static double hours(double h) {
        // Wraps into [0, 24): for -3, -3 % 24 is -3, adding 24 gives 21, and % 24 keeps 21.
        return ((h % 24) + 24) % 24;
    }

    @Test
    public void hourAngleFollowsSiderealTimeInBothJulianDateBranchesAndLongitude() {
        // Greenwich sidereal times of published examples, before and after February
        assertEquals(6.664520, hours(calcGreenwich.getGreenwich(utc(2000, 1, 1, 0, 0, 0), 0, 0, 0, 0)), 1e-4);
        assertEquals(13.179546, hours(calcGreenwich.getGreenwich(utc(1987, 4, 10, 0, 0, 0), 0, 0, 0, 0)), 1e-4);
        // Same date 19 h 21 min later, so the time of day moves the result and not only the date.
        assertEquals(8.582525, hours(calcGreenwich.getGreenwich(utc(1987, 4, 10, 19, 21, 0), 0, 0, 0, 0)), 1e-4);
        // 135° east adds 9 h; the star's right ascension is taken off
        assertEquals(hours(8.582525 + 9 - 2.53),
                hours(calcGreenwich.getGreenwich(utc(1987, 4, 10, 19, 21, 0), 35, 135, 89.26, 2.53)), 1e-4);
    }

    @Test
    public void azimuthLandsInEachQuadrantWithTheRightAltitude() {
        // Mirror cases: hour angles ±1 give azimuths 3.62° and 356.38°, and ±3 give 119.84° and
        // 240.16°. Each pair sums to 360° and shares one altitude.
        double[][] cases = {
                // hour angle h, declination °, azimuth °, altitude ° at latitude 35°
                {-1, 80, 3.619482, 44.608601},
                {-3, 0, 119.837566, 35.396260},
                {3, 0, 240.162434, 35.396260},
                {1, 80, 356.380518, 44.608601},
        };
        for (double[] c : cases) {
            star_point p = calcGreenwich.getHoui(c[0], 35, 0, c[1], 0);
            assertEquals(c[2], p.houi, 1e-4);
            assertEquals(c[3], p.koudo, 1e-4);
        }
    }
}
