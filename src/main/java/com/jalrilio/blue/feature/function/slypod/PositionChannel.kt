/*
 * Tags a position value with the channel it belongs to, as paired in
 * SlypodPositionFeature.position.
 */
package com.jalrilio.blue.feature.function.slypod

enum class PositionChannel {
    UNKNOWN,

    // 查询
    QUERY,

    // 修改
    MODIFY
}
