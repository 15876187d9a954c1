/*
 * A layer that accepts a MapView reference through setView.
 */
package com.dorvara.mapview.layer;

import com.dorvara.mapview.MapView;

public interface ILayerViewNotifiable extends ILayer {
    public void setView(MapView view);
}
