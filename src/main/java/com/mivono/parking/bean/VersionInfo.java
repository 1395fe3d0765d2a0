/*
 * Read-only result of an update check: an int version, an int force flag and the download address
 * of the package.
 */
package com.mivono.parking.bean;

public class VersionInfo {
    private int version;
    private int isForce;
    private String downloadUrl;

    public int getVersion() {
        return version;
    }

    public int getIsForce() {
        return isForce;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }
}
