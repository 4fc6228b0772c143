/*
 * Request and response model for a project, documented for OpenAPI through @Schema and checked by
 * Bean Validation. Of the fields, only path and ip carry @NotNull. Their messages are written as
 * "{Key}" so that WebExceptionHandler can strip the braces and resolve them against the Language
 * field of the same name. pattern, orientation and appControl start with explicit defaults, so a
 * freshly built object already holds LOCAL, Landscape and false. The remaining reference fields
 * start as null. The rest of the type is plain get/set access with no checks.
 */
package com.jf.serialscreen.service.info;

import com.jf.serialscreen.service.constant.EnumConstant;

import io.swagger.v3.oas.annotations.media.Schema;

import javax.validation.constraints.NotNull;

/**
 * 工程类
 */
@Schema(title = "工程结构", description = "工程结构")
public class ProjectInfo extends BaseEntity {
    @Schema(title = "IDE主线版本code", type = "int", defaultValue = "1")
    private int mainVersionCode;

    @Schema(title = "IDE小版本code", type = "int", defaultValue = "1")
    private int versionCode;

    /**
     * The compatible start and end codes are stored together as a pair, as the schema titles say,
     * but nothing here checks that the start is not above the end.
     */
    @Schema(title = "IDE兼容起始版本", type = "int", defaultValue = "1")
    private int ideCompatibleStartCode;

    @Schema(title = "IDE兼容结束版本", type = "int", defaultValue = "1")
    private int ideCompatibleEndCode;

    @Schema(title = "工程存放路径")
    @NotNull(message = "{ProjectPathBlank}")
    private String path;

    @Schema(title = "设备型号")
    private Device device;

    /**
     * As with path, only null fails. The failure text is taken from the IPBlank entry of the
     * bundle.
     */
    @Schema(title = "ip地址")
    @NotNull(message = "{IPBlank}")
    private String ip;

    /**
     * Defaults to LOCAL when the incoming data omits pattern. An explicit null from a caller or
     * from setPattern replaces the default.
     */
    @Schema(title = "协议类型", type = "enum", defaultValue = "LOCAL")
    private EnumConstant.ProxyPatternType pattern = EnumConstant.ProxyPatternType.LOCAL;

    @Schema(title = "设备ID")
    private String deviceId;

    @Schema(title = "设备的描述")
    private String deviceDescription;

    @Schema(title = "工程备注")
    private String remark;

    /**
     * Defaults to Landscape unless it is set. The setter accepts null.
     */
    @Schema(title = "方向", type = "enum", defaultValue = "Landscape")
    private EnumConstant.Orientation orientation = EnumConstant.Orientation.Landscape;

    /**
     * A primitive, so a missing value always reads as false and never as null.
     */
    @Schema(title = "是否app控制", type = "boolean", defaultValue = "false")
    private boolean appControl = false;

    @Schema(title = "账号")
    private String account;

    @Schema(title = "密码")
    private String password;

    public int getMainVersionCode() {
        return mainVersionCode;
    }

    public void setMainVersionCode(int mainVersionCode) {
        this.mainVersionCode = mainVersionCode;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public int getIdeCompatibleStartCode() {
        return ideCompatibleStartCode;
    }

    public void setIdeCompatibleStartCode(int ideCompatibleStartCode) {
        this.ideCompatibleStartCode = ideCompatibleStartCode;
    }

    public int getIdeCompatibleEndCode() {
        return ideCompatibleEndCode;
    }

    public void setIdeCompatibleEndCode(int ideCompatibleEndCode) {
        this.ideCompatibleEndCode = ideCompatibleEndCode;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public Device getDevice() {
        return device;
    }

    public void setDevice(Device device) {
        this.device = device;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    /**
     * Returns LOCAL unless setPattern has been called, including setPattern(null), which makes
     * this return null.
     */
    public EnumConstant.ProxyPatternType getPattern() {
        return pattern;
    }

    public void setPattern(EnumConstant.ProxyPatternType pattern) {
        this.pattern = pattern;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getDeviceDescription() {
        return deviceDescription;
    }

    public void setDeviceDescription(String deviceDescription) {
        this.deviceDescription = deviceDescription;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public EnumConstant.Orientation getOrientation() {
        return orientation;
    }

    public void setOrientation(EnumConstant.Orientation orientation) {
        this.orientation = orientation;
    }

    public boolean isAppControl() {
        return appControl;
    }

    public void setAppControl(boolean appControl) {
        this.appControl = appControl;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
