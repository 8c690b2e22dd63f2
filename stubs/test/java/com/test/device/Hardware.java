/*
 * Stand-in for the terminal's hardware, which Robolectric leaves out or leaves empty: two SIM cards
 * and the modem, the GPS receiver, the fingerprint sensor, the NFC controller, the five sensors that
 * SensorActivity reads, the storage sizes of the card and the outer card, a U disk that can be plugged
 * in and pulled out (through MountService), media playback and the display's surfaces. present() puts
 * it all in place at start; perform() hands over what the hardware senses (gps:, finger:, nfc:,
 * sensor:, udisk: steps). The Surface and Phone shadows must be in the runner's @Config.
 */
package com.test.device;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.GnssStatus;
import android.location.Location;
import android.location.LocationManager;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.os.Environment;
import android.os.storage.VolumeInfo;
import android.telephony.CellSignalStrengthCdma;
import android.telephony.CellSignalStrengthGsm;
import android.telephony.CellSignalStrengthLte;
import android.telephony.CellSignalStrengthNr;
import android.telephony.CellSignalStrengthTdscdma;
import android.telephony.CellSignalStrengthWcdma;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowSubscriptionManager;
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowTelephonyManager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

public class Hardware {
    /** The sensors SensorActivity registers, by the names the sensor: step takes. */
    private static final List<String> SENSOR_NAMES = List.of("accelerometer", "orientation", "magnetic", "proximity", "light");
    private static final int[] SENSOR_TYPES = {Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_ORIENTATION,
            Sensor.TYPE_MAGNETIC_FIELD, Sensor.TYPE_PROXIMITY, Sensor.TYPE_LIGHT};

    private final Application app;
    private final MountService mounts;
    private VolumeInfo udisk;

    private Hardware(Application app, MountService mounts) {
        this.app = app;
        this.mounts = mounts;
    }

    /** Presents the hardware at start; the card (external storage) is mounted before. */
    public static Hardware present(Application app) throws Exception {
        MountService mounts = MountService.install(app);
        File outer = Files.createTempDirectory("sdcard1").toFile();
        mounts.mount(false, outer);
        for (File dir : new File[] {Environment.getExternalStorageDirectory(), outer}) {
            dir.mkdirs();
            ShadowStatFs.registerStats(dir, blocks(dir.getTotalSpace()), blocks(dir.getFreeSpace()), blocks(dir.getUsableSpace()));
        }
        twoSimCards(app);
        fingerprint(app);
        nfc(app);
        sensors();
        playback();
        return new Hardware(app, mounts);
    }

    private static int blocks(long bytes) {
        return (int) (bytes / ShadowStatFs.BLOCK_SIZE);
    }

    /**
     * Two SIM cards, subscriptions 1 (slot 0) and 2 (slot 1), data (off) on subscription 1; the phone
     * is on UMTS at -101 dBm, which is ASU 6.
     */
    public static TelephonyManager twoSimCards(Context context) {
        TelephonyManager telephonyManager = context.getSystemService(TelephonyManager.class);
        shadowOf(context.getSystemService(SubscriptionManager.class)).setActiveSubscriptionInfos(
                SubscriptionInfoBuilder.newBuilder().setId(1).setSimSlotIndex(0).buildSubscriptionInfo(),
                SubscriptionInfoBuilder.newBuilder().setId(2).setSimSlotIndex(1).buildSubscriptionInfo());
        ShadowSubscriptionManager.setDefaultDataSubscriptionId(1);
        shadowOf(telephonyManager).setTelephonyManagerForSubscriptionId(1, telephonyManager);
        shadowOf(telephonyManager).setNetworkType(TelephonyManager.NETWORK_TYPE_UMTS);
        shadowOf(telephonyManager).setSignalStrength(new SignalStrength(new CellSignalStrengthCdma(),
                new CellSignalStrengthGsm(-101, 0, Integer.MAX_VALUE), new CellSignalStrengthWcdma(),
                new CellSignalStrengthTdscdma(), new CellSignalStrengthLte(), new CellSignalStrengthNr()));
        return telephonyManager;
    }

    /** The modem: data connects while mobile data is on, and a new listener hears the signal strength at once. */
    @Implements(TelephonyManager.class)
    public static class Phone extends ShadowTelephonyManager {
        @Implementation
        @Override
        protected int getDataState() {
            // Data state here follows only isDataEnabled, reading connected whenever mobile data
            // is on; Android's getDataState reports the actual cellular data connection, which can
            // be disconnected or suspended while data is enabled.
            return isDataEnabled() ? TelephonyManager.DATA_CONNECTED : TelephonyManager.DATA_DISCONNECTED;
        }

        @Override
        protected void initListener(PhoneStateListener listener, int flags) {
            super.initListener(listener, flags);
            if ((flags & PhoneStateListener.LISTEN_SIGNAL_STRENGTHS) != 0 && getSignalStrength() != null) {
                listener.onSignalStrengthsChanged(getSignalStrength());
            }
        }
    }

    /** A GPS fix at the given place, and the sky it came from: five satellites, four of them used in the fix. */
    public static void fix(Context context, double latitude, double longitude) {
        ShadowLocationManager gps = shadowOf(context.getSystemService(LocationManager.class));
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setTime(System.currentTimeMillis());
        gps.simulateLocation(fix);
        GnssStatus.Builder sky = new GnssStatus.Builder();
        for (int svid = 1; svid <= 5; svid++) {
            sky.addSatellite(GnssStatus.CONSTELLATION_GPS, svid, 45f - 4 * svid, 15f * svid, 70f * svid,
                    true, true, svid <= 4, false, 0f, false, 0f);
        }
        gps.simulateGnssStatus(sky.build());
    }

    /** A fingerprint sensor with one enrolled finger. */
    public static ShadowFingerprintManager fingerprint(Context context) {
        ShadowFingerprintManager sensor = Shadow.extract(context.getSystemService(Context.FINGERPRINT_SERVICE));
        sensor.setIsHardwareDetected(true);
        sensor.setDefaultFingerprints(1);
        return sensor;
    }

    /** An NFC controller, switched on. */
    public static NfcAdapter nfc(Context context) {
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        NfcAdapter adapter = NfcAdapter.getDefaultAdapter(context);
        shadowOf(adapter).setEnabled(true);
        return adapter;
    }

    /** A tag whose first NDEF record carries text, handed to the screen in front as the NFC service does. */
    public static void tag(Activity screen, String text) {
        NdefMessage message = new NdefMessage(NdefRecord.createMime("text/plain", text.getBytes(StandardCharsets.UTF_8)));
        Intent intent = new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED)
                .putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new NdefMessage[] {message});
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        instrumentation.callActivityOnPause(screen);
        instrumentation.callActivityOnNewIntent(screen, intent);
        instrumentation.callActivityOnResume(screen);
    }

    public static void sensors() {
        for (int type : SENSOR_TYPES) {
            shadowOf(sensorManager()).addSensor(ShadowSensor.newInstance(type));
        }
    }

    /** A reading of the sensor of this type, delivered to its listeners. */
    public static void sense(int type, float... values) {
        SensorManager sensors = sensorManager();
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensors.getDefaultSensor(type)).setValues(values).build());
    }

    private static SensorManager sensorManager() {
        return (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
    }

    /** Media playback: any file the app plays is a 60-second clip. */
    public static void playback() {
        // Every source gets a 60000 ms duration here, whatever the file; Android's MediaPlayer
        // reports the file's own duration.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
    }

    /**
     * The display's surface behind a SurfaceView: made when the view is attached to its window and
     * gone when it is detached. A canvas locked on it keeps the text drawn, and the last frame posted
     * stays shown.
     */
    @Implements(SurfaceView.class)
    public static class Surface extends ShadowSurfaceView {
        private volatile String shown = "";
        private final FakeSurfaceHolder holder = new FakeSurfaceHolder() {
            @Override
            public Canvas lockCanvas() {
                // Each lock gives a new canvas that only records drawText strings and never
                // returns null; Android's lockCanvas draws into the surface's buffer and returns
                // null when no surface is ready.
                return new TextCanvas();
            }

            @Override
            public void unlockCanvasAndPost(Canvas canvas) {
                shown = ((TextCanvas) canvas).text.toString();
            }
        };

        @Implementation
        @Override
        protected SurfaceHolder getHolder() {
            return holder;
        }

        @Implementation
        @Override
        protected void onAttachedToWindow() {
            for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
                // Only surfaceCreated is sent, at attach; Android always follows surfaceCreated
                // with at least one surfaceChanged call, which this stub never makes.
                callback.surfaceCreated(holder);
            }
        }

        @Implementation
        protected void onDetachedFromWindow() {
            for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
                callback.surfaceDestroyed(holder);
            }
        }
    }

    private static class TextCanvas extends Canvas {
        final StringBuilder text = new StringBuilder();

        @Override
        public void drawText(String line, float x, float y, Paint paint) {
            text.append(line).append('\n');
        }
    }

    /** The text lines last shown on the view's surface, one a line. */
    public static String drawnText(SurfaceView view) {
        Object shadow = Shadow.extract(view);
        return shadow instanceof Surface ? ((Surface) shadow).shown : "";
    }

    /** gps:LAT,LONG, finger:ok|fail, nfc:TEXT, sensor:TYPE=X,Y,Z, udisk:in|out. */
    public void perform(String step, Activity front) throws Exception {
        String[] kind = step.split(":", 2);
        switch (kind[0]) {
            case "gps":
                String[] at = kind[1].split(",");
                fix(front, Double.parseDouble(at[0]), Double.parseDouble(at[1]));
                break;
            case "finger":
                ShadowFingerprintManager finger = Shadow.extract(app.getSystemService(Context.FINGERPRINT_SERVICE));
                if (kind[1].equals("ok")) {
                    finger.authenticationSucceeds();
                } else {
                    finger.authenticationFails();
                }
                break;
            case "nfc":
                tag(front, kind[1]);
                break;
            case "sensor":
                String[] reading = kind[1].split("=", 2);
                String[] xyz = reading[1].split(",");
                float[] values = new float[xyz.length];
                for (int i = 0; i < xyz.length; i++) {
                    values[i] = Float.parseFloat(xyz[i]);
                }
                sense(SENSOR_TYPES[SENSOR_NAMES.indexOf(reading[0])], values);
                break;
            case "udisk":
                if (kind[1].equals("in")) {
                    udisk = mounts.mount(true, Files.createTempDirectory("udisk").toFile());
                } else {
                    mounts.remove(udisk);
                }
                break;
            default:
                throw new IllegalArgumentException("unknown step " + step);
        }
    }
}
