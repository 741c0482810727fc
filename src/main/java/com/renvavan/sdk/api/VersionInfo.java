/*
 * Immutable record of build and version details, read from the engine builder through
 * getVersionInfo. The constructor stores its ten arguments in final fields, getters return them
 * unchanged, and toString prints them all in declaration order.
 */
package com.renvavan.sdk.api;

public final class VersionInfo {

    /**
     * Major, minor and patch numbers are shorts, so each must fit in the signed 16-bit range the
     * constructor is called with.
     */
    final short mMajorVersion;
    final short mMinorVersion;
    final short mPatchVersion;
    /**
     * Version name is kept as a separate string and is not built from the three numbers above, so
     * the two can disagree if supplied that way.
     */
    final String mVersionName;
    /**
     * Build number is an int, unlike the short version parts.
     */
    final int mBuildVersion;
    final String mBuildId;
    final String mBuildDate;
    final String mBuildHash;
    final String mBranchName;
    /**
     * Stored as a raw byte with no enum or mapping here; getEnvironment returns the number exactly
     * as it was passed.
     */
    final byte mEnvironment;

    public VersionInfo(
            short majorVersion,
            short minorVersion,
            short patchVersion,
            String versionName,
            int buildVersion,
            String buildId,
            String buildDate,
            String buildHash,
            String branchName,
            byte environment) {
        this.mMajorVersion = majorVersion;
        this.mMinorVersion = minorVersion;
        this.mPatchVersion = patchVersion;
        this.mVersionName = versionName;
        this.mBuildVersion = buildVersion;
        this.mBuildId = buildId;
        this.mBuildDate = buildDate;
        this.mBuildHash = buildHash;
        this.mBranchName = branchName;
        this.mEnvironment = environment;
    }

    public short getMajorVersion() {
        return mMajorVersion;
    }

    public short getMinorVersion() {
        return mMinorVersion;
    }

    public short getPatchVersion() {
        return mPatchVersion;
    }

    public String getVersionName() {
        return mVersionName;
    }

    public int getBuildVersion() {
        return mBuildVersion;
    }

    public String getBuildId() {
        return mBuildId;
    }

    public String getBuildDate() {
        return mBuildDate;
    }

    public String getBuildHash() {
        return mBuildHash;
    }

    public String getBranchName() {
        return mBranchName;
    }

    public byte getEnvironment() {
        return mEnvironment;
    }

    @Override
    public String toString() {
        // Strings are concatenated as given, so a null field prints as null rather than causing an
        // exception.
        return "VersionInfo{" +
                "mMajorVersion=" + mMajorVersion + "," +
                "mMinorVersion=" + mMinorVersion + "," +
                "mPatchVersion=" + mPatchVersion + "," +
                "mVersionName=" + mVersionName + "," +
                "mBuildVersion=" + mBuildVersion + "," +
                "mBuildId=" + mBuildId + "," +
                "mBuildDate=" + mBuildDate + "," +
                "mBuildHash=" + mBuildHash + "," +
                "mBranchName=" + mBranchName + "," +
                "mEnvironment=" + mEnvironment +
        "}";
    }

}
