/*
 * Decodes the first byte of each sysState frame into a SystemState and emits it on a lazily built
 * flow, which resets to NONE on detach. query, sleep and awake do nothing here, and recenter
 * returns false. recenterResult parks its caller on a shared continuation.
 */
package com.jalrilio.blue.feature.system

import com.jalrilio.blue.codec.frame.Frame
import com.jalrilio.blue.device.Device
import com.jalrilio.blue.feature.ControlFeature
import com.jalrilio.blue.feature.cmd.Cmd
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

abstract class SystemStateFeatureImpl(device: Device, cmd: Cmd) :
    ControlFeature(device, cmd), SystemStateFeature {

    override val systemState: MutableStateFlow<SystemState> by lazy {
        MutableStateFlow<SystemState>(SystemState.NONE)
    }

    override suspend fun onFrameAvailable(frame: Frame) {
        if (frame.cmd == cmd.sysState) {
            val state = frame.content?.let { d ->
                SystemState.values().firstOrNull {
                    when (it) {
                        SystemState.FPV -> d.first() == 5.toByte()
                        SystemState.QUICK_FOLLOW -> d.first() == 17.toByte()
                        else -> it.value == d.first()
                    }
                }
            }

            state?.let { systemState.emit(it) }
        }
    }

    override fun onDeAttached() {
        // tryEmit on a MutableStateFlow always succeeds, so no coroutine is needed here.
        systemState.tryEmit(SystemState.NONE)
    }

    override suspend fun query() {
    }

    override suspend fun sleep() {
    }

    override suspend fun awake() {
    }

    /**
     * The waiting recenterResult caller, or null. Anyone who resumes it should clear it, because a
     * second resume throws.
     */
    var continuation: Continuation<Boolean>? = null

    //等待回复，3秒后超时返回false
    suspend fun recenterResult(): Boolean {
        // Keeps the continuation so other code can resume it first. A call still waiting is
        // answered false when a new one takes its place. After 3000 ms this call's continuation,
        // if still pending, is resumed with false and cleared.
        return suspendCoroutine { continuation ->
            this.continuation?.resume(false)
            this.continuation = continuation
            CoroutineScope(Dispatchers.IO).launch {
                delay(3000)
                // This identity check stops an old timer from answering a newer call that replaced
                // this one.
                if (this@SystemStateFeatureImpl.continuation !== continuation) return@launch
                this@SystemStateFeatureImpl.continuation?.resume(false)
                this@SystemStateFeatureImpl.continuation = null
            }
        }
    }

    override suspend fun recenter(direction: CenterDirection?): Boolean? = false

}
