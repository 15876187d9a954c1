/*
 * Stands in as a tile source that never supplies a tile. getTile returns null for any coordinates
 * and options, clearTiles does nothing, and setLayer only stores the layer.
 */
package com.dorvara.mapview.layer.tile;

import android.content.Context;
import android.graphics.Bitmap;

import com.dorvara.mapview.layer.ILayerControllable;
import com.dorvara.mapview.layer.TileLayer;

/**
 * Tile source used for nothing - all requests, whatever their details, return
 * no tile.
 * 
 */
public class EmptyTileSource implements ITileSource {

    private Bitmap emptyBitmap_;
    private BitmapTile emptyTile_;
    private ILayerControllable layer_;
    private Context context_;

    public EmptyTileSource(Context context) {
        context_ = context;
        emptyTile_ = new BitmapTile(-1,-1,-1,emptyBitmap_);
    }

    @Override
    public BitmapTile getTile(long x, long y, long zoom, SrcOptions opts) {
        // A null return is allowed by ITileSource, which does not guarantee a valid tile.
        return null;
    }

    @Override
    public void setLayer(TileLayer layer) {
        layer_ = layer;
    }

    @Override
    public void clearTiles() {
        return;
    }
}
