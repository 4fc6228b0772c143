package com.jf.serialscreen.service.util;

import java.io.File;

/**
 * 工程文件夹中的文件路径
 */
public class FilePath {

    /** 页面树 */
    public static final String INTERFACE_INFO_PATH = "ui" + File.separator + "uiInfo";

    /** 逻辑配置 */
    public static final String FLOW_CONFIG_INFO_PATH = "flow" + File.separator + "jfFlow";

}
