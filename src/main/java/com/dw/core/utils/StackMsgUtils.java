/*
 * Renders a throwable's full stack trace into a string through a PrintWriter over a StringWriter;
 * null gives an empty string.
 */
package com.dw.core.utils;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * 异常堆栈转字符串
 */
public class StackMsgUtils {

    public static String getStackTraceString(Throwable throwable) {
        if (throwable == null) {
            return "";
        }
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        throwable.printStackTrace(pw);
        pw.flush();
        return sw.toString();
    }
}
