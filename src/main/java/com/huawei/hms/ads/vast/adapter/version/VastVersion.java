/*
 * Maps the VAST version strings "2.0" and "3.0" to enum constants, which field annotations use to
 * name the versions each field belongs to.
 */
package com.huawei.hms.ads.vast.adapter.version;

import com.huawei.hms.ads.vast.UnsupportedVastVersionException;

public enum VastVersion {
    VAST_20("2.0"),
    VAST_30("3.0");

    private String version;

    VastVersion(String version) {
        this.version = version;
    }

    /**
     * Matches by exact string equality over values(). Null or any other text, such as "2" or
     * "3.0.0", throws UnsupportedVastVersionException.
     */
    public static VastVersion getVersionFromString(String version) throws UnsupportedVastVersionException {
        for (VastVersion vastVersion : values()) {
            if (vastVersion.getVersion().equals(version)) {
                return vastVersion;
            }
        }
        throw new UnsupportedVastVersionException("UnSupport vast version : " + version);
    }

    public String getVersion() {
        return version;
    }
}
