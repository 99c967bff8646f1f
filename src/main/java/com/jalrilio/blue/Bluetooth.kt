/*
 * Tracks nearby Bluetooth devices whose names pass a filter, wraps each in a FeatureDevice and
 * publishes list snapshots through devicesFlow. startScan checks location, starts three collectors
 * once, drops unused devices and then scans for the two DeviceWrapper service UUIDs. The
 * collectors for discovery, state and connect events all share devicesList. dispose cancels the
 * collectors so that a later startScan can start them again.
 */
package com.jalrilio.blue

import android.content.Context
import android.location.LocationManager
import android.os.Build
import com.jalrilio.blue.device.Device
import com.jalrilio.blue.device.DeviceWrapper
import com.jalrilio.blue.device.FeatureDevice
import com.jalrilio.blue.device.unused
import java.util.LinkedList
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow

class Bluetooth {

    companion object Component : InternalProvider by ProviderImp {
        init {
            // 只保留名称包含 MOZA 或 NanoSE 的设备
            filterOperation = {
                var result = false
                if (it.name != null) {
                    // The match ignores case, so a name like "moza gimbal" is kept; a device with
                    // a null name is always rejected.
                    result = it.name?.contains("MOZA", true) == true
                            || it.name?.contains("NanoSE", true) == true
                }

                result
            }
        }
    }

    private fun checkLocation(): Boolean {
        return try {
            val locationManager = ProviderImp.context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
            // API 28 and above has a single location switch; older versions count location as on
            // if the GPS, network or passive provider is enabled.
            if (Build.VERSION.SDK_INT >= 28) {
                if (locationManager.isLocationEnabled) return true
            } else {
                if (locationManager.isProviderEnabled(
                        LocationManager.GPS_PROVIDER
                    ) || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
                    || locationManager.isProviderEnabled(LocationManager.PASSIVE_PROVIDER)
                ) return true
            }
            false
        } catch (throwable: Throwable) {
            // Any failure while querying location counts as enabled, so the scan is not blocked.
            true
        }
    }

    /**
     * 设备的状态流
     */
    val devicesFlow: Flow<List<Device>> = MutableSharedFlow()

    /**
     * 可用设备列表
     */
    internal val devicesList = LinkedList<Device>()

    private val jobs = mutableListOf<Job>()

    /**
     * 是否正在搜索
     */
    val scanningFlow get() = isScanningFlow

    /**
     * 是否正在搜索
     */
    val isScanning get() = isScanningFlow.value

    /**
     * 发现设备
     */
    val deviceCompletedFlow get() = whenCompletedDevice

    /**
     * 获取蓝牙状态
     */
    val state get() = stateFlow.value

    /**
     * 总设备
     */
    val devices: MutableList<Device> get() = devicesList

    private fun registerEvent() {

        // Keeps the collectors from being launched again on every startScan; dispose empties the
        // list so they can be registered once more.
        if (jobs.isNotEmpty()) return

        jobs.add(ProviderImp.scope.launch {
            whenDiscoverDevice.collect { device ->

                // 执行过滤
                if (!filterOperation(device)) return@collect

                // 发现设备
                val find = devicesList.any { (it as FeatureDevice).device == device }
                if (!find) {
                    val deviceFeature = FeatureDevice(device)
                    devicesList.add(deviceFeature)
                    (devicesFlow as MutableSharedFlow<List<Device>>).emit(devicesList.toList())
                }
            }
        })

        // When the state is anything but ON, the current list is emitted again so observers can
        // refresh the device states.
        jobs.add(ProviderImp.scope.launch {
            stateFlow.collect { state ->

                // 蓝牙未开启时，重新发射当前设备列表
                if (state != BluetoothState.ON && devicesList.isNotEmpty()) {
                    (devicesFlow as MutableSharedFlow<List<Device>>).emit(devicesList.toList())
                }
            }
        })

        jobs.add(ProviderImp.scope.launch {
            // A connection reported by the system is added and connected only if it passes the
            // filter and is not already listed.
            whenConnectDevice.collect {

                if (!filterOperation(it)) return@collect

                // 如果该设备不存在，添加设备
                val find = devicesList.any { device ->
                    device is FeatureDevice && device.device == it
                }
                if (find) return@collect

                val deviceFeature = FeatureDevice(it)
                devicesList.add(deviceFeature)

                // 手动连接设备
                deviceFeature.connect()

                (devicesFlow as MutableSharedFlow<List<Device>>).emit(devicesList.toList())
            }
        })
    }

    /**
     * 开启设备扫描
     */
    suspend fun startScan(): StatusCode {

        // Checked before the collectors are registered, so a failed check leaves no collectors
        // running.
        if (!checkLocation()) return StatusCode.fail(ErrorCode.LOCATION_DISABLED)

        // 注册搜索事件
        registerEvent()

        // 清理设备
        clear()

        // 扫描设备
        return Component.startScan(
            listOf(
                DeviceWrapper.SERVICE_UUID,
                DeviceWrapper.SERVICE_V3_UUID,
            )
        )
    }

    /**
     * 停止设备扫描
     */
    suspend fun stopScan(): StatusCode {
        return Component.stopScan()
    }

    /**
     * 清理可回收的设备
     */
    suspend fun clear() {
        // For example, three devices with one unused leave two, and because the size changed a new
        // snapshot is emitted.
        withContext(ProviderImp.dispatcher) {
            val preSize = devicesList.size
            devicesList.removeAll {
                if (it.state.unused) {
                    // Each unused device is closed before removal so that no resources stay open
                    // for it.
                    it.close()
                    return@removeAll true
                }
                return@removeAll false
            }

            // 如果内容存在变化，发射流数据
            if (preSize != devicesList.size) {
                (devicesFlow as MutableSharedFlow<List<Device>>).emit(devicesList.toList())
            }
        }
    }

    /**
     * 告诉系统废弃所有事件
     */
    fun dispose() {
        jobs.forEach {
            // Cancelling stops only the collectors; devicesList and any scan that is running are
            // left as they are.
            it.cancel()
        }
        jobs.clear()
    }
}
