/*
 * Lets a layer receive a MapController through setMapController.
 */
package com.dorvara.mapview.layer;

import com.dorvara.mapview.MapController;

public interface ILayerMapControllerNotifiable {
    void setMapController(MapController controller);
}
