package com.dorvara.mapview.layer;

/**
 * Base layer interface. Everything which is placed in a tile map should implement this interface
 */
public interface ILayer {

}
