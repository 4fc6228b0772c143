/*
 * Tests uploading a project to a box and downloading it back, against a BoxStub standing in for
 * the box. BOX.FILE_PORT is a shared static that the tests point at a stub and restore afterwards.
 * The methods run in a fixed order because they share the stub, its storage folder and the
 * process-wide session count.
 */
package com.jf.serialscreen.service.controller;

import static org.assertj.core.api.Assertions.assertThat;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jf.serialscreen.core.session.SessionUtil;
import com.jf.serialscreen.service.ApiTestBase;
import com.jf.serialscreen.service.constant.BOX;
import com.jf.serialscreen.service.info.ProjectInfo;
import com.jf.serialscreen.service.lang.Language;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

import stubs.BoxStub;

/**
 * 上传到盒子与从盒子下载，盒子由 stubs/BoxStub 替代
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class BoxTransferTest extends ApiTestBase {

    /**
     * Password the stub requires; downloads pass it, or a wrong one to test refusal.
     */
    private static final String PASSWORD = "box-pass";

    @TempDir
    static Path boxRoot;

    private static BoxStub box;

    private static int filePort;

    @BeforeAll
    static void startBox() throws IOException {
        // Started with 0 as the port; the port it actually listens on comes from getPort and
        // replaces BOX.FILE_PORT for the whole class.
        box = new BoxStub(0, PASSWORD, boxRoot.resolve("box"));
        box.start();
        // The previous value is kept so stopBox can restore it for other test classes in the same
        // JVM.
        filePort = BOX.FILE_PORT;
        BOX.FILE_PORT = box.getPort();
    }

    @AfterAll
    static void stopBox() {
        box.stop();
        BOX.FILE_PORT = filePort;
    }

    private JSONObject download(String password, String path, boolean autoOpen) throws Exception {
        return call("/project/download", null, "ip", "127.0.0.1", "password", password, "path", path,
                "autoOpen", Boolean.toString(autoOpen));
    }

    private static List<String> entries(ZipInputStream zip) throws IOException {
        List<String> names = new ArrayList<>();
        // Collects entry names in stream order until getNextEntry returns null at the end of the
        // archive.
        for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
            names.add(entry.getName());
        }
        return names;
    }

    @Test
    @Order(1)
    void uploadPacksTheProjectAndDownloadOpensItBack() throws Exception {
        String sid = create("demo");
        // The properties file is named after the UIInfo id in the page tree, so that id is read
        // from the find reply.
        String propertiesId = call("/project/find", sid).getJSONObject("data")
                .getJSONObject("pageTree").getJSONObject("UIInfo").getString("id");
        // Sets a background image on page p1; the uibase.zip check below expects that image packed
        // under uibase/images.
        call("/page/saveProperties", sid, "properties", "[{\"id\":\"p1\",\"properties\":{\"bg\":{\"image\":\"background.png\"}}}]");

        assertThat(call("/project/upload", sid, "config", "{\"baud\":9600}").getIntValue("status")).isZero();

        Path kept = boxRoot.resolve("box");
        // The stub stores what it receives under box; bin.zip must hold the project file, the
        // upload config byte for byte, the page tree, the properties file and runtime scripts,
        // with a nested uibase.zip.
        try (ZipFile bin = new ZipFile(kept.resolve("bin.zip").toFile())) {
            assertThat(bin.stream().map(ZipEntry::getName).collect(Collectors.toList())).contains("bin/project",
                    "bin/config", "bin/uiInfo", "bin/ui/" + propertiesId, "bin/ui/SUIServer.umd.js", "bin/uibase.zip");
            assertThat(new String(bin.getInputStream(bin.getEntry("bin/config")).readAllBytes())).isEqualTo("{\"baud\":9600}");
            assertThat(JSON.parseObject(new String(bin.getInputStream(bin.getEntry("bin/project")).readAllBytes()))
                    .getString("deviceCode")).isEqualTo("SS-070");
            assertThat(entries(new ZipInputStream(bin.getInputStream(bin.getEntry("bin/uibase.zip"))))).contains(
                    "uibase/images/background.png", "uibase/sui/sui-global/SUIGlobal.umd.js",
                    "uibase/sui/sui-runtime/SUIRuntime.umd.js", "uibase/sui/sui-server/SUIServer.umd.js");
        }
        try (ZipFile source = new ZipFile(kept.resolve("demo.zip").toFile())) {
            assertThat(source.getEntry("demo/demo.ea")).isNotNull();
        }
        // Uploading must leave the project folder as it was, holding only demo.ea and ui.
        assertThat(projectFile("demo").list()).containsExactlyInAnyOrder("demo.ea", "ui");

        File target = Files.createDirectories(dir.resolve("dl")).toFile();
        // Saved so the test can check that exactly one new session appears: only the autoOpen
        // download opens one.
        int sessions = SessionUtil.count();
        assertThat(download(PASSWORD, target.getPath(), true).getIntValue("status")).isZero();
        assertThat(download(PASSWORD, target.getPath(), false).getIntValue("status")).isZero();

        // Downloading demo twice into the same folder gives the second copy the first free name,
        // demo(1).
        assertThat(target.list()).containsExactlyInAnyOrder("demo", "demo(1)");
        ProjectInfo ea = JSON.parseObject(Files.readString(new File(target, "demo(1)/demo.ea").toPath()), ProjectInfo.class);
        // The downloaded .ea records the folder it was downloaded into.
        assertThat(ea.getPath()).isEqualTo(target.getPath());
        // The saved properties list comes back as a map keyed by page id.
        assertThat(new File(target, "demo/ui/" + propertiesId)).hasContent("{\"p1\":{\"bg\":{\"image\":\"background.png\"}}}");
        assertThat(SessionUtil.count()).isEqualTo(sessions + 1);
    }

    @Test
    @Order(2)
    void uploadToAnUnreachableBoxFailsAndCleansUp() throws Exception {
        String sid = create("demo");
        call("/project/find", sid);
        int closedPort;
        // Binds a free port and closes it at once, so nothing listens there when the upload tries
        // to connect.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        BOX.FILE_PORT = closedPort;
        try {
            JSONObject result = call("/project/upload", sid, "config", "");
            assertThat(result.getIntValue("status")).isEqualTo(-1);
            assertThat(result.getString("msg")).isEqualTo(Language.getInstance().DownloadNetworkUnreachable);
        } finally {
            BOX.FILE_PORT = box.getPort();
        }
        // A failed upload must also leave only demo.ea and ui behind.
        assertThat(projectFile("demo").list()).containsExactlyInAnyOrder("demo.ea", "ui");
    }

    @Test
    @Order(3)
    void downloadRefusesWrongPasswordEmptyBoxAndFullProjects() throws Exception {
        String path = dir.toString();
        // The wrong-password message is compared as fixed English text, not through Language.
        assertThat(download("wrong", path, false).getString("msg")).isEqualTo("Wrong box password");

        // A second stub over an empty folder stands for a box with nothing to download.
        BoxStub emptyBox = new BoxStub(0, PASSWORD, boxRoot.resolve("empty"));
        emptyBox.start();
        BOX.FILE_PORT = emptyBox.getPort();
        try {
            assertThat(download(PASSWORD, path, false).getString("msg")).isEqualTo(Language.getInstance().NoDownloadProjectSource);
        } finally {
            emptyBox.stop();
            BOX.FILE_PORT = box.getPort();
        }

        String sid = create("p");
        // Creates projects until 10 sessions exist, counting any that earlier tests left open; for
        // example with 4 open, p4 to p9 are created.
        for (int i = SessionUtil.count(); i < 10; i++) {
            create("p" + i);
        }
        assertThat(download(PASSWORD, path, true).getString("msg")).isEqualTo(Language.getInstance().DownloadProjectFull);
        // A refused download must not write into dir, so every entry there is one of this method's
        // p projects.
        assertThat(dir.toFile().list()).allMatch(name -> name.startsWith("p"));

        // Closing one session frees a slot, so the same download then succeeds.
        call("/project/close", sid);
        assertThat(download(PASSWORD, path, true).getIntValue("status")).isZero();
    }
}
