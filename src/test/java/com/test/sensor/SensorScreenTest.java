package com.test.sensor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.SurfaceHolder;
import android.view.ViewGroup;

import com.test.andcomlib.SensorActivity;
import com.test.system.ProductInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowSurfaceView;

/** "传感器测试": SensorActivity's SensorTest view shows the five sensors' readings. */
@RunWith(RobolectricTestRunner.class)
public class SensorScreenTest {

    @Test
    public void sensorEventsShowInTheReadings() {
        ShadowSensorManager sensors = shadowOf((SensorManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.SENSOR_SERVICE));
        int[] types = {Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_ORIENTATION, Sensor.TYPE_MAGNETIC_FIELD,
                Sensor.TYPE_PROXIMITY, Sensor.TYPE_LIGHT};
        Sensor[] list = new Sensor[types.length];
        for (int i = 0; i < types.length; i++) sensors.addSensor(list[i] = ShadowSensor.newInstance(types[i]));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SensorActivity.class)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        SensorActivity screen = Robolectric.buildActivity(SensorActivity.class, intent).setup().get();
        SensorTest view = (SensorTest) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(ProductInfo.getSrcHeight(screen), view.pointViewBottom);

        // The surface appears: the host's holder locks no canvas.
        ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) shadowOf(view)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) callback.surfaceCreated(holder);
        try {
            for (Sensor sensor : list) assertTrue(sensors.hasListener(view, sensor));
            for (int i = 0; i < types.length; i++) {
                sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                        .setSensor(list[i])
                        .setValues(new float[] {i + 1f, i + 0.5f, -i}).build());
            }
        } finally {
            for (SurfaceHolder.Callback callback : holder.getCallbacks()) callback.surfaceDestroyed(holder);
        }
        assertEquals(1f, view.accelerometerValueX, 0f);
        assertEquals(2f, view.orientationValueX, 0f);
        assertEquals(3f, view.magneticValueX, 0f);
        assertEquals(4f, view.proximityValue, 0f);
        assertEquals(5f, view.brightnessValue, 0f);
    }
}
