// Stand-in for a gimbal (a Bluetooth LE device; a device is not rebuilt here), on Robolectric's
// Bluetooth shadows. Switched on, it shows up in BLE scans with its name, the service UUID and the
// service data that the apps filter on; it accepts a GATT connection, offers the service with
// characteristic ffe1 (notify and write) and its client configuration descriptor, answers RSSI
// reads, hands each write to its listener and sends notifications of given bytes.
package gimbal;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.os.Handler;
import android.os.Looper;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.UUID;
import java.util.function.Consumer;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

import static org.robolectric.Shadows.shadowOf;

public class Gimbal {
    public static final UUID SERVICE = uuid(0xffe0);
    public static final UUID SERVICE_V3 = uuid(0xffe2);
    public static final UUID CHARACTERISTIC = uuid(0xffe1);
    public static final UUID CLIENT_CONFIG = uuid(0x2902);
    public static final long ADVERTISING_INTERVAL = 200;

    public final String name;
    public final String address;
    public final BluetoothDevice device;
    private final UUID serviceUuid;
    private final Handler main = new Handler(Looper.getMainLooper());
    private Consumer<byte[]> onWrite = bytes -> { };
    /** The gimbal's firmware side; null for a gimbal that only carries bytes. */
    public final GimbalProtocol protocol;
    private BluetoothGatt gatt;
    private BluetoothGattCallback app;
    private BluetoothGattCharacteristic characteristic;

    /** A gimbal offering its characteristic under service ffe0, or ffe2 (serviceV3). */
    public Gimbal(String name, String address, boolean serviceV3) {
        this(name, address, serviceV3, null, null);
    }

    /**
     * A gimbal that also speaks the protocol its name selects, as this product (a
     * com.jalrilio.blue.Product name) in this program (NORMAL or BOOT).
     */
    public Gimbal(String name, String address, boolean serviceV3, String product, String program) {
        this.name = name;
        this.address = address;
        this.serviceUuid = serviceV3 ? SERVICE_V3 : SERVICE;
        protocol = product == null ? null : new GimbalProtocol(name, serviceUuid, product, program, bytes -> {
            notify(bytes);
            return kotlin.Unit.INSTANCE;
        });
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        ShadowBluetoothDevice shadow = shadowOf(device);
        shadow.setName(name);
        shadow.setGattConnectionInterceptor(this::accept);
    }

    public static UUID uuid(int shortUuid) {
        return UUID.fromString(String.format("%08x-0000-1000-8000-00805f9b34fb", shortUuid));
    }

    /** What the app writes to the gimbal, one write at a time. */
    public void setOnWrite(Consumer<byte[]> onWrite) {
        this.onWrite = onWrite;
    }

    /**
     * Advertises: later scans see it, and each scan running now hears it every
     * ADVERTISING_INTERVAL ms while it is not connected. The scan record has the
     * flags, the complete name, the service UUID, and service data (its address) under ffe0.
     */
    public void advertise() {
        ByteArrayOutputStream record = new ByteArrayOutputStream();
        record.write(2);
        record.write(0x01);
        record.write(0x06);
        byte[] nameBytes = name.getBytes(StandardCharsets.UTF_8);
        record.write(nameBytes.length + 1);
        record.write(0x09);
        record.write(nameBytes, 0, nameBytes.length);
        int shortUuid = (int) (serviceUuid.getMostSignificantBits() >>> 32);
        record.write(3);
        record.write(0x03);
        record.write(shortUuid & 0xff);
        record.write(shortUuid >> 8 & 0xff);
        byte[] address = addressBytes();
        record.write(3 + address.length);
        record.write(0x16);
        record.write(0xe0);
        record.write(0xff);
        record.write(address, 0, address.length);
        ScanResult result = new ScanResult(device, ScanRecord.parseFromBytes(record.toByteArray()), -55, System.nanoTime());
        shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).addScanResult(result);
        main.post(new Runnable() {
            @Override
            public void run() {
                if (isConnected()) return;
                ShadowBluetoothLeScanner scanner = shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner());
                for (ShadowBluetoothLeScanner.ScanParams scan : scanner.getActiveScans()) {
                    scan.scanCallback().onScanResult(android.bluetooth.le.ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
                }
                main.postDelayed(this, ADVERTISING_INTERVAL);
            }
        });
    }

    private byte[] addressBytes() {
        String[] parts = address.split(":");
        byte[] bytes = new byte[parts.length];
        for (int i = 0; i < parts.length; i++) bytes[i] = (byte) Integer.parseInt(parts[i], 16);
        return bytes;
    }

    /** A new GATT connection from the app: it connects a moment later. */
    private void accept(BluetoothGatt newGatt) {
        gatt = newGatt;
        ShadowBluetoothGatt shadow = shadowOf(newGatt);
        app = shadow.getGattCallback();
        BluetoothGattService service = new BluetoothGattService(serviceUuid, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        characteristic = new BluetoothGattCharacteristic(CHARACTERISTIC,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_WRITE
                        | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
                BluetoothGattCharacteristic.PERMISSION_WRITE);
        characteristic.addDescriptor(new BluetoothGattDescriptor(CLIENT_CONFIG,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(characteristic);
        shadow.addDiscoverableService(service);
        shadow.allowCharacteristicNotification(characteristic);
        shadow.setRssi(-55);
        shadow.setGattCallback(new Peripheral(app));
        main.post(() -> shadow.notifyConnection(address));
    }

    public boolean isConnected() {
        return gatt != null && shadowOf(gatt).isConnected();
    }

    /** The gimbal sends a notification of these bytes on ffe1. */
    public void notify(byte[] bytes) {
        if (!isConnected()) return;
        BluetoothGattCharacteristic c = characteristic;
        c.setValue(bytes);
        app.onCharacteristicChanged(gatt, c, bytes.clone());
    }

    /** The gimbal drops the connection (switched off, out of range). */
    public void dropConnection() {
        if (isConnected()) shadowOf(gatt).notifyDisconnection(address);
    }

    /** Sits between the shadow GATT and the app's callback, so that the gimbal sees each write. */
    private final class Peripheral extends BluetoothGattCallback {
        private final BluetoothGattCallback app;

        Peripheral(BluetoothGattCallback app) {
            this.app = app;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            app.onConnectionStateChange(gatt, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            app.onServicesDiscovered(gatt, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic c, int status) {
            byte[] value = c.getValue();
            app.onCharacteristicWrite(gatt, c, status);
            if (value != null) main.post(() -> {
                onWrite.accept(value.clone());
                if (protocol != null) protocol.onWrite(value.clone());
            });
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            app.onDescriptorWrite(gatt, descriptor, status);
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
            app.onReadRemoteRssi(gatt, rssi, status);
        }

        @Override
        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
            app.onMtuChanged(gatt, mtu, status);
        }
    }
}
