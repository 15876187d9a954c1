package com.dorvara.mapview.layer.tile;

import com.dorvara.mapview.layer.TileLayer;

/**
 * Interface for source of tiles - and the default implementation will be in
 * memory (loaded from web).
 * 
 */
public interface ITileSource {
    
    /**
     * Lookup a tile in the source - note we are NOT guaranteed a valid return.
     * 
     * @param x The position of the tile on the X axis at current zoom. 
     * @param y The position of the tile on the Y axis at current zoom.
     * @param zoom The zoom level of the tile that is hosted on the server.
     * @return The tile - created as a sum of the configuration initialized when
     * creating the tile source.
     */
    public ITile getTile(long x, long y, long zoom, SrcOptions opt);

    /**
     * Allows to manually set a link between the given layer and the source.
     * Called by the layer.
     * 
     * @param layer The layer associated with the tile source.
     */
    public void setLayer(TileLayer layer);

    /**
     * Reset the tiles of the tile source.
     */
    public void clearTiles();
}
