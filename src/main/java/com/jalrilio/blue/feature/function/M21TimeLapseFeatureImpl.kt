/*
 * Adapts the time-lapse feature so that every query and set addresses the GIMBAL_HANDLE module.
 * Incoming Euler readings arrive as shorts scaled by 100 and are divided back down. Outgoing path
 * angles are multiplied by 100 before encoding, mirroring that scaling. Each start and stop call
 * writes a single TimeLapseStatus byte to timeLapseState. The euler, status, timeLapseInfo and
 * tripodMode flows come from the base class and are shared with it.
 */
package com.jalrilio.blue.feature.function

import com.jalrilio.blue.codec.frame.GcpFrame
import com.jalrilio.blue.data.AxisShort
import com.jalrilio.blue.device.Device
import com.jalrilio.blue.ext.bytes
import com.jalrilio.blue.ext.toAxisShort
import com.jalrilio.blue.feature.cmd.Cmd
import kotlinx.coroutines.delay

class M21TimeLapseFeatureImpl(device: Device, cmd: Cmd) : MC4TimeLapseFeatureImpl(device, cmd) {

    /**
     * A null payload returns before anything is emitted. Otherwise each axis is divided by 100, so
     * a raw roll of 1234 becomes 12.34. The euler flow always receives the value, but
     * timeLapseInfo is only updated during TIMELAPSE_START or TRACK_VIDEO_START, so outside those
     * states its angle keeps its last value.
     */
    override suspend fun handleEuler(data: ByteArray?) {
        val real = data?.toAxisShort() ?: return
        val eulerValue = AxisShort(real.roll / 100.0, real.tilt / 100.0, real.pan / 100.0)
        euler.emit(eulerValue)
        if (status.value == TimeLapseStatus.TIMELAPSE_START || status.value == TimeLapseStatus.TRACK_VIDEO_START) {
            timeLapseInfo.emit(timeLapseInfo.value.copy(euler = eulerValue))
        }
    }

    /**
     * Adding a path point sends no data; it only queries timeLapseEuler on the handle.
     */
    override suspend fun addTimeLapsePath() {
        query(cmd.timeLapseEuler, target = GcpFrame.Module.GIMBAL_HANDLE)
    }

    override suspend fun queryTimeLapsePointTime() {
        query(cmd.timeLapsePointTime, target = GcpFrame.Module.GIMBAL_HANDLE)
    }

    override suspend fun queryTripodMode() {
        query(cmd.timeLapseTripodMode, target = GcpFrame.Module.GIMBAL_HANDLE)
    }

    override suspend fun switchTripodMode(isStart: Boolean) {
        // No command is sent when the cached tripodMode already equals the request. Otherwise
        // start is encoded as 0x01 and stop as 0x02.
        if (tripodMode.value == isStart) {
            return
        }
        set(
            cmd.timeLapseTripodMode,
            byteArrayOf(if (isStart) 0x01.toByte() else 0x02.toByte()),
            target = GcpFrame.Module.GIMBAL_HANDLE
        )

    }

    override suspend fun queryTimeLapseStatus() {
        query(cmd.timeLapseState, target = GcpFrame.Module.GIMBAL_HANDLE)
    }

    override suspend fun setTimeLapseIntervalTime(time: Int) {
        set(cmd.timeLapseInterval, time.bytes, target = GcpFrame.Module.GIMBAL_HANDLE)
    }

    override suspend fun setTimeLapseShutterTime(time: Int) {
        set(cmd.timeLapseShutterTime, time.bytes, target = GcpFrame.Module.GIMBAL_HANDLE)
    }

    override suspend fun setTimeLapseTotalTime(time: Int) {
        set(cmd.timeLapseTotal, time.bytes, target = GcpFrame.Module.GIMBAL_HANDLE)
    }

    /**
     * Only the low 8 bits of num are sent, so for example 256 is encoded as 0.
     */
    override suspend fun setTimeLapsePathNum(num: Int) {
        set(cmd.timeLapsePointNum, byteArrayOf(num.toByte()), target = GcpFrame.Module.GIMBAL_HANDLE)
    }

    /**
     * Each angle is scaled by 100 (a tilt of 12.34 is sent as 1234). The payload is the axis bytes
     * followed by the point index as one trailing byte.
     */
    override suspend fun setTimeLapsePathEuler(index: Int, axis: AxisShort) {
        val real = AxisShort(axis.roll * 100.0, axis.tilt * 100.0, axis.pan * 100.0)
        set(
            cmd.timeLapsePointEuler,
            byteArrayOf(*real.bytes, index.toByte()),
            target = GcpFrame.Module.GIMBAL_HANDLE
        )
    }

    /**
     * Uses the same layout as the Euler setter: the time bytes come first, then the one-byte
     * index.
     */
    override suspend fun setTimeLapsePathTime(index: Int, time: Int) {
        set(
            cmd.timeLapsePointTime,
            byteArrayOf(*time.bytes, index.toByte()),
            target = GcpFrame.Module.GIMBAL_HANDLE
        )
    }

    override suspend fun startPreview() {
        set(
            cmd.timeLapseState,
            byteArrayOf(TimeLapseStatus.PREVIEW_START.toByte()),
            target = GcpFrame.Module.GIMBAL_HANDLE
        )
    }

    override suspend fun startRecord() {
        set(
            cmd.timeLapseState,
            byteArrayOf(TimeLapseStatus.TIMELAPSE_START.toByte()),
            target = GcpFrame.Module.GIMBAL_HANDLE
        )
    }

    override suspend fun startTrackVideo() {
        set(
            cmd.timeLapseState,
            byteArrayOf(TimeLapseStatus.TRACK_VIDEO_START.toByte()),
            target = GcpFrame.Module.GIMBAL_HANDLE
        )
    }

    /**
     * stopRecord, stopTrackVideo and stopPreview all send the same IDLE byte, so the device
     * receives identical commands for each.
     */
    override suspend fun stopRecord() {
        set(
            cmd.timeLapseState,
            byteArrayOf(TimeLapseStatus.IDLE.toByte()),
            target = GcpFrame.Module.GIMBAL_HANDLE
        )
    }

    override suspend fun stopTrackVideo() {
        set(
            cmd.timeLapseState,
            byteArrayOf(TimeLapseStatus.IDLE.toByte()),
            target = GcpFrame.Module.GIMBAL_HANDLE
        )
    }

    override suspend fun stopPreview() {
        set(
            cmd.timeLapseState,
            byteArrayOf(TimeLapseStatus.IDLE.toByte()),
            target = GcpFrame.Module.GIMBAL_HANDLE
        )
    }

    /**
     * The two queries are spaced 50 ms apart, with Euler sent before uptime.
     */
    override suspend fun readInfo() {
        query(cmd.timeLapseEuler, target = GcpFrame.Module.GIMBAL_HANDLE)
        delay(50)
        query(cmd.timeLapseUptime, target = GcpFrame.Module.GIMBAL_HANDLE)
    }

    /**
     * Issues three sequential queries in the order state, total, point time, with a 50 ms gap
     * before each later query.
     */
    override suspend fun queryTimeLapseRunningInfo() {
        query(cmd.timeLapseState, target = GcpFrame.Module.GIMBAL_HANDLE)
        delay(50)
        query(cmd.timeLapseTotal, target = GcpFrame.Module.GIMBAL_HANDLE)
        delay(50)
        query(cmd.timeLapsePointTime, target = GcpFrame.Module.GIMBAL_HANDLE)
    }

}
