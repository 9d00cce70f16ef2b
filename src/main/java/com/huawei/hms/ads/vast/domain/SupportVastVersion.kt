/*
 * Marks code with the VAST versions it is declared to support.
 */
package com.huawei.hms.ads.vast.domain

import com.huawei.hms.ads.vast.adapter.version.VastVersion

annotation class SupportVastVersion(vararg val value: VastVersion)
