/*
 * Computes the great-circle distance from a stored reference point to a given point.
 * `updateLocation` sets the reference point, in radians, and `distanceTo` measures from it. Until
 * `updateLocation` is called, the reference stays at latitude 0, longitude 0.
 */
package app.lbs.branch;

import android.content.Context;
import android.location.Location;

import java.math.BigDecimal;

public class DistanceCalculator {

    public double latitudeRad;

    public double longitudeRad;

    /**
     * The context is accepted but not used.
     */
    public DistanceCalculator(Context context) {
    }

    /**
     * Uses the spherical law of cosines: the cosine of the central angle is built from the sines
     * and cosines of both latitudes and the longitude difference.
     */
    public double distanceTo(double latitudeDeg, double longitudeDeg) {
        double otherLatitudeRad = latitudeDeg * (Math.PI / 180);
        double otherLongitudeRad = longitudeDeg * (Math.PI / 180);

        double cosAngle =
            (Math.sin(latitudeRad) * Math.sin(otherLatitudeRad))
            + (Math.cos(latitudeRad) * Math.cos(otherLatitudeRad)
                * Math.cos(otherLongitudeRad - longitudeRad));

        // The multiply and divide by 1000 cancel, so the result is the central angle times 6371.
        double distance = Math.acos(cosAngle) * 6371 * 1000 / 1000;

        BigDecimal b = new BigDecimal(Double.toString(distance));
        BigDecimal one = new BigDecimal("1");
        // Building the BigDecimal from `Double.toString` rounds the decimal text rather than the
        // binary value. Dividing by one at scale 2 with half-up rounding turns 12.345 into 12.35.
        return b.divide(one, 2, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    /**
     * Must run before `distanceTo` gives a meaningful result; degrees are converted to radians
     * once here.
     */
    public void updateLocation(Location location) {
        this.latitudeRad = location.getLatitude() * (Math.PI / 180);
        this.longitudeRad = location.getLongitude() * (Math.PI / 180);
    }

}
