/*
 * Periodic heartbeat sender that runs one background coroutine at a time. The coroutine sends a
 * running counter, waits delayTime, and repeats until the job is cancelled or cleared.
 */
package com.jalrilio.blue.feature.system

import com.jalrilio.blue.Program
import com.jalrilio.blue.device.Device
import com.jalrilio.blue.ext.bytes
import com.jalrilio.blue.feature.ControlFeature
import com.jalrilio.blue.feature.cmd.Cmd
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

open class HeartFeatureImpl(device: Device,cmd: Cmd) : ControlFeature(device,cmd),HeartFeature{
    private var job: Job? = null
    /**
     * Sequence number sent with each beat; it starts at 0 and stop() resets it.
     */
    private var countNum: Int = 0
    /**
     * Gap in milliseconds between beats; with the default, beats go out at 0 s, 5 s and 10 s
     * carrying counts 0, 1 and 2.
     */
    private var delayTime: Long = 5000

    /**
     * 主动心跳
     */
    override fun start() {
        // Heartbeats are only sent when the device runs the NORMAL program; otherwise start() does
        // nothing.
        if (device.program != Program.NORMAL){
            return
        }
        // A second start replaces the first loop; the job is set before it starts, so heart()
        // finds it.
        job?.cancel()
        job = CoroutineScope(Dispatchers.Default).launch(start = CoroutineStart.LAZY) {
            heart()
        }
        job?.start()
    }

    /**
     * Loops by calling itself after each delay, and exits as soon as the job is null or no longer
     * active. A new delayTime takes effect at the next wait.
     */
    private suspend fun heart() {
        job?.let {
            if (!it.isActive) {
                return
            }
        } ?: return
        sendHeart()
        countNum++
        delay(delayTime)
        heart()
    }

    protected open suspend fun sendHeart(){
        notify(cmd.heart,countNum.bytes)
    }

    /**
     * Clearing job as well as cancelling it makes any running heart() return at its next check,
     * and the counter restarts from 0 on the next start().
     */
    override fun stop() {
        job?.cancel()
        job = null
        countNum =0
    }

    override fun setDelayTime(time: Long) {
        this.delayTime = time
    }

    /**
     * Detaching ends the loop, so no beats are sent after the feature leaves the device.
     */
    override fun onDeAttached() {
        stop()
    }
}
