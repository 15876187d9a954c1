/*
 * Adds an integer zoom level to controllable layers. Its Alignable also receives a MapController
 * and adds setZoomAlign, which may throw.
 */
package com.dorvara.mapview.layer;

/**
 * Extension of ILayerControllable which provides discrete zoom
 */
public interface ILayerDiscreteZoomable extends ILayerControllable {
    public boolean setZoom(int zoom);

    public int zoom();

    public interface Alignable extends ILayerDiscreteZoomable, ILayerControllable.Alignable, ILayerMapControllerNotifiable {
        public boolean setZoomAlign(int zoom) throws Exception;
    }
}
