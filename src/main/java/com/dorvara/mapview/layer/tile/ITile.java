package com.dorvara.mapview.layer.tile;

import android.graphics.Canvas;
import android.graphics.RectF;

import com.dorvara.mapview.layer.collision.IRectCollisionDetect;

/**
 * Basic unit of the map view - can be encapsulated by anything with underlying
 * implementation.
 * 
 */
public abstract class ITile {
    /**
     * One builder is shared by every getHash call, so getHash must not run on two threads at once.
     */
    private static StringBuilder builder_;

    /**
     * Lazy loading for StringBuilder - used for getting the hash, mainly. The
     * builder is shared and reused across calls.
     * @return The StringBuilder of a hash.
     */
    private static StringBuilder getBuilder() {
        if (builder_ == null) {
            builder_ = new StringBuilder();
        }
        return builder_;
    }

    /**
     * I expect that since a tile should be able to draw on source as well as
     * scaled, this is the right place to have such a function.
     * 
     * @param canvas Canvas to draw in.
     * @param dx X offset.
     * @param dy Y offset.
     */
    public abstract void draw(Canvas canvas, float dx, float dy);
    /**
     * I expect that since a tile should be able to draw on source as well as
     * scaled, this is the right place to have such a function.
     * 
     * @param dst Rectangle to write into.
     * @param src Source for data to write.
     * @param canvas Canvas to draw in.
     */
    public abstract void draw(Canvas canvas, RectF src, RectF dst);

    public abstract void addObject(double x, double y, IRectCollisionDetect detect);

    /**
     * Static method for "generating" a hash for a tile, given x,y and zoom.
     * @param x X position.
     * @param y Y position.
     * @param zoom Zoom level.
     * @return Hashed string representing the tile.
     */
    public static String getHash(long x, long y, long zoom) {
        // x=3, y=5, zoom=4 gives "3-5-4", and -1, -1, -1 gives "-1--1--1". The result is a new
        // String, so reusing the builder does not change keys already returned.
        StringBuilder sb = getBuilder();
        sb.setLength(0);
        long [] arr = {x, y, zoom};

        for (int i = 0; i < arr.length; i++) {
            sb.append(arr[i]);
            if (i + 1 < arr.length) {
                sb.append("-");
            }
        }
        return sb.toString();
    }
}
