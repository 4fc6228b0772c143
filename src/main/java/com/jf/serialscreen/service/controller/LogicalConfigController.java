/*
 * Exposes one POST endpoint, jfFlow/saveJfFlowData, which passes a flow JSON string to
 * LogicalConfigService and returns the default success status. Exceptions from the service are not
 * caught here.
 */
package com.jf.serialscreen.service.controller;

import com.jf.serialscreen.core.status.OperateStatus;
import com.jf.serialscreen.service.service.LogicalConfigService;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

@Tag(name = "逻辑配置相关接口")
@RestController
@RequestMapping(value = "jfFlow", method = RequestMethod.POST)
public class LogicalConfigController {

    @Autowired
    private LogicalConfigService logicalConfigService;

    /**
     * 保存逻辑配置数据
     */
    @ResponseBody
    @PostMapping("saveJfFlowData")
    @Operation(summary = "保存逻辑配置数据")
    public OperateStatus saveJfFlowData(String flowJson) throws Exception {
        // flowJson has no binding annotation, so Spring binds it as an optional request parameter;
        // a missing parameter reaches the service as null.
        logicalConfigService.saveJfFlowData(flowJson);
        return OperateStatus.defaultSuccess();
    }

}
