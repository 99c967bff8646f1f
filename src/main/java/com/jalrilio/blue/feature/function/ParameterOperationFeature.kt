package com.jalrilio.blue.feature.function

import com.jalrilio.blue.feature.Feature

/**
 * Desc: 参数操作：读取、保存、重置
 */
interface ParameterOperationFeature : Feature {

    /**
     * 参数请求
     */
    suspend fun requestParams()

    /**
     * 保存参数
     */
    suspend fun saveParams()

    /**
     * 重置参数设置
     */
    suspend fun resetParams()

    /**
     * 保存当前参数，在指定配置
     */
    suspend fun saveConfiguration(configuration: ParamConfiguration)

    /**
     * 加载指定配置参数
     */
    suspend fun loadConfiguration(configuration: ParamConfiguration)

    /**
     * 恢复出厂配置
     */
    suspend fun factoryRest()
}
