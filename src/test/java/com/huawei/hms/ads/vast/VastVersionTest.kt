/*
 * Checks that "3.0" maps to VAST_30, while both "3" and null make getVersionFromString throw
 * UnsupportedVastVersionException.
 */
package com.huawei.hms.ads.vast

import com.huawei.hms.ads.vast.adapter.version.VastVersion
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test

class VastVersionTest {
    @Test
    fun versionFromString() {
        assertEquals(VastVersion.VAST_30, VastVersion.getVersionFromString("3.0"))
        // A bare major number with no minor part is rejected just like a null string.
        for (text in listOf("3", null)) {
            assertThrows(UnsupportedVastVersionException::class.java) { VastVersion.getVersionFromString(text) }
        }
    }
}
