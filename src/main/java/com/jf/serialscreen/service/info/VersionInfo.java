/*
 * Exposes version and compatibility codes, read from the versioninfo.* configuration properties,
 * through static getters. Spring builds the single component and injects each @Value field. The
 * @PostConstruct hook then publishes that instance to a static field, which every static getter
 * reads. Any getter called before the bean is initialised sees a null instance and throws
 * NullPointerException.
 */
package com.jf.serialscreen.service.info;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * 版本相关信息 
 */
@Component
public class VersionInfo {

    /** 主版本号 */
    @Value("${versioninfo.ideMainVersionCode}")
    private int ideMainVersionCode;

    /** IDE版本code */
    @Value("${versioninfo.ideVersionCode}")
    private int ideVersionCode;

    /** 当前版号 */
    @Value("${versioninfo.version}")
    private String version;

    /** cms兼容起始版本 */
    @Value("${versioninfo.cmsCompatibleStartCode}")
    private int cmsCompatibleStartCode;

    /** cms兼容结束版本 */
    @Value("${versioninfo.cmsCompatibleEndCode}")
    private int cmsCompatibleEndCode;

    /** ide兼容起始版本 */
    @Value("${versioninfo.ideCompatibleStartCode}")
    private int ideCompatibleStartCode;

    /** ide兼容结束版本 */
    @Value("${versioninfo.ideCompatibleEndCode}")
    private int ideCompatibleEndCode;

    /** app兼容起始版本 */
    @Value("${versioninfo.appCompatibleStartCode}")
    private int appCompatibleStartCode;

    /** app兼容结束版本 */
    @Value("${versioninfo.appCompatibleEndCode}")
    private int appCompatibleEndCode;

    /**
     * Set only by init. If Spring ever created a second instance, the last one initialised would
     * win.
     */
    private static VersionInfo versionInfo;

    @PostConstruct
    public void init() {
        VersionInfo.versionInfo = this;
    }

    /**
     * The static getters do no caching or conversion of their own. Each reads the injected field
     * of the published instance on every call.
     */
    public static int getIdeMainVersionCode() {
        return versionInfo.ideMainVersionCode;
    }

    public static int getIdeVersionCode() {
        return versionInfo.ideVersionCode;
    }

    public static String getVersion() {
        return versionInfo.version;
    }

    public static int getCmsCompatibleStartCode() {
        return versionInfo.cmsCompatibleStartCode;
    }

    public static int getCmsCompatibleEndCode() {
        return versionInfo.cmsCompatibleEndCode;
    }

    public static int getIdeCompatibleStartCode() {
        return versionInfo.ideCompatibleStartCode;
    }

    public static int getIdeCompatibleEndCode() {
        return versionInfo.ideCompatibleEndCode;
    }

    public static int getAppCompatibleStartCode() {
        return versionInfo.appCompatibleStartCode;
    }

    public static int getAppCompatibleEndCode() {
        return versionInfo.appCompatibleEndCode;
    }

}
