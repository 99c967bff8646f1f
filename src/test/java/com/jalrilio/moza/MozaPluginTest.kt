/*
 * Robolectric tests for the plugin behind MozaPlugin.CHANNEL and for two BLE helpers. Each test
 * calls channel methods through an Engine and reads the Engine's `out` log, whose lines look like
 * "reply <channel> <method> -> <value>" and "event <channel> <name> <payload>". Simulated gimbals
 * join through engine.gimbal, and connect() first adds one, then starts a scan, then connects.
 * setUp clears the CentralManager singleton before a new Engine is built, and tearDown detaches
 * that Engine. The last two tests call AdRecordUtil and BleDeviceStore directly, without the
 * channel.
 */
package com.jalrilio.moza

import android.hardware.Sensor
import com.jalrilio.moza.ble.adrecord.AdRecordUtil
import com.jalrilio.moza.ble.common.BleConfig
import com.jalrilio.moza.ble.core.BleDevice
import com.jalrilio.moza.ble.core.BleDeviceStore
import com.jalrilio.moza.ble.core.CentralManager
import com.jalrilio.moza.ble.util.HexUtil
import example.Engine
import example.Frames
import example.Json
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowBluetoothDevice

@RunWith(RobolectricTestRunner::class)
class MozaPluginTest {
    private val channel = MozaPlugin.CHANNEL
    private val id = "00:11:22:33:44:55"
    private lateinit var engine: Engine

    @Before
    fun setUp() {
        // Each test is a new app process: no manager left from an earlier one.
        CentralManager::class.java.getDeclaredField("mBleCentralManager").apply { isAccessible = true }.set(null, null)
        engine = Engine()
    }

    @After
    fun tearDown() = engine.detach()

    private fun call(method: String, args: Any? = null): String? {
        // Only lines logged after this point are searched, so a reply to an earlier call of the
        // same method is never returned.
        val before = engine.out.size
        engine.call(channel, method, args)
        engine.waitFor(30)
        // Returns the first matching reply, e.g. "reply <channel> bluetooth/query/scanState ->
        // true", or null if none came within waitFor(30).
        return engine.out.drop(before).firstOrNull { it.contains(" $channel $method -> ") }
    }

    /**
     * The trailing space in the prefix stops one event name from matching a longer name that
     * starts with it.
     */
    private fun events(name: String) = engine.out.filter { it.startsWith("event $channel bluetooth/notice/$name ") }

    private fun connect() {
        // The gimbal is added and scanned for before connect, and waitFor(100) lets the state
        // events arrive before the test checks them.
        engine.gimbal("MOZA-Mini-MX", id, false, null, null)
        call("bluetooth/modify/scanState", true)
        assertEquals("reply $channel bluetooth/modify/connect -> null", call("bluetooth/modify/connect", id))
        engine.waitFor(100)
    }

    @Test
    fun scanFindsGimbalsOnly() {
        assertEquals("reply $channel bluetooth/query/bluetoothState -> 4", call("bluetooth/query/bluetoothState"))
        engine.gimbal("MOZA-Mini-MX", id, false, null, null)
        engine.gimbal("Headphones", "00:11:22:33:44:66", false, null, null)
        assertEquals("reply $channel bluetooth/modify/scanState -> null", call("bluetooth/modify/scanState", true))
        // Added after the scan started and offering service ffe2 (serviceV3 true), yet still
        // reported.
        engine.gimbal("ROLLEI-Air", "00:11:22:33:44:77", true, null, null)
        engine.waitFor(50)
        assertEquals(listOf("event $channel bluetooth/notice/scanState true"), events("scanState"))
        // "Headphones" is missing from the results, so only the two gimbals count. The event name
        // is spelled "sacnResult" here and must stay that way.
        assertEquals(listOf("\"$id\"", "\"00:11:22:33:44:77\""), events("sacnResult").map { it.substringAfterLast(' ') })
        assertEquals("reply $channel bluetooth/query/scanState -> true", call("bluetooth/query/scanState"))
        assertEquals("reply $channel bluetooth/query/bluetoothDeviceName -> \"MOZA-Mini-MX\"", call("bluetooth/query/bluetoothDeviceName", id))
        assertEquals("reply $channel bluetooth/modify/scanState -> null", call("bluetooth/modify/scanState", false))
        assertEquals("event $channel bluetooth/notice/scanState false", events("scanState").last())
        // Once scanning stops and sacnResult is cleared, the device name is no longer known and
        // its query returns null.
        assertEquals("reply $channel bluetooth/modify/sacnResult -> \"\"", call("bluetooth/modify/sacnResult"))
        assertEquals("reply $channel bluetooth/query/bluetoothDeviceName -> null", call("bluetooth/query/bluetoothDeviceName", id))
    }

    @Test
    fun connectAndDisconnect() {
        connect()
        // The value is taken from the event JSON: {"id":"…","value":3} becomes "3}", then 3.
        assertEquals(listOf(1, 3), events("bluetoothDeviceState").map { it.substringAfter("\"value\":").removeSuffix("}").toInt() })
        assertEquals("reply $channel bluetooth/query/bluetoothDeviceState -> 3", call("bluetooth/query/bluetoothDeviceState", id))
        // The reply equals the id because the Gimbal advertises its address bytes as service data.
        assertEquals("reply $channel bluetooth/query/ad_data -> \"$id\"", call("bluetooth/query/ad_data", id))
        assertEquals("reply $channel bluetooth/modify/disconnect -> null", call("bluetooth/modify/disconnect", id))
        engine.waitFor(50)
        // Both a requested disconnect and a dropped link end in the value 5.
        assertEquals("event $channel bluetooth/notice/bluetoothDeviceState {\"id\":\"$id\",\"value\":5}", events("bluetoothDeviceState").last())
        assertEquals("reply $channel bluetooth/query/bluetoothDeviceState -> 5", call("bluetooth/query/bluetoothDeviceState", id))
    }

    @Test
    fun gimbalDroppingTheLinkIsADisconnect() {
        connect()
        engine.gimbals[id]!!.dropConnection()
        engine.waitFor(50)
        assertEquals("event $channel bluetooth/notice/bluetoothDeviceState {\"id\":\"$id\",\"value\":5}", events("bluetoothDeviceState").last())
        // A write after the drop still replies null, and no "gimbal … got" line shows the gimbal
        // received anything.
        assertEquals("reply $channel bluetooth/modify/bluetoothDeviceData -> null", call("bluetooth/modify/bluetoothDeviceData", hashMapOf("id" to id, "value" to byteArrayOf(1))))
        assertTrue(engine.out.none { it.startsWith("gimbal ") })
    }

    @Test
    fun dataGoesBothWaysInChunks() {
        connect()
        // 45 bytes are sent as writes of 20, 20 and 5 bytes, and joining them in order rebuilds
        // the array.
        val long = ByteArray(45) { it.toByte() }
        assertEquals("reply $channel bluetooth/modify/bluetoothDeviceData -> null", call("bluetooth/modify/bluetoothDeviceData", hashMapOf("id" to id, "value" to long)))
        engine.waitFor(50)
        val writes = engine.out.filter { it.startsWith("gimbal $id got ") }.map { Json.read(it.substringAfter(" got ")) as ByteArray }
        assertEquals(listOf(20, 20, 5), writes.map { it.size })
        assertArrayEquals(long, writes.reduce { a, b -> a + b })

        engine.gimbals[id]!!.notify(byteArrayOf(0x24, 0x3e, 7))
        engine.waitFor(30)
        // Notified bytes reach the app as a "bytes:" string with the bytes in hex, e.g.
        // 0x24,0x3e,7 becomes 243e07.
        assertEquals("event $channel bluetooth/notice/bluetoothDeviceData {\"id\":\"$id\",\"value\":\"bytes:243e07\"}", events("bluetoothDeviceData").single())
    }

    @Test
    fun rssiIsReadWhileSwitchedOn() {
        connect()
        assertEquals("reply $channel bluetooth/modify/bluetoothRssi -> null", call("bluetooth/modify/bluetoothRssi", hashMapOf("id" to id, "value" to true)))
        // Over waitFor(1100) with RSSI on, two signal events arrive. The value -55 is the RSSI the
        // Gimbal sets on its shadow GATT.
        engine.waitFor(1100)
        assertEquals(2, events("bluetoothDeviceSingal").size)
        assertEquals("reply $channel bluetooth/query/bluetoothDeviceSingal -> -55", call("bluetooth/query/bluetoothDeviceSingal", id))
        call("bluetooth/modify/bluetoothRssi", hashMapOf("id" to id, "value" to false))
        engine.waitFor(1100)
        // The count stays at 2, so no reading follows the switch-off.
        assertEquals(2, events("bluetoothDeviceSingal").size)
    }

    @Test
    fun motionControlGivesThePhonesAngles() {
        connect()
        assertEquals("reply $channel motion_control/start -> null", call("motion_control/start", id))
        // With gravity along z (phone flat), the first two angles are near 0 within 0.5.
        engine.sensor(Sensor.TYPE_ACCELEROMETER, 0f, 0f, 9.81f)
        engine.sensor(Sensor.TYPE_MAGNETIC_FIELD, 0f, 20f, -40f)
        // The reply "-> [a,b,…]" is cut to its list and split into doubles.
        val flat = call("motion_control/query", id)!!.substringAfter("-> [").removeSuffix("]").split(",").map { it.toDouble() }
        assertEquals(0.0, flat[0], 0.5)
        assertEquals(0.0, flat[1], 0.5)
        // Gravity along y turns the first angle to -90.
        engine.sensor(Sensor.TYPE_ACCELEROMETER, 0f, 9.81f, 0f)
        val upright = call("motion_control/query", id)!!.substringAfter("-> [").removeSuffix("]").split(",").map { it.toDouble() }
        assertEquals(-90.0, upright[0], 0.5)
        assertEquals("reply $channel motion_control/stop -> null", call("motion_control/stop", id))
        engine.sensor(Sensor.TYPE_ACCELEROMETER, 0f, 0f, 9.81f)
        // After stop, new sensor values no longer change the reply, and the first angle stays -90.
        assertEquals(-90.0, call("motion_control/query", id)!!.substringAfter("-> [").substringBefore(",").toDouble(), 0.5)
    }

    @Test
    fun callsForUnknownDevicesAnswerNullAndWrongArgumentsNotImplemented() {
        // An id that was never scanned or connected gets null from each of these methods.
        for (method in listOf("bluetooth/query/bluetoothDeviceSingal", "motion_control/query", "bluetooth/query/ad_data",
                "bluetooth/modify/connect", "motion_control/stop"))
            assertEquals("reply $channel $method -> null", call(method, id))
        assertEquals("reply $channel bluetooth/query/bluetoothDeviceState -> 0", call("bluetooth/query/bluetoothDeviceState", id))
        // A non-string argument to connect, or an unknown method, gets notImplemented instead.
        assertEquals("reply $channel bluetooth/modify/connect -> notImplemented", call("bluetooth/modify/connect", 5))
        assertEquals("reply $channel other -> notImplemented", call("other"))
    }

    @Test
    fun qrScannerReportsTheCodeItSees() {
        // The view with id 7 exists before QR_code/create is called for it.
        engine.createView("QR_code", 7)
        assertEquals("reply $channel QR_code/create -> null", call("QR_code/create", 7))
        call("QR_code/start", 7)
        engine.qrFrame(Frames.luma("example/frames/target00.png"))
        // A frame without a QR code reports nothing.
        assertTrue(engine.out.none { it.contains("QR_code/result") })
        engine.qrFrame(Frames.luma("example/frames/qr.png"))
        assertEquals(listOf("event $channel QR_code/result {\"id\":7,\"value\":\"gimbal-pairing:MOZA-1234\"}"),
            engine.out.filter { it.contains("QR_code/result") })
        // Scanning pauses after a result until the view restarts it six seconds later.
        engine.qrFrame(Frames.luma("example/frames/qr.png"))
        assertEquals(1, engine.out.count { it.contains("QR_code/result") })
        engine.waitFor(100)
        // Six seconds on the main looper let the view start scanning again.
        org.robolectric.shadows.ShadowLooper.idleMainLooper(6, java.util.concurrent.TimeUnit.SECONDS)
        engine.qrFrame(Frames.luma("example/frames/qr.png"))
        assertEquals(2, engine.out.count { it.contains("QR_code/result") })
        call("QR_code/stop", 7)
        engine.qrFrame(Frames.luma("example/frames/qr.png"))
        // After stop, frames are ignored and the count stays at 2.
        assertEquals(2, engine.out.count { it.contains("QR_code/result") })
    }

    @Test
    fun scanFilterReadsTheFirstServiceData() {
        // Each advertising structure is a length byte, then a type byte, then length-1 data bytes:
        // 02 01 06, then 03 09 …, then two 05 16 structures.
        val record = Json.hex("020106" + "03094d4f" + "051600ffe0ff" + "0516e0ff0102")
        val records = AdRecordUtil.parseScanRecordAsList(record)
        assertEquals(listOf(0x01, 0x09, 0x16, 0x16), records.map { it.type })
        // The name structure (type 09) carries no service data, so the result is null.
        assertNull(AdRecordUtil.getServiceData(records[1]))
        val first = AdRecordUtil.getServiceData(records[2])!!
        assertEquals("ffe0ff00", HexUtil.encodeHexStr(HexUtil.reverse(first)))
        // The first type-16 structure yields all four data bytes 00ffe0ff, which reverse to
        // ffe0ff00.
        assertEquals("00ffe0ff", HexUtil.encodeHexStr(first))
        // A structure running past the end ends the parse.
        assertEquals(1, AdRecordUtil.parseScanRecordAsList(Json.hex("020106" + "0916e0ff")).size)
    }

    @Test
    fun storeKeepsTheFirstDeviceOfASymbolAndDropsTheOldest() {
        // BleConfig is reached through getInstance, so the limit of 2 set here is put back to 10
        // at the end.
        BleConfig.getInstance().setMaxConnectCount(2)
        val store = BleDeviceStore()
        val a = BleDevice(ShadowBluetoothDevice.newInstance("00:00:00:00:00:01"))
        val b = BleDevice(ShadowBluetoothDevice.newInstance("00:00:00:00:00:02"))
        val c = BleDevice(ShadowBluetoothDevice.newInstance("00:00:00:00:00:03"))
        store.addConnectedDevice(a)
        // This is a new BleDevice with the address of a, yet the store keeps the first one
        // (assertSame).
        store.addConnectedDevice(BleDevice(ShadowBluetoothDevice.newInstance("00:00:00:00:00:01")))
        assertSame(a, store.getConnectedDevice(a.uniqueSymbol))
        store.addConnectedDevice(b)
        store.addConnectedDevice(c)
        // Adding a third device past the limit of 2 drops the oldest, a.
        assertEquals(listOf(b, c), store.connectedDeviceList)
        store.removeConnectedDevice(b)
        assertNull(store.getConnectedDevice(b.uniqueSymbol))
        BleConfig.getInstance().setMaxConnectCount(10)
    }
}
