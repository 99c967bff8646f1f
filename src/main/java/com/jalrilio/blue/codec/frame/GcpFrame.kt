/*
 * GCP frame that carries a message type and source and destination modules alongside the command
 * and payload. Type, src and dst are mutable, so they can be filled in after construction. The
 * protocol is fixed per instance and defaults to GCP_PAST.
 */
package com.jalrilio.blue.codec.frame

import com.jalrilio.blue.codec.Codec
import com.jalrilio.blue.ext.toHexString

/**
 * GCP 帧
 * 包含 类型/源/目标模块 + 命令码 + 负载
 * @property cmd 命令 Byte
 * @property content 命令参数数组
 * @property src 当前模块的源模块标识
 * @property dst 当前模块的目标模块标识
 */
class GcpFrame(
    override val cmd: Byte,
    override val content: ByteArray?,
    var type: Type = Type.QUERY,
    var src : Module = Module.UNDEFINED,
    var dst : Module = Module.UNDEFINED,
    private val protocol: Codec.Protocol = Codec.Protocol.GCP_PAST
) : Frame {

    enum class Type {
        QUERY, SET, NOTIFY, CMD, ACK,
        UNDEFINED;
    }


    enum class Module {
        GIMBAL,
        BT,
        APP,
        GUI,
        BROADCAST,

        DEVICE,
        MOBILE,
        PC,

        GIMBAL_MASTER,
        GIMBAL_CAMERA,
        GIMBAL_MOTOR_PIT,
        GIMBAL_MOTOR_ROL,
        GIMBAL_MOTOR_YAW,
        GIMBAL_HANDLE,
        AI_TRACKING_MODULE,

        UNDEFINED;
    }

    /**
     * Returns the protocol passed to the constructor, which is GCP_PAST unless the caller named
     * another.
     */
    override fun getProtocol(): Codec.Protocol {
        return protocol
    }

    override fun toString(): String {
        // Byte.toString(16) keeps the sign, so a cmd of 0x80 prints as -80. A null payload prints
        // as null with size 0.
        return "<cmd:${cmd.toString(16)}, " +
                "content:${content?.toHexString()} <${content?.size?:0}> | " +
                "$type : $src -> $dst - (${protocol})>"
    }
}
