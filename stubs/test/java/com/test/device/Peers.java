/*
 * Stand-in for the machines the terminal talks to, which Robolectric lacks: its Bluetooth adapter,
 * bond and discovery shadows change state without the broadcasts the app waits for, and nothing
 * answers on the far side of a socket or a GATT connection. Radio, Remote and Link (named in
 * @Config(shadows = ...)) make the adapter broadcast as the system does and present:
 * - a classic device at BT_MAC's address (default 00:11:22:AA:BB:CC) with PIN 0000: discovery finds
 *   it while the adapter is on, it bonds through the pairing request the app answers with its PIN,
 *   echoes what an RFCOMM connection sends, and with sppSend connects to the app's SPP server;
 * - a BLE peripheral at 8C:DE:52:3C:6D:8B that LE scans find, offering BluetoothLeManagerBase's
 *   service with its notify and write characteristics; bleNotify sends a notification;
 * - with a folder, the FTP server (LoopbackFtp) on 127.0.0.1 at FTP_SIMPLE_PORT (default 8989),
 *   with the users FTP测试 and Local Adb log in as.
 */
package com.test.device;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.test.bluetooth.BluetoothLeManagerBase;
import com.test.bluetooth.BluetoothManagerBase;
import com.test.file.TestPreference;
import com.test.fileload.LoopbackFtp;
import com.test.sleeper.Sleeper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public final class Peers {
    private static final String PIN = "0000";
    public static final String BLE_MAC = "8C:DE:52:3C:6D:8B";

    private Peers() {
    }

    /** Presents the Bluetooth peers and, with ftpHome, the FTP server serving that folder. */
    public static void present(Context app, String ftpHome) throws Exception {
        TestPreference settings = new TestPreference(app);
        radio().present(settings.getString("BT_MAC", "00:11:22:AA:BB:CC"), "SPP Echo", "BLE Peer");
        if (ftpHome != null) {
            new LoopbackFtp(new File(ftpHome), Integer.parseInt(settings.getString("FTP_SIMPLE_PORT", "8989")),
                    "AutoTest", "PASSWORD_PLACEHOLDER", "test", "test");
        }
    }

    /**
     * The classic device connects to the app's SPP server, sends text, reads the echo (at most 5 s)
     * and hangs up; returns what came back.
     */
    public static String sppSend(String text) {
        Radio radio = radio();
        BluetoothServerSocket server = radio.sppServer;
        if (server == null || (boolean) ReflectionHelpers.getField(Shadow.extract(server), "closed")) {
            return "(no SPP server listening)";
        }
        BluetoothSocket link = shadowOf(server).deviceConnected(radio.adapter.getRemoteDevice(radio.classicMac));
        try (OutputStream out = shadowOf(link).getInputStreamFeeder()) {
            out.write(text.getBytes());
            out.flush();
            return new String(read(shadowOf(link).getOutputStreamSink(), text.getBytes().length, 5000));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The BLE peripheral notifies text to each connection that enabled notification; returns their number. */
    public static int bleNotify(String text) {
        Radio radio = radio();
        BluetoothGattCharacteristic notify = radio.notify;
        if (!Arrays.equals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE,
                notify.getDescriptor(BluetoothLeManagerBase.DES_CLIENT_CHR_CONFIG).getValue())) {
            return 0;
        }
        int sent = 0;
        notify.setValue(text.getBytes());
        for (BluetoothGatt gatt : shadowOf(radio.ble).getBluetoothGatts()) {
            ShadowBluetoothGatt link = shadowOf(gatt);
            if (link.isConnected() && !link.isClosed()) {
                link.getGattCallback().onCharacteristicChanged(gatt, notify, text.getBytes());
                sent++;
            }
        }
        return sent;
    }

    /** Reads up to len bytes, without blocking past ms milliseconds. */
    private static byte[] read(InputStream in, int len, long ms) throws IOException {
        byte[] buf = new byte[len];
        int n = 0;
        for (long end = System.currentTimeMillis() + ms; n < len && System.currentTimeMillis() < end; ) {
            int available = in.available();
            if (available > 0) {
                n += in.read(buf, n, Math.min(available, len - n));
            } else {
                Sleeper.sleep(10);
            }
        }
        return Arrays.copyOf(buf, n);
    }

    private static Radio radio() {
        return Shadow.extract(BluetoothAdapter.getDefaultAdapter());
    }

    private static void broadcast(Intent intent) {
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
    }

    /** The local adapter, broadcasting its state, discovery and what the peers around it do. */
    @Implements(BluetoothAdapter.class)
    public static class Radio extends ShadowBluetoothAdapter {
        @RealObject
        BluetoothAdapter adapter;
        String classicMac;
        String classicName;
        BluetoothDevice ble;
        BluetoothGattCharacteristic notify;
        volatile BluetoothServerSocket sppServer;

        void present(String mac, String name, String bleName) {
            classicMac = mac;
            classicName = name;
            shadowOf(adapter.getRemoteDevice(mac)).setName(name);
            ble = adapter.getRemoteDevice(BLE_MAC);
            shadowOf(ble).setName(bleName);
            shadowOf(ble).setType(BluetoothDevice.DEVICE_TYPE_LE);
            BluetoothGattService service = new BluetoothGattService(BluetoothLeManagerBase.SERVER_UUID,
                    BluetoothGattService.SERVICE_TYPE_PRIMARY);
            notify = new BluetoothGattCharacteristic(BluetoothLeManagerBase.READ_UUID,
                    BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
            notify.addDescriptor(new BluetoothGattDescriptor(BluetoothLeManagerBase.DES_CLIENT_CHR_CONFIG,
                    BluetoothGattDescriptor.PERMISSION_WRITE));
            service.addCharacteristic(notify);
            service.addCharacteristic(new BluetoothGattCharacteristic(BluetoothLeManagerBase.WRITE_UUID,
                    BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
            shadowOf(ble).setGattConnectionInterceptor(gatt -> {
                shadowOf(gatt).addDiscoverableService(service);
                shadowOf(gatt).allowCharacteristicNotification(notify);
            });
        }

        private void state(int from, int to) {
            broadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                    .putExtra(BluetoothAdapter.EXTRA_PREVIOUS_STATE, from).putExtra(BluetoothAdapter.EXTRA_STATE, to));
        }

        @Implementation
        protected boolean enable() {
            boolean was = isEnabled();
            super.enable();
            if (!was) {
                state(BluetoothAdapter.STATE_OFF, BluetoothAdapter.STATE_ON);
            }
            return true;
        }

        @Implementation
        protected boolean disable() {
            boolean was = isEnabled();
            super.disable();
            if (was) {
                state(BluetoothAdapter.STATE_ON, BluetoothAdapter.STATE_OFF);
            }
            return true;
        }

        /** The classic device answers the inquiry half a second after it starts. */
        @Implementation
        protected boolean startDiscovery() {
            if (!isEnabled()) {
                return false;
            }
            super.startDiscovery();
            broadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_STARTED));
            new Thread(() -> {
                Sleeper.sleep(500);
                new Handler(Looper.getMainLooper()).post(() -> {
                    if (classicMac != null && isDiscovering()) {
                        // The system's ACTION_FOUND always carries EXTRA_CLASS, and this one has
                        // none. No inquiry here ends by itself the way the system's does after
                        // about twelve seconds, so ACTION_DISCOVERY_FINISHED comes only from
                        // cancelDiscovery.
                        broadcast(new Intent(BluetoothDevice.ACTION_FOUND)
                                .putExtra(BluetoothDevice.EXTRA_DEVICE, adapter.getRemoteDevice(classicMac))
                                .putExtra(BluetoothDevice.EXTRA_NAME, classicName)
                                .putExtra(BluetoothDevice.EXTRA_RSSI, (short) -50));
                    }
                });
            }).start();
            return true;
        }

        @Implementation
        protected boolean cancelDiscovery() {
            boolean was = isDiscovering();
            super.cancelDiscovery();
            if (was) {
                broadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
            }
            return true;
        }

        /** The BLE peripheral advertises (flags, complete local name) to the scan. */
        @Implementation
        protected boolean startLeScan(BluetoothAdapter.LeScanCallback callback) {
            // The peripheral is reported once per scan start, with a record holding only the flags
            // and the complete local name, whereas a real scan reports each advertisement it
            // hears.
            boolean started = super.startLeScan(callback);
            if (started && ble != null) {
                byte[] name = ble.getName().getBytes();
                byte[] record = Arrays.copyOf(new byte[] {2, 1, 6, (byte) (name.length + 1), 9}, 5 + name.length);
                System.arraycopy(name, 0, record, 5, name.length);
                new Handler(Looper.getMainLooper()).post(() -> {
                    if (getLeScanCallbacks().contains(callback)) {
                        callback.onLeScan(ble, -60, record);
                    }
                });
            }
            return started;
        }

        @Implementation
        protected BluetoothServerSocket listenUsingInsecureRfcommWithServiceRecord(String name, UUID uuid) {
            BluetoothServerSocket server = super.listenUsingInsecureRfcommWithServiceRecord(name, uuid);
            // Only the server for BluetoothManagerBase.MY_UUID is remembered for sppSend; other
            // servers stay as Robolectric makes them.
            if (BluetoothManagerBase.MY_UUID.equals(uuid)) {
                sppServer = server;
            }
            return server;
        }

        void bond(BluetoothDevice device, int state, int previous) {
            Set<BluetoothDevice> bonded = getBondedDevices() == null ? new HashSet<>() : new HashSet<>(getBondedDevices());
            if (state == BluetoothDevice.BOND_BONDED) {
                bonded.add(device);
            } else {
                bonded.remove(device);
            }
            setBondedDevices(bonded);
            shadowOf(device).setBondState(state);
            broadcast(new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED)
                    .putExtra(BluetoothDevice.EXTRA_DEVICE, device)
                    .putExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, previous)
                    .putExtra(BluetoothDevice.EXTRA_BOND_STATE, state));
        }
    }

    /** A remote device: the classic peer pairs with PIN; the others are as Robolectric has them. */
    @Implements(BluetoothDevice.class)
    public static class Remote extends ShadowBluetoothDevice {
        @RealObject
        BluetoothDevice device;

        private boolean isPeer() {
            return device.getAddress().equals(radio().classicMac);
        }

        /** Bonding starts with the pairing request, which the app answers with setPin. */
        @Implementation
        protected boolean createBond() {
            if (!isPeer()) {
                return super.createBond();
            }
            radio().bond(device, BluetoothDevice.BOND_BONDING, BluetoothDevice.BOND_NONE);
            // Sent once the bonding broadcast is delivered (Robolectric gives an ordered broadcast's
            // result to the receiver when it is sent, and a plain one's when it is delivered).
            new Handler(Looper.getMainLooper()).post(() -> RuntimeEnvironment.getApplication().sendOrderedBroadcast(
                    new Intent(BluetoothDevice.ACTION_PAIRING_REQUEST).putExtra(BluetoothDevice.EXTRA_DEVICE, device)
                    .putExtra(BluetoothDevice.EXTRA_PAIRING_VARIANT, BluetoothDevice.PAIRING_VARIANT_PIN), null));
            return true;
        }

        @Implementation
        protected boolean setPin(byte[] pin) {
            super.setPin(pin);
            if (isPeer() && getBondState() == BluetoothDevice.BOND_BONDING) {
                radio().bond(device, Arrays.equals(pin, PIN.getBytes()) ? BluetoothDevice.BOND_BONDED
                        : BluetoothDevice.BOND_NONE, BluetoothDevice.BOND_BONDING);
            }
            return true;
        }

        @Implementation
        protected boolean removeBond() {
            if (!isPeer()) {
                return super.removeBond();
            }
            if (getBondState() == BluetoothDevice.BOND_NONE) {
                return false;
            }
            radio().bond(device, BluetoothDevice.BOND_NONE, getBondState());
            return true;
        }
    }

    /** An RFCOMM socket: connecting reaches the classic peer, which echoes until the socket closes. */
    @Implements(BluetoothSocket.class)
    public static class Link extends ShadowBluetoothSocket {
        @RealObject
        BluetoothSocket socket;

        @Implementation
        protected void connect() throws IOException {
            BluetoothDevice device = socket.getRemoteDevice();
            // Any device other than the classic peer fails to connect here, while Robolectric's
            // own socket connects to any device.
            if (device == null || !device.getAddress().equals(radio().classicMac)) {
                throw new IOException("read failed, socket might closed or timeout, read ret: -1");
            }
            super.connect();
            InputStream fromApp = getOutputStreamSink();
            OutputStream toApp = getInputStreamFeeder();
            new Thread(() -> {
                try {
                    byte[] buf = new byte[1024];
                    while (isConnected()) {
                        int n = Math.min(fromApp.available(), buf.length);
                        if (n > 0) {
                            toApp.write(buf, 0, fromApp.read(buf, 0, n));
                            toApp.flush();
                        } else {
                            Sleeper.sleep(10);
                        }
                    }
                } catch (IOException e) {
                    // the app's end closed
                }
            }).start();
        }
    }
}
