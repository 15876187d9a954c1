/*
 * Converts tile x, y and zoom into a Bing tile through TileConverter and puts its string form
 * between a fixed host path and a fixed query string to make the tile URL.
 */
package com.dorvara.mapview.layer.network;

import com.dorvara.mapview.layer.tile.TileConverter;

/** Supplier for URLs for Bing maps tiles.
 * 
 */
public class BingUrlRewrite implements IUrlRewrite {
    private StringBuilder builder_;
    private TileConverter converter_;

    public BingUrlRewrite() {
        builder_ = new StringBuilder();
        converter_ = new TileConverter();
    }
    
    public String buildURL(long x, long y, long z, boolean force) {
        // The builder belongs to this instance and is reused on each call, so it is emptied first;
        // toString returns a new String.
        builder_.setLength(0);
        TileConverter.BingTile tile = converter_.toBingTile(x, y, z);
        builder_.append("http://ak.dynamic.t1.tiles.virtualearth.net/comp/"
                + "ch/" + tile.get());
        builder_.append("?it=G,VE,BX,L,LA");
        return builder_.toString();
    }
}
