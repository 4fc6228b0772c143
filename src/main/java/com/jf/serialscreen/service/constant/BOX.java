/*
 * Port numbers for log, file and debug use, held as non-final statics.
 */
package com.jf.serialscreen.service.constant;

public class BOX {

    public static int LOG_PORT = 9301;
    public static int FILE_PORT = 9001;
    public static int DEBUG_PORT = 9002;

}
