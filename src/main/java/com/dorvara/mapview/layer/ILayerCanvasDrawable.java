package com.dorvara.mapview.layer;

import android.graphics.Canvas;

/**
 * Interface for a layer, drawable on Canvas
 */
public interface ILayerCanvasDrawable extends ILayerDrawable {
    /**
     * Draws the layer's content on the given canvas.
     */
    public void draw(Canvas canvas);
}
