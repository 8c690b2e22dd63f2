/*
 * Builds SensorActivity with simulated sensors and checks its SensorTest view. The view must be
 * registered for each of five sensor types, show the readings it is sent, and set its bottom bound
 * from the screen height. Readings are sent while the screen runs, and the activity is torn down
 * in a finally block before the values are checked.
 */
package com.test.sensor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.ViewGroup;

import com.test.andcomlib.SensorActivity;
import com.test.device.Hardware;
import com.test.system.ProductInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** "传感器测试": SensorActivity's SensorTest view shows the five sensors' readings. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Hardware.Surface.class)
public class SensorScreenTest {

    @Test
    public void sensorEventsShowInTheReadings() {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        // Hardware.sensors runs before the activity is built, so the view can find these sensors
        // when it registers.
        Hardware.sensors();
        int[] types = {Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_ORIENTATION, Sensor.TYPE_MAGNETIC_FIELD,
                Sensor.TYPE_PROXIMITY, Sensor.TYPE_LIGHT};
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SensorActivity.class)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The screen's surface appears with its window and goes when it is destroyed.
        ActivityController<SensorActivity> controller = Robolectric.buildActivity(SensorActivity.class, intent).setup();
        SensorActivity screen = controller.get();
        // SensorTest is the first child of the content view.
        SensorTest view = (SensorTest) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(ProductInfo.getSrcHeight(screen), view.pointViewBottom);
        try {
            for (int i = 0; i < types.length; i++) {
                assertTrue(shadowOf(sensors).hasListener(view, sensors.getDefaultSensor(types[i])));
                // The sensor at index i reports i + 1 as its first value, so the readings checked
                // below run from 1 to 5 in types order.
                Hardware.sense(types[i], i + 1f, i + 0.5f, -i);
            }
        } finally {
            // The finally block tears the screen down even when an assertion fails. The readings
            // stay in the view's fields afterwards.
            controller.pause().stop().destroy();
        }
        assertEquals(1f, view.accelerometerValueX, 0f);
        assertEquals(2f, view.orientationValueX, 0f);
        assertEquals(3f, view.magneticValueX, 0f);
        assertEquals(4f, view.proximityValue, 0f);
        assertEquals(5f, view.brightnessValue, 0f);
    }
}
