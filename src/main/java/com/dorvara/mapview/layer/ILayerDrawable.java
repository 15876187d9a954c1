package com.dorvara.mapview.layer;

/**
 * Interface for a drawable layer
 */
public interface ILayerDrawable {
    /**
     * Requests a redraw; PrimitivesLayer passes it on to its view.
     */
    public void notifyRedraw();
}
