/*
 * Carries a version's code, name, URL and description text.
 */
package com.talririo.live2dviewerex.entity;

public class VersionData {
    public int versionCode;
    public String versionName;
    public String url;
    public String description;
}
