package com.huawei.hms.ads.vast.domain.event

/** VAST error codes, as the [ERRORCODE] macro of an error URL carries them. */
enum class VastErrorType(val code: Int) {
    XML_PARSING_ERROR(100),
    SCHEMA_VALIDATION_ERROR(101),
    VERSION_NOT_SUPPORT(102),
    WRAPPER_ERROR(300),
    WRAPPER_TIMEOUT(301),
    WRAPPER_LIMIT_REACHED(302),
}
