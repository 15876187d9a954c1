/*
 * The contract for a layer whose view can be panned, zoomed and rotated, and whose points convert
 * between layer coordinates and canvas pixels. The nested Alignable adds setPosAlign for layers
 * that are also given a MapController.
 */
package com.dorvara.mapview.layer;

import com.dorvara.mapview.primitive.Bounds;
import com.dorvara.mapview.primitive.IPoint;

/**
 * Interface which provides controlling the map zoom and position
 */
public interface ILayerControllable extends ILayer {
    public boolean pan(double x, double y);

    public boolean zoom(double scale);

    public void rotate(double angle);

    public IPoint toCanvas(IPoint pt);

    public IPoint toLayer(IPoint px);

    public boolean setPos(IPoint pos);

    public void setBounds(Bounds bounds);

    public IPoint pos();

    public double scale();

    public Bounds getBounds();

    public interface Alignable extends ILayerMapControllerNotifiable, ILayerControllable {
        boolean setPosAlign(IPoint pos) throws Exception;
    }
}
