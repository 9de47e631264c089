package com.lanvizo.solrito.model;

/**
 * The newest app version as api/member/app_version answers it.
 */
public class Version {
    public String version;

    public String getVersion() {
        return version;
    }
}
