package com.jalrilio.blue.feature.function.slypod

//创建分段速度
data class SegmentationData(
    val segments: List<SegmentationInfo>,
    val isCycle: Boolean = false
)
