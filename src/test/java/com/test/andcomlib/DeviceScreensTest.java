/*
 * Opens the GPS, camera, media, fingerprint, TAudio and face screens, one per test, under
 * Robolectric. Each test checks what the screen shows, saves or hands to the shadowed system
 * services. The static helpers are shared by all tests: open builds and resumes a screen, clickRow
 * taps a list row and then idles the main looper, log reads the screen's LogView text, and waitFor
 * polls a condition while idling. Tests that depend on posted work go through waitFor or through
 * sleep and idle, because the paused main looper runs posted work only when idle() is called.
 */
package com.test.andcomlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.test.camera.Camera;
import com.test.device.Hardware;
import com.test.media.Video_VideoView;
import com.test.testframe.LogView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The device screens (GPS, camera, media, fingerprint, TAudio, face) as MainActivity opens them. */
@RunWith(RobolectricTestRunner.class)
public class DeviceScreensTest {

    /**
     * Builds the screen with an explicit intent from the application context. setup() takes it
     * through create, start and resume before the instance is returned.
     */
    static <T extends Activity> T open(Class<T> screen) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /**
     * Runs every task queued on the main looper; clicks and posted results stay queued until this
     * runs.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Polls up to 100 times with 50 ms sleeps, about 5 seconds, idling between checks. It then
     * asserts the condition, so a timeout fails the test here.
     */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /** Clicks the list row with this label, also when it lies below the visible rows. */
    static void clickRow(Activity screen, String row) {
        ListView list = screen.findViewById(R.id.lv_test_castList);
        // Rows are matched by equals against their adapter item. The idle after the click lets the
        // row's handler output reach the screen before the caller reads log().
        int position = 0;
        while (!row.equals(list.getItemAtPosition(position))) position++;
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        idle();
    }

    static String log(Activity screen) {
        // The LogView's text lives in its first child TextView.
        return ((TextView) ((LogView) screen.findViewById(R.id.lv_test_showMessage)).getChildAt(0)).getText().toString();
    }

    @Test
    public void gpsOffOnBeginShowsFixesThenStops() throws Exception {
        GpsTestActivity gps = open(GpsTestActivity.class);
        TextView result = gps.findViewById(R.id.gprResultView);
        ShadowLocationManager locations = shadowOf((LocationManager) gps.getSystemService(Context.LOCATION_SERVICE));

        // Following the test's off, on, begin, stop order, readSMS switches GPS off, sendSMS
        // switches it on, sendMMS begins and stopGps stops. Beginning while GPS is off only shows
        // the second message and no fix.
        gps.findViewById(R.id.readSMS).performClick();
        assertEquals("关闭GPS", result.getText().toString());
        gps.findViewById(R.id.sendMMS).performClick();
        assertEquals("GPS未打开", result.getText().toString());

        gps.findViewById(R.id.sendSMS).performClick();
        assertEquals("打开GPS", result.getText().toString());
        gps.findViewById(R.id.sendMMS).performClick();
        // The fix is given as latitude 31.25 and longitude 121.5. The screen prints longitude
        // first, so the expected text reads 121.5 and then 31.25.
        Hardware.fix(gps, 31.25, 121.5);
        waitFor(() -> result.getText().toString().equals("经度：121.5; 纬度：31.25\r\n"));
        // The satellite and fix counts are read from gps.gps only after the fix has been shown.
        assertEquals(5, gps.gps.getSatelliteNum());
        assertEquals(4, gps.gps.getFixNum());

        // Stopping must remove every location listener and reset the latitude to 0.
        gps.findViewById(R.id.stopGps).performClick();
        assertTrue(locations.getLocationUpdateListeners().isEmpty());
        assertEquals(0d, gps.gps.getLatitude(), 0d);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.LEGACY) // the camera shadow hands over empty JPEG data; legacy BitmapFactory decodes it
    public void cameraPreviewThenPictureIsSavedUnderTest() throws Exception {
        // The picture is written to external storage, so the card is reported mounted before the
        // screen opens.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        CameraActivity camera = open(CameraActivity.class);
        // Child 1 and then child 2 of the camera view's parent are clicked, following the test's
        // preview-then-picture order.
        ViewGroup frame = (ViewGroup) camera.camera.getParent();
        ((Button) frame.getChildAt(1)).performClick();
        ((Button) frame.getChildAt(2)).performClick();

        File dir = new File(Environment.getExternalStorageDirectory(), "Test");
        // dir.list() is null until the folder exists. The wait ends when the folder holds exactly
        // one non-empty file, and that file's name must be fourteen digits plus .jpg.
        waitFor(() -> dir.list() != null && dir.list().length == 1 && dir.listFiles()[0].length() > 0);
        assertTrue(dir.list()[0].matches("\\d{14}\\.jpg"));
    }

    @Test
    public void cameraPreviewStartsWhenNoSupportedSizeIsSmaller() {
        // The camera's preview sizes are 320x240 and 640x480: none is below a 320x240 surface.
        Camera camera = new Camera(open(CameraActivity.class), false, 320, 240);
        // Passes if the camera opens and if starting and closing the preview throw nothing.
        assertTrue(camera.openCamera());
        camera.startPreview(false);
        camera.closeCamera();
    }

    @Test
    public void videoViewStartedAgainStopsAndDismissesThePreviousVideo() {
        Video_VideoView video = new Video_VideoView(open(MediaActivity.class));
        video.startVideo("file:///sdcard/a.mp4");
        // Keeps the first video's dialog; starting a second video must hide it and leave its
        // VideoView in the STOP state.
        AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
        video.startVideo("file:///sdcard/b.mp4");
        assertFalse(first.isShowing());
        assertEquals(ShadowVideoView.STOP, ((ShadowVideoView) Shadow.extract(shadowOf(first).getView())).getCurrentVideoState());
        // stopVideo must then dismiss the second dialog as well.
        video.stopVideo();
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void videoStartsAndStops() {
        // Called before the screen is opened so its setup is already in place when MediaActivity
        // is created.
        Hardware.playback();
        MediaActivity media = open(MediaActivity.class);

        media.btn_startVideo.performClick();
        assertTrue(media.video_surfaceView.isVideoPlaying());
        media.btn_stopVideo.performClick();
        assertFalse(media.video_surfaceView.isVideoPlaying());
    }

    @Test
    public void fingerprintStatusFollowsStartSuccessFailureAndCancel() {
        FingerPrintActivity screen = open(FingerPrintActivity.class);
        // Hardware.fingerprint returns the shadow behind the screen's fingerprint manager, which
        // the test then drives to succeed or fail.
        ShadowFingerprintManager manager = Hardware.fingerprint(screen);

        clickRow(screen, "GetStatus");
        clickRow(screen, "StartFingerPrint");
        clickRow(screen, "GetStatus");
        manager.authenticationSucceeds();
        clickRow(screen, "GetStatus");
        clickRow(screen, "StartFingerPrint");
        manager.authenticationFails();
        clickRow(screen, "GetStatus");
        clickRow(screen, "CancelFingerPrint");
        clickRow(screen, "GetStatus");
        // The log shows status 0 before any start, 3 while authentication runs, 1 after a success,
        // 2 after a failure and 0 again after cancel. Every row click appends one line ending in
        // \r\n.
        assertEquals("GetStatus:0\r\nStartFingerPrint:true\r\nGetStatus:3\r\nGetStatus:1\r\nStartFingerPrint:true\r\n"
                + "GetStatus:2\r\nCancelFingerPrint\r\nGetStatus:0\r\n", log(screen));
    }

    @Test
    public void fingerprintDoesNotStartWithoutSensorOrEnrolledFinger() {
        FingerPrintActivity screen = open(FingerPrintActivity.class);
        // Without Hardware.fingerprint, the first start fails with no hardware detected; the
        // second fails because no finger is enrolled.
        ShadowFingerprintManager manager = Shadow.extract(screen.getSystemService(Context.FINGERPRINT_SERVICE));
        clickRow(screen, "StartFingerPrint");
        manager.setIsHardwareDetected(true);
        manager.setDefaultFingerprints(0);
        clickRow(screen, "StartFingerPrint");
        assertEquals("StartFingerPrint:false\r\nStartFingerPrint:false\r\n", log(screen));
    }

    @Test
    public void tAudioRowsPlayAndStopTheFileOnEachChannel() {
        String url = Environment.getExternalStorageDirectory().getPath() + "/double.mp3";
        Hardware.playback();
        List<MediaPlayer> players = new ArrayList<>();
        // The listener records each MediaPlayer as it is created, so players.get(i) is the player
        // the i-th play row made. This holds only if every play row creates a new player.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        TAudioCodesActivity screen = open(TAudioCodesActivity.class);

        String[] channels = {"nomal", "left", "right"};
        // Expected left and right volumes per channel: nomal plays both sides at 1, left mutes the
        // right side, and right mutes the left.
        float[][] volumes = {{1f, 1f}, {1f, 0f}, {0f, 1f}};
        for (int i = 0; i < 3; i++) {
            clickRow(screen, channels[i] + " play");
            ShadowMediaPlayer shadow = shadowOf(players.get(i));
            assertTrue(players.get(i).isPlaying());
            assertEquals(DataSource.toDataSource(url), shadow.getDataSource());
            assertEquals(volumes[i][0], shadow.getLeftVolume(), 0f);
            assertEquals(volumes[i][1], shadow.getRightVolume(), 0f);
            clickRow(screen, channels[i] + " stop");
            // Stop must release the player, which the shadow reports as the END state.
            assertEquals(ShadowMediaPlayer.State.END, shadow.getState());
        }
    }

    @Test
    public void faceTestOpensWithItsRows() {
        FaceTestActivity face = open(FaceTestActivity.class);
        ListView rows = face.findViewById(R.id.lv_test_castList);
        // The face screen has two rows, and clicking FaceDetect writes nothing to its log.
        assertEquals(2, rows.getAdapter().getCount());
        clickRow(face, "FaceDetect");
        assertEquals("", log(face));
    }

    @Test
    public void fingerprintStatusLoopEndsWithTheScreen() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FingerPrintActivity.class);
        // The controller is kept so the test can take this screen through pause, stop and destroy.
        ActivityController<FingerPrintActivity> controller = Robolectric.buildActivity(FingerPrintActivity.class, intent).setup();
        FingerPrintActivity screen = controller.get();
        clickRow(screen, "loop get status");
        waitFor(() -> log(screen).startsWith("GetStatus:0\r\n"));
        controller.pause().stop().destroy();
        // The first pause lets any status poll already under way post its line. The snapshot taken
        // then must not change over the next 2.5 seconds, which shows the loop ended with the
        // screen.
        Thread.sleep(1500);
        idle();
        String shown = log(screen);
        Thread.sleep(2500);
        idle();
        assertEquals(shown, log(screen));
    }
}
