/*
 * Decodes battery frames into BatteryInfo and emits them. query requests cmd.batteryInfo, and
 * onFrameAvailable parses only frames that carry that command.
 */
package com.jalrilio.blue.feature.system

import com.jalrilio.blue.codec.frame.Frame
import com.jalrilio.blue.device.Device
import com.jalrilio.blue.ext.clamp
import com.jalrilio.blue.ext.toInt
import com.jalrilio.blue.feature.cmd.Cmd

class MC4DeviceBatteryFeatureImpl(device: Device,cmd: Cmd): DeviceBatteryFeatureImpl(device, cmd) {

    public override suspend fun onFrameAvailable(frame: Frame) {
        if(frame.cmd != cmd.batteryInfo) return
        val content = frame.content ?: return
        // Needs seven bytes: four for voltage, then percent, temperature and a charging flag.
        // Shorter content is ignored.
        if (content.size < 7) return

        val voltage = content.copyOfRange(0,4).toInt()
        // The percent byte goes through clamp with bounds 0 and 100 and is then divided by 100, so
        // a byte of 80 gives 0.8f.
        val percent = clamp(content[4] , 0 , 100) / 100.0f
        val temperature = content[5]
        // Only a byte equal to 1 counts as charging. The temperature byte is signed, so its
        // toInt() result lies in -128..127.
        val isCharging = content[6]==1.toByte()

        batteryInfo.emit(BatteryInfo(voltage , percent , temperature.toInt() , isCharging))
    }

    override suspend fun query() {
        query(cmd.batteryInfo)
    }

}
