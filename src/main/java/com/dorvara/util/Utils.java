package com.dorvara.util;

import android.os.Build;

public class Utils {
    /**
     * Whether the running SDK is Honeycomb (3.0) or later.
     */
    public static boolean hasHoneycomb() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }
}
