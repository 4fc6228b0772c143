/*
 * Reads the language code from the JVM system property lang, falling back to en, and formats
 * message patterns with MessageFormat.
 */
package com.jf.serialscreen.core.lang;

import java.text.MessageFormat;

/**
 * 语言设置：JVM 属性 lang，默认 en
 */
public class LanguageUtil {

    public static String getLanguage() {
        return System.getProperty("lang", "en");
    }

    public static String format(String pattern, Object[] args) {
        return MessageFormat.format(pattern, args);
    }
}
