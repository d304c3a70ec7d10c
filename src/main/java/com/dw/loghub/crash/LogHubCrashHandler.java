package com.dw.loghub.crash;

import java.io.PrintWriter;
import java.io.StringWriter;

public class LogHubCrashHandler {

    /**
     * 异常的调用栈(含cause)，throwable为null时返回空串
     */
    public static String logCallStack(Throwable throwable) {
        if (throwable == null) {
            return "";
        }
        StringWriter writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        throwable.printStackTrace(printWriter);
        printWriter.flush();
        printWriter.close();
        return writer.toString();
    }
}
