package com.dorvara.mapview.gcs.proj;

import com.dorvara.mapview.primitive.Bounds;
import com.dorvara.mapview.primitive.IPoint;

/**
 * Projection from latitude/longitude (y * x) to planar coordinates.
 */
public interface IProjection {
    /**
     * x is longitude and y is latitude, in degrees; unproject inverts project.
     */
    IPoint project(IPoint pos);

    IPoint unproject(IPoint pos);

    Bounds bounds();
}
