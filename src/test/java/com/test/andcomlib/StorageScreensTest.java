/*
 * Runs the file, SD card and U disk screens and the OTG and USB helpers with external storage
 * reported mounted and volumes presented through MountService. mountStorage installs a
 * MountService before every test. Tests mount TemporaryFolder directories as an outer SD card or a
 * U disk, then read the screen's EditText, idling the main looper so broadcasts and posted lines
 * arrive. The last test drives the OTG broadcast, the volume list and USB permission through the
 * shadowed UsbManager.
 */
package com.test.andcomlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.Parcelable;
import android.os.storage.VolumeInfo;
import android.widget.EditText;

import com.test.device.MountService;
import com.test.sdcard.SDCard;
import com.test.udisk.ExternalStorageUtil;
import com.test.udisk.OTG;
import com.test.udisk.OtgUdiskUtils;
import com.test.udisk.UDisk;
import com.test.udisk.UdiskUtils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

/** 文件测试, SD卡测试 and U盘测试 with the card mounted and an outer SD card / U disk presented. */
@RunWith(RobolectricTestRunner.class)
public class StorageScreensTest {
    /**
     * Gives each test fresh folders to mount, removed after the test.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private MountService mountService;

    @Before
    public void mountStorage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // A new MountService for each test, so volumes from one test do not carry into the next.
        mountService = MountService.install(RuntimeEnvironment.getApplication());
    }

    /** Idles the main looper until the EditText shows at least lines lines (worker threads post them). */
    static String waitForLines(Activity activity, int id, int lines) throws InterruptedException {
        String text = "";
        for (int i = 0; i < 500 && text.split("\r\n", -1).length <= lines; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            text = ((EditText) activity.findViewById(id)).getText().toString();
        }
        return text;
    }

    @Test
    public void fileTestRoundsPassOnTheCardAndTheOuterCard() throws Exception {
        // An outer SD card is mounted before the screen opens, so each round tests both cards.
        mountService.mount(false, tmp.newFolder("sdcard1"));
        FileActivity activity = Robolectric.setupActivity(FileActivity.class);
        // With the count field still empty, the screen only shows a toast asking for a valid
        // count.
        activity.findViewById(R.id.btn_fileTest).performClick();
        assertEquals("请输入正确的执行次数", ShadowToast.getTextOfLatestToast());

        ((EditText) activity.findViewById(R.id.et_fileTestTime)).setText("2");
        activity.findViewById(R.id.btn_fileTest).performClick();
        // A count of 2 gives two rounds, each writing one SD card line and one outer SD card line.
        assertEquals("SD卡测试:true\r\n外置SD卡测试:true\r\nSD卡测试:true\r\n外置SD卡测试:true\r\n",
                waitForLines(activity, R.id.et_fileTestState, 4));
    }

    @Test
    public void sdCardScreenShowsFreeSizeInMbAndTheOuterCard() throws Exception {
        // Stats are registered for the card path that SDCard reports, so the free size the screen
        // reads is known.
        String sd = new SDCard().getSDCardPath();
        ShadowStatFs.registerStats(sd, 5000, 2560, 2560); // 2560 blocks of 4096 bytes = 10 MB
        File outer = tmp.newFolder("sdcard1");
        mountService.mount(false, outer);

        SDCardActivity activity = Robolectric.setupActivity(SDCardActivity.class);
        // The outer card path ends in /, and these lines end in \n, unlike the \r\n of the other
        // screens.
        assertEquals("isSDCardMount:true\ngetSDCardPath = " + sd + "\nSDCardPath FileTest = true\n"
                + "sdCard.getAvailableSize = 10\nisOutSDCardMount = true\ngetOutSDCardPath = " + outer + "/\n"
                + "OutSDCardPath FileTest = true\n",
                ((EditText) activity.findViewById(R.id.sdcardStatus)).getText().toString());
    }

    @Test
    public void uDiskMountIsReportedWithItsPathAndFileTestAndItsRemovalShown() throws Exception {
        File disk = tmp.newFolder("udisk");
        // The screen is set up before the disk is mounted so it sees the mount broadcast. Each
        // idle delivers the pending broadcasts and posted text.
        UDiskActivity activity = Robolectric.setupActivity(UDiskActivity.class);
        VolumeInfo volume = mountService.mount(true, disk);
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.udiskTestStart).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        mountService.remove(volume);
        shadowOf(Looper.getMainLooper()).idle();

        String shown = ((EditText) activity.findViewById(R.id.udiskStatus)).getText().toString();
        // The log shows the mount action with its path, then the start button's old and NEW checks
        // with the path ending in /, then the removal action.
        assertTrue(shown, shown.contains("getAction:android.intent.action.MEDIA_MOUNTED # path:" + disk + "\r\n"));
        assertTrue(shown, shown.contains("is Udisk mount: true\r\nthis UDisk path : " + disk + "/\r\n"
                + "this UDisk FileTest: true\r\nis Udisk mount NEW: true\r\nthis UDisk path NEW: " + disk + "/\r\n"
                + "this UDisk FileTest New: true\r\n"));
        assertTrue(shown, shown.contains("getAction:android.intent.action.MEDIA_REMOVED # path:" + disk + "\r\n"));
    }

    @Test
    public void fileTestAsksAgainForACountThatIsNoNumber() {
        FileActivity activity = Robolectric.setupActivity(FileActivity.class);
        // Neither a word nor a count beyond the int range is taken as a count. The toast is reset
        // first, so each check sees only this click's toast.
        for (String count : new String[] {"two", "99999999999"}) {
            ShadowToast.reset();
            ((EditText) activity.findViewById(R.id.et_fileTestTime)).setText(count);
            activity.findViewById(R.id.btn_fileTest).performClick();
            assertEquals("请输入正确的执行次数", ShadowToast.getTextOfLatestToast());
        }
    }

    /** A bulk-only mass-storage device as libaums finds it. */
    private static UsbDevice massStorage(String name) {
        // A mass-storage interface with two bulk endpoints of 512-byte packets, inside one
        // configuration of the device called name.
        UsbInterface storage = new UsbInterface(0, 0, "", UsbConstants.USB_CLASS_MASS_STORAGE, 6, 80);
        storage.setEndpoints(new Parcelable[] {new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_BULK, 512, 0),
                new UsbEndpoint(0x02, UsbConstants.USB_ENDPOINT_XFER_BULK, 512, 0)});
        UsbConfiguration configuration = new UsbConfiguration(1, "", 0, 0);
        configuration.setInterfaces(new Parcelable[] {storage});
        return new UsbDevice.Builder(name, 1, 2, 0, 0, 0, "", "", "1", new UsbConfiguration[] {configuration}, "",
                false, false, false, false, false).build(new IUsbSerialReader.Default());
    }

    @Test
    public void otgPathVolumeListUsbPortsAndPermissionWithSeveralDisks() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        OTG otg = new OTG(context);
        otg.registerUDiskOtgBroadcastReceiver();
        assertFalse(otg.isUDiskOtgMount());
        Bundle otgMounted = new Bundle();
        // The OTG mount arrives as a UdiskUtils broadcast carrying the action and path in its
        // extras; idling delivers it to the receiver registered above.
        otgMounted.putString(UdiskUtils.EXTRA_ACTION, Intent.ACTION_MEDIA_MOUNTED);
        otgMounted.putString(UdiskUtils.EXTRA_PATH, "/mnt/udiskotg");
        new UdiskUtils(context).sendBroad(context, UdiskUtils.UDISK_UTILS_ACTION, otgMounted);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(otg.isUDiskOtgMount());
        VolumeInfo other = mountService.mount(true, tmp.newFolder("other"));
        shadowOf(Looper.getMainLooper()).idle();
        // A second disk mounted through MountService does not change the OTG path, which stays the
        // broadcast path with / appended.
        assertEquals("/mnt/udiskotg/", otg.getUDiskOtgPath());

        // The other disk's volume stays unmounted, without a path, before a mounted one.
        other.path = null;
        other.state = VolumeInfo.STATE_UNMOUNTED;
        File disk = tmp.newFolder("udisk");
        mountService.mount(true, disk);
        // getExternalStoragePath(true) lists the mounted disk alone, with no / added.
        assertEquals(Arrays.asList(disk.getPath()), new ExternalStorageUtil(context).getExternalStoragePath(true));
        assertEquals(0, new UDisk(context).getMountUdisks().size()); // no /sys/bus/usb/devices here

        // Two mass-storage devices, one of them (either) lacking permission.
        UsbManager usb = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        UsbDevice a = massStorage("/dev/bus/usb/001/002");
        UsbDevice b = massStorage("/dev/bus/usb/001/003");
        shadowOf(usb).addOrUpdateUsbDevice(a, true);
        shadowOf(usb).addOrUpdateUsbDevice(b, false);
        OtgUdiskUtils otgUdiskUtils = new OtgUdiskUtils(context);
        // hasPermission is true only when every attached mass-storage device has permission. One
        // missing grant, on either device, gives false; granting both gives true.
        assertFalse(otgUdiskUtils.hasPermission());
        usb.grantPermission(b);
        shadowOf(usb).revokePermission(a, context.getPackageName());
        assertFalse(otgUdiskUtils.hasPermission());
        usb.grantPermission(a);
        assertTrue(otgUdiskUtils.hasPermission());
    }
}
