/*
 * Looks up the media type for a file extension through Spring's MediaTypeFactory, for example png
 * gives image/png, and falls back to application/octet-stream for unknown extensions.
 */
package com.jf.serialscreen.service.util;

import org.springframework.http.MediaType;
import org.springframework.http.MediaTypeFactory;

/**
 * 由扩展名得到内容类型
 */
public class ContentTypeUtil {

    public static String getContentType(String extension) {
        return MediaTypeFactory.getMediaType("file." + extension)
                .orElse(MediaType.APPLICATION_OCTET_STREAM)
                .toString();
    }
}
