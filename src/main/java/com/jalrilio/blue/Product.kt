/*
 * Lists supported product models, each with a lowercase code string, and derives feature flags
 * from them. Series checks group related models, and the capability flags are built from those
 * groups. For example, M11B is in the M11 series, so it supports both the time-lapse V1 commands
 * and magic memory.
 */
package com.jalrilio.blue

/**
 *
 * description: 产品型号
 */
enum class Product(val code: String) {

    /**
     * Device.toMap reports product.ordinal, so UNKNOWN is 0 and inserting a constant shifts every
     * later value.
     */
    UNKNOWN(""),
    M10("m10"),
    /**
     * Shares the code m10 with M10, so the code string alone cannot tell these two apart.
     */
    M10B("m10"),
    M11("m11"),
    M11B("m11b"),
    M13("m13"),
    M13B("m13-b"),
    M13S("m13s"),
    M16("m16"),
    M16S("m16s"),
    M17("m17"),
    M17ST("m17-b"),
    MC0("mc0"),
    MC1("mc1"),
    MC1_2019("mc1_2019"),
    MC2("mc2"),
    MC2B("mc2-b"),
    MC3("mc3"),
    MC4("mc4"),
    MU0("mu0"),
    MU0_L("mu0-l"),
    MU1("mu1"),
    MLG("mlg"),
    MC5("mc5"),
    M21("m21"),
    MC2C("mc2c"),
    /**
     * This terminator is required because properties follow the constants.
     */
    ;

    /**
     * 是否为MU系列
     */
    val isMUSeries: Boolean
        get() = this == MU1 || this == MU0 || this == MU0_L

    /**
     * 是否为MC1系列
     */
    val isMC1Series: Boolean
        get() = this == MC1 || this == MC1_2019 || this == MC3

    /**
     * 是否为MC2系列
     */
    val isMC2Series
        get() = this == MC2 || this == MC2B

    /**
     * 是否为M17系列
     */
    val isM17Series
        get() = this == M17 || this == M17ST

    /**
     * 是否为M16系列
     */
    val isM16Series
        get() = this == M16 || this == M16S

    /**
     * 是否为M13系列
     */
    val isM13Series
        get() = this == M13 || this == M13B|| this == M13S

    /**
     * 是否为M11系列
     */
    val isM11Series
        get() = this == M11 || this == M11B

    /**
     * 是否为M10系列
     */
    val isM10Series
        get() = this == M10 || this == M10B

    /**
     * 是否支持延时拍摄V1指令
     * M10、M11系列支持V1指令
     */
    val isSupportTimeLapseV1: Boolean
        get() = isM10Series || isM11Series

    /**
     * 是否支持延时拍摄V2指令
     */
    val isSupportTimeLapseV2: Boolean
        get() = isM13Series || isM16Series || isMC1Series || isMC2Series || this == MC3 || this == MC4 || this == MC0 || this == M21

    /**
     * 是否支持魔术记忆
     */
    val isSupportMagic: Boolean
        get() = isM11Series || isM16Series || isM17Series

}
