/*
 * Returns a random UUID as 32 hex characters with the dashes removed.
 */
package com.jf.serialscreen.service.util;

import java.util.UUID;

public class UUIDUtil {

    public static String getUUID() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
