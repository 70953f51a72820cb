/*
 * Converts an Android Location, possibly null, into a LocationResult, either a LocationFix or a
 * LocationError carrying InvalidLocationError.
 */
package bike.donkey.lockkit;

import android.location.Location;
import android.os.Build;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class LocationMapper {
    @NotNull
    public static final LocationResult toLocationResult(@Nullable Location androidLocation) {
        // The mock flag comes from isMock on API 31 and later, and from isFromMockProvider before
        // that.
        LocationResult.LocationFix fix = androidLocation == null ? null : new LocationResult.LocationFix(new Coordinates(androidLocation.getLatitude(), androidLocation.getLongitude()), androidLocation.getAccuracy(), androidLocation.getTime(), (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? androidLocation.isMock() : androidLocation.isFromMockProvider()));
        // Only a recent, accurate, non-mocked fix is accepted.
        if(fix != null && System.currentTimeMillis() - fix.getTime() < 30000L && fix.getAccuracy() < 65.0f && !fix.isMock()) {
            // Example: a fix 20 s old with 40 m accuracy is returned, while one 30 s or older, or
            // with accuracy of 65 m or more, falls through to the error.
            return fix;
        }

        return new LocationResult.LocationError(InvalidLocationError.instance);
    }
}
