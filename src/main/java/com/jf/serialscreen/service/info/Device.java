/*
 * Device model entry with a code and a display name, parsed from the device list JSON by
 * DeviceUtil and described for the OpenAPI schema.
 */
package com.jf.serialscreen.service.info;

import io.swagger.v3.oas.annotations.media.Schema;

/**
 * 设备型号
 */
@Schema(title = "设备型号")
public class Device {

    @Schema(title = "型号编码")
    private String code;

    @Schema(title = "型号名称")
    private String name;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
