/*
 * Names three slots where parameter configurations can be saved and loaded.
 */
package com.jalrilio.blue.feature.function

/**
 * Desc: 待保存参数配置
 */
enum class ParamConfiguration {
    FIRST_GROUP,
    SECOND_GROUP,
    THIRD_GROUP
}
