/*
 * Robolectric tests of the plugin's lib_blue channel against simulated gimbals that engine.gimbal
 * registers. call() sends a method and polls the log for its reply. listen opens a stream whose
 * values arrive as 'event lib_blue/event <key> <value>' lines, with keys such as central;<name>,
 * device;<address>;<name> and feature;<address>;<property>;<feature>. Most tests scan first, then
 * connect by listening to connectState and waiting for 3. DeviceMethod.connectedPools and
 * Bluetooth.filterOperation are static, so tearDown resets them for the next test.
 */
package com.jalrilio.blelib

import android.hardware.Sensor
import com.jalrilio.blelib.core.device.DeviceMethod
import com.jalrilio.blue.Bluetooth
import example.Engine
import gimbal.Gimbal
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LibBluePluginTest {
    /**
     * Addresses under which scan() registers its two simulated gimbals.
     */
    private val mcp = "00:11:22:33:44:10"
    private val gcp = "00:11:22:33:44:20"
    private lateinit var engine: Engine
    /**
     * Read when the test instance is built, before any test changes the filter, so tearDown can
     * put it back.
     */
    private val defaultFilter = Bluetooth.filterOperation

    @Before
    fun setUp() {
        engine = Engine()
    }

    @After
    fun tearDown() {
        engine.detach()
        DeviceMethod.connectedPools.clear()
        Bluetooth.filterOperation = defaultFilter
    }

    /** The reply to a call, waiting for it as long as ms. */
    private fun call(method: String, args: Any? = null, ms: Long = 2000): String? {
        // Only lines after this call count. The log is checked every 10 until ms have passed, and
        // then null is returned, which is what a call that must stay unanswered expects.
        val before = engine.out.size
        engine.call("lib_blue", method, args)
        val end = System.currentTimeMillis() + ms
        while (System.currentTimeMillis() < end) {
            engine.waitFor(10)
            engine.out.drop(before).firstOrNull { it.contains(" lib_blue $method -> ") }?.let { return it.substringAfter(" -> ") }
        }
        return null
    }

    /**
     * Keeps only the value: 'event lib_blue/event device;A;connectState 3' gives '3'.
     */
    private fun events(name: String) = engine.out.filter { it.startsWith("event lib_blue/event $name ") }.map { it.substringAfter("$name ") }

    private fun waitFor(check: () -> Boolean) = engine.waitUntil(6000) { check() }

    private fun connect(address: String) {
        // Listening before connect lets the whole state sequence be seen, from 0 to 3.
        assertEquals("true", call("listen", "device;$address;connectState"))
        assertEquals("true", call("connect", mapOf("deviceId" to address)))
        waitFor { events("device;$address;connectState").lastOrNull() == "3" }
    }

    private fun scan() {
        engine.gimbal("MOZA-Mini-MX", mcp, false, "M10", "NORMAL")
        engine.gimbal("MOZA-AirCross3", gcp, true, "MC4", "NORMAL")
        call("listen", "central;scannedDevices")
        call("startDeviceScan")
        waitFor { events("central;scannedDevices").lastOrNull()?.let { it.contains(mcp) && it.contains(gcp) } == true }
    }

    @Test
    fun adapterStateAndPlatform() {
        assertEquals("\"Android 15\"", call("getPlatformVersion"))
        assertEquals("true", call("isBleOpen"))
        assertEquals("true", call("listen", "central;bleStateChanges"))
        waitFor { events("central;bleStateChanges").isNotEmpty() }
        // Listening on bleStateChanges first delivers the current state, then one event for each
        // toggle.
        assertEquals("true", events("central;bleStateChanges").single())
        assertEquals("true", call("disableBle"))
        waitFor { events("central;bleStateChanges").size > 1 }
        assertEquals(listOf("true", "false"), events("central;bleStateChanges"))
        assertEquals("false", call("isBleOpen"))
        assertEquals("true", call("enableBle"))
        waitFor { events("central;bleStateChanges").size > 2 }
        assertEquals("true", call("isBleOpen"))
        // An unknown method is answered with notImplemented.
        assertEquals("notImplemented", call("noSuchMethod"))
    }

    @Test
    fun scanFindsTheGimbalsThatPassTheNameFilter() {
        // A single string as nameFilter gets an error text, a map without nameFilter gets false,
        // and a list gets true.
        assertTrue(call("setScanConfig", mapOf("nameFilter" to "MOZA"))!!.contains("参数类型错误"))
        assertEquals("false", call("setScanConfig", mapOf("other" to 1)))
        assertEquals("true", call("setScanConfig", mapOf("nameFilter" to listOf("aircross"))))
        call("listen", "central;scanStateChanges")
        scan()
        waitFor { events("central;scannedDevices").lastOrNull()?.contains(gcp) == true }
        val found = events("central;scannedDevices").last()
        // The lowercase filter word matches the gcp gimbal's mixed-case name, while the mcp gimbal
        // is left out.
        assertTrue(found, found.contains("\"MOZA-AirCross3\"") && !found.contains(mcp))
        assertEquals("true", call("isScanning"))
        assertEquals("true", call("stopDeviceScan"))
        waitFor { events("central;scanStateChanges").lastOrNull() == "false" }
        assertEquals("false", call("isScanning"))
        // The stopped scan answers its own start call too.
        waitFor { "reply lib_blue startDeviceScan -> true" in engine.out }
        assertTrue("reply lib_blue startDeviceScan -> true" in engine.out)
    }

    @Test
    fun connectRunsTheHandshakeForMcpAndGcpAndDisconnects() {
        scan()
        waitFor { events("central;scannedDevices").lastOrNull()?.contains(gcp) == true }
        // An address that no scan found is refused with false.
        assertEquals("false", call("connect", mapOf("deviceId" to "00:00:00:00:00:01")))
        connect(mcp)
        assertEquals(listOf("0", "1", "2", "3"), events("device;$mcp;connectState"))
        connect(gcp)
        assertEquals("3", events("device;$gcp;connectState").last())
        assertEquals("true", call("disconnect", mapOf("deviceId" to mcp)))
        waitFor { events("device;$mcp;connectState").last() == "0" }
        // After disconnect, readDeviceInfo answers with an error text instead of the info.
        assertTrue(call("readDeviceInfo", mcp)!!.contains("未发现设备"))
    }

    @Test
    fun deviceInfoRssiAndSystemConnectedDevices() {
        scan()
        connect(mcp)
        val info = call("readDeviceInfo", mcp)!!
        // The info JSON carries state 3, the same value connectState ended on.
        assertTrue(info, info.contains("\"product\":1") && info.contains("\"program\":1") && info.contains("\"state\":3"))
        assertEquals("true", call("listen", "device;$mcp;rssi"))
        assertEquals("true", call("rssi", mcp))
        // rssi answers true at once; the reading itself, -55 from the simulated gimbal, arrives as
        // an event.
        waitFor { events("device;$mcp;rssi").lastOrNull() == "-55" }
        assertEquals("-55", events("device;$mcp;rssi").last())
        // sysConnectedDevices takes a list of name words: 'mini' finds the mcp gimbal, 'nothing'
        // gives [], and a bare string gives an error.
        assertTrue(call("sysConnectedDevices", listOf("mini"))!!.contains(mcp))
        assertEquals("[]", call("sysConnectedDevices", listOf("nothing")))
        assertTrue(call("sysConnectedDevices", "mini")!!.contains("参数类型错误"))
        assertTrue(call("listen", "device;00:00:00:00:00:01;rssi")!!.contains("未发现的设备"))
    }

    @Test
    fun featureCallsSetReadAndAnswerTheirErrors() {
        scan()
        connect(mcp)
        // findFeature answers whether the connected device offers the named feature.
        assertEquals("true", call("findFeature", listOf(mcp, "FollowModeFeature")))
        assertEquals("false", call("findFeature", listOf(mcp, "GlobalFeature")))
        assertEquals("[8,1,3,4,2,5,6,7]", call("FollowModeFeature", mapOf("deviceId" to mcp, "property" to "options")))
        // The set replies true before the write happens, so the wait looks for the bytes the
        // gimbal received.
        assertEquals("true", call("FollowModeFeature", mapOf("deviceId" to mcp, "property" to "followMode", "value" to 4)))
        waitFor { engine.out.any { it.startsWith("gimbal $mcp got \"bytes:aa550507") } }
        // The gimbal pushes a frame, and the read value changes only after that frame is handled,
        // so the read is polled with a 200 wait on each try.
        engine.gimbals[mcp]!!.notify(engine.gimbals[mcp]!!.protocol.encode(0x07, byteArrayOf(1, 0, 1)))
        waitFor { call("FollowModeFeature", mapOf("deviceId" to mcp, "property" to "followMode"), 200) == "6" }
        assertEquals("6", call("FollowModeFeature", mapOf("deviceId" to mcp, "property" to "followMode")))
        // Each bad call gets its own error text: an unknown device, no property, arguments that
        // are not a map, and a value of 99 outside the options.
        assertTrue(call("FollowModeFeature", mapOf("deviceId" to "00:00:00:00:00:01", "property" to "followMode"))!!.contains("Device cannot be null"))
        assertTrue(call("FollowModeFeature", mapOf("deviceId" to mcp))!!.contains("Property cannot be null"))
        assertTrue(call("FollowModeFeature", listOf(mcp))!!.contains("解析Feature异常"))
        assertTrue(call("FollowModeFeature", mapOf("deviceId" to mcp, "property" to "followMode", "value" to 99))!!.contains("parseProperty异常"))
    }

    @Test
    fun gcpGimbalAnswersAQueryWithWhatWasSet() {
        scan()
        connect(gcp)
        val fpv = com.jalrilio.blue.feature.system.FollowMode.FPV.ordinal
        assertEquals("true", call("FollowModeFeature", mapOf("deviceId" to gcp, "property" to "followMode", "value" to fpv)))
        // Right after the set, the read still gives 0; only the answer to query carries the set
        // value back.
        assertEquals("0", call("FollowModeFeature", mapOf("deviceId" to gcp, "property" to "followMode")))
        assertEquals("true", call("FollowModeFeature", mapOf("deviceId" to gcp, "property" to "query")))
        waitFor { call("FollowModeFeature", mapOf("deviceId" to gcp, "property" to "followMode"), 200) == "$fpv" }
        assertEquals("$fpv", call("FollowModeFeature", mapOf("deviceId" to gcp, "property" to "followMode")))
    }

    @Test
    fun featureListensFollowTheFlowUntilCancelled() {
        scan()
        connect(mcp)
        val key = "feature;$mcp;followMode;FollowModeFeature"
        assertEquals("true", call("listen", key))
        waitFor { events(key).isNotEmpty() }
        // The first event is the value at the time of listen, which is 0.
        assertEquals("0", events(key).first())
        val gimbal = engine.gimbals[mcp]!!
        gimbal.notify(gimbal.protocol.encode(0x07, byteArrayOf(1, 0, 1)))
        waitFor { events(key).last() == "6" }
        assertEquals("true", call("cancel", key))
        // After cancel, this frame adds no event, so the last one stays 6.
        gimbal.notify(gimbal.protocol.encode(0x07, byteArrayOf(0, 0, 0)))
        engine.waitFor(200)
        assertEquals("6", events(key).last())
        // A feature key with only three parts is refused, and so is a cancel for an unknown
        // device.
        assertEquals("false", call("listen", "feature;$mcp;followMode"))
        assertEquals("false", call("cancel", "feature;00:00:00:00:00:01;followMode;FollowModeFeature"))
        // A key with an unknown scope gets no reply at all, so call returns null after its 200
        // wait.
        assertNull(call("listen", "nothing;here", 200))
    }

    @Test
    fun motionControlSendsThePhonesAxis() {
        assertEquals("true", call("listen", "central;motionAxis"))
        assertEquals("true", call("motionControlStart"))
        engine.sensor(Sensor.TYPE_ACCELEROMETER, 0f, 9.81f, 0f)
        engine.sensor(Sensor.TYPE_MAGNETIC_FIELD, 0f, 0f, -40f)
        waitFor { events("central;motionAxis").lastOrNull()?.contains("-90") == true }
        assertTrue(events("central;motionAxis").last().contains("\"tilt\":-90"))
        assertEquals("true", call("motionControlStop"))
        // After stop, a new sensor reading adds no axis event.
        val count = events("central;motionAxis").size
        engine.sensor(Sensor.TYPE_ACCELEROMETER, 0f, 0f, 9.81f)
        engine.waitFor(100)
        assertEquals(count, events("central;motionAxis").size)
    }

    @Test
    fun firmwareUpgradeRunsThroughWithProgress() {
        val boot = "00:11:22:33:44:30"
        // A gimbal in BOOT; its info shows program 2 instead of the 1 seen for the NORMAL gimbal.
        engine.gimbal("MOZA-Mini-MX", boot, false, "M10", "BOOT")
        call("listen", "central;scannedDevices")
        call("startDeviceScan")
        waitFor { events("central;scannedDevices").lastOrNull()?.contains(boot) == true }
        connect(boot)
        assertTrue(call("readDeviceInfo", boot)!!.contains("\"program\":2"))
        val key = "feature;$boot;progress;UpgradeFeature"
        assertEquals("true", call("listen", key))
        val notFrames = java.io.File.createTempFile("firmware", ".bin").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        val parseError = com.jalrilio.blue.ErrorCode.UPGRADE_PARSE_ERROR.ordinal.toString()
        // A three-byte file is not parsed as firmware, and the reply is the parse error's ordinal
        // as text.
        assertEquals(parseError, call("UpgradeFeature", mapOf("deviceId" to boot, "property" to "start", "value" to notFrames.path)))
        assertEquals("true", call("UpgradeFeature", mapOf("deviceId" to boot, "property" to "start", "value" to "example/firmware/m10.bin"), 8000))
        waitFor { events(key).lastOrNull() == "100" }
        val progress = events(key).map { it.toInt() }
        assertEquals(100, progress.last())
        // After the refused file's 0, the progress only grows.
        val run = progress.drop(progress.lastIndexOf(0) + 1)
        // Being equal to its sorted copy means the progress never decreases: 0, 10, 10, 55, 100
        // passes, while 0, 40, 30 would fail.
        assertEquals(run, run.sorted())
        assertTrue(engine.out.any { it == "gimbal $boot got \"bytes:aa5502ff0000\"" })
    }
}
