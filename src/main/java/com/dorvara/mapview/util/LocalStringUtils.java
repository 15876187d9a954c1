/*
 * Counts the lines of a string as one more than its number of '\n' characters.
 */
package com.dorvara.mapview.util;

public class LocalStringUtils {
    public static int lines(String line) {
        int count = 1, c = 0;
        while (true) {
            c = line.indexOf('\n', c);
            if (c == -1) {
                return count;
            }

            count += 1;
            c += 1;
        }

    }
}
