/*
 * Applies spherical mercator, then an affine map that scales by jx and shifts by 0.5. For example,
 * projected x = RADIUS_MULT_PI becomes about 0.5 + 0.5 = 1.
 */
package com.dorvara.mapview.gcs.crs;

import com.dorvara.mapview.gcs.AffineTransform;
import com.dorvara.mapview.gcs.proj.SphericalMercator;

/**
 * Spherical mercator with aligned [0,1]*[0,1] bounds
 */
public class EPSG_3857 extends BaseCrs {
    public EPSG_3857() {
        proj_ = new SphericalMercator();
        // 1 / (2 * RADIUS * PI)
        final double jx = 2.495320233665337e-08;
        // The negative y scale flips the axis, so the largest projected y lands at 0.
        final double jy = -jx;
        trans_ = new AffineTransform(new double[][]{{jx, 0.5}, {jy, 0.5}});
    }
}
