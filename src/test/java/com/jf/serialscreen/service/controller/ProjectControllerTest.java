/*
 * Drives the project endpoints end to end and checks each response against the files written under
 * the test directory. The tests cover creation and its refusals, editing the .ea file, the device
 * list, save-as, copying images between two open projects, and serving project images by session
 * id. OutputCaptureExtension lets one test read the service's printed output, because the
 * empty-name refusal is checked only by its 400 status and that text.
 */
package com.jf.serialscreen.service.controller;

import static org.assertj.core.api.Assertions.assertThat;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jf.serialscreen.service.ApiTestBase;
import com.jf.serialscreen.service.info.ProjectInfo;
import com.jf.serialscreen.service.lang.Language;

import java.io.File;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;

@ExtendWith(OutputCaptureExtension.class)
class ProjectControllerTest extends ApiTestBase {

    @Test
    void createWritesProjectAndOpensIt() throws Exception {
        String sid = create("demo");

        ProjectInfo ea = JSON.parseObject(Files.readString(projectFile("demo/demo.ea").toPath()), ProjectInfo.class);
        assertThat(ea.getName()).isEqualTo("demo");
        assertThat(ea.getDevice().getCode()).isEqualTo("SS-070");
        assertThat(projectFile("demo/ui/images/background.png")).exists();
        JSONObject data = call("/project/find", sid).getJSONObject("data");
        String propertiesId = data.getJSONObject("pageTree").getJSONObject("UIInfo").getString("id");
        // A new project's properties file, named by the UIInfo id, holds the literal text {}.
        assertThat(Files.readString(projectFile("demo/ui/" + propertiesId).toPath())).isEqualTo("{}");
        assertThat(data.getJSONObject("page")).isEmpty();
        // url is the project folder itself, while projectInfo.path is its parent, the directory
        // given at creation.
        assertThat(data.getString("url")).isEqualTo(projectFile("demo").getPath());
        assertThat(data.getJSONObject("projectInfo").getString("path")).isEqualTo(dir.toString());
    }

    @Test
    void createIsRefusedForExistingFolderAndEmptyName(CapturedOutput output) throws Exception {
        create("demo");
        // A second create with the same name and path must fail with status -1 and FilePathExist.
        JSONObject again = call("/project/create", null, "name", "demo", "path", dir.toString(), "ip", "127.0.0.1");
        assertThat(again.getIntValue("status")).isEqualTo(-1);
        assertThat(again.getString("msg")).isEqualTo(Language.getInstance().FilePathExist);

        // This request goes straight through mockMvc so that the 400 status itself can be
        // asserted.
        mockMvc.perform(post("/project/create").param("name", "").param("path", dir.toString()).param("ip", "1"))
                .andExpect(status().isBadRequest());
        assertThat(output.getOut()).contains(Language.getInstance().NameNotEmpty);
        // Neither refusal may leave a folder behind, so the test directory still holds only demo.
        assertThat(projectFile("")).isDirectory().satisfies(d -> assertThat(d.list()).containsExactly("demo"));
    }

    @Test
    void editSavesTheEaFile() throws Exception {
        String sid = create("demo");
        JSONObject result = call("/project/edit", sid, "name", "demo", "path", dir.toString(),
                "ip", "127.0.0.1", "remark", "edited", "device.code", "SS-101");

        // The response data is the path of the rewritten .ea file, and device.code binds as a
        // nested property, here changing SS-070 to SS-101.
        assertThat(result.getString("data")).isEqualTo(projectFile("demo/demo.ea").getPath());
        ProjectInfo ea = JSON.parseObject(Files.readString(projectFile("demo/demo.ea").toPath()), ProjectInfo.class);
        assertThat(ea.getRemark()).isEqualTo("edited");
        assertThat(ea.getDevice().getCode()).isEqualTo("SS-101");
    }

    @Test
    void deviceInfosListTheKnownModels() throws Exception {
        assertThat(call("/project/getDeviceInfos", null).getJSONArray("data"))
                .extracting(device -> ((JSONObject) device).getString("code")).contains("SS-070", "SS-101");
    }

    @Test
    void saveAsCopiesAndRewritesTheEaAndRefusesBadTargets() throws Exception {
        String sid = create("demo");
        File other = Files.createDirectories(dir.resolve("out")).toFile();

        // Status 0 marks success. The copy uses the new name for both its folder and its .ea file,
        // and the stored path becomes the target directory.
        assertThat(call("/project/saveAs", sid, "name", "copy", "path", other.getPath()).getIntValue("status")).isZero();
        ProjectInfo ea = JSON.parseObject(Files.readString(new File(other, "copy/copy.ea").toPath()), ProjectInfo.class);
        assertThat(ea.getName()).isEqualTo("copy");
        assertThat(ea.getPath()).isEqualTo(other.getPath());
        assertThat(new File(other, "copy/demo.ea")).doesNotExist();

        assertThat(call("/project/saveAs", sid, "name", "copy", "path", other.getPath()).getString("msg"))
                .isEqualTo(Language.getInstance().FileExists);
        // A target inside the source project is refused with FileInFile, and nothing is created
        // there.
        assertThat(call("/project/saveAs", sid, "name", "inner", "path", projectFile("demo/ui").getPath()).getString("msg"))
                .isEqualTo(Language.getInstance().FileInFile);
        assertThat(projectFile("demo/ui/inner")).doesNotExist();
    }

    @Test
    void copyImagesRenamesClashesAndSkipsSameContent() throws Exception {
        String sid = create("demo");
        String otherSid = create("other");
        // logo.png differs between the two projects, new.png exists only in other, and create made
        // background.png in both.
        FileUtils.write(projectFile("other/ui/images/logo.png"), "other logo", StandardCharsets.UTF_8);
        FileUtils.write(projectFile("demo/ui/images/logo.png"), "demo logo", StandardCharsets.UTF_8);
        FileUtils.write(projectFile("other/ui/images/new.png"), "new", StandardCharsets.UTF_8);

        // Images come from the targetSession project into this one. Only renamed files appear in
        // the result, so the clashing logo.png maps to logo(1).png, while background.png is
        // skipped and new.png keeps its name.
        JSONObject renamed = call("/project/copy/images", sid, "targetSession", otherSid,
                "imageNames", "[\"logo.png\",\"background.png\",\"new.png\"]").getJSONObject("data");

        assertThat(renamed).containsOnlyKeys("logo.png").containsEntry("logo.png", "logo(1).png");
        assertThat(projectFile("demo/ui/images/logo(1).png")).hasContent("other logo");
        assertThat(projectFile("demo/ui/images/logo.png")).hasContent("demo logo");
        assertThat(projectFile("demo/ui/images/new.png")).hasContent("new");
    }

    @Test
    void imageProxyServesBytesWithContentType() throws Exception {
        String sid = create("demo");
        byte[] image = Files.readAllBytes(projectFile("demo/ui/images/background.png").toPath());

        // The path after the session id is resolved under the project's ui folder, and the
        // response must carry image/png and the exact file bytes.
        mockMvc.perform(get("/images/" + sid + "/images/background.png"))
                .andExpect(status().isOk())
                .andExpect(content().contentType("image/png"))
                .andExpect(content().bytes(image));

        mockMvc.perform(get("/images/" + sid + "/images/nope.png")).andExpect(status().isNotFound());
        // URI.create keeps %2F encoded, so the escaping path arrives as given; reaching demo.ea
        // through ../.. must give 404, the same as a missing image.
        mockMvc.perform(get(URI.create("/images/" + sid + "/images/..%2F..%2Fdemo.ea"))).andExpect(status().isNotFound());
    }
}
