/*
 * Flashes firmware to a device over command -15. start parses a hex image into lines, wakes the
 * bootloader, erases flash, streams every line and then sends the end-of-upgrade request. Each
 * step that needs a reply suspends on a continuation held in the single ask field.
 * onFrameAvailable resumes it when a matching reply frame arrives, while the Ask's own job resends
 * the request or times out. progress is 0 when idle or failed, 1–3 during setup, 4–9 as erase
 * sectors report, and 10–100 across the lines.
 */
package com.jalrilio.blue.feature.upgrade

import android.util.Base64
import com.jalrilio.blue.ErrorCode
import com.jalrilio.blue.ProviderImp
import com.jalrilio.blue.StatusCode
import com.jalrilio.blue.codec.frame.Frame
import com.jalrilio.blue.device.ConnectionState
import com.jalrilio.blue.device.Device
import com.jalrilio.blue.feature.BaseFeature
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.suspendCancellableCoroutine

class MUUpgradeFeature(device: Device): BaseFeature(device), UpgradeFeature {

    /**
     * Created lazily on first read. A value is emitted at each step of start and on each erase
     * sector reply.
     */
    override val progress: MutableStateFlow<Int> by lazy { MutableStateFlow(0) }

    /**
     * The one pending wait. awakeBoot, eraseFlash and awaitWrite each replace it, onFrameAvailable
     * resumes it and resetAsk clears it.
     */
    private var ask: Ask? = null

    override suspend fun start(bytes: ByteArray): StatusCode = withContext(ProviderImp.dispatcher) {
        try {
            progress.emit(1)

            if (device.state != ConnectionState.completed) {
                return@withContext status(ErrorCode.OPERATION_ERROR_CONNECTION)
            }
            // The image is decoded as UTF-8 text. A null from either call stops the upgrade with
            // UPGRADE_PARSE_ERROR.
            val lines = HexFile.from(bytes.toString(Charsets.UTF_8))?.bytes()
                ?: return@withContext status(ErrorCode.UPGRADE_PARSE_ERROR)
            progress.emit(2)

            // Cancellation and the connection are checked again after parsing, before anything is
            // sent to the device.
            if (!isActive) return@withContext status(ErrorCode.UPGRADE_CANCELLED)
            if (device.state != ConnectionState.completed) {
                return@withContext status(ErrorCode.OPERATION_ERROR_CONNECTION)
            }
            val awakeResult = awakeBoot()
            if (awakeResult != StatusCode.success) {
                reset()
                return@withContext awakeResult
            }

            progress.emit(3)
            val eraseResult = eraseFlash()
            if (eraseResult != StatusCode.success) {
                reset()
                return@withContext eraseResult
            }
            val size = lines.size
            // Byte 2 of a line is its record type. Type 83 waits only when the next line is 82 or
            // 84. Every other line is sent without waiting.
            lines.forEachIndexed { index, line ->
                val cmd = line[2]
                // these records wait for the device's acknowledgement before the next line is sent
                if (cmd == 82.toByte()
                    || cmd == 84.toByte()
                    || (
                            cmd == 83.toByte()
                                    && index + 1 < size
                                    && (
                                    lines[index + 1][2] == 82.toByte()
                                            || lines[index + 1][2] == 84.toByte()
                                    )
                            )
                ) {
                    val lineResult = awaitWrite(line.toByteArray())
                    if (lineResult != StatusCode.success) {
                        reset()
                        return@withContext lineResult
                    }
                } else {
                    device.send((-15).toByte(), line.toByteArray())
                }
                // Lines fill 10–100. With 200 lines, index 99 gives 100*90/200 = 45, plus 10 = 55,
                // and the last line gives 100.
                progress.emit(( ( (index + 1).toDouble() * 90.0 ) / size ).toInt() + 10 )
            }
            // No reply is awaited for this request before success is returned.
            device.send((-15).toByte(), HexFile.endUpgradeRequest)
            return@withContext StatusCode.success
        } catch (e: Throwable) {
            e.printStackTrace()
            reset()
            // Cancellation is rethrown so the caller's coroutine still sees it. Any other
            // throwable is reported as UPGRADE_PARSE_ERROR, whichever step raised it.
            if (e is CancellationException) throw e
            return@withContext StatusCode.fail(ErrorCode.UPGRADE_PARSE_ERROR)
        }
    }

    /**
     * Zeroes progress and drops any pending Ask before returning the failure.
     */
    private suspend fun status(code: ErrorCode): StatusCode {
        reset()
       return StatusCode.fail(code)
    }

    private suspend fun reset() {
        progress.emit(0)
        resetAsk()
    }

    override suspend fun onFrameAvailable(frame: Frame) {
        // Only command -15 frames carry bootloader replies. Other frames and frames without
        // content are ignored.
        if (frame.cmd.toInt() != -15) return

        val content = frame.content ?: return
        // Comparing the Base64 encodings of two arrays gives the same result as comparing their
        // bytes.
        val base64 = Base64.encode(content, Base64.DEFAULT)

        // This local extension takes no argument, so it doesn't clash with Any.equals. It is true
        // when the receiver matches this frame's content.
        fun ByteArray.equals(): Boolean {
            val array = this
            return base64.contentEquals(Base64.encode(array, Base64.DEFAULT))
        }

        when {
            HexFile.aWakeResponse.equals() ||
            HexFile.hexLineHeadResponse.equals() ||
            HexFile.hexLineEndSuccessResponse.equals() ||
            HexFile.hexCrcCheckSuccessResponse.equals() -> {
                // Any of these success replies ends the current wait. resetAsk then stops that
                // wait's resend or timeout job.
                ask?.cancellable?.resume(StatusCode.success)
                resetAsk()
            }

            HexFile.erase1SectorSuccessResponse.equals() ||
            HexFile.erase2SectorSuccessResponse.equals() ||
            HexFile.erase3SectorSuccessResponse.equals() ||
            HexFile.erase4SectorSuccessResponse.equals() ||
            HexFile.erase5SectorSuccessResponse.equals() ||
            HexFile.erase6SectorSuccessResponse.equals() ||
            HexFile.erase7SectorSuccessResponse.equals() ||
            HexFile.erase8SectorSuccessResponse.equals() -> {
                // Each reply counts one sector, so counts 1–6 move progress from 4 to 9, and the
                // sixth ends the wait. With no pending Ask, the reply is dropped.
                ask?.let {
                    it.eraseSuccessCount++
                    progress.emit(3 + it.eraseSuccessCount)
                    if (it.eraseSuccessCount >= 6) {
                        it.cancellable.resume(StatusCode.success)
                        resetAsk()
                    }
                }
            }

            HexFile.erase1SectorFailureResponse.equals() ||
            HexFile.erase2SectorFailureResponse.equals() ||
            HexFile.erase3SectorFailureResponse.equals() ||
            HexFile.erase4SectorFailureResponse.equals() ||
            HexFile.erase5SectorFailureResponse.equals() ||
            HexFile.erase6SectorFailureResponse.equals() ||
            HexFile.erase7SectorFailureResponse.equals() ||
            HexFile.erase8SectorFailureResponse.equals() -> {
                // This resumes start with the failure, and start then calls reset to clear the Ask
                // and its job.
                ask?.cancellable?.resume(StatusCode.fail(ErrorCode.UPGRADE_FLASH_ERROR))
            }

            HexFile.hexCrcCheckFailureResponse.equals() ||
            HexFile.hexLineEndFailureResponse.equals() -> {
                ask?.cancellable?.resume(StatusCode.fail(ErrorCode.UPGRADE_ACK_ERROR))
            }
        }
    }

    /**
     * Cancelling a continuation that was already resumed has no effect, so this also works after a
     * resume.
     */
    private fun resetAsk() {
        ask?.cancel()
        ask = null
    }

    private suspend fun awakeBoot(): StatusCode {
        return suspendCancellableCoroutine {
            // The Ask is stored before its request is sent, so a reply that arrives right after
            // sending finds it.
            ask = Ask(it)
            ask?.awakeBoot(device)
        }
    }

    private suspend fun awaitWrite(data: ByteArray): StatusCode {
        return suspendCancellableCoroutine {
            ask = Ask(it)
            ask?.awaitWrite(device, data)
        }
    }

    private suspend fun eraseFlash(): StatusCode {
        ask?.eraseSuccessCount = 0
        return suspendCancellableCoroutine {
            ask = Ask(it)
            ask?.eraseFlash(device)
        }
    }

    /**
     * Ties one suspended wait to the job that sends its request and enforces its timeout.
     * Whichever comes first, a reply or the timeout, resumes cancellable.
     */
    class Ask(val cancellable: CancellableContinuation<StatusCode>) {

        var eraseSuccessCount = 0

        private var job: Job? = null

        fun awakeBoot(device: Device) {
            job = CoroutineScope(ProviderImp.dispatcher).launch {
                var count = 0
                // The wake request is resent every 200 ms until a reply resumes the continuation
                // and makes it inactive. 50 tries take about 10 s.
                while (count < 50 && cancellable.isActive) {
                    device.send((-15).toByte(), HexFile.aWakeRequest)
                    count++
                    delay(200)
                }
                // Only a loop that ran out of tries reports the timeout. An early exit means a
                // reply already resumed the wait.
                if (count >= 50) {
                    cancellable.resume(StatusCode.fail(ErrorCode.UPGRADE_TIMEOUT))
                }
            }
        }

        fun eraseFlash(device: Device) {
            job = CoroutineScope(ProviderImp.dispatcher).launch {
                device.send((-15).toByte(), HexFile.eraseFlashRequest)
                // Six sector replies that don't all come within 10 s fail with a timeout.
                delay(10000)
                cancellable.resume(StatusCode.fail(ErrorCode.UPGRADE_TIMEOUT))
            }
        }

        fun awaitWrite(device: Device, data: ByteArray) {
            job = CoroutineScope(ProviderImp.dispatcher).launch {
                device.send((-15).toByte(), data)
                // An acknowledgement must come within 5 s. When it does, resetAsk cancels this job
                // before the timeout resume runs.
                delay(5000)
                cancellable.resume(StatusCode.fail(ErrorCode.UPGRADE_TIMEOUT))
            }
        }

        /**
         * If the wait is still suspended, cancelling it makes the suspending call throw
         * CancellationException.
         */
        fun cancel() {
            cancellable.cancel()
            job?.cancel()
            job = null
        }
    }

}
