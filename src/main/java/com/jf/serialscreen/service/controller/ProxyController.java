/*
 * Exposes one POST endpoint, proxy/findLocal, which returns the facade's local search result
 * wrapped in a success status.
 */
package com.jf.serialscreen.service.controller;

import com.jf.serialscreen.core.status.OperateStatus;
import com.jf.serialscreen.facade.ProjectFacade;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

/**
 * 代理服务相关接口
 */
@Tag(name = "代理服务相关接口", description = "@author:jdoe")
@RestController
@RequestMapping(value = "proxy", method = RequestMethod.POST)
public class ProxyController {

    @ResponseBody
    @PostMapping("findLocal")
    @Operation(summary = "搜索本地IP")
    public OperateStatus findLocal() {
        // There is no failure branch: whatever findLocal returns is wrapped as success, and an
        // exception propagates.
        return OperateStatus.success(ProjectFacade.function().findLocal());
    }

}
