/*
 * Implements IProjection, with unproject narrowed to return Pixel.Double. Every method returns
 * null for any input.
 */
package com.dorvara.mapview.gcs.proj;

import com.dorvara.mapview.primitive.Bounds;
import com.dorvara.mapview.primitive.IPoint;
import com.dorvara.mapview.primitive.Pixel;

/**
 * Cylindrical Mercator projection.
 *  TODO
 */
public class Mercator implements IProjection {
    public IPoint project(IPoint pos) {
        return null;
    }

    public Pixel.Double unproject(IPoint pos) {
        return null;
    }

    @Override
    public Bounds bounds() {
        return null;
    }
}
