/*
 * Checks two paths of COCOARSDK.setLocation. With TokyoGeocoder, a fix near a fenced target lets
 * the scan through and the looked-up address ends up in UserInfo. With NoGeocoder returning null,
 * the fix is still kept and the lookup thread throws nothing.
 */
package com.dalvivo.cocoarsdk;

import static org.junit.Assert.assertEquals;

import android.location.Address;
import android.location.Geocoder;
import android.location.Location;

import com.dalvivo.cocoarsdk.entity.UserInfo;
import com.dalvivo.cocoarsdk.scan.ScanRulesTest;
import com.garvebex.tarch.ArDeviceTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** COCOARSDK.setLocation feeds the scan's GPS rule, and its address reaches the SDK's user. */
@RunWith(RobolectricTestRunner.class)
public class COCOARSDKLocationTest {

    @Test
    @Config(shadows = ArDeviceTest.TokyoGeocoder.class)
    public void locationOpensAGpsFencedTargetAndItsAddressReachesTheUser() throws Exception {
        ScanRulesTest.RecordingArActivity activity = ScanRulesTest.startArActivity();

        Location location = new Location("gps");
        location.setLatitude(35.6812);
        location.setLongitude(139.7671);
        COCOARSDK.setMobileGpsOn(true);
        COCOARSDK.setLocation(location);

        // The fence centre is 0.0003° of latitude north of the fix, about 33 m, inside the radius
        // of 50, so the target's own ARO is requested.
        assertEquals("info 10 m1 target1 10 ", ScanRulesTest.scan(activity,
                "{\"aro_id\":\"10\",\"marker_id\":\"m1\",\"GPS\":\"1\",\"llr\":\"35.6815,139.7671,50\"}"));
        UserInfo user = UserInfo.getInstance();
        // The address comes from a background lookup, so this polls for up to 5 s before comparing
        // all four fields.
        for (long end = System.currentTimeMillis() + 5000; !"Marunouchi1-chome".equals(user.getAddress())
                && System.currentTimeMillis() < end; ) {
            Thread.sleep(10);
        }
        assertEquals("Japan Tokyo Chiyoda Marunouchi1-chome",
                user.getCountry() + " " + user.getProvince() + " " + user.getCity() + " " + user.getAddress());
    }

    /** A device whose geocoding service is missing: no list at all. Its thread's failures are kept. */
    @Implements(Geocoder.class)
    public static class NoGeocoder {
        static final List<Throwable> failures = new CopyOnWriteArrayList<>();
        static volatile Thread asked;

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int max) {
            // Installed on the lookup thread itself, so an exception the thread throws after this
            // shadow returns null is captured instead of lost.
            Thread.currentThread().setUncaughtExceptionHandler((thread, e) -> failures.add(e));
            asked = Thread.currentThread();
            return null;
        }
    }

    @Test
    @Config(shadows = NoGeocoder.class)
    public void withoutAGeocodingServiceTheLocationIsKeptAndNothingFails() throws Exception {
        Location location = new Location("gps");
        location.setLatitude(35.6812);
        COCOARSDK.setLocation(location);
        // Waits for the lookup thread to reach the geocoder, then joins it, so any failure after
        // the null result is in the list before the check.
        for (long end = System.currentTimeMillis() + 5000; NoGeocoder.asked == null && System.currentTimeMillis() < end; ) {
            Thread.sleep(10);
        }
        NoGeocoder.asked.join(5000);
        assertEquals("[]", NoGeocoder.failures.toString());
        // A delta of 0 requires exactly the latitude that was set.
        assertEquals(35.6812, COCOARSDK.getLatitude(), 0);
    }
}
