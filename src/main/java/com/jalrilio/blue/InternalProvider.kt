/*
 * Extends the public Provider with internal scanning. A StateFlow tracks whether a scan is
 * running, and flows emit discovered, connected, disconnected and completed devices. Suspending
 * calls start a scan filtered by service UUIDs or stop it, each returning a StatusCode.
 */
package com.jalrilio.blue

import android.bluetooth.BluetoothDevice
import com.jalrilio.blue.device.Device
import java.util.UUID
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow

internal interface InternalProvider : Provider {

    val isScanningFlow: StateFlow<Boolean>

    val whenDiscoverDevice: Flow<BluetoothDevice>
    val whenConnectDevice: Flow<BluetoothDevice>
    val whenDisconnectDevice: Flow<BluetoothDevice>
    val whenCompletedDevice: Flow<Device>

    suspend fun startScan(service: List<UUID>): StatusCode

    suspend fun stopScan(): StatusCode

}
