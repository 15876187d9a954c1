/*
 * Pairs the identity projection with a unit affine transform (scale 1, offset 0 on both axes), so
 * coordinate values pass through unchanged.
 */
package com.dorvara.mapview.gcs.crs;

import com.dorvara.mapview.gcs.AffineTransform;

/**
 * Dimensional euclid coordinate system.
 */
public class EuclidCrs extends BaseCrs {
    public EuclidCrs() {
        proj_ = new Identity();
        trans_ = new AffineTransform(new double[][]{{1, 0}, {1, 0}});
    }
}
