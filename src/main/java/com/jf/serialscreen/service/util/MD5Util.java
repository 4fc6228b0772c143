/*
 * Streams the file through Spring's DigestUtils and returns its MD5 as 32 lowercase hex
 * characters; a missing file throws FileNotFoundException.
 */
package com.jf.serialscreen.service.util;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.springframework.util.DigestUtils;

/**
 * 文件 MD5
 */
public class MD5Util {

    /**
     * @return 文件内容的十六进制 MD5
     */
    public static String md5HashCode(String filePath) throws IOException {
        try (InputStream in = new FileInputStream(filePath)) {
            return DigestUtils.md5DigestAsHex(in);
        }
    }
}
