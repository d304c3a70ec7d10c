/*
 * Turns up to the first five stack frames into readable text. Each frame adds its class, file,
 * line number and method as "Label:value" entries. A null array yields an empty string, and null
 * frames are skipped.
 */
package com.dw.btime.base_library.utils;

import com.dw.core.utils.StackMsgUtils;

public class DWLogUtils extends StackMsgUtils {

    public static String getErrorMsg(StackTraceElement[] traces) {
        StringBuffer buffer = new StringBuffer();
        if (traces != null) {
            for (int i = 0; i < traces.length; i++) {
                // Caps the output at indexes 0 to 4, so a 20-frame trace produces five blocks.
                if (i >= 5) {
                    break;
                }
                StackTraceElement trace = traces[i];
                if (trace != null) {
                    buffer.append("ClassName" + ":" + trace.getClassName());
                    buffer.append("\n");
                    buffer.append("FileName" + ":" + trace.getFileName());
                    buffer.append("\n");
                    buffer.append("LineNumber" + ":" + trace.getLineNumber());
                    buffer.append("\n");
                    // No newline follows the method name, so the next frame's "ClassName" entry
                    // starts on the same line.
                    buffer.append("MethodName" + ":" + trace.getMethodName());
                }
            }
        }
        return buffer.toString();

    }
}
