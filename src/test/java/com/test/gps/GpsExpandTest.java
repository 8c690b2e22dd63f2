/*
 * Checks that the get-info command of GpsExpand writes satellite counts into a caller-supplied
 * ET_GPS_INFO_STRUCT after Hardware.fix sets a location, instead of returning a new object.
 */
package com.test.gps;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.test.device.Hardware;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** GpsExpand: the get-info command fills the caller's structure. */
@RunWith(RobolectricTestRunner.class)
public class GpsExpandTest {
    @Test
    public void getInfoFillsTheCallersStructure() {
        Application app = RuntimeEnvironment.getApplication();
        // GpsExpand is created before the fix is set, and the main looper is idled so that updates
        // posted by the fix are delivered.
        GpsExpand gps = new GpsExpand(app);
        Hardware.fix(app, 31.25, 121.5);
        shadowOf(Looper.getMainLooper()).idle();

        // ET_GPS_INFO_STRUCT is an inner class, so it is built on the gps instance. The command
        // fills its fields in place.
        GpsExpand.ET_GPS_INFO_STRUCT info = gps.new ET_GPS_INFO_STRUCT();
        assertEquals(GpsExpand.EM_SUCCESS, gps.EA_ucGpsExpand(GpsExpand.EM_CMD_GPSGETINFO, info));
        assertEquals(5, info.total_satel);
        assertEquals(4, info.used_satel);
    }
}
