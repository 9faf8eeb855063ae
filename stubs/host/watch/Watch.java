// Stands in for the XWatch fitness watch: the BLE peripheral (service fff0) played through Robolectric's Bluetooth shadows.
package watch;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.shadows.ShadowBluetoothGatt;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

/**
 * Advertises every second while not connected, accepts the app's GATT connection, shows its key
 * once the app subscribes to fff1, and answers the frames written to fff2 from what it holds.
 */
public class Watch {
    private static final UUID SERVICE = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
    private static final UUID CCC = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private final String key;
    private final BluetoothDevice device;
    private final BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
    private final BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(
            UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb"), BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final byte[] advert;
    private BluetoothGatt gatt;
    private BluetoothGattCallback app;
    private boolean subscribed;
    private final List<byte[]> received = new ArrayList<>();
    private final List<byte[]> records = new ArrayList<>();
    private final Map<Integer, byte[]> alarms = new TreeMap<>();

    public Watch(String name, String address, String key) {
        this.key = key;
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(device).setName(name);
        notify.addDescriptor(new BluetoothGattDescriptor(CCC, BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(notify);
        service.addCharacteristic(new BluetoothGattCharacteristic(UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb"),
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        advert = ByteBuffer.allocate(5 + name.length()).put(new byte[]{2, 1, 6, (byte) (name.length() + 1), 9})
                .put(name.getBytes()).array();
        shadowOf(device).setGattConnectionInterceptor(g -> {
            ShadowBluetoothGatt shadow = shadowOf(g);
            shadow.addDiscoverableService(service);
            shadow.allowCharacteristicNotification(notify);
            app = shadow.getGattCallback();
            shadow.setGattCallback(relay);
            gatt = g;
            subscribed = false;
            handler.post(() -> shadow.notifyConnection(address));
        });
        handler.post(this::advertise);
    }

    private void advertise() {
        if (!connected()) {
            for (BluetoothAdapter.LeScanCallback scan : new ArrayList<>(
                    shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks())) {
                scan.onLeScan(device, -60, advert);
            }
        }
        handler.postDelayed(this::advertise, 1000);
    }

    public boolean connected() {
        return gatt != null && shadowOf(gatt).isConnected();
    }

    /** One quarter hour of steps, start in epoch milliseconds, distance and calories in hundredths. */
    public void addStep(long start, int count, int distance, int calories) {
        records.add(ByteBuffer.allocate(11).put((byte) 0x12).putInt((int) (start / 1000)).putShort((short) count)
                .putShort((short) distance).putShort((short) calories).array());
    }

    /** One quarter hour of sleep, start in epoch milliseconds, eight values. */
    public void addSleep(long start, int... values) {
        ByteBuffer b = ByteBuffer.allocate(13).put((byte) 0x13).putInt((int) (start / 1000));
        for (int v : values) {
            b.put((byte) v);
        }
        records.add(b.array());
    }

    /** Sets an alarm on the watch itself; days is the repeat mask, bit 0 = Sunday. */
    public void setAlarm(int id, int hour, int minute, boolean enabled, int days) {
        alarms.put(id, new byte[]{(byte) id, (byte) hour, (byte) minute, (byte) (enabled ? 1 : 0), (byte) days});
    }

    /** The alarm as the watch holds it: id, hour, minute, enabled (1/0), repeat mask; null if unknown. */
    public int[] alarm(int id) {
        byte[] a = alarms.get(id);
        return a == null ? null : new int[]{a[0], a[1], a[2], a[3], a[4] & 0xff};
    }

    public void pressButton() {
        send(new byte[]{0x11});
    }

    /** Every frame the app wrote, in order. */
    public List<byte[]> received() {
        return received;
    }

    /** The last frame the app wrote with this command byte (0x01 time, 0x05 reminders, 0x06 call...), or null. */
    public byte[] last(int command) {
        byte[] found = null;
        for (byte[] f : received) {
            if (f[0] == command) {
                found = f;
            }
        }
        return found;
    }

    public byte[] lastTime() {
        return last(0x01);
    }

    private void send(byte[] frame) {
        handler.post(() -> {
            if (connected() && subscribed) {
                notify.setValue(frame);
                app.onCharacteristicChanged(gatt, notify, frame);
            }
        });
    }

    private void answer(byte[] f) {
        received.add(f);
        if (f[0] == 0x02) {
            for (byte[] r : records) {
                send(r);
            }
            records.clear();
            send(new byte[]{0x1F});
        } else if (f[0] == 0x03) {
            for (byte[] a : alarms.values()) {
                byte[] frame = new byte[6];
                frame[0] = 0x14;
                System.arraycopy(a, 0, frame, 1, 5);
                send(frame);
            }
            send(new byte[]{0x1F});
        } else if (f[0] == 0x04) {
            alarms.put((int) f[1], Arrays.copyOfRange(f, 1, 6));
        }
    }

    private final BluetoothGattCallback relay = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            app.onConnectionStateChange(g, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            app.onServicesDiscovered(g, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            app.onDescriptorWrite(g, d, status);
            if (Arrays.equals(d.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)) {
                subscribed = true;
                byte[] k = key.getBytes();
                byte[] frame = new byte[k.length + 1];
                frame[0] = 0x10;
                System.arraycopy(k, 0, frame, 1, k.length);
                send(frame);
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            byte[] frame = c.getValue().clone();
            app.onCharacteristicWrite(g, c, status);
            answer(frame);
        }
    };
}
