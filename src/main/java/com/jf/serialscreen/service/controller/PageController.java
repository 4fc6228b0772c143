/*
 * POST endpoints under page that save and read the page tree, delete a page and save page
 * properties. The three writes pass their raw string parameters to PageService and return the
 * default success status. The read returns the tree from CacheDataUtil for the current session and
 * does not go through the service.
 */
package com.jf.serialscreen.service.controller;

import com.jf.serialscreen.core.session.SessionUtil;
import com.jf.serialscreen.core.status.OperateStatus;
import com.jf.serialscreen.service.service.PageService;
import com.jf.serialscreen.service.util.CacheDataUtil;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

/**
 * 页面相关接口
 */
@Tag(name = "页面相关接口")
@RestController
@RequestMapping(value = "page", method = RequestMethod.POST)
public class PageController {

    @Autowired
    private PageService pageService;
    /*
     * @Description 保存编辑页面树结构
     */
    @ResponseBody
    @PostMapping("savePageTree")
    @Operation(summary = "保存，编辑页面树结构")
    public OperateStatus savePageTree(String treeData) throws Exception {
        pageService.savePageTree(treeData);
        return OperateStatus.defaultSuccess();
    }

    /*
     * @Description 获取页面树结构
     */
    @ResponseBody
    @PostMapping("getPageTree")
    @Operation(summary = "获取页面树结构")
    public OperateStatus getPageTree() {
        // The session comes from SessionUtil, not from a request parameter.
        return OperateStatus.success(CacheDataUtil.getPage(SessionUtil.getSession()));
    }

    @ResponseBody
    @PostMapping("delPage")
    @Operation(summary = "删除页面")
    public OperateStatus deletePage(String pageId) throws Exception {
        // Any exception from the service propagates instead of becoming a failure status.
        pageService.deletePage(pageId);
        return OperateStatus.defaultSuccess();
    }

    @ResponseBody
    @PostMapping("saveProperties")
    @Operation(summary = "保存页面属性值")
    public OperateStatus saveProperties(String properties) throws Exception {
        pageService.saveProperties(properties);
        return OperateStatus.defaultSuccess();
    }

}
