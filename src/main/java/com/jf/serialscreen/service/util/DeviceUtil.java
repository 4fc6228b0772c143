/*
 * Parses the classpath resource /device/devices.json, read as UTF-8, into a list of Device beans
 * on every call with no caching; read failures surface as UncheckedIOException.
 */
package com.jf.serialscreen.service.util;

import com.alibaba.fastjson.JSON;
import com.jf.serialscreen.service.info.Device;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.apache.commons.io.IOUtils;

/**
 * 设备型号列表，来自资源 device/devices.json
 */
public class DeviceUtil {

    public static List<Device> getDevices() {
        try (InputStream in = DeviceUtil.class.getResourceAsStream("/device/devices.json")) {
            return JSON.parseArray(IOUtils.toString(in, StandardCharsets.UTF_8), Device.class);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
