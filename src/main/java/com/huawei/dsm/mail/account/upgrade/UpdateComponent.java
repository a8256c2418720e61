package com.huawei.dsm.mail.account.upgrade;

/**
 * One component of the update server's answer: a newer build of the app, and the address its
 * package is downloaded from.
 */
public class UpdateComponent {
    private String name;
    /**
     * version and versionID are stored separately, and only version has a getter.
     */
    private String version;
    private String versionID;
    private String description;
    private String url;
    /**
     * Defaults to false, so a component whose setter is never called counts as a check the user
     * asked for.
     */
    private boolean autoUpgrade;

    public void setName(String name) {
        this.name = name;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setVersionID(String versionID) {
        this.versionID = versionID;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * @return the folder of the package, ending with "/"
     */
    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * @return whether the check ran by itself rather than at the user's request; such a check
     *         prompts only once for each version
     */
    public boolean isAutoUpgrade() {
        return autoUpgrade;
    }

    public void setAutoUpgrade(boolean autoUpgrade) {
        this.autoUpgrade = autoUpgrade;
    }
}
