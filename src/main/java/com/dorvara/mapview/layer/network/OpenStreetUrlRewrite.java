package com.dorvara.mapview.layer.network;

/** Rewriter for URLs for the OpenStreetMap layer - creates the string for
 * asking for a tile.
 * 
 */
public class OpenStreetUrlRewrite implements IUrlRewrite {
    /**
     * The builder is static and shared, and each constructor call replaces it.
     */
    static private StringBuilder builder_;
    public OpenStreetUrlRewrite() {
        builder_ = new StringBuilder();
    }
    
    /**
     * Produces base/z/x/y.png. For example, x=3, y=5, z=4 gives "/4/3/5.png". force is ignored.
     */
    public String buildURL(long x, long y, long z, boolean force) {
        builder_.setLength(0);
        builder_.append("http://a.tile.openstreetmap.org");
        builder_.append("/" + Long.toString(z));
        builder_.append("/" + Long.toString(x));
        builder_.append("/" + Long.toString(y) + ".png");
        return builder_.toString();
    }
}
