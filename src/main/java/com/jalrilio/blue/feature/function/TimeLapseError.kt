package com.jalrilio.blue.feature.function

/**
 * NONE means no error. TimeLapseFeature maps these to bytes through toByte, so keep that mapping
 * in step when adding or reordering entries.
 */
enum class TimeLapseError() {
    NONE,

    UNABLE_TO_ENTER, //不可进入, 当前状态
    NOT_IN_MODE, //不在模式时
    NOT_IN_SELECTION, //不在轴选择

    PATH_TOO_MUCH,  //路径过多,大于最大值
    PATH_TOO_LESS, //路径过小, 路径数为1
    NOT_TIMELAPSE_MODE, //当不在延时模式

    TIMELAPSE_NOT_SETTING, //当不在准备延时时候
    TIMELAPSE_JUST_ONE_PATH_POINT, //当只有一个路径点
    TIMELAPSE_FPS_IS_ZERO, //当FPS为0

    TIMELAPSE_INTERVAL_IS_SMALL, //拍摄间隔过小

    TIMELAPSE_INTERVAL_IS_BIG, //拍摄间隔过大


    TIMELAPSE_START_PATH_POINT_TIME_IS_NOT_ZERO, //起点时间不为0

    TIMELAPSE_LAST_PATH_POINT_TIME_IS_ERROR, //最后选点时间错误

    TIMELAPSE_TIME_ORDER_IS_ERROR, //点时间错误

    TIMELAPSE_NOT_ENTER, //不在延时摄影状态
}
