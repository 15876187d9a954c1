/*
 * Callbacks that take a TileLayer and its list of visible ITile objects, named for the moments
 * before and after drawing.
 */
package com.dorvara.mapview.layer;

import com.dorvara.mapview.layer.tile.ITile;

import java.util.ArrayList;

/**
 * Interface for notification of drawing process.
 */
public interface ILayerTileNotifiable {
    void preDraw(final TileLayer layer, final ArrayList<ITile> visibleTiles);

    void postDraw(final TileLayer layer, final ArrayList<ITile> visibleTiles);
}
