/*
 * Implements time-lapse control for a device on top of ControlFeature. Observable state lives in
 * lazily created MutableStateFlows, and each setter or action turns its arguments into one
 * device.send call: a command code taken from cmd, plus a byte payload. None of the send methods
 * writes to the flows here. Start, stop, preview, record, return and reset all go through the
 * single cmd.timeLapseManager code and differ only in their one-byte sub-command. onDeAttached
 * puts part of the state back to its initial values.
 */
package com.jalrilio.blue.feature.function

import com.jalrilio.blue.data.AxisShort
import com.jalrilio.blue.device.Device
import com.jalrilio.blue.ext.getBytes
import com.jalrilio.blue.feature.ControlFeature
import com.jalrilio.blue.feature.cmd.Cmd
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * Subclasses pass in the Device and the Cmd table. Every command code below is read from that Cmd,
 * so these methods send whatever codes the given table holds.
 */
@Suppress("unused")
abstract class TimeLapseFeatureImpl(
    device: Device,
    cmd: Cmd,
) : ControlFeature(device, cmd), TimeLapseFeature {


    /**
     * Each flow is created on first access, which can be a read by a collector or the reset in
     * onDeAttached.
     */
    override val status: MutableStateFlow<TimeLapseStatus> by lazy { MutableStateFlow(TimeLapseStatus.IDLE) }

    override val intervalTime: MutableStateFlow<Int> by lazy { MutableStateFlow(0) }

    override val totalTime: MutableStateFlow<Int> by lazy { MutableStateFlow(0) }

    override val shutterTime: MutableStateFlow<Int> by lazy { MutableStateFlow(0) }

    override val fps: MutableStateFlow<Int> by lazy { MutableStateFlow(0) }

    override val timeLapseInfo: MutableStateFlow<TimeLapseInfo> by lazy {
        MutableStateFlow(
            TimeLapseInfo()
        )
    }

    override val pathNum: MutableStateFlow<Int> by lazy { MutableStateFlow(0) }

    override val alreadyTime: MutableStateFlow<Int> by lazy { MutableStateFlow(0) }

    override val euler: MutableStateFlow<AxisShort> by lazy { MutableStateFlow(AxisShort()) }

    override val error: MutableStateFlow<TimeLapseError> by lazy { MutableStateFlow(TimeLapseError.NONE) }

    override val tripodMode: MutableStateFlow<Boolean> by lazy { MutableStateFlow(false) }

    override val tripodSensitivity: MutableStateFlow<Int> by lazy { MutableStateFlow(0) }


    /**
     * The time goes through the getBytes extension, so its width and byte order are decided there.
     * The time setters and setTimeLapsePathTime use this same encoding.
     */
    override suspend fun setTimeLapseIntervalTime(time: Int) {
        device.send(cmd.timeLapseInterval, time.getBytes())
    }

    override suspend fun setTimeLapseShutterTime(time: Int) {
        device.send(cmd.timeLapseShutterTime, time.getBytes())
    }

    override suspend fun setTimeLapseData(
        intervalTime: Int,
        shutterTime: Int,
        totalTime: Int,
        fps: Int,
        pointNum: Int,
        points: List<TimeLapsePoint>
    ) {

    }

    override suspend fun setTimeLapseTotalTime(time: Int) {
        device.send(cmd.timeLapseTotal, time.getBytes())
    }

    /**
     * Only the low 8 bits of num are sent. For example, 300 becomes 44, because 300 - 256 = 44.
     */
    override suspend fun setTimeLapsePathNum(num: Int) {
        device.send(cmd.timeLapsePointNum, byteArrayOf(num.toByte()))
    }

    override suspend fun setTimeLapsePathTime(index: Int, time: Int) {
        // The payload is one index byte followed by the encoded time. An index above 127 wraps to
        // a negative byte: 200 is sent as -56.
        device.send(cmd.timeLapsePointTime, byteArrayOf(index.toByte()) + time.getBytes())
    }

    open suspend fun queryTimeLapsePointTime() {

    }

    override suspend fun queryTripodMode() {
    }

    /**
     * The angles pass through normalization360ToShort before their bytes are appended after the
     * index byte. targetEuler sends the same encoding with no index.
     */
    override suspend fun setTimeLapsePathEuler(index: Int, euler: AxisShort) {
        device.send(
            cmd.timeLapsePointEuler,
            byteArrayOf(index.toByte()) + euler.normalization360ToShort().bytes
        )
    }

    /**
     * As with the path count, an fps value above 255 keeps only its low byte.
     */
    override suspend fun setTimeLapseFPS(num: Int) {
        device.send(cmd.timeLapseFPS, byteArrayOf(num.toByte()))
    }

    /**
     * This sends a query for cmd.eulerAngle, not a set command. No point is stored or counted
     * here.
     */
    override suspend fun addTimeLapsePath() {
        device.send(cmd.queryCmd, byteArrayOf(cmd.eulerAngle))
    }

    override suspend fun setTimeLapsePathFocus(index: Int, position: Int) {
    }

    /**
     * It is sent under cmd.targetEuler with no index prefix, unlike the per-point Euler setter.
     */
    override suspend fun targetEuler(euler: AxisShort) {
        device.send(cmd.targetEuler, euler.normalization360ToShort().bytes)
    }

    override suspend fun queryTimeLapseRunningInfo() {
    }

    override suspend fun readInfo() {
    }

    override suspend fun switchTripodMode(isStart: Boolean) {

    }

    /**
     * Every manager action shares cmd.timeLapseManager. The single byte from cmd.timeLapseCmd
     * selects what the device does.
     */
    override suspend fun enterTimeLapse() {
        device.send(cmd.timeLapseManager, byteArrayOf(cmd.timeLapseCmd.enter))
    }

    override suspend fun exitTimeLapse() {
        device.send(cmd.timeLapseManager, byteArrayOf(cmd.timeLapseCmd.exit))
    }

    override suspend fun startToReturn() {
        device.send(cmd.timeLapseManager, byteArrayOf(cmd.timeLapseCmd.zeroBegun))
    }

    override suspend fun stopToReturn() {
        device.send(cmd.timeLapseManager, byteArrayOf(cmd.timeLapseCmd.zeroStopped))
    }

    override suspend fun startPreview() {
        device.send(cmd.timeLapseManager, byteArrayOf(cmd.timeLapseCmd.previewBegun))
    }

    override suspend fun stopPreview() {
        device.send(cmd.timeLapseManager, byteArrayOf(cmd.timeLapseCmd.previewStopped))
    }

    override suspend fun startRecord() {
        device.send(cmd.timeLapseManager, byteArrayOf(cmd.timeLapseCmd.recordBegun))
    }

    override suspend fun stopRecord() {
        device.send(cmd.timeLapseManager, byteArrayOf(cmd.timeLapseCmd.recordStopped))
    }

    override suspend fun startTrackVideo() {
        device.send(cmd.timeLapseManager, byteArrayOf(cmd.timeLapseCmd.trackRecordStart))
    }

    override suspend fun stopTrackVideo() {
        device.send(cmd.timeLapseManager, byteArrayOf(cmd.timeLapseCmd.trackRecordStopped))
    }

    override suspend fun resetData() {
        device.send(cmd.timeLapseManager, byteArrayOf(cmd.timeLapseCmd.reset))
    }

    /**
     * Only status, alreadyTime and timeLapseInfo are reset. intervalTime, totalTime, shutterTime,
     * fps, pathNum, euler, error and the tripod flows keep their last values across a detach.
     * tryEmit on a MutableStateFlow always succeeds, so no emit here can be dropped.
     */
    override fun onDeAttached() {
        status.tryEmit(TimeLapseStatus.IDLE)
        alreadyTime.tryEmit(0)
        timeLapseInfo.tryEmit(
            TimeLapseInfo()
        )
    }

    /**
     * The getter builds a new list on every read. Each entry pairs a display label with the
     * exposure in seconds, and the entries run in ascending order. Fractional labels carry rounded
     * values, for example 1/60s as 0.017 and 1/30s as 0.034. Above 1/4s the labels switch to
     * decimal seconds, and from 10s up they rise in whole seconds to 45s.
     */
    override val shutterTimeOptions: List<ShutterTimeOption>
        get() {
        return listOf(
            ShutterTimeOption("<1/500s", 0.001),
            ShutterTimeOption("1/500s", 0.002),
            ShutterTimeOption("1/400s", 0.003),
            ShutterTimeOption("1/250s", 0.004),
            ShutterTimeOption("1/200s", 0.005),
            ShutterTimeOption("1/160s", 0.007),
            ShutterTimeOption("1/125s", 0.008),
            ShutterTimeOption("1/100s", 0.01),
            ShutterTimeOption("1/80s", 0.013),
            ShutterTimeOption("1/60s", 0.017),
            ShutterTimeOption("1/50s", 0.02),
            ShutterTimeOption("1/40s", 0.025),
            ShutterTimeOption("1/30s", 0.034),
            ShutterTimeOption("1/25s", 0.04),
            ShutterTimeOption("1/20s", 0.05),
            ShutterTimeOption("1/15s", 0.067),
            ShutterTimeOption("1/13s", 0.077),
            ShutterTimeOption("1/10s", 0.1),
            ShutterTimeOption("1/8s", 0.125),
            ShutterTimeOption("1/6s", 0.167),
            ShutterTimeOption("1/5s", 0.2),
            ShutterTimeOption("1/4s", 0.25),
            ShutterTimeOption("0.3s", 0.3),
            ShutterTimeOption("0.4s", 0.4),
            ShutterTimeOption("0.5s", 0.5),
            ShutterTimeOption("0.6s", 0.6),
            ShutterTimeOption("0.8s", 0.8),
            ShutterTimeOption("1.0s", 1.0),
            ShutterTimeOption("1.3s", 1.3),
            ShutterTimeOption("1.6s", 1.6),
            ShutterTimeOption("2.0s", 2.0),
            ShutterTimeOption("2.5s", 2.5),
            ShutterTimeOption("3.2s", 3.2),
            ShutterTimeOption("4.0s", 4.0),
            ShutterTimeOption("5.0s", 5.0),
            ShutterTimeOption("6.0s", 6.0),
            ShutterTimeOption("7.0s", 7.0),
            ShutterTimeOption("8.0s", 8.0),
            ShutterTimeOption("9.0s", 9.0),
            ShutterTimeOption("10s", 10.0),
            ShutterTimeOption("11s", 11.0),
            ShutterTimeOption("12s", 12.0),
            ShutterTimeOption("13s", 13.0),
            ShutterTimeOption("14s", 14.0),
            ShutterTimeOption("15s", 15.0),
            ShutterTimeOption("16s", 16.0),
            ShutterTimeOption("17s", 17.0),
            ShutterTimeOption("18s", 18.0),
            ShutterTimeOption("19s", 19.0),
            ShutterTimeOption("20s", 20.0),
            ShutterTimeOption("21s", 21.0),
            ShutterTimeOption("22s", 22.0),
            ShutterTimeOption("23s", 23.0),
            ShutterTimeOption("24s", 24.0),
            ShutterTimeOption("25s", 25.0),
            ShutterTimeOption("26s", 26.0),
            ShutterTimeOption("27s", 27.0),
            ShutterTimeOption("28s", 28.0),
            ShutterTimeOption("29s", 29.0),
            ShutterTimeOption("30s", 30.0),
            ShutterTimeOption("31s", 31.0),
            ShutterTimeOption("32s", 32.0),
            ShutterTimeOption("33s", 33.0),
            ShutterTimeOption("34s", 34.0),
            ShutterTimeOption("35s", 35.0),
            ShutterTimeOption("36s", 36.0),
            ShutterTimeOption("37s", 37.0),
            ShutterTimeOption("38s", 38.0),
            ShutterTimeOption("39s", 39.0),
            ShutterTimeOption("40s", 40.0),
            ShutterTimeOption("41s", 41.0),
            ShutterTimeOption("42s", 42.0),
            ShutterTimeOption("43s", 43.0),
            ShutterTimeOption("44s", 44.0),
            ShutterTimeOption("45s", 45.0),
        )
    }

    override fun Byte.byteToStatus(): TimeLapseStatus? {
        return TimeLapseStatus.IDLE
    }

    override fun TimeLapseStatus.toByte(): Byte {
        return 0
    }

    override fun TimeLapseError.toByte(): Byte {
        return 0
    }

    /**
     * This uses the same cmd.queryCmd path as addTimeLapsePath, with cmd.timeLapseState as the
     * queried item.
     */
    override suspend fun queryTimeLapseStatus() {
        device.send(cmd.queryCmd, byteArrayOf(cmd.timeLapseState))
    }
}
