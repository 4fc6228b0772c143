/*
 * Serves one image from the current session's project folder. It binds the session id from the
 * URL, builds the path under ui/images, and streams the file to the response. The content type is
 * chosen from the file extension. If opening or reading fails, the error is logged and the
 * response status is set to 404.
 */
package com.jf.serialscreen.service.controller;

import com.jf.serialscreen.core.session.SessionUtil;
import com.jf.serialscreen.core.session.WebSession;
import com.jf.serialscreen.service.util.ContentTypeUtil;

import io.swagger.v3.oas.annotations.tags.Tag;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 工程图片代理控制器
 */
@Tag(name = "工程图片代理控制器", description = "工程图片代理控制器")
@RestController
@RequestMapping("images")
public class ImageProxyController {
    private static final Logger logger = LoggerFactory.getLogger(ImageProxyController.class);

    @GetMapping("{sid}/images/{name}")
    public void getImage(@PathVariable String sid, @PathVariable String name, HttpServletResponse response) {
        // The sid must be bound before getSession so that the lookup reads this request's session.
        SessionUtil.setSessionId(sid);
        WebSession session = SessionUtil.getSession();
        String projectPath = session.getProjectPath();
        // new File(name).getName() keeps only the last path segment, so "a/b.png" resolves to
        // b.png inside the images folder.
        String imagePath = projectPath + File.separator + "ui" + File.separator + "images" + File.separator + new File(name).getName();
        try(FileInputStream fs = new FileInputStream(imagePath)) {
            // The text after the last dot; with no dot lastIndexOf returns -1, so the whole name
            // is used, e.g. "logo" gives "logo".
            String extension = name.substring(name.lastIndexOf(".") + 1);
            response.setContentType(ContentTypeUtil.getContentType(extension));
            ServletOutputStream os = response.getOutputStream();
            byte[] buffer = new byte[1024];
            int length;
            // Copies in 1 KB chunks until read returns -1 at end of file.
            while((length = fs.read(buffer)) > 0) {
                os.write(buffer, 0, length);
            }
            os.close();
        } catch(IOException e) {
            logger.error("Proxy image resource failed:" + sid + File.separator + name, e);
            response.setStatus(HttpServletResponse.SC_NOT_FOUND);
        }
    }
}
