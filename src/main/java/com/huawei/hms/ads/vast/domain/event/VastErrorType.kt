package com.huawei.hms.ads.vast.domain.event

/** The VAST errors the parser flags an ad with. */
enum class VastErrorType {
    XML_PARSING_ERROR,
    SCHEMA_VALIDATION_ERROR,
    VERSION_NOT_SUPPORT,
    WRAPPER_ERROR,
    WRAPPER_TIMEOUT,
    WRAPPER_LIMIT_REACHED,
}
