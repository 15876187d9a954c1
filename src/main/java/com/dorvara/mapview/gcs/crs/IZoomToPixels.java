package com.dorvara.mapview.gcs.crs;

/**
 * Interface for one zoom value -> one pixel value converter. Expects exponential (or inverse) dependence.
 */
public interface IZoomToPixels {
    /**
     * The result is multiplied with projected coordinates to get pixels at this zoom.
     */
    double pixelsAtZoom(int zoom);
}
