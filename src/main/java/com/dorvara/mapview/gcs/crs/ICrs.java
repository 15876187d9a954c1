package com.dorvara.mapview.gcs.crs;

import com.dorvara.mapview.primitive.Bounds;
import com.dorvara.mapview.primitive.Pixel;

/**
 * Coordinate transform from projection into 2d coordinates and backward.
 */
public interface ICrs {
    /**
     * Maps lat-lon into the plane of this CRS; toLatLon inverts it.
     */
    Pixel.Double fromLatLon(Pixel.Double pt);

    Pixel.Double toLatLon(Pixel.Double pos);

    Bounds projectedBounds();
}
