/*
 * Static registry for the one ProjectFunction implementation: register stores it and function
 * returns it, null until something registers, and a later register replaces the earlier one. The
 * interface lets callers create, open and check projects without depending on the service module.
 */
package com.jf.serialscreen.facade;

import com.jf.serialscreen.core.status.OperateStatus;
import com.jf.serialscreen.service.info.ProjectInfo;

import java.util.List;

/**
 * 工程功能门面，由打开工程的一方在启动时注册实现
 */
public class ProjectFacade {

    private static ProjectFunction function;

    public static void register(ProjectFunction projectFunction) {
        function = projectFunction;
    }

    public static ProjectFunction function() {
        return function;
    }

    /**
     * 工程功能
     */
    public interface ProjectFunction {

        /** 新建并打开工程，返回会话ID */
        OperateStatus create(ProjectInfo projectInfo);

        /** 工程文件已保存后的修改处理 */
        void edit(ProjectInfo projectInfo);

        /** 打开下载的工程，返回会话ID */
        OperateStatus download(String eaFilePath);

        /** 打开的工程是否已满 */
        boolean isProjectFull();

        /** 本机 IPv4 地址 */
        List<String> findLocal();
    }
}
