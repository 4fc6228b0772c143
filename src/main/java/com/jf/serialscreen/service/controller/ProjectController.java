/*
 * POST endpoints under project that create, edit, read, upload, download, close and save projects
 * under another name, copy images between projects, and list devices. Most calls delegate to
 * ProjectService, ProjectFacade or utility classes and wrap the results in OperateStatus. Errors
 * are handled differently per method. find turns any exception into a failure with FileError text.
 * saveAs returns failure statuses for its own checks but rethrows service errors as
 * RuntimeException. The other methods let exceptions propagate.
 */
package com.jf.serialscreen.service.controller;

import com.alibaba.fastjson.JSONObject;
import com.jf.serialscreen.core.session.SessionUtil;
import com.jf.serialscreen.core.status.OperateStatus;
import com.jf.serialscreen.facade.ProjectFacade;
import com.jf.serialscreen.service.info.ProjectInfo;
import com.jf.serialscreen.service.lang.Language;
import com.jf.serialscreen.service.service.ProjectService;
import com.jf.serialscreen.service.util.DeviceUtil;
import com.jf.serialscreen.service.util.FileUtil;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.Parameter;
import io.swagger.v3.oas.annotations.Parameters;
import io.swagger.v3.oas.annotations.tags.Tag;

import java.io.File;

import javax.validation.Valid;
import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotNull;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

/**
 * 工程相关接口
 */
@Tag(name = "工程相关接口")
@RestController
@RequestMapping(value = "project", method = RequestMethod.POST)
public class ProjectController {

    @Autowired
    private ProjectService projectService;

    /**
     * 新建工程
     */
    @ResponseBody
    @PostMapping("create")
    @Operation(summary = "新建工程")
    public OperateStatus create(@NotNull @Valid ProjectInfo projectInfo) {
        // create goes only through the facade, while edit calls both the service and the facade.
        return ProjectFacade.function().create(projectInfo);
    }

    /**
     * 修改工程
     */
    @ResponseBody
    @PostMapping("edit")
    @Operation(summary = "修改工程")
    public OperateStatus edit(@NotNull @Valid ProjectInfo projectInfo) throws Exception {
        // The service edit runs first and supplies the returned path; if it throws, the facade
        // edit is never reached.
        String path = projectService.edit(projectInfo);
        ProjectFacade.function().edit(projectInfo);
        return OperateStatus.success(path);
    }


    /**
     * 通过sid获取工程信息
     */
    @ResponseBody
    @PostMapping("find")
    @Operation(summary = "通过sid获取工程信息")
    public OperateStatus find() {
        try {
            // Any exception while reading the project data becomes a failure status instead of
            // propagating.
            return OperateStatus.success(projectService.getProjectData());
        } catch (Exception e) {
            return OperateStatus.failure(Language.getInstance().FileError);
        }
    }




    @ResponseBody
    @PostMapping("getDeviceInfos")
    @Operation(summary = "获取设备信息列表")
    public OperateStatus getDeviceInfo() {
        return OperateStatus.success(DeviceUtil.getDevices());
    }

    @ResponseBody
    @PostMapping("upload")
    @Operation(summary = "上传工程")
    public OperateStatus upload(@NotBlank String config) {
        return projectService.upload(config);
    }

    @ResponseBody
    @PostMapping("download")
    @Operation(summary = "下载工程")
    public OperateStatus download(String ip, String password, String path, boolean autoOpen) {
        return projectService.download(ip, password, path, autoOpen);
    }

    @ResponseBody
    @PostMapping("close")
    @Operation(summary = "关闭工程")
    public OperateStatus close() {
        // Closing only removes the session; no project data is saved here.
        SessionUtil.removeSession();
        return OperateStatus.defaultSuccess();
    }

    @ResponseBody
    @PostMapping("saveAs")
    @Operation(summary = "另存为工程")
    @Parameters({@Parameter(name = "name", description = "工程名称"),
                    @Parameter(name = "path", description = "另存为路径")})
    public OperateStatus saveAs(@NotBlank String name, @NotBlank String path) {
        // Starts as the default failure, and only the final branch sets status 0.
        OperateStatus status = OperateStatus.defaultFailure();
        // The target folder is path joined with name; if it already exists the result is a failure
        // with FileExists text.
        File projectFile = new File(path + File.separator + name);
        if (projectFile.exists()) {
            status.setMsg(Language.getInstance().FileExists);
        } else if (!FileUtil.checkSaveAsProjectPath(projectFile)) {
            status.setMsg(Language.getInstance().FileInFile);
        } else {
            try {
                projectService.saveAs(name, path);
            } catch (Exception e) {
                // Service errors are wrapped unchecked rather than returned as a failure status.
                throw new RuntimeException(e);
            }
            status.setStatus(0);
            // The success text comes from the core Language class, while the failure texts above
            // come from the service Language class.
            status.setMsg(com.jf.serialscreen.core.lang.Language.getInstance().OperationSussess);
        }
        return status;
    }


    @ResponseBody
    @PostMapping("copy/images")
    @Operation(summary = "跨工程拷贝图片", description = "跨工程拷贝图片，如图片重名则跳过不拷贝")
    @Parameters({@Parameter(name = "targetSession", description = "工程原始会话"),
            @Parameter(name = "imageNames", description = "需要拷贝的图片名称列表")})
    public OperateStatus copyImages(@NotBlank String targetSession, @NotBlank String imageNames) {
        // Blank imageNames parse as "[]", an empty list. Otherwise the value must be a JSON array
        // of strings, e.g. ["a.png","b.png"].
        return OperateStatus.success(projectService.copyImages(targetSession, JSONObject.parseArray(StringUtils.isBlank(imageNames) ? "[]" : imageNames, String.class)));
    }
}
