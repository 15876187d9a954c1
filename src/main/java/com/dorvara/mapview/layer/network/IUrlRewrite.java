package com.dorvara.mapview.layer.network;

/**
 * Interface for supplier for URLs for tile retrievers.
 * 
 */
public interface IUrlRewrite {
    /**
     *  Builds the URL of a tile.
     * @param x The position of the tile on the X axis at current zoom.
     * @param y The position of the tile on the Y axis at current zoom.
     * @param zoom The zoom level of the tile that is hosted on the server.
     * @param force Hack for force refresh cache.
     * @return The URL corresponding to the tile at the position and zoom
     *         level.
     */
    public String buildURL(long x, long y, long zoom, boolean force);
}
