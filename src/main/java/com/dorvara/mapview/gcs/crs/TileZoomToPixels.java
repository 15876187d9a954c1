/*
 * Gives the pixel size at a zoom as tileSize * scale^zoom. With tileSize 256 and scale 2, zoom 3
 * gives 256 * 8 = 2048.
 */
package com.dorvara.mapview.gcs.crs;

public class TileZoomToPixels implements IZoomToPixels {
    public TileZoomToPixels(int tileSize, int scale) {
        tileSize_ = tileSize;
        scale_ = scale;
    }

    public double pixelsAtZoom(int zoom) {
        return tileSize_ * Math.pow(scale_, zoom);
    }

    private int tileSize_;
    private int scale_;
}
