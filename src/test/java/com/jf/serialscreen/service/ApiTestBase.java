/*
 * Base for API tests that boot the whole service on a random port and drive its controllers
 * through MockMvc. The helpers post form requests, send the session ID in the sid header that
 * SessionFilter reads, and parse the OperateStatus JSON reply; create makes a project under the
 * per-test temporary folder and returns its session ID.
 */
package com.jf.serialscreen.service;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.nio.file.Path;

import org.junit.jupiter.api.io.TempDir;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

/**
 * 接口测试：启动整个服务，通过控制器调用
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
@AutoConfigureMockMvc
public abstract class ApiTestBase {

    @Autowired
    protected MockMvc mockMvc;

    @TempDir
    protected Path dir;

    /** POST 表单，params 为名称、值交替，返回 OperateStatus 的 JSON */
    protected JSONObject call(String url, String sid, String... params) throws Exception {
        MockHttpServletRequestBuilder request = post(url);
        if (sid != null) {
            request.header("sid", sid);
        }
        // Names and values alternate, so call(url, sid, "name", "demo") sends name=demo.
        for (int i = 0; i < params.length; i += 2) {
            request.param(params[i], params[i + 1]);
        }
        // Expects HTTP 200 even for failed operations, because failure is reported through the
        // status field of the body.
        String body = mockMvc.perform(request).andExpect(status().isOk()).andReturn().getResponse().getContentAsString();
        return JSON.parseObject(body);
    }

    /** 新建工程，返回会话ID */
    protected String create(String name) throws Exception {
        // device.code binds the nested device code; SS-070 is the value the upload test later
        // expects in the packed project file.
        JSONObject result = call("/project/create", null, "name", name, "path", dir.toString(),
                "ip", "127.0.0.1", "device.code", "SS-070");
        return result.getString("data");
    }

    protected File projectFile(String relative) {
        return dir.resolve(relative).toFile();
    }
}
