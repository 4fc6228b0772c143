/*
 * Plain bean for the project file carried in an uploaded package, with ID, name, device code and
 * version exposed through getters and setters.
 */
package com.jf.serialscreen.info.project;

/**
 * 上传包中的 project 文件
 */
public class ProjectInfo {

    private String id;

    private String name;

    private String deviceCode;

    private String version;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDeviceCode() {
        return deviceCode;
    }

    public void setDeviceCode(String deviceCode) {
        this.deviceCode = deviceCode;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
