/*
 * Exercises the page endpoints through the shared test helpers. Each test creates a fresh project
 * named demo and posts data under the returned session id. It then checks both what the service
 * reads back and the file written inside the project folder, which ties the HTTP response to the
 * on-disk format.
 */
package com.jf.serialscreen.service.controller;

import static org.assertj.core.api.Assertions.assertThat;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jf.serialscreen.service.ApiTestBase;

import java.nio.file.Files;

import org.junit.jupiter.api.Test;

class PageControllerTest extends ApiTestBase {

    @Test
    void pageTreeIsSavedAndReadBack() throws Exception {
        String sid = create("demo");
        String tree = "{\"UIInfo\":{\"id\":\"ui1\",\"name\":\"UI\"},\"Page\":[{\"id\":\"p1\",\"homePage\":true}]}";

        call("/page/savePageTree", sid, "treeData", tree);

        // Both sides are parsed before comparing, so key order and whitespace in the response or
        // the stored file do not matter.
        assertThat(call("/page/getPageTree", sid).getJSONObject("data")).isEqualTo(JSON.parseObject(tree));
        assertThat(JSON.parseObject(Files.readString(projectFile("demo/ui/uiInfo").toPath()))).isEqualTo(JSON.parseObject(tree));
    }

    @Test
    void propertiesAreSavedAndOnePageDeleted() throws Exception {
        String sid = create("demo");
        // The UIInfo id names the file under ui/ that holds page properties, so it is read from
        // the project instead of being fixed.
        String propertiesId = call("/project/find", sid).getJSONObject("data")
                .getJSONObject("pageTree").getJSONObject("UIInfo").getString("id");

        call("/page/saveProperties", sid, "properties",
                "[{\"id\":\"p1\",\"properties\":{\"x\":1}},{\"id\":\"p2\",\"properties\":{\"x\":2}}]");
        call("/page/delPage", sid, "pageId", "p1");

        JSONObject saved = JSON.parseObject(Files.readString(projectFile("demo/ui/" + propertiesId).toPath()));
        // Of the two saved entries only p2 survives deleting p1, and find must serve that same map
        // under page.
        assertThat(saved).containsOnlyKeys("p2");
        assertThat(call("/project/find", sid).getJSONObject("data").getJSONObject("page")).isEqualTo(saved);
    }

    @Test
    void logicFlowIsSavedAndFound() throws Exception {
        String sid = create("demo");

        call("/jfFlow/saveJfFlowData", sid, "flowJson", "{\"nodes\":[{\"id\":\"n1\"}]}");

        // hasContent compares exact text, so the flow JSON has to be stored verbatim.
        assertThat(projectFile("demo/flow/jfFlow")).hasContent("{\"nodes\":[{\"id\":\"n1\"}]}");
        assertThat(call("/project/find", sid).getJSONObject("data").getJSONObject("jfFlow").getJSONArray("nodes"))
                .hasSize(1);
    }
}
