package com.naver.plug.cafe.util;

import java.io.File;

public class FileUtils {
    /** The extension without the dot, lower case; "" when the name has none. */
    public static String getExtension(File file) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1).toLowerCase(java.util.Locale.US);
    }
}
