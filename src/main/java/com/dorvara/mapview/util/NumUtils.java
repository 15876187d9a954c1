/*
 * Formats a double truncated toward zero, not rounded, to prec decimals: 2.678 with prec 2 becomes
 * 2.67.
 */
package com.dorvara.mapview.util;

public class NumUtils {
    public static String toString(double d, int prec) {
        return Double.toString(((long) (d * Math.pow(10, prec))) / Math.pow(10, prec));
    }
}
