package com.synetec.coreutils;

import java.util.List;

/**
 * Utility functions for strings.
 */
public class StringUtils {

    /**
     * Joins the parts with nothing between them, so "a", "b" gives "ab".
     */
    public static String join(List<String> parts) {
        return join(parts, "");
    }

    /**
     * Joins the parts with the separator between them, so "a", "b" and ", " give "a, b".
     */
    public static String join(List<String> parts, String separator) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < parts.size(); i++) {
            if (i > 0)
                builder.append(separator);
            builder.append(parts.get(i));
        }
        return builder.toString();
    }
}
