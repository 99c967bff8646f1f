/*
 * Sends an upgrade image to a device as a sequence of acknowledged frames. start() turns the bytes
 * into frames with analyze(), then sends them in order through send(), which can retry on timeout.
 * Each send stores a single pending Ack in the shared ack field. The Ack is completed either by an
 * incoming frame that checkAckOk accepts or by its timer, so only one frame is in flight at a
 * time. progress moves from 1 to 100 as frames succeed and drops back to 0 on any failure.
 */
package com.jalrilio.blue.feature.upgrade

import android.util.Log
import com.jalrilio.blue.ErrorCode
import com.jalrilio.blue.Failure
import com.jalrilio.blue.ProviderImp
import com.jalrilio.blue.StatusCode
import com.jalrilio.blue.codec.frame.Frame
import com.jalrilio.blue.device.ConnectionState
import com.jalrilio.blue.device.Device
import com.jalrilio.blue.feature.BaseFeature
import java.util.LinkedList
import kotlin.coroutines.resume
import kotlin.time.Duration
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow

abstract class BaseUpgradeFeature(device: Device): BaseFeature(device), UpgradeFeature {

    /**
     * The one outstanding wait, if any; it is replaced on each send and cleared once it completes,
     * fails or the feature is detached.
     */
    protected var ack: Ack? = null

    override val progress: MutableStateFlow<Int> by lazy { MutableStateFlow<Int>(0) }

    /**
     * Stops the timeout job of a pending wait so it is not left running after detachment.
     */
    override fun onDeAttached() {
        super.onDeAttached()
        ack?.let {
            it.cancel()
            ack = null
        }
    }

    override suspend fun onFrameAvailable(frame: Frame) {
        // A true result also covers a wait whose continuation has already finished, so a completed
        // Ack is dropped as well.
        if ( ack?.ack(frame) == true){
            ack?.let {
                it.cancel()
                ack = null
            }
        }
    }


    /**
     * Shared failure exit: progress goes back to 0 and any pending timer is stopped before the
     * error code is returned.
     */
    private suspend fun status(code: ErrorCode) : StatusCode {
        progress.emit(0)
        ack?.let {
            it.cancel()
            ack = null
        }
        return StatusCode.fail(code)
    }

    /**
     * Suspends until the Ack resumes it; a null result means the timer expired before a matching
     * reply arrived.
     */
    open suspend fun sendAndWaitAck(frame: Frame, timeout: Duration): StatusCode? {
        return suspendCancellableCoroutine { continuation ->
            ack = Ack(frame, continuation, timeout, this@BaseUpgradeFeature::checkAckOk)
            ack?.action(device)
        }
    }

    abstract fun checkAckOk(send: Frame, receive: Frame): StatusCode?

    abstract fun analyze(bytes: ByteArray): Pair<ErrorCode?, List<Frame>>

    abstract fun timeout(frame: Frame): Duration
    abstract fun repeatCount(frame: Frame): Int?


    private suspend fun sendOnce(frame: Frame, timeout: Duration, scope: CoroutineScope): StatusCode {
        if (!scope.isActive) {
            return StatusCode.fail(ErrorCode.UPGRADE_CANCELLED)
        }

        if (device.state != ConnectionState.completed){
            return StatusCode.fail(ErrorCode.OPERATION_ERROR_CONNECTION)
        }

        return sendAndWaitAck(frame, timeout)
            ?: StatusCode.fail(ErrorCode.UPGRADE_TIMEOUT)
    }

    // repeatCount 为 null 时只发送一次; 否则最多发送 N 次, 全部超时则返回超时.
    protected suspend fun send(frame: Frame, scope: CoroutineScope): StatusCode {
        val timeout = timeout(frame)
        // Example: if repeatCount gives 3 and every attempt times out, the frame is sent three
        // times before the timeout failure is returned.
        val repeat = repeatCount(frame) ?: return sendOnce(frame, timeout, scope)
        repeat(repeat) {
            val code = sendOnce(frame, timeout, scope)
            // 超时才重试, 其余结果直接返回
            if (code !is Failure || code.code != ErrorCode.UPGRADE_TIMEOUT){
                return code
            }
        }
        return StatusCode.fail(ErrorCode.UPGRADE_TIMEOUT)
    }

    override suspend fun start(bytes: ByteArray): StatusCode = withContext(ProviderImp.dispatcher){

        progress.emit(1)

        if (device.state != ConnectionState.completed){
            return@withContext status(ErrorCode.OPERATION_ERROR_CONNECTION)
        }
        val (code, frames) = analyze(bytes)

        progress.emit(4)
        if (code != null){
            return@withContext status(code)
        }

        if (!isActive){
            return@withContext status(ErrorCode.UPGRADE_CANCELLED)
        }

        if (device.state != ConnectionState.completed){
            return@withContext status(ErrorCode.OPERATION_ERROR_CONNECTION)
        }

        if (ProviderImp.allowDebugLog) {
            Log.i("UpgradeFeature", "frame count: ${frames.size}")
        }

        val list = LinkedList<Frame>(frames)

        progress.emit(5)

        val count = list.size

        var frame: Frame? = list.poll()

        while (frame != null){

            val code = send(frame, this)
            if (code is Failure) {
                return@withContext status(code.code)
            }

            // Progress is mapped onto 5..100 by the number of frames sent so far. For example,
            // with 10 frames, after the first one list.size is 9, so the value is 5 + 0.1 × 95 =
            // 14.5, truncated to 14; after the last frame it is 100.
            val value = (5 + (count - list.size).toFloat() / count * 95).toInt()
            progress.emit(value)

            frame = list.poll()
        }

        // Drops any leftover Ack once every frame has succeeded.
        ack?.let {
            it.cancel()
            ack = null
        }

        return@withContext StatusCode.success
    }

    protected class Ack(
        private val send: Frame,
        private val continuation: CancellableContinuation<StatusCode?>,
        private val timeout: Duration,
        private val checkArc: (Frame, Frame) -> StatusCode?
    ) {
        private var waitJob: Job? = null

        // 返回 true 表示 ack 已完成, 调用方置空引用; checkArc 返回 null 表示该帧不是对应的应答.
        fun ack(receive: Frame): Boolean {
            // A continuation that is no longer active means the timer or a cancellation already
            // finished this wait.
            if (!continuation.isActive) return true
            val ok = checkArc(send, receive) ?: return false
            continuation.resume(ok)
            cancel()
            return true
        }

        fun action(device: Device) {
            // The frame is sent inside the timer coroutine, and the delay starts once device.send
            // returns; cancel() stops both the send and the pending timeout.
            waitJob = ProviderImp.scope.launch {
                device.send(send)
                delay(timeout)
                // 守两个闸: 协程仍 active (cancel/onDeAttached 会一起取消) + 业务槽未被收包先完成.
                if (continuation.isActive && isActive) {
                    continuation.resume(null)
                }
            }
        }

        fun cancel(){
            waitJob?.cancel()
            waitJob = null
        }
    }
}
