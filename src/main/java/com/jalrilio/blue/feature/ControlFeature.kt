/*
 * Sends GCP frames to the device through four suspend methods that differ only in the frame type
 * they pass: QUERY, CMD, SET or NOTIFY. Each method first requires the device's converter protocol
 * to be GCP. It then fills in any missing target or source module from the product series and
 * hands everything to device.send. Inside those methods, `cmd` names the Byte parameter, which
 * shadows the class's Cmd property.
 */
package com.jalrilio.blue.feature

import com.jalrilio.blue.codec.frame.GcpFrame
import com.jalrilio.blue.device.Device
import com.jalrilio.blue.feature.cmd.Cmd

open class ControlFeature(device: Device, val cmd: Cmd) : BaseFeature(device) {

    /**
     * Null arguments get series defaults: target GIMBAL and source APP for M17-series products,
     * otherwise DEVICE and MOBILE. Non-null arguments pass through unchanged, so convert(null,
     * MOBILE) on an M17 product gives (GIMBAL, MOBILE). The pair holds the target first and the
     * source second.
     */
    private fun convert(
        to: GcpFrame.Module?,
        from: GcpFrame.Module?
    ): Pair<GcpFrame.Module, GcpFrame.Module> {
        val dst = to ?: if (device.product.isM17Series) {
            GcpFrame.Module.GIMBAL
        } else {
            GcpFrame.Module.DEVICE
        }
        val src = from ?: if (device.product.isM17Series) {
            GcpFrame.Module.APP
        } else {
            GcpFrame.Module.MOBILE
        }
        return dst to src
    }

    suspend fun query(
        cmd: Byte,
        content: ByteArray? = null,
        target: GcpFrame.Module? = null,
        from: GcpFrame.Module? = null
    ) {
        // This check runs before module resolution, so a non-GCP device throws
        // IllegalArgumentException and nothing is sent.
        if (!device.converter.protocol.isGcp()) {
            throw IllegalArgumentException()
        }
        val (dst, src) = convert(target, from)
        // The pair is destructured as (dst, src), but send takes the source before the
        // destination.
        device.send(cmd, content, GcpFrame.Type.QUERY, src, dst)
    }

    suspend fun cmd(
        cmd: Byte,
        content: ByteArray? = null,
        target: GcpFrame.Module? = null,
        from: GcpFrame.Module? = null
    ) {
        if (!device.converter.protocol.isGcp()) {
            throw IllegalArgumentException()
        }
        val (dst, src) = convert(target, from)
        device.send(cmd, content, GcpFrame.Type.CMD, src, dst)
    }

    /**
     * Same GCP check and module defaults as query, with content as the payload and SET as the frame
     * type.
     */
    suspend fun set(
        cmd: Byte,
        content: ByteArray? = null,
        target: GcpFrame.Module? = null,
        from: GcpFrame.Module? = null
    ) {
        if (!device.converter.protocol.isGcp()) {
            throw IllegalArgumentException()
        }
        val (dst, src) = convert(target, from)
        device.send(cmd, content, GcpFrame.Type.SET, src, dst)
    }

    /**
     * Same GCP check and module defaults as query, with content as the payload and NOTIFY as the
     * frame type.
     */
    suspend fun notify(
        cmd: Byte,
        content: ByteArray? = null,
        target: GcpFrame.Module? = null,
        from: GcpFrame.Module? = null
    ) {
        if (!device.converter.protocol.isGcp()) {
            throw IllegalArgumentException()
        }
        val (dst, src) = convert(target, from)
        device.send(cmd, content, GcpFrame.Type.NOTIFY, src, dst)
    }
}
