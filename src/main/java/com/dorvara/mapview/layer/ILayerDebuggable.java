package com.dorvara.mapview.layer;

/**
 * Interface for layer which can provide some debug info
 */
public interface ILayerDebuggable {
    /**
     * Returns a readable summary of the layer state for debugging.
     */
    public String toDebugString();
}
