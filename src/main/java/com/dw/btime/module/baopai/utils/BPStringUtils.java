/*
 * Two string helpers: one turns escaped newline sequences into real newlines, the other tests text
 * for letters or certain punctuation.
 */
package com.dw.btime.module.baopai.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BPStringUtils {
    public static String formatNewLineChar(String content) {
        // Looks for the two characters backslash and n, not a newline; a null content throws.
        if (content.contains("\\n")) {
            return content.replaceAll("\\\\n", "\n");
        } else {
            return content;
        }
    }

    public static boolean isSpecLetter(String content) {
        String regex = "[a-zA-Z：:=——……“”《》「」 ]";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(content);
        // find() succeeds on any single matching character anywhere, so "1a" returns true.
        if (matcher.find()) {
            return true;
        }
        if (content.equals("\"")) {
            return true;
        }
        return false;
    }
}
