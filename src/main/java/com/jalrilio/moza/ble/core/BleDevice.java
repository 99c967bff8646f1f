/*
 * Drives one gimbal's link in stages. connectBluetooth arms a timeout and opens GATT, the
 * connection callback starts service discovery, and discovery picks the notify and write
 * characteristics and enables notifications. The descriptor write, or the lack of a descriptor,
 * then marks the device connected. State-changing GATT callbacks are posted to a main-looper
 * handler, which also runs the timeout, retry and RSSI messages, so these steps run one at a time.
 * Outgoing data waits in a queue that keeps one write in flight. Sensor callbacks turn
 * accelerometer and magnetometer readings into angles.
 */
package com.jalrilio.moza.ble.core;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.jalrilio.moza.ble.common.BleConfig;
import com.jalrilio.moza.ble.common.BleConstants;
import com.jalrilio.moza.ble.common.ConnectState;
import com.jalrilio.moza.ble.util.BleLog;

import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.HashMap;
import java.util.UUID;

/**
 * One gimbal: its GATT connection (notify on ffe1 of service ffe2 or ffe0, writes in chunks of 20
 * bytes), its RSSI readings and the phone's motion angles. A connected device is kept in
 * CentralManager's store; each change is posted through CentralManager as a notice keyed "id" and
 * "value".
 */
@SuppressLint("MissingPermission")
public class BleDevice extends BluetoothGattCallback implements SensorEventListener {

    private static final String TAG = "BleDevice";
    /**
     * Data is split into pieces of this size, so 45 bytes go out as 20, 20 and 5.
     */
    private static final int CHUNK = 20;
    private static final int RSSI_INTERVAL = 1000;
    private static final int MESSAGE_WHAT_READ_RSSI = 0x0F;

    private final BluetoothDevice bluetoothDevice;
    /**
     * Runs handleMessage for the timeout, retry and RSSI messages, and also the runnables that
     * GATT callbacks post, all on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper(), this::handleMessage);
    /**
     * Holds the pending write chunks; this deque is also the lock that guards the writing flag.
     */
    private final ArrayDeque<byte[]> writeQueue = new ArrayDeque<>();
    private volatile ConnectState connectState = ConnectState.CONNECT_INIT;
    private BluetoothGatt gatt;
    private BluetoothGattCharacteristic writeCharacteristic;
    /**
     * True while one chunk is in flight; it is cleared on write completion, on a refused write or
     * on disconnect.
     */
    private boolean writing;
    /**
     * Attempts left after the current one; connectBluetooth resets it and each timeout decrements
     * it.
     */
    private int retries;
    private int rssi;
    private boolean rssiOn;
    private SensorManager sensorManager;
    /**
     * Zero until the first reading arrives; each event replaces the array rather than writing into
     * it.
     */
    private float[] accValues = new float[3];
    private float[] magValues = new float[3];
    private final double[] angles = new double[3];

    public BleDevice(BluetoothDevice bluetoothDevice) {
        this.bluetoothDevice = bluetoothDevice;
    }

    public String getUniqueSymbol() {
        return bluetoothDevice.getAddress();
    }

    public BluetoothDevice getBluetoothDevice() {
        return bluetoothDevice;
    }

    public ConnectState getConnectState() {
        return connectState;
    }

    public int getRssi() {
        return rssi;
    }

    /**
     * The phone's attitude in degrees: pitch, roll and azimuth.
     */
    public synchronized double[] getAngles() {
        return angles.clone();
    }

    public void connectBluetooth() {
        // A repeated call while connecting or connected is ignored, so neither the retries nor the
        // timeout restart.
        if (connectState == ConnectState.CONNECT_CONNECTING || connectState == ConnectState.CONNECT_SUCCESS) {
            return;
        }
        retries = BleConfig.getInstance().getConnectRetryCount();
        setState(ConnectState.CONNECT_CONNECTING);
        connectGatt();
    }

    private void connectGatt() {
        // The timeout is armed before connectGatt, so an attempt that never gets a callback still
        // ends in handleMessage.
        handler.sendEmptyMessageDelayed(BleConstants.MESSAGE_WHAT_CONNECT_TIMEOUT, BleConfig.getInstance().getConnectTimeout());
        gatt = bluetoothDevice.connectGatt(CentralManager.getInstance().getContext(), false, this, BluetoothDevice.TRANSPORT_LE);
    }

    public void disconnect() {
        if (gatt == null) {
            return;
        }
        // The final state comes later from onConnectionStateChange, which reports
        // CONNECT_DISCONNECT because the state is no longer CONNECT_CONNECTING.
        setState(ConnectState.CONNECT_DISCONNECTING);
        gatt.disconnect();
    }

    public void writeData(byte[] data) {
        // Data offered before the device is connected is dropped, not queued.
        if (data == null || connectState != ConnectState.CONNECT_SUCCESS) {
            return;
        }
        synchronized (writeQueue) {
            for (int i = 0; i < data.length; i += CHUNK) {
                writeQueue.add(Arrays.copyOfRange(data, i, Math.min(data.length, i + CHUNK)));
            }
        }
        writeNext();
    }

    private void writeNext() {
        byte[] chunk;
        // Only one chunk is taken at a time; the next one waits for onCharacteristicWrite.
        synchronized (writeQueue) {
            if (writing || writeQueue.isEmpty() || gatt == null || writeCharacteristic == null) {
                return;
            }
            chunk = writeQueue.poll();
            writing = true;
        }
        writeCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
        writeCharacteristic.setValue(chunk);
        // When the stack refuses the write, every queued chunk is dropped, including later chunks
        // of the same data.
        if (!gatt.writeCharacteristic(writeCharacteristic)) {
            BleLog.e(TAG, "write failed: " + getUniqueSymbol());
            synchronized (writeQueue) {
                writing = false;
                writeQueue.clear();
            }
        }
    }

    public void switchRssi(boolean isOpen) {
        rssiOn = isOpen;
        // Pending reads are removed first, so turning polling on twice still leaves a single read
        // loop.
        handler.removeMessages(MESSAGE_WHAT_READ_RSSI);
        if (isOpen) {
            handler.sendEmptyMessage(MESSAGE_WHAT_READ_RSSI);
        }
    }

    public void startControl(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_UI);
        sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD), SensorManager.SENSOR_DELAY_UI);
    }

    public void stopControl() {
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
            sensorManager = null;
        }
    }

    /**
     * Stops RSSI readings and motion control and closes the connection.
     */
    public void clean() {
        switchRssi(false);
        stopControl();
        handler.removeCallbacksAndMessages(null);
        if (gatt != null) {
            gatt.disconnect();
            gatt.close();
            gatt = null;
        }
        // The state is set directly rather than through setState, so the store is not updated and
        // no notice is posted.
        connectState = ConnectState.CONNECT_DISCONNECT;
    }

    private boolean handleMessage(Message msg) {
        switch (msg.what) {
            case BleConstants.MESSAGE_WHAT_CONNECT_TIMEOUT:
                BleLog.e(TAG, "connect timeout: " + getUniqueSymbol());
                // The timed-out handle is closed so that a retry opens a fresh one.
                closeGatt();
                // This is a post-decrement: with retries at 2, the first two timeouts each
                // schedule a retry and leave 1, then 0. The third timeout sets CONNECT_FAILURE,
                // giving three attempts in all.
                if (retries-- > 0) {
                    handler.sendEmptyMessageDelayed(BleConstants.MESSAGE_WHAT_CONNECT_RETRY, BleConfig.getInstance().getConnectRetryInterval());
                } else {
                    setState(ConnectState.CONNECT_FAILURE);
                }
                return true;
            case BleConstants.MESSAGE_WHAT_CONNECT_RETRY:
                connectGatt();
                return true;
            case MESSAGE_WHAT_READ_RSSI:
                // Polling stops by not rescheduling once rssiOn is false or the handle is gone.
                if (rssiOn && gatt != null) {
                    gatt.readRemoteRssi();
                    handler.sendEmptyMessageDelayed(MESSAGE_WHAT_READ_RSSI, RSSI_INTERVAL);
                }
                return true;
            default:
                return false;
        }
    }

    private void closeGatt() {
        if (gatt != null) {
            gatt.close();
            gatt = null;
        }
    }

    private void setState(ConnectState state) {
        connectState = state;
        BleDeviceStore store = CentralManager.getInstance().getBleDeviceStore();
        // Only success and the two end states touch the store; connecting and disconnecting are
        // reported without changing it.
        if (state == ConnectState.CONNECT_SUCCESS) {
            store.addConnectedDevice(this);
        } else if (state == ConnectState.CONNECT_FAILURE || state == ConnectState.CONNECT_DISCONNECT) {
            store.removeConnectedDevice(this);
        }
        CentralManager.getInstance().setConnectState(notice(state.getCode()));
    }

    private HashMap<String, Object> notice(Object value) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("id", getUniqueSymbol());
        map.put("value", value);
        return map;
    }

    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        handler.post(() -> {
            // A connected event with a non-success status does nothing here, and the pending
            // timeout then ends the attempt.
            if (newState == BluetoothProfile.STATE_CONNECTED && status == BluetoothGatt.GATT_SUCCESS) {
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                handler.removeMessages(BleConstants.MESSAGE_WHAT_CONNECT_TIMEOUT);
                // Read before the cleanup: a drop while connecting counts as a failure, and any
                // other drop as a normal disconnect.
                boolean connecting = connectState == ConnectState.CONNECT_CONNECTING;
                switchRssi(false);
                stopControl();
                closeGatt();
                synchronized (writeQueue) {
                    writeQueue.clear();
                    writing = false;
                }
                setState(connecting ? ConnectState.CONNECT_FAILURE : ConnectState.CONNECT_DISCONNECT);
            }
        });
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        handler.post(() -> {
            // The V3 service is tried first, and the older one only when the V3 service is absent.
            BluetoothGattService service = gatt.getService(UUID.fromString(BleConstants.UUID_SERVICE_V3_DEFAULT));
            if (service == null) {
                service = gatt.getService(UUID.fromString(BleConstants.UUID_SERVICE_DEFAULT));
            }
            BluetoothGattCharacteristic notify = service == null ? null
                    : service.getCharacteristic(UUID.fromString(BleConstants.UUID_CHARACTERISTIC_DEFAULT));
            // Disconnecting while still CONNECT_CONNECTING makes the disconnect callback report
            // CONNECT_FAILURE.
            if (status != BluetoothGatt.GATT_SUCCESS || notify == null) {
                BleLog.e(TAG, "no gimbal service on " + getUniqueSymbol());
                gatt.disconnect();
                return;
            }
            // Writes go to the notify characteristic unless the separate write service offers its
            // own characteristic.
            writeCharacteristic = notify;
            BluetoothGattService writeService = gatt.getService(UUID.fromString(BleConstants.UUID_SERVICE_WRITE));
            if (writeService != null && writeService.getCharacteristic(UUID.fromString(BleConstants.UUID_CHARACTERISTIC_WRITE)) != null) {
                writeCharacteristic = writeService.getCharacteristic(UUID.fromString(BleConstants.UUID_CHARACTERISTIC_WRITE));
            }
            gatt.setCharacteristicNotification(notify, true);
            BluetoothGattDescriptor descriptor = notify.getDescriptor(UUID.fromString(BleConstants.CLIENT_CHARACTERISTIC_CONFIG));
            // Without a configuration descriptor the device counts as connected at once; otherwise
            // onDescriptorWrite completes the connection, whatever its status.
            if (descriptor != null) {
                descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                gatt.writeDescriptor(descriptor);
            } else {
                connected();
            }
        });
    }

    @Override
    public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        handler.post(this::connected);
    }

    private void connected() {
        // This guard makes completion happen once, and it ignores a late descriptor write that
        // arrives after a timeout or disconnect.
        if (connectState != ConnectState.CONNECT_CONNECTING) {
            return;
        }
        handler.removeMessages(BleConstants.MESSAGE_WHAT_CONNECT_TIMEOUT);
        setState(ConnectState.CONNECT_SUCCESS);
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        // Runs on the GATT callback thread, so the flag is cleared under the queue lock and the
        // next write is handed to the handler.
        synchronized (writeQueue) {
            writing = false;
        }
        handler.post(this::writeNext);
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        // Not posted to the handler: the notice leaves from the GATT callback thread with its own
        // copy of the value, and a null value becomes an empty array.
        byte[] value = characteristic.getValue();
        CentralManager.getInstance().setBleData(notice(value == null ? new byte[0] : value.clone()));
    }

    @Override
    public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
        // A failed read keeps the last good value and posts nothing.
        if (status != BluetoothGatt.GATT_SUCCESS) {
            return;
        }
        this.rssi = rssi;
        CentralManager.getInstance().setRssi(notice(rssi));
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            accValues = event.values.clone();
        } else if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
            magValues = event.values.clone();
        }
        float[] r = new float[9];
        float[] orientation = new float[3];
        // getRotationMatrix fails while a vector is zero or too small, as before both sensors have
        // reported, and then the old angles stay.
        if (!SensorManager.getRotationMatrix(r, null, accValues, magValues)) {
            return;
        }
        // getOrientation gives azimuth, pitch and roll in radians; they are stored as pitch, roll
        // and azimuth in degrees, so a pitch of -0.5236 rad becomes about -30.0.
        SensorManager.getOrientation(r, orientation);
        // Uses the same lock as getAngles, so a reader never sees a half-updated triple.
        synchronized (this) {
            angles[0] = Math.toDegrees(orientation[1]);
            angles[1] = Math.toDegrees(orientation[2]);
            angles[2] = Math.toDegrees(orientation[0]);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
