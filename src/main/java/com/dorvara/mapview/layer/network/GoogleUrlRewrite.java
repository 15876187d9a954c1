/*
 * Builds a Google tile URL by appending the zoom, x and y as query parameters to a fixed base
 * address.
 */
package com.dorvara.mapview.layer.network;

/** Supplier for URLs for Google maps tiles.
 * 
 */
public class GoogleUrlRewrite implements IUrlRewrite {
    static private StringBuilder builder_;
    public GoogleUrlRewrite() {
        builder_ = new StringBuilder();
    }
    
    public String buildURL(long x, long y, long z, boolean force) {
        // The builder is static and reused on each call. For x=3, y=5, z=4 the base gets
        // "&z=4&x=3&y=5".
        builder_.setLength(0);
        builder_.append("https://mts0.google.com/vt/hl=he&src=api&s="); 
        builder_.append("&z=" + Long.toString(z));
        builder_.append("&x=" + Long.toString(x));
        builder_.append("&y=" + Long.toString(y));
        return builder_.toString();
    }
}
