/*
 * Catalogues library error codes, each paired with a short code string from B00 to B34 and a
 * Chinese message. toString returns the message rather than the constant name, so a string
 * template over a code, as in Failure.toString, shows the message text.
 */
package com.jalrilio.blue

/**
 * Each constant's code string is distinct, running from B00 through B34 in declaration order.
 */
enum class ErrorCode(val code: String) {

    NO_BLUETOOTH("B00"),
    NO_BLE_BLUETOOTH("B01"),
    PERMISSION_NO_BLUETOOTH("B02"),
    PERMISSION_NO_CONNECT("B03"),
    PERMISSION_NO_ADMIN("B04"),
    PERMISSION_NO_SCAN("B05"),
    PERMISSION_NO_COARSE_LOCATION("B06"),
    PERMISSION_NO_FIND_LOCATION("B07"),
    BLUE_CANNOT_OPEN("B08"),
    BLUE_CANNOT_CLOSE("B09"),
    SCAN_CANNOT_OPEN("B10"),
    SCAN_CANNOT_CLOSE("B11"),
    SCAN_CANCELED("B12"),

    /**
     * B13 to B19 cover failures while getting GATT, discovering services or finding
     * characteristics.
     */
    CONNECT_NO_GATT("B13"),
    CONNECT_CANNOT_FIND_SERVICE("B14"),
    CONNECT_FIND_SERVICE_FAIL("B15"),
    CONNECT_NO_SERVICE("B16"),
    CONNECT_NO_CHARACTERISTIC("B17"),
    CONNECT_REMOTE_CONGESTED("B18"),
    CONNECT_FAIL("B19"),

    /**
     * B20 to B22 are handshake failures after the link is up.
     */
    HANDSHAKE_TIMEOUT("B20"),
    HANDSHAKE_UNSUPPORTED("B21"),
    HANDSHAKE_PROGRAM_ERROR("B22"),

    /**
     * B23 to B27 and B29 to B32 are firmware upgrade failures; B28, between them, reports an
     * operation refused because of connection state.
     */
    UPGRADE_VERSION_ERROR("B23"),
    UPGRADE_PARSE_ERROR("B24"),
    UPGRADE_TIMEOUT("B25"),
    UPGRADE_ACK_ERROR("B26"),
    UPGRADE_CANCELLED("B27"),

    OPERATION_ERROR_CONNECTION("B28"),
    UPGRADE_FLASH_ERROR("B29"),
    UPGRADE_ADDR_ERROR("B30"),
    UPGRADE_PROGRAM_ERROR("B31"),
    UPGRADE_VERIFY_ERROR("B32"),
    CONNECT_TYPE_UNCONFIRMED("B33"),
    LOCATION_DISABLED("B34"),

    /**
     * This semicolon ends the constant list and is required because members follow.
     */
    ;

    /**
     * The when has no else branch and must cover every constant, so adding a constant without a
     * message fails to compile.
     */
    override fun toString(): String = when (this) {
        NO_BLUETOOTH -> "您的设备没有蓝牙配件！"
        NO_BLE_BLUETOOTH -> "您的设备不支持BLE蓝牙！"
        BLUE_CANNOT_OPEN -> "无法通过 BluetoothAdapter.enable() 打开蓝牙 "
        BLUE_CANNOT_CLOSE -> "无法通过 BluetoothAdapter.disable() 关闭蓝牙 "
        PERMISSION_NO_CONNECT -> "尚未获取 BLUETOOTH_CONNECT 权限！"
        PERMISSION_NO_ADMIN -> "尚未获取 BLUETOOTH_ADMIN 权限！"
        PERMISSION_NO_SCAN -> "尚未获取 BLUETOOTH_SCAN 权限！"
        PERMISSION_NO_BLUETOOTH -> "尚未获取 BLUETOOTH 权限！"
        PERMISSION_NO_COARSE_LOCATION -> "尚未获取 ACCESS_COARSE_LOCATION 权限！"
        PERMISSION_NO_FIND_LOCATION -> "尚未获取 ACCESS_FINE_LOCATION 权限！"
        SCAN_CANNOT_OPEN -> "无法开启传统蓝牙扫描"
        SCAN_CANNOT_CLOSE -> "无法关闭传统蓝牙扫描"
        SCAN_CANCELED -> "扫描已提前结束"
        CONNECT_NO_GATT -> "无法连接设备：未能获取GATT"
        CONNECT_CANNOT_FIND_SERVICE -> "连接设备失败：无法发现服务"
        CONNECT_FIND_SERVICE_FAIL -> "连接设备失败：发现服务失败"
        CONNECT_NO_SERVICE -> "连接设备失败：没有可用服务"
        CONNECT_NO_CHARACTERISTIC -> "连接设备失败：没有可用特征"
        CONNECT_REMOTE_CONGESTED -> "连接设备失败：远程设备忙碌"
        CONNECT_FAIL -> "连接设备失败：未知原因"
        HANDSHAKE_TIMEOUT -> "连接握手失败：超时"
        HANDSHAKE_UNSUPPORTED -> "连接握手失败：不支持的设备"
        HANDSHAKE_PROGRAM_ERROR -> "连接握手失败：不支持的程序状态"
        UPGRADE_VERSION_ERROR -> "升级失败：版本无需升级"
        UPGRADE_PARSE_ERROR -> "升级失败：解析固件失败"
        UPGRADE_TIMEOUT -> "升级失败：发送固件包超时"
        UPGRADE_ACK_ERROR -> "升级失败：发送固件设备回复异常"
        UPGRADE_CANCELLED -> "升级失败：升级操作被取消"
        OPERATION_ERROR_CONNECTION -> "操作失败：连接状态异常"
        UPGRADE_FLASH_ERROR -> "升级失败：擦除失败"
        UPGRADE_ADDR_ERROR -> "升级失败：地址错误"
        UPGRADE_PROGRAM_ERROR -> "升级失败：编程错误"
        UPGRADE_VERIFY_ERROR -> "升级失败：校验错误"
        CONNECT_TYPE_UNCONFIRMED -> "设备类型未确认"

        // Reports that the phone's location service is switched off.
        LOCATION_DISABLED -> "手机定位功能关闭"

    }
}
