/*
 * Projects longitude and latitude in degrees onto a sphere of RADIUS, and maps plane coordinates
 * back to degrees. Every instance shares one square bounds object.
 */
package com.dorvara.mapview.gcs.proj;

import com.dorvara.mapview.primitive.Bounds;
import com.dorvara.mapview.primitive.IPoint;
import com.dorvara.mapview.primitive.Pixel;

/**
 * Spherical Mercator projection.
 */
public class SphericalMercator implements IProjection {
    public static final double RADIUS = 6378137;
    private static final double RADIUS_DIV_2 = RADIUS / 2;
    /**
     * Latitude's sine is clamped to this magnitude; at ±90° the value 1 - sin or 1 + sin would be
     * 0 and the log would be infinite.
     */
    private static final double SIN_MAX_ABS = 0.999999999999999;
    private static final double PI_DIV_180 = Math.PI / 180.0;
    private static final double DIV_180_PI = 180.0 / Math.PI;
    private static final double DIV_360_PI = 360.0 / Math.PI;
    private static final double DIV_180_PI_RADIUS = 8.983152841195214e-06;
    private static final double RADIUS_MULT_PI = 2.0037508342789244E07;
    private static final double RADIUS_MULT_PI_DIV_180 = 111319.49079327357;

    /**
     * A static instance, so every bounds() call returns the same object.
     */
    private static final Bounds bounds_ = new Bounds(new double[][]{{-RADIUS_MULT_PI, RADIUS_MULT_PI},
            {-RADIUS_MULT_PI, RADIUS_MULT_PI}});

    public IPoint project(IPoint pos) {
        double sin = Math.max(Math.min(Math.sin(pos.y() * PI_DIV_180), SIN_MAX_ABS), -SIN_MAX_ABS);
        // Longitude 180 gives x = 180 * 111319.49079327357 = RADIUS_MULT_PI. Latitude 0 gives sin
        // 0, so log(1) = 0 and y = 0.
        return new Pixel.Double(RADIUS_MULT_PI_DIV_180 * pos.x(), RADIUS_DIV_2 * Math.log((1 + sin) / (1 - sin)));
    }

    public Pixel.Double unproject(IPoint pos) {
        // Inverse of the y formula: y = 0 gives atan(exp(0)) = π/4, then 360/π * π/4 - 90 = 0
        // degrees.
        return new Pixel.Double(pos.x() * DIV_180_PI_RADIUS, DIV_360_PI * Math.atan(Math.exp(pos.y() / RADIUS)) - 90);
    }

    @Override
    public Bounds bounds() {
        return bounds_;
    }
}
