package com.jalrilio.blue.feature.system

/**
 * 系统状态
 */
enum class SystemState(val value: Byte) {
    /**
     * value is the byte matched against the first content byte of system state frames.
     */
    NONE(0),
    NORMAL(1),  //普通模式（机械模式）
    SLEEP(2),  //机械睡眠模式
    INCEPTION(3),  //电影模式
    TRACK(4),   //轨迹模式
    FPV(5),     //第一人称
    SOMATOSENSORY(6), //体感模式
    RECENTER(7),//去中心模式，云台复位
    TAKE_SELF(8),  //自拍模式
    TURN_OFF(9),  //自毁模式
    PANORAMA(10),  //全景模式
    TIMELAPSE(11),  //延时摄影
    TRACK_RECORD(12), //跟拍录像
    ERROR(13),    //异常
    SHARE_AXIS(14),//共享轴机异常
    AUTO_PARAM(15),//自动标记参数
    BALANCE_CHECK(16),//平衡检查
    QUICK_FOLLOW(17) //快速跟随
}
